/*
 * A short-lived entity that counts a synced age up by one each tick and removes itself once that
 * age passes 12. Its yaw is written once through setSpawnYaw into synced data, and both rotation
 * getters read it back, so clients draw the pose at the server's yaw. One controller keeps a
 * single looping idle pose playing.
 */
package com.weldelio.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Short-lived, gravity-free afterimage of the Shadow Hunter that holds a looping pose at a fixed yaw and
 * removes itself after 12 ticks.
 */
public class ShadowHunterAfterimage extends Entity implements GeoEntity {
    public static final String EONM400FX = "EONM400AFTER";

    private static final RawAnimation A_IDLE = RawAnimation.begin().thenLoop("idle");
    /**
     * Age lives in synced data instead of a plain field, so the server's count is sent to clients.
     */
    private static final EntityDataAccessor<Integer> AGE =
            SynchedEntityData.m_135353_(ShadowHunterAfterimage.class, EntityDataSerializers.f_135028_);
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public ShadowHunterAfterimage(EntityType<?> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    /**
     * The yaw is synced so clients draw the pose at the yaw set on the server. It is 0 until
     * setSpawnYaw is called.
     */
    private static final EntityDataAccessor<Float> DATA_YAW =
            SynchedEntityData.m_135353_(ShadowHunterAfterimage.class, EntityDataSerializers.f_135029_);

    /** Sets the synced yaw returned by the rotation getters. */
    public void setSpawnYaw(float yaw) {
        this.f_19804_.m_135381_(DATA_YAW, yaw);
    }

    @Override
    public float m_146908_() {
        return this.f_19804_.m_135370_(DATA_YAW);
    }

    /**
     * Ignores partialTicks and returns the synced yaw as it is, with no blending between ticks.
     */
    @Override
    public float m_5675_(float partialTicks) {
        return this.f_19804_.m_135370_(DATA_YAW);
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(AGE, 0);
        this.f_19804_.m_135372_(DATA_YAW, 0.0f);
    }

    public int afterAge() {
        return this.f_19804_.m_135370_(AGE);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The thirteenth tick raises the age to 13, which is past 12 and removes the entity; ticks
        // 1 to 12 keep it alive.
        int nextAge = this.afterAge() + 1;
        this.f_19804_.m_135381_(AGE, nextAge);
        if (nextAge > 12) {
            this.m_146870_();
        }
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A transition length of 0 starts the pose with no blending, and setAndContinue returns
        // the same looping animation on every call.
        controllers.add(new AnimationController<>(this, "pose", 0, state -> state.setAndContinue(A_IDLE)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    @Override
    public boolean m_6783_(double distance) {
        // The distance is squared, so this draws the afterimage only within 64 blocks.
        return distance < 64.0D * 64.0D;
    }

    /**
     * Nothing is read or saved, so a reloaded afterimage has an age of 0 and a yaw of 0.
     */
    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }
}
