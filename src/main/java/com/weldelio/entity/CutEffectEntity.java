/*
 * Short-lived slash visual: an entity with f_19794_ and m_20242_ set, whose age and four shape
 * values (length, tilt, thickness, roll) live in synced data and are exposed through the cut*
 * getters. Defaults come from m_8097_ and are randomized once in onAddedToWorld. Age rises by one
 * per tick until removal, nothing is written to or read from NBT, and m_6783_ accepts only squared
 * distances below 4096, or 64 blocks.
 */
package com.weldelio.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class CutEffectEntity extends Entity {

    public static final String EONM388 = "EONM388CUT";

    /**
     * Tick count kept in synced data, so both sides read the same age through cutAge.
     */
    private static final EntityDataAccessor<Integer> AGE =
            SynchedEntityData.m_135353_(CutEffectEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> LEN =
            SynchedEntityData.m_135353_(CutEffectEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> TILT =
            SynchedEntityData.m_135353_(CutEffectEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> THICK =
            SynchedEntityData.m_135353_(CutEffectEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> ROLL =
            SynchedEntityData.m_135353_(CutEffectEntity.class, EntityDataSerializers.f_135029_);

    public CutEffectEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    @Override
    protected void m_8097_() {
        // Fallback values, replaced by the randomization in onAddedToWorld.
        this.f_19804_.m_135372_(AGE, 0);
        this.f_19804_.m_135372_(LEN, 6.0F);
        this.f_19804_.m_135372_(TILT, 28.0F);
        this.f_19804_.m_135372_(THICK, 0.2F);
        this.f_19804_.m_135372_(ROLL, 0.0F);
    }

    // Randomizes the cut's shape when it enters the world.
    @Override
    public void onAddedToWorld() {
        super.onAddedToWorld();
        // Resulting ranges: tilt -40..40, roll -25..25, length 5.5..8, thickness 0.16..0.24.
        this.f_19804_.m_135381_(TILT, -40.0F + this.f_19796_.m_188501_() * 80.0F);
        this.f_19804_.m_135381_(ROLL, -25.0F + this.f_19796_.m_188501_() * 50.0F);
        this.f_19804_.m_135381_(LEN, 5.5F + this.f_19796_.m_188501_() * 2.5F);
        this.f_19804_.m_135381_(THICK, 0.16F + this.f_19796_.m_188501_() * 0.08F);
    }

    public int cutAge() { return this.f_19804_.m_135370_(AGE); }
    public float cutLength() { return this.f_19804_.m_135370_(LEN); }
    public float cutTilt() { return this.f_19804_.m_135370_(TILT); }
    public float cutThick() { return this.f_19804_.m_135370_(THICK); }
    public float cutRoll() { return this.f_19804_.m_135370_(ROLL); }

    // Removed after 15 ticks.
    @Override
    public void m_8119_() {
        super.m_8119_();
        // The first tick stores 1, and the sixteenth stores 16, which exceeds 15 and removes the
        // entity.
        int age = cutAge() + 1;
        this.f_19804_.m_135381_(AGE, age);
        if (age > 15) this.m_146870_();
    }

    @Override public boolean m_6783_(double d) { return d < 64.0 * 64.0; }
    /**
     * Nothing is stored, so a reloaded cut would start again from the defaults and the
     * randomization.
     */
    @Override protected void m_7378_(CompoundTag tag) { }
    @Override protected void m_7380_(CompoundTag tag) { }
}
