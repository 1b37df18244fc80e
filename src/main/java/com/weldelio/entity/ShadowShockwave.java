/*
 * Acts as a short-lived visual entity with no physics or gravity whose age and maximum radius are
 * kept in synced entity data, so clients can read them through shockAge() and shockMaxR(). Both
 * sides raise the age by one each tick and discard the entity once it passes 8, which is on its
 * ninth tick. Nothing is saved.
 */
package com.weldelio.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ShadowShockwave extends Entity {
    public static final String EONM446 = "EONM446SHOCK";

    private static final EntityDataAccessor<Integer> AGE = SynchedEntityData.m_135353_(ShadowShockwave.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> MAXR = SynchedEntityData.m_135353_(ShadowShockwave.class, EntityDataSerializers.f_135029_);

    public ShadowShockwave(EntityType<?> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(AGE, 0);
        // Synced values must be registered here before they can be read or set. The radius stays
        // at 4.5 until setMaxRadius changes it.
        this.f_19804_.m_135372_(MAXR, 4.5f);
    }

    public int shockAge() { return this.f_19804_.m_135370_(AGE); }
    public float shockMaxR() { return this.f_19804_.m_135370_(MAXR); }
    public void setMaxRadius(float r) { this.f_19804_.m_135381_(MAXR, r); }

    @Override
    public void m_8119_() {
        super.m_8119_();
        int a = shockAge() + 1;
        this.f_19804_.m_135381_(AGE, a);
        if (a > 8) this.m_146870_();
    }

    /**
     * The squared-distance cutoff of 16384 is 128 blocks.
     */
    @Override public boolean m_6783_(double d) { return d < 16384.0; }
    @Override protected void m_7378_(CompoundTag t) {}
    @Override protected void m_7380_(CompoundTag t) {}
}
