/*
 * Acts as a visual entity with no physics or gravity whose age and maximum radius are kept in
 * synced data, so clients can read them through eonAge() and eonMaxRadius(). Both sides raise the
 * age by one each tick and discard the entity once it passes EON_LIFE, which is on its seventh
 * tick. Nothing is saved or loaded.
 */
package com.weldelio.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class VoidAnvilShockwave extends Entity {
    public static final int EON_LIFE = 6;

    private static final EntityDataAccessor<Integer> EON_AGE = SynchedEntityData.m_135353_(VoidAnvilShockwave.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> EON_MAX_R = SynchedEntityData.m_135353_(VoidAnvilShockwave.class, EntityDataSerializers.f_135029_);

    public VoidAnvilShockwave(EntityType<?> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(EON_AGE, 0);
        // Synced values must be registered here before they can be read or set. The radius stays
        // at 4.5 until eonSetMaxRadius changes it.
        this.f_19804_.m_135372_(EON_MAX_R, 4.5f);
    }

    public int eonAge() {
        return this.f_19804_.m_135370_(EON_AGE);
    }

    public float eonMaxRadius() {
        return this.f_19804_.m_135370_(EON_MAX_R);
    }

    public void eonSetMaxRadius(float radius) {
        this.f_19804_.m_135381_(EON_MAX_R, radius);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        int age = this.eonAge() + 1;
        this.f_19804_.m_135381_(EON_AGE, age);
        if (age > EON_LIFE) this.m_146870_();
    }

    @Override
    public boolean m_6783_(double distSqr) {
        // The squared cutoff of 32768 is about 181 blocks, a wider range than ShadowShockwave's
        // 128.
        return distSqr < 32768.0D;
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }
}
