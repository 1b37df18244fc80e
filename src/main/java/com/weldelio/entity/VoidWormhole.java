/*
 * Provides a short-lived stationary effect entity that cannot be picked or damaged, ignores pushes
 * and passengers, keeps no saved or synced data, and loops a single animation. On the server it
 * sends a few particles every other tick and discards itself once its tick count passes 30.
 */
package com.weldelio.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Wormhole: a harmless, invulnerable visual entity that loops support_teleport,
 * emits particles on the server and discards itself after 30 ticks.
 */
public class VoidWormhole extends Entity implements GeoEntity {

    public static final String EONM234_WH = "EONM234WH";

    private static final RawAnimation A_WH = RawAnimation.begin().thenLoop("support_teleport");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public VoidWormhole(EntityType<?> type, Level level) {
        super(type, level);
        // Physics and gravity are off, and motion is zeroed every tick, so it stays where it was
        // placed.
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6673_(DamageSource source) {
        return true;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    @Override
    public void m_5997_(double x, double y, double z) {
    }

    @Override
    public void m_7334_(net.minecraft.world.entity.Entity passenger) {
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    @Override
    public boolean m_6783_(double distance) {
        // The distance compared here is squared, so the entity renders within 64 blocks.
        return distance < 64.0D * 64.0D;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Motion is cleared on both sides before the client returns.
        this.m_20334_(0.0, 0.0, 0.0);
        if (this.m_9236_().m_5776_()) {
            return;
        }
        // Discards itself after 30 ticks.
        if (this.f_19797_ > 30) {
            // The check is strictly greater than 30, so tick 30 still emits particles and the
            // entity is discarded on tick 31.
            this.m_146870_();
            return;
        }
        // Sends 6 particles on even ticks only.
        if (this.f_19797_ % 2 == 0 && this.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123760_, this.m_20185_(),
                    this.m_20186_() + 0.6D, this.m_20189_(), 6, 0.25D, 0.35D, 0.25D, 0.05D);
        }
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<VoidWormhole>(this, "wf", 0, s -> {
            s.getController().setAnimation(A_WH);
            return PlayState.CONTINUE;
        }));
    }
}
