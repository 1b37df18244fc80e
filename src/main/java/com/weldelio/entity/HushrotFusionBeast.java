/*
 * Runs a hostile void beast as a server-side state machine whose current state is a synced byte.
 * Each skill is chosen by target distance and its own cooldown: charge, howl, acid spit, bite or
 * leap. Every server tick counts down the cooldowns (at half rate while lit), refreshes the light
 * speed penalty, looks for a target and breaks touching blocks, then runs the tick method of
 * exactly one state; states return to idle through beginState. The charge chains prep, run and
 * slam for three cycles, can pin one victim in front of the beast, and ends in a stun if a shield
 * blocks it. Howl pulses damage the area and may turn nearby jiran remains blocks into mobs drawn
 * from static pools that are built once. The client reads the same synced state to choose the
 * GeckoLib animation.
 */
package com.weldelio.entity;

import com.weldelio.EchoConfig;
import com.weldelio.block.JiranVeinBlock;
import com.weldelio.client.effect.EonShock;
import com.weldelio.combat.DarkRoar;
import com.weldelio.combat.DarkRoarDirector;
import com.weldelio.combat.EonPhaseDodgeFx;
import com.weldelio.combat.RadianceDamage;
import com.weldelio.combat.VoidCreature;
import com.weldelio.combat.VoidInfection;
import com.weldelio.combat.VoidPassThrough;
import com.weldelio.combat.VoidTier;
import com.weldelio.entity.ai.NothingnessTargetGoal;
import com.weldelio.entity.ai.SeekDarknessGoal;
import com.weldelio.registry.ModBlockTags;
import com.weldelio.registry.ModEntities;
import com.weldelio.util.EonEntityScan;
import com.weldelio.util.EonLog;
import com.weldelio.util.vx.Vt5;
import com.weldelio.util.vx.TrueDamageEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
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
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.registries.ForgeRegistries;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/** Hushrot Fusion Beast — ascended void beast. Picks charge, howl, acid spit,
 *  bite or leap by range and cooldown; the charge runs in three cycles with a slam. */
public class HushrotFusionBeast extends Monster implements VoidCreature, GeoEntity {
    public static final String EONM254_BEASTF = "EONM254BEASTF";
    /**
     * Sound events built from ids in the echo_of_nothingness namespace; where a sound has two
     * variants (idle, bite), a coin flip picks one each time it plays.
     */
    public static final SoundEvent SND_IDLE1 =
            SoundEvent.m_262824_(new ResourceLocation("echo_of_nothingness", "fusion_beast_idle"));
    public static final SoundEvent SND_IDLE2 =
            SoundEvent.m_262824_(new ResourceLocation("echo_of_nothingness", "fusion_beast_idle2"));
    public static final SoundEvent SND_BITE1 =
            SoundEvent.m_262824_(new ResourceLocation("echo_of_nothingness", "fusion_beast_bite"));
    public static final SoundEvent SND_BITE2 =
            SoundEvent.m_262824_(new ResourceLocation("echo_of_nothingness", "fusion_beast_bite2"));
    /**
     * Played once at the start of the howl pause at pitch 0.8, through the level rather than
     * m_5496_, so the pitch override below does not touch it.
     */
    public static final SoundEvent SND_HOWL =
            SoundEvent.m_262824_(new ResourceLocation("echo_of_nothingness", "fusion_beast_howl"));
    /**
     * Played at spit tick 25 from the same point behind the head where the orb appears three ticks
     * later.
     */
    public static final SoundEvent SND_SPIT =
            SoundEvent.m_262824_(new ResourceLocation("echo_of_nothingness", "fusion_beast_spit"));
    public static final SoundEvent SND_BURST =
            SoundEvent.m_262824_(new ResourceLocation("echo_of_nothingness", "fusion_beast_burst"));
    public static final SoundEvent SND_CORRODE =
            SoundEvent.m_262824_(new ResourceLocation("echo_of_nothingness", "fusion_beast_corrode"));

    // States (byte id)
    public static final byte ST_IDLE = 0;
    /**
     * ST_IDLE is 0, which is also the value DATA_STATE starts with; m_8119_ sends any byte it does
     * not match to tickIdle.
     */
    public static final byte ST_BITE = 1;
    public static final byte ST_LEAP = 2;
    public static final byte ST_SPIT = 3;
    /**
     * The howl pause has no case in animPredicate, so during it the animation follows motion (run
     * or idle) until ST_HOWL starts.
     */
    public static final byte ST_HOWL_PAUSE = 4;
    public static final byte ST_HOWL = 5;
    public static final byte ST_CHARGE_PREP = 6;
    public static final byte ST_CHARGE = 7;
    public static final byte ST_CHARGE_END = 8;
    /**
     * Entered only from shieldBreak; it lasts 60 ticks and shows the idle animation.
     */
    public static final byte ST_STUN = 9;

    /**
     * The bite starts at 3.2 blocks but lands up to 3.5, so a target that backs off slightly
     * during the 13-tick windup is still hit.
     */
    private static final double BITE_TRIGGER = 3.2D;
    private static final double BITE_REACH = 3.5D;
    /**
     * A bite round lasts 20 ticks and damages on tick 13; a target still in range at tick 20
     * restarts the round without leaving ST_BITE.
     */
    private static final int BITE_TICKS = 20;
    private static final int BITE_HIT = 13;
    /**
     * Set when the leap starts; the cooldown is halved to 50 ticks if the beast is in water at
     * that moment.
     */
    private static final int LEAP_CD = 100;
    private static final int LEAP_CD_WATER = 50;
    /**
     * Leap velocity: 0.55 along the unit horizontal direction to the target, plus 0.48 upward.
     */
    private static final double LEAP_VH = 0.55D;
    private static final double LEAP_VY = 0.48D;
    /**
     * At 40 blocks the spit covers nearly every target range, so a ready spit wins whenever charge
     * and howl are not both ready and close.
     */
    private static final double SPIT_TRIGGER = 40.0D;
    /**
     * The spit state lasts 35 ticks: sound at tick 25, orb at tick 28, cooldown applied at tick
     * 35.
     */
    private static final int SPIT_TICKS = 35;
    private static final int SPIT_SND_TICK = 25;
    private static final int SPIT_FIRE_TICK = 28;
    /**
     * 480 ticks is 24 seconds of unlit counting; while lit, decrement only subtracts on odd ticks,
     * so the same cooldown takes about 960 ticks.
     */
    private static final int SPIT_CD = 480;
    /**
     * The orb spawns 1.7 blocks behind the beast along its look vector and 1.15 blocks above its
     * feet.
     */
    private static final double SPIT_BACK = 1.7D;
    private static final double SPIT_UP = 1.15D;
    /**
     * The howl triggers within 12 blocks, pauses 40 ticks, then stays active 55 ticks and hits
     * everything within 16 blocks.
     */
    private static final double HOWL_TRIGGER = 12.0D;
    private static final int HOWL_PAUSE = 40;
    private static final int HOWL_TICKS = 55;
    private static final double HOWL_RADIUS = 16.0D;
    private static final int HOWL_CD = 440;
    /**
     * Ticks of ST_HOWL on which a pulse fires: five pulses 5 ticks apart, all before HOWL_TICKS
     * ends the state at 55.
     */
    private static final int[] HOWL_PULSE = {25, 30, 35, 40, 45};
    private static final double HOWL_REVIVE_RADIUS = 20.0D;
    private static final double CHARGE_TRIGGER = 16.0D;
    /**
     * Base charge speed in blocks per tick; chargeSpeed scales it by the light multiplier, which
     * has a floor of 0.2.
     */
    private static final double CHARGE_SPEED = 1.0D;
    private static final int CHARGE_PREP_TICKS = 20;
    private static final int CHARGE_TICKS = 60;
    private static final int CHARGE_END_TICKS = 15;
    private static final int CHARGE_END_HIT = 10;
    private static final int CHARGE_CD = 500;
    /**
     * chargeCycle starts at 1 and tickChargeEnd raises it while it is below 3, so a full charge is
     * three runs, each ending in a slam.
     */
    private static final int CHARGE_CYCLES = 3;
    /**
     * The charge breaks blocks with hardness up to 6, while breakTouching stops at 4.
     */
    private static final float CHARGE_BREAK_HARD = 6.0F;
    /**
     * A fixed id lets updateLightPenalty remove the previous speed modifier before it adds the new
     * one.
     */
    private static final UUID LIGHT_SPEED_UUID =
            UUID.fromString("e0e0e0e0-0003-0003-0003-000000000003");

    /**
     * DATA_PHASE holds the remaining phase-invulnerability ticks and DATA_STATE the current state
     * byte; both are synced so the client can read the state for animation.
     */
    private static final EntityDataAccessor<Integer> DATA_PHASE = SynchedEntityData.m_135353_(HushrotFusionBeast.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Byte> DATA_STATE = SynchedEntityData.m_135353_(HushrotFusionBeast.class, EntityDataSerializers.f_135027_);

    // GeckoLib anims
    private static final RawAnimation ANIM_IDLE = RawAnimation.begin().thenLoop("idle");
    /**
     * Looping animations (idle, run, bite, charge) repeat while their state lasts; the others play
     * once per state entry.
     */
    private static final RawAnimation ANIM_RUN = RawAnimation.begin().thenLoop("run");
    private static final RawAnimation ANIM_BITE = RawAnimation.begin().thenLoop("bite_attack");
    private static final RawAnimation ANIM_SPIT = RawAnimation.begin().thenPlay("acid_spray");
    private static final RawAnimation ANIM_HOWL = RawAnimation.begin().thenPlay("howl");
    private static final RawAnimation ANIM_CHARGE_PREP = RawAnimation.begin().thenPlay("charge_windup");
    private static final RawAnimation ANIM_CHARGE = RawAnimation.begin().thenLoop("charge");
    private static final RawAnimation ANIM_CHARGE_END = RawAnimation.begin().thenPlay("charge_end");

    /**
     * Animation cache that GeckoLib reads through getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache animCache = GeckoLibUtil.createInstanceCache(this);
    /**
     * UUIDs already hit in the current leap. startLeap clears the set, so each entity takes leap
     * damage at most once per leap.
     */
    private final Set<UUID> leapHit = new HashSet<>();
    /**
     * UUIDs already hit in the current charge run. It is cleared at prep, at the end of every
     * cycle and on shield break, so each victim is hit once per cycle.
     */
    private final Set<UUID> chargeHit = new HashSet<>();

    /**
     * aiTick counts server ticks for the periodic checks; stateTicks is zeroed by beginState and
     * counts ticks in the current state; the five skill cooldowns count down through decrement;
     * chargeCycle is 1 to 3 during a charge and 0 otherwise.
     */
    private int aiTick = 0, stateTicks = 0, biteCd = 0, leapCd = 0, spitCd = 0, howlCd = 0, chargeCd = 0, chargeCycle = 0;
    private int phaseDodgeCd = 0;
    /**
     * The first idle groan can come only after 80 ticks.
     */
    private int idleSndCd = 80;
    /**
     * Set to 25 when a chase path is found and to 0 when it fails. While it is positive,
     * breakTouching and digFront do not dig upward and canDigDown returns false.
     */
    private int navOkTicks = 0;
    // Last ambient light level seen; -1 = not yet computed.
    private int cachedLight = -1;
    /**
     * True while the light gives at least one penalty level; decrement then skips every even tick.
     */
    private boolean lit = false;
    /**
     * UUID of the one entity carried in front during a charge. pinNoAi records that its AI was
     * switched off, so releasePin switches it back on only in that case.
     */
    private UUID pin = null;
    private boolean pinNoAi = false;
    /**
     * Unit horizontal charge heading, smoothed in steerCharge; the starting value points along +X
     * until aimInit is set.
     */
    private double aimX = 1, aimZ = 0;
    private boolean aimInit = false;
    // Ticks since the charge aim was (re)initialised.
    private int aimTicks = 0;
    // Cached jiran remains target; null = search again.
    private BlockPos remains = null;
    /**
     * Static pools shared by every beast, filled once by fillPools; null means they have not been
     * built yet.
     */
    private static List<EntityType<?>> POOL_BASIC = null, POOL_LOW = null;

    public HushrotFusionBeast(EntityType<? extends HushrotFusionBeast> type, Level level) {
        super(type, level);
        // XP reward
        f_21364_ = 25;
    }

    /**
     * Attribute defaults for this entity type; the step height addition of 2 lets it walk up
     * two-block rises without jumping.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 65.0D)
                .m_22268_(Attributes.f_22284_, 8.0D)
                .m_22268_(Attributes.f_22281_, 12.0D)
                .m_22268_(Attributes.f_22279_, 0.35D)
                .m_22268_(Attributes.f_22277_, 52.0D)
                .m_22268_(Attributes.f_22278_, 0.75D)
                .m_22268_(ForgeMod.STEP_HEIGHT_ADDITION.get(), 2.0D);
    }

    /**
     * The ASCENDED tier supplies the light threshold and the per-level penalty used by
     * SeekDarknessGoal, the phase dodge, the speed modifier, the attack multiplier and the charge
     * speed.
     */
    @Override public VoidTier getVoidTier() { return VoidTier.ASCENDED; }

    /**
     * Stored in synced data rather than a field; the setter clamps at 0, so subtracting past zero
     * leaves 0.
     */
    @Override public int getPhaseInvulnTicksRemaining() { return f_19804_.m_135370_(DATA_PHASE); }
    @Override public void setPhaseInvulnTicksRemaining(int t) { f_19804_.m_135381_(DATA_PHASE, Math.max(0, t)); }

    /**
     * Registers the synced defaults: no phase invulnerability and the idle state.
     */
    @Override protected void m_8097_() { super.m_8097_();
        f_19804_.m_135372_(DATA_PHASE, 0);
        f_19804_.m_135372_(DATA_STATE, ST_IDLE); }

    /**
     * Movement goals are float, seek darkness below the tier threshold, then wander. Target goals
     * are retaliate, NothingnessTargetGoal within 52 blocks, then the nearest player.
     */
    @Override protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(6, new SeekDarknessGoal(this, 1.0D, getVoidTier().getLightThreshold(), false));
        this.f_21345_.m_25352_(7, new WaterAvoidingRandomStrollGoal(this, 1.0D));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NothingnessTargetGoal(this, 52.0D));
        this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<Player>(this, Player.class, true));
    }

    /** Removal may be vetoed by Vt5. */
    @Override public void m_142687_(Entity.RemovalReason reason) {
        // When Vt5 vetoes, the method returns before the pin is released or super runs, so the
        // beast stays in the world with its state intact.
        if (Vt5.aegisBlockRemove(this, reason)) return;
        releasePin();
        super.m_142687_(reason);
    }

    /** A chunk unload leaves the world without m_142687_; the pinned mob is freed here too. */
    @Override public void onRemovedFromWorld() { releasePin(); super.onRemovedFromWorld(); }

    /** Despawns in peaceful only while the peaceful backdoor config is off. */
    @Override public boolean m_8028_() { return super.m_8028_() && !EchoConfig.PEACEFUL_BACKDOOR.get(); }

    /**
     * Never despawns because of distance from players, and ignores fall damage.
     */
    @Override public boolean m_6785_(double distance) { return false; }   // despawn
    @Override public boolean m_6040_() { return true; }
    @Override public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) { return false; } // fall
    @Override protected SoundEvent m_7975_(DamageSource src) { return SoundEvents.f_12621_; }
    @Override protected SoundEvent m_5592_() { return SoundEvents.f_12618_; }
    /**
     * Footsteps use one fixed vanilla sound at volume 0.3, which then passes through the pitch
     * override below.
     */
    @Override protected void m_7355_(BlockPos pos, BlockState st) { m_5496_(SoundEvents.f_12047_, 0.3f, 1.0f); }

    /** Pitches the vanilla hurt, death and extra groan sounds down; the beast's
     *  own sounds keep their pitch. */
    @Override public void m_5496_(SoundEvent sound, float volume, float pitch) {
        // Example: the hurt sound asked for at pitch 1.0 plays at 0.42. The groans that m_6469_
        // plays at pitch 0.7 are scaled again here, to 0.49.
        if (sound == SoundEvents.f_12621_) pitch *= 0.42F;            // hurt
        else if (sound == SoundEvents.f_12618_) pitch *= 0.5F;        // death
        else if (sound == SoundEvents.f_12235_
              || sound == SoundEvents.f_11832_
              || sound == SoundEvents.f_12343_) pitch *= 0.7F;
        super.m_5496_(sound, volume, pitch);
    }

    @Override public void m_8107_() {
        // Read before super so that pass-through follows the state set on the previous server
        // tick.
        byte s = f_19804_.m_135370_(DATA_STATE);
        // Pass-through while leaping, charging or preparing a charge.
        VoidPassThrough.eonUpdatePass171(this, s == ST_LEAP || s == ST_CHARGE || s == ST_CHARGE_PREP);
        super.m_8107_();
    }

    @Override public boolean m_6469_(DamageSource source, float amount) {
        // Drowning damage is refused outright, whatever the phase state.
        if ("drown".equals(source.m_19385_())) return false;
        // While phase-invulnerable, a hit without radiance is always dodged outside the combat
        // window; inside it, 70% are dodged and the other 30% go on to the normal checks below.
        // Radiance damage skips this block.
        if (isPhaseInvulnerable() && !RadianceDamage.isRadiance(source)) {
            if (!combatWindow() || f_19796_.m_188501_() < 0.7F) {
                RadianceDamage.fireDodgeEvents(this, source, amount);
                return false;
            }
        }
        // The phase dodge and the groans run only on the server and only for positive damage.
        if (!m_9236_().m_5776_() && amount > 0.0F) {
            // Phase dodge: non-radiance hits in darkness may be dodged.
            if (!RadianceDamage.isRadiance(source) && VoidCreature.canPhaseDodge(this)
                    && VoidTier.ambientLight(this) <= getVoidTier().getLightThreshold()
                    && f_19796_.m_188501_() < dodgeChance()) {
                // A successful dodge grants 14 ticks of phase invulnerability, runs the
                // pierceRadiance calls and the effects, then returns false, which cancels the
                // vanilla damage from this hit.
                setPhaseInvulnTicksRemaining(14);
                RadianceDamage.pierceRadiance(this, source, amount);
                RadianceDamage.pierceRadiance(this, source, amount);
                VoidCreature.markPhaseDodge(this);
                EonPhaseDodgeFx.burst(this);
                RadianceDamage.pierceRadiance(this, source, amount);
                if (m_9236_() instanceof ServerLevel sl)
                    sl.m_8767_(ParticleTypes.f_123760_,
                            m_20185_(), m_20186_() + 1.0D, m_20189_(), 30, 0.8D, 1.0D, 0.8D, 0.25D);
                return false;
            }
            // 35% of hits that get this far add a groan: the first coin flip picks one sound
            // (50%), the second splits the rest 25% and 25%.
            if (f_19796_.m_188501_() < 0.35F) {
                SoundEvent extra = f_19796_.m_188499_() ? SoundEvents.f_12235_
                        : f_19796_.m_188499_() ? SoundEvents.f_11832_ : SoundEvents.f_12343_;
                m_5496_(extra, 0.9F, 0.7F);
            }
        }
        return super.m_6469_(source, amount);
    }

    /** Server-side AI: light level once per second, target search every 20 ticks,
     *  then the current state's tick. */
    @Override public void m_8119_() {
        // super runs first on both sides; everything after the next line is server-only.
        super.m_8119_();
        if (m_9236_().m_5776_()) return;
        aiTick++;
        // Phase invulnerability counts down one per tick even while lit; skill states that need it
        // set it back to at least 6 later in the same tick.
        if (getPhaseInvulnTicksRemaining() > 0) setPhaseInvulnTicksRemaining(getPhaseInvulnTicksRemaining() - 1);
        if (phaseDodgeCd > 0) phaseDodgeCd--;
        // The light check runs every 20 ticks, so the speed modifier can lag up to a second behind
        // a light change.
        if ((aiTick % 20) == 0) updateLightPenalty();
        biteCd = decrement(biteCd); leapCd = decrement(leapCd); spitCd = decrement(spitCd);
        howlCd = decrement(howlCd); chargeCd = decrement(chargeCd);
        if (navOkTicks > 0) navOkTicks--;
        seekTarget();
        // Touch-breaking runs every 10 ticks and only with a target.
        if ((aiTick % 10) == 0) breakTouching();
        // The state is read once, so exactly one state method runs per tick, even if an earlier
        // call in this tick changed the state.
        byte s = f_19804_.m_135370_(DATA_STATE);
        if (s == ST_BITE) tickBite();
        else if (s == ST_LEAP) tickLeap();
        else if (s == ST_SPIT) tickSpit();
        else if (s == ST_HOWL_PAUSE) tickHowlPause();
        else if (s == ST_HOWL) tickHowl();
        else if (s == ST_CHARGE_PREP) tickChargePrep();
        else if (s == ST_CHARGE) tickCharge();
        else if (s == ST_CHARGE_END) tickChargeEnd();
        else if (s == ST_STUN) tickStun();
        else tickIdle();
        // The groan cooldown is drawn from 0 to 2 seconds added to 4, giving 80, 100 or 120 ticks;
        // it only plays while the beast is idle and has no target.
        if (idleSndCd > 0) { idleSndCd--; }
        else if (m_5448_() == null && f_19804_.m_135370_(DATA_STATE) == ST_IDLE) {
            // Idle groan every 4-6 s.
            idleSndCd = (4 + f_19796_.m_188503_(3)) * 20;
            m_5496_(f_19796_.m_188499_() ? SND_IDLE1 : SND_IDLE2, 1.0F, 1.0F);
        }
    }

    /** Cooldown step; while lit, cooldowns only tick down every other tick. */
    private int decrement(int v) { return v <= 0 ? 0 : (lit && (f_19797_ & 1) == 0 ? v : v - 1); }

    /** Applies the tier's light penalty to movement speed when the light level changes. */
    private void updateLightPenalty() {
        // cachedLight starts at -1 so the first call always applies the modifier; after that, an
        // unchanged light level leaves the modifier alone.
        int light = VoidTier.ambientLight(this);
        if (light == cachedLight) return;
        cachedLight = light;
        VoidTier tier = getVoidTier();
        int levels = tier.lightPenaltyLevels(light);
        lit = levels > 0;
        // Example with an assumed penalty of 0.15 per level: 2 levels give -0.3 as MULTIPLY_TOTAL,
        // so base speed 0.35 becomes 0.35 × 0.7 = 0.245.
        double penalty = levels > 0 ? -levels * tier.getSpeedAttackPenaltyPerLevel() : 0.0;
        AttributeInstance speedAttr = m_21051_(Attributes.f_22279_);
        if (speedAttr != null) {
            // The old modifier is always removed first so modifiers never stack; at zero penalty
            // none is added back.
            speedAttr.m_22120_(LIGHT_SPEED_UUID);
            if (penalty != 0.0) {
                speedAttr.m_22118_(new AttributeModifier(
                        LIGHT_SPEED_UUID, "fusion_beast_light_speed",
                        penalty, AttributeModifier.Operation.MULTIPLY_TOTAL));
            }
        }
    }

    /** Light-based attack multiplier, at least 0.2; 1.0 if the lookup fails. */
    private float attackMultiplier() {
        // The multiplier is 1 minus levels times the per-level penalty, with a floor of 0.2.
        // Example: 3 levels at 0.3 give 0.1, raised to 0.2; any exception returns 1.0.
        try {
            int l = VoidTier.ambientLight(this);
            int levels = getVoidTier().lightPenaltyLevels(l);
            double mul = 1.0 - levels * getVoidTier().getSpeedAttackPenaltyPerLevel();
            if (mul < 0.2) mul = 0.2;
            return (float) mul;
        } catch (Throwable ignored) { return 1.0F; }
    }

    /** Without a target, looks for the nearest player every 20 ticks. */
    private void seekTarget() {
        // Skips the search entirely while a target exists, and only tries on every 20th tick.
        if (m_5448_() != null || ((aiTick % 20) != 0)) return;
        // Nearest player within 32 blocks; the player is taken only if alive, not void, and false
        // for both m_7500_ and m_5833_.
        Player p = m_9236_().m_45930_(this, 32.0D);
        if (p != null && p.m_6084_() && !p.m_7500_() && !p.m_5833_() && !VoidCreature.isVoid(p)) m_6710_(p);
    }

    /** Sets DATA_STATE and resets stateTicks. */
    private void beginState(byte st) { stateTicks = 0; f_19804_.m_135381_(DATA_STATE, st); }

    // ===== IDLE: first ready skill in range wins, otherwise chase.
    private void tickIdle() {
        // The first matching check wins, in this order: charge (within 16), howl (12), spit (40),
        // bite (3.2), leap, else chase. Example: a target 10 blocks away with the charge cooling
        // and the howl ready gets the howl.
        LivingEntity t = m_5448_();
        // With no live target, the beast looks for jiran remains to howl at.
        if (t == null || !t.m_6084_()) { tickRemainsHowl(); return; }
        double d = this.m_20270_(t);
        if (chargeCd <= 0 && d <= CHARGE_TRIGGER)           { startChargePrep(); return; }
        if (howlCd <= 0 && d <= HOWL_TRIGGER)               { startHowl(); return; }
        if (spitCd <= 0 && d <= SPIT_TRIGGER)               { beginState(ST_SPIT); return; }
        if (d <= BITE_TRIGGER) { beginState(ST_BITE); return; }
        // A leap needs 3 to 18 blocks of distance, a ready cooldown, every 6th tick and a 70%
        // roll, so it fires irregularly while chasing.
        if (leapCd <= 0 && d > 3.0D && d <= 18.0D && (aiTick % 6) == 0
                && f_19796_.m_188501_() < 0.7F) { startLeap(t); return; }
        // Re-paths every 5 ticks; success keeps navOkTicks at 25, longer than the interval, so it
        // stays positive while paths keep succeeding.
        if ((aiTick % 5) == 0) {
            boolean ok = m_21573_().m_5624_(t, 1.0D);
            navOkTicks = ok ? 25 : 0;
        }
    }

    /** Breaks blocks the beast touches; reaches one lower when digging down
     *  toward the target and one higher when the target is above and nav failed. */
    private void breakTouching() {
        // Without a target nothing is broken.
        if (m_5448_() == null) return;
        LivingEntity t = this.m_5448_();
        boolean digDown = canDigDown();
        boolean digUp = false;
        if (navOkTicks <= 0) {
            double dy = t.m_20186_() - this.m_20186_();
            if (dy >= 3.0D) digUp = true;
        }
        // The box is widened 0.12 horizontally so blocks pressed against the sides count as
        // touched.
        AABB bb = this.m_20191_().m_82377_(0.12D, 0.0D, 0.12D);
        double feet = this.m_20186_(), top = this.m_20186_() + this.m_20206_();
        // The scanned rows are extended one below when digging down and one above when digging up.
        int y0 = Mth.m_14107_(bb.f_82289_) - (digDown ? 1 : 0);
        int y1 = Mth.m_14107_(bb.f_82292_) + (digUp ? 1 : 0);
        for (BlockPos bp : BlockPos.m_121976_(Mth.m_14107_(bb.f_82288_), y0, Mth.m_14107_(bb.f_82290_),
                Mth.m_14107_(bb.f_82291_), y1, Mth.m_14107_(bb.f_82293_))) {
            BlockState st = this.m_9236_().m_8055_(bp);
            if (st.m_60795_() || st.m_204336_(ModBlockTags.VOID)) continue;
            VoxelShape sh = st.m_60812_(this.m_9236_(), bp);
            if (sh.m_83281_()) continue;
            double topY = bp.m_123342_() + sh.m_83297_(Direction.Axis.Y);
            // Floor blocks only when digging down, blocks above the body only when digging up.
            if ((topY <= feet + 0.02D && !digDown) || (bp.m_123342_() >= top - 0.02D && !digUp)) continue;
            float h = st.m_60800_(this.m_9236_(), bp);
            // Negative hardness marks unbreakable blocks, which are skipped along with anything
            // harder than 4.
            if (h < 0.0F || h > 4.0F) continue;  // skip unbreakable and hard blocks
            BlockState pre = st;
            // The block is destroyed with the drop flag false, then the pre-break state goes to
            // JiranVeinBlock.placeAfterBreak.
            this.m_9236_().m_46953_(bp, false, this);
            JiranVeinBlock.placeAfterBreak(this.m_9236_(), bp, pre);
        }
    }

    /** Without a target: walk to nearby jiran remains and howl there once the howl is ready. */
    private void tickRemainsHowl() {
        // While the howl is cooling the cached position is dropped, so a fresh search happens once
        // it is ready.
        if (howlCd > 0) { remains = null; return; }
        // The cached position is checked again every tick and the 49×13×49 search runs only when
        // that block is no longer remains.
        if (remains == null || !isRemains(m_9236_().m_8055_(remains))) remains = findRemains(24);
        if (remains == null) {
            // With no remains nearby, horizontal motion is damped to 60% each tick.
            Vec3 dm = m_20184_(); m_20334_(dm.f_82479_ * 0.6D, dm.f_82480_, dm.f_82481_ * 0.6D);
            return;
        }
        double dx = remains.m_123341_() + 0.5D - m_20185_();
        double dz = remains.m_123343_() + 0.5D - m_20189_();
        double d = Math.sqrt(dx * dx + dz * dz);
        // Within 5 blocks horizontally the beast howls there; startHowl sets the howl cooldown
        // path, and the cache is cleared.
        if (d <= 5.0D) { remains = null; startHowl(); return; }
        if ((aiTick % 5) == 0)
            m_21573_().m_26519_(remains.m_123341_() + 0.5D, remains.m_123342_(), remains.m_123343_() + 0.5D, 1.0D);
    }

    /**
     * Any block whose registry path begins with jiran_remains counts; air and unregistered blocks
     * do not, and lookup errors are logged and treated as false.
     */
    private boolean isRemains(BlockState st) {
        try {
            if (st == null || st.m_60795_()) return false;
            ResourceLocation rl = ForgeRegistries.BLOCKS.getKey(st.m_60734_());
            if (rl == null) return false;
            return rl.m_135815_().startsWith("jiran_remains");
        } catch (Exception ignored) { EonLog.swallow("HushrotFusionBeast#6", ignored); return false; }
    }

    /** Nearest jiran remains within r horizontally and 6 vertically. */
    private BlockPos findRemains(int r) {
        // Keeps the first position with the smallest squared distance from the beast's block; the
        // iterated BlockPos is reused by the iterator, so m_7949_ makes a copy before it is
        // stored.
        try {
            BlockPos o = m_20183_();
            BlockPos best = null;
            double bd = Double.MAX_VALUE;
            for (BlockPos p : BlockPos.m_121940_(o.m_7918_(-r, -6, -r), o.m_7918_(r, 6, r))) {
                if (!isRemains(m_9236_().m_8055_(p))) continue;
                double d = p.m_123331_(o);
                if (d < bd) { bd = d; best = p.m_7949_(); }
            }
            return best;
        } catch (Exception ignored) { EonLog.swallow("HushrotFusionBeast#5", ignored); return null; }
    }

    /** Lets a ready charge, howl or spit interrupt the current state. */
    private boolean preemptSkill(double d, boolean fromBite) {
        // Same priority order as tickIdle for the three ranged skills, so a ready charge, howl or
        // spit cuts a bite short.
        if (chargeCd <= 0 && d <= CHARGE_TRIGGER) { startChargePrep(); return true; }
        if (howlCd <= 0 && d <= HOWL_TRIGGER) { startHowl(); return true; }
        if (spitCd <= 0 && d <= SPIT_TRIGGER) { beginState(ST_SPIT); return true; }
        return false;
    }

    // ===== LEAP
    private void startLeap(LivingEntity t) {
        // beginState runs first so that leapHit and the velocity belong to a fresh ST_LEAP.
        beginState(ST_LEAP);
        leapHit.clear();
        double dx = t.m_20185_() - m_20185_();
        double dz = t.m_20189_() - m_20189_();
        double dh = Math.sqrt(dx * dx + dz * dz);
        // If the target is within 0.05 blocks horizontally, the direction is zero and the leap
        // goes straight up at 0.48.
        double nx = dh < 0.05D ? 0.0D : dx / dh;
        double nz = dh < 0.05D ? 0.0D : dz / dh;
        m_20334_(nx * LEAP_VH, LEAP_VY, nz * LEAP_VH);
        this.f_19812_ = true; this.f_19864_ = true; this.f_19789_ = 0.0F;
        m_21563_().m_24960_(t, 30.0F, 30.0F);
        // The cooldown starts at take-off, not on landing.
        leapCd = m_20069_() ? LEAP_CD_WATER : LEAP_CD;
    }
    private void tickLeap() {
        stateTicks++;
        this.f_19789_ = 0.0F;
        this.f_19864_ = true;
        // Contact checks run every other leap tick.
        if (stateTicks % 2 == 0) leapContact();
        LivingEntity t = m_5448_(); if (t != null) m_21563_().m_24960_(t, 30.0F, 30.0F);
        // Example: leaving the ground on tick 1 with m_20096_ still true does not end the leap,
        // because it needs stateTicks above 3; a leap that never lands ends at tick 61.
        boolean done = (stateTicks > 3 && m_20096_()) || stateTicks > 60;
        if (done) beginState(ST_IDLE);
    }
    private void leapContact() {
        // Hits anything within 0.6 blocks of the beast's box; void creatures, dead entities and
        // players for whom m_7500_ or m_5833_ is true are skipped.
        AABB box = this.m_20191_().m_82400_(0.6D);
        for (LivingEntity v : this.m_9236_().m_45976_(LivingEntity.class, box)) {
            if (v == this || !v.m_6084_() || VoidCreature.isVoid(v)) continue;
            if (v instanceof Player p && (p.m_7500_() || p.m_5833_())) continue;
            if (leapHit.contains(v.m_20148_())) continue;
            leapHit.add(v.m_20148_());
            v.f_19802_ = 0;
            // 6 physical damage plus 0.5 true damage, both scaled by the light multiplier, with
            // the f_19802_ reset just before so the hit is applied at once.
            v.m_6469_(this.m_269291_().m_269333_(this), 6.0F * attackMultiplier());
            TrueDamageEntry.applyFrom(this, v, 0.5F * attackMultiplier());
            VoidInfection.apply(this, v, 1, 400);
        }
    }

    // ===== BITE
    private void tickBite() {
        LivingEntity t = m_5448_();
        // With no target the distance is 999, so no skill can take over and the round simply plays
        // out.
        double d = t == null ? 999.0D : this.m_20270_(t);
        if (preemptSkill(d, true)) return;
        stateTicks++;
        if (t != null && t.m_6084_()) {
            m_21563_().m_24960_(t, 30.0F, 30.0F);
            // Re-paths every 5 ticks only while within bite range, keeping contact without
            // chasing.
            if ((aiTick % 5) == 0 && d <= BITE_TRIGGER) m_21573_().m_5624_(t, 1.0D);
        }
        if (stateTicks == BITE_HIT) biteHit(t);
        if (stateTicks >= BITE_TICKS) {
            // At tick 20, a target still within 3.2 restarts the round from 0, so repeated bites
            // land every 20 ticks; otherwise the beast goes back to idle.
            if (t != null && t.m_6084_() && this.m_20270_(t) <= BITE_TRIGGER) stateTicks = 0;
            else beginState(ST_IDLE);
        }
    }
    private void biteHit(LivingEntity t) {
        // Uses the 3.5 reach rather than the 3.2 trigger.
        if (t == null || !t.m_6084_() || this.m_20270_(t) > BITE_REACH) return;
        t.f_19802_ = 0;
        t.m_6469_(this.m_269291_().m_269333_(this), 12.0F * attackMultiplier());
        TrueDamageEntry.applyFrom(this, t, 1.0F * attackMultiplier());
        VoidInfection.apply(this, t, 1, 400);
        // Extra effects roll separately: 30% tear for 160 ticks, and 40% each for two 80-tick
        // vanilla effects at amplifier 1. Each landed bite also heals the beast by 3.
        if (f_19796_.m_188501_() < 0.3F) tear(t, 160);
        if (f_19796_.m_188501_() < 0.4F) t.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 80, 1));
        if (f_19796_.m_188501_() < 0.4F) t.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 80, 1));
        m_5634_(3.0F);
        m_5496_(f_19796_.m_188499_() ? SND_BITE1 : SND_BITE2, 1.0F, 1.0F);
    }
    private void tear(LivingEntity v, int ticks) {
        // The tear effect is looked up by id on every call; if it is not registered, nothing is
        // applied.
        MobEffect tear = ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("echo_of_nothingness", "tear"));
        if (tear != null) v.m_7292_(new MobEffectInstance(tear, ticks, 0));
    }

    // ===== SPIT: acid orb fired from behind the head
    private void tickSpit() {
        stateTicks++;
        // Horizontal motion drops to 40% each tick while spitting, so the beast nearly stops.
        Vec3 dm = m_20184_(); m_20334_(dm.f_82479_ * 0.4D, dm.f_82480_, dm.f_82481_ * 0.4D);
        LivingEntity t = m_5448_(); if (t != null) m_21563_().m_24960_(t, 30.0F, 30.0F);
        if (stateTicks == SPIT_SND_TICK) spitSound();
        if (stateTicks == SPIT_FIRE_TICK) fireOrb();
        // The cooldown is set at the end of the state, including when no orb was created.
        if (stateTicks >= SPIT_TICKS) { spitCd = SPIT_CD; beginState(ST_IDLE); }
    }
    private void spitSound() {
        Vec3 look = m_20154_();
        // Position behind the head: the look vector scaled by -1.7 on X and Z, with a fixed 1.15
        // rise.
        double bx = m_20185_() - look.f_82479_ * SPIT_BACK;
        double bz = m_20189_() - look.f_82481_ * SPIT_BACK;
        double by = m_20186_() + SPIT_UP;
        m_9236_().m_6263_(null, bx, by, bz, SND_SPIT, SoundSource.HOSTILE, 1.4F, 1.0F);
    }
    private void fireOrb() {
        if (!(m_9236_() instanceof ServerLevel sl)) return;
        // If the orb type cannot be created, nothing is fired but the spit state still runs to
        // completion.
        HushrotAcidOrb orb = ModEntities.HUSHROT_ACID_ORB.get().m_20615_(sl);
        if (orb == null) return;
        Vec3 look = m_20154_();
        double bx = m_20185_() - look.f_82479_ * SPIT_BACK;
        double bz = m_20189_() - look.f_82481_ * SPIT_BACK;
        double by = m_20186_() + SPIT_UP;
        orb.m_6027_(bx, by, bz);
        LivingEntity t = m_5448_();
        Vec3 aim;
        if (t != null) {
            Vec3 want = new Vec3(t.m_20185_() - bx, t.m_20188_() - by, t.m_20189_() - bz);
            double wl = want.m_82553_();
            // Aims at the target's eye height from the spawn point, normalised; if that vector is
            // shorter than 1e-5 it falls back to the look direction.
            aim = wl < 1e-05D ? look : want.m_82490_(1.0D / wl);
        } else {
            aim = look;
        }
        // Launch speed 0.325 with zero spread; the owner and the light multiplier at fire time go
        // to the orb before it is added.
        orb.m_6686_(aim.f_82479_, aim.f_82480_, aim.f_82481_, 0.325F, 0.0F);
        orb.m_5602_(this);
        orb.setDmgMul(attackMultiplier());
        sl.m_7967_(orb);
    }

    /** Howl and charge states, where dodging is more likely. */
    private boolean combatWindow() {
        // The howl pause counts as well as the active howl; ST_CHARGE_END does not, so a slam
        // window gets the lower dodge rate.
        try {
            byte s = f_19804_.m_135370_(DATA_STATE);
            return s == ST_HOWL_PAUSE || s == ST_HOWL || s == ST_CHARGE_PREP || s == ST_CHARGE;
        } catch (Exception ignored) { EonLog.swallow("HushrotFusionBeast#4", ignored); return false; }
    }
    private float dodgeChance() {
        try {
            // Example: during a charge each eligible dark hit has a 0.7 dodge chance, while biting
            // or idle it has 0.35.
            return combatWindow() ? 0.7F : 0.35F;
        } catch (Throwable ignored) { return 0.35F; }
    }
    private void roarBeforeSkill() {
        // The roar runs only if the tier has a profile; both howl and charge call this first.
        DarkRoar.Profile profile = DarkRoar.profileFor(getVoidTier());
        if (profile != null) {
            DarkRoar.release(this, profile);
            DarkRoarDirector.triggerFx(this);
        }
    }

    // ===== HOWL: pause, then damage pulses that may revive jiran remains
    private void startHowl() {
        // Roar, then the pause state and the howl sound at pitch 0.8, all on the starting tick.
        roarBeforeSkill();
        beginState(ST_HOWL_PAUSE);
        m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SND_HOWL, SoundSource.HOSTILE, 1.5f, 0.8f);
    }
    private void tickHowlPause() {
        // Keeps at least 6 ticks of phase invulnerability through the pause and the howl, so it
        // lasts up to 6 ticks after the state ends.
        setPhaseInvulnTicksRemaining(Math.max(getPhaseInvulnTicksRemaining(), 6));
        stateTicks++;
        // Halves horizontal motion each tick so the beast stays nearly in place while howling.
        Vec3 dm = this.m_20184_(); this.m_20334_(dm.f_82479_ * 0.5D, dm.f_82480_, dm.f_82481_ * 0.5D);
        if (stateTicks >= HOWL_PAUSE) beginState(ST_HOWL);
    }
    private void tickHowl() {
        setPhaseInvulnTicksRemaining(Math.max(getPhaseInvulnTicksRemaining(), 6));
        stateTicks++;
        Vec3 dm = this.m_20184_(); this.m_20334_(dm.f_82479_ * 0.5D, dm.f_82480_, dm.f_82481_ * 0.5D);
        // At most one pulse per tick, matched against the five listed ticks.
        for (int i = 0; i < HOWL_PULSE.length; i++) if (stateTicks == HOWL_PULSE[i]) { pulse(); break; }
        if (stateTicks >= HOWL_TICKS) { howlCd = HOWL_CD; beginState(ST_IDLE); }
    }
    private void pulse() {
        // The box is inflated by 16, then the distance check trims it to a sphere.
        for (LivingEntity v : this.m_9236_().m_45976_(LivingEntity.class, this.m_20191_().m_82400_(HOWL_RADIUS))) {
            if (v == this || !v.m_6084_() || VoidCreature.isVoid(v)) continue;
            if (v instanceof Player p && (p.m_7500_() || p.m_5833_())) continue;
            double d = this.m_20270_(v); if (d > HOWL_RADIUS) continue;
            // Linear falloff: at 0 blocks physical damage is 9 and true damage 1.5; at 8 blocks (f
            // = 0.5) they are 6.5 and 1.25; at 16 they are 4 and 1.0, all times the light
            // multiplier.
            float f = (float) (d / HOWL_RADIUS);
            float phys = (9.0F + (-5.0F) * f) * attackMultiplier();
            float tru = (1.5F + (-0.5F) * f) * attackMultiplier();
            v.f_19802_ = 0; v.m_6469_(m_269291_().m_269333_(this), phys);
            TrueDamageEntry.applyFrom(this, v, tru);
            VoidInfection.apply(this, v, 2, 160);
        }
        EonShock.spawnTiny(m_20185_(), m_20186_() + 1.2, m_20189_(), (float) HOWL_RADIUS, 0.55D, 0.75f);
        // Each pulse has a 50% chance to revive up to 3 remains, so one howl can raise up to 15
        // mobs.
        if (f_19796_.m_188501_() < 0.5F) reviveMulti(3);
    }

    /** True when the target is more than two blocks below, out of sight, and nav has failed. */
    private boolean canDigDown() {
        // All three conditions are needed: more than 2 blocks above the target, no line of sight
        // to it, and no recent successful path.
        try {
            LivingEntity t = this.m_5448_();
            if (t == null || !t.m_6084_()) return false;
            if (this.m_20186_() - t.m_20186_() <= 2.0D) return false;
            if (this.m_142582_(t)) return false;
            return this.navOkTicks <= 0;
        } catch (Exception ignored) { EonLog.swallow("HushrotFusionBeast#3", ignored); return false; }
    }

    /** Revive up to {@code max} jiran remains into monsters in one howl pulse. */
    private void reviveMulti(int max) {
        // Server only. The scan covers 20 blocks horizontally and 6 vertically, and stops once 25
        // positions are collected, since the size check runs before each add.
        if (!(m_9236_() instanceof ServerLevel sl)) return;
        int r = 20; BlockPos o = m_20183_();
        List<BlockPos> found = new ArrayList<>();
        for (BlockPos p : BlockPos.m_121940_(o.m_7918_(-r, -6, -r), o.m_7918_(r, 6, r))) {
            if (found.size() > 24) break;
            if (isRemains(m_9236_().m_8055_(p))) found.add(p.m_7949_());
        }
        if (found.isEmpty()) return;
        fillPools(sl);
        // The shuffle uses a Random seeded from the entity's own random, so the picks come from
        // its random stream.
        Collections.shuffle(found, new Random(this.f_19796_.m_188505_()));
        int n = Math.min(max, found.size());
        for (int i = 0; i < n; i++) {
            BlockPos p = found.get(i); BlockState pre = m_9236_().m_8055_(p);
            // A position already turned to air since the scan is skipped.
            if (pre.m_60795_()) continue;
            m_9236_().m_46953_(p, false, this);
            JiranVeinBlock.placeAfterBreak(m_9236_(), p, pre);
            // 60% draw from the BASIC pool, the rest from LOW; an empty pool skips this position
            // after the block has already been broken.
            List<EntityType<?>> pool = (f_19796_.m_188501_() < 0.6F) ? POOL_BASIC : POOL_LOW;
            if (pool == null || pool.isEmpty()) continue;
            EntityType<?> tp = pool.get(f_19796_.m_188503_(pool.size()));
            // A null from eonProbe skips placement; a created entity is centred on the block with
            // a random yaw and added to the level.
            Entity e = EonEntityScan.eonProbe(sl, tp, "HushrotFusionBeast#revive261"); if (e == null) continue;
            e.m_7678_(p.m_123341_() + 0.5, p.m_123342_(), p.m_123343_() + 0.5, this.f_19796_.m_188501_() * 360.0F, 0.0F);
            if (e instanceof Mob mm) mm.m_21530_(); sl.m_7967_(e);
            if (e instanceof LivingEntity le) {
                // Revived living entities get fury for 400 ticks, or a vanilla effect if fury is
                // not registered, plus a second vanilla effect for 400 ticks.
                MobEffect fury = ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("echo_of_nothingness", "fury"));
                if (fury != null) le.m_7292_(new MobEffectInstance(fury, 400, 0));
                else le.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 400, 0));
                le.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 400, 0));
            }
        }
    }

    /** Revive a single random jiran remains into a monster. */
    private void revive() {
        // Like reviveMulti but for a single block: up to 33 positions are gathered, one is picked
        // at random, broken, and replaced with a mob created straight from the entity type.
        if (!(m_9236_() instanceof ServerLevel sl)) return;
        BlockPos best = null; int r = 20; BlockPos o = m_20183_();
        List<BlockPos> found = new ArrayList<>();
        for (BlockPos p : BlockPos.m_121940_(o.m_7918_(-r, -6, -r), o.m_7918_(r, 6, r))) {
            BlockState st = m_9236_().m_8055_(p); if (st.m_60795_()) continue;
            ResourceLocation rl = ForgeRegistries.BLOCKS.getKey(st.m_60734_());
            if (rl == null || !rl.m_135815_().startsWith("jiran_remains")) continue;
            found.add(p.m_7949_()); if (found.size() > 32) break;
        }
        if (found.isEmpty()) return;
        best = found.get(f_19796_.m_188503_(found.size()));
        m_9236_().m_46953_(best, false, this);
        fillPools(sl);
        List<EntityType<?>> pool = (f_19796_.m_188501_() < 0.6F) ? POOL_BASIC : POOL_LOW;
        if (pool == null || pool.isEmpty()) return;
        EntityType<?> tp = pool.get(f_19796_.m_188503_(pool.size()));
        Entity e = tp.m_20615_(sl); if (e == null) return;
        e.m_7678_(best.m_123341_() + 0.5, best.m_123342_(), best.m_123343_() + 0.5, f_19796_.m_188501_() * 360.0F, 0.0F);
        if (e instanceof Mob mm) mm.m_21530_(); sl.m_7967_(e);
        if (e instanceof LivingEntity le) {
            MobEffect fury = ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("echo_of_nothingness", "fury"));
            if (fury != null) le.m_7292_(new MobEffectInstance(fury, 400, 0));
            else le.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 400, 0));
            le.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 400, 0));
        }
    }
    /** Builds the BASIC and LOW tier spawn pools once by probing the mod's entity types. */
    private void fillPools(ServerLevel sl) {
        // Built once for all beasts; later calls return at once, even if both lists came out
        // empty.
        if (POOL_BASIC != null) return;
        List<EntityType<?>> b = new ArrayList<>(), l = new ArrayList<>();
        for (EntityType<?> t : EonEntityScan.eonOurTypes()) {
            Entity probe = EonEntityScan.eonProbe(sl, t, "HushrotFusionBeast#pools254");
            if (probe == null) continue;
            try {
                // Each probe is sorted by its tier and then discarded in finally, whether or not
                // it matched.
                if (probe instanceof VoidCreature vc && vc.getVoidTier() == VoidTier.BASIC) b.add(t);
                else if (probe instanceof VoidCreature lowCreature && lowCreature.getVoidTier() == VoidTier.LOW) l.add(t);
            }
            finally { probe.m_146870_(); }
        }
        // Both pools are published together, after the loop finishes.
        POOL_BASIC = b; POOL_LOW = l;
    }

    // ===== CHARGE: prep -> charge -> slam, repeated CHARGE_CYCLES times
    private void startChargePrep() {
        // Starts cycle 1, clears the charge hits, resets the aim and releases any pin, so a new
        // charge starts clean.
        roarBeforeSkill();
        chargeCycle = 1; chargeHit.clear(); aimInit = false; releasePin();
        beginState(ST_CHARGE_PREP);
        m_5496_(SND_BITE2, 1.2F, 0.8F);
    }
    private void tickChargePrep() {
        stateTicks++;
        // Stops navigation and damps motion to 60% while facing the target for 20 ticks.
        m_21573_().m_26573_();
        Vec3 dm = m_20184_(); m_20334_(dm.f_82479_ * 0.6D, dm.f_82480_, dm.f_82481_ * 0.6D);
        LivingEntity t = m_5448_(); if (t != null) m_21563_().m_24960_(t, 30.0F, 30.0F);
        if (stateTicks >= CHARGE_PREP_TICKS) beginState(ST_CHARGE);
    }
    private void tickCharge() {
        stateTicks++;
        // Phase invulnerability stays at least 6 ticks for the whole run.
        setPhaseInvulnTicksRemaining(Math.max(getPhaseInvulnTicksRemaining(), 6));
        LivingEntity t = m_5448_();
        if (t != null && t.m_6084_()) steerCharge(t);
        // pinTick may call shieldBreak, which switches to ST_STUN; the state check below then
        // skips contacts and digging for this tick.
        pinTick();
        if (f_19804_.m_135370_(DATA_STATE) != ST_CHARGE) return;
        chargeContacts();
        chargePath(t);
        if (stateTicks >= CHARGE_TICKS) beginState(ST_CHARGE_END);
    }
    /**
     * Same light multiplier and 0.2 floor as attackMultiplier, but with no exception fallback.
     * Example: a multiplier of 0.6 gives 0.6 blocks per tick.
     */
    private double chargeSpeed() {
        double mul = 1.0;
        int l = VoidTier.ambientLight(this);
        int levels = getVoidTier().lightPenaltyLevels(l);
        mul = 1.0 - levels * getVoidTier().getSpeedAttackPenaltyPerLevel();
        if (mul < 0.2) mul = 0.2;
        return CHARGE_SPEED * mul;
    }
    private boolean shieldBlocks(LivingEntity v) {
        try {
            // Only counts when the victim is alive and m_21254_ is true, and m_21275_ accepts a
            // mob attack from this beast.
            if (v == null || !v.m_6084_() || !v.m_21254_()) return false;
            return v.m_21275_(this.m_269291_().m_269333_(this));
        }
        catch (Exception ignored) { EonLog.swallow("HushrotFusionBeast#2", ignored); return false; }
    }
    /** A shield stops the charge: shield goes on cooldown and the beast is stunned. */
    private void shieldBreak(LivingEntity v) {
        // The shield item goes on a 100-tick cooldown unless the player's f_35937_ ability flag is
        // set; the pin is released, the remaining cycles are dropped, the full charge cooldown
        // starts and a 60-tick stun begins.
        if (m_9236_() instanceof ServerLevel sl)
            sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12346_, SoundSource.HOSTILE, 1.4F, 0.8F);
        if (v instanceof Player p && !p.m_150110_().f_35937_) p.m_36335_().m_41524_(Items.f_42740_, 100);
        releasePin();
        chargeHit.clear(); chargeCycle = 0; chargeCd = CHARGE_CD; beginState(ST_STUN);
    }
    private void tickStun() {
        stateTicks++;
        // During the stun the beast drops its path and slows to 40% each tick.
        m_21573_().m_26573_();
        Vec3 dm = m_20184_(); m_20334_(dm.f_82479_ * 0.4D, dm.f_82480_, dm.f_82481_ * 0.4D);
        if (stateTicks >= 60) beginState(ST_IDLE);
    }
    private int digCd = 0;
    /** Digs ahead every tick, or every other tick while carrying a pinned entity. */
    private void digNow() {
        try {
            // Trace: with no pin, digCd goes 0 (dig, set to 1), then 1 (count down to 0), then 0
            // (dig), so digFront runs every second call; with a pin the interval is 2 and it runs
            // every third call.
            int interval = (pin != null) ? 2 : 1;
            if (digCd > 0) { digCd--; return; }
            digCd = interval;
            digFront();
        }
        catch (Throwable ignored) { digFront(); }
    }
    private void steerCharge(LivingEntity t) {
        Vec3 dir = new Vec3(t.m_20185_() - this.m_20185_(), 0, t.m_20189_() - this.m_20189_());
        double l = dir.m_82553_();
        // When the beast is within 0.05 blocks of the target horizontally, steering is skipped for
        // this tick.
        if (l < 0.05D) return;
        dir = dir.m_82490_(1.0D / l);
        Vec3 dm = m_20184_();
        // The heading snaps straight to the target on the first steer and whenever horizontal
        // speed falls below 0.02, i.e. its square is under 0.0004.
        if (!aimInit || dm.f_82479_ * dm.f_82479_ + dm.f_82481_ * dm.f_82481_ < 0.0004D) {
            aimInit = true;
            aimTicks = 0;
            aimX = dir.f_82479_;
            aimZ = dir.f_82481_;
        }
        aimTicks++;
        // Blend the aim toward the target: faster in the first 12 ticks and in darkness.
        int _blLight = VoidTier.ambientLight(this);
        if (_blLight < 0) _blLight = 0;
        if (_blLight > 15) _blLight = 15;
        double darknessBlend = (15 - _blLight) / 15.0;
        // Example: at light 0 the blend is 0.30 for the first 12 ticks and 0.12 after; at light 15
        // it is 0.05 and 0.015, so the beast turns much more sharply in the dark.
        double blend = (aimTicks <= 12) ? (0.05 + 0.25 * darknessBlend) : (0.015 + 0.105 * darknessBlend);
        double nextX = aimX + (dir.f_82479_ - aimX) * blend;
        double nextZ = aimZ + (dir.f_82481_ - aimZ) * blend;
        // Renormalised so the heading stays a unit vector; a near-zero result keeps the old
        // heading.
        double aimLen = Math.sqrt(nextX * nextX + nextZ * nextZ);
        if (aimLen > 0.0001D) {
            aimX = nextX / aimLen;
            aimZ = nextZ / aimLen;
        }
        // Horizontal velocity is set from the heading times chargeSpeed each tick, and vertical
        // velocity is kept.
        double nx = aimX * chargeSpeed();
        double nz = aimZ * chargeSpeed();
        this.m_20334_(nx, dm.f_82480_, nz);
        this.f_19812_ = true; this.f_19864_ = true;
        // Yaw comes from atan2 of the motion minus 90 degrees. Example: moving toward +Z gives 90
        // - 90 = 0, and body and head are set to match.
        float yaw = (float) (Mth.m_14136_(nz, nx) * 180.0D / Math.PI) - 90.0F;
        this.m_146922_(yaw); this.f_20883_ = yaw; this.f_20885_ = yaw;
    }
    private Entity entityById(UUID id) {
        // Looks the UUID up in the server level; on the client, or with no UUID, it returns null.
        if (id == null || !(m_9236_() instanceof ServerLevel sl)) return null; return sl.m_8791_(id);
    }
    /** Holds the pinned entity in front of the charging beast and damages it every other tick. */
    private void pinTick() {
        if (pin == null) return; Entity e = entityById(pin);
        // A pinned entity that is gone, not living or dead is released.
        if (!(e instanceof LivingEntity le) || !le.m_6084_()) { releasePin(); return; }
        // The shield is checked every tick while pinned, not only on first contact.
        if (shieldBlocks(le)) { shieldBreak(le); return; }
        Vec3 dir = horizontalDir();
        // The victim is placed 2.1 blocks ahead at the beast's height. Players go through f_8906_
        // with their own rotation kept; other entities use m_6034_.
        if (le instanceof ServerPlayer serverPlayer) {
            serverPlayer.f_8906_.m_9774_(this.m_20185_() + dir.f_82479_ * 2.1D,
                    this.m_20186_(), this.m_20189_() + dir.f_82481_ * 2.1D,
                    serverPlayer.m_146908_(), serverPlayer.m_146909_());
        } else {
            le.m_6034_(this.m_20185_() + dir.f_82479_ * 2.1D, this.m_20186_(), this.m_20189_() + dir.f_82481_ * 2.1D);
        }
        // The victim gets the beast's horizontal velocity and a slight downward push, and its fall
        // distance is cleared.
        le.m_20334_(this.m_20184_().f_82479_, -0.08D, this.m_20184_().f_82481_);
        le.f_19864_ = true;
        le.f_19789_ = 0.0F;
        // Damages on even charge ticks. Example: pinned for the whole 60-tick run, that is 30
        // hits, or 45 physical and 12 true damage at multiplier 1.
        if (stateTicks % 2 == 0) { le.f_19802_ = 0; le.m_6469_(this.m_269291_().m_269333_(this), 1.5F * attackMultiplier());
            TrueDamageEntry.applyFrom(this, le, 0.4F * attackMultiplier());
            le.m_20334_(this.m_20184_().f_82479_, -0.08D, this.m_20184_().f_82481_);
            le.f_19864_ = true;
            le.f_19789_ = 0.0F;
        }
    }
    private void pinTry(LivingEntity v) {
        // Only one pin at a time; for a Mob, AI is switched off and pinNoAi remembers this.
        if (pin != null) return; pin = v.m_20148_();
        if (v instanceof Mob m) { m.m_21557_(true); pinNoAi = true; }
    }
    /**
     * If the pinned entity cannot be found, the UUID and flag are still cleared, so its AI is not
     * restored.
     */
    private void releasePin() { if (pin == null) return; Entity e = entityById(pin);
        if (e instanceof Mob m && pinNoAi) m.m_21557_(false);
        pin = null; pinNoAi = false; }
    private void chargeContacts() {
        // Anything within 0.9 blocks of the beast's box counts as hit by the charge.
        for (LivingEntity v : this.m_9236_().m_45976_(LivingEntity.class, this.m_20191_().m_82400_(0.9D))) {
            if (v == this || !v.m_6084_() || VoidCreature.isVoid(v)) continue;
            if (v instanceof Player p && (p.m_7500_() || p.m_5833_())) continue;
            if (chargeHit.contains(v.m_20148_())) continue;
            // A blocking shield ends the loop at once, because shieldBreak has already changed the
            // state.
            if (shieldBlocks(v)) { shieldBreak(v); return; }
            chargeHit.add(v.m_20148_());
            v.f_19802_ = 0;
            // 25 physical plus 5 true damage, scaled by light, then a push of 1.05 horizontally
            // along the charge and 0.28 upward if the victim survives.
            v.m_6469_(this.m_269291_().m_269333_(this), 25.0F * attackMultiplier());
            TrueDamageEntry.applyFrom(this, v, 5.0F * attackMultiplier());
            VoidInfection.apply(this, v, 2, 400);
            if (v.m_6084_()) { Vec3 knockDir = horizontalDir();
                v.m_5997_(knockDir.f_82479_ * 1.05D, 0.28D, knockDir.f_82481_ * 1.05D);
                v.f_19864_ = true;
            }
            // The first victim hit while nothing is pinned becomes the pin; later victims in the
            // same run are only damaged and pushed.
            pinTry(v);
        }
    }
    /** Horizontal unit direction of motion, else of the look vector, else +Z. */
    private Vec3 horizontalDir() {
        // Uses motion when its horizontal length is above 0.02, then the look vector, and falls
        // back to +Z when both are near zero.
        Vec3 dm = m_20184_(); double l = Math.sqrt(dm.f_82479_ * dm.f_82479_ + dm.f_82481_ * dm.f_82481_);
        if (l > 0.02D) return new Vec3(dm.f_82479_ / l, 0.0D, dm.f_82481_ / l);
        Vec3 look = m_20154_(); double l2 = Math.sqrt(look.f_82479_ * look.f_82479_ + look.f_82481_ * look.f_82481_);
        if (l2 > 0.02D) return new Vec3(look.f_82479_ / l2, 0.0D, look.f_82481_ / l2);
        return new Vec3(0.0D, 0.0D, 1.0D);
    }
    /** Digs unless the target is visible at about the same height; climbs a wall if the space above is free. */
    private void chargePath(LivingEntity t) {
        // Digs whenever there is a target, unless it is visible and between 1.6 below and 3.2
        // above the beast.
        boolean dig = (t != null);
        if (t != null && this.m_142582_(t)) { double dy = t.m_20186_() - this.m_20186_();
            if (dy <= 3.2D && dy >= -1.6D) dig = false; }
        // When not digging but blocked by a wall (f_19862_), the beast climbs if climbFree allows
        // it, otherwise it digs after all.
        if (!dig && this.f_19862_) {
            if (climbFree()) {
                // Climbing only sets vertical velocity to 0.3 and keeps horizontal motion.
                Vec3 dm = this.m_20184_(); this.m_20334_(dm.f_82479_, 0.3D, dm.f_82481_);
            } else {
                dig = true;
            }
        }
        if (dig) digNow();
    }
    private boolean climbFree() {
        // Checks six spots 1.2 blocks ahead: sideways offsets of -0.9, 0 and 0.9 at heights +1 and
        // +2. Any collision shape returns false, and errors count as not free.
        try { Vec3 dir = horizontalDir();
            for (int up = 1; up <= 2; up++) for (int side = -1; side <= 1; side++) {
                double x = this.m_20185_() + dir.f_82479_ * 1.2D + (-dir.f_82481_ * side * 0.9D);
                double z = this.m_20189_() + dir.f_82481_ * 1.2D + (dir.f_82479_ * side * 0.9D);
                BlockPos p = BlockPos.m_274561_(x, this.m_20186_() + up, z);
                if (!this.m_9236_().m_8055_(p).m_60812_(this.m_9236_(), p).m_83281_()) return false; }
            return true; } catch (Exception ignored) { EonLog.swallow("HushrotFusionBeast#1", ignored); return false; }
    }
    /** Breaks blocks in a 3-wide band ahead of the charge. When the target is
     *  above and nav has failed, the band is one block taller and the beast hops up. */
    private void digFront() {
        // Scans two slices, at 0 and 0.9 blocks ahead, each 3 wide and 3 tall (4 when eonUp): up
        // to 18 or 24 positions per call.
        Vec3 dir = horizontalDir();
        LivingEntity t = m_5448_();
        boolean eonUp = false;
        if (t != null && navOkTicks <= 0) {
            if (t.m_20186_() - this.m_20186_() > 1.8D) eonUp = true;
        }
        double feet = this.m_20186_();
        int yTop = eonUp ? 3 : 2;
        for (int step = 0; step <= 1; step++) {
            double cx = this.m_20185_() + dir.f_82479_ * step * 0.9D;
            double cz = this.m_20189_() + dir.f_82481_ * step * 0.9D;
            for (int dx = -1; dx <= 1; dx++) for (int dy = 0; dy <= yTop; dy++) {
                // The sideways offset uses the perpendicular vector (dir.z, -dir.x) times 0.9 per
                // column.
                BlockPos p = BlockPos.m_274561_(cx + dir.f_82481_ * dx * 0.9D, feet + dy, cz - dir.f_82479_ * dx * 0.9D);
                BlockState st = this.m_9236_().m_8055_(p);
                if (st.m_60795_() || st.m_204336_(ModBlockTags.VOID)) continue;
                VoxelShape sh = st.m_60812_(this.m_9236_(), p);
                if (sh.m_83281_()) continue;
                float h = st.m_60800_(this.m_9236_(), p);
                // Unbreakable blocks (negative hardness), blocks harder than 6, air, void-tagged
                // blocks and blocks without collision are left alone.
                if (h < 0.0F || h > CHARGE_BREAK_HARD) continue;
                BlockState pre = st;
                this.m_9236_().m_46953_(p, false, this);
                JiranVeinBlock.placeAfterBreak(this.m_9236_(), p, pre);
            }
        }
        if (eonUp) {
            // When digging upward the beast also hops at 0.32 and its fall distance is cleared.
            Vec3 dm = this.m_20184_(); this.m_20334_(dm.f_82479_, 0.32D, dm.f_82481_);
            this.f_19812_ = true; this.f_19789_ = 0.0F;
        }
    }
    private void tickChargeEnd() {
        stateTicks++;
        // Slows to 55% each tick; the slam lands on tick 10 and the state ends on tick 15.
        Vec3 dm = m_20184_(); m_20334_(dm.f_82479_ * 0.55D, dm.f_82480_, dm.f_82481_ * 0.55D);
        if (stateTicks == CHARGE_END_HIT) slam();
        if (stateTicks >= CHARGE_END_TICKS) {
            releasePin(); chargeHit.clear();
            // Trace: prep sets cycle 1; end 1 moves to 2 and runs prep again; end 2 moves to 3;
            // end 3 resets the cycle, starts the 500-tick cooldown and goes back to idle.
            if (chargeCycle < CHARGE_CYCLES) { chargeCycle++; beginState(ST_CHARGE_PREP); }
            else { chargeCycle = 0; chargeCd = CHARGE_CD; beginState(ST_IDLE); }
        }
    }
    /** Damages and throws everything in a 4x4.5x4 box two blocks ahead. */
    private void slam() {
        // The box is centred 2 blocks ahead along horizontalDir, 4 wide on X and Z, from 0.5 below
        // the feet to 4 above.
        Vec3 dir = horizontalDir();
        double cx = this.m_20185_() + dir.f_82479_ * 2.0D, cz = this.m_20189_() + dir.f_82481_ * 2.0D;
        AABB box = new AABB(cx - 2.0D, this.m_20186_() - 0.5D, cz - 2.0D, cx + 2.0D, this.m_20186_() + 4.0D, cz + 2.0D);
        for (LivingEntity v : this.m_9236_().m_45976_(LivingEntity.class, box)) {
            if (v == this || !v.m_6084_() || VoidCreature.isVoid(v)) continue;
            if (v instanceof Player p && (p.m_7500_() || p.m_5833_())) continue;
            // 20 physical plus 3 true damage, scaled by light; infection uses the same arguments
            // as the charge contact.
            v.f_19802_ = 0; v.m_6469_(this.m_269291_().m_269333_(this), 20.0F * attackMultiplier());
            TrueDamageEntry.applyFrom(this, v, 3.0F * attackMultiplier());
            VoidInfection.apply(this, v, 2, 400);
            // Pushes victims away from the box centre at 1.15 horizontally and 0.95 upward. The
            // length floor of 0.3 avoids dividing by near zero; a victim 0.1 blocks from centre
            // gets about 0.38 instead of 1.15.
            Vec3 push = v.m_20182_().m_82546_(new Vec3(cx, this.m_20186_(), cz));
            double pl = Math.max(0.3D, Math.sqrt(push.f_82479_ * push.f_82479_ + push.f_82481_ * push.f_82481_));
            v.m_20334_(push.f_82479_ / pl * 1.15D, 0.95D, push.f_82481_ / pl * 1.15D); v.f_19864_ = true;
            v.f_19789_ = 0.0F;
        }
        m_5496_(SoundEvents.f_11913_, 1.2F, 0.8F);
    }

    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return animCache; }

    @Override public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // One controller, with a 4-tick transition, driven by animPredicate.
        controllers.add(new AnimationController<>(this, "beast254", 4, this::animPredicate));
    }

    private PlayState animPredicate(AnimationState<HushrotFusionBeast> state) {
        // Runs on the client from the synced state; states with no case of their own (idle, howl
        // pause) show run when horizontal speed squared exceeds 0.0001, otherwise idle.
        byte st = f_19804_.m_135370_(DATA_STATE);
        if (st == ST_BITE) { state.getController().setAnimation(ANIM_BITE); return PlayState.CONTINUE; }
        if (st == ST_LEAP) { state.getController().setAnimation(ANIM_RUN); return PlayState.CONTINUE; }
        if (st == ST_SPIT) { state.getController().setAnimation(ANIM_SPIT); return PlayState.CONTINUE; }
        if (st == ST_HOWL) { state.getController().setAnimation(ANIM_HOWL); return PlayState.CONTINUE; }
        if (st == ST_CHARGE_PREP) { state.getController().setAnimation(ANIM_CHARGE_PREP); return PlayState.CONTINUE; }
        if (st == ST_CHARGE) { state.getController().setAnimation(ANIM_CHARGE); return PlayState.CONTINUE; }
        if (st == ST_CHARGE_END) { state.getController().setAnimation(ANIM_CHARGE_END); return PlayState.CONTINUE; }
        if (st == ST_STUN) { state.getController().setAnimation(ANIM_IDLE); return PlayState.CONTINUE; }
        if (m_20184_().m_165925_() > 0.0001D) { state.getController().setAnimation(ANIM_RUN); return PlayState.CONTINUE; }
        state.getController().setAnimation(ANIM_IDLE);
        return PlayState.CONTINUE;
    }

}
