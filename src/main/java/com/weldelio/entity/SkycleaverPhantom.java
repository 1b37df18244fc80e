/*
 * Runs a flying hostile mob as a state machine kept in synced entity data. Cruise and hover pick a
 * skill; prep leads into a chained dash; every dash ends in a climb and a short coast; a charged
 * beam bounces between targets. The server-side tick in m_8107_ counts down cooldowns, rescans
 * ground and targets every 20 ticks, and dispatches on the synced state. The client reads the same
 * state back for wing particles, tilt, roll and animation. Dash and beam hits share damage,
 * infection, debuff, press and lift effects, all scaled by ambient light and by clone status.
 * Non-clones summon two half-strength clones linked by a parent UUID in persistent data, and the
 * death of either side affects the other.
 */
package com.weldelio.entity;

import com.weldelio.combat.DarkRoar;
import com.weldelio.combat.EonHeavyPress;
import com.weldelio.combat.EonPerf;
import com.weldelio.combat.EonPhaseDodgeFx;
import com.weldelio.combat.RadianceDamage;
import com.weldelio.combat.RoarAugment;
import com.weldelio.combat.SkycleaverLift;
import com.weldelio.combat.VoidCreature;
import com.weldelio.combat.VoidInfection;
import com.weldelio.combat.VoidTier;
import com.weldelio.network.ModNetwork;
import com.weldelio.network.SkycleaverBeamPacket;
import com.weldelio.registry.EonExtraSounds;
import com.weldelio.registry.ModEffects;
import com.weldelio.registry.ModEntities;
import com.weldelio.util.EonLog;
import com.weldelio.util.vx.TrueDamageEntry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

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
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class SkycleaverPhantom extends Monster implements GeoEntity, VoidCreature, RoarAugment {
    public static final String EONM790 = "EONM790SKYCLEAVER";

    /**
     * State ids stored in EON_STATE. Cruise and hover pick skills, and only those two are restored
     * on load. Dash and climb count as dashing, which makes m_7023_ skip its normal travel.
     */
    public static final int ST_CRUISE = 0, ST_HOVER = 1, ST_PREP = 2,
            ST_DASH = 3, ST_CLIMB = 4, ST_OVER = 5, ST_BEAM = 6;
    /**
     * Variant chosen at prep. It selects the damage pair in eonStrike, the chain length in
     * eonChainMax, which cooldown eonEndChain sets, and whether non-player chain targets must be
     * air units.
     */
    public static final int VAR_GROUND = 0, VAR_AIR = 1;

    /**
     * Ticks spent frozen in prep before eonStartDash. eonTimer is reset to 0 at prep and rises
     * once per tick, so the dash starts on the 17th tick after prep begins.
     */
    public static final int PREP_TICKS = 17;
    public static final int OVER_TICKS = 10;
    /**
     * Dash velocity in blocks per tick. It sets both the dash motion and the lead-time divisor in
     * eonAimUnit.
     */
    public static final double DASH_SPEED = 1.55;

    /**
     * Maximum turn in degrees per tick while a player is locked. At 1.55 blocks per tick the dash
     * bends only 0.375 degrees per 1.55 blocks, so a player who moves sideways early is usually
     * missed.
     */
    public static final double TURN_RATE_PLAYER = 0.375;
    /**
     * A segment that lasts more than 80 ticks without a hit counts as a miss in eonContinueOrEnd.
     */
    public static final int    SEG_MAX_TICKS = 80;
    public static final double DASH_OVERSHOOT = 4.0;

    /**
     * Radius used to find the next chain target, both as the box half-size and as the
     * squared-distance cutoff. The two chain counts cap how many hits one chain can land before it
     * ends.
     */
    public static final double CHAIN_SEARCH = 32.0;
    public static final int CHAIN_GROUND = 3;
    public static final int CHAIN_AIR = 6;

    /**
     * Climb velocity after a chain. With 1.5 at 60 degrees, each tick moves 0.75 horizontally
     * along the facing and 1.3 upward.
     */
    public static final double CLIMB_SPEED = 1.5;
    public static final double CLIMB_DEG = 60.0;
    public static final int CLIMB_MAX_TICKS = 60;

    /**
     * Dash cooldowns in ticks before light scaling in eonLightCd. DASH_TRIGGER is the horizontal
     * distance beyond which hover flies closer instead of orbiting.
     */
    public static final int DASH_CD_GROUND = 120;
    public static final int DASH_CD_AIR = 60;
    public static final double DASH_TRIGGER = 48.0;

    /**
     * Height band above the probed ground. Below ALT_MIN, eonKeepAltitude forces a rise clamped
     * between the two rise speeds.
     */
    public static final double ALT_MIN = 24.0;
    public static final double ALT_MAX = 35.0;
    public static final double ALT_FLOOR_RISE = 0.16;
    public static final double ALT_RETURN_RISE = 0.4;

    public static final double SIGHT_RANGE = 108.0;
    public static final double NO_LOS_RANGE = 42.0;
    public static final double AIR_HEIGHT = 4.0;

    /**
     * Base damage pairs, each with a physical part and a true part. They are multiplied by the
     * light multiplier and, for clones, by one third. The beam adds 5% of the victim's max health
     * as extra true damage.
     */
    public static final float DMG_DASH_PHYS = 50.0f;
    public static final float DMG_DASH_TRUE = 10.0f;
    public static final float DMG_AIR_PHYS = 40.0f;
    public static final float DMG_AIR_TRUE = 8.0f;
    public static final float DMG_BEAM_PHYS = 50.0f;
    public static final float DMG_BEAM_TRUE = 10.0f;
    public static final float DMG_BEAM_MAXHP = 0.05f;

    /**
     * Effect settings applied by eonStrike and eonBeamHop. Durations are shortened for clones by
     * eonScale. The dash passes UNSTABLE_DASH = 1, which becomes amplifier max(0, 1 - 1) = 0.
     */
    public static final int INF_LEVEL = 3;
    public static final int INF_TICKS = 400;
    public static final int DEBUFF_TICKS = 200;
    public static final int UNSTABLE_DASH = 1;
    public static final int UNSTABLE_BEAM = 2;
    public static final int UNSTABLE_TICKS = 200;

    /**
     * Durations handed to EonHeavyPress.apply: the dash victim gets PRESS_DASH, splash neighbours
     * get PRESS_AOE, and beam victims get PRESS_BEAM.
     */
    public static final int PRESS_DASH = 160;
    public static final int PRESS_AOE  = 120;
    public static final int PRESS_BEAM = 160;
    public static final int PRESS_ROAR = 160;

    /**
     * AOE_RADIUS inflates the victim's box for dash splash. The two lift values are passed to
     * SkycleaverLift.apply for the main victim and for splash neighbours.
     */
    public static final double AOE_RADIUS = 8.0;
    public static final double LIFT_HIT = 20.0;
    public static final double LIFT_AOE = 15.0;

    /**
     * Beam timing: the charge is synced up to 24, damage is dealt exactly at tick 24, and the
     * state ends at tick 31. Targets brighter than BEAM_LIGHT_LIMIT ambient light are refused or
     * break the beam.
     */
    public static final double BEAM_RANGE = 50.0;
    public static final int BEAM_TICKS = 31;
    public static final int BEAM_CHARGE_TICKS = 24;
    public static final int BEAM_CD = 300;
    public static final int BEAM_LIGHT_LIMIT = 8;
    /**
     * Bounce rules: each hop multiplies damage by 0.9 with a floor of 0.3. For example, hop 1
     * deals ×1.0, hop 2 ×0.9, hop 3 ×0.81, and hop 12 about ×0.31.
     */
    public static final double BOUNCE_RADIUS = 15.0;
    public static final int BOUNCE_MAX = 12;
    public static final float BOUNCE_FALLOFF = 0.90f;
    public static final float BOUNCE_FLOOR   = 0.30f;

    /**
     * A non-clone summons clones every 800 light-scaled ticks. Each clone lives 500 ticks and
     * spawns 4 blocks to either side.
     */
    public static final int CLONE_INTERVAL = 800;
    public static final int CLONE_LIFE = 500;
    public static final double CLONE_OFFSET = 4.0;

    /**
     * Amplifiers for the two self-effects that eonDashBuff refreshes during a dash.
     */
    public static final int DASH_RESIST_AMP = 2;
    public static final int DASH_ABSORB_AMP = 1;

    /**
     * Minimum height above probed ground during a dash, lowered by eonKeepOutOfGround for low
     * locked targets.
     */
    public static final double DASH_FLOOR = 1.2;

    /**
     * Chain stop limits: more than two consecutive relocks onto the same id, three missed segments
     * in a row, or six ticks of near-zero movement.
     */
    public static final int EONM790_RELOCK_MAX = 2, MISS_STREAK_MAX = 3, STUCK_TICKS_MAX = 6;

    /**
     * Fixed UUIDs let each modifier be removed and re-added by identity, so recomputing light
     * penalties or clone halving never stacks copies.
     */
    private static final UUID SPEED_UUID =
            UUID.fromString("6f0b1a01-7e0e-4f26-9b21-2a7a1f790010");
    private static final UUID ATTACK_UUID =
            UUID.fromString("6f0b1a01-7e0e-4f26-9b21-2a7a1f790011");

    private static final UUID CLONE_HP_UUID =
            UUID.fromString("6f0b1a01-7e0e-4f26-9b21-2a7a1f790020");
    private static final UUID CLONE_ARMOR_UUID =
            UUID.fromString("6f0b1a01-7e0e-4f26-9b21-2a7a1f790021");
    private static final UUID CLONE_ATK_UUID =
            UUID.fromString("6f0b1a01-7e0e-4f26-9b21-2a7a1f790022");

    /**
     * Synced values the client reads: state, variant, clone flag, locked entity id, beam charge
     * ticks, and remaining phase-invulnerability ticks.
     */
    private static final EntityDataAccessor<Integer> EON_STATE =
            SynchedEntityData.m_135353_(SkycleaverPhantom.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> EON_VARIANT =
            SynchedEntityData.m_135353_(SkycleaverPhantom.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> EON_CLONE =
            SynchedEntityData.m_135353_(SkycleaverPhantom.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> EON_LOCK =
            SynchedEntityData.m_135353_(SkycleaverPhantom.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> EON_CHARGE =
            SynchedEntityData.m_135353_(SkycleaverPhantom.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_PHASE =
            SynchedEntityData.m_135353_(SkycleaverPhantom.class, EntityDataSerializers.f_135028_);

    /**
     * Animations chosen by state in registerControllers. Climb reuses the looping dash clip.
     */
    private static final RawAnimation A_FLY  = RawAnimation.begin().thenLoop("fly");
    private static final RawAnimation A_PREP = RawAnimation.begin().thenPlay("dash_preparation");
    private static final RawAnimation A_DASH = RawAnimation.begin().thenLoop("dash");
    private static final RawAnimation A_OVER = RawAnimation.begin().thenPlay("dash_over");
    private static final RawAnimation A_BEAM = RawAnimation.begin().thenPlay("gravity_beam");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Ticks spent in the current timed state. It is incremented every server tick before dispatch
     * and reset at each transition.
     */
    private int eonTimer = 0;
    private int eonDashCd = 0;
    private int eonAirCd = 0;
    private int eonBeamCd = 0;
    /**
     * Starts at the full interval, so a fresh non-clone first summons clones 800 ticks after
     * spawning.
     */
    private int eonCloneCd = CLONE_INTERVAL;
    private int eonLifeTicks = 0;
    /**
     * The first roar can come 200 ticks after spawn. Afterwards the roar sets its own cooldown.
     */
    private int eonRoarCd = 200;

    /**
     * Orbit phase in radians, advanced by 0.03 per eonOrbit call. eonOrbitTick re-randomises it
     * every 160 cruise ticks.
     */
    private int eonOrbitTick = 0;
    private double eonAngle = 0.0;
    /**
     * Last known ground top from eonScanGround or eonProbeGroundY. It is only meaningful once
     * eonGroundKnown is true.
     */
    private double eonGroundY = -1;
    private boolean eonGroundKnown = false;
    /**
     * Target altitude above ground, redrawn every 20 ticks within [24, 35).
     */
    private double eonWantAltitude = 29.0;
    /**
     * Last ambient light seen. updateLightAttributeModifiers skips work while it is unchanged. The
     * initial -1 forces the first pass.
     */
    private int    eonCachedLight = -1;

    /**
     * Ids already struck in the current chain. Cleared at prep, so each entity is hit at most once
     * per chain and is excluded from relocking.
     */
    private final Set<Integer> eonHitIds = new HashSet<>();
    /**
     * Server copy of the locked id. It is mirrored into EON_LOCK on every change so clients see
     * the same lock.
     */
    private int eonLockId = 0;
    private int eonChain = 0;
    private int eonSegTicks = 0;
    /**
     * Distance flown in the current segment, compared against eonSegMax plus the overshoot.
     */
    private double eonSegTravel = 0;
    private double eonSegMax = 24;
    /**
     * Id of the nearest air unit from the last full scan, or 0. It is re-validated by
     * eonAirUnitNearby before use.
     */
    private int eonCachedAirId = 0;
    /**
     * Set by any contact in the swept check. It tells eonDash that this tick landed a hit.
     */
    private boolean eonHitThisTick = false;
    private int eonRelockSame = 0, eonMissStreak = 0, eonStuckTicks = 0;

    /**
     * Per-tick memo for eonProbeGroundY. Several callers in one tick reuse one column scan, and
     * the mutable position avoids allocating a position per block.
     */
    private int eonProbeTick = -1;
    private double eonProbeCache = Double.NEGATIVE_INFINITY;
    private final BlockPos.MutableBlockPos eonProbePos = new BlockPos.MutableBlockPos();

    /**
     * Muzzle offset from the eye, moved forward along the yaw and down. It is the start of the
     * beam path sent to clients.
     */
    public static final double BEAM_MUZZLE_FORWARD = 1.5;
    public static final double BEAM_MUZZLE_DOWN = 0.45;

    /**
     * Persistent-data key holding the parent UUID. Both eonParent and the parent's death scan read
     * it.
     */
    public static final String K_CLONE_PARENT = "EonSkyCloneParent790";

    /**
     * A dying clone deals 10% of its parent's max health. Both directions of the link search only
     * within a box inflated by 256.
     */
    private static final float CLONE_DEATH_PARENT_PENALTY = 0.10f;
    private static final double CLONE_LINK_RANGE = 256.0;

    public static final int FLAP_INTERVAL = 60;
    public static final int AMBIENT_INTERVAL = 300;

    /**
     * Draws a random orbit angle so phantoms spawned together do not circle in lockstep. Flying
     * move control and navigation are installed here.
     */
    public SkycleaverPhantom(EntityType<? extends SkycleaverPhantom> type, Level level) {
        super(type, level);
        f_19794_ = true;
        m_20242_(true);
        f_21342_ = new FlyingMoveControl(this, 20, true);
        f_21344_ = new FlyingPathNavigation(this, level);
        eonAngle = level.f_46441_.m_188500_() * Math.PI * 2.0;
        f_21364_ = 50;
    }

    /**
     * The only goal is retaliation. All other targeting comes from eonFindTarget.
     */
    @Override
    protected void m_8099_() {
        f_21346_.m_25352_(1, new HurtByTargetGoal(this));
    }

    /**
     * Base attribute values. Clone halving and light penalties are MULTIPLY_TOTAL modifiers on top
     * of these, so the attribute the clone code calls hp goes from 120 to 60 for a clone.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 120.0)
                .m_22268_(Attributes.f_22284_, 12.0)
                .m_22268_(Attributes.f_22281_, 50.0)
                .m_22268_(Attributes.f_22279_, 0.16)
                .m_22268_(Attributes.f_22280_, 0.16)
                .m_22268_(Attributes.f_22277_, 108.0)
                .m_22268_(Attributes.f_22278_, 1.0);
    }

    /**
     * Every synced value starts at 0, which means ST_CRUISE, VAR_GROUND, not a clone, no lock, no
     * charge and no phase ticks.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(EON_STATE, ST_CRUISE);
        f_19804_.m_135372_(EON_VARIANT, VAR_GROUND);
        f_19804_.m_135372_(EON_CLONE, 0);
        f_19804_.m_135372_(EON_LOCK, 0);
        f_19804_.m_135372_(EON_CHARGE, 0);
        f_19804_.m_135372_(DATA_PHASE, 0);
    }

    /**
     * Saves state, variant, cooldowns, clone flag, clone life and orbit angle. The lock, timer and
     * chain progress are not written, which is why load keeps only idle states.
     */
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("EonState790", eonState());
        tag.m_128405_("EonVariant790", eonVariant());
        tag.m_128405_("EonDashCd790", eonDashCd);
        tag.m_128405_("EonAirCd790", eonAirCd);
        tag.m_128405_("EonBeamCd790", eonBeamCd);
        tag.m_128405_("EonCloneCd790", eonCloneCd);
        tag.m_128405_("EonClone790", isClone() ? 1 : 0);
        tag.m_128405_("EonLife790", eonLifeTicks);
        tag.m_128347_("EonAngle790", eonAngle);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        int saved = tag.m_128451_("EonState790");
        // only the idle states survive a reload
        eonSetState(saved <= ST_HOVER ? saved : ST_CRUISE);
        // The variant and cooldowns are restored as saved. A mid-dash save therefore returns as
        // cruise with its remaining cooldowns.
        f_19804_.m_135381_(EON_VARIANT, tag.m_128451_("EonVariant790"));
        eonDashCd = tag.m_128451_("EonDashCd790");
        eonAirCd = tag.m_128451_("EonAirCd790");
        eonBeamCd = tag.m_128451_("EonBeamCd790");
        eonCloneCd = tag.m_128451_("EonCloneCd790");
        eonLifeTicks = tag.m_128451_("EonLife790");
        eonAngle = tag.m_128459_("EonAngle790");
        // The clone flag is set before the attribute pass because eonScale and eonDamageScale read
        // it. eonApplyCloneAttributes also sets health to the halved maximum.
        if (tag.m_128451_("EonClone790") != 0) {
            f_19804_.m_135381_(EON_CLONE, 1);
            eonApplyCloneAttributes();
        }
    }

    @Override
    public VoidTier getVoidTier() {
        return VoidTier.MATURE;
    }

    /**
     * Clones report ASCENDED as their damage-cap tier while the void tier stays MATURE.
     */
    @Override
    public VoidTier getDamageCapTier() {
        return isClone() ? VoidTier.ASCENDED : VoidTier.MATURE;
    }

    /**
     * The phase-invulnerability counter lives in synced data, so the client sees the same
     * remaining ticks.
     */
    @Override
    public int getPhaseInvulnTicksRemaining() {
        return f_19804_.m_135370_(DATA_PHASE);
    }

    @Override
    public void setPhaseInvulnTicksRemaining(int ticks) {
        f_19804_.m_135381_(DATA_PHASE, ticks);
    }

    public boolean isClone() {
        return f_19804_.m_135370_(EON_CLONE) != 0;
    }

    private void eonSetClone(boolean clone) {
        f_19804_.m_135381_(EON_CLONE, clone ? 1 : 0);
    }

    /**
     * Clones use half-length debuffs, infection and unstable durations. For example, INF_TICKS 400
     * becomes 200.
     */
    private float eonScale() {
        return isClone() ? 0.5f : 1.0f;
    }

    /**
     * Clones deal one third of the damage, so a dash's 50 physical becomes about 16.7 before the
     * light multiplier.
     */
    private float eonDamageScale() {
        return isClone() ? 0.33333334f : 1.0f;
    }

    /**
     * Each modifier is removed before it is added, so a second call, for instance from load,
     * replaces the modifier instead of duplicating it. A -0.5 MULTIPLY_TOTAL halves each value,
     * and health is then set to the new maximum.
     */
    private void eonApplyCloneAttributes() {
        AttributeInstance hp = m_21051_(Attributes.f_22276_);
        if (hp != null) {
            hp.m_22120_(CLONE_HP_UUID);
            hp.m_22118_(new AttributeModifier(CLONE_HP_UUID, "eon_clone_hp",
                    -0.5, AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
        AttributeInstance armor = m_21051_(Attributes.f_22284_);
        if (armor != null) {
            armor.m_22120_(CLONE_ARMOR_UUID);
            armor.m_22118_(new AttributeModifier(CLONE_ARMOR_UUID, "eon_clone_armor",
                    -0.5, AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
        AttributeInstance atk = m_21051_(Attributes.f_22281_);
        if (atk != null) {
            atk.m_22120_(CLONE_ATK_UUID);
            atk.m_22118_(new AttributeModifier(CLONE_ATK_UUID, "eon_clone_attack",
                    -0.5, AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
        m_21153_(m_21233_());
    }

    /**
     * Only non-clones summon. The side vector is the facing rotated a quarter turn. At yaw 0 the
     * forward vector is (0, 1) in x,z and the side vector is (1, 0), so the clones appear at x+4
     * and x-4 at the same height.
     */
    private void eonSummonClones() {
        if (isClone()) return;
        double yaw = Math.toRadians(m_146908_());
        double fx = -Math.sin(yaw);
        double fz = Math.cos(yaw);
        double sx = fz;
        double sz = -fx;
        for (int i = 0; i < 2; i++) {
            double sign = (i == 0) ? 1.0 : -1.0;
            double x = m_20185_() + sx * sign * CLONE_OFFSET;
            double z = m_20189_() + sz * sign * CLONE_OFFSET;
            SkycleaverPhantom clone = ModEntities.SKYCLEAVER_PHANTOM.get().m_20615_(m_9236_());
            if (clone == null) continue;
            clone.eonSetClone(true);
            // Stores the parent's UUID before positioning, so the clone can find its parent even
            // though the parent keeps no list of clones.
            clone.getPersistentData().m_128362_(K_CLONE_PARENT, m_20148_());
            clone.m_7678_(x, m_20186_(), z, m_146908_(), 0);
            clone.eonApplyCloneAttributes();
            // Short start cooldowns make a new clone act almost at once. The dash is ready after
            // 40 ticks, the air dash after 20 and the beam after 60, while another clone wave is
            // suppressed for 800 ticks.
            clone.eonLifeTicks = CLONE_LIFE;
            clone.eonCloneCd = CLONE_INTERVAL;
            clone.eonDashCd = 40;
            clone.eonAirCd = 20;
            clone.eonBeamCd = 60;
            clone.eonAngle = m_217043_().m_188500_() * Math.PI * 2.0;
            // The clone is added to the world only on the server, but the sound and particle calls
            // below run for both sides every iteration.
            if (!m_9236_().m_5776_()) m_9236_().m_7967_(clone);
            m_9236_().m_6263_(null, x, m_20186_(), z, SoundEvents.f_11852_,
                    SoundSource.HOSTILE, 1.0f, 0.8f);
            if (m_9236_() instanceof ServerLevel serverLevel) {
                serverLevel.m_8767_(ParticleTypes.f_123760_,
                        x, m_20186_() + 0.5, z, 24, 0.4, 0.6, 0.4, 0.15);
            }
        }
    }

    public int eonState() {
        return f_19804_.m_135370_(EON_STATE);
    }

    private void eonSetState(int s) {
        f_19804_.m_135381_(EON_STATE, s);
    }

    public int eonVariant() {
        return f_19804_.m_135370_(EON_VARIANT);
    }

    public int eonLockId() {
        return f_19804_.m_135370_(EON_LOCK);
    }

    public int eonCharge() {
        return f_19804_.m_135370_(EON_CHARGE);
    }

    /**
     * True for dash and climb. m_7023_ uses it to skip normal travel, and eonFace uses it to face
     * the lock.
     */
    public boolean isDashing() {
        int s = eonState();
        return s == ST_DASH || s == ST_CLIMB;
    }

    public boolean isChargingBeam() { return eonState() == ST_BEAM; }

    /**
     * Pitch from the current motion vector, in degrees. For a climb at 60 degrees, vy/len is sin
     * 60, giving -60. A near-zero velocity or any throwable returns 0.
     */
    public float eonTiltDegrees() {
        try {
            Vec3 v = m_20184_();
            double len = v.m_82553_();
            if (len < 1e-4) return 0.0f;
            return (float) (-Math.toDegrees(Math.asin(
                    Mth.m_14008_(v.f_82480_ / len, -1.0, 1.0))));
        } catch (final Throwable ignored) {
            return 0.0f;
        }
    }

    /**
     * Roll follows the yaw change between the interpolated yaw and the current yaw, times 2.6,
     * clamped to ±46. For example, a 10 degree change gives 26 degrees of roll.
     */
    public float eonRollDegrees(float partialTick) {
        try {
            float prev = Mth.m_14189_(partialTick, f_19859_, m_146908_());
            float delta = Mth.m_14177_(m_146908_() - prev);
            float roll = delta * 2.6f;
            return Mth.m_14036_(roll, -46.0f, 46.0f);
        } catch (final Throwable ignored) {
            return 0.0f;
        }
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // Counts the phase timer down on both sides before the client returns, so the synced value
        // stays consistent.
        tickPhaseInvuln();
        // The client only spawns wing particles. Everything below is server logic.
        if (m_9236_().m_5776_()) {
            eonWingFx();
            return;
        }

        // A clone with life left counts down and vanishes at 0. A clone loaded with zero life
        // never counts down.
        if (isClone() && eonLifeTicks > 0) {
            eonLifeTicks--;
            if (eonLifeTicks <= 0) { eonVanish(); return; }
        }

        // Advanced before dispatch, so a state that resets it to 0 this tick sees 1 on the next
        // tick.
        eonTimer++;
        // Every 20 ticks: refresh the ground, rescan targets when needed, recompute light
        // penalties and redraw the wanted altitude within [24, 35).
        if (f_19797_ % 20 == 0) {
            eonScanGround();
            if (eonNeedFullScan()) eonFindTarget();
            updateLightAttributeModifiers();
            eonWantAltitude = 24.0 + m_217043_().m_188500_() * 11.0;
        }
        // Every 200 ticks the brightest breakable light block nearby is broken.
        if (f_19797_ % 200 == 0) {
            eonBreakLightSource();
        }
        if (f_19797_ % 60 == 0) eonFlapSound();

        // Cooldowns tick down every server tick, independently of the state.
        if (eonRoarCd > 0) eonRoarCd--;
        if (eonDashCd > 0) eonDashCd--;
        if (eonAirCd > 0) eonAirCd--;
        if (eonBeamCd > 0) eonBeamCd--;
        if (eonCloneCd > 0) eonCloneCd--;

        LivingEntity target = m_5448_();

        // Roars only at a live, non-void target. eonRoar sets the next cooldown from the
        // light-adjusted profile.
        if (eonRoarCd <= 0 && target != null && target.m_6084_() && !VoidCreature.isVoid(target)) {
            eonRoar();
        }
        // The interval is re-armed before summoning and scaled by ambient light through
        // eonLightCd.
        if (eonCloneCd <= 0 && !isClone()) {
            eonCloneCd = eonLightCd(CLONE_INTERVAL);
            eonSummonClones();
        }

        // Dispatch on the synced state. Any unexpected value falls back to cruise.
        switch (eonState()) {
            case ST_HOVER -> eonHover(target);
            case ST_PREP -> eonPrep();
            case ST_DASH -> eonDash();
            case ST_CLIMB -> eonClimb();
            case ST_OVER -> eonOver();
            case ST_BEAM -> eonBeam();
            default -> eonCruise(target);
        }
        // Altitude keeping runs after the state step, so it can only raise the vertical speed that
        // step set. It returns early for prep, dash, climb and beam.
        eonKeepAltitude();
        eonFace(target);
    }

    /**
     * Removal path for clones: particles, sound, then m_146870_. It is used when clone life runs
     * out and when the parent dies.
     */
    private void eonVanish() {
        if (m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_235898_, m_20185_(), m_20186_() + 0.4, m_20189_(),
                    20, 0.5, 0.4, 0.5, 0.04);
            serverLevel.m_8767_(ParticleTypes.f_123760_, m_20185_(), m_20186_() + 0.4, m_20189_(),
                    14, 0.4, 0.3, 0.4, 0.1);
        }
        m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                SoundEvents.f_11852_, SoundSource.HOSTILE, 0.9f, 1.2f);
        m_146870_();
    }

    private void eonKeepAltitude() {
        int state = eonState();
        if (state == ST_PREP || state == ST_DASH || state == ST_CLIMB || state == ST_BEAM) return;
        double ground = eonGroundY;
        // The ground is re-probed when unknown or every 10 ticks. An infinite probe result keeps
        // the older ground value.
        if (!eonGroundKnown || f_19797_ % 10 == 0) {
            double probed = eonProbeGroundY();
            if (!Double.isInfinite(probed)) { ground = probed; eonGroundY = probed; eonGroundKnown = true; }
        }
        if (!eonGroundKnown || Double.isInfinite(ground)) return;
        double h = m_20186_() - ground;
        // Nothing happens at or above 24 blocks. Below that it aims for ground+30. For example, at
        // 10 blocks up, dy is 20, dy*0.1 = 2 is clamped to 0.4, and vertical speed is raised to
        // 0.4 if it is lower.
        if (h >= ALT_MIN) return;
        double wantY = ground + ALT_MIN + 6.0;
        double dy = wantY - m_20186_();
        double rise = Mth.m_14008_(dy * 0.1, ALT_FLOOR_RISE, ALT_RETURN_RISE);
        Vec3 v = m_20184_();
        if (v.f_82480_ < rise) m_20334_(v.f_82479_, rise, v.f_82481_);
    }

    /**
     * Priority order: beam if it is off cooldown and a valid lit-enough target is within 50
     * blocks, then the air dash on the cached air unit, then the ground dash on a non-air target.
     * Each starting path returns, so only one skill begins per tick.
     */
    private void eonTryStartSkill(LivingEntity target) {
        LivingEntity air = eonAirUnitNearby();

        if (eonBeamCd <= 0) {
            // The beam prefers the cached air unit only if its light is acceptable, and otherwise
            // falls back to the current target.
            LivingEntity beamTarget = (air != null && eonBeamLightOk(air)) ? air : target;
            if (beamTarget != null && beamTarget.m_6084_() && !VoidCreature.isVoid(beamTarget)
                    && m_20280_(beamTarget) <= BEAM_RANGE * BEAM_RANGE
                    && eonBeamLightOk(beamTarget)
                    && eonCanTarget(beamTarget)) {
                eonBeginBeam(beamTarget);
                return;
            }
        }
        if (air != null && eonAirCd <= 0 && m_20280_(air) <= 48 * 48) {
            eonBeginPrep(air, VAR_AIR);
            return;
        }
        if (target != null && target.m_6084_() && !VoidCreature.isVoid(target) && !eonIsAirUnit(target)
                && eonDashCd <= 0 && m_20280_(target) <= 48 * 48) {
            eonBeginPrep(target, VAR_GROUND);
        }
    }

    /**
     * Uses VoidTier.ambientLight on the target. Light up to 8 passes, and a null target never
     * passes.
     */
    private boolean eonBeamLightOk(LivingEntity target) {
        if (target == null) return false;
        return VoidTier.ambientLight(target) <= BEAM_LIGHT_LIMIT;
    }

    /**
     * Non-player living entities always pass once alive and non-void. Players must not be exempt
     * by m_7500_ or m_5833_ and must pass m_142582_.
     */
    private boolean eonCanTarget(LivingEntity le) {
        if (le == null || !le.m_6084_() || VoidCreature.isVoid(le)) return false;
        if (le instanceof Player curPlayer) {
            if (curPlayer.m_7500_() || curPlayer.m_5833_()) return false;
            return m_142582_(curPlayer);
        }
        return true;
    }

    /**
     * Tries a skill first and stops if the state changed. A live target switches to hover.
     * Otherwise it orbits a point 16 blocks around its own position and climbs toward the wanted
     * altitude.
     */
    private void eonCruise(LivingEntity target) {
        eonGroup();
        eonTryStartSkill(target);
        if (eonState() != ST_CRUISE) return;
        if (target != null && target.m_6084_() && !VoidCreature.isVoid(target)) {
            eonSetState(ST_HOVER);
            return;
        }
        // The post-increment fires on ticks 0, 160, 320 and so on, picking a new random heading so
        // idle flight does not trace one circle forever.
        if (eonOrbitTick++ % 160 == 0) eonAngle = m_217043_().m_188500_() * Math.PI * 2.0;
        eonOrbit(m_20185_(), m_20189_(), 16.0, 0.16);
        eonClimbTo(eonGroundY + eonWantAltitude, 0.1);
        eonApplyMotion();
    }

    /**
     * Falls back to cruise when the target is gone, dead or void. After a skill attempt it either
     * approaches or orbits the target.
     */
    private void eonHover(LivingEntity target) {
        eonGroup();
        if (target == null || !target.m_6084_() || VoidCreature.isVoid(target)) {
            eonSetState(ST_CRUISE);
            return;
        }
        eonTryStartSkill(target);
        if (eonState() != ST_HOVER) return;
        double dx = m_20185_() - target.m_20185_();
        double dz = m_20189_() - target.m_20189_();
        double hd = Math.sqrt(dx * dx + dz * dz);
        if (hd > DASH_TRIGGER) {
            eonApproachAbove(target);
            return;
        }
        // An orbit radius between 15 and 25 is kept as it is. Anything outside is replaced with
        // 20. For example, at 12 blocks the orbit widens toward 20.
        double wantR = (hd < 15.0 || hd > 25.0) ? 20.0 : hd;
        eonOrbit(target.m_20185_(), target.m_20189_(), wantR, 0.16);
        eonClimbTo(eonGroundY + eonWantAltitude, 0.12);
        eonApplyMotion();
        // Inside 8 blocks horizontally, an extra 0.1 per tick pushes away from the target. The
        // 0.01 lower bound avoids dividing by a near-zero distance.
        if (hd < 8.0 && hd > 0.01) {
            Vec3 v = m_20184_();
            m_20334_(v.f_82479_ + (dx / hd) * 0.1, v.f_82480_, v.f_82481_ + (dz / hd) * 0.1);
        }
    }

    /**
     * Heads for a point 28 above the target or the wanted cruise altitude, whichever is higher. It
     * blends 80% of the current motion with 0.35 × a 0.3-length unit step.
     */
    private void eonApproachAbove(LivingEntity target) {
        double wantY = target.m_20186_() + ALT_MIN + 4.0;
        double groundTop = eonGroundY + eonWantAltitude;
        if (groundTop > wantY) wantY = groundTop;
        Vec3 want = new Vec3(target.m_20185_() - m_20185_(), wantY - m_20186_(), target.m_20189_() - m_20189_());
        if (want.m_82556_() > 1e-4) {
            Vec3 v = m_20184_();
            Vec3 unit = want.m_82541_().m_82490_(0.3);
            m_20334_(v.f_82479_ * 0.8 + unit.f_82479_ * 0.35, v.f_82480_ * 0.8 + unit.f_82480_ * 0.35,
                    v.f_82481_ * 0.8 + unit.f_82481_ * 0.35);
        }
        eonApplyMotion();
    }

    /**
     * Stores the variant and lock, clears chain counters and hit ids, and stops in place. The lock
     * is mirrored into synced data so clients can show it. A live player target also hears the
     * warning sound on their own side.
     */
    private void eonBeginPrep(LivingEntity target, int variant) {
        f_19804_.m_135381_(EON_VARIANT, variant);
        eonSetState(ST_PREP);
        eonTimer = 0;
        eonChain = 0;
        eonSegTicks = 0;
        eonRelockSame = 0; eonMissStreak = 0; eonStuckTicks = 0;
        eonLockId = target == null ? 0 : target.m_19879_();
        f_19804_.m_135381_(EON_LOCK, eonLockId);
        eonHitIds.clear();
        m_20256_(Vec3.f_82478_);
        m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                SoundEvents.f_12232_, SoundSource.HOSTILE, 1.2f, 0.9f);
        if (target instanceof Player player && player.m_6084_()) {
            player.m_6330_(SoundEvents.f_12232_, SoundSource.HOSTILE, 1.6f, 0.9f);
        }
    }

    /**
     * Holds still during prep. The chain ends early if a locked player fails the sight check.
     * eonEndChain puts the cooldown on the variant's timer.
     */
    private void eonPrep() {
        m_20256_(Vec3.f_82478_);
        if (eonDashPlayerBlocked(eonLockedTarget())) {
            eonEndChain();
            return;
        }
        if (eonTimer >= PREP_TICKS) eonStartDash();
    }

    /**
     * The first segment's budget is the straight distance to the lock plus 4. With no lock it is
     * 24.
     */
    private void eonStartDash() {
        eonSetState(ST_DASH);
        eonTimer = 0;
        eonSegTicks = 0;
        eonSegTravel = 0;
        LivingEntity aimAt = eonLockedTarget();
        Vec3 dir = eonAimUnit(aimAt);
        m_20256_(dir.m_82490_(DASH_SPEED));
        eonSegMax = aimAt == null ? 24.0
                : Math.sqrt(m_20280_(aimAt)) + DASH_OVERSHOOT;
        eonDashBuff();
        m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12232_, SoundSource.HOSTILE, 1.4f, 0.9f);
    }

    /**
     * Both self-effects last 40 ticks and are reapplied every 10 ticks during a dash, so they
     * never lapse mid-dash.
     */
    private void eonDashBuff() {
        m_7292_(new MobEffectInstance(MobEffects.f_19606_, 40, DASH_RESIST_AMP, false, false, false));
        m_7292_(new MobEffectInstance(MobEffects.f_19617_, 40, DASH_ABSORB_AMP, false, false, false));
    }

    /**
     * One dash tick: validate or replace the lock, steer, move, clamp above the ground, check the
     * stuck counter, run swept contact, then decide whether the segment continues, relocks or
     * ends.
     */
    private void eonDash() {
        if (f_19797_ % 10 == 0) eonDashBuff();
        eonSegTicks++;
        eonHitThisTick = false;

        LivingEntity locked = eonLockedTarget();
        if (eonDashPlayerBlocked(locked)) {
            eonEndChain();
            return;
        }
        // A lost or invalid lock is replaced by the nearest valid candidate. If there is none, the
        // chain ends in a climb.
        if (locked == null || !eonValidChainTarget(locked)) {
            LivingEntity next = eonNextChainTarget(m_20185_(), m_20186_(), m_20189_(), locked);
            if (next == null) {
                eonEndChain();
                return;
            }
            eonLockChain(next);
            locked = next;
        }

        // Non-player locks are aimed at directly each tick, with lead. Player locks only rotate
        // the current heading.
        Vec3 want = eonAimUnit(locked);
        if (locked instanceof Player) {
            // players get a slow turn rate so the dash can be sidestepped
            Vec3 cur = m_20184_();
            Vec3 curDir = cur.m_82556_() < 1.0e-6 ? want : cur.m_82541_();
            want = eonRotateTowards(curDir, want, Math.toRadians(TURN_RATE_PLAYER));
        }
        m_20256_(want.m_82490_(DASH_SPEED));

        // Records the position before moving, so the travel and the swept hit path cover exactly
        // this tick's motion.
        double px = m_20185_(), py = m_20186_(), pz = m_20189_();
        m_6478_(MoverType.SELF, m_20184_());
        eonKeepOutOfGround();

        double travel = Math.sqrt(
                (m_20185_() - px) * (m_20185_() - px)
                        + (m_20186_() - py) * (m_20186_() - py)
                        + (m_20189_() - pz) * (m_20189_() - pz));
        eonSegTravel += travel;
        // Under 0.02 blocks of movement for six ticks in a row ends the chain, which covers being
        // wedged in terrain.
        if (travel < 0.02) {
            if (++eonStuckTicks >= STUCK_TICKS_MAX) {
                eonStuckTicks = 0;
                eonEndChain();
                return;
            }
        } else eonStuckTicks = 0;

        eonDashContactSwept(px, py, pz);
        if (f_19797_ % 2 == 0) eonDashFx();
        // A hit ends the chain once eonChain reaches 3 for ground or 6 for air. Otherwise the next
        // target is chosen, excluding the one just hit.
        if (eonHitThisTick) {
            if (eonChain >= eonChainMax()) { eonEndChain(); return; }
            eonContinueOrEnd(locked, true);
            return;
        }
        // eonSegMax already includes one overshoot, so a target 20 blocks away gives a budget of
        // 24, and the segment ends after more than 28 blocks of travel.
        if (eonSegTravel > eonSegMax + DASH_OVERSHOOT) {
            eonContinueOrEnd(locked, false); return;
        }
        if (eonSegTicks > SEG_MAX_TICKS) { eonContinueOrEnd(locked, false); }
    }

    /**
     * A hit resets the miss streak. A third miss in a row ends the chain before any search.
     * Relocking the same id for the third time in a row also ends it.
     */
    private void eonContinueOrEnd(LivingEntity exclude, boolean hitThisSegment) {
        if (hitThisSegment) eonMissStreak = 0;
        else if (++eonMissStreak >= MISS_STREAK_MAX) { eonEndChain(); return; }
        LivingEntity next = eonNextChainTarget(m_20185_(), m_20186_(), m_20189_(), exclude);
        if (next == null) { eonEndChain(); return; }
        eonLockChain(next);
        if (eonRelockSame > EONM790_RELOCK_MAX) eonEndChain();
    }

    /**
     * Counts consecutive relocks onto the same id and resets the segment budget to the new
     * distance plus 4.
     */
    private void eonLockChain(LivingEntity next) {
        if (next.m_19879_() == eonLockId) eonRelockSame++; else eonRelockSame = 0;
        eonLockId = next.m_19879_();
        f_19804_.m_135381_(EON_LOCK, eonLockId);
        eonSegTicks = 0;
        eonSegTravel = 0;
        eonSegMax = Math.sqrt(m_20280_(next)) + DASH_OVERSHOOT;
    }

    /**
     * Every chain exit goes through here. It switches to the climb with velocity along the current
     * yaw and sets the light-scaled cooldown for the variant used.
     */
    private void eonEndChain() {
        eonSetState(ST_CLIMB);
        eonTimer = 0;
        double rad = Math.toRadians(CLIMB_DEG);
        double yaw = Math.toRadians(m_146908_());
        double vx = -Math.sin(yaw) * CLIMB_SPEED * Math.cos(rad);
        double vz = Math.cos(yaw) * CLIMB_SPEED * Math.cos(rad);
        double vy = CLIMB_SPEED * Math.sin(rad);
        m_20334_(vx, vy, vz);
        if (eonVariant() == VAR_AIR) eonAirCd = eonLightCd(DASH_CD_AIR); else eonDashCd = eonLightCd(DASH_CD_GROUND);
    }

    /**
     * Exempt players never block. A non-exempt player blocks when m_142582_ fails, and the dash
     * then ends. Non-players never block.
     */
    private boolean eonDashPlayerBlocked(LivingEntity target) {
        if (target instanceof Player player) {
            if (player.m_7500_() || player.m_5833_()) return false;
            return !m_142582_(player);
        }
        return false;
    }

    /**
     * Like the dash check, but a non-exempt player also breaks the beam when their ambient light
     * rises above 8.
     */
    private boolean eonBeamPlayerBreak(LivingEntity target) {
        if (target instanceof Player player) {
            if (player.m_7500_() || player.m_5833_()) return false;
            return !m_142582_(player) || !eonBeamLightOk(player);
        }
        return false;
    }

    /**
     * A broken beam still pays the full light-scaled beam cooldown and clears the lock and charge
     * on clients.
     */
    private void eonAbortBeam() {
        eonSetState(ST_CRUISE);
        eonTimer = 0;
        eonLockId = 0;
        eonSegTicks = 0;
        f_19804_.m_135381_(EON_LOCK, 0);
        f_19804_.m_135381_(EON_CHARGE, 0);
        eonBeamCd = eonLightCd(BEAM_CD);
    }

    /**
     * Scales a base cooldown by the tier's multiplier for the mob's own light, rounded and at
     * least 1. With a multiplier of 1.5, a 120-tick dash cooldown becomes 180.
     */
    private int eonLightCd(int base) {
        int light = VoidTier.ambientLight(this);
        double mul = getVoidTier().computeTeleportCooldownMultiplier(light);
        return Math.max(1, (int) Math.round(base * mul));
    }

    /**
     * The climb velocity is re-imposed each tick, so collisions cannot slow it. It ends at 31
     * blocks above ground or after more than 60 ticks.
     */
    private void eonClimb() {
        double rad = Math.toRadians(CLIMB_DEG);
        double yaw = Math.toRadians(m_146908_());
        double vx = -Math.sin(yaw) * CLIMB_SPEED * Math.cos(rad);
        double vz = Math.cos(yaw) * CLIMB_SPEED * Math.cos(rad);
        double vy = CLIMB_SPEED * Math.sin(rad);
        m_20334_(vx, vy, vz);
        m_6478_(MoverType.SELF, m_20184_());
        if (f_19797_ % 2 == 0) eonDashFx();

        boolean high = eonHeight() >= 31.0;
        if (high || eonTimer > CLIMB_MAX_TICKS) {
            eonSetState(ST_OVER);
            eonTimer = 0;
        }
    }

    /**
     * Coasts with motion decaying by 0.9 per tick for 10 ticks, then returns to cruise and clears
     * the lock.
     */
    private void eonOver() {
        m_20256_(m_20184_().m_82490_(0.9));
        m_6478_(MoverType.SELF, m_20184_());
        if (eonTimer >= OVER_TICKS) {
            eonSetState(ST_CRUISE);
            eonTimer = 0;
            eonLockId = 0;
            f_19804_.m_135381_(EON_LOCK, 0);
        }
    }


    private int eonChainMax() {
        return eonVariant() == VAR_AIR ? CHAIN_AIR : CHAIN_GROUND;
    }

    /**
     * Rejects dead, void or already-hit entities. Players need the sight check. In the air
     * variant, non-player targets must also be air units.
     */
    private boolean eonValidChainTarget(LivingEntity le) {
        if (le == null || !le.m_6084_() || eonHitIds.contains(le.m_19879_())) return false;
        if (VoidCreature.isVoid(le)) return false;
        if (le instanceof Player curPlayer) {
            if (curPlayer.m_7500_() || curPlayer.m_5833_()) return false;
            return m_142582_(curPlayer);
        }
        return eonVariant() == VAR_AIR ? eonIsAirUnit(le) : true;
    }

    /**
     * Nearest valid entity within 32 blocks, excluding itself and the given entity. Ties in
     * squared distance go to the later entry in the list. Returns null when none qualify.
     */
    private LivingEntity eonNextChainTarget(double x, double y, double z, LivingEntity exclude) {
        LivingEntity best = null;
        double bestD = CHAIN_SEARCH * CHAIN_SEARCH;
        List<LivingEntity> list = m_9236_().m_45976_(LivingEntity.class,
                eonScanBox(CHAIN_SEARCH, CHAIN_SEARCH));
        for (LivingEntity le : list) {
            if (le == this || le == exclude || !eonValidChainTarget(le)) continue;
            double d = le.m_20275_(x, y, z);
            if (d > bestD) continue;
            bestD = d;
            best = le;
        }
        return best;
    }


    /**
     * Dash contact for one box padded by 0.3. Every fresh, alive, non-void, non-exempt entity
     * inside is hit once, counted toward the chain and recorded in eonHitIds.
     */
    private void eonDashContactAt(AABB box) {
        if (eonState() != ST_DASH) return;
        List<LivingEntity> list = m_9236_().m_45976_(LivingEntity.class, box.m_82400_(0.3));
        for (LivingEntity le : list) {
            if (le == this || !le.m_6084_() || VoidCreature.isVoid(le)) continue;
            if (le instanceof Player p && (p.m_7500_() || p.m_5833_())) continue;
            if (eonHitIds.contains(le.m_19879_())) continue;
            eonHitIds.add(le.m_19879_());
            eonChain++;
            eonHitThisTick = true;
            eonDashHit(le);
        }
    }

    // checks contacts along the path of this tick's move so fast dashes don't skip targets
    private void eonDashContactSwept(double px, double py, double pz) {
        if (eonState() != ST_DASH) return;
        // The number of samples grows with the distance moved. At 1.55 blocks, ceil(1.55/0.8) = 2
        // steps, capped at 8. Each sample box has the entity's width and full height, starting at
        // the sample's feet.
        double dx = m_20185_() - px, dy = m_20186_() - py, dz = m_20189_() - pz;
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        int steps = (int) Math.min(8, Math.max(1, Math.ceil(dist / 0.8)));
        AABB base = m_20191_();
        double w = (base.f_82291_ - base.f_82288_) * 0.5, h = (base.f_82292_ - base.f_82289_) * 0.5;
        for (int i = 1; i <= steps; i++) {
            double t = (double) i / steps;
            double cx = px + dx * t, cy = py + dy * t, cz = pz + dz * t;
            eonDashContactAt(new AABB(cx - w, cy, cz - w, cx + w, cy + h * 2, cz + w));
            if (eonHitThisTick) return;
        }
    }

    /**
     * A player for whom m_21254_ holds only triggers a sound and takes neither damage nor splash.
     * Otherwise the strike lands, and living non-void neighbours within 8 blocks of the victim get
     * the area press and lift.
     */
    private void eonDashHit(LivingEntity victim) {
        if (victim instanceof Player p && p.m_21254_()) {
            m_9236_().m_6263_(null, victim.m_20185_(), victim.m_20186_(), victim.m_20189_(),
                    SoundEvents.f_12346_, SoundSource.HOSTILE, 1.0f, 0.9f);
            return;
        }
        eonStrike(victim, eonVariant() == VAR_AIR, 1);
        m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                SoundEvents.f_12228_, SoundSource.HOSTILE, 1.4f, 0.9f);
        for (LivingEntity near : m_9236_().m_45976_(LivingEntity.class,
                victim.m_20191_().m_82400_(AOE_RADIUS))) {
            if (near == this || near == victim || !near.m_6084_() || VoidCreature.isVoid(near)) continue;
            if (near instanceof Player p && (p.m_7500_() || p.m_5833_())) continue;
            // The inflated box is a cube. This squared check keeps neighbours within 8 blocks of
            // the victim.
            if (near.m_20280_(victim) > 64.0) continue;
            EonHeavyPress.apply(near, PRESS_AOE, this);
            SkycleaverLift.apply(near, LIFT_AOE);
        }
    }

    /**
     * Damage is the variant's base pair times the light multiplier and the clone scale. f_19802_
     * is zeroed first, so back-to-back hits are not absorbed by earlier ones, before the physical
     * and true parts, infection, debuffs, unstable, press and lift are applied.
     */
    private void eonStrike(LivingEntity victim, boolean air, int unstable) {
        float scale = eonDamageScale();
        int light = VoidTier.ambientLight(this);
        float mul = getVoidTier().computeSpeedAttackMultiplier(light) * scale;
        if (victim instanceof Player p && p.m_21254_()) {
            m_9236_().m_6263_(null, victim.m_20185_(), victim.m_20186_(), victim.m_20189_(),
                    SoundEvents.f_12346_, SoundSource.HOSTILE, 1.0f, 0.9f);
            return;
        }
        float phys = air ? DMG_AIR_PHYS : DMG_DASH_PHYS;
        float tru = air ? DMG_AIR_TRUE : DMG_DASH_TRUE;
        victim.f_19802_ = 0;
        victim.m_6469_(m_269291_().m_269333_(this), phys * mul);
        TrueDamageEntry.applyFrom(this, victim, tru * mul);
        int infectTicks = Math.round(INF_TICKS * eonScale());
        VoidInfection.apply(this, victim, INF_LEVEL, infectTicks);
        int buffTicks = Math.round(DEBUFF_TICKS * eonScale());
        victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, buffTicks, 1, false, true, true));
        victim.m_7292_(new MobEffectInstance(MobEffects.f_19613_, buffTicks, 1, false, true, true));
        int unstableTicks = Math.round(UNSTABLE_TICKS * eonScale());
        victim.m_7292_(new MobEffectInstance(ModEffects.UNSTABLE.get(), unstableTicks,
                Math.max(0, unstable - 1), false, true, true));
        EonHeavyPress.apply(victim, PRESS_DASH, this);
        SkycleaverLift.apply(victim, LIFT_HIT);
    }

    /**
     * Beam start point in world space, 1.5 blocks ahead of the eye along the yaw and 0.45 below
     * it. It is recomputed at send time after facing updates.
     */
    public Vec3 eonBeamMuzzle() {
        double yaw = Math.toRadians(m_146908_());
        double fx = -Math.sin(yaw), fz = Math.cos(yaw);
        Vec3 eye = m_146892_();
        return new Vec3(eye.f_82479_ + fx * BEAM_MUZZLE_FORWARD, eye.f_82480_ - BEAM_MUZZLE_DOWN,
                eye.f_82481_ + fz * BEAM_MUZZLE_FORWARD);
    }

    /**
     * Locks, clears charge and stops. The beam itself fires later from eonBeam once the charge
     * count reaches 24.
     */
    private void eonBeginBeam(LivingEntity target) {
        eonSetState(ST_BEAM);
        eonTimer = 0;
        eonLockId = target == null ? 0 : target.m_19879_();
        f_19804_.m_135381_(EON_LOCK, eonLockId);
        f_19804_.m_135381_(EON_CHARGE, 0);
        m_20256_(Vec3.f_82478_);
        m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                SoundEvents.f_12230_, SoundSource.HOSTILE, 1.2f, 0.8f);
    }

    /**
     * Holds still and syncs charge as min(timer, 24). It keeps facing the lock, breaks off for an
     * out-of-sight or over-lit player, fires once at tick 24 and finishes at tick 31.
     */
    private void eonBeam() {
        m_20256_(Vec3.f_82478_);
        f_19804_.m_135381_(EON_CHARGE, Math.min(eonTimer, BEAM_CHARGE_TICKS));
        LivingEntity target = eonLockedTarget();
        if (eonBeamPlayerBreak(target)) {
            eonAbortBeam();
            return;
        }
        if (target != null && target.m_6084_()) eonForceFace(target);
        if (eonTimer == BEAM_CHARGE_TICKS) {
            eonFireBeam(target);
        }
        if (eonTimer >= BEAM_TICKS) {
            eonSetState(ST_CRUISE);
            eonTimer = 0;
            eonLockId = 0;
            f_19804_.m_135381_(EON_LOCK, 0);
            f_19804_.m_135381_(EON_CHARGE, 0);
            eonBeamCd = eonLightCd(BEAM_CD);
        }
    }

    /**
     * Walks a bounce chain of up to 12 hops. Each hop damages one entity, adds its eye position to
     * the path, lowers the multiplier and picks the nearest unvisited neighbour. The path goes to
     * tracking clients only if at least one hop landed.
     */
    private void eonFireBeam(LivingEntity target) {
        if (target == null || !target.m_6084_()) return;
        List<Vec3> path = new ArrayList<>();
        path.add(eonBeamMuzzle());
        Set<Integer> visited = new HashSet<>();
        LivingEntity cur = target;
        float dmgMul = 1.0f;
        for (int i = 0; i < BOUNCE_MAX && cur != null; i++) {
            if (!eonBeamHop(cur, dmgMul)) break;
            visited.add(cur.m_19879_());
            path.add(cur.m_146892_());
            dmgMul = Math.max(BOUNCE_FLOOR, dmgMul * BOUNCE_FALLOFF);
            cur = eonNextBounceTarget(cur, visited);
        }
        if (m_9236_() instanceof ServerLevel && path.size() > 1) {
            Vec3 muzzle = eonBeamMuzzle();
            m_9236_().m_6263_(null, muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_,
                    EonExtraSounds.SKYCLEAVER_BEAM.get(), this.m_5720_(), 0.9f, 1.0f);
            ModNetwork.CHANNEL.send(
                    PacketDistributor.TRACKING_ENTITY.with(() -> this),
                    new SkycleaverBeamPacket(path));
        }
    }

    /**
     * Returns false only for a missing or dead victim, which stops the bounce chain. A player for
     * whom m_21254_ holds keeps the chain going but takes nothing. Player damage is halved. For
     * example, on hop 1 against a player the beam deals 25 physical, 5 true and 2.5% of max health
     * before the light multiplier.
     */
    private boolean eonBeamHop(LivingEntity victim, float dmgMul) {
        if (victim == null || !victim.m_6084_()) return false;

        float scale = eonDamageScale();
        float durScale = eonScale();
        int light = VoidTier.ambientLight(this);
        float mul = getVoidTier().computeSpeedAttackMultiplier(light) * scale * dmgMul;
        boolean isPlayer = victim instanceof Player;
        if (isPlayer) mul *= 0.5f;

        if (victim instanceof Player p && p.m_21254_()) {
            m_9236_().m_6263_(null, victim.m_20185_(), victim.m_20186_(), victim.m_20189_(),
                    SoundEvents.f_12346_, SoundSource.HOSTILE, 1.0f, 0.9f);
            return true;
        }
        victim.f_19802_ = 0;

        float phys = DMG_BEAM_PHYS * mul;
        float tru = DMG_BEAM_TRUE * mul;
        victim.m_6469_(m_269291_().m_269333_(this), phys);
        TrueDamageEntry.applyFrom(this, victim, tru);
        TrueDamageEntry.applyFrom(this, victim, victim.m_21233_() * DMG_BEAM_MAXHP * mul);

        int infectTicks = Math.round(INF_TICKS * durScale);
        VoidInfection.apply(this, victim, INF_LEVEL, infectTicks);
        // Debuff durations shrink with the hop multiplier down to 30%. Hop 3, at ×0.81, gives 162
        // ticks of each debuff instead of 200.
        float dur = Math.max(0.3f, dmgMul);
        int buffTicks = Math.round(DEBUFF_TICKS * durScale * dur);
        victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, buffTicks, 1, false, true, true));
        victim.m_7292_(new MobEffectInstance(MobEffects.f_19613_, buffTicks, 1, false, true, true));
        int unstableTicks = Math.round(UNSTABLE_TICKS * durScale * dur);
        victim.m_7292_(new MobEffectInstance(ModEffects.UNSTABLE.get(), unstableTicks, 1,
                false, true, true));
        EonHeavyPress.apply(victim, PRESS_BEAM, this);
        SkycleaverLift.apply(victim, LIFT_HIT);
        return true;
    }

    /**
     * Nearest alive, non-void, unvisited, lit-enough entity within 15 blocks of the previous
     * victim. Exempt players and players failing the sight check are skipped. Ties keep the first
     * entry found.
     */
    private LivingEntity eonNextBounceTarget(LivingEntity from, Set<Integer> visited) {
        LivingEntity best = null;
        double bestD = Double.MAX_VALUE;
        List<LivingEntity> list = m_9236_().m_45976_(LivingEntity.class,
                from.m_20191_().m_82400_(BOUNCE_RADIUS));
        for (LivingEntity le : list) {
            if (le != this && le != from && le.m_6084_() && !VoidCreature.isVoid(le)
                    && !visited.contains(le.m_19879_()) && eonBeamLightOk(le)) {
                if (le instanceof Player bouncePlayer) {
                    if (bouncePlayer.m_7500_() || bouncePlayer.m_5833_()) continue;
                    if (!m_142582_(bouncePlayer)) continue;
                }
                double d = le.m_20280_(from);
                if (d > 15 * 15) continue;
                if (d >= bestD) continue;
                bestD = d;
                best = le;
            }
        }
        return best;
    }


    /**
     * Moves by the current motion, then damps it to 93%. A steady push of p per tick therefore
     * settles near p/0.07.
     */
    private void eonApplyMotion() {
        m_6478_(MoverType.SELF, m_20184_());
        m_20256_(m_20184_().m_82490_(0.93));
    }

    /**
     * Adjusts vertical speed only every 5 ticks and only beyond a 0.8-block error. For example, 10
     * blocks low at speed 0.1 gives min(0.1, 0.8) = 0.1, so vy becomes vy*0.7 + 0.06.
     */
    private void eonClimbTo(double targetY, double speed) {
        if (f_19797_ % 5 != 0) return;
        double dy = targetY - m_20186_();
        if (Math.abs(dy) < 0.8) return;
        Vec3 v = m_20184_();
        double add = Math.min(speed, Math.abs(dy) * 0.08);
        m_20334_(v.f_82479_, v.f_82480_ * 0.7 + Math.signum(dy) * add * 0.6, v.f_82481_);
    }

    /**
     * Moves the goal point along a circle by 0.03 radians per call and steers toward it
     * horizontally. 80% of the old motion is blended with 0.35 × a unit step of length speed, and
     * vertical motion is left alone.
     */
    private void eonOrbit(double cx, double cz, double radius, double speed) {
        eonAngle += 0.03;
        double px = cx + Math.cos(eonAngle) * radius;
        double pz = cz + Math.sin(eonAngle) * radius;
        Vec3 want = new Vec3(px - m_20185_(), 0.0, pz - m_20189_());
        if (want.m_82556_() > 1e-4) want = want.m_82541_().m_82490_(speed);
        Vec3 v = m_20184_();
        m_20334_(v.f_82479_ * 0.8 + want.f_82479_ * 0.35, v.f_82480_, v.f_82481_ * 0.8 + want.f_82481_ * 0.35);
    }

    /**
     * Direction to the target's mid-height. With no live target it keeps the current heading, or
     * +z when motion is nearly zero.
     */
    private Vec3 eonAimUnit(LivingEntity target) {
        if (target == null || !target.m_6084_()) {
            Vec3 v = m_20184_();
            return v.m_82556_() < 1e-6 ? new Vec3(0, 0, 1) : v.m_82541_();
        }
        double tx = target.m_20185_(), ty = target.m_20186_() + target.m_20206_() * 0.5, tz = target.m_20189_();
        if (!(target instanceof Player)) {
            // lead non-player targets by their current velocity
            double dist = Math.sqrt(m_20280_(target));
            // Non-players are led by their motion for the estimated flight time, capped at 8
            // ticks. At 20 blocks, 20/1.55 ≈ 12.9 is clamped to 8.
            double lead = Mth.m_14008_(dist / DASH_SPEED, 0.0, 8.0);
            tx += target.m_20184_().f_82479_ * lead;
            ty += target.m_20184_().f_82480_ * lead;
            tz += target.m_20184_().f_82481_ * lead;
        }
        Vec3 aim = new Vec3(tx - m_20185_(), ty - m_20186_(), tz - m_20189_());
        if (aim.m_82556_() < 1e-6) return new Vec3(0, 0, 1);
        return aim.m_82541_();
    }

    // first solid, fluid-free block below, cached per tick
    private double eonProbeGroundY() {
        if (eonProbeTick == f_19797_) return eonProbeCache;
        eonProbeTick = f_19797_;
        int low = m_9236_().m_141937_();
        int y0 = Mth.m_14107_(m_20186_());
        // If nothing qualifies within 61 blocks or above the minimum build height, it keeps the
        // previously known ground, or negative infinity when none is known, and callers then skip
        // ground logic.
        double result = eonGroundKnown ? eonGroundY : Double.NEGATIVE_INFINITY;
        for (int i = 0; i <= 60; i++) {
            int y = y0 - i;
            if (y < low) break;
            eonProbePos.m_122178_(m_146903_(), y, m_146907_());
            BlockState st = m_9236_().m_8055_(eonProbePos);
            if (!st.m_60795_() && st.m_60819_().m_76178_()) {
                result = y + 1.0;
                break;
            }
        }
        eonProbeCache = result;
        return result;
    }

    /**
     * Lifts the dasher back to the floor and cancels downward motion. The floor is ground+1.2, but
     * can drop to the locked target's top minus 0.1, never below ground+0.05. With ground 64 and a
     * target top of 64.9, the floor becomes 64.8.
     */
    private void eonKeepOutOfGround() {
        double groundY = eonProbeGroundY();
        if (Double.isInfinite(groundY)) return;
        double floorY = groundY + DASH_FLOOR;
        LivingEntity locked = eonLockedTarget();
        if (locked != null) {
            // allow dipping just below the target's top so low targets can still be hit
            double want = locked.m_20191_().f_82292_ - 0.1;
            if (want < floorY) floorY = Math.max(groundY + 0.05, want);
        }
        if (m_20186_() >= floorY) return;
        m_6034_(m_20185_(), floorY, m_20189_());
        Vec3 v = m_20184_();
        if (v.f_82480_ < 0) m_20334_(v.f_82479_, 0, v.f_82481_);
    }

    // turns "from" towards "to" by at most maxRad around their common axis
    private static Vec3 eonRotateTowards(Vec3 from, Vec3 to, double maxRad) {
        Vec3 a = from.m_82541_();
        Vec3 b = to.m_82541_();
        double dot = Mth.m_14008_(a.m_82526_(b), -1.0, 1.0);
        double angle = Math.acos(dot);
        // When the angle is already within the limit, the target direction is returned as is.
        // Opposite or parallel vectors fall back to an axis through world up, or to x.
        if (angle < 1e-4 || angle <= maxRad) return b;
        Vec3 axis = a.m_82537_(b);
        if (axis.m_82556_() < 1e-8) {
            axis = a.m_82537_(new Vec3(0, 1, 0));
            if (axis.m_82556_() < 1e-6) axis = new Vec3(1, 0, 0);
        }
        axis = axis.m_82541_();
        double c = Math.cos(maxRad), s = Math.sin(maxRad);
        // Rotates a about the unit axis by maxRad using the axis-angle formula. It is renormalised
        // to guard against drift.
        Vec3 rotated = a.m_82490_(c).m_82549_(axis.m_82537_(a).m_82490_(s))
                .m_82549_(axis.m_82490_(axis.m_82526_(a) * (1.0 - c)));
        return rotated.m_82541_();
    }

    /**
     * Sets yaw and the two body and head yaw fields straight toward the target, with pitch toward
     * its mid-height. It skips when the target is directly above or below.
     */
    private void eonForceFace(LivingEntity target) {
        double dx = target.m_20185_() - m_20185_();
        double dy = target.m_20186_() + target.m_20206_() * 0.5 - m_20186_();
        double dz = target.m_20189_() - m_20189_();
        double hd = Math.sqrt(dx * dx + dz * dz);
        if (hd < 1e-4) return;
        float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0f;
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, hd));
        m_146922_(yaw);
        f_20883_ = yaw;
        f_20885_ = yaw;
        m_146926_(pitch);
    }

    /**
     * The beam state keeps the facing set by eonForceFace. Otherwise it faces the lock while
     * dashing, the target while hovering, or the horizontal motion, and skips nearly zero vectors.
     */
    private void eonFace(LivingEntity target) {
        if (eonState() == ST_BEAM) return;
        LivingEntity locked = eonLockedTarget();
        double vx, vz;
        if (isDashing() && locked != null) {
            vx = locked.m_20185_() - m_20185_();
            vz = locked.m_20189_() - m_20189_();
        } else if (eonState() == ST_HOVER && target != null) {
            vx = target.m_20185_() - m_20185_();
            vz = target.m_20189_() - m_20189_();
        } else {
            vx = m_20184_().f_82479_;
            vz = m_20184_().f_82481_;
        }
        if (vx * vx + vz * vz < 1e-4) return;
        float yaw = (float) Math.toDegrees(Math.atan2(vz, vx)) - 90.0f;
        m_146922_(yaw);
        f_20883_ = yaw;
        f_20885_ = yaw;
    }

    /**
     * Refuses any player who fails the m_142582_ sight check. That covers both the full scan and
     * the retaliation goal.
     */
    @Override
    public void m_6710_(LivingEntity target) {
        if (target instanceof Player p && !m_142582_(p)) return;
        super.m_6710_(target);
    }

    @Override public boolean m_6094_() { return false; }

    @Override protected SoundEvent m_7515_() { return EonExtraSounds.SKYCLEAVER_IDLE.get(); }
    @Override protected SoundEvent m_7975_(DamageSource source) { return EonExtraSounds.SKYCLEAVER_HURT.get(); }
    @Override protected SoundEvent m_5592_() { return EonExtraSounds.SKYCLEAVER_DEATH.get(); }
    @Override public int m_8100_() { return 300; }
    @Override protected float m_6121_() { return 0.55f; }

    private void eonFlapSound() {
        m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                EonExtraSounds.SKYCLEAVER_FLAP.get(), this.m_5720_(), 0.42f, 0.9f);
    }

    private void eonWingFx() {
        if (eonState() == ST_PREP) return;
        if (f_19797_ % 3 != 0) return;
        double s = 2.2;
        double yaw = Math.toRadians(m_146908_());
        double rx = -Math.cos(yaw), rz = -Math.sin(yaw);
        double y = m_20186_() + 0.3;
        for (int i = 0; i < 2; i++) {
            double ox = (m_217043_().m_188500_() - 0.5) * 0.22;
            double oy = (m_217043_().m_188500_() - 0.5) * 0.14;
            double oz = (m_217043_().m_188500_() - 0.5) * 0.22;
            m_9236_().m_7106_(ParticleTypes.f_123757_,
                    m_20185_() + rx * s + ox, y + oy, m_20189_() + rz * s + oz, 0, -0.004, 0);
            m_9236_().m_7106_(ParticleTypes.f_123757_,
                    m_20185_() - rx * s + ox, y + oy, m_20189_() - rz * s + oz, 0, -0.004, 0);
        }
    }

    private void eonDashFx() {
        if (m_9236_() instanceof ServerLevel serverLevel) {
            if (!EonPerf.fxVisible(this)) return;
            serverLevel.m_8767_(ParticleTypes.f_235898_, m_20185_(), m_20186_() + 0.3, m_20189_(),
                    3, 0.5, 0.25, 0.5, 0.01);
            serverLevel.m_8767_(ParticleTypes.f_123760_, m_20185_(), m_20186_() + 0.3, m_20189_(),
                    2, 0.6, 0.3, 0.6, 0.05);
        }
    }


    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar regs) {
        regs.add(new AnimationController<>(this, "main", 3, state -> {
            switch (eonState()) {
                case ST_PREP:  return state.setAndContinue(A_PREP);
                case ST_DASH:  return state.setAndContinue(A_DASH);
                case ST_CLIMB: return state.setAndContinue(A_DASH);
                case ST_OVER:  return state.setAndContinue(A_OVER);
                case ST_BEAM:  return state.setAndContinue(A_BEAM);
                default:       return state.setAndContinue(A_FLY);
            }
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /**
     * Only runs when EonPerf.active allows. It forces a scan when the target is missing, dead,
     * beyond 108 blocks or an out-of-sight player. Otherwise, since it is called every 20 ticks,
     * the %60 test rescans once every 60 ticks.
     */
    private boolean eonNeedFullScan() {
        if (!EonPerf.active(this)) return false;
        LivingEntity cur = m_5448_();
        if (cur == null || !cur.m_6084_() || m_20280_(cur) > 108.0 * 108.0) return true;
        if (cur instanceof Player curPlayer && !m_142582_(curPlayer)) return true;
        return f_19797_ % 60 == 0;
    }

    // air units take priority; otherwise the ground target with the highest max health
    private void eonFindTarget() {
        LivingEntity bestAir = null;
        LivingEntity bestGround = null;
        double dAir = Double.MAX_VALUE;
        float bestGroundHp = -1;
        double bestGroundDist = Double.MAX_VALUE;
        double range = 108.0 * 108.0;
        // The scan box is 108 blocks horizontally and 48 vertically, then trimmed to a 108-block
        // sphere. Players must pass the sight check, and non-players beyond 42 blocks must too.
        // Same-type mobs and void creatures are skipped.
        List<LivingEntity> list = m_9236_().m_45976_(LivingEntity.class,
                eonScanBox(108.0, 48.0));
        for (LivingEntity le : list) {
            if (le == this || !le.m_6084_() || le.m_6095_() == this.m_6095_() || VoidCreature.isVoid(le)) continue;
            double d = m_20280_(le);
            if (d > range) continue;
            if (le instanceof Player p) {
                if (p.m_7500_() || p.m_5833_() || !m_142582_(p)) continue;
            } else if (d > 42.0 * 42.0 && !m_142582_(le)) continue;
            // The nearest air unit is kept. For ground candidates, higher max health wins, and
            // equal health falls back to the nearer one.
            if (eonIsAirUnit(le)) {
                if (d < dAir) { dAir = d; bestAir = le; }
            } else {
                float hp = le.m_21233_();
                if (hp > bestGroundHp || (hp == bestGroundHp && d < bestGroundDist)) {
                    bestGroundHp = hp;
                    bestGroundDist = d;
                    bestGround = le;
                }
            }
        }
        eonCachedAirId = bestAir == null ? 0 : bestAir.m_19879_();
        if (bestAir != null) {
            m_6710_(bestAir);
        } else if (bestGround != null) {
            m_6710_(bestGround);
        } else {
            LivingEntity cur = m_5448_();
            if (cur == null || !cur.m_6084_() || m_20280_(cur) > range
                    || (cur instanceof Player curPlayer && !m_142582_(curPlayer))) {
                m_6710_(null);
            }
        }
    }

    private AABB eonScanBox(double horizontal, double vertical) {
        return new AABB(m_20185_() - horizontal, m_20186_() - vertical, m_20189_() - horizontal,
                m_20185_() + horizontal, m_20186_() + vertical, m_20189_() + horizontal);
    }

    /**
     * Resolves the cached id each time and clears it when the entity is gone, dead, void or beyond
     * 108 blocks. Lookup exceptions are logged through EonLog.swallow and treated as none.
     */
    private LivingEntity eonAirUnitNearby() {
        if (eonCachedAirId == 0) return null;
        try {
            Entity cached = m_9236_().m_6815_(eonCachedAirId);
            if (!(cached instanceof LivingEntity le) || !le.m_6084_()
                    || VoidCreature.isVoid(le)) {
                eonCachedAirId = 0;
                return null;
            }
            if (m_20280_(le) > 108.0 * 108.0) {
                eonCachedAirId = 0;
                return null;
            }
            return le;
        } catch (Exception ignored) {
            EonLog.swallow("SkycleaverPhantom#4", ignored);
            return null;
        }
    }

    /**
     * Checks up to 9 blocks below. The entity is airborne when the first block found is more than
     * 4 blocks under its feet, or when all 9 are empty. For example, standing at y 70 over a block
     * at y 64 gives 70 - 65 = 5, so it is an air unit. An exception counts as not airborne.
     */
    public static boolean eonIsAirUnit(LivingEntity e) {
        try {
            Level level = e.m_9236_();
            for (int i = 0; i <= 8; i++) {
                BlockPos p = BlockPos.m_274561_(e.m_20185_(), e.m_20186_() - i, e.m_20189_());
                if (!level.m_8055_(p).m_60795_()) {
                    return (e.m_20186_() - (p.m_123342_() + 1.0)) > 4.0;
                }
            }
            return true;
        } catch (Exception ignored) {
            EonLog.swallow("SkycleaverPhantom#3", ignored);
            return false;
        }
    }

    /**
     * Resolves eonLockId to a live living entity, or null, including when the id is 0 or the
     * lookup throws.
     */
    private LivingEntity eonLockedTarget() {
        if (eonLockId == 0) return null;
        try {
            Entity e = m_9236_().m_6815_(eonLockId);
            if (!(e instanceof LivingEntity le) || !le.m_6084_()) return null;
            return le;
        } catch (Exception ignored) {
            EonLog.swallow("SkycleaverPhantom#2", ignored);
            return null;
        }
    }

    /**
     * Scans up to 80 blocks down for the first qualifying block. Without one it assumes ground 40
     * below, but not under the minimum height. On any throwable it assumes 20 below. In every case
     * the ground is marked known.
     */
    private void eonScanGround() {
        eonGroundKnown = true;
        try {
            int low = m_9236_().m_141937_();
            for (int i = 0; i < 80; i++) {
                BlockPos p = new BlockPos(m_146903_(), m_146904_() - i, m_146907_());
                if (p.m_123342_() <= low) break;
                BlockState st = m_9236_().m_8055_(p);
                if (!st.m_60795_() && st.m_60819_().m_76178_()) {
                    eonGroundY = p.m_123342_() + 1.0;
                    return;
                }
            }
            eonGroundY = Math.max(low, m_20186_() - 40.0);
        } catch (Throwable ignored) {
            eonGroundY = m_20186_() - 20.0;
        }
    }

    /**
     * Height above the last known ground. Before any scan it reports 999, which makes the climb
     * end on its first tick.
     */
    public double eonHeight() {
        return !eonGroundKnown ? 999.0 : (m_20186_() - eonGroundY);
    }


    // loose flocking with nearby phantoms: drift towards the group, push apart when too close
    private void eonGroup() {
        if (f_19797_ % 10 != 0) return;
        double ax = 0, az = 0;
        int n = 0;
        for (JiranPhantom jiran : m_9236_().m_45976_(JiranPhantom.class,
                m_20191_().m_82400_(24.0))) {
            if (!jiran.m_6084_()) continue;
            ax += jiran.m_20185_(); az += jiran.m_20189_(); n++;
        }
        for (ShadowSkimPhantom other : m_9236_().m_45976_(
                ShadowSkimPhantom.class, m_20191_().m_82400_(24.0))) {
            if (!other.m_6084_()) continue;
            ax += other.m_20185_(); az += other.m_20189_(); n++;
        }
        for (SkycleaverPhantom me : m_9236_().m_45976_(SkycleaverPhantom.class,
                m_20191_().m_82400_(24.0))) {
            if (me == this || !me.m_6084_()) continue;
            ax += me.m_20185_(); az += me.m_20189_(); n++;
        }
        // The centroid covers three phantom types within 24 blocks. Beyond 10 blocks it pulls in
        // at 0.02 per call, and under 4 blocks it pushes out at 0.05. Calls run every 10 ticks.
        if (n == 0) return;
        ax /= n;
        az /= n;
        double d = Math.sqrt((ax - m_20185_()) * (ax - m_20185_()) + (az - m_20189_()) * (az - m_20189_()));
        Vec3 v = m_20184_();
        if (d > 10.0) {
            m_20334_(v.f_82479_ + (ax - m_20185_()) / d * 0.02, v.f_82480_, v.f_82481_ + (az - m_20189_()) / d * 0.02);
        } else if (d < 4.0 && d > 0.01) {
            m_20334_(v.f_82479_ - (ax - m_20185_()) / d * 0.05, v.f_82480_, v.f_82481_ - (az - m_20189_()) / d * 0.05);
        }
    }

    /**
     * Always uses the ASCENDED roar profile. If the roar throws, the cooldown falls back to 200
     * ticks.
     */
    private void eonRoar() {
        try {
            DarkRoar.Profile profile = DarkRoar.profileFor(VoidTier.ASCENDED);
            eonRoarCd = DarkRoar.lightAdjustedCooldown(this, profile);
            DarkRoar.release(this, profile);
        } catch (Throwable ignored) {
            eonRoarCd = 200;
        }
    }

    /**
     * Every non-void living entity caught by the roar, other than this mob, gets a 160-tick heavy
     * press.
     */
    @Override
    public void afterDarkRoar(LivingEntity source, List<LivingEntity> affected) {
        for (LivingEntity le : affected) {
            if (le == this || le == null || !le.m_6084_() || VoidCreature.isVoid(le)) continue;
            EonHeavyPress.apply(le, 160, this);
        }
    }

    // breaks the brightest breakable light source nearby
    private void eonBreakLightSource() {
        BlockPos origin = m_20183_();
        BlockPos best = null;
        int bestEmit = 0;
        for (int dx = -8; dx <= 8; dx++) {
            for (int dy = -6; dy <= 6; dy++) {
                for (int dz = -8; dz <= 8; dz++) {
                    BlockPos p = origin.m_7918_(dx, dy, dz);
                    BlockState st = m_9236_().m_8055_(p);
                    int emit = st.m_60791_();
                    if (emit > bestEmit && !st.m_60795_() && st.m_60800_(m_9236_(), p) >= 0.0f) {
                        best = p;
                        bestEmit = emit;
                    }
                }
            }
        }
        if (best != null) m_9236_().m_46953_(best, true, this);
    }

    /**
     * Runs only when light changed since the last call. It swaps both modifiers by their fixed
     * UUIDs, giving a MULTIPLY_TOTAL of -levels × penalty per level. At zero levels it leaves them
     * removed.
     */
    private void updateLightAttributeModifiers() {
        int light = VoidTier.ambientLight(this);
        if (light == eonCachedLight) return;
        eonCachedLight = light;
        VoidTier tier = getVoidTier();
        int levels = tier.lightPenaltyLevels(light);
        AttributeInstance speed = m_21051_(Attributes.f_22279_);
        if (speed != null) {
            speed.m_22120_(SPEED_UUID);
            if (levels > 0) {
                speed.m_22118_(new AttributeModifier(SPEED_UUID, "void_light_speed_penalty",
                        -levels * tier.getSpeedPenaltyPerLevel(), AttributeModifier.Operation.MULTIPLY_TOTAL));
            }
        }
        AttributeInstance attack = m_21051_(Attributes.f_22281_);
        if (attack != null) {
            attack.m_22120_(ATTACK_UUID);
            if (levels > 0) {
                attack.m_22118_(new AttributeModifier(ATTACK_UUID, "void_light_attack_penalty",
                        -levels * tier.getAttackPenaltyPerLevel(), AttributeModifier.Operation.MULTIPLY_TOTAL));
            }
        }
    }

    /**
     * Finds a non-clone with the stored UUID within 256 blocks. Returns null for non-clones, for a
     * missing key or when the parent is out of range or unloaded.
     */
    private SkycleaverPhantom eonParent() {
        if (!isClone()) return null;
        CompoundTag tag = getPersistentData();
        if (!tag.m_128403_(K_CLONE_PARENT)) return null;
        UUID id = tag.m_128342_(K_CLONE_PARENT);
        List<SkycleaverPhantom> found = m_9236_().m_6443_(SkycleaverPhantom.class,
                m_20191_().m_82400_(CLONE_LINK_RANGE), p -> !p.isClone() && p.m_20148_().equals(id));
        return found.isEmpty() ? null : found.get(0);
    }

    // a dying clone hurts its parent; a dying parent dismisses its clones
    @Override
    public void m_6667_(DamageSource source) {
        // On the server, a dying clone deals its parent 10% of the parent's max health as true
        // damage. A dying parent dismisses each clone in range whose stored UUID matches. The
        // normal death handling runs afterwards in both cases.
        if (!m_9236_().m_5776_()) {
            if (isClone()) {
                SkycleaverPhantom parent = eonParent();
                if (parent != null && parent.m_6084_()) {
                    TrueDamageEntry.apply(parent, parent.m_21233_() * CLONE_DEATH_PARENT_PENALTY);
                }
            } else {
                for (SkycleaverPhantom clone : m_9236_().m_6443_(SkycleaverPhantom.class,
                        m_20191_().m_82400_(CLONE_LINK_RANGE), SkycleaverPhantom::isClone)) {
                    if (m_20148_().equals(clone.getPersistentData().m_128342_(K_CLONE_PARENT))) {
                        clone.eonVanish();
                    }
                }
            }
        }
        super.m_6667_(source);
    }

    /**
     * Three damage types are ignored outright. Radiance damage passes through both phase
     * invulnerability and the dodge. Any other hit can be dodged at the tier's light-based chance,
     * which starts phase ticks and cancels the damage.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (source.m_276093_(DamageTypes.f_268612_)
                || source.m_276093_(DamageTypes.f_268722_)
                || source.m_276093_(DamageTypes.f_268613_)) {
            return false;
        }
        boolean radiance = RadianceDamage.isRadiance(source);
        if (isPhaseInvulnerable() && !radiance) return false;
        if (!radiance) {
            VoidTier tier = getVoidTier();
            int light = VoidTier.ambientLight(this);
            float chance = tier.computeDodgeChance(light);
            if (chance > 0 && m_217043_().m_188501_() < chance) {
                setPhaseInvulnTicksRemaining(tier.getDodgeInvulnTicks());
                EonPhaseDodgeFx.burst(this);
                onPhaseDodge();
                return false;
            }
        }
        return super.m_6469_(source, amount);
    }

    /**
     * Fall damage is always refused.
     */
    public boolean m_142535_(float fallDistance, float damageMultiplier, DamageSource source) {
        return false;
    }

    @Override
    public boolean m_5825_() {
        return true;
    }

    @Override
    public boolean m_6040_() {
        return true;
    }

    /**
     * Always returns false for any distance.
     */
    @Override
    public boolean m_6785_(double distance) {
        return false;
    }

    /**
     * During dash and climb the state methods move the entity directly, so normal travel is
     * skipped to keep it from adding a second movement step.
     */
    @Override
    public void m_7023_(Vec3 travelVector) {
        if (isDashing()) return;
        super.m_7023_(travelVector);
    }

}
