/*
 * Defines a hostile skeleton mob whose server-side AI step runs three timed attacks and mirrors
 * their state into synced entity data for client animation. The registered AI goals check
 * canStartMelee or canStartSnipe and call startMelee or startSnipe. Each AI step then counts those
 * timers down, lands the hit or arrow on a fixed tick and arms a cooldown. A distance latch with
 * hysteresis decides when looped retreat fire runs, and that flag also blocks snipes and takes
 * animation priority. Ambient light becomes multiplicative speed and attack penalties, which are
 * rebuilt only when the light reading changes.
 */
package com.weldelio.entity;

import com.weldelio.EchoConfig;
import com.weldelio.block.JiranVeinBlock;
import com.weldelio.combat.VoidBlockBreaker;
import com.weldelio.combat.VoidCreature;
import com.weldelio.combat.VoidInfection;
import com.weldelio.combat.VoidTier;
import com.weldelio.entity.ai.JiranApproachGoal;
import com.weldelio.entity.ai.JiranKnockbackGoal;
import com.weldelio.entity.ai.JiranRetreatFireGoal;
import com.weldelio.entity.ai.JiranSnipeGoal;
import com.weldelio.entity.ai.NothingnessTargetGoal;
import com.weldelio.entity.ai.SeekDarknessGoal;
import com.weldelio.entity.ai.SeekLightGoal;
import com.weldelio.entity.ai.VaultGoal;
import com.weldelio.entity.projectile.VoidArrow;
import com.weldelio.util.vx.Vt5;
import com.weldelio.util.vx.TrueDamageEntry;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.monster.Skeleton;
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

/**
 * LOW-tier void skeleton: knockback melee up close, retreat fire inside the retreat radius,
 * single snipe shots at range.
 */
public class JiranSkeleton extends Skeleton implements VoidCreature, VoidBlockBreaker, GeoEntity {

    /**
     * Public so the goals can share it; performMeleeHit allows one extra block, so a strike
     * connects up to 4 blocks away.
     */
    public static final double MELEE_TRIGGER_DIST = 3.0;
    /** Retreat latch: entered below ENTER with line of sight, left beyond EXIT. */
    public static final double RETREAT_ENTER_DIST = 12.0;
    /**
     * The 1.5-block gap keeps the latch from flipping every tick when a target hovers near 12
     * blocks.
     */
    public static final double RETREAT_EXIT_DIST = 13.5;
    public static final double MAX_FIRE_DIST = 32.0;

    // ── melee ──
    private static final int MELEE_ANIM_TICKS = 18;
    private static final int MELEE_HIT_TICK = 13;
    /**
     * Armed on the tick meleeTicks reaches 0, so the next strike waits about 40 ticks after the
     * animation ends.
     */
    private static final int MELEE_COOLDOWN_TICKS = 40;
    private static final float MELEE_DAMAGE = 4.0F;
    /**
     * Applied as a separate hit, and only when the target survives the normal damage; both amounts
     * are scaled by the light attack multiplier.
     */
    private static final float MELEE_TRUE_DAMAGE = 0.5F;
    private static final double MELEE_KNOCKBACK_STRENGTH = 1.5;

    // ── snipe ──
    private static final int SNIPE_ANIM_TICKS = 25;
    /**
     * The arrow leaves when snipeTicks counts down to 25 - 13 = 12.
     */
    private static final int SNIPE_FIRE_TICK = 13;
    private static final int SNIPE_COOLDOWN_TICKS = 10;
    /**
     * Also sets the flight-time estimate in fireArrow, so a faster arrow gets less upward aim
     * compensation.
     */
    private static final float SNIPE_ARROW_SPEED = 1.92F;
    private static final double SNIPE_ARROW_DAMAGE = 2.5;

    // ── retreat fire ──
    private static final int RETREAT_CYCLE_TICKS = 30;
    /**
     * A shot fires when the cycle counter reads 30 - 11 = 19.
     */
    private static final int RETREAT_FIRE_TICK = 11;
    private static final float RETREAT_ARROW_SPEED = 1.76F;
    private static final double RETREAT_ARROW_DAMAGE = 2.4;
    public static final double RETREAT_MOVE_SPEED = 0.9;

    /**
     * Duration in ticks passed with infection level 1 on each connecting strike; 200 ticks is 10
     * seconds at 20 ticks per second.
     */
    private static final int VOID_INFECTION_TICKS = 200;

    /** Bow muzzle offset in body space. */
    private static final double BOW_OFFSET_FORWARD = 0.55;
    /**
     * Offsets in blocks; UP is measured from the feet position, not the eyes.
     */
    private static final double BOW_OFFSET_RIGHT = 0.35;
    private static final double BOW_OFFSET_UP = 1.15;

    /**
     * Head offsets are clamped to plus or minus these degrees relative to the body.
     */
    private static final float HEAD_YAW_MAX = 35.0F;
    private static final float HEAD_PITCH_MAX = 20.0F;

    /**
     * Only blocks with hardness from 0 up to, but not including, 0.05 can break.
     */
    private static final float BREAK_MAX_HARDNESS = 0.05F;

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // When Vt5.aegisBlockRemove returns true, the superclass removal is skipped and the entity
        // is not removed.
        if (Vt5.aegisBlockRemove(this, reason)) return;
        super.m_142687_(reason);
    }

    @Override
    public boolean m_8028_() {
        // While the PEACEFUL_BACKDOOR config is on, this returns false whatever the superclass
        // says.
        return super.m_8028_() && !EchoConfig.PEACEFUL_BACKDOOR.get();
    }

    /**
     * Fixed UUIDs let each light modifier be removed and re-added by identity instead of stacking
     * copies.
     */
    private static final UUID SPEED_LIGHT_MODIFIER =
            UUID.fromString("a3a3a3a3-0003-0003-0003-000000000003");
    private static final UUID ATTACK_LIGHT_MODIFIER =
            UUID.fromString("a3a3a3a3-0004-0004-0004-000000000004");

    /**
     * Phase invulnerability countdown, kept in synced data so both sides read the same value
     * through the getter and setter below.
     */
    private static final EntityDataAccessor<Integer> DATA_PHASE_INVULN =
            SynchedEntityData.m_135353_(JiranSkeleton.class, EntityDataSerializers.f_135028_);
    // synced animation state so the client animates from server truth
    private static final EntityDataAccessor<Byte> DATA_ANIM =
            SynchedEntityData.m_135353_(JiranSkeleton.class, EntityDataSerializers.f_135027_);
    // head offsets relative to the body, synced for the client renderer
    private static final EntityDataAccessor<Float> DATA_HEAD_YAW =
            SynchedEntityData.m_135353_(JiranSkeleton.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_HEAD_PITCH =
            SynchedEntityData.m_135353_(JiranSkeleton.class, EntityDataSerializers.f_135029_);

    /**
     * Values written to DATA_ANIM; animationPredicate maps each one to a clip.
     */
    public static final byte ANIM_NONE = 0;
    public static final byte ANIM_MELEE = 1;
    public static final byte ANIM_RETREAT = 2;
    public static final byte ANIM_SNIPE = 3;

    private final AnimatableInstanceCache animCache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Starts at -1 so the first comparison differs from any non-negative light reading and the
     * modifiers are applied once.
     */
    private int cachedLight = -1;

    // ── attack timers (server-side; AI goals read, the entity tick counts down) ──
    private int meleeTicks;
    /**
     * Cooldowns tick down every AI step, whether or not a target exists.
     */
    private int meleeCooldownTicks;
    private int snipeTicks;
    private int snipeCooldownTicks;
    /**
     * Reset to 0 whenever retreat firing stops, so each new retreat begins a fresh cycle with its
     * first shot 11 ticks in.
     */
    private int retreatCycleTicks;
    /** Retreat latch, see RETREAT_ENTER_DIST / RETREAT_EXIT_DIST. */
    private boolean retreatMode;
    /** Not in melee, retreat latched and target visible: drives retreat animation and shot clock. */
    private boolean retreatFiring;

    public JiranSkeleton(EntityType<? extends Skeleton> type, Level level) {
        // Raw cast, so the wildcard entity type fits the Skeleton constructor's parameter.
        super((EntityType) type, level);
    }

    /**
     * Starts from the vanilla skeleton attribute set, overrides four values and adds 0.9 to step
     * height so the mob can climb taller steps.
     */
    public static AttributeSupplier.Builder m_32166_() {
        return Skeleton.m_32166_()
                .m_22268_(Attributes.f_22276_, 30.0)
                .m_22268_(Attributes.f_22284_, 0.0)
                .m_22268_(Attributes.f_22279_, 0.3)
                .m_22268_(Attributes.f_22277_, 32.0)
                .m_22268_(ForgeMod.STEP_HEIGHT_ADDITION.get(), 0.9);
    }

    @Override
    public VoidTier getVoidTier() {
        // The tier also supplies the light threshold for SeekDarknessGoal and the light penalty in
        // updateLightAttributeModifiers.
        return VoidTier.LOW;
    }

    // ── entity data ──

    @Override
    protected void m_8097_() {
        // The superclass defines its own entries first; each accessor here needs a default before
        // any getter reads it.
        super.m_8097_();
        f_19804_.m_135372_(DATA_PHASE_INVULN, 0);
        f_19804_.m_135372_(DATA_ANIM, ANIM_NONE);
        f_19804_.m_135372_(DATA_HEAD_YAW, 0.0F);
        f_19804_.m_135372_(DATA_HEAD_PITCH, 0.0F);
    }

    @Override
    public int getPhaseInvulnTicksRemaining() {
        return f_19804_.m_135370_(DATA_PHASE_INVULN);
    }

    @Override
    public void setPhaseInvulnTicksRemaining(int ticks) {
        f_19804_.m_135381_(DATA_PHASE_INVULN, ticks);
    }

    @Override
    protected boolean m_21527_() {
        return false;
    }

    @Override
    protected void m_8099_() {
        // Lower numbers take precedence: the three attack goals outrank approach, vaulting and
        // light or darkness seeking, and random strolling comes last.
        f_21345_.m_25352_(0, new FloatGoal(this));
        f_21345_.m_25352_(1, new JiranKnockbackGoal(this));
        f_21345_.m_25352_(2, new JiranRetreatFireGoal(this));
        f_21345_.m_25352_(3, new JiranSnipeGoal(this));
        f_21345_.m_25352_(4, new JiranApproachGoal(this));
        f_21345_.m_25352_(5, new VaultGoal(this));
        f_21345_.m_25352_(6, new SeekLightGoal(this, 1.0, 0.05F));
        f_21345_.m_25352_(7, new SeekDarknessGoal(this, 1.0, getVoidTier().getLightThreshold(), false));
        f_21345_.m_25352_(8, new WaterAvoidingRandomStrollGoal(this, 1.0));
        // Retaliation outranks NothingnessTargetGoal, which is given a range of 12.0.
        f_21346_.m_25352_(1, new HurtByTargetGoal(this, new Class[0]));
        f_21346_.m_25352_(2, new NothingnessTargetGoal(this, 12.0));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The rest is server-only; clients get its results through synced data.
        if (this.m_9236_().m_5776_()) return;
        tickPhaseInvuln();
        updateLightAttributeModifiers();
    }

    @Override
    protected void m_8024_() {
        super.m_8024_();
        LivingEntity target = m_5448_();
        // A dead target counts as no target, which clears the latch and passes null to every
        // timer.
        boolean engaged = target != null && target.m_6084_();

        // retreat latch with hysteresis between ENTER and EXIT distances
        if (engaged) {
            // The square root turns the squared distance into blocks for comparison with the ENTER
            // and EXIT constants.
            double dist = Math.sqrt(this.m_20280_(target));
            if (this.retreatMode) {
                if (dist > RETREAT_EXIT_DIST) this.retreatMode = false;
            } else {
                // Entering also needs line of sight, but leaving depends only on distance, so the
                // latch stays set while sight is blocked; retreatFiring rechecks sight each tick.
                if (dist < RETREAT_ENTER_DIST && this.m_21574_().m_148306_(target)) this.retreatMode = true;
            }
        } else {
            this.retreatMode = false;
        }

        if (this.meleeCooldownTicks > 0) this.meleeCooldownTicks--;
        if (this.snipeCooldownTicks > 0) this.snipeCooldownTicks--;
        // Reads meleeTicks before tickMelee decrements it, so on the tick a strike finishes
        // retreat firing is still off and resumes one tick later.
        this.retreatFiring = engaged && this.retreatMode && this.meleeTicks <= 0
                && this.m_21574_().m_148306_(target);

        // Passing null still lets running timers count down, but aiming, hits and arrows are
        // skipped.
        tickMelee(engaged ? target : null);
        tickSnipe(engaged ? target : null);
        tickRetreatFire(engaged ? target : null);

        // Runs after the timers, so the melee freeze uses the updated meleeTicks; the animation
        // byte is synced last.
        updateHeadTracking(engaged ? target : null);
        syncAnimState();
    }

    private void tickMelee(LivingEntity target) {
        if (this.meleeTicks <= 0) return;
        this.meleeTicks--;
        // Navigation is stopped on every tick of the strike, so the mob stands still through the
        // windup; the look control turns toward the target.
        this.m_21573_().m_26573_();
        if (target != null) this.m_21563_().m_24960_(target, 30.0F, 30.0F);
        // hit lands on animation tick MELEE_HIT_TICK (18 - 13 = 5 ticks remaining)
        if (this.meleeTicks == 5) this.performMeleeHit(target);
        if (this.meleeTicks == 0) this.meleeCooldownTicks = MELEE_COOLDOWN_TICKS;
    }

    private void tickSnipe(LivingEntity target) {
        // The shot needs line of sight on that exact tick; if it fails, no arrow is fired, but the
        // animation and cooldown still run.
        if (this.snipeTicks <= 0) return;
        this.snipeTicks--;
        this.m_21573_().m_26573_();
        if (target != null) this.m_21563_().m_24960_(target, 30.0F, 30.0F);
        if (this.snipeTicks == SNIPE_ANIM_TICKS - SNIPE_FIRE_TICK && target != null
                && this.m_21574_().m_148306_(target)) {
            fireArrow(target, SNIPE_ARROW_SPEED, SNIPE_ARROW_DAMAGE);
        }
        if (this.snipeTicks == 0) this.snipeCooldownTicks = SNIPE_COOLDOWN_TICKS;
    }

    private void tickRetreatFire(LivingEntity target) {
        // Zeroing here makes the next activation reload a full cycle.
        if (target == null || !this.retreatFiring) {
            this.retreatCycleTicks = 0;
            return;
        }
        // The counter runs 29 down to 0 and then reloads, so with firing held the shots land on
        // reading 19: 11 ticks after the start and every 30 ticks after that.
        if (this.retreatCycleTicks <= 0) this.retreatCycleTicks = RETREAT_CYCLE_TICKS;
        this.retreatCycleTicks--;
        // one shot per 30-tick cycle, on tick 11
        if (this.retreatCycleTicks == RETREAT_CYCLE_TICKS - RETREAT_FIRE_TICK) {
            fireArrow(target, RETREAT_ARROW_SPEED, RETREAT_ARROW_DAMAGE);
        }
    }

    /** Priority: melee > retreat fire > snipe > none. Idle/walk are chosen in the controller. */
    private void syncAnimState() {
        // Melee outranks retreat, which outranks snipe.
        byte anim = ANIM_NONE;
        if (this.meleeTicks > 0) anim = ANIM_MELEE;
        else if (this.retreatFiring) anim = ANIM_RETREAT;
        else if (this.snipeTicks > 0) anim = ANIM_SNIPE;
        // Writes only on change, so unchanged state is not marked dirty each tick.
        if (anim != f_19804_.m_135370_(DATA_ANIM)) f_19804_.m_135381_(DATA_ANIM, anim);
    }

    // ── combat: melee ──

    private void performMeleeHit(LivingEntity target) {
        // Liveness and range are checked again at impact because the target can move or die during
        // the windup.
        if (target == null || !target.m_6084_()) return;
        double reach = MELEE_TRIGGER_DIST + 1.0;
        // Squared comparison: reach 4 gives 16.
        if (this.m_20280_(target) > reach * reach) return;
        // clear invulnerability frames so the hit always registers
        target.f_19802_ = 0;
        // Base 4.0 times the light multiplier; with a multiplier of 1.0 the hit deals 4.0.
        target.m_6469_(this.m_269291_().m_269333_(this), MELEE_DAMAGE * VoidTier.lightAttackMultiplier(this));
        // True damage, infection and knockback follow only if the target survived the normal hit.
        if (target.m_6084_()) {
            TrueDamageEntry.applyFrom(this, target, MELEE_TRUE_DAMAGE * VoidTier.lightAttackMultiplier(this));
            VoidInfection.apply(target, 1, VOID_INFECTION_TICKS);
            // The direction is attacker minus target, the vanilla melee convention, so the target
            // is pushed away from this mob.
            target.m_147240_(MELEE_KNOCKBACK_STRENGTH, this.m_20185_() - target.m_20185_(), this.m_20189_() - target.m_20189_());
        }
    }

    // ── combat: ranged ──

    /** Vanilla ranged attack entry point; fires a snipe arrow. */
    @Override
    public void m_6504_(LivingEntity target, float velocity) {
        // The vanilla velocity argument is not used; every call fires a snipe-strength arrow.
        fireArrow(target, SNIPE_ARROW_SPEED, SNIPE_ARROW_DAMAGE);
    }

    private void fireArrow(LivingEntity target, float speed, double damage) {
        // A missing or dead target produces no arrow and no sound.
        if (target == null || !target.m_6084_()) return;
        Vec3 muzzle = bowMuzzle();
        VoidArrow arrow = new VoidArrow(this.m_9236_(), this);
        arrow.m_6034_(muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_);
        // aim slightly high to compensate for arrow gravity over the flight time
        double dx = target.m_20185_() - muzzle.f_82479_;
        // Vertical aim goes to the target's eye height.
        double dy = target.m_20188_() - muzzle.f_82480_;
        double dz = target.m_20189_() - muzzle.f_82481_;
        double dh = Math.sqrt(dx * dx + dz * dz);
        // Flight time in ticks is estimated from horizontal distance and speed. Example: 16 blocks
        // at 1.92 gives t ≈ 8.33 and drop ≈ 1.74 blocks of extra lift.
        double t = dh / speed;
        double drop = 0.025 * t * t;
        // Inaccuracy drops with difficulty: ids 0 to 3 give 14, 10, 6 and 2.
        arrow.m_6686_(dx, dy + drop, dz, speed, 14 - this.m_9236_().m_46791_().m_19028_() * 4);
        arrow.m_36781_(damage);
        // Tags the arrow in its persistent data so other code can recognise it by this key.
        arrow.getPersistentData().m_128379_("EonVoidArrow", true);
        // The random pitch falls between about 0.83 and 1.25, and passes through the override
        // below, which lowers it further if the sound is a vanilla skeleton sound.
        this.m_5496_(SoundEvents.f_12382_, 1.0F, 1.0F / (this.m_217043_().m_188501_() * 0.4F + 0.8F));
        this.m_9236_().m_7967_(arrow);
    }

    /** Muzzle position from the body yaw: forward/right unit vectors plus fixed offsets. */
    private Vec3 bowMuzzle() {
        // Uses body yaw, not head yaw, so the muzzle follows the torso.
        double rad = Math.toRadians(this.f_20883_);
        // MC forward for yaw θ: (-sinθ, +cosθ); the muzzle sits to its right.
        double fx = -Math.sin(rad);
        double fz = Math.cos(rad);
        // Right is forward turned a quarter turn. At yaw 0, forward is (0, +1) and right is (-1,
        // 0), so the muzzle sits at x - 0.35, z + 0.55.
        double rx = -Math.cos(rad);
        double rz = -Math.sin(rad);
        return new Vec3(
                this.m_20185_() + fx * BOW_OFFSET_FORWARD + rx * BOW_OFFSET_RIGHT,
                this.m_20186_() + BOW_OFFSET_UP,
                this.m_20189_() + fz * BOW_OFFSET_FORWARD + rz * BOW_OFFSET_RIGHT);
    }

    // ── head tracking (server-side offsets → entity data → client) ──

    private void updateHeadTracking(LivingEntity target) {
        float targetYaw;
        float targetPitch;
        if (target != null && target.m_6084_()) {
            double dx = target.m_20185_() - this.m_20185_();
            double dz = target.m_20189_() - this.m_20189_();
            // Aims at 80% of the target's eye height above its feet, measured from this mob's eye
            // level.
            double dy = target.m_20186_() + target.m_20192_() * 0.8 - (this.m_20186_() + this.m_20192_());
            // The atan2 result is shifted by 90 degrees so that yaw 0 faces +Z.
            float absYaw = (float) (Mth.m_14136_(dz, dx) * (180.0 / Math.PI)) - 90.0F;
            // Negated because upward looks have negative pitch.
            float absPitch = (float) -(Mth.m_14136_(dy, Math.sqrt(dx * dx + dz * dz)) * (180.0 / Math.PI));
            // The difference is wrapped to -180..180 before clamping, so a target 50 degrees off
            // the body yields 35.
            targetYaw = Mth.m_14036_(Mth.m_14177_(absYaw - this.f_20883_), -HEAD_YAW_MAX, HEAD_YAW_MAX);
            targetPitch = Mth.m_14036_(absPitch, -HEAD_PITCH_MAX, HEAD_PITCH_MAX);
        } else {
            // no target: ease back toward center from the current synced value
            float curYaw = f_19804_.m_135370_(DATA_HEAD_YAW);
            float curPitch = f_19804_.m_135370_(DATA_HEAD_PITCH);
            // Moves a quarter of the way to zero each tick, so yaw 20 goes to 15, then 11.25;
            // wrapping keeps yaw on the short way round.
            float retYaw = curYaw + Mth.m_14177_(-curYaw) * 0.25F;
            float retPitch = curPitch + (-curPitch) * 0.25F;
            // dead band so the head settles exactly at rest
            targetYaw = Math.abs(retYaw) < 0.35F ? 0.0F : retYaw;
            targetPitch = Math.abs(retPitch) < 0.35F ? 0.0F : retPitch;
        }
        // hold the head offsets still while the melee animation runs
        if (this.meleeTicks > 0) {
            // Rewriting the current synced values keeps the head fixed for the whole strike.
            targetYaw = f_19804_.m_135370_(DATA_HEAD_YAW);
            targetPitch = f_19804_.m_135370_(DATA_HEAD_PITCH);
        }
        f_19804_.m_135381_(DATA_HEAD_YAW, targetYaw);
        f_19804_.m_135381_(DATA_HEAD_PITCH, targetPitch);
    }

    /**
     * Read by the client renderer; these values come from synced data set on the server.
     */
    public float getHeadYawOffset() {
        return f_19804_.m_135370_(DATA_HEAD_YAW);
    }

    public float getHeadPitchOffset() {
        return f_19804_.m_135370_(DATA_HEAD_PITCH);
    }

    public byte getAnimState() {
        return f_19804_.m_135370_(DATA_ANIM);
    }

    /**
     * Server-side field, not synced; only the animation byte reaches clients.
     */
    public boolean isRetreatFiring() {
        return retreatFiring;
    }

    public boolean isMeleeAnimRunning() {
        return this.meleeTicks > 0;
    }

    public boolean isSnipeAnimRunning() {
        return this.snipeTicks > 0;
    }

    // ── AI gate API (goals start attacks; the entity tick counts down) ──

    public boolean canStartMelee() {
        // Goals call this before startMelee; both the animation and its cooldown must have run
        // out.
        return this.meleeTicks == 0 && this.meleeCooldownTicks == 0;
    }

    public boolean canStartSnipe() {
        // Snipes are refused while a strike runs or retreat fire is active, so the two firing
        // modes never overlap.
        return this.snipeTicks == 0 && this.snipeCooldownTicks == 0
                && this.meleeTicks == 0 && !this.retreatFiring;
    }

    public void startMelee() {
        // Navigation stops at once; tickMelee keeps it stopped on later ticks.
        this.meleeTicks = MELEE_ANIM_TICKS;
        this.m_21573_().m_26573_();
    }

    public void startSnipe() {
        this.snipeTicks = SNIPE_ANIM_TICKS;
        this.m_21573_().m_26573_();
    }

    // ── block breaking (VoidBlockBreaker.tryBreakBlock) ──

    @Override
    public void tryBreakBlock(BlockPos pos) {
        BlockState state = this.m_9236_().m_8055_(pos);
        // Air is skipped before any hardness lookup.
        if (state.m_60795_()) return;
        if (state.m_60791_() <= 0) return;
        // only near-instant blocks break
        float hardness = state.m_60800_(this.m_9236_(), pos);
        // Negative hardness marks unbreakable blocks, which are excluded along with anything 0.05
        // or harder.
        if (hardness < 0.0F || hardness >= BREAK_MAX_HARDNESS) return;
        // The state is captured before destruction so JiranVeinBlock can act on what was there
        // after the position is cleared.
        BlockState stateBefore = this.m_9236_().m_8055_(pos);
        // Destroyed without drops, with this entity credited as the breaker.
        this.m_9236_().m_46953_(pos, false, this);
        JiranVeinBlock.placeAfterBreak(this.m_9236_(), pos, stateBefore);
    }

    // ── ambient light → MULTIPLY_TOTAL movement-speed + attack-damage penalty ──

    private void updateLightAttributeModifiers() {
        int light = VoidTier.ambientLight(this);
        // Modifiers are rebuilt only when the light reading changes.
        if (light == this.cachedLight) return;
        this.cachedLight = light;

        VoidTier tier = getVoidTier();
        int levels = tier.lightPenaltyLevels(light);
        // Example: if the tier reports 2 levels at 0.1 per level, the penalty is -0.2 under
        // MULTIPLY_TOTAL, scaling the attribute to 0.8 of its value.
        double penalty = levels > 0 ? -levels * tier.getSpeedAttackPenaltyPerLevel() : 0.0;

        AttributeInstance speedAttr = this.m_21051_(Attributes.f_22279_);
        if (speedAttr != null) {
            // Removing first means the re-add never meets an existing modifier with the same UUID;
            // at zero penalty the attribute is left without one.
            speedAttr.m_22120_(SPEED_LIGHT_MODIFIER);
            if (penalty != 0.0) {
                speedAttr.m_22118_(new AttributeModifier(SPEED_LIGHT_MODIFIER,
                        "void_light_speed_penalty", penalty, AttributeModifier.Operation.MULTIPLY_TOTAL));
            }
        }
        AttributeInstance attackAttr = this.m_21051_(Attributes.f_22281_);
        if (attackAttr != null) {
            attackAttr.m_22120_(ATTACK_LIGHT_MODIFIER);
            if (penalty != 0.0) {
                attackAttr.m_22118_(new AttributeModifier(ATTACK_LIGHT_MODIFIER,
                        "void_light_attack_penalty", penalty, AttributeModifier.Operation.MULTIPLY_TOTAL));
            }
        }
    }

    // ── vanilla skeleton sounds played by this entity are pitched down ──
    private static final float VOICE_PITCH_SCALE = 0.65F;

    @Override
    public void m_5496_(SoundEvent sound, float volume, float pitch) {
        ResourceLocation id = sound.m_11660_();
        // Only vanilla skeleton sounds are lowered; a pitch of 1.0 becomes 0.65, and other sounds
        // pass through unchanged.
        if (id.m_135827_().equals("minecraft") && id.m_135815_().startsWith("entity.skeleton")) {
            pitch *= VOICE_PITCH_SCALE;
        }
        super.m_5496_(sound, volume, pitch);
    }

    // ── GeckoLib (single controller) ──

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.animCache;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // One controller named main, blending clip changes over 4 ticks.
        controllers.add(new AnimationController<>(this, "main", 4, this::animationPredicate));
    }

    /** Synced attack animation first, then walk when moving horizontally, otherwise idle. */
    private PlayState animationPredicate(AnimationState<JiranSkeleton> state) {
        // Reads the synced byte, so on clients the clip follows the server's attack timers.
        byte anim = f_19804_.m_135370_(DATA_ANIM);
        if (anim == ANIM_MELEE) {
            state.getController().setAnimation(JiranSkeletonAnimations.MELEE);
            return PlayState.CONTINUE;
        }
        if (anim == ANIM_RETREAT) {
            state.getController().setAnimation(JiranSkeletonAnimations.RETREAT);
            return PlayState.CONTINUE;
        }
        if (anim == ANIM_SNIPE) {
            state.getController().setAnimation(JiranSkeletonAnimations.SNIPE);
            return PlayState.CONTINUE;
        }
        // Horizontal squared speed above 0.0001 counts as walking; vertical motion alone keeps the
        // idle clip.
        if (this.m_20184_().m_165925_() > 0.0001) {
            state.getController().setAnimation(JiranSkeletonAnimations.WALK);
            return PlayState.CONTINUE;
        }
        state.getController().setAnimation(JiranSkeletonAnimations.IDLE);
        return PlayState.CONTINUE;
    }
}
