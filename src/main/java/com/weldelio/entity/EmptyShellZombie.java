/*
 * Defines a hostile zombie-type mob whose combat runs on the server and shows on clients through
 * synced entity data. Each server tick counts down phase invulnerability and post-leap fall
 * immunity, reapplies light-based speed and damage penalties when ambient light changes, tries a
 * long leap toward the target, and every 40 ticks breaks one soft block near itself while it has a
 * live target. A separate AI step moves the mob from idle to raising to armed and runs a 20-tick
 * swing timer, writing the stance, attacking flag and head angles into synced data. The GeckoLib
 * predicate reads only that synced data to pick animations. Melee hits add true damage and a
 * chance of void infection.
 */
package com.weldelio.entity;

import com.weldelio.EchoConfig;
import com.weldelio.block.JiranVeinBlock;
import com.weldelio.combat.DynamicDamageCap;
import com.weldelio.combat.TrueDamage;
import com.weldelio.combat.VoidBlockBreaker;
import com.weldelio.combat.VoidCreature;
import com.weldelio.combat.VoidInfection;
import com.weldelio.combat.VoidTier;
import com.weldelio.entity.ai.EmptyShellApproachGoal;
import com.weldelio.entity.ai.NothingnessTargetGoal;
import com.weldelio.entity.ai.SeekDarknessGoal;
import com.weldelio.entity.ai.SeekLightGoal;
import com.weldelio.entity.ai.VaultGoal;
import com.weldelio.entity.ai.VoidZombieAttackGoal;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.MoveThroughVillageGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.registries.ForgeRegistries;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * 空壳僵尸 — 虚空初级怪物。
 */
public class EmptyShellZombie extends Zombie implements VoidCreature, VoidBlockBreaker, GeoEntity {

    public static final String EON_C44_TAG = "EONC177JARTAG";

    /**
     * When DynamicDamageCap.aegisBlockRemove returns true, super is never called, so the removal
     * request is dropped and the entity stays.
     */
    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        if (DynamicDamageCap.aegisBlockRemove(this, reason)) return;
        super.m_142687_(reason);
    }

    @Override
    public boolean m_8028_() {
        // The parent's peaceful-despawn answer is kept only while the PEACEFUL_BACKDOOR config
        // flag is false; with the flag on, this always returns false.
        return super.m_8028_() && !EchoConfig.PEACEFUL_BACKDOOR.get();
    }

    /**
     * Stance values stored in DATA_ANIM_STATE: m_8024_ moves IDLE to RAISING when a live target
     * appears, RAISING to ARMED after RAISE_HOLD_TICKS AI steps, and back to IDLE when the target
     * is lost.
     */
    public static final byte ANIM_IDLE = 0;
    public static final byte ANIM_RAISING = 1;
    public static final byte ANIM_ARMED = 2;
    private static final int RAISE_HOLD_TICKS = 7;
    /**
     * attackTicks counts down from ATTACK_LENGTH; the hit fires when it equals 20 - 12 = 8, which
     * is the 12th AI step after the swing starts, and the 8-tick cooldown starts when it reaches
     * 0.
     */
    private static final int ATTACK_LENGTH = 20;
    private static final int ATTACK_HIT_TICK = 12;
    private static final int ATTACK_COOLDOWN = 8;
    /**
     * A swing starts only within 3.5 blocks (squared 12.25), but the hit lands within 4.5 (squared
     * 20.25), which leaves slack for a target that backs away during the wind-up.
     */
    private static final double ATTACK_RANGE = 3.5;
    private static final double ATTACK_HIT_RANGE = 4.5;
    private static final double LUNGE_SPEED = 0.55;
    private static final double LUNGE_UP = 0.22;
    /**
     * Limits in degrees for head angles relative to body yaw and level gaze.
     */
    private static final float HEAD_TRACK_YAW_MAX = 75f;
    private static final float HEAD_TRACK_PITCH_MAX = 40f;

    /**
     * Defined with defaults in m_8097_ and synced to clients, where the animation predicate and
     * the head-offset getters read them.
     */
    private static final EntityDataAccessor<Byte> DATA_ANIM_STATE =
            SynchedEntityData.m_135353_(EmptyShellZombie.class, EntityDataSerializers.f_135027_);
    private static final EntityDataAccessor<Boolean> DATA_ATTACKING =
            SynchedEntityData.m_135353_(EmptyShellZombie.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Float> DATA_HEAD_YAW =
            SynchedEntityData.m_135353_(EmptyShellZombie.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_HEAD_PITCH =
            SynchedEntityData.m_135353_(EmptyShellZombie.class, EntityDataSerializers.f_135029_);

    private final AnimatableInstanceCache animCache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Server-side counters changed only in m_8024_; none of them is synced.
     */
    private int attackTicks;
    private int attackCooldown;
    private int raiseTicks;

    /* ── 方块破坏参数 ─────────────────── */
    private static final int BREAK_INTERVAL_TICKS = 40;
    /**
     * Only blocks with hardness from 0 up to, but not including, 1.0 can be broken; negative
     * hardness marks unbreakable blocks and is rejected.
     */
    private static final float MAX_BREAK_HARDNESS = 1.0F;
    /**
     * A radius of 1 searches a 3x3 column of blocks around the mob's own block.
     */
    private static final int BREAK_SEARCH_RADIUS = 1;
    private static final double DIG_DOWN_Y_THRESHOLD = 2.0;
    /**
     * Starts full, so the first break comes 40 ticks after a target is acquired.
     */
    private int breakCooldown = BREAK_INTERVAL_TICKS;

    /* ── Big Leap 参数 ───────── */
    private static final double LEAP_TRIGGER_RANGE = 10.0;
    /**
     * Squared so it can be compared with distanceToSqr without a square root: 10 * 10 = 100.
     */
    private static final double LEAP_TRIGGER_RANGE_SQR = LEAP_TRIGGER_RANGE * LEAP_TRIGGER_RANGE;
    private static final int    LEAP_COOLDOWN_TICKS = 200;
    /**
     * Leap launch speeds in blocks per tick: vertical base, plus horizontal speeds for flat,
     * upward and downward leaps.
     */
    private static final double LEAP_BASE_VY = 0.61;
    private static final double LEAP_FLAT_VH = 0.91;
    private static final double LEAP_UP_VH = 0.50;
    private static final double LEAP_DOWN_VH = 0.72;
    private static final double LEAP_MAX_VH = 0.91;
    /**
     * Fall damage is cancelled for 60 ticks after each leap.
     */
    private static final int LEAP_FALL_IMMUNITY_TICKS = 60;
    private int leapCooldown = 0;
    private int fallImmunityTicks = 0;

    /* ── 真实伤害 + 虚空感染参数 ───────── */
    private static final float TRUE_DAMAGE_PER_HIT = 0.5F;
    private static final float VOID_INFECTION_CHANCE = 0.3F;
    private static final int   VOID_INFECTION_DURATION = 240;

    /* ── 光照缓存 ───────────────────── */
    private static final UUID SPEED_LIGHT_MODIFIER =
            UUID.fromString("a3a3a3a3-0001-0001-0001-000000000001");
    private static final UUID ATTACK_LIGHT_MODIFIER =
            UUID.fromString("a3a3a3a3-0002-0002-0002-000000000002");
    /**
     * -1 is never a real light level, so the first server tick always applies the modifiers.
     */
    private int cachedLight = -1;

    /* ── 阶段无敌 ───────────────── */
    private static final EntityDataAccessor<Integer> DATA_PHASE_INVULN =
            SynchedEntityData.m_135353_(EmptyShellZombie.class, EntityDataSerializers.f_135028_);

    public EmptyShellZombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
    }

    /**
     * Starts from the Zombie defaults and overrides them: 30 health, 4 attack damage, 4 armor,
     * 0.276 movement speed, 32 follow range, 0 zombie reinforcement chance, plus 0.9 added step
     * height.
     */
    public static AttributeSupplier.Builder m_34328_() {
        return Zombie.m_34328_()
                .m_22268_(Attributes.f_22276_, 30.0D)
                .m_22268_(Attributes.f_22281_, 4.0D)
                .m_22268_(Attributes.f_22284_, 4.0D)
                .m_22268_(Attributes.f_22279_, 0.276D)
                .m_22268_(Attributes.f_22277_, 32.0D)
                .m_22268_(Attributes.f_22287_, 0.0D)
                .m_22268_(ForgeMod.STEP_HEIGHT_ADDITION.get(), 0.9D);
    }

    /**
     * The LOW tier supplies the light threshold and the per-level light penalty used by movement
     * goals and attribute modifiers.
     */
    @Override
    public VoidTier getVoidTier() { return VoidTier.LOW; }

    @Override
    protected void m_8097_() {
        // Every accessor must be defined here before it is read or set; a missing one fails at
        // runtime.
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_PHASE_INVULN, 0);
        this.f_19804_.m_135372_(DATA_ANIM_STATE, ANIM_IDLE);
        this.f_19804_.m_135372_(DATA_ATTACKING, false);
        this.f_19804_.m_135372_(DATA_HEAD_YAW, 0.0F);
        this.f_19804_.m_135372_(DATA_HEAD_PITCH, 0.0F);
    }

    /** 纯近战围猎：禁用 Zombie 的门破 AI goal。 */
    protected boolean m_5884_() { return false; }

    @Override
    protected void m_6878_() {
        // Lower priority numbers win: vaulting and the first darkness-seeking goal at 1 outrank
        // the attack goal at 2, and the second darkness goal at 6 and the stroll at 8 act as
        // fallbacks. For targets, retaliation comes before NothingnessTargetGoal.
        int lightThreshold = getVoidTier().getLightThreshold();
        this.f_21345_.m_25352_(1, new VaultGoal(this));
        this.f_21345_.m_25352_(1, new SeekDarknessGoal(this, 1.0, lightThreshold, true));
        this.f_21345_.m_25352_(2, new VoidZombieAttackGoal(this, 1.0));
        this.f_21345_.m_25352_(5, new SeekLightGoal(this, 1.0, 1.0f));
        this.f_21345_.m_25352_(6, new SeekDarknessGoal(this, 1.0, lightThreshold, false));
        this.f_21345_.m_25352_(7, new MoveThroughVillageGoal(this, 1.0, true, 4, this::m_34330_));
        this.f_21345_.m_25352_(8, new WaterAvoidingRandomStrollGoal(this, 1.0));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this, new Class[0]));
        this.f_21346_.m_25352_(2, new NothingnessTargetGoal(this));
    }

    /* ─── tick 逻辑 ────────────────────────────────────────────────── */

    @Override
    public void m_8119_() {
        // super runs first, and client instances return right after it, so everything below runs
        // on the server only.
        super.m_8119_();
        if (this.m_9236_().m_5776_()) return;

        /* 阶段无敌计时 */
        tickPhaseInvuln();

        /* 坠落缓释期计时 */
        if (this.fallImmunityTicks > 0) {
            this.fallImmunityTicks--;
        }

        /* 光照属性修改器：仅在光照变化时更新 */
        this.updateLightAttributeModifiers();

        // The target is read once and shared by the leap and block-breaking steps for this tick.
        LivingEntity target = this.m_5448_();

        /* 大跳攻击 */
        this.tickBigLeap(target);

        /* 方块破坏 */
        if (target == null || !target.m_6084_()) {
            // With no live target the break timer resets, so breaking always resumes a full 40
            // ticks after a new target is acquired.
            this.breakCooldown = BREAK_INTERVAL_TICKS;
            return;
        }
        // Pre-decrement makes a break fire on the 40th consecutive tick with a live target.
        if (--this.breakCooldown <= 0) {
            this.breakCooldown = BREAK_INTERVAL_TICKS;
            this.breakCombatBlocks(target);
        }
    }

    /**
     * 按 UUID 移除后再添加光照惩罚修改器，仅在光照变化时更新，不积累修改器。
     */
    private void updateLightAttributeModifiers() {
        // Returns early when light is unchanged, so the work below runs only on a change.
        int light = VoidTier.ambientLight(this);
        if (light == this.cachedLight) return;
        this.cachedLight = light;

        VoidTier tier = getVoidTier();
        int levels = tier.lightPenaltyLevels(light);
        // Example: 2 penalty levels at 0.1 per level gives -0.2. MULTIPLY_TOTAL scales the final
        // value by 1 + (-0.2), so speed and damage drop to 80%.
        double penalty = levels > 0 ? -levels * tier.getSpeedAttackPenaltyPerLevel() : 0.0;

        var speedAttr = this.m_21051_(Attributes.f_22279_);
        if (speedAttr != null) {
            // Removing by UUID first is required because adding a modifier whose UUID is already
            // present throws.
            speedAttr.m_22120_(SPEED_LIGHT_MODIFIER);
            if (penalty != 0.0) {
                speedAttr.m_22118_(new AttributeModifier(SPEED_LIGHT_MODIFIER,
                        "void_light_speed_penalty", penalty, AttributeModifier.Operation.MULTIPLY_TOTAL));
            }
        }

        var attackAttr = this.m_21051_(Attributes.f_22281_);
        if (attackAttr != null) {
            attackAttr.m_22120_(ATTACK_LIGHT_MODIFIER);
            if (penalty != 0.0) {
                attackAttr.m_22118_(new AttributeModifier(ATTACK_LIGHT_MODIFIER,
                        "void_light_attack_penalty", penalty, AttributeModifier.Operation.MULTIPLY_TOTAL));
            }
        }
    }

    /* ─── 战斗导航 ────────────────────────────────────────────────── */

    public Vec3 computeCombatNavigationPoint(LivingEntity target) {
        // Returns the target's position, or a point ahead of it when it is more than 3 blocks away
        // (distSqr > 9) and moving across the mob's line of approach.
        double distSqr = this.m_20280_(target);
        Vec3 point = target.m_20182_();

        if (distSqr > 9.0) {
            Vec3 vel = target.m_20184_();
            // Targets moving slower than 0.05 blocks per tick horizontally are not led; dh >= 0.1
            // keeps the division below away from zero.
            double vh = Math.sqrt(vel.f_82479_ * vel.f_82479_ + vel.f_82481_ * vel.f_82481_);
            if (vh >= 0.05) {
                double dx = target.m_20185_() - this.m_20185_();
                double dz = target.m_20189_() - this.m_20189_();
                double dh = Math.sqrt(dx * dx + dz * dz);
                if (dh >= 0.1) {
                    // dot is the cosine between the line to the target and its velocity; |dot| <=
                    // 0.6 means the target moves at more than about 53 degrees to that line, so
                    // chasing and fleeing targets are not led.
                    double dot = (dx * vel.f_82479_ + dz * vel.f_82481_) / (dh * vh);
                    if (Math.abs(dot) <= 0.6) {
                        double mySpeed = this.m_21133_(Attributes.f_22279_) * 3.0;
                        // Example: 6 blocks away at speed 0.276 gives mySpeed 0.828 and eta 7.25
                        // ticks, capped at 30. With dot 0, t = 7.25, so a target moving 0.1 per
                        // tick in x is led by 0.725 blocks. Y stays at the target's own height.
                        double eta = Math.min(Math.sqrt(distSqr) / Math.max(mySpeed, 0.05), 30.0);
                        double scale = 1.0 - Math.abs(dot) * 0.4;
                        double t = eta * scale;
                        point = new Vec3(target.m_20185_() + vel.f_82479_ * t, target.m_20186_(),
                                target.m_20189_() + vel.f_82481_ * t);
                    }
                }
            }
        }

        if (distSqr > 4.0) {
            // Only the mob's own ambient light is checked; beyond 2 blocks (distSqr > 4) and above
            // the tier threshold, the point is moved toward darker ground.
            int light = VoidTier.ambientLight(this);
            if (light > getVoidTier().getLightThreshold()) {
                point = this.adjustForLight(point);
            }
        }

        return point;
    }

    /**
     * Samples 8 points 2.5 blocks from the point at 45-degree steps and returns the darkest
     * walkable one that is strictly darker than the point itself. On a tie the earlier sample is
     * kept, and the original point is returned when it is already at or below the threshold.
     */
    private Vec3 adjustForLight(Vec3 point) {
        BlockPos center = BlockPos.m_274561_(point.f_82479_, point.f_82480_, point.f_82481_);
        int bestLight = this.m_9236_().m_46803_(center);
        if (bestLight <= getVoidTier().getLightThreshold()) return point;

        Vec3 best = point;
        for (int i = 0; i < 8; i++) {
            double angle = i * Math.PI / 4.0;
            double ox = Math.cos(angle) * 2.5;
            double oz = Math.sin(angle) * 2.5;
            BlockPos cp = BlockPos.m_274561_(point.f_82479_ + ox, point.f_82480_, point.f_82481_ + oz);
            if (isWalkableLocation(cp)) {
                int l = this.m_9236_().m_46803_(cp);
                if (l < bestLight) {
                    bestLight = l;
                    best = new Vec3(point.f_82479_ + ox, point.f_82480_, point.f_82481_ + oz);
                }
            }
        }
        return best;
    }

    private boolean isWalkableLocation(BlockPos pos) {
        Level level = this.m_9236_();
        // A spot counts as walkable when it and the block above it are air and the block below has
        // a non-empty collision shape.
        if (!level.m_8055_(pos).m_60795_()) return false;
        if (!level.m_8055_(pos.m_7494_()).m_60795_()) return false;
        BlockPos below = pos.m_7495_();
        return !level.m_8055_(below).m_60812_(level, below).m_83281_();
    }

    /* ─── 攻击时附加真实伤害 + 虚空感染 ────────────────────── */

    @Override
    public boolean m_7327_(Entity target) {
        // The vanilla hit runs first and its result is returned unchanged; the extras below apply
        // whenever the target is still alive afterwards, even if the vanilla hit returned false.
        boolean result = super.m_7327_(target);

        if (target instanceof LivingEntity living && living.m_6084_()) {
            TrueDamage.applyFrom(this, living, TRUE_DAMAGE_PER_HIT);

            // nextFloat is below 0.3 about 30% of the time.
            if (this.m_217043_().m_188501_() < VOID_INFECTION_CHANCE) {
                VoidInfection.apply(living, 1, VOID_INFECTION_DURATION);
            }
        }

        return result;
    }

    /* ─── Big Leap AI ────────────────────────────────────────────────── */

    private void tickBigLeap(LivingEntity target) {
        // The cooldown keeps counting down even with no target.
        if (this.leapCooldown > 0) { this.leapCooldown--; }

        if (target == null) return;
        if (this.leapCooldown > 0) return;
        if (!this.m_20096_()) return;
        if (this.m_20280_(target) > LEAP_TRIGGER_RANGE_SQR) return;

        this.performBigLeap(target);
        // The cooldown is set even when performBigLeap returned early because the target was
        // within 0.5 blocks horizontally.
        this.leapCooldown = LEAP_COOLDOWN_TICKS;
    }

    private void performBigLeap(LivingEntity target) {
        double dx = target.m_20185_() - this.m_20185_();
        double dz = target.m_20189_() - this.m_20189_();
        double dh = Math.sqrt(dx * dx + dz * dz);
        // Below 0.5 blocks horizontally there is no stable direction to normalise, so no leap
        // happens.
        if (dh < 0.5) return;

        double dy = target.m_20186_() - this.m_20186_();
        double nx = dx / dh;
        double nz = dz / dh;

        double vy, vh;
        // dy of exactly 1.0 is not below 1, so it takes the upward branch.
        if (Math.abs(dy) < 1.0) {
            vy = LEAP_BASE_VY;
            vh = LEAP_FLAT_VH;
        } else if (dy >= 1.0) {
            // Example: dy = 3 gives vy = 0.61 + min(0.45, 0.35) = 0.96 with vh 0.5.
            vy = LEAP_BASE_VY + Math.min(dy * 0.15, 0.35);
            vh = LEAP_UP_VH;
        } else {
            // Example: dy = -2 gives vy = max(0.31, 0.22) = 0.31; dy = -5 hits the 0.22 floor
            // (0.50 * 0.44).
            vy = Math.max(LEAP_BASE_VY + dy * 0.15, LEAP_UP_VH * 0.44);
            vh = LEAP_DOWN_VH;
        }

        // Horizontal speed scales with distance over 8 blocks, clamped to 0.75 to 1.0. Example: dh
        // = 4 gives 0.5, clamped to 0.75, so a flat leap uses 0.91 * 0.75 = 0.6825.
        double distFactor = Mth.m_14008_(dh / (LEAP_TRIGGER_RANGE * 0.8), 0.75, 1.0);
        vh *= distFactor;
        vh = Math.min(vh, LEAP_MAX_VH);

        // Navigation is stopped so path following does not overwrite the launch velocity on the
        // next tick.
        this.m_21573_().m_26573_();
        this.m_20334_(nx * vh, vy, nz * vh);
        // These flags mark the velocity as changed so the server sends it to clients.
        this.f_19812_ = true;
        this.f_19864_ = true;

        this.m_21563_().m_24960_(target, 30.0F, 30.0F);
        this.fallImmunityTicks = LEAP_FALL_IMMUNITY_TICKS;
    }

    /* ─── 跳跃伤害免疫 ────────────────────────────────────────────── */

    @Override
    public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) {
        // While leap immunity remains, fall damage is cancelled outright and reported as not
        // taken.
        if (this.fallImmunityTicks > 0) return false;
        return super.m_142535_(fallDistance, multiplier, source);
    }

    /* ─── 动画 ──────────────────────────────────────────────────────── */

    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return this.animCache; }

    /**
     * 只注册一套控制器。
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // One controller named "main", with a 4-tick blend between animations, drives all of the
        // mob's animations.
        controllers.add(new AnimationController<>(
                this, "main", 4, this::animationPredicate));
    }

    private PlayState animationPredicate(AnimationState<EmptyShellZombie> state) {
        // Priority order: attack swing, then raising, then armed (walking or standing), then
        // walking, then idle. Each branch returns CONTINUE, so some animation always plays.
        if (this.f_19804_.m_135370_(DATA_ATTACKING)) {
            state.getController().setAnimation(EmptyShellAnimations.ATTACK);
            return PlayState.CONTINUE;
        }
        byte anim = this.f_19804_.m_135370_(DATA_ANIM_STATE);
        if (anim == ANIM_RAISING) {
            state.getController().setAnimation(EmptyShellAnimations.RAISE);
            return PlayState.CONTINUE;
        }
        if (anim == ANIM_ARMED) {
            // A horizontal speed squared above 0.0001 means more than 0.01 blocks per tick.
            state.getController().setAnimation(
                    this.m_20184_().m_165925_() > 0.0001 ? EmptyShellAnimations.WALK_ARMED : EmptyShellAnimations.ARMED_STAND);
            return PlayState.CONTINUE;
        }
        if (this.m_20184_().m_165925_() > 0.0001) {
            state.getController().setAnimation(EmptyShellAnimations.WALK_ARMED);
            return PlayState.CONTINUE;
        }
        state.getController().setAnimation(EmptyShellAnimations.IDLE);
        return PlayState.CONTINUE;
    }

    /* ─── 攻击节奏 + 头部追踪 ────────────────── */

    @Override
    protected void m_8024_() {
        // Runs once per server AI step after super and drives the stance, the swing timer and the
        // head angles.
        super.m_8024_();
        LivingEntity target = this.m_5448_();
        boolean hasTarget = target != null && target.m_6084_();

        if (hasTarget) {
            // The first step with a live target enters RAISING; each later step counts raiseTicks
            // down, and reaching 0 switches to ARMED.
            if (this.f_19804_.m_135370_(DATA_ANIM_STATE) == ANIM_IDLE) {
                this.f_19804_.m_135381_(DATA_ANIM_STATE, ANIM_RAISING);
                this.raiseTicks = RAISE_HOLD_TICKS;
            } else if (this.raiseTicks > 0) {
                if (--this.raiseTicks == 0) {
                    this.f_19804_.m_135381_(DATA_ANIM_STATE, ANIM_ARMED);
                }
            }
        } else {
            if (this.f_19804_.m_135370_(DATA_ANIM_STATE) != ANIM_IDLE) {
                this.f_19804_.m_135381_(DATA_ANIM_STATE, ANIM_IDLE);
            }
            // Clearing raiseTicks means a new target always restarts the full 7-step raise.
            this.raiseTicks = 0;
        }

        if (this.attackCooldown > 0) { this.attackCooldown--; }

        // During a swing the mob stops pathing and keeps 60% of its horizontal velocity each tick,
        // with vertical motion unchanged. The swing continues even if the target dies.
        if (this.attackTicks > 0) {
            --this.attackTicks;
            this.m_21573_().m_26573_();
            Vec3 dm = this.m_20184_();
            this.m_20334_(dm.f_82479_ * 0.6, dm.f_82480_, dm.f_82481_ * 0.6);
            if (target != null) { this.m_21563_().m_24960_(target, 30.0F, 30.0F); }
            /* 倒计时剩余 (总长 - 命中帧) 时出手 */
            if (this.attackTicks == ATTACK_LENGTH - ATTACK_HIT_TICK) { this.lungeAndHit(target); }
            if (this.attackTicks == 0) { this.attackCooldown = ATTACK_COOLDOWN; }
        } else if (hasTarget
                && this.f_19804_.m_135370_(DATA_ANIM_STATE) == ANIM_ARMED
                && this.attackCooldown == 0
                && this.m_20280_(target) <= ATTACK_RANGE * ATTACK_RANGE
                && this.m_21574_().m_148306_(target)) {
            // A swing starts only when the mob is ARMED, off cooldown, within 3.5 blocks and has
            // line of sight.
            this.attackTicks = ATTACK_LENGTH;
        }

        // Written every step so clients see the swing start and end on the same ticks as the
        // server.
        this.f_19804_.m_135381_(DATA_ATTACKING, this.attackTicks > 0);
        this.updateHeadTracking(target);
    }

    private void lungeAndHit(@Nullable LivingEntity target) {
        // A target lost mid-swing cancels both the lunge and the hit.
        if (target == null || !target.m_6084_()) return;
        Vec3 dir = new Vec3(target.m_20185_() - this.m_20185_(), 0.0, target.m_20189_() - this.m_20189_());
        if (dir.m_82556_() > 0.0001) {
            dir = dir.m_82541_();
            // Lunges 0.55 blocks per tick horizontally toward the target, with a 0.22 hop only
            // when on the ground; in the air, the current vertical speed is kept.
            this.m_20334_(dir.f_82479_ * LUNGE_SPEED, this.m_20096_() ? LUNGE_UP : this.m_20184_().f_82480_, dir.f_82481_ * LUNGE_SPEED);
        }
        // The distance is measured before the lunge moves the mob. The hit goes through m_7327_,
        // so true damage and infection apply.
        if (this.m_20280_(target) <= ATTACK_HIT_RANGE * ATTACK_HIT_RANGE) { this.m_7327_(target); }
    }

    private void updateHeadTracking(@Nullable LivingEntity target) {
        float yaw; float pitch;
        if (target == null || !target.m_6084_()) {
            // With no target, the angles decay to 70% each step, for example 40 to 28 to 19.6,
            // easing the head back to centre.
            yaw = this.f_19804_.m_135370_(DATA_HEAD_YAW) * 0.7F;
            pitch = this.f_19804_.m_135370_(DATA_HEAD_PITCH) * 0.7F;
        } else {
            double dx = target.m_20185_() - this.m_20185_();
            double dz = target.m_20189_() - this.m_20189_();
            // The mob aims at 80% of the target's eye height, measured from its own eye level.
            double dy = (target.m_20186_() + target.m_20192_() * 0.8) - (this.m_20186_() + this.m_20192_());
            // 57.2957... is 180 / pi. Subtracting 90 converts atan2's angle to Minecraft yaw.
            float targetYaw = (float)(Mth.m_14136_(dz, dx) * 57.29577951308232) - 90.0F;
            float targetPitch = (float)(-(Mth.m_14136_(dy, Math.sqrt(dx * dx + dz * dz)) * 57.29577951308232));
            // Yaw is taken relative to body yaw, wrapped into -180..180, then clamped to +-75;
            // pitch is clamped to +-40.
            yaw = Mth.m_14036_(Mth.m_14177_(targetYaw - this.f_20883_), -HEAD_TRACK_YAW_MAX, HEAD_TRACK_YAW_MAX);
            pitch = Mth.m_14036_(targetPitch, -HEAD_TRACK_PITCH_MAX, HEAD_TRACK_PITCH_MAX);
        }
        this.f_19804_.m_135381_(DATA_HEAD_YAW, yaw);
        this.f_19804_.m_135381_(DATA_HEAD_PITCH, pitch);
    }

    /**
     * Reads the counter that is changed only on the server; the synced DATA_ATTACKING flag carries
     * the same state to clients.
     */
    public boolean isAttackingState() { return this.attackTicks > 0; }
    public float getHeadYawOffset() { return this.f_19804_.m_135370_(DATA_HEAD_YAW); }
    public float getHeadPitchOffset() { return this.f_19804_.m_135370_(DATA_HEAD_PITCH); }

    /* ─── 方块破坏 ──────────────────────────────────────────────────── */

    private void breakCombatBlocks(LivingEntity target) {
        // Choice order: the block underfoot when grounded and the target is more than 1 block
        // lower; otherwise the strongest light-emitting breakable block in the search box;
        // otherwise the breakable block nearest the mob.
        if (target == null || !target.m_6084_()) return;
        BlockPos origin = this.m_20183_();

        BlockPos belowCandidate = null;
        if (target != null) {
            if (this.m_20096_() && target.m_20186_() < this.m_20186_() - 1.0) {
                BlockPos below = origin.m_7495_();
                if (isSolidBreakable(below)) { belowCandidate = below; }
            }
        }

        BlockPos lightPick = null; int lightPickEmission = -1;
        BlockPos nearest = null; double nearestDist = Double.MAX_VALUE;
        // The search box is as tall as the mob, rounded up and at least 1. Example: a height of
        // 1.95 gives 2 layers, so 2 * 9 = 18 positions.
        int height = Math.max(1, (int) Math.ceil(this.m_20206_()));

        for (int dy = 0; dy < height; dy++) {
            for (int dx = -BREAK_SEARCH_RADIUS; dx <= BREAK_SEARCH_RADIUS; dx++) {
                for (int dz = -BREAK_SEARCH_RADIUS; dz <= BREAK_SEARCH_RADIUS; dz++) {
                    BlockPos pos = origin.m_7918_(dx, dy, dz);
                    if (!isSolidBreakable(pos)) continue;
                    int emission = this.m_9236_().m_8055_(pos).m_60791_();
                    // Strict comparisons mean that on ties the first position found in scan order
                    // wins, for both the light pick and the nearest pick.
                    if (emission > 0 && emission > lightPickEmission) { lightPickEmission = emission; lightPick = pos; }
                    double d = this.m_20238_(Vec3.m_82512_(pos));
                    if (d < nearestDist) { nearestDist = d; nearest = pos; }
                }
            }
        }
        BlockPos chosen = (belowCandidate != null) ? belowCandidate : (lightPick != null) ? lightPick : nearest;
        if (chosen != null) { tryBreakBlock(chosen); }
    }

    private boolean isSolidBreakable(BlockPos pos) {
        // A block qualifies only if it is not air, has collision, is not an infected block and has
        // hardness in 0..1.
        BlockState state = this.m_9236_().m_8055_(pos);
        if (state.m_60795_()) return false;
        if (state.m_60812_(this.m_9236_(), pos).m_83281_()) return false;
        float hardness = state.m_60800_(this.m_9236_(), pos);
        if (eonIsInfectedBlock(state)) return false;
        return hardness >= 0.0F && hardness < MAX_BREAK_HARDNESS;
    }

    @Override
    public void tryBreakBlock(BlockPos pos) {
        BlockState state = this.m_9236_().m_8055_(pos);
        if (state.m_60795_()) return;
        float hardness = state.m_60800_(this.m_9236_(), pos);
        if (eonIsInfectedBlock(state)) return;
        if (hardness < 0.0F || hardness >= MAX_BREAK_HARDNESS) return;
        // The state is captured before destroyBlock so placeAfterBreak receives what stood there.
        // The false argument means the block drops nothing.
        BlockState previousState = this.m_9236_().m_8055_(pos);
        this.m_9236_().m_46953_(pos, false, this);
        JiranVeinBlock.placeAfterBreak(this.m_9236_(), pos, previousState);
    }

    private void removeVanillaMeleeGoals() {
        // Removes every goal that is a MeleeAttackGoal instance, whatever its priority.
        this.f_21345_.m_148105_().removeIf(g -> g.m_26015_() instanceof MeleeAttackGoal);
    }

    @Override
    protected void m_8099_() {
        // super registers the inherited goals, including those from m_6878_, before melee goals
        // are stripped and the approach goal is added at priority 2.
        super.m_8099_();
        this.removeVanillaMeleeGoals();
        this.f_21345_.m_25352_(2, new EmptyShellApproachGoal(this, 1.0));
    }

    /**
     * Returns true if the block's class name contains "EonInfected", or if its registry id is in
     * the echo_of_nothingness namespace with one of the listed paths. Any exception yields false,
     * so such a block stays breakable.
     */
    private static boolean eonIsInfectedBlock(BlockState state) {
        try {
            if (state == null) return false;
            String cn = state.m_60734_().getClass().getName();
            if (cn.contains("EonInfected")) return true;
            ResourceLocation rl = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
            if (rl == null || !"echo_of_nothingness".equals(rl.m_135827_())) return false;
            String p = rl.m_135815_();
            return p.equals("decayed_leaves") || p.equals("jiran_log") || p.equals("jiran_grass_block")
                    || p.equals("jiran_dirt") || p.equals("jiran_dust") || p.equals("jiran_stone")
                    || p.equals("shadow_devourer_grass") || p.equals("jiran_vein");
        } catch (Throwable t) { return false; }
    }

    /* ── 阶段无敌 ────────────────── */
    @Override public int getPhaseInvulnTicksRemaining() { return this.f_19804_.m_135370_(DATA_PHASE_INVULN); }
    /**
     * The count is stored in synced data, so a value set on the server is also read on clients.
     */
    @Override public void setPhaseInvulnTicksRemaining(int ticks) { this.f_19804_.m_135381_(DATA_PHASE_INVULN, ticks); }
}
