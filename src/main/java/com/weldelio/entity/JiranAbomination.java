/*
 * Runs a hostile void mob whose server-side AI is a small state machine. A synced state byte holds
 * the current action, and each tick the matching handler runs its wind-up, hit frame and return to
 * idle. When idle, the mob chooses a roar, slam, charge, leap or basic attack from the target
 * distance and its cooldowns, or else paths and digs toward the target. Every attack goes through
 * one hit routine that applies physical damage, light-scaled true damage, knockback, infection and
 * tear. Light is sampled once a second; while it brings penalty levels, the mob moves slower,
 * three cooldowns recover at half speed and true damage drops. In darkness, incoming hits may
 * instead trigger a short phase dodge.
 */
package com.weldelio.entity;

import com.weldelio.combat.DynamicDamageCap;
import com.weldelio.combat.EonPhaseDodgeFx;
import com.weldelio.combat.RadianceDamage;
import com.weldelio.combat.TrueDamage;
import com.weldelio.combat.VoidCreature;
import com.weldelio.combat.VoidInfection;
import com.weldelio.combat.VoidPassThrough;
import com.weldelio.combat.VoidTier;
import com.weldelio.effect.ConcealmentEffect;
import com.weldelio.effect.FuryBuff;
import com.weldelio.entity.ai.NothingnessTargetGoal;
import com.weldelio.entity.ai.SeekDarknessGoal;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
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
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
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
 * The Jianran Abomination: a light-sensitive void monster that swings,
 * slams, charges and leaps at its target, digs through blocks in its way,
 * and grows weaker and slower in light.
 */
public class JiranAbomination extends Monster implements VoidCreature, GeoEntity {

    // ────────────────── 外形 ──────────────────

    public JiranAbomination(EntityType<? extends JiranAbomination> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // The 80 here is the base max health that the greed modifier adds to, and the 0.27 is the
        // base speed that the light penalty multiplies. The last entry adds 1.0 to the mob's step
        // height through Forge's attribute.
        return Monster.m_33035_()
            .m_22268_(Attributes.f_22276_, 80.0)
            .m_22268_(Attributes.f_22284_, 12.0)
            .m_22268_(Attributes.f_22281_, 12.0)
            .m_22268_(Attributes.f_22279_, 0.27)
            .m_22268_(Attributes.f_22277_, 48.0)
            .m_22268_(Attributes.f_22278_, 1.0)
            .m_22268_(ForgeMod.STEP_HEIGHT_ADDITION.get(), 1.0);
    }

    // ────────────────── 同步数据 ──────────────────

    private static final EntityDataAccessor<Integer> DATA_PHASE =
        SynchedEntityData.m_135353_(JiranAbomination.class, EntityDataSerializers.f_135028_);
    /**
     * Holds one of the ST_* codes. Every write in this class happens on the server tick path, and
     * the synced value lets the client choose animations and the ambient sound.
     */
    private static final EntityDataAccessor<Byte> DATA_STATE =
        SynchedEntityData.m_135353_(JiranAbomination.class, EntityDataSerializers.f_135027_);

    /**
     * Both accessors must be registered here with their defaults before any get or set, so the
     * phase counter starts at 0 and the state starts at idle.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(DATA_PHASE, 0);
        f_19804_.m_135372_(DATA_STATE, (byte) 0);
    }

    // ────────────────── 虚空尊严 ──────────────────

    @Override
    public int getPhaseInvulnTicksRemaining() {
        // The phase counter lives in synced data rather than a field, and the server tick lowers
        // it by one each tick until it reaches 0.
        return f_19804_.m_135370_(DATA_PHASE);
    }

    @Override
    public void setPhaseInvulnTicksRemaining(int ticks) {
        f_19804_.m_135381_(DATA_PHASE, ticks);
    }

    @Override
    public VoidTier getVoidTier() {
        // This tier supplies the light threshold used for dodging and darkness seeking, plus the
        // per-level penalty used for speed and damage.
        return VoidTier.ASCENDED;
    }

    // ────────────────── AI 目标与动作 ──────────────────

    @Override
    protected void m_8099_() {
        // A lower number means a higher priority. Floating beats seeking darkness, which beats
        // strolling. For targets, retaliation comes first, then the NothingnessTargetGoal within
        // 48 blocks, then the nearest player.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(6, new SeekDarknessGoal(this, 1.0, getVoidTier().getLightThreshold(), false));
        this.f_21345_.m_25352_(7, new WaterAvoidingRandomStrollGoal(this, 1.0));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NothingnessTargetGoal(this, 48.0));
        this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    // ────────────────── 声音 ──────────────────

    // swing sound
    public static final SoundEvent SOUND_SWING = SoundEvent.m_262824_(
        new ResourceLocation("echo_of_nothingness", "jianran_swing"));

    // attack-hit sound (Ravager attack), looked up in the registry; falls
    // back to a fresh event for the same id if the lookup fails or is empty
    public static final SoundEvent SOUND_ATTACK_HIT = eonRavagerAttack();

    private static SoundEvent eonRavagerAttack() {
        SoundEvent snd = null;
        // This runs during static initialisation, so any throwable from the lookup is swallowed to
        // keep the class loadable.
        try {
            snd = net.minecraft.core.registries.BuiltInRegistries.f_256894_
                .m_7745_(new ResourceLocation("entity.ravager.attack"));
        } catch (Throwable ignored) {}
        if (snd == null || snd.m_11660_().m_135815_().equals("empty")) {
            snd = SoundEvent.m_262824_(new ResourceLocation("entity.ravager.attack"));
        }
        return snd;
    }

    // slam impact
    public static final SoundEvent SOUND_SLAM = SoundEvent.m_262824_(
        new ResourceLocation("echo_of_nothingness", "jianran_slam"));

    @Override
    protected SoundEvent m_7515_() {
        // Reads the synced state, so the check gives the same answer on client and server. A null
        // result means no ambient sound during the charge wind-up or the dash.
        byte st = f_19804_.m_135370_(DATA_STATE);
        if (st == ST_CHARGE_PREP || st == ST_CHARGE) return null;
        return SoundEvents.f_12356_;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12360_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_12359_;
    }

    @Override
    public float m_6100_() {
        // Fixed at 0.8, matching the pitch passed to every other sound call in this class.
        return 0.8F;
    }

    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        this.m_5496_(SoundEvents.f_12361_, 0.85F, 0.8F);
    }

    // ────────────────── 持久数据 ──────────────────

    @Override
    public void m_7380_(CompoundTag tag) {
        // Only greedBonus is persisted. State, phase ticks and all cooldowns restart from their
        // field defaults after a reload.
        super.m_7380_(tag);
        tag.m_128405_("EonGreed", this.greedBonus);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // A missing key reads as 0. eonApplyGreed removes any modifier with the same UUID before
        // adding, so the bonus is never applied twice.
        this.greedBonus = tag.m_128451_("EonGreed");
        eonApplyGreed();
    }

    /**
     * Phase dodge: while phased, only radiance damage gets through. In
     * darkness, a hit has a 35% chance (with a cooldown) to be dodged by
     * phasing out for a short while.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // While phased, every non-radiance hit is cancelled and reported through fireDodgeEvents.
        // Radiance damage skips both branches and reaches the normal damage path.
        if (isPhaseInvulnerable() && !RadianceDamage.isRadiance(source)) {
            RadianceDamage.fireDodgeEvents(this, source, amount);
            return false;
        }
        // The dodge roll happens only on the server, for positive non-radiance damage, with the
        // dodge cooldown expired and light at or below the tier threshold. On average, 35 of every
        // 100 qualifying hits dodge.
        if (!this.m_9236_().m_5776_() && amount > 0.0F
                && !RadianceDamage.isRadiance(source)
                && phaseDodgeCd <= 0
                && VoidTier.ambientLight(this) <= getVoidTier().getLightThreshold()
                && f_19796_.m_188501_() < 0.35F) {
            // Starts 14 phased ticks, which the tick counts down. A hit landing during those ticks
            // is cancelled by the first branch even though the dodge cooldown is still running.
            setPhaseInvulnTicksRemaining(14);
            EonPhaseDodgeFx.burst(this);
            RadianceDamage.pierceRadiance(this, source, amount);
            // This cooldown is checked only by the roll above, so for 60 ticks after a dodge no
            // new dodge can start.
            phaseDodgeCd = 60;
            if (this.m_9236_() instanceof net.minecraft.server.level.ServerLevel sl) {
                sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123760_,
                    this.m_20185_(), this.m_20186_() + 1.2, this.m_20189_(), 30, 0.8, 1.0, 0.8, 0.25);
            }
            // Returning false reports that the hit was not applied.
            return false;
        }
        return super.m_6469_(source, amount);
    }

    // ────────────────── §AI常量 ──────────────────

    // basic attack
    private static final double ATTACK_TRIGGER = 3.3;
    /**
     * The hit radius is wider than the 3.3 trigger distance, so a target that steps back a little
     * during the wind-up can still be struck. It is measured from a point 1 block above the feet.
     */
    private static final double ATTACK_REACH = 3.8;
    private static final float ATTACK_PHYS = 12.0F;
    private static final float ATTACK_TRUE = 1.5F;
    private static final int ATTACK_TICKS = 20;
    /**
     * Damage lands on tick 14 of the 20-tick swing.
     */
    private static final int ATTACK_HIT = 14;
    /**
     * Stored through FuryBuff.cd when the swing starts. In light it only falls every other tick,
     * so an unadjusted 22 takes 44 ticks to clear.
     */
    private static final int ATTACK_CD = 22;

    // ground slam
    private static final double SLAM_TRIGGER = 3.5;
    /**
     * Radius around a point 1 block ahead along the look vector and 0.6 above the feet.
     */
    private static final double SLAM_AOE = 3.8;
    private static final float SLAM_PHYS = 25.0F;
    private static final float SLAM_TRUE = 3.0F;
    private static final int SLAM_TICKS = 33;
    /**
     * The impact lands on tick 25 of the 33-tick slam.
     */
    private static final int SLAM_HIT = 25;
    private static final int SLAM_CD = 180;
    /**
     * Vertical velocity given to slam victims; slams pass launch=true, so the sideways push is
     * fixed at 0.15.
     */
    private static final double SLAM_LAUNCH = 1.02;

    // charge
    private static final double CHARGE_TRIGGER = 16.0;
    /**
     * Target horizontal speed; each dash tick the velocity closes 40% of the gap toward it.
     */
    private static final double CHARGE_SPEED = 1.1;
    private static final float CHARGE_PHYS = 5.0F;
    private static final float CHARGE_TRUE = 2.0F;
    private static final int CHARGE_PREP_TICKS = 15;
    /**
     * The dash ends once stateTicks exceeds this, giving 60 ticks unless a target switch resets
     * the count.
     */
    private static final int CHARGE_TICKS = 60;
    private static final int CHARGE_CD = 300;

    // leap
    private static final double LEAP_TRIGGER = 24.0;
    private static final int LEAP_PREP_TICKS = 17;
    private static final int LEAP_CD = 200;
    private static final int LEAP_LAND_TICKS = 15;
    /**
     * The landing blow lands on tick 8 of the 15-tick landing state.
     */
    private static final int LEAP_LAND_HIT = 8;
    private static final double LEAP_SLAM_AOE = 3.5;
    private static final double LEAP_SLAM_LAUNCH = 0.94;
    private static final float LEAP_SLAM_PHYS = 15.0F;
    private static final float LEAP_SLAM_TRUE = 3.0F;

    // passive touch / digging
    private static final float TOUCH_PHYS = 4.0F;
    private static final float TOUCH_TRUE = 1.0F;
    private static final int TOUCH_INTERVAL = 2;
    // digging: only blocks with hardness below DIG_HARDNESS
    private static final int DIG_INTERVAL = 10;
    /**
     * The checks that use this also reject negative hardness, so unbreakable blocks are never dug.
     */
    private static final float DIG_HARDNESS = 10.0F;

    // roar: damage grows the darker it is around each victim
    private static final int ROAR_CD = 200;
    /**
     * Also the radius of the roar's victim sphere.
     */
    private static final double ROAR_RANGE = 16.0;

    // infection / tear
    private static final int INF_I_25 = 500;
    /**
     * Durations in ticks; each suffix is the same span in seconds at 20 ticks per second, for
     * example 500 ticks is 25 seconds and 160 ticks is 8 seconds.
     */
    private static final int INF_I_20 = 400;
    private static final int INF_II_20 = 400;
    private static final int INF_II_10 = 200;
    private static final int TEAR_10 = 200;
    private static final int TEAR_8 = 160;
    private static final int TEAR_5 = 100;

    // greediness
    private static final int GREED_MAX = 80;

    // ────────────────── 状态/计时 ──────────────────

    public static final byte ST_IDLE = 0;
    /**
     * The tick dispatch treats any value not listed, including ST_IDLE, as idle, and each action
     * state sets itself back to ST_IDLE when its count runs out.
     */
    public static final byte ST_ATTACK = 1;
    public static final byte ST_SLAM = 2;
    public static final byte ST_CHARGE_PREP = 3;
    public static final byte ST_CHARGE = 4;
    public static final byte ST_LEAP_PREP = 5;
    public static final byte ST_LEAP_AIR = 6;
    public static final byte ST_LEAP_LAND = 7;

    private final AnimatableInstanceCache animCache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Counts server ticks only; its multiples of 10 and 20 schedule digging, light sampling,
     * ambient seeking and path requests.
     */
    private int aiTick = 0;
    /**
     * Ticks spent in the current state. eonBegin resets it, and so does each transition inside a
     * state, so handlers count up from 1.
     */
    private int stateTicks = 0;
    /**
     * attackCd, chargeCd and leapCd go through eonDec and recover at half speed while lit; the
     * slam and roar cooldowns always fall by one per tick.
     */
    private int attackCd = 0;
    private int chargeCd = 0;
    private int leapCd = 0;
    private int slamCd = 0;
    /**
     * Starts at 100, so no roar can happen in this instance's first 100 server ticks.
     */
    private int roarCd = 100;
    /**
     * Set to 240 when a charge starts; while above 0, no roar can start.
     */
    private int chargeLock = 0;
    /**
     * Dodge cooldown, set to 60 after a dodge and lowered by one each server tick.
     */
    private int phaseDodgeCd = 0;

    /**
     * Fixed UUIDs let each modifier be removed and replaced without stacking copies.
     */
    private static final UUID LIGHT_SPEED_UUID = UUID.fromString("e0e0e0e0-0001-0001-0001-000000000001");
    private static final UUID GREED_UUID = UUID.fromString("e0e0e0e0-0002-0002-0002-000000000002");

    /**
     * Starts at -1, so the first sample normally counts as a change and applies the speed
     * modifier.
     */
    private int cachedLight = -1;
    /**
     * True while the last sample gave at least one penalty level; it slows the three eonDec
     * cooldowns.
     */
    private boolean eonLit = false;

    /** Extra max health gained through eonGreedBonus, capped at GREED_MAX. */
    private int greedBonus = 0;

    /** Targets already hit during the current charge. */
    private final Set<UUID> chargeHit = new HashSet<>();

    /**
     * Set to 25 after a successful path request and counted down; downward digging waits until it
     * reaches 0.
     */
    private int navOkTicks = 0;
    /**
     * Set to 175 when a charge starts and raised to at least 100 on a target switch; like
     * chargeLock, it blocks roars while positive.
     */
    private int eonChargeGuard = 0;

    // ────────────────── 主 tick ──────────────────

    @Override
    public void m_142687_(Entity.RemovalReason eonReason89) {
        // If DynamicDamageCap blocks the removal, the method returns before both the pass-through
        // reset and the base removal, so the entity stays.
        if (DynamicDamageCap.aegisBlockRemove(this, eonReason89)) {
            return;
        }
        VoidPassThrough.eonResetPass(this);
        super.m_142687_(eonReason89);
    }

    @Override
    public void m_8107_() {
        // Pass-through is updated before the base AI step, using whether the mob is charging or
        // mid-leap. The water sink runs afterwards, so its velocity change is the last one applied
        // this step.
        VoidPassThrough.eonUpdatePass171(this, eonPassActive());
        super.m_8107_();
        eonLeapWaterSink();
    }

    /** True while charging or airborne in a leap. */
    private boolean eonPassActive() {
        // Compares against the literal values of ST_CHARGE and ST_LEAP_AIR; any failure reading
        // the synced data counts as not active.
        try {
            int eonSt = this.f_19804_.m_135370_(DATA_STATE);
            return eonSt == 4 /*CHARGE*/ || eonSt == 6 /*LEAP_AIR*/;
        } catch (Throwable eonIgP) {
            return false;
        }
    }

    // leap water sink: after 20 ticks in water mid-leap, it sinks instead
    // of floating
    private int eonWaterTouchTicks = 0;

    /**
     * Server only. While in leap-air, off the ground and in water, it waits 20 ticks, then each
     * tick scales horizontal speed by 0.7, forces vertical speed to -0.3 and moves an extra 0.25
     * down. Breaking any of these conditions resets the counter to 0.
     */
    private void eonLeapWaterSink() {
        if (this.m_9236_().m_5776_()) return;
        boolean __leapAir = f_19804_.m_135370_(DATA_STATE) == ST_LEAP_AIR;
        if (__leapAir && !this.m_20096_() && this.m_20069_()) {
            if (eonWaterTouchTicks < 20) { eonWaterTouchTicks++; return; }
            Vec3 __dmW = this.m_20184_();
            this.m_20334_(__dmW.f_82479_ * 0.7, -0.3, __dmW.f_82481_ * 0.7);
            this.m_6478_(net.minecraft.world.entity.MoverType.SELF, new Vec3(0, -0.25, 0));
            this.m_183634_();
        } else {
            eonWaterTouchTicks = 0;
        }
    }

    @Override
    public boolean m_8028_() {   // despawns in peaceful unless the config backdoor is set
        return super.m_8028_() && !com.weldelio.EchoConfig.PEACEFUL_BACKDOOR.get();
    }

    @Override
    public void m_8119_() {
        // The base tick runs on both sides; everything after the side check is server-only AI.
        super.m_8119_();

        if (this.m_9236_().m_5776_()) return;
        this.aiTick++;

        // Counts the synced phase down by one per tick, so a 14-tick dodge phase ends 14 ticks
        // later.
        if (getPhaseInvulnTicksRemaining() > 0) {
            setPhaseInvulnTicksRemaining(getPhaseInvulnTicksRemaining() - 1);
        }
        if (phaseDodgeCd > 0) phaseDodgeCd--;

        // Light is sampled every 20 ticks, so the speed modifier and eonLit can lag a change in
        // light by up to a second.
        if (aiTick % 20 == 0) eonUpdateLight();

        // eonLit comes from the most recent sample, not the current light.
        attackCd = eonDec(attackCd, eonLit);
        chargeCd = eonDec(chargeCd, eonLit);
        leapCd = eonDec(leapCd, eonLit);
        // Slam and roar cooldowns, the charge lock and guard, and the nav window ignore light.
        if (slamCd > 0) slamCd--;
        if (roarCd > 0) roarCd--;
        if (chargeLock > 0) chargeLock--;
        if (eonChargeGuard > 0) eonChargeGuard--;
        if (navOkTicks > 0) navOkTicks--;

        // The target is read once here and passed to handlers; some handlers read it again after a
        // possible switch.
        LivingEntity target = this.m_5448_();
        eonAmbientSeek(target);

        // Exactly one handler runs per tick, chosen by the synced state.
        byte st = this.f_19804_.m_135370_(DATA_STATE);
        if (st == ST_ATTACK) {
            eonTickAttack();
        } else if (st == ST_SLAM) {
            eonTickSlam();
        } else if (st == ST_CHARGE_PREP) {
            eonTickChargePrep();
        } else if (st == ST_CHARGE) {
            eonTickCharge(target);
        } else if (st == ST_LEAP_PREP) {
            eonTickLeapPrep(target);
        } else if (st == ST_LEAP_AIR) {
            eonTickLeapAir(target);
        } else if (st == ST_LEAP_LAND) {
            eonTickLeapLand();
        } else {
            eonTickIdle(target);
        }

        // Digging around the body runs every 10 ticks in any state, but only when there is a
        // target.
        if (aiTick % 10 == 0 && target != null) {
            eonBreakTouching();
        }
    }

    /**
     * Never goes below 0. When slow, it skips the decrement on even values of the tick counter
     * f_19797_, so a value of 22 takes 44 ticks to clear instead of 22.
     */
    private int eonDec(int v, boolean slow) {
        if (v <= 0) return 0;
        if (slow && (this.f_19797_ & 1) == 0) return v;
        return v - 1;
    }

    /**
     * Does nothing unless the sampled light changed. Penalty levels set eonLit and a
     * multiply-total speed modifier of minus levels times the per-level penalty. For example, 2
     * levels at 0.1 per level gives -0.2, which leaves 80% speed.
     */
    private void eonUpdateLight() {
        int light = VoidTier.ambientLight(this);
        if (light == cachedLight) return;
        cachedLight = light;
        VoidTier tier = getVoidTier();
        int levels = tier.lightPenaltyLevels(light);
        eonLit = levels > 0;
        double penalty = levels > 0 ? -levels * tier.getSpeedAttackPenaltyPerLevel() : 0.0;
        AttributeInstance speedAttr = this.m_21051_(Attributes.f_22279_);
        if (speedAttr != null) {
            // The old modifier is removed first; with no penalty levels it simply stays removed.
            speedAttr.m_22120_(LIGHT_SPEED_UUID);
            if (penalty != 0.0) {
                speedAttr.m_22118_(new AttributeModifier(LIGHT_SPEED_UUID, "jiran_light_speed_penalty", penalty, AttributeModifier.Operation.MULTIPLY_TOTAL));
            }
        }
    }

    // ────────────────── 光觉索敌 ──────────────────

    private void eonAmbientSeek(LivingEntity target) {
        // once a second without a target, pick up the nearest living,
        // non-creative, non-void player within 32 blocks
        if (target != null || aiTick % 20 != 0) return;
        Player p = this.m_9236_().m_45930_(this, 32.0);
        if (p != null && p.m_6084_() && !p.m_7500_() && !VoidCreature.isVoid(p)) this.m_6710_(p);
    }

    // ────────────────── IDLE 决策 ──────────────────

    private void eonTickIdle(LivingEntity target) {
        // Choices are tried in a fixed order, and the first that starts returns. At distance 3
        // with every cooldown ready, the roar fails its !chargeReady test and the slam fires, so
        // the charge and basic attack wait.
        if (target == null) return;
        double d = this.m_20270_(target);

        // A charge would start this tick; the roar is held back so the charge isn't delayed.
        boolean chargeReady = d < CHARGE_TRIGGER && chargeCd <= 0;

        // ROAR — only when no charge is ready or running, the target is in
        // range and not in full light
        if (!chargeReady && chargeLock <= 0 && eonChargeGuard <= 0 && roarCd <= 0 && d <= ROAR_RANGE
                && VoidTier.ambientLight(target) < 15
                && (chargeCd > 0 || d > ROAR_RANGE + 4)) {
            // eonDoRoar checks the state and locks again. If it returns false, the remaining
            // choices still run this tick.
            if (eonDoRoar()) return;
        }

        // ground slam when close
        if (d <= SLAM_TRIGGER && slamCd <= 0) {
            eonBegin(ST_SLAM, SLAM_TICKS);
            // FuryBuff.cd turns the base SLAM_CD into the cooldown actually stored.
            slamCd = FuryBuff.cd(this, SLAM_CD);
            return;
        }

        // charge within CHARGE_TRIGGER
        if (d < CHARGE_TRIGGER && chargeCd <= 0) {
            // The lock (240) and guard (175) both outlast the 15-tick prep plus 60-tick dash, so
            // roars stay blocked for a while after the charge too.
            chargeLock = 240;
            eonChargeGuard = 175;
            // Cleared so the first dash tick with motion seeds the heading from the current
            // velocity.
            chargeAimInit = false;
            eonBegin(ST_CHARGE_PREP, CHARGE_PREP_TICKS);
            chargeCd = FuryBuff.cd(this, CHARGE_CD);
            // Each target can take the direct charge hit once per charge, tracked by UUID.
            chargeHit.clear();
            return;
        }

        // leap within LEAP_TRIGGER
        if (d < LEAP_TRIGGER && leapCd <= 0) {
            // Reached only when no charge started above, that is when the charge cooldown is
            // running or the target is 16 or more blocks away. At 20 blocks, for example, the mob
            // leaps.
            eonBegin(ST_LEAP_PREP, LEAP_PREP_TICKS);
            leapCd = FuryBuff.cd(this, LEAP_CD);
            return;
        }

        // basic attack — in melee range
        if (d <= ATTACK_TRIGGER && attackCd <= 0) {
            eonBegin(ST_ATTACK, ATTACK_TICKS);
            attackCd = FuryBuff.cd(this, ATTACK_CD);
            // stop moving and strike
            this.m_21573_().m_26573_();
            // hit sound with the swing
            this.m_5496_(SOUND_ATTACK_HIT, 1.0F, 0.8F);
            return;
        }

        // movement — pathfind; dig toward the target when no path is found
        if (aiTick % 10 == 0) {
            // A path request goes out every 10 ticks, and any throwable counts as failure.
            boolean ok = false;
            try { ok = this.m_21573_().m_5624_(target, 1.0); } catch (Throwable ignored) {}
            if (ok) {
                // 25 ticks covers the gap to the next request, so downward digging stays blocked
                // while paths keep succeeding.
                navOkTicks = 25;
            } else {
                navOkTicks = 0;
                // No tunnelling toward a target within 3.3 blocks.
                if (d > 3.3) eonDigTunnel(target);
            }
            // stop once inside melee range
            if (d <= ATTACK_TRIGGER) {
                this.m_21573_().m_26573_();
            }
        }
    }

    // ────────────────── 状态切换与行为 ──────────────────

    /**
     * ROAR. Damages every non-void creature in range, scaling inversely
     * with the light at each victim: full light deals nothing, darkness
     * deals the most. Also pushes the next charge back.
     */
    private boolean eonDoRoar() {
        // Returns false without spending the cooldown when not idle or while the charge lock or
        // guard is set.
        if (this.f_19804_.m_135370_(DATA_STATE) != ST_IDLE) return false;
        if (chargeLock > 0) return false;
        if (eonChargeGuard > 0) return false;
        roarCd = FuryBuff.cd(this, ROAR_CD);

        this.m_5496_(SoundEvents.f_12363_, 1.4F, 0.8F);
        // Victims are gathered in a 16-block sphere centred 1 block above the feet.
        for (LivingEntity v : eonCollectAt(this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(), ROAR_RANGE)) {
            if (eonRoarSkip97(v)) continue;
            // scaled by light 0..15: full light (15) deals nothing, darkness (0) the most
            int lv = Math.min(15, VoidTier.ambientLight(v));
            // At light 5 with a multiplier of 1.0, the damage is 2 × 10 = 20. At light 15 it is 0,
            // and the 0.1 check skips that victim.
            float dmg = 2.0F * (15 - lv) * eonAtkMul();
            // The counter is static, so at most 12 lines print across every instance combined.
            if (eonLgtLogs < 12 && dmg > 0.1F) { eonLgtLogs++;
                java.lang.System.out.println("[EoN-C164] abom roar dmg=" + dmg); }
            if (dmg > 0.1F) {
                // Clearing the invulnerability timer lets this damage land even right after
                // another hit.
                v.f_19802_ = 0;
                v.m_6469_(v.m_269291_().m_269425_(), dmg);
            }
        }
        if (this.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_235902_, this.m_20185_(), this.m_20188_(), this.m_20189_(), 1, 0, 0, 0, 0);
            sl.m_8767_(ParticleTypes.f_235898_, this.m_20185_(), this.m_20186_() + 1.2, this.m_20189_(), 40, 1.6, 1.0, 1.6, 0.08);
        }
        // Raises the charge cooldown to at least 100, so no charge starts right after a roar.
        chargeCd = Math.max(chargeCd, 100);
        return true;
    }

    private static boolean eonRoarSkip97(LivingEntity eonV97) {
        // void creatures are spared
        return VoidCreature.isVoid(eonV97);
    }

    /**
     * Resets stateTicks and writes the synced state; the state's own handler ends it by comparing
     * stateTicks with its constants.
     */
    private void eonBegin(byte state, int ticks) {
        stateTicks = 0;
        this.f_19804_.m_135381_(DATA_STATE, state);
    }

    /** attack (state 1) */
    private void eonTickAttack() {
        stateTicks++;
        // Fires exactly once, on tick 14.
        if (stateTicks == ATTACK_HIT) {
            for (LivingEntity v : eonCollect(ATTACK_REACH)) {
                // Knockback of 0.55 sideways and 0.24 up, plus level 1 infection for 500 ticks.
                // The 30% roll then adds a 200-tick tear to each victim separately.
                eonHit(v, ATTACK_PHYS, ATTACK_TRUE, 0.55, 0.24, 1, INF_I_25, 0, false);
                // 30% chance to also tear
                if (this.f_19796_.m_188501_() < 0.30F) eonTear(v, TEAR_10);
            }
        }
        if (stateTicks >= ATTACK_TICKS) this.f_19804_.m_135381_(DATA_STATE, ST_IDLE);
    }

    /** ground slam (state 2) */
    private void eonTickSlam() {
        stateTicks++;
        // Navigation is stopped every tick, so the mob stays planted for the whole slam.
        this.m_21573_().m_26573_();
        if (stateTicks == SLAM_HIT) {
            Vec3 look = this.m_20154_();
            // Only the horizontal parts of the look vector are used, so the centre sits up to 1
            // block ahead, and closer when the mob looks up or down.
            double cx = this.m_20185_() + look.f_82479_ * 1.0;
            double cz = this.m_20189_() + look.f_82481_ * 1.0;
            eonGroundFx(cx, this.m_20186_(), cz, SLAM_AOE, 1.4);
            // slam thud
            this.m_5496_(SOUND_SLAM, 1.6F, 0.8F);
            for (LivingEntity v : eonCollectAt(cx, this.m_20186_() + 0.6, cz, SLAM_AOE)) {
                // launch=true makes the sideways push 0.15 and the upward push 1.02. Victims also
                // get level 2 infection for 400 ticks and a 200-tick tear.
                eonHit(v, SLAM_PHYS, SLAM_TRUE, 0.5, SLAM_LAUNCH, 2, INF_I_20, TEAR_10, true);
            }
        }
        if (stateTicks >= SLAM_TICKS) this.f_19804_.m_135381_(DATA_STATE, ST_IDLE);
    }

    /** charge: prep (state 3), then the dash (state 4). */
    private void eonTickChargePrep() {
        stateTicks++;
        this.m_21573_().m_26573_();
        // damp leftover drift during the wind-up
        Vec3 dm = this.m_20184_();
        // Keeps 60% of horizontal velocity each tick, so after 15 ticks about 0.6^15 ≈ 0.0005 of
        // the starting drift remains.
        this.m_20334_(dm.f_82479_ * 0.6, dm.f_82480_, dm.f_82481_ * 0.6);
        LivingEntity t = this.m_5448_();
        if (t != null) this.m_21563_().m_24960_(t, 30.0F, 30.0F);
        if (stateTicks >= CHARGE_PREP_TICKS) {
            // The dash starts counting from 0 rather than carrying over the prep ticks.
            stateTicks = 0;
            this.f_19804_.m_135381_(DATA_STATE, ST_CHARGE);
        }
    }

    /**
     * Picks the nearest candidate by squared distance inside the hitbox grown 24 blocks. It skips
     * self, dead or void entities, creative or spectator players, anything m_6779_ rejects and
     * concealed entities, and returns null if none qualify.
     */
    private LivingEntity eonNextChargeTarget() {
        net.minecraft.world.phys.AABB area = this.m_20191_().m_82400_(24.0);
        List<LivingEntity> list = this.m_9236_().m_45976_(LivingEntity.class, area);
        LivingEntity best = null;
        double bestD = Double.MAX_VALUE;
        for (LivingEntity e : list) {
            if (e == this || !e.m_6084_() || VoidCreature.isVoid(e)) continue;
            if (e instanceof Player p && (p.m_7500_() || p.m_5833_())) continue;
            if (!this.m_6779_(e)) continue;
            // If the concealment check throws, the candidate is kept.
            try { if (ConcealmentEffect.has(e)) continue; } catch (Throwable ig) {}
            double d = this.m_20280_(e);
            if (d < bestD) { bestD = d; best = e; }
        }
        return best;
    }

    /** Charge heading. Each tick it blends toward the target; it turns
     *  faster in darkness and during the first 12 ticks of the dash. */
    private double chargeAimX = 0, chargeAimZ = 0;
    private boolean chargeAimInit = false;
    private int chargeAimTicks = 0;

    /**
     * Keeps a unit heading and rescales the current horizontal speed onto it, so steering changes
     * direction but not speed. Below 0.01 horizontal speed it does nothing and leaves the heading
     * unseeded.
     */
    private void eonChargeAimStep() {
        Vec3 __dmc = this.m_20184_();
        double __spc = Math.sqrt(__dmc.f_82479_ * __dmc.f_82479_ + __dmc.f_82481_ * __dmc.f_82481_);
        if (__spc < 0.01) return;
        if (!chargeAimInit) {
            chargeAimX = __dmc.f_82479_ / __spc;
            chargeAimZ = __dmc.f_82481_ / __spc;
            chargeAimInit = true;
            chargeAimTicks = 0;
        }
        chargeAimTicks++;
        LivingEntity __tc = this.m_5448_();
        if (__tc != null) {
            double __tx = __tc.m_20185_() - this.m_20185_();
            double __tz = __tc.m_20189_() - this.m_20189_();
            double __tl = Math.sqrt(__tx * __tx + __tz * __tz);
            if (__tl > 0.5) {
                // light level clamped to 0..15
                int __lvl = VoidTier.ambientLight(this);
                if (__lvl < 0) __lvl = 0;
                if (__lvl > 15) __lvl = 15;
                // For example, light 0 gives f = 1 and a turn factor of 0.25 for the first 12
                // ticks, then 0.10. Light 15 gives 0.05, then 0.015.
                double __f = (15 - __lvl) / 15.0;   // 0 bright .. 1 dark
                // turns harder during the first 12 ticks
                double __k;
                if (chargeAimTicks <= 12) {
                    __k = 0.05 + 0.20 * __f;
                } else {
                    __k = 0.015 + 0.085 * __f;       // sun 0.015 .. dark 0.10
                }
                // Blends linearly toward the unit direction to the target, then renormalises. For
                // example, heading (1, 0), target direction (0, 1) and k = 0.25 give (0.75, 0.25),
                // which normalises to about (0.949, 0.316).
                double __nx = chargeAimX + (__tx / __tl - chargeAimX) * __k;
                double __nz = chargeAimZ + (__tz / __tl - chargeAimZ) * __k;
                double __nl = Math.sqrt(__nx * __nx + __nz * __nz);
                // If the blend is near zero length, the previous heading is kept.
                if (__nl > 1.0e-4) {
                    chargeAimX = __nx / __nl;
                    chargeAimZ = __nz / __nl;
                }
            }
        }
        this.m_20334_(chargeAimX * __spc, __dmc.f_82480_, chargeAimZ * __spc);
    }

    /** charge dash (state 4) — homing but TURN-LIMITED */
    private void eonTickCharge(LivingEntity target) {
        stateTicks++;
        this.m_21573_().m_26573_();
        // The dash stops after its 60th tick.
        if (stateTicks > CHARGE_TICKS) { this.f_19804_.m_135381_(DATA_STATE, ST_IDLE); return; }
        // target gone: switch to the nearest other valid target, or end the
        // charge if there is none
        if (target == null || !target.m_6084_()) {
            LivingEntity __eonNext = eonNextChargeTarget();
            if (__eonNext == null) { this.f_19804_.m_135381_(DATA_STATE, ST_IDLE); return; }
            this.m_6710_(__eonNext);
            // Resetting stateTicks gives the new target a full 60-tick dash. The guard rises to at
            // least 100, keeping roars off.
            chargeAimInit = false; // re-seed heading toward the new target
            eonChargeGuard = Math.max(eonChargeGuard, 100);
            stateTicks = 0;
            target = __eonNext;
        }
        // steer velocity toward the target at CHARGE_SPEED
        Vec3 dir = new Vec3(target.m_20185_() - this.m_20185_(), 0.0, target.m_20189_() - this.m_20189_());
        double len = dir.m_82553_();
        if (len > 0.05) {
            dir = dir.m_82490_(1.0 / len);
            Vec3 dm = this.m_20184_();
            double nx = dm.f_82479_ + (dir.f_82479_ * CHARGE_SPEED - dm.f_82479_) * 0.4;
            double nz = dm.f_82481_ + (dir.f_82481_ * CHARGE_SPEED - dm.f_82481_) * 0.4;
            this.m_20334_(nx, dm.f_82480_, nz);
            // Marks the motion as changed so the new velocity is sent to clients.
            this.f_19812_ = true;
            this.f_19864_ = true;
        }
        // Every other tick, the mob clears blocks ahead and deals body contact damage.
        if (stateTicks % 2 == 0) {
            eonBreakChargePath(target);
            eonTouchDamage();            // body contact damage while charging
            // hit the target once per charge when it is in reach
            if (!chargeHit.contains(target.m_20148_())) {
                // For a target 0.6 wide, the reach is 2.3, compared as a squared distance of 5.29.
                double reach = 2.0 + target.m_20205_() * 0.5;
                if (this.m_20280_(target) <= reach * reach) {
                    chargeHit.add(target.m_20148_());
                    eonHit(target, CHARGE_PHYS, CHARGE_TRUE, 1.45, 0.35, 1, INF_II_20, TEAR_8, false);
                }
            }
        }
        // Runs after the direct steer, so the final direction is the turn-limited heading while
        // the speed comes from the steer. This is what limits how fast the charge can turn.
        eonChargeAimStep();
    }

    /** leap prep (state 5): slow down and wind up facing the target */
    private void eonTickLeapPrep(LivingEntity target) {
        // Halves horizontal velocity each tick and faces the target. Blocks in the path are broken
        // on ticks 4, 8, 12 and 16.
        stateTicks++;
        this.m_21573_().m_26573_();
        Vec3 dm = this.m_20184_();
        this.m_20334_(dm.f_82479_ * 0.5, dm.f_82480_, dm.f_82481_ * 0.5);
        if (target != null) this.m_21563_().m_24960_(target, 30.0F, 30.0F);
        // clears whatever stands in the leap path while winding up
        if (stateTicks % 4 == 0) eonBreakLeapPath(target);

        if (stateTicks >= LEAP_PREP_TICKS) {
            eonStartLeap(target);
        }
    }

    /** launch the leap toward the target */
    private void eonStartLeap(LivingEntity target) {
        // The state switches to airborne even without a target. In that case no velocity is set,
        // and the air handler waits for ground contact after tick 4.
        stateTicks = 0;
        this.f_19789_ = 0;
        this.f_19804_.m_135381_(DATA_STATE, ST_LEAP_AIR);
        if (target == null) return;

        double dx = target.m_20185_() - this.m_20185_();
        double dz = target.m_20189_() - this.m_20189_();
        double dh = Math.sqrt(dx * dx + dz * dz);
        double dy = target.m_20186_() - this.m_20186_();

        // no horizontal direction when the target is straight above or below
        double nx = dh < 0.05 ? 0.0 : dx / dh;
        double nz = dh < 0.05 ? 0.0 : dz / dh;

        // height follows the target's elevation, clamped to 0.74..2.3
        double vy = Mth.m_14008_(0.74 + Math.sqrt(Math.max(0.0, dy + 1.5)) * 0.39, 0.74, 2.30);
        // horizontal speed scales with distance, clamped to 1.5..5.05
        double vh = Mth.m_14008_(dh / 6.5, 1.5, 5.05);

        this.m_20334_(nx * vh, vy, nz * vh);
        this.f_19812_ = true;
        this.f_19864_ = true;
        // Clears blocks along the launch direction right away, before the first airborne tick.
        eonBreakLeapPath(target);
        this.m_21563_().m_24960_(target, 30.0F, 30.0F);
    }

    /** leap: airborne until it touches ground */
    private void eonTickLeapAir(LivingEntity target) {
        stateTicks++;
        // Fall distance is reset every airborne tick.
        this.f_19789_ = 0;
        LivingEntity t = target;
        // If the passed target is gone, the current target is read again.
        if (t == null || !t.m_6084_()) t = this.m_5448_();
        eonBreakLeapPath(t); // blocks along the arc
        if (stateTicks % 2 == 0) eonTouchDamage();   // airborne body still hurts
        if (t != null) this.m_21563_().m_24960_(t, 30.0F, 30.0F);

        // lands only once it actually touches the ground
        if (this.m_20096_() && stateTicks > 4) {
            // stop dead on landing, no skidding
            this.m_20256_(Vec3.f_82478_);
            this.f_19812_ = true;
            this.f_19864_ = true;
            this.f_19789_ = 0;
            // stateTicks > 4 ignores ground contact in the first ticks after launch. Restarting
            // the count at 0 lets the landing state reach its hit on tick 8.
            stateTicks = 0;
            this.f_19804_.m_135381_(DATA_STATE, ST_LEAP_LAND);
        }
    }

    /** leap land (state 7): slam nearby (same feel as ground slam) */
    private void eonTickLeapLand() {
        stateTicks++;
        this.m_21573_().m_26573_();
        // Fires once, on tick 8, centred on the mob's own position rather than ahead of it.
        if (stateTicks == LEAP_LAND_HIT) {
            eonGroundFx(this.m_20185_(), this.m_20186_(), this.m_20189_(), LEAP_SLAM_AOE, 1.2);
            // leap landing slam thud
            this.m_5496_(SOUND_SLAM, 1.5F, 0.8F);
            for (LivingEntity v : eonCollectAt(this.m_20185_(), this.m_20186_() + 0.6, this.m_20189_(), LEAP_SLAM_AOE)) {
                // A 0.94 upward launch, level 2 infection for 200 ticks and a 200-tick tear.
                eonHit(v, LEAP_SLAM_PHYS, LEAP_SLAM_TRUE, 0.45, LEAP_SLAM_LAUNCH, 2, INF_II_10, TEAR_10, true);
            }
        }
        if (stateTicks >= LEAP_LAND_TICKS) this.f_19804_.m_135381_(DATA_STATE, ST_IDLE);
    }

    // ────────────────── 碰触伤 ──────────────────

    /** contact damage to everything touching the body */
    private void eonTouchDamage() {
        // Uses the hitbox grown 0.45. The extra check drops anything whose centre is more than
        // √6.5 ≈ 2.55 blocks away.
        net.minecraft.world.phys.AABB box = this.m_20191_().m_82400_(0.45);
        for (LivingEntity v : this.m_9236_().m_45976_(LivingEntity.class, box)) {
            if (v == this || !v.m_6084_()) continue;
            if (this.m_20280_(v) > 6.5) continue;
            // No knockback. Called every other tick during the dash and airborne leap, and each
            // phys hit clears invulnerability, so a touching victim can be hit about 10 times a
            // second.
            eonHit(v, TOUCH_PHYS, TOUCH_TRUE, 0.0, 0.0, 1, INF_I_20, TEAR_5, false);
        }
    }

    // ────────────────── AOE ──────────────────

    private List<LivingEntity> eonCollect(double radius) {
        return eonCollectAt(this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(), radius);
    }

    /**
     * A box query followed by a sphere filter on the squared distance to each victim's position.
     * With radius 3.8, anything farther than 14.44 squared is dropped.
     */
    private List<LivingEntity> eonCollectAt(double cx, double cy, double cz, double radius) {
        List<LivingEntity> out = new ArrayList<>();
        net.minecraft.world.phys.AABB box = new net.minecraft.world.phys.AABB(cx - radius, cy - radius, cz - radius, cx + radius, cy + radius, cz + radius);
        for (LivingEntity v : this.m_9236_().m_45976_(LivingEntity.class, box)) {
            if (v == this || !v.m_6084_()) continue;
            if (v.m_20275_(cx, cy, cz) > radius * radius) continue;
            out.add(v);
        }
        return out;
    }

    // ────────────────── 攻击结算 ──────────────────

    // damage multiplier lowered by the light penalty levels, floor 0.2
    private static int eonLgtLogs = 0;
    /**
     * With 3 levels at 0.2 per level, the multiplier is 1 − 0.6 = 0.4. At 5 levels it would reach
     * 0 and is raised to the 0.2 floor. Any error gives 1.0.
     */
    private float eonAtkMul() {
        try {
            int eonL = VoidTier.ambientLight(this);
            int eonLevels = getVoidTier().lightPenaltyLevels(eonL);
            double eonPen = eonLevels * getVoidTier().getSpeedAttackPenaltyPerLevel();
            double eonMul = 1.0 - eonPen;
            if (eonMul < 0.2) eonMul = 0.2;
            return (float) eonMul;
        } catch (Throwable eonIg) { return 1.0F; }
    }

    /**
     * Deals physical damage plus light-scaled true damage, then applies
     * knockback, infection and tear. Void creatures are skipped.
     *
     * @param phys    physical damage
     * @param trueDmg true damage before the light multiplier
     * @param kbH     horizontal knockback
     * @param kbV     vertical knockback
     * @param infLevel infection level (0 = none)
     * @param infTicks infection duration
     * @param tearTicks tear duration (0 = none)
     * @param launch  weak horizontal push with the full vertical launch (slams)
     */
    private void eonHit(LivingEntity victim, float phys, float trueDmg,
                        double kbH, double kbV, int infLevel, int infTicks,
                        int tearTicks, boolean launch) {
        // Void creatures take nothing at all: no damage, knockback or effects.
        if (VoidCreature.isVoid(victim)) return;

        if (phys > 0) {
            // Clearing invulnerability lets hits in quick succession all land.
            victim.f_19802_ = 0;
            victim.m_6469_(this.m_269291_().m_269333_(this), phys);
        }
        if (trueDmg > 0) {
            // true damage scaled by light
            float eonTm = trueDmg * eonAtkMul();
            if (eonLgtLogs < 12) { eonLgtLogs++;
                java.lang.System.out.println("[EoN-C164] abom true " + trueDmg + " -> " + eonTm); }
            // Applied even when the physical hit was skipped or cancelled.
            TrueDamage.applyFrom(this, victim, eonTm);
        }

        // The push points from the mob to the victim; the 0.0001 floor avoids dividing by zero
        // when their positions match.
        Vec3 push = victim.m_20182_().m_82546_(this.m_20182_());
        double plen = Math.max(0.0001, push.m_82553_());
        if (launch) {
            victim.m_5997_(push.f_82479_ / plen * 0.15, kbV, push.f_82481_ / plen * 0.15);
        } else if (kbH > 0 || kbV > 0) {
            victim.m_5997_(push.f_82479_ / plen * kbH, kbV, push.f_82481_ / plen * kbH);
        }

        // Level 0 means no infection, and tear 0 means no tear.
        if (infLevel > 0) VoidInfection.apply(victim, infLevel, infTicks);
        if (tearTicks > 0) eonTear(victim, tearTicks);
    }

    /** tear effect with fail-safe registry lookup */
    private void eonTear(LivingEntity victim, int ticks) {
        // Looks the effect up by id on every call, with amplifier 0; a missing effect or any error
        // skips the tear silently.
        try {
            MobEffect tear = ForgeRegistries.MOB_EFFECTS.getValue(
                new ResourceLocation("echo_of_nothingness", "tear"));
            if (tear != null) victim.m_7292_(new MobEffectInstance(tear, ticks, 0));
        } catch (Throwable ignored) {}
    }

    // ────────────────── 碎方块（只碎固体，水/草花/雪层等透明方块保留）──────────────────

    private boolean eonBreakable(BlockPos pos) {
        net.minecraft.world.level.block.state.BlockState st = this.m_9236_().m_8055_(pos);
        if (st.m_60795_()) return false;                    // air
        if (st.m_204336_(com.weldelio.registry.ModBlockTags.VOID)) return false;   // void-tagged blocks
        // no collision shape: leave it
        if (st.m_60812_(this.m_9236_(), pos).m_83281_()) return false;
        // only breakable blocks with hardness below DIG_HARDNESS
        float h = st.m_60800_(this.m_9236_(), pos);
        // For example, hardness 3.0 qualifies and 50.0 does not.
        return h >= 0.0F && h < DIG_HARDNESS;
    }

    /**
     * True while the abom may dig straight DOWN: only with a target that is
     * at least 2 blocks below it, and only while no navigation path was
     * found recently.
     */
    private boolean eonCanDigDown() {
        // For example, with the mob at y 70 and the target at 67.5, the 2.5 drop passes the
        // 2-block check, but only after navOkTicks has run out.
        LivingEntity t = this.m_5448_();
        if (t == null) return false;
        if (this.m_20186_() - t.m_20186_() < 2.0) return false;
        return navOkTicks <= 0;
    }

    /**
     * Breaks every eligible block in the box, leaving veins behind. Blocks
     * at or below foot level are spared unless allowDown is set, and blocks
     * more than 2 below the target are never dug.
     */
    private void eonBreakBox(net.minecraft.world.phys.AABB box, LivingEntity target, boolean allowDown) {
        // yMin reaches one layer below the box so blocks under the feet are considered; the
        // foot-level check below spares them unless allowDown is set.
        int yMin = Mth.m_14107_(box.f_82289_) - 1;   // one layer below feet
        int yMax = Mth.m_14107_(box.f_82292_);
        double feet = this.m_20186_();
        // Both corners are inclusive, so a box 1.6 wide can cover 2 or 3 block columns.
        for (BlockPos bp : BlockPos.m_121976_(
                Mth.m_14107_(box.f_82288_), yMin, Mth.m_14107_(box.f_82290_),
                Mth.m_14107_(box.f_82291_), yMax, Mth.m_14107_(box.f_82293_))) {
            net.minecraft.world.level.block.state.BlockState st = this.m_9236_().m_8055_(bp);
            // skip air and void-tagged blocks
            if (st.m_60795_() || st.m_204336_(com.weldelio.registry.ModBlockTags.VOID)) continue;
            net.minecraft.world.phys.shapes.VoxelShape shape = st.m_60812_(this.m_9236_(), bp);
            if (shape.m_83281_()) continue;
            // spare any block at or below foot level, unless digging down is allowed
            if (!allowDown && bp.m_123342_() + shape.m_83297_(net.minecraft.core.Direction.Axis.Y) <= feet + 0.001) continue;
            // don't dig more than 2 blocks below the target
            if (target != null && bp.m_123342_() < target.m_146904_() - 2) continue;
            float h = st.m_60800_(this.m_9236_(), bp);
            // same hardness rule as eonBreakable
            if (h < 0.0F || h >= DIG_HARDNESS) continue;
            // The state is captured before destruction, so placeAfterBreak knows what stood there.
            net.minecraft.world.level.block.state.BlockState __veinPre = this.m_9236_().m_8055_(bp);
            // false means no drops; the mob is passed as the breaker.
            this.m_9236_().m_46953_(bp, false, this);
            com.weldelio.block.JiranVeinBlock.placeAfterBreak(this.m_9236_(), bp, __veinPre);
        }
    }

    /** passive touch: breaks blocks around the body, digging down only
     *  when eonCanDigDown allows it. */
    private void eonBreakTouching() {
        // dig down only while idle
        boolean dn = f_19804_.m_135370_(DATA_STATE) == ST_IDLE && eonCanDigDown();
        // Uses the body grown 0.15 sideways and extended 0.25 up; the loop in eonBreakBox adds the
        // layer below.
        eonBreakBox(this.m_20191_().m_82377_(0.15, 0.0, 0.15).m_82363_(0.0, 0.25, 0.0), this.m_5448_(), dn);
    }

    /** leap path: clears blocks along the movement direction (or toward
     *  the target when barely moving). */
    private void eonBreakLeapPath(LivingEntity target) {
        // Heading comes from horizontal motion above 0.02, otherwise from the direction to the
        // target; with neither, the box is not shifted.
        Vec3 dm = this.m_20184_();
        double hl = Math.sqrt(dm.f_82479_ * dm.f_82479_ + dm.f_82481_ * dm.f_82481_);
        Vec3 look;
        if (hl > 0.02) {
            look = new Vec3(dm.f_82479_ / hl, 0.0, dm.f_82481_ / hl);
        } else if (target != null) {
            Vec3 to = new Vec3(target.m_20185_() - this.m_20185_(), 0.0, target.m_20189_() - this.m_20189_());
            double l2 = Math.max(0.0001, to.m_82553_());
            look = to.m_82490_(1.0 / l2);
        } else {
            look = Vec3.f_82478_;
        }
        // dig down only while airborne and at or above the target's height
        boolean digDown = target != null && !this.m_20096_() && this.m_20186_() >= target.m_20186_();
        // The body grown 0.45, stretched 1.2 blocks ahead and 2.05 blocks up, covers the arc it is
        // about to pass through.
        eonBreakBox(this.m_20191_().m_82400_(0.45).m_82363_(look.f_82479_ * 1.2, 2.05, look.f_82481_ * 1.2), target, digDown);
    }

    /**
     * Charge path: clears a body-wide box ahead along the movement
     * direction, never below foot level.
     */
    private void eonBreakChargePath(LivingEntity target) {
        Vec3 dm = this.m_20184_();
        double hl = Math.sqrt(dm.f_82479_ * dm.f_82479_ + dm.f_82481_ * dm.f_82481_);
        Vec3 look;
        if (hl > 0.02) {
            look = new Vec3(dm.f_82479_ / hl, 0.0, dm.f_82481_ / hl);
        } else if (target != null) {
            Vec3 to = new Vec3(target.m_20185_() - this.m_20185_(), 0.0, target.m_20189_() - this.m_20189_());
            double l2 = Math.max(0.0001, to.m_82553_());
            look = to.m_82490_(1.0 / l2);
        } else {
            look = Vec3.f_82478_;
        }
        // The body grown 0.45 sideways, reaching 1.3 blocks ahead and 0.75 higher; allowDown is
        // false, so the floor under the dash stays.
        eonBreakBox(this.m_20191_().m_82377_(0.45, 0.05, 0.45).m_82363_(look.f_82479_ * 1.3, 0.75, look.f_82481_ * 1.3), target, false);
    }

    /** scan+mine a path box ahead along current velocity (or toward target). */
    private void eonBreakPath(LivingEntity target, double dist) {
        // Same heading choice as the other path breakers, but it returns without digging when
        // neither motion nor a target gives a direction.
        Vec3 dm = this.m_20184_();
        double hl = Math.sqrt(dm.f_82479_ * dm.f_82479_ + dm.f_82481_ * dm.f_82481_);
        Vec3 look;
        if (hl > 0.02) {
            look = new Vec3(dm.f_82479_ / hl, 0.0, dm.f_82481_ / hl);
        } else if (target != null) {
            Vec3 to = new Vec3(target.m_20185_() - this.m_20185_(), 0.0, target.m_20189_() - this.m_20189_());
            double l2 = Math.max(0.0001, to.m_82553_());
            look = to.m_82490_(1.0 / l2);
        } else return;
        eonBreakBox(this.m_20191_().m_82400_(0.3).m_82363_(look.f_82479_ * dist, 0.35, look.f_82481_ * dist), target, false);
    }

    /**
     * Unreachable target: dig a tunnel one block toward it. The box reaches
     * two layers higher when the target is above, and digs down only when
     * eonCanDigDown allows it.
     */
    private void eonDigTunnel(LivingEntity target) {
        Vec3 to = new Vec3(target.m_20185_() - this.m_20185_(), 0.0, target.m_20189_() - this.m_20189_());
        double len = Math.max(0.0001, to.m_82553_());
        Vec3 dir = to.m_82490_(1.0 / len);
        // Body grown 0.3 sideways and shifted one block along the flat direction to the target.
        net.minecraft.world.phys.AABB box = this.m_20191_().m_82377_(0.3, 0.0, 0.3).m_82363_(dir.f_82479_ * 1.0, 0.0, dir.f_82481_ * 1.0);
        double dy = target.m_20186_() - this.m_20186_();
        if (dy > 1.5) box = box.m_82363_(0.0, 2.0, 0.0);   // target above: reach upper layers
        // Downward digging follows eonCanDigDown, so it waits for a target 2 or more blocks below
        // and no recent successful path.
        eonBreakBox(box, target, eonCanDigDown());
    }

    // ────────────────── 特效 ──────────────────

    private void eonGroundFx(double x, double y, double z, double radius, double strength) {
        if (this.m_9236_() instanceof ServerLevel sl) {
            // Block particles use the block 0.2 below the point and are skipped over air; the
            // other two bursts always play.
            BlockState under = this.m_9236_().m_8055_(BlockPos.m_274561_(x, y - 0.2, z));
            if (!under.m_60795_()) {
                BlockParticleOption opt = new BlockParticleOption(ParticleTypes.f_123794_, under);
                sl.m_8767_(opt, x, y + 0.15, z, 70, radius * 0.8, 0.25, radius * 0.8, 0.32 * strength);
            }
            sl.m_8767_(ParticleTypes.f_123813_, x, y + 0.2, z, 3, radius * 0.4, 0.1, radius * 0.4, 0.0);
            sl.m_8767_(ParticleTypes.f_123759_, x, y + 0.3, z, 18, radius * 0.5, 0.15, radius * 0.5, 0.05);
        }
    }

    // ────────────────── 贪婪 ──────────────────

    public void eonGreedBonus() {
        // Adds 2 max health per call up to 80, so 40 calls reach the cap. The 3.0 heal happens on
        // every call, even at the cap.
        if (greedBonus < GREED_MAX) {
            greedBonus = Math.min(GREED_MAX, greedBonus + 2);
            eonApplyGreed();
        }
        this.m_5634_(3.0F);
    }

    /**
     * An additive modifier rebuilt from greedBonus; a bonus of 0 leaves no modifier at all.
     */
    private void eonApplyGreed() {
        AttributeInstance hp = this.m_21051_(Attributes.f_22276_);
        if (hp == null) return;
        hp.m_22120_(GREED_UUID);
        if (greedBonus > 0) {
            hp.m_22118_(new AttributeModifier(GREED_UUID, "jiran_greed", greedBonus, AttributeModifier.Operation.ADDITION));
        }
    }

    // ────────────────── GeckoLib ──────────────────

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return animCache;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // One controller named main with a 4-tick transition, driven each frame by the predicate
        // below.
        controllers.add(new AnimationController<>(this, "main", 4, this::animationPredicate));
    }

    /**
     * Reads the synced state, so clients animate what the server decided. Leap prep and the
     * airborne leap share one animation, and the walk plays when horizontal speed squared exceeds
     * 1.0E-4, meaning more than 0.01 blocks per tick.
     */
    private PlayState animationPredicate(AnimationState<JiranAbomination> state) {
        byte st = this.f_19804_.m_135370_(DATA_STATE);
        if (st == ST_ATTACK) {
            state.getController().setAnimation(JiranAbominationAnimations.ATTACK);
            return PlayState.CONTINUE;
        }
        if (st == ST_SLAM) {
            state.getController().setAnimation(JiranAbominationAnimations.SLAM);
            return PlayState.CONTINUE;
        }
        if (st == ST_CHARGE_PREP) {
            state.getController().setAnimation(JiranAbominationAnimations.CHARGE_PREP);
            return PlayState.CONTINUE;
        }
        if (st == ST_CHARGE) {
            state.getController().setAnimation(JiranAbominationAnimations.CHARGE);
            return PlayState.CONTINUE;
        }
        if (st == ST_LEAP_PREP || st == ST_LEAP_AIR) {
            state.getController().setAnimation(JiranAbominationAnimations.LEAP);
            return PlayState.CONTINUE;
        }
        if (st == ST_LEAP_LAND) {
            state.getController().setAnimation(JiranAbominationAnimations.LEAP_LAND);
            return PlayState.CONTINUE;
        }
        if (this.m_20184_().m_165925_() > 1.0E-4) {
            state.getController().setAnimation(JiranAbominationAnimations.WALK);
            return PlayState.CONTINUE;
        }
        state.getController().setAnimation(JiranAbominationAnimations.IDLE);
        return PlayState.CONTINUE;
    }
}
