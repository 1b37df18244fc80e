/*
 * Drives a flying void monster whose server tick runs a seven-state flight machine held in synced
 * entity data. Cruise and hover circle at a randomly rolled altitude. Prep freezes the phantom,
 * and the dash then blends its velocity toward a target locked during prep. Variant 0 follows the
 * dash with a lift that carries a grabbed victim, while variant 1 stops after a travel budget or a
 * few ticks after its first hit; both end in the slowing over state. Once a second a scan picks
 * the nearest air unit, or else the ground unit with the most max health, and players walled off
 * by more than three solid-block hits are rejected. Dash contact deals hits and grabs, a raised
 * shield causes a 60-tick stun, and light level feeds attribute penalties, hit multipliers and the
 * phase dodge.
 */
package com.weldelio.entity;

import com.weldelio.combat.DarkRoar;
import com.weldelio.combat.EonHeavyPress;
import com.weldelio.combat.EonPhaseDodgeFx;
import com.weldelio.combat.RadianceDamage;
import com.weldelio.combat.RoarAugment;
import com.weldelio.combat.VoidCreature;
import com.weldelio.combat.VoidInfection;
import com.weldelio.combat.VoidTier;
import com.weldelio.combat.ZhanlongPassives;
import com.weldelio.util.EonLog;
import com.weldelio.util.vx.TrueDamageEntry;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Ascended void phantom that circles high above the ground and dashes at its target.
 *
 * Variant 0 (ground dash) grabs the first non-player it hits and carries it up before dropping it.
 * Variant 1 (air dash) goes after air units, overshoots the target a little and presses nearby
 * air units on impact. A raised shield stops a dash and stuns the phantom. Players behind thick
 * walls are not targeted.
 */
public class ShadowSkimPhantom extends Monster implements GeoEntity, VoidCreature, RoarAugment {

    public static final String EONM701 = "EONM701SHADOWSKIM";

    /**
     * The flight state lives in synced entity data rather than a plain field, so the client-side
     * animation controller and eonWingFx read the value that the server's state machine writes.
     */
    private static final EntityDataAccessor<Integer> EON_STATE =
            SynchedEntityData.m_135353_(ShadowSkimPhantom.class, EntityDataSerializers.f_135028_);
    /**
     * Dash variant: 0 for the ground dash and 1 for the air dash. eonBeginPrep writes it, and it
     * stays set through the following dash, lift and over states, which all branch on it.
     */
    private static final EntityDataAccessor<Integer> EON_VARIANT =
            SynchedEntityData.m_135353_(ShadowSkimPhantom.class, EntityDataSerializers.f_135028_);
    /**
     * Remaining phase-invulnerability ticks behind the VoidCreature accessors; the damage override
     * writes this after a successful dodge.
     */
    private static final EntityDataAccessor<Integer> DATA_PHASE =
            SynchedEntityData.m_135353_(ShadowSkimPhantom.class, EntityDataSerializers.f_135028_);

    /**
     * registerControllers maps states to these clips: the looping ones cover cruise/hover and
     * dash/lift, and the single-play ones cover prep, over and stun.
     */
    private static final RawAnimation A_FLY  = RawAnimation.begin().thenLoop("fly");
    private static final RawAnimation A_PREP = RawAnimation.begin().thenPlay("dash_preparation");
    private static final RawAnimation A_DASH = RawAnimation.begin().thenLoop("dash");
    private static final RawAnimation A_OVER = RawAnimation.begin().thenPlay("dash_over");

    public ShadowSkimPhantom(EntityType<? extends ShadowSkimPhantom> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);                       // no gravity
        // Flying move control and path navigation are installed, but the state handlers set
        // velocity and call m_6478_ directly on each server tick.
        this.f_21342_ = new FlyingMoveControl(this, 20, true);
        this.f_21344_ = new FlyingPathNavigation(this, level);
        // Random starting orbit angle in radians, from 0 up to 2π, which eonOrbit then advances.
        this.eonAngle = level.f_46441_.m_188500_() * Math.PI * 2.0;
        this.f_21364_ = 20;
    }

    @Override protected void m_8099_() {
        // The retaliation goal has priority over the nearest-player goal. Separately from both,
        // eonFindTarget replaces the target once per second, and every target set by any of them
        // passes through the m_6710_ wall-check override.
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Base values; updateLightAttributeModifiers later stacks multiplicative light penalties
        // on the f_22279_ and f_22281_ entries.
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 65.0)
                .m_22268_(Attributes.f_22284_, 5.0)
                .m_22268_(Attributes.f_22281_, 30.0)
                .m_22268_(Attributes.f_22279_, 0.14)
                .m_22268_(Attributes.f_22280_, 0.14)
                .m_22268_(Attributes.f_22277_, 72.0) // wide follow range
                .m_22268_(Attributes.f_22278_, 1.0);
    }

    @Override protected void m_8097_() {
        super.m_8097_();
        // Defaults are the cruise state, the ground variant and no phase-invulnerability ticks.
        this.f_19804_.m_135372_(EON_STATE, ST_CRUISE);
        this.f_19804_.m_135372_(EON_VARIANT, 0);
        this.f_19804_.m_135372_(DATA_PHASE, 0);
    }

    @Override public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Only state, variant, dash cooldown and orbit angle are saved. The timer, locked target,
        // grab, hit set and dash aim start fresh after a reload.
        tag.m_128405_("EonState701", eonState());
        tag.m_128405_("EonVariant701", eonVariant());
        tag.m_128405_("EonDashCd701", eonDashCd);
        tag.m_128347_("EonAngle701", eonAngle);
    }

    @Override public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        int saved = tag.m_128451_("EonState701");
        // States above hover depend on those unsaved fields, so they load as cruise; for example,
        // a phantom saved mid-dash (3) resumes cruising.
        eonSetState(saved > ST_HOVER ? ST_CRUISE : saved);
        this.f_19804_.m_135381_(EON_VARIANT, tag.m_128451_("EonVariant701"));
        this.eonDashCd = tag.m_128451_("EonDashCd701");
        this.eonAngle = tag.m_128459_("EonAngle701");
    }

    // ════════════════════════════════════════════════════════════════════
    //  ★ COMMON CREATURE LOGIC
    // ════════════════════════════════════════════════════════════════════

    @Override public VoidTier getVoidTier() { return VoidTier.ASCENDED; }

    /**
     * Read from synced data, so both sides see the same remaining ticks.
     */
    @Override public int getPhaseInvulnTicksRemaining() { return this.f_19804_.m_135370_(DATA_PHASE); }
    @Override public void setPhaseInvulnTicksRemaining(int ticks) { this.f_19804_.m_135381_(DATA_PHASE, ticks); }

    // ============================================================
    //  FLIGHT STATE MACHINE
    // ============================================================
    // 0 = cruise, 1 = hover, 2 = prep, 3 = dash, 4 = lift (v0), 5 = over, 6 = stun.
    // Only cruise and hover survive a reload; later states load as cruise.

    public static final int ST_CRUISE = 0;
    public static final int ST_HOVER  = 1;
    public static final int ST_PREP   = 2;
    public static final int ST_DASH   = 3;
    public static final int ST_LIFT   = 4;
    public static final int ST_OVER   = 5;
    public static final int ST_STUN   = 6;

    /**
     * Durations in ticks, measured by eonTimer. Timed states reset it to 0 on entry, and the
     * per-tick update increments it before the handler runs. Prep therefore starts the dash on its
     * 15th handled tick. The dash moves for 20 ticks and switches out on the 21st, because its
     * test is a strict greater-than.
     */
    public static final int PREP_TICKS   = 15;
    public static final int DASH_TICKS   = 20;
    public static final int OVER_TICKS   = 15;
    public static final int STUN_TICKS   = 60;  // shield stun (3 s)
    /**
     * Only the hover state's ground dash checks this cooldown; air dashes begun from cruise or
     * hover ignore it.
     */
    public static final int GROUND_DASH_CD = 120; // 6 s cooldown after a v0 dash

    /**
     * Length of every dash aim vector in blocks per tick. Each dash tick sets velocity to cur × (1
     * − c) + aim × c, where c is one of the three correction factors. At 0.95 the velocity nearly
     * snaps to the aim; at 0.025 it turns only 2.5% of the way per tick.
     */
    public static final double DASH_SPEED = 1.4;
    public static final double DASH_CORRECTION = 0.75; // v0 steering toward a non-player target
    public static final double SHIELD_STOP_DIST = 1.4; // freeze in front
    // player target: dash keeps an almost straight line
    public static final double DASH_CORRECTION_PLAYER = 0.025;
    // v1 steering toward a non-player target
    public static final double DASH_CORRECTION_AIR = 0.95;

    // ---- v0 lift ------------------------------------------------
    public static final double LIFT_SPEED  = 1.15;
    /**
     * At 60° and speed 1.15, each lift tick climbs about 0.996 blocks and moves 0.575 blocks
     * horizontally, so 30 blocks of height take about 30 ticks, inside the 45-tick cap.
     */
    public static final double LIFT_DEG    = 60.0; // climb angle
    public static final double LIFT_HEIGHT = 30.0; // height above ground that ends the lift
    public static final int    LIFT_MAX_TICKS = 45;

    // cruise altitude band above ground
    public static final double ALT_MIN = 24.0;
    /**
     * eonWantAltitude is drawn uniformly from this band once per second. eonKeepAltitude writes
     * 24.0 and 0.16 as literals, the same values as ALT_MIN and ALT_FLOOR_RISE.
     */
    public static final double ALT_MAX = 35.0;
    public static final double ALT_FLOOR_RISE = 0.16;

    // ---- dmg  ---------------------------------
    public static final float DMG_GROUND = 30.0F;
    /**
     * Base damage per hit before the light multiplier, plus DMG_TRUE applied through
     * TrueDamageEntry; with a multiplier of 1.0, a ground hit deals 30 plus 5 true damage.
     */
    public static final float DMG_AIR    = 20.0F;
    public static final float DMG_TRUE   = 5.0F;

    // heavy press durations
    public static final int PRESS_TICKS      = 100; // dash hit / lift release: 5 s
    public static final int ROAR_PRESS_TICKS = 120; // roar: 6 s
    public static final int AIR_BURST_PRESS_TICKS = 80; // v1 burst: 4 s

    /**
     * Infection level and duration passed to VoidInfection.apply, and the duration of the two
     * debuffs that each dash hit adds.
     */
    public static final int INF_LEVEL = 2;
    public static final int INF_TICKS = 400;
    public static final int DEBUFF_TICKS = 200;

    // ---- v1 Air Burst -------------------------------------------
    public static final double AIR_BURST_RADIUS = 12.0;

    // ---- v1 dash end --------------------------------------------
    public static final int    DASH_POST_HIT_TICKS = 4;    // v1 dash ends this many ticks after the first hit
    public static final double DASH_OVERSHOOT = 3.0;       // v1 keeps going this far past the target

    // ---- awareness / geometry -----------------------------------------
    public static final double SIGHT_RANGE = 72.0;
    /**
     * Ranges are compared as squared distances: SIGHT_RANGE as 5184 and NO_LOS_RANGE as 1296.
     * eonInDashRange writes 1600, the square of DASH_RANGE, as a literal.
     */
    public static final double NO_LOS_RANGE = 36.0;    // beyond this, non-players need line of sight
    public static final double AIR_HEIGHT = 4.0;       // air-unit threshold
    public static final double DASH_RANGE = 40.0;      // 40 blocks

    // ============================================================
    //  RUNTIME
    // ============================================================

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Per-state tick counter shared by all timed states; see the durations above.
     */
    private int    eonTimer    = 0;
    /**
     * Starts at the full cooldown, so a newly spawned phantom waits 120 ticks before its first
     * ground dash from hover.
     */
    private int    eonDashCd   = GROUND_DASH_CD;
    /**
     * The first roar waits 200 ticks; after that, DarkRoar.lightAdjustedCooldown sets the delay.
     */
    private int    eonRoarCd   = 200;
    /**
     * Counts cruise ticks. Every 160th, starting with the first, picks a new random heading.
     */
    private int    eonOrbitTick= 0;
    private int    eonGroundTick = 0;
    private double eonAngle    = 0;

    /**
     * Y of the top face of the ground block found by the last scan; it has no meaning until the
     * first scan sets eonGroundKnown.
     */
    private double  eonGroundY     = -1.0;
    private boolean eonGroundKnown = false;
    /**
     * Wanted height above ground. It is 29 until the first once-per-second roll picks a value
     * between 24 and 35.
     */
    private double  eonWantAltitude = LIFT_HEIGHT - 1.0;
    /**
     * Starts at -1 so the first light check differs from any light level of 0 or more, and the
     * modifiers get applied.
     */
    private int     eonCachedLight = -1;
    /**
     * Entity ids already struck in the current dash, so each entity takes at most one hit per
     * dash; cleared when prep starts and when a shield stun begins.
     */
    private final Set<Integer> eonHitIds = new HashSet<>();
    /**
     * 0 means no lock. eonLockedTarget resolves the id on each use and yields null once the entity
     * is gone or dead.
     */
    private int     eonLockId   = 0;   // dash target snapshot taken in prep

    // grabbed victim; soft means it is held by teleporting instead of riding
    private int     eonGrabId   = 0;
    private boolean eonGrabSoft = false;
    /**
     * Aim vector fixed at dash start. Only a variant-1 dash at a player reuses it every tick,
     * which keeps that dash on the line toward where the player stood.
     */
    private Vec3 eonDashAim = null;
    /**
     * Limits the variant-1 air burst to one per dash; eonStartDash resets it.
     */
    private boolean eonAirBurstDone = false;
    /**
     * Id of the nearest air unit from the last target scan, or 0 if there was none; cruise and
     * hover read it through eonAirUnitNearby to start air dashes.
     */
    private int     eonCachedAirId = 0;
    /**
     * Distance actually moved in the current variant-1 dash, compared against the budget set in
     * eonStartDash.
     */
    private double  eonDashTravel  = 0.0;
    private double  eonDashMaxTravel = 24.0;
    // v1: ticks since the first hit, -1 before it
    private int     eonPostHit     = -1;
    /**
     * Chosen once per dash in eonStartDash from the target kind and the variant.
     */
    private double  eonDashCorrection = DASH_CORRECTION;
    private boolean eonDashAimPlayer  = false;

    // per-tick cache of the thick-wall check
    private int eonWallCacheTick = -1;
    /**
     * One-entry cache: asking about the same player in the same tick reuses eonWallCacheVal, while
     * a different player or tick recomputes and overwrites it.
     */
    private int eonWallCacheId = 0;
    private boolean eonWallCacheVal = false;

    /** Solid hits beyond which a player counts as walled off. */
    public static final int PLAYER_WALL_LIMIT = 3;

    /**
     * Reads synced data, so clients see the server's state for particles and animation.
     */
    public int eonState() { return this.f_19804_.m_135370_(EON_STATE); }
    private void eonSetState(int s) { this.f_19804_.m_135381_(EON_STATE, s); }
    public int eonVariant() { return this.f_19804_.m_135370_(EON_VARIANT); }
    /**
     * The lift counts as dashing, so facing and animation treat it like the dash.
     */
    public boolean isDashing() { int s = eonState(); return s == ST_DASH || s == ST_LIFT; }

    /** Pitch in degrees derived from the current velocity. */
    public float eonTiltDegrees() {
        // Pitch is minus the arcsine of vertical speed over total speed, clamped to [-1, 1]
        // against rounding. For velocity (1, -1, 0) the ratio is -0.707 and the arcsine is -45°,
        // so the tilt is +45. Near-zero velocity and any thrown error both give 0.
        try {
            Vec3 v = this.m_20184_();
            double len = v.m_82553_();
            if (len < 1.0E-4) return 0.0F;
            double pitch = -Math.toDegrees(Math.asin(Math.max(-1.0, Math.min(1.0, v.f_82480_ / len))));
            return (float) pitch;
        } catch (Throwable t) { return 0.0F; }
    }

    // ============================================================
    //  MAIN TICK
    // ============================================================

    @Override public void m_8107_() {
        // Runs on both sides, and the phase-invulnerability countdown ticks on both. The client
        // only adds wing particles and returns, so every state change happens on the server and
        // reaches clients through the synced fields.
        super.m_8107_();
        tickPhaseInvuln();

        if (this.m_9236_().m_5776_()) {
            eonWingFx();
            return;
        }

        // Incremented before the state handler, so a state's first handled tick sees 1.
        eonTimer++;

        // once per second: ground height, target, light modifiers and a new cruise altitude
        if (this.f_19797_ % 20 == 0) {
            // The ground is scanned first, so the new altitude roll and this tick's climb use the
            // fresh ground height.
            eonScanGround();
            eonFindTarget();
            updateLightAttributeModifiers();
            eonWantAltitude = ALT_MIN + this.m_217043_().m_188500_() * (ALT_MAX - ALT_MIN);
        }

        // every 10 s: break the brightest nearby light source
        if (this.f_19797_ % 200 == 0) eonBreakLightSource();

        if (this.f_19797_ % 20 == 0) eonFlapSound();

        // Read after eonFindTarget, which may have just replaced the target.
        LivingEntity target = this.m_5448_();

        // The roar fires only once the cooldown has reached 0 and a live target exists; eonRoar
        // then sets a new cooldown. While stunned it returns without setting one, so the roar is
        // retried every tick.
        if (this.eonRoarCd > 0) this.eonRoarCd--;
        else if (target != null && target.m_6084_()) eonRoar(target);

        // Counts down in every state, including the over state after a lift.
        if (this.eonDashCd > 0) this.eonDashCd--;

        // Runs before the state handler, so a soft-held victim is placed at the phantom's position
        // from the end of the previous tick and trails one tick of movement behind.
        eonKeepGrabbed();

        switch (eonState()) {
            case ST_HOVER -> eonHover(target);
            case ST_PREP  -> eonPrep();
            case ST_DASH  -> eonDash(target);
            case ST_LIFT  -> eonLift();
            case ST_OVER  -> eonOver();
            case ST_STUN  -> eonStun();
            default        -> eonCruise(target);
        }

        // Runs after the handler has already moved the phantom, so the upward correction takes
        // effect in the next tick's move.
        eonKeepAltitude();
        eonFace(target);
    }

    /** Pushes the phantom up while it is less than 24 blocks above ground, except during prep, dash, lift and stun. */
    private void eonKeepAltitude() {
        // Does nothing until the first ground scan. The rise is 0.05 plus 0.02 per block below 24,
        // capped at 0.16, and only replaces a smaller vertical speed: at 20 blocks it is 0.13, and
        // at 10 blocks 0.33 is capped to 0.16. The over state is not excluded, so a slowing
        // phantom can still be pushed up.
        if (!eonGroundKnown) return;
        int st = eonState();
        if (st == ST_PREP || st == ST_DASH || st == ST_LIFT || st == ST_STUN) return;
        double h = this.m_20186_() - eonGroundY;
        if (h >= 24.0) return;
        double rise = Math.min(0.16, 0.05 + (24.0 - h) * 0.02);
        Vec3 v = this.m_20184_();
        if (v.f_82480_ < rise) this.m_20334_(v.f_82479_, rise, v.f_82481_);
    }

    /** True when the target is within 40 blocks. */
    private boolean eonInDashRange(LivingEntity t) {
        // Compares squared distance with 1600. A null target gives false, and so does an
        // exception, which is logged through EonLog.swallow.
        try {
            return t != null && this.m_20280_(t) <= 1600.0;
        } catch (Exception e) { EonLog.swallow("ShadowSkimPhantom#6", e); return false; }
    }

    // ============================================================
    //  FLIGHT
    // ============================================================
    private void eonCruise(LivingEntity target) {
        // The order of checks sets the priority: an air unit in dash range starts an air dash
        // immediately, whatever the dash cooldown, before a live non-void target can switch the
        // phantom to hover.
        eonGroup();
        LivingEntity air = eonAirUnitNearby();
        if (air != null && eonInDashRange(air)) { eonBeginPrep(air, 1); return; }
        if (target != null && target.m_6084_() && !VoidCreature.isVoid(target)) { eonSetState(ST_HOVER); return; }
        // The counter advances only on cruise ticks that reach this point; the first such tick (0)
        // also picks a heading.
        if ((eonOrbitTick++) % 160 == 0) {
            this.eonAngle = this.m_217043_().m_188500_() * Math.PI * 2.0; // new random heading every 8 s
        }
        // Centring the orbit on the phantom's own position makes it steer toward a point 16 blocks
        // away at eonAngle, so cruising follows a slow curve set by that angle.
        eonOrbit(this.m_20185_(), this.m_20189_(), 16.0, 0.16);
        eonClimbTo(eonGroundY + eonWantAltitude, 0.10);
        eonApplyMotion();
    }

    // HOVER = circles the target at 15-25 blocks; flies above it when it is farther than 40 blocks.
    private void eonHover(LivingEntity target) {
        // Drops back to cruise when the target is gone, dead or void. An air unit in dash range
        // still takes priority over the target.
        eonGroup();
        if (target == null || !target.m_6084_() || VoidCreature.isVoid(target)) { eonSetState(ST_CRUISE); return; }
        LivingEntity air = eonAirUnitNearby();
        if (air != null && eonInDashRange(air)) { eonBeginPrep(air, 1); return; }

        double dx = this.m_20185_() - target.m_20185_();
        double dz = this.m_20189_() - target.m_20189_();
        double hd = Math.sqrt(dx * dx + dz * dz);

        // Beyond 40 blocks horizontally the phantom only closes in and returns before the cooldown
        // check, so ground dashes start only within 40 horizontal blocks.
        if (hd > 40.0) { eonApproachAbove(target); return; }

        // keeps the current radius inside 15-25, otherwise heads for 20
        double wantR = (hd < 15.0 || hd > 25.0) ? 20.0 : hd;
        eonOrbit(target.m_20185_(), target.m_20189_(), wantR, 0.16);
        eonClimbTo(eonGroundY + eonWantAltitude, 0.12);
        eonApplyMotion();
        // pushes away when closer than 8 blocks
        if (hd < 8.0 && hd > 0.01) {
            // The push is added after this tick's move, so it acts on the next one, at 0.1 per
            // tick away from the target horizontally.
            Vec3 v = this.m_20184_();
            this.m_20334_(v.f_82479_ + (dx / hd) * 0.10, v.f_82480_, v.f_82481_ + (dz / hd) * 0.10);
        }

        // The current target, which can be a player, is handed to eonBeginPrep as a variant-0
        // dash.
        if (this.eonDashCd <= 0) eonBeginPrep(target, 0);
    }

    /** Flies toward a point at least 28 blocks above the target. */
    private void eonApproachAbove(LivingEntity target) {
        // The goal height is 28 blocks above the target, raised to the phantom's wanted altitude
        // over its own scanned ground when that is higher.
        double wantY = target.m_20186_() + 24.0 + 4.0;
        double groundTop = eonGroundY + eonWantAltitude;
        if (groundTop > wantY) wantY = groundTop;
        Vec3 want = new Vec3(target.m_20185_() - this.m_20185_(), wantY - this.m_20186_(),
                target.m_20189_() - this.m_20189_());
        if (want.m_82556_() > 1.0E-4) {
            Vec3 v = this.m_20184_();
            double sp = 0.30;
            Vec3 unit = want.m_82541_().m_82490_(sp);
            // Combined with the 0.93 damping in eonApplyMotion, the steady speed v satisfies v =
            // 0.93 × (0.8v + 0.105), about 0.38 blocks per tick toward the goal.
            this.m_20334_(v.f_82479_ * 0.80 + unit.f_82479_ * 0.35, v.f_82480_ * 0.80 + unit.f_82480_ * 0.35,
                    v.f_82481_ * 0.80 + unit.f_82481_ * 0.35);
        }
        eonApplyMotion();
    }

    /**
     * Sets the variant, locks the target id, clears the hit set and zeroes velocity; prep then
     * holds still until the timer reaches PREP_TICKS.
     */
    private void eonBeginPrep(LivingEntity target, int variant) {
        this.f_19804_.m_135381_(EON_VARIANT, variant);
        eonSetState(ST_PREP);
        eonTimer = 0;
        eonLockId = target == null ? 0 : target.m_19879_(); // snapshot the dash target now
        eonHitIds.clear();
        this.m_20256_(Vec3.f_82478_);
        this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_12232_, SoundSource.HOSTILE, 1.2F, 0.7F);
        // louder warning played directly to a targeted player
        if (target instanceof Player p && p.m_6084_()) {
            p.m_6330_(SoundEvents.f_12232_, SoundSource.HOSTILE, 1.8F, 0.7F);
        }
    }

    private void eonPrep() {
        // Velocity is zeroed every prep tick. eonKeepAltitude skips prep, and eonFace finds no
        // horizontal motion, so the phantom hangs in place with its last yaw, which is the dash
        // direction when no target is locked.
        this.m_20256_(Vec3.f_82478_);
        if (eonTimer >= PREP_TICKS) eonStartDash();
    }

    private void eonStartDash() {
        eonSetState(ST_DASH);
        eonTimer = 0;
        // If the locked entity died or vanished during prep, aimAt is null: the aim falls back to
        // the current yaw, and the variant-1 budget falls back to 24 blocks.
        LivingEntity aimAt = eonLockedTarget(); // the dash target locked in PREP
        eonDashAim = eonAimVector(aimAt);
        eonAirBurstDone = false;
        eonDashTravel = 0.0;
        eonPostHit = -1;
        // v1: path budget = distance to target + DASH_OVERSHOOT
        eonDashMaxTravel = (aimAt == null) ? 24.0 : Math.sqrt(this.m_20280_(aimAt)) + DASH_OVERSHOOT;
        boolean aimAtPlayer = aimAt instanceof Player;
        eonDashAimPlayer  = aimAtPlayer;
        eonDashCorrection = aimAtPlayer ? DASH_CORRECTION_PLAYER
                : (eonVariant() == 1 ? DASH_CORRECTION_AIR : DASH_CORRECTION);
        // With c = 0.025, blending from rest would start the dash at only 0.035 blocks per tick,
        // so player dashes begin at the full 1.4.
        if (aimAtPlayer && eonDashAim != null) this.m_20256_(eonDashAim); // full speed from the first tick
        // Both effects last 25 ticks, 5 more than the dash; a shield stun removes them early.
        this.m_7292_(new MobEffectInstance(MobEffects.f_19606_, DASH_TICKS + 5, 2, false, false, false));
        this.m_7292_(new MobEffectInstance(MobEffects.f_19617_, DASH_TICKS + 5, 1, false, false, false));
        this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_12232_, SoundSource.HOSTILE, 1.4F, 0.7F);
    }

    private void eonDash(LivingEntity target) {
        // When the dash ticks run out, variant 1 goes to over with the cooldown cleared, and
        // variant 0 goes to the lift with whatever it grabbed.
        if (eonTimer > DASH_TICKS) {
            eonTimer = 0;
            if (eonVariant() == 1) { eonSetState(ST_OVER); eonDashCd = 0; }
            else                    eonSetState(ST_LIFT);
            return;
        }
        LivingEntity locked = eonLockedTarget();
        Vec3 aim;
        // A variant-1 dash at a player keeps blending toward its fixed start aim. Every other dash
        // re-aims each tick at the locked entity, or at the current target once the lock is lost,
        // or along the yaw if neither is alive.
        if (eonVariant() == 1 && eonDashAimPlayer) {
            aim = (eonDashAim != null) ? eonDashAim : eonAimVector(locked != null ? locked : target);
        } else {
            aim = eonAimVector(locked != null ? locked : target);
        }
        // blend current velocity toward the aim by the dash correction factor
        Vec3 cur = this.m_20184_();
        double c = eonDashCorrection;
        this.m_20334_(cur.f_82479_ * (1 - c) + aim.f_82479_ * c,
                cur.f_82480_ * (1 - c) + aim.f_82480_ * c,
                cur.f_82481_ * (1 - c) + aim.f_82481_ * c);
        // The position before the move is recorded so the travel budget counts only distance
        // actually moved after collisions.
        double px = this.m_20185_(), py = this.m_20186_(), pz = this.m_20189_();
        this.m_6478_(MoverType.SELF, this.m_20184_());
        // Contact is checked after the move, at the new position.
        eonDashContact();
        if (this.f_19797_ % 2 == 0) eonDashFx();
        // v1 stops after its travel budget or shortly after the first hit
        if (eonVariant() == 1) {
            double dx = this.m_20185_() - px, dy = this.m_20186_() - py, dz = this.m_20189_() - pz;
            eonDashTravel += Math.sqrt(dx * dx + dy * dy + dz * dz);
            // eonPostHit becomes 0 on the first tick the hit set is non-empty and then rises by
            // one each tick, so the dash ends 4 ticks after the hit tick unless the travel budget
            // runs out first.
            if (!eonHitIds.isEmpty()) eonPostHit = eonPostHit < 0 ? 0 : eonPostHit + 1;
            if (eonDashTravel >= eonDashMaxTravel || eonPostHit >= DASH_POST_HIT_TICKS) {
                eonSetState(ST_OVER); eonTimer = 0; eonDashCd = 0;
            }
        }
    }

    private void eonDashContact() {
        if (eonState() != ST_DASH) return;
        if (isStunnedNow()) return;

        // a blocking player in contact stuns the phantom before anything is hit
        List<LivingEntity> list = this.m_9236_().m_45976_(LivingEntity.class, this.m_20191_().m_82400_(0.45));
        for (LivingEntity le : list) {
            if (le instanceof Player p && p.m_21254_() && !p.m_7500_() && !p.m_5833_()) { eonStunByShield(p); return; }
        }
        for (LivingEntity le : list) {
            // Skips the phantom itself, its own vehicle, its passengers (a rider it already
            // carries), dead or void entities, excluded players and ids already hit.
            if (le == this || le == this.m_20202_()) continue;
            if (!le.m_6084_() || this.m_20197_().contains(le) || VoidCreature.isVoid(le)) continue;
            if (le instanceof Player p && (p.m_7500_() || p.m_5833_())) continue;
            if (eonHitIds.contains(le.m_19879_())) continue;
            if (le instanceof Player shieldedPlayer && shieldedPlayer.m_21254_()) { eonStunByShield(shieldedPlayer); return; }
            // The id is recorded before the hit, so the entity is not struck again on later dash
            // ticks.
            eonHitIds.add(le.m_19879_());
            eonDealHit(le);
            // only v0 grabs, and only one victim at a time
            if (eonVariant() == 0 && eonGrabId == 0) eonGrab(le);
        }
    }

    /**
     * Damage is the variant's base times the tier's light multiplier, dealt as this mob's attack
     * damage plus true damage. Infection, two debuffs and the heavy press follow. A blocking
     * player takes nothing.
     */
    private void eonDealHit(LivingEntity victim) {
        if (isStunnedNow()) return;
        if (victim instanceof Player p && p.m_21254_()) return;
        float base = eonVariant() == 1 ? DMG_AIR : DMG_GROUND;
        int light = VoidTier.ambientLight(this);
        float mul = getVoidTier().computeSpeedAttackMultiplier(light);
        victim.f_19802_ = 0; // ignore the victim's invulnerability frames
        victim.m_6469_(this.m_269291_().m_269333_(this), base * mul);
        TrueDamageEntry.applyFrom(this, victim, DMG_TRUE * mul);
        VoidInfection.apply(this, victim, INF_LEVEL, INF_TICKS);
        victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, DEBUFF_TICKS, 1, false, true, true));
        victim.m_7292_(new MobEffectInstance(MobEffects.f_19613_, DEBUFF_TICKS, 1, false, true, true));
        EonHeavyPress.apply(victim, PRESS_TICKS, this);
        // Variant-1 hits trigger the air burst, and its flag limits the burst to the first hit of
        // the dash.
        if (eonVariant() == 1) eonAirBurst();
        this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_12228_, SoundSource.HOSTILE, 1.2F, 0.7F);
    }

    private void eonAirBurst() {
        if (eonAirBurstDone) return;
        eonAirBurstDone = true;
        for (LivingEntity le : this.m_9236_().m_45976_(LivingEntity.class,
                this.m_20191_().m_82400_(AIR_BURST_RADIUS))) {
            // Players are never pressed by the burst; only entities that eonIsAirUnit judges
            // airborne are.
            if (le == this || !le.m_6084_() || le instanceof Player || VoidCreature.isVoid(le)) continue;
            if (this.m_20280_(le) > AIR_BURST_RADIUS * AIR_BURST_RADIUS) continue;
            if (!eonIsAirUnit(le)) continue;
            EonHeavyPress.apply(le, AIR_BURST_PRESS_TICKS, this);
        }
    }

    /**
     * Grabs a non-player victim: tries to make it ride the phantom, otherwise holds it softly.
     */
    private void eonGrab(LivingEntity victim) {
        // The grab id is stored whether or not riding succeeded, and soft is set when it failed.
        // Riding fails, among other cases, when another passenger is present, because m_7310_
        // accepts a passenger only while the phantom has none.
        if (isStunnedNow()) return;
        // Returns without grabbing when ZhanlongPassives.eonBootsImmune reports true for the
        // victim.
        if (ZhanlongPassives.eonBootsImmune(victim, this)) return;
        if (victim instanceof Player) return; // players are never grabbed
        boolean rode;
        try { rode = victim.m_7998_(this, true); }     // force
        // entities that refuse to ride are held softly instead
        catch (Throwable t) { rode = false; }
        this.eonGrabId = victim.m_19879_();
        this.eonGrabSoft = !rode;
        this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_12228_, SoundSource.HOSTILE, 1.4F, 0.7F); // grab
    }

    /** Keeps a grabbed victim in place; if it is lost during dash or lift, grabs the next one in contact. */
    private void eonKeepGrabbed() {
        // A riding victim counts as held only while its vehicle is still this phantom; a soft-held
        // one only needs to be alive. Once the victim is lost, the fields are cleared.
        if (eonGrabId == 0) return;
        LivingEntity held = eonGrabEntity();
        boolean stillHeld = held != null && held.m_6084_()
                && (eonGrabSoft || held.m_20202_() == this);
        if (stillHeld) { eonCarrySoft(); return; }
        this.eonGrabId = 0;
        this.eonGrabSoft = false;
        if (eonState() != ST_LIFT && eonState() != ST_DASH) return;
        // Only in dash or lift is the first eligible entity in contact passed to eonGrab. The loop
        // breaks after that one, so if eonGrab declines it (a player, for example), nothing is
        // grabbed this tick. Such a re-grab deals no hit.
        for (LivingEntity le : this.m_9236_().m_45976_(LivingEntity.class,
                this.m_20191_().m_82400_(0.45))) {
            if (le == this || !le.m_6084_() || VoidCreature.isVoid(le)) continue;
            if (le instanceof Player p && (p.m_7500_() || p.m_5833_())) continue;
            eonGrab(le); break;
        }
    }

    /** Soft hold: teleports the victim onto the phantom and clears its motion and fall distance. */
    private void eonCarrySoft() {
        // Only soft holds are moved here; riding victims follow through the vehicle link.
        if (!eonGrabSoft) return;
        LivingEntity held = eonGrabEntity();
        if (held != null && held.m_6084_()) {
            // The victim is placed 0.05 above the phantom's position, and its motion and fall
            // distance are reset every tick, so the carry stores no fall distance before release.
            held.m_6021_(this.m_20185_(), this.m_20186_() + 0.05, this.m_20189_());
            held.m_20334_(0.0, 0.0, 0.0);
            held.f_19789_ = 0.0F;
            held.f_19864_ = true;
            return;
        }
    }

    /** Lets go of the victim without pressing it. */
    private void eonDropGrabbed() {
        // The soft flag is read before the fields are cleared. Only a victim actually riding this
        // phantom is dismounted, and no press is applied, unlike in eonReleaseGrabbed.
        LivingEntity held = eonGrabEntity();
        boolean soft = eonGrabSoft;
        this.eonGrabId = 0;
        this.eonGrabSoft = false;
        if (held == null) return;
        if (!soft && held.m_20202_() == this) held.m_8127_();
    }

    private void eonStunByShield() { eonStunByShield(null); }

    private void eonStunByShield(LivingEntity blocker) {
        // Drops the grab first, then clears the lock and hit set so the next dash starts clean. It
        // removes the two dash effects and stops; the stun lasts until eonTimer reaches
        // STUN_TICKS.
        eonDropGrabbed();
        eonSetState(ST_STUN);
        eonTimer = 0;
        eonLockId = 0;
        eonHitIds.clear();
        this.m_21195_(MobEffects.f_19606_);
        this.m_21195_(MobEffects.f_19617_);
        this.m_20256_(Vec3.f_82478_);
        eonStopInFrontOf(blocker);
        this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_12346_, SoundSource.HOSTILE, 1.4F, 0.7F);
    }

    /**
     * Moves the phantom SHIELD_STOP_DIST in front of the blocker, unless that spot is not free.
     */
    private void eonStopInFrontOf(LivingEntity blocker) {
        if (blocker == null || blocker.m_213877_()) return;
        // The forward vector from the blocker's yaw is (−sin, cos); at yaw 0 the spot is 1.4
        // blocks toward +z from the blocker.
        double yaw = Math.toRadians(blocker.m_146908_());
        double fx = -Math.sin(yaw), fz = Math.cos(yaw);
        double tx = blocker.m_20185_() + fx * SHIELD_STOP_DIST;
        double tz = blocker.m_20189_() + fz * SHIELD_STOP_DIST;
        // keep the height within the blocker's body span
        double ty = Mth.m_14008_(this.m_20186_(), blocker.m_20186_(),
                blocker.m_20186_() + Math.max(0.0, blocker.m_20206_() - this.m_20206_()));
        BlockPos pos = BlockPos.m_274561_(tx, ty, tz);
        // Only the single block at the target spot is checked; if its collision shape is not
        // empty, the phantom stays where it stopped.
        if (!this.m_9236_().m_8055_(pos).m_60812_(this.m_9236_(), pos).m_83281_()) return;
        this.m_6034_(tx, ty, tz);
        this.m_20256_(Vec3.f_82478_);
    }

    private void eonLift() {
        // Velocity is recomputed on every lift tick along the current yaw. For a variant-0 lift,
        // eonFace turns that yaw toward the locked target while it lives, so the climb heads
        // toward it.
        double rad = Math.toRadians(LIFT_DEG);
        double vy = LIFT_SPEED * Math.sin(rad);
        double vh = LIFT_SPEED * Math.cos(rad);
        double yaw = Math.toRadians(this.m_146908_());
        double dx = -Math.sin(yaw), dz = Math.cos(yaw);
        this.m_20334_(dx * vh, vy, dz * vh);
        this.m_6478_(MoverType.SELF, this.m_20184_());
        if (this.f_19797_ % 2 == 0) eonDashFx();

        // Height is measured against the ground from the last once-per-second scan. Either
        // reaching LIFT_HEIGHT or passing 45 ticks ends the lift.
        boolean high = eonHeight() >= LIFT_HEIGHT;
        if (high || eonTimer > LIFT_MAX_TICKS) {
            eonSetState(ST_OVER);
            eonTimer = 0;
            eonReleaseGrabbed();
            if (eonVariant() == 0) eonDashCd = GROUND_DASH_CD;
        }
    }

    /**
     * Drops the victim at the top of the lift, pressing it and sending it down.
     */
    private void eonReleaseGrabbed() {
        // Unlike eonDropGrabbed, the release presses the victim for PRESS_TICKS and sets its
        // vertical speed to −0.2 while keeping its horizontal speed; fall distance is reset at the
        // top, so it counts only from here.
        LivingEntity held = eonGrabEntity();
        boolean soft = eonGrabSoft;
        this.eonGrabId = 0;
        this.eonGrabSoft = false;
        if (held == null) return;
        if (!soft && held.m_20202_() == this) held.m_8127_();
        com.weldelio.combat.EonHeavyPress.apply(held, PRESS_TICKS, this);
        held.m_20334_(held.m_20184_().f_82479_, -0.2, held.m_20184_().f_82481_);
        held.f_19789_ = 0.0F;
        held.f_19864_ = true;
    }

    private void eonOver() {
        // Multiplying by 0.9 each tick over 15 ticks leaves 0.9^15, about 21%, of the speed the
        // dash ended with.
        this.m_20256_(this.m_20184_().m_82490_(0.90)); // gradual slow-down
        this.m_6478_(MoverType.SELF, this.m_20184_());
        if (eonTimer >= OVER_TICKS) {
            eonSetState(ST_CRUISE);
            eonTimer = 0;
            // After an air dash the cooldown is 0, so hover may start a ground dash at once. After
            // a lift, the 120-tick cooldown set there has been counting down since.
            if (eonVariant() == 1) eonDashCd = 0;
        }
    }

    private void eonStun() {
        // Held motionless for 60 ticks, after which the phantom cruises with the full ground-dash
        // cooldown.
        this.m_20256_(Vec3.f_82478_);
        if (eonTimer >= STUN_TICKS) { eonSetState(ST_CRUISE); eonTimer = 0; eonDashCd = GROUND_DASH_CD; }
    }

    // ============================================================
    //  MOVEMENT HELPERS
    // ============================================================

    private void eonApplyMotion() {
        // Damping comes after the move, so it shapes the velocity of the next tick; cruise, hover
        // and the approach all use it.
        this.m_6478_(MoverType.SELF, this.m_20184_());
        this.m_20256_(this.m_20184_().m_82490_(0.93));
    }

    /** Every 5 ticks nudges the vertical speed toward targetY. */
    private void eonClimbTo(double targetY, double speed) {
        // Acts every fifth tick and ignores gaps under 0.8 blocks. The step is min(speed, 0.08 ×
        // gap), blended as vy × 0.7 + 0.6 × step. Example: 10 blocks below the goal at speed 0.10
        // gives vy × 0.7 + 0.06.
        if (this.f_19797_ % 5 != 0) return;
        double dy = targetY - this.m_20186_();
        if (Math.abs(dy) < 0.8) return;
        Vec3 v = this.m_20184_();
        double add = Math.min(speed, Math.abs(dy) * 0.08);
        this.m_20334_(v.f_82479_, v.f_82480_ * 0.7 + Math.signum(dy) * add * 0.6, v.f_82481_);
    }

    /** Steers horizontally toward a point moving on a circle around (cx, cz). */
    private void eonOrbit(double cx, double cz, double radius, double speed) {
        // The angle advances 0.03 radians per call, one full circle in about 209 calls. Only
        // horizontal velocity changes; height is left to eonClimbTo.
        eonAngle += 0.030;
        double px = cx + Math.cos(eonAngle) * radius;
        double pz = cz + Math.sin(eonAngle) * radius;
        Vec3 want = new Vec3(px - this.m_20185_(), 0.0, pz - this.m_20189_());
        if (want.m_82556_() > 1.0E-4) want = want.m_82541_().m_82490_(speed);
        Vec3 v = this.m_20184_();
        this.m_20334_(v.f_82479_ * 0.80 + want.f_82479_ * 0.35, v.f_82480_,
                v.f_82481_ * 0.80 + want.f_82481_ * 0.35);
    }

    /** Dash velocity toward the target's mid-height, or along the current yaw without a target. */
    private Vec3 eonAimVector(LivingEntity target) {
        // With a live target, the vector points at its mid-height; the fallback is horizontal
        // along the yaw. A vector too short to normalize is returned unscaled.
        Vec3 aim;
        if (target != null && target.m_6084_()) {
            aim = new Vec3(target.m_20185_() - this.m_20185_(),
                    (target.m_20186_() + target.m_20206_() * 0.5) - this.m_20186_(),
                    target.m_20189_() - this.m_20189_());
        } else {
            double yaw = Math.toRadians(this.m_146908_());
            aim = new Vec3(-Math.sin(yaw), 0.0, Math.cos(yaw));
        }
        if (aim.m_82556_() > 1.0E-4) aim = aim.m_82541_().m_82490_(DASH_SPEED);
        return aim;
    }

    public boolean isStunnedNow() { return eonState() == ST_STUN; }

    // ============================================================
    //  TARGETING
    // ============================================================

    /** Turns body and head toward the movement direction, the locked target or the hover target. */
    private void eonFace(LivingEntity target) {
        // Subtracting 90° turns the math angle into this yaw convention, where 0 faces +z. Moving
        // along +z gives atan2 = 90° and yaw 0, which matches the (−sin, cos) forward vector used
        // by the lift. Body and head get the same yaw.
        LivingEntity locked = eonLockedTarget();
        double vx, vz;
        if (isDashing() && eonVariant() == 1) {     // v1 dash: face the direction of travel
            vx = this.m_20184_().f_82479_; vz = this.m_20184_().f_82481_;
        } else if (isDashing() && locked != null) { // v0 dash: face the locked target
            vx = locked.m_20185_() - this.m_20185_();
            vz = locked.m_20189_() - this.m_20189_();
        } else if (eonState() == ST_HOVER && target != null) {
            vx = target.m_20185_() - this.m_20185_();
            vz = target.m_20189_() - this.m_20189_();
        } else {
            vx = this.m_20184_().f_82479_; vz = this.m_20184_().f_82481_;
        }
        // no horizontal direction: keep the last yaw
        if (vx * vx + vz * vz < 1.0E-4) return;
        float yaw = (float) Math.toDegrees(Math.atan2(vz, vx)) - 90.0F;
        this.m_146922_(yaw);
        this.f_20883_ = yaw;
        this.f_20885_ = yaw;
    }

    /** True when more than PLAYER_WALL_LIMIT solid blocks lie between the phantom's and the player's eyes; cached per tick. */
    private boolean eonPlayerBehindThickWall(Player p) {
        // eonFindTarget and the m_6710_ override can ask about the same player in one tick, and
        // the cache lets the second call skip the ray casts.
        if (this.f_19797_ == eonWallCacheTick && p.m_19879_() == eonWallCacheId) return eonWallCacheVal;
        boolean result = eonPlayerBehindThickWallCalc(p);
        eonWallCacheTick = this.f_19797_;
        eonWallCacheId = p.m_19879_();
        eonWallCacheVal = result;
        return result;
    }

    private boolean eonPlayerBehindThickWallCalc(Player p) {
        try {
            // The ray runs eye to eye, against collision shapes only, with fluids ignored.
            Vec3 from = this.m_146892_();
            Vec3 to = p.m_146892_();
            Vec3 dir = to.m_82546_(from);
            if (dir.m_82556_() < 1.0E-4) return false;
            Vec3 unit = dir.m_82541_();
            int solid = 0;
            // At most PLAYER_WALL_LIMIT + 3 = 6 ray casts; each hit counts one solid block and
            // the next cast starts just past that block, so the fourth hit returns true.
            for (int i = 0; i < PLAYER_WALL_LIMIT + 3; i++) {
                BlockHitResult hit = this.m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE, this));
                if (hit.m_6662_() == HitResult.Type.MISS) return false;
                if (++solid > PLAYER_WALL_LIMIT) return true;
                // Restarts 0.08 past the hit point, then keeps stepping 0.08 while still inside
                // the hit block and more than 0.2 remains along the ray, so one block is counted
                // once.
                from = hit.m_82450_().m_82549_(unit.m_82490_(0.08));
                BlockPos hitPos = hit.m_82425_();
                while (BlockPos.m_274561_(from.f_82479_, from.f_82480_, from.f_82481_).equals(hitPos)
                        && to.m_82546_(from).m_82526_(unit) > 0.2) {
                    from = from.m_82549_(unit.m_82490_(0.08));
                }
                // Within 0.2 blocks of the player's eyes (0.04 squared), the path counts as clear.
                if (from.m_82557_(to) < 0.04) return false;
            }
            return solid > PLAYER_WALL_LIMIT;
        } catch (Exception e) {
            EonLog.swallow("ShadowSkimPhantom#5", e);
            return false;
        }
    }

    /**
     * Players behind thick walls are never accepted as targets.
     */
    @Override public void m_6710_(net.minecraft.world.entity.LivingEntity target) {
        // The override covers every caller, the goals included. A rejected player leaves the
        // previous target unchanged, and null passes through.
        if (target instanceof Player p && eonPlayerBehindThickWall(p)) return;
        super.m_6710_(target);
    }

    /** Picks the nearest air unit, otherwise the ground unit with the highest max health (ties: nearest). */
    private void eonFindTarget() {
        // Skips the whole scan when EonPerf.active returns false, leaving the target and the
        // cached air id as they were.
        if (!com.weldelio.combat.EonPerf.active(this)) return;
        LivingEntity bestAir = null, bestGround = null;
        double dAir = Double.MAX_VALUE; float bestGroundHp = -1.0F; double bestGroundDist = Double.MAX_VALUE;
        double range = SIGHT_RANGE * SIGHT_RANGE;
        final double VISIBLE = NO_LOS_RANGE * NO_LOS_RANGE;
        // The box extends 72 blocks each way horizontally and 32 vertically; the squared-distance
        // check then trims it to a 72-block radius.
        List<LivingEntity> list = this.m_9236_().m_45976_(LivingEntity.class, eonScanBox(SIGHT_RANGE, 32.0));
        for (LivingEntity le : list) {
            // Other entities of this same type are never targets.
            if (le == this || !le.m_6084_() || le.m_6095_() == this.m_6095_() || VoidCreature.isVoid(le)) continue;
            if (le instanceof Player p && (p.m_7500_() || p.m_5833_())) continue;
            double d = this.m_20280_(le);
            if (d > range) continue;
            // Players are judged by the thick-wall test at any distance; other entities need line
            // of sight only beyond 36 blocks.
            if (le instanceof Player p ? eonPlayerBehindThickWall(p) : (d > VISIBLE && !this.m_142582_(le))) continue;
            if (eonIsAirUnit(le)) { if (d < dAir) { dAir = d; bestAir = le; } }
            else {
                float hp = le.m_21233_();
                // Example: a 40-health mob 60 blocks away beats a 20-health one 10 blocks away,
                // and of two 40-health mobs the nearer one wins.
                if (hp > bestGroundHp || (hp == bestGroundHp && d < bestGroundDist)) {
                    bestGroundHp = hp; bestGroundDist = d; bestGround = le;
                }
            }
        }
        // The air id is refreshed on every completed scan, so cruise and hover can dash at that
        // unit.
        eonCachedAirId = bestAir == null ? 0 : bestAir.m_19879_();
        if (bestAir != null) { this.m_6710_(bestAir); return; }
        if (bestGround != null) { this.m_6710_(bestGround); return; }
        // With no candidate, the current target is kept only while it is alive, within 72 blocks
        // and not walled off.
        LivingEntity cur = this.m_5448_();
        if (cur == null || !cur.m_6084_() || this.m_20280_(cur) > range
                || (cur instanceof Player cp && eonPlayerBehindThickWall(cp))) {
            this.m_6710_(null);
        }
    }

    /** Box centred on the phantom with the given horizontal and vertical half sizes. */
    private AABB eonScanBox(double horizontal, double vertical) {
        return new AABB(this.m_20185_() - horizontal, this.m_20186_() - vertical, this.m_20189_() - horizontal,
                this.m_20185_() + horizontal, this.m_20186_() + vertical, this.m_20189_() + horizontal);
    }

    /**
     * Resolves the cached id on each call and clears it once the entity is gone, dead, void or
     * beyond 72 blocks; only the next scan fills it again.
     */
    private net.minecraft.world.entity.LivingEntity eonAirUnitNearby() {
        if (eonCachedAirId == 0) return null;
        try {
            Entity cached = this.m_9236_().m_6815_(eonCachedAirId);
            if (!(cached instanceof net.minecraft.world.entity.LivingEntity le) || !le.m_6084_() || VoidCreature.isVoid(le)) {
                eonCachedAirId = 0; return null;
            }
            if (this.m_20280_(le) > SIGHT_RANGE * SIGHT_RANGE) { eonCachedAirId = 0; return null; }
            return le;
        } catch (Exception e) { EonLog.swallow("ShadowSkimPhantom#4", e); return null; }
    }

    /** True when the entity is more than AIR_HEIGHT above the first non-air block within 8 blocks below it. */
    public static boolean eonIsAirUnit(LivingEntity e) {
        // Checks the block at the entity's feet and up to 8 below, and any non-air block counts.
        // Example: an entity at y 70.0 over a block at y 64 is 5 above its top face at 65, more
        // than 4, so it is airborne; over a block at 66 it is exactly 4 above and counts as
        // ground. Exceptions give false.
        try {
            Level level = e.m_9236_();
            for (int i = 0; i <= 8; i++) {
                BlockPos p = BlockPos.m_274561_(e.m_20185_(), e.m_20186_() - i, e.m_20189_());
                if (!level.m_8055_(p).m_60795_()) {
                    // measured from the top face of the block
                    return (e.m_20186_() - (p.m_123342_() + 1.0)) > AIR_HEIGHT;
                }
            }
            return true; // no ground within 8 blocks
        } catch (Exception ex) { EonLog.swallow("ShadowSkimPhantom#3", ex); return false; }
    }

    /**
     * A dead or missing entity resolves to null, which the dash treats as a lost lock.
     */
    private LivingEntity eonLockedTarget() {
        if (eonLockId == 0) return null;
        try {
            Entity e = this.m_9236_().m_6815_(eonLockId);
            return (e instanceof LivingEntity le && le.m_6084_()) ? le : null;
        } catch (Exception e) { EonLog.swallow("ShadowSkimPhantom#2", e); return null; }
    }

    /**
     * Unlike the lock, a dead grabbed entity is still returned; callers check whether it is alive.
     */
    private LivingEntity eonGrabEntity() {
        if (eonGrabId == 0) return null;
        try {
            Entity e = this.m_9236_().m_6815_(eonGrabId);
            return (e instanceof LivingEntity le) ? le : null;
        } catch (Exception e) { EonLog.swallow("ShadowSkimPhantom#1", e); return null; }
    }

    // ============================================================
    //  GROUND SCAN
    // ============================================================

    /** Scans up to 80 blocks straight down for the ground height. */
    private void eonScanGround() {
        // The flag is set before the scan, so even a failed scan counts as known and leaves a
        // fallback height.
        eonGroundKnown = true;
        try {
            BlockPos.MutableBlockPos mp = new BlockPos.MutableBlockPos(this.m_146903_(), this.m_146904_(), this.m_146907_());
            int low = this.m_9236_().m_141937_();
            for (int i = 0; i < 80; i++) {
                BlockPos p = new BlockPos(mp.m_123341_(), this.m_146904_() - i, mp.m_123343_());
                // Stops once y reaches the level's lower bound from m_141937_.
                if (p.m_123342_() <= low) break;
                BlockState st = this.m_9236_().m_8055_(p);
                // first non-air block without fluid counts as ground
                if (!st.m_60795_() && st.m_60819_().m_76178_()) { eonGroundY = p.m_123342_() + 1.0; return; }
            }
            // With no ground within 80 blocks, the ground is assumed 40 blocks below, but not
            // under the lower bound.
            eonGroundY = Math.max(low, this.m_20186_() - 40.0);
        } catch (Throwable t) { eonGroundY = this.m_20186_() - 20.0; } // fallback
    }

    /** Height above the last scanned ground, or 999 before the first scan. */
    public double eonHeight() { return !eonGroundKnown ? 999.0 : this.m_20186_() - eonGroundY; }

    /**
     * Flock spacing with nearby Jiran phantoms and other shadow skims: drifts toward the group centre
     * when farther than 10 blocks, away from it when closer than 4.
     */
    private void eonGroup() {
        // Every 10 ticks, the centre averages living members within 24 blocks, excluding the
        // phantom itself. Example: a centre 12 blocks away adds 0.02 toward it, one 2 blocks away
        // pushes 0.05 away, and between 4 and 10 blocks nothing changes.
        if (this.f_19797_ % 10 != 0) return;
        double ax = 0, az = 0; int n = 0;
        for (JiranPhantom ph : this.m_9236_().m_45976_(JiranPhantom.class, this.m_20191_().m_82400_(24.0))) {
            if (!ph.m_6084_()) continue; ax += ph.m_20185_(); az += ph.m_20189_(); n++;
        }
        for (ShadowSkimPhantom me : this.m_9236_().m_45976_(ShadowSkimPhantom.class, this.m_20191_().m_82400_(24.0))) {
            if (me == this || !me.m_6084_()) continue; ax += me.m_20185_(); az += me.m_20189_(); n++;
        }
        if (n == 0) return;
        ax /= n; az /= n;
        double d = Math.sqrt((ax - this.m_20185_()) * (ax - this.m_20185_()) + (az - this.m_20189_()) * (az - this.m_20189_()));
        Vec3 v = this.m_20184_();
        if (d > 10.0) this.m_20334_(v.f_82479_ + (ax - this.m_20185_()) / d * 0.020, v.f_82480_, v.f_82481_ + (az - this.m_20189_()) / d * 0.020);
        else if (d < 4.0 && d > 0.01) this.m_20334_(v.f_82479_ - (ax - this.m_20185_()) / d * 0.05, v.f_82480_, v.f_82481_ - (az - this.m_20189_()) / d * 0.05);
    }

    // ============================================================
    //  ROAR
    // ============================================================

    private void eonRoar(LivingEntity target) {
        // Returns without setting a cooldown while stunned; any error falls back to a 200-tick
        // cooldown.
        try {
            if (isStunnedNow()) return;
            DarkRoar.Profile profile = DarkRoar.profileFor(VoidTier.ASCENDED);
            this.eonRoarCd = DarkRoar.lightAdjustedCooldown(this, profile);
            DarkRoar.release(this, profile);
        } catch (Throwable t) { this.eonRoarCd = 200; }
    }

    /** Applies the heavy press to every living non-void entity hit by the roar. */
    @Override public void afterDarkRoar(LivingEntity source, java.util.List<LivingEntity> affected) {
        // Does nothing while stunned; null entries are skipped along with the phantom itself.
        if (isStunnedNow()) return;
        for (LivingEntity le : affected) {
            if (le == this || le == null || !le.m_6084_() || VoidCreature.isVoid(le)) continue;
            com.weldelio.combat.EonHeavyPress.apply(le, ROAR_PRESS_TICKS, this);
        }
    }

    // ============================================================
    //  PASSIVES
    // ============================================================

    /** Destroys the brightest breakable light-emitting block nearby (first found wins ties). */
    private void eonBreakLightSource() {
        // Scans 17 × 13 × 17 = 3757 positions around its block every 200 ticks, on the server
        // only. Emission must beat the best so far, starting from 0, so blocks that emit no light
        // are never chosen. Blocks whose m_60800_ value is negative are skipped.
        BlockPos origin = this.m_20183_();
        BlockPos best = null; int bestEmit = 0;
        for (int dx = -8; dx <= 8; dx++)
            for (int dy = -6; dy <= 6; dy++)
                for (int dz = -8; dz <= 8; dz++) {
                    BlockPos p = origin.m_7918_(dx, dy, dz);
                    BlockState st = this.m_9236_().m_8055_(p);
                    int emit = st.m_60791_();
                    if (emit > bestEmit && !st.m_60795_() && st.m_60800_(this.m_9236_(), p) >= 0.0F) {
                        best = p; bestEmit = emit;
                    }
                }
        if (best != null) this.m_9236_().m_46953_(best, true, this);
    }

    /**
     * Fixed ids let updateLightAttributeModifiers remove its previous modifier before adding a new
     * one, so the penalties never stack.
     */
    private static final java.util.UUID SPEED_UUID =
            java.util.UUID.fromString("6f0b1a01-7e0e-4f26-9b21-2a7a1f701010");
    private static final java.util.UUID ATTACK_UUID =
            java.util.UUID.fromString("6f0b1a01-7e0e-4f26-9b21-2a7a1f701011");

    private void updateLightAttributeModifiers() {
        int light = VoidTier.ambientLight(this);
        // When the light level is unchanged, the modifiers are left as they are.
        if (light == eonCachedLight) return;
        eonCachedLight = light;
        VoidTier tier = getVoidTier();
        int levels = tier.lightPenaltyLevels(light);
        net.minecraft.world.entity.ai.attributes.AttributeInstance speed =
                this.m_21051_(Attributes.f_22279_);
        if (speed != null) {
            speed.m_22120_(SPEED_UUID);
            // MULTIPLY_TOTAL multiplies the final value by 1 + amount; for example, 2 levels at a
            // per-level penalty of 0.1 give −0.2, a factor of 0.8.
            if (levels > 0) speed.m_22118_(new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                    SPEED_UUID, "void_light_speed_penalty", -levels * tier.getSpeedPenaltyPerLevel(),
                    net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
        net.minecraft.world.entity.ai.attributes.AttributeInstance attack =
                this.m_21051_(Attributes.f_22281_);
        if (attack != null) {
            attack.m_22120_(ATTACK_UUID);
            if (levels > 0) attack.m_22118_(new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                    ATTACK_UUID, "void_light_attack_penalty", -levels * tier.getAttackPenaltyPerLevel(),
                    net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
    }

    @Override public boolean m_6469_(DamageSource source, float amount) {
        // These three damage types are refused before any other check.
        if (source.m_276093_(DamageTypes.f_268612_) || source.m_276093_(DamageTypes.f_268722_) || source.m_276093_(DamageTypes.f_268613_)) return false;
        boolean radiance = false;
        radiance = RadianceDamage.isRadiance(source);
        // Radiance damage passes phase invulnerability and is never dodged.
        if (isPhaseInvulnerable() && !radiance) return false;
        if (!radiance) { // radiance damage cannot be phase-dodged
            VoidTier tier = getVoidTier();
            int light = VoidTier.ambientLight(this);
            float chance = tier.computeDodgeChance(light);
            // Example: with a dodge chance of 0.25, the hit is cancelled when the random float is
            // under 0.25, and the dodge grants the tier's invulnerability ticks.
            if (chance > 0.0F && VoidCreature.canPhaseDodge(this) && this.m_217043_().m_188501_() < chance) {
                setPhaseInvulnTicksRemaining(tier.getDodgeInvulnTicks());
                VoidCreature.markPhaseDodge(this);
                EonPhaseDodgeFx.burst(this);
                onPhaseDodge();
                return false;
            }
        }
        return super.m_6469_(source, amount);
    }

    @Override public boolean m_6094_() { return false; }
    @Override public boolean m_142535_(float distance, float multiplier, DamageSource source) { return false; }
    @Override public boolean m_5825_() { return true; }
    @Override public boolean m_6040_() { return true; }
    @Override public boolean m_6785_(double distance) { return false; }
    @Override public boolean m_7341_(Entity entity) { return true; }
    /**
     * At most one passenger, so riding an occupied phantom fails, and eonGrab then falls back to a
     * soft hold.
     */
    @Override public boolean m_7310_(Entity passenger) { return this.m_20197_().isEmpty(); }

    @Override protected SoundEvent m_7515_() { return SoundEvents.f_12227_; }
    @Override protected SoundEvent m_7975_(DamageSource source) { return SoundEvents.f_12231_; }
    @Override protected SoundEvent m_5592_() { return SoundEvents.f_12229_; }
    /**
     * 0.7 matches the pitch used by every direct sound call in this class.
     */
    @Override public float m_6100_() { return 0.7F; }

    /** Wing flap sound, played once per second. */
    private void eonFlapSound() {
        this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_12230_, SoundSource.HOSTILE, 0.8F, 0.7F);
    }

    /**
     * Runs on the client from the synced state. Every other tick it places two puffs at each
     * wingtip, 2.36 blocks out along (−cos yaw, −sin yaw), which is sideways to the (−sin, cos)
     * forward vector. Each puff is jittered by up to 0.1 horizontally and 0.07 vertically and
     * drifts slowly down.
     */
    private void eonWingFx() {
        // no wing particles while preparing a dash
        if (eonState() == ST_PREP) return;
        if (this.f_19797_ % 2 != 0) return;
        // particles at both wing tips, s blocks to each side
        double s = 2.36;
        double yaw = Math.toRadians(this.m_146908_());
        double rx = -Math.cos(yaw), rz = -Math.sin(yaw);
        double y = this.m_20186_() + 0.35;
        for (int i = 0; i < 2; i++) {
            double ox = (this.m_217043_().m_188500_() - 0.5) * 0.2;
            double oy = (this.m_217043_().m_188500_() - 0.5) * 0.14;
            double oz = (this.m_217043_().m_188500_() - 0.5) * 0.2;
            this.m_9236_().m_7106_(ParticleTypes.f_123757_, this.m_20185_() + rx * s + ox, y + oy, this.m_20189_() + rz * s + oz, 0, -0.004, 0);
            this.m_9236_().m_7106_(ParticleTypes.f_123757_, this.m_20185_() - rx * s + ox, y + oy, this.m_20189_() - rz * s + oz, 0, -0.004, 0);
        }
    }

    private void eonDashFx() {
        // Server-side particle broadcast, gated by EonPerf.fxVisible and called every second tick
        // from the dash and the lift.
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;
        if (!com.weldelio.combat.EonPerf.fxVisible(this)) return;
        sl.m_8767_(ParticleTypes.f_235898_, this.m_20185_(), this.m_20186_() + 0.3, this.m_20189_(),
                3, 0.5, 0.25, 0.5, 0.01);
        sl.m_8767_(ParticleTypes.f_123760_, this.m_20185_(), this.m_20186_() + 0.3, this.m_20189_(),
                2, 0.6, 0.3, 0.6, 0.05);
    }

    // ============================================================
    //  ANIMATION
    // ============================================================

    public void registerControllers(AnimatableManager.ControllerRegistrar regs) {
        // Runs from the synced state with a 3-tick transition; the stun reuses the over clip.
        regs.add(new AnimationController<>(this, "main", 3, state -> {
            switch (eonState()) {
                case ST_PREP  -> { return state.setAndContinue(A_PREP); }
                case ST_DASH, ST_LIFT -> { return state.setAndContinue(A_DASH); }
                case ST_OVER  -> { return state.setAndContinue(A_OVER); }
                case ST_STUN -> { return state.setAndContinue(A_OVER); }
                default -> { return state.setAndContinue(A_FLY); }
            }
        }));
    }

    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
