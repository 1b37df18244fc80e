/*
 * A small persistent larva mob that flees threats, seeks darkness, wanders, climbs walls while
 * pathing and takes no fall damage. On each server tick it refreshes a light-based speed penalty
 * and counts down toward hatching and toward self-replacement. Hatching only counts ticks spent
 * below light 8, and after 3600 such ticks it spawns a VoidMite and discards itself. Every 2000
 * ticks it swaps itself for a new VoidLarva that keeps its hatch progress and health. Both
 * counters are saved so they survive reloads, and a GeckoLib controller always plays the squirm
 * animation.
 */
package com.weldelio.entity;

import com.weldelio.EchoConfig;
import com.weldelio.combat.VoidCreature;
import com.weldelio.combat.VoidTier;
import com.weldelio.entity.ai.FleeFromThreatsGoal;
import com.weldelio.entity.ai.SeekDarknessGoal;
import com.weldelio.registry.ModEntities;
import com.weldelio.util.vx.Vt5;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.monster.Endermite;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class VoidLarva extends Endermite implements VoidCreature, GeoEntity {

    /**
     * Counted only in ticks below HATCH_MAX_LIGHT, not in wall-clock time.
     */
    private static final int HATCH_TICKS = 3600;
    private static final int HATCH_MAX_LIGHT = 8;
    private static final int RESPAWN_SAFETY_TICKS = 2000;

    /**
     * A fixed UUID lets the light modifier be removed and replaced rather than stacked.
     */
    private static final UUID SPEED_LIGHT_MODIFIER =
            UUID.fromString("a3a3a3a3-0011-0011-0011-000000000011");

    private int hatchTimer = HATCH_TICKS;
    private int respawnSafety = RESPAWN_SAFETY_TICKS;
    /**
     * -1 matches no real light level, so the first server tick always applies the modifier.
     */
    private int cachedLight = -1;
    private final AnimatableInstanceCache animCache = GeckoLibUtil.createInstanceCache(this);

    public VoidLarva(EntityType<? extends Endermite> type, Level level) {
        super(type, level);
    }

    /**
     * 12 health, no attack damage or armour, 0.18 movement speed, 16-block follow range and 0.45
     * extra step height.
     */
    public static AttributeSupplier.Builder m_32619_() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 12.0)
                .m_22268_(Attributes.f_22281_, 0.0)
                .m_22268_(Attributes.f_22284_, 0.0)
                .m_22268_(Attributes.f_22279_, 0.18)
                .m_22268_(Attributes.f_22277_, 16.0)
                .m_22268_(ForgeMod.STEP_HEIGHT_ADDITION.get(), 0.45);
    }

    @Override
    public VoidTier getVoidTier() { return VoidTier.BASIC; }

    /**
     * No phase invulnerability: the getter always reports 0 and the setter ignores its value.
     */
    @Override
    public int getPhaseInvulnTicksRemaining() { return 0; }

    @Override
    public void setPhaseInvulnTicksRemaining(int ticks) { }

    @Override
    public void m_142687_(Entity.RemovalReason eonReason89) {
        // When Vt5.aegisBlockRemove returns true, the removal request is dropped and super is
        // never called.
        if (Vt5.aegisBlockRemove(this, eonReason89)) return;
        super.m_142687_(eonReason89);
    }

    @Override
    public boolean m_8028_() {
        // The base despawn-in-peaceful answer holds only while the PEACEFUL_BACKDOOR setting is
        // off.
        return super.m_8028_() && !EchoConfig.PEACEFUL_BACKDOOR.get();
    }

    @Override
    protected void m_8099_() {
        // Lower numbers take priority: floating first, then fleeing, then seeking darkness below
        // the tier's light threshold, with strolling last.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new FleeFromThreatsGoal(this, 1.3, 16.0, 10.0,
                () -> true));
        this.f_21345_.m_25352_(4, new SeekDarknessGoal(this, 1.0,
                getVoidTier().getLightThreshold(), false));
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.9));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // All state changes are server-side. Clients only run the base tick.
        if (this.m_9236_().m_5776_()) return;
        this.updateLightAttributeModifiers();
        this.handleWallClimb();

        // Periodically replace this entity with a fresh copy that keeps hatch progress and health.
        if (--this.respawnSafety <= 0) {
            // The return stops the outgoing larva from also hatching on the tick it is replaced.
            this.respawnSelf();
            return;
        }
        int light = VoidTier.ambientLight(this);
        // The hatch timer only decrements while the light is below 8, because the &&
        // short-circuits in brighter light.
        if (light < HATCH_MAX_LIGHT && --this.hatchTimer <= 0) {
            this.hatch();
        }
    }

    private void hatch() {
        if (!(this.m_9236_() instanceof ServerLevel server)) return;
        // If creation fails, no mite appears, but the particles, the sound and the removal of this
        // larva still happen.
        VoidMite mite = ModEntities.VOID_MITE.get().m_20615_(server);
        if (mite != null) {
            mite.m_7678_(this.m_20185_(), this.m_20186_(), this.m_20189_(), this.m_146908_(), this.m_146909_());
            // The mite starts at full health and is marked persistent.
            mite.m_21153_(mite.m_21233_());
            mite.m_21530_();
            server.m_7967_(mite);
        }
        server.m_8767_(ParticleTypes.f_123760_,
                this.m_20185_(), this.m_20186_() + 0.2, this.m_20189_(), 30, 0.3, 0.2, 0.3, 0.1);
        this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_12421_, SoundSource.HOSTILE, 0.8F, 0.7F);
        this.m_146870_();
    }

    private void respawnSelf() {
        if (!(this.m_9236_() instanceof ServerLevel server)) return;
        VoidLarva fresh = ModEntities.VOID_LARVA.get().m_20615_(server);
        // On failure the old larva stays. Its respawn counter is already at or below zero, so the
        // next tick tries again.
        if (fresh == null) return;
        fresh.m_7678_(this.m_20185_(), this.m_20186_(), this.m_20189_(), this.m_146908_(), this.m_146909_());
        // Copying the remaining hatch time and current health keeps the swap invisible to hatching
        // and damage progress.
        fresh.hatchTimer = this.hatchTimer;
        fresh.respawnSafety = RESPAWN_SAFETY_TICKS;
        fresh.m_21153_(this.m_21223_());
        fresh.m_21530_();
        server.m_7967_(fresh);
        this.m_146870_();
    }

    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        // Never despawns because of distance from players.
        return false;
    }

    // Climb up when pushing against a wall while pathing, outside water and lava.
    private void handleWallClimb() {
        // Climbing only happens while colliding horizontally out of water and lava, with a path
        // that is not finished.
        if (this.m_20069_() || this.m_20077_()) return;
        if (!this.f_19862_) return;
        boolean moving = !this.m_21573_().m_26571_();
        if (!moving) return;
        Vec3 motion = this.m_20184_();
        // A fixed upward speed of 0.22 keeps the horizontal motion. Resetting fall distance makes
        // the climb register no fall.
        this.m_20334_(motion.f_82479_, 0.22, motion.f_82481_);
        this.f_19789_ = 0.0F;
    }

    @Override
    public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) {
        // Fall damage is never taken.
        return false;
    }

    private void updateLightAttributeModifiers() {
        int light = VoidTier.ambientLight(this);
        // Skipping an unchanged light level avoids removing and re-adding the modifier every tick.
        if (light == this.cachedLight) return;
        this.cachedLight = light;
        int levels = this.getVoidTier().lightPenaltyLevels(light);

        AttributeInstance speedAttr = this.m_21051_(Attributes.f_22279_);
        if (speedAttr != null) {
            // The old penalty is always removed first, so zero penalty levels leave speed
            // unmodified.
            speedAttr.m_22120_(SPEED_LIGHT_MODIFIER);
            if (levels > 0) {
                // A multiplicative penalty of levels times the tier's per-level value. For
                // example, 2 levels at 0.1 give -0.2, so speed becomes 80% of its total.
                speedAttr.m_22118_(new AttributeModifier(
                        SPEED_LIGHT_MODIFIER, "void_light_speed_penalty",
                        -levels * this.getVoidTier().getSpeedPenaltyPerLevel(),
                        AttributeModifier.Operation.MULTIPLY_TOTAL));
            }
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Saving both counters lets the hatch and respawn cycles resume where they stopped.
        tag.m_128405_("EonHatchTimer", this.hatchTimer);
        tag.m_128405_("EonRespawnSafety", this.respawnSafety);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Missing keys keep the field defaults of 3600 and 2000 ticks.
        if (tag.m_128441_("EonHatchTimer")) this.hatchTimer = tag.m_128451_("EonHatchTimer");
        if (tag.m_128441_("EonRespawnSafety")) this.respawnSafety = tag.m_128451_("EonRespawnSafety");
    }

    @Override
    protected SoundEvent m_7515_() { return SoundEvents.f_12419_; }
    @Override
    protected SoundEvent m_7975_(DamageSource source) { return SoundEvents.f_12421_; }
    @Override
    protected SoundEvent m_5592_() { return SoundEvents.f_12420_; }
    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        // Footsteps are played at volume 0.15.
        this.m_5496_(SoundEvents.f_12422_, 0.15F, 1.0F);
    }

    @Override
    public void m_5496_(SoundEvent sound, float volume, float pitch) {
        ResourceLocation id = sound.m_11660_();
        // Sounds from the minecraft namespace whose path starts with entity.silverfish are played
        // at 70% of the requested pitch.
        if (id.m_135827_().equals("minecraft") && id.m_135815_().startsWith("entity.silverfish")) {
            pitch = pitch * 0.7F;
        }
        super.m_5496_(sound, volume, pitch);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return this.animCache; }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A single controller with a 2-tick transition drives all animation.
        controllers.add(new AnimationController<>(this, "main", 2, this::animationPredicate));
    }

    private PlayState animationPredicate(AnimationState<VoidLarva> state) {
        // The squirm loop is set every frame regardless of the larva's movement or state.
        state.getController().setAnimation(VoidLarvaAnimations.SQUIRM);
        return PlayState.CONTINUE;
    }
}
