/*
 * Runs a hostile void mob on the server: it picks the nearest hittable living entity, closes in by
 * running, leaping or dashing, and breaks blocks in its way, placing vein blocks where they stood.
 * Each m_8119_ call counts down cooldowns, runs mining, trail and bind upkeep, and looks for a new
 * target every tenth call. It then runs the state handler chosen by the synced DATA_STATE byte;
 * from idle that is a whip, cleave, grab, triple slash or, once m_21223_ falls below half of
 * m_21233_, a rage. Grabbed victims stay pinned in the bound map and are drained by tickBind until
 * their time runs out, the hunter is removed or m_6667_ runs. Incoming damage can be refused by
 * phase-dodge rolls that depend on ambient light and state, and the light level also scales
 * cooldowns, attack damage and the speed attribute. The animation controller reads only synced
 * state, variant and motion.
 */
package com.weldelio.entity;

import com.weldelio.EchoConfig;
import com.weldelio.block.JiranVeinBlock;
import com.weldelio.client.effect.EonShock;
import com.weldelio.combat.EonPhaseDodgeFx;
import com.weldelio.combat.RadianceDamage;
import com.weldelio.combat.VoidBlockBreaker;
import com.weldelio.combat.VoidCreature;
import com.weldelio.combat.VoidInfection;
import com.weldelio.combat.VoidPassThrough;
import com.weldelio.combat.VoidTier;
import com.weldelio.entity.ai.SeekDarknessGoal;
import com.weldelio.registry.EonExtraSounds;
import com.weldelio.registry.ModBlockTags;
import com.weldelio.util.EonLog;
import com.weldelio.util.vx.TrueDamageEntry;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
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
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Implements VoidCreature through the phase-invulnerability accessors and onPhaseDodge,
 * VoidBlockBreaker through tryBreakBlock, and GeoEntity through the instance cache and the single
 * "main" controller.
 */
public class FrenziedHunter extends Monster implements VoidCreature, VoidBlockBreaker, GeoEntity {

    public static final String EONM295_HUNTER = "EONM295HUNTER";
                    /**
                     * Used as the base of the f_22277_ attribute and as the inflation of acquire's
                     * search box; acquire repeats 72 and 24 as literals, so changing SEEK_RANGE or
                     * SEEK_LOS_RANGE alone does not move its distance cutoffs.
                     */
                    public static final double SEEK_RANGE = 72.0;
    public static final double SEEK_LOS_RANGE = 24.0;
    /**
     * step() applies this directly as horizontal velocity. Whip, cleave and grab approaches use
     * 0.8 of it, and wander uses 0.2376, which is 0.6 × 0.396.
     */
    public static final double RUN_SPEED = 0.396;
    public static final double WATER_SPEED = 0.45;
    public static final double CLIMB_SPEED = 0.3;
    public static final double SINK_ACCEL = 0.012;
    /**
     * mineHead, clearColumn, clearAt, breakFront, mineBox and tryBreakBlock skip any block whose
     * hardness is negative or above this, and passable treats such a block as a wall that stops a
     * dash.
     */
    public static final float BREAK_HARDNESS_MAX = 8.0F;
    public static final int BREAK_INTERVAL = 6;
    public static final float HEAD_YAW_LIMIT = 70F;
    public static final float HEAD_PITCH_LIMIT = 35F;
    public static final double HEAD_FWD = 1.5;
    public static final double HEAD_UP = 2.2;
    public static final float HEAD_MULT = 1.5F;
    /**
     * Ranges compared with m_20270_ in tickIdle: cleave at 3.5 or less, whip up to 6.5, grab up to
     * 7.0 and triple up to 16.0. Grab and triple are checked before cleave and whip, so they win
     * whenever their cooldowns are ready.
     */
    public static final double WHIP_TRIGGER = 6.5;
    public static final double CLEAVE_TRIGGER = 3.5;
    public static final double GRAB_TRIGGER = 7.0;
    public static final double TRIPLE_TRIGGER = 16.0;
    /**
     * Hit volume for obbSegment: length along the aim line from the eye, plus half-width and
     * half-height across it; the GRAB_ values play the same role for grabs.
     */
    public static final double WHIP_LEN = 6.8;
    public static final double WHIP_HW = 1.5;
    public static final double WHIP_HH = 1.5;
    public static final double GRAB_LEN = 7.5;
    public static final double GRAB_HW = 2.0;
    public static final double GRAB_HH = 2.0;
    public static final double CLEAVE_RADIUS = 4.5;
    /**
     * Half side of the square that tripleSegment tests; the square is centred this far ahead, so
     * it spans from the hunter's position to 5 blocks in front.
     */
    public static final double TRIPLE_HALF = 2.5;
    /**
     * Stand-off distances for the three triple dashes at stateT 16, 37 and 55; tickTriple copies
     * the matching one into eonKeep before each dashForward call.
     */
    public static final double TRIPLE_KEEP1 = 2.0;
    public static final double TRIPLE_KEEP2 = 0.7;
    public static final double TRIPLE_KEEP3 = 0.4;
    public static final double TRIPLE_CHASE_CAP = 26.0;
    public static final String EONM320_TRIPLE = "EONM320TRIPLE";
            /**
             * State lengths in m_8119_ calls: a whip lasts 25 with hit checks at 15 to 17, a
             * cleave 20 with hit checks at 9 to 11.
             */
            public static final int WHIP_TOTAL = 25;
    public static final int CLEAVE_TOTAL = 20;
    /**
     * Grab timeline: 30 wind-up calls in ST_GRAB_PREP, then in ST_GRAB hit checks at stateT 31, 32
     * and 33, ending at 45.
     */
    public static final int GRAB_PREP = 30;
    public static final int GRAB_ANIM = 45;
    public static final int GRAB_H1 = 31;
    public static final int GRAB_H2 = 32;
    public static final int GRAB_H3 = 33;
    /**
     * Base grab cooldown; startGrab passes it through eonCd, so light changes the real value.
     */
    public static final int GRAB_CD = 400;
    /**
     * Execute runs only after a grab ends with something in bound; its arc hits at 29, 30 and 31
     * and the state ends at 40.
     */
    public static final int EXEC_TOTAL = 40;
    public static final int EXEC_H1 = 29;
    public static final int EXEC_H2 = 30;
    public static final int EXEC_H3 = 31;
    /**
     * Pin length per bound victim; tickBind turns this into 25 damage pulses.
     */
    public static final int BIND_TICKS = 100;
    /**
     * Triple timeline: 40 prep calls with clones spawned at prep 30 and 36, then 70 calls of
     * slashes.
     */
    public static final int TRIPLE_PREP = 40;
    public static final int TRIPLE_ANIM = 70;
    public static final int TRIPLE_CD = 440;
    public static final int TRIPLE_H1A = 19;
    public static final int TRIPLE_H1B = 20;
    public static final int TRIPLE_H1C = 21;
    public static final int TRIPLE_H2A = 40;
    public static final int TRIPLE_H2B = 41;
    public static final int TRIPLE_H2C = 42;
    public static final int TRIPLE_H3A = 58;
    public static final int TRIPLE_H3B = 59;
    public static final int TRIPLE_H3C = 60;
    public static final int CLONE_AT1 = 30;
    public static final int CLONE_AT2 = 36;
    /**
     * Rage timeline: roar sound at 29, shock, buffs and the first blast at 30, more blasts at 32
     * and 34, and the end at 65.
     */
    public static final int RAGE_TOTAL = 65;
    public static final int RAGE_SND = 29;
    public static final int RAGE_H1 = 30;
    public static final int RAGE_H2 = 32;
    public static final int RAGE_H3 = 34;
    /**
     * Base rage cooldown; it is scaled by eonCd and started only when a rage ends.
     */
    public static final int RAGE_CD = 1300;
    public static final double RAGE_RADIUS = 12.0;
    /**
     * Length of the window after a rage during which furyProc can add stacks, up to FURY_MAX.
     */
    public static final int RAGE_FURY_WINDOW = 600;
    public static final int FURY_MAX = 6;
    /**
     * rageShock writes this into DATA_RAGE_FX, and m_8119_ counts it down by one per call.
     */
    public static final int RAGE_FX_LEN = 44;
    /**
     * Largest yaw change per step() call in degrees; tickLeap turns at this plus 6 during the
     * first calls of a leap.
     */
    public static final float TURN_RATE = 12F;
    /**
     * Leap cooldown base; tryStartLeap launches at horizontal speed LEAP_VH along the unit
     * direction, upward at LEAP_VY_BASE or LEAP_VY_HIGH, only for targets LEAP_MIN_DIST to
     * LEAP_MAX_DIST away horizontally, and tickLeap ends any leap at LEAP_MAX_T.
     */
    public static final int LEAP_CD = 60;
    public static final double LEAP_VH = 1.6;
    public static final double LEAP_VY_BASE = 0.5;
    public static final double LEAP_VY_HIGH = 0.8;
    public static final double LEAP_MIN_DIST = 3.0;
    public static final double LEAP_MAX_DIST = 26.0;
    public static final int LEAP_MAX_T = 80;
    public static final int AMBIENT_INTERVAL = 200;
    /**
     * Fixed modifier id, so lightTick can remove the modifier it added earlier before adding the
     * one for the new light level.
     */
    private static final UUID EON_SPD = UUID.fromString("ab12c179-0009-0009-0009-000000000295");
    /**
     * Attack state ids stored in DATA_STATE; pred maps each one to an animation, and m_8119_
     * dispatches on the value it reads before the handlers run.
     */
    private static final byte ST_IDLE = 0, ST_WHIP = 1, ST_CLEAVE = 2, ST_GRAB_PREP = 3,
            ST_GRAB = 4, ST_EXEC = 5, ST_TRIPLE_PREP = 6, ST_TRIPLE = 7, ST_RAGE = 8;
    /**
     * Remaining phase-invulnerability, synced; setPhaseInvulnTicksRemaining clamps it at 0 and
     * m_8119_ lowers it by one per call.
     */
    private static final EntityDataAccessor<Integer> DATA_PHASE =
            SynchedEntityData.m_135353_(FrenziedHunter.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Byte> DATA_STATE =
            SynchedEntityData.m_135353_(FrenziedHunter.class, EntityDataSerializers.f_135027_);
    private static final EntityDataAccessor<Float> DATA_HEAD_YAW =
            SynchedEntityData.m_135353_(FrenziedHunter.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_HEAD_PITCH =
            SynchedEntityData.m_135353_(FrenziedHunter.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DATA_RAGE_FX =
            SynchedEntityData.m_135353_(FrenziedHunter.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_LEAP =
            SynchedEntityData.m_135353_(FrenziedHunter.class, EntityDataSerializers.f_135028_);
    /**
     * Animation variant: 0 horizontal, 1 up, 2 down. setState writes grabVar when entering ST_GRAB
     * and whipVar for every other state.
     */
    private static final EntityDataAccessor<Integer> DATA_VAR =
            SynchedEntityData.m_135353_(FrenziedHunter.class, EntityDataSerializers.f_135028_);
    /**
     * Whip and cleave loop for as long as their state holds; grab, execute, triple and rage play
     * once.
     */
    private static final RawAnimation A_IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation A_RUN = RawAnimation.begin().thenLoop("run");
    private static final RawAnimation A_WHIP_H = RawAnimation.begin().thenLoop("whip_horiz");
    private static final RawAnimation A_WHIP_U = RawAnimation.begin().thenLoop("whip_up");
    private static final RawAnimation A_WHIP_D = RawAnimation.begin().thenLoop("whip_down");
    private static final RawAnimation A_CLEAVE = RawAnimation.begin().thenLoop("melee_slash");
    private static final RawAnimation A_GRAB_H = RawAnimation.begin().thenPlay("grab_horiz");
    private static final RawAnimation A_GRAB_U = RawAnimation.begin().thenPlay("grab_up");
    private static final RawAnimation A_GRAB_D = RawAnimation.begin().thenPlay("grab_down");
    private static final RawAnimation A_EXEC = RawAnimation.begin().thenPlay("execute");
    private static final RawAnimation A_TRIPLE = RawAnimation.begin().thenPlay("slash_combo3");
    private static final RawAnimation A_RAGE = RawAnimation.begin().thenPlay("fury_roar");

    private final AnimatableInstanceCache eonCache = GeckoLibUtil.createInstanceCache(this);
    /**
     * UUIDs already pulled in front during the current whip; tickIdle clears it whenever a whip
     * starts, so each target is dragged at most once per whip.
     */
    private final Set<UUID> dragged = new HashSet<>();
    /**
     * Filled lazily by getVoidTier and shared by every instance.
     */
    private static VoidTier TIER;
    /**
     * Pinned victims keyed by UUID. A repeat grab of the same victim replaces its entry and
     * restarts its timer. Entries leave through tickBind or releaseAll, and both call releaseOne
     * first.
     */
    private final Map<UUID, Bind> bound = new HashMap<>();

    /**
     * A pinned victim, the calls it has left, and the fixed point it is moved back to on every
     * call.
     */
    private static final class Bind {
        LivingEntity entity;
        int ticks;
        double x, y, z;
    }

    /**
     * Raised once per server m_8119_ call; it drives the every-6, every-10, every-20 and every-200
     * schedules.
     */
    private int ai = 0;
    /**
     * Calls spent in the current state; setState resets it to 0, so each handler sees 1 on its
     * first call.
     */
    private int stateT = 0;
    private int prepT = 0;
    private int dodgeCd = 0;
    /**
     * Last light level lightTick acted on; -1 makes its first run apply a modifier.
     */
    private int lightCache = -1;
    private int stillT = 0;
    /**
     * Entity id of the spawned head, or -1; ensureHead and dropHead look it up with m_6815_.
     */
    private int headId = -1;
    private int headTimer = 0;
    /**
     * Chosen variants for the next whip or grab; setState copies one of them into DATA_VAR, so it
     * must be set before setState.
     */
    private int whipVar = 0;
    private int grabVar = 0;
    private int grabCd = 0;
    private int tripleCd = 0;
        /**
         * Distance dashForward stops short of the aim point; tickTriple rewrites it before each
         * dash.
         */
        private double eonKeep = 2.0;
    private int rageCd = 0;
    /**
     * Fury stacks from furyProc, capped at FURY_MAX; a rage resets them to 0 and sets them to 2 at
     * tick 30 and again at the end.
     */
    private int furyStacks = 0;
    private int furyWindow = 0;
    private int leapCd = 0;
        /**
         * Set to 8 on each climbing call against a wall and lowered only once contact or the
         * target is lost, so climbing() keeps returning true for several calls after the wall
         * ends.
         */
        private int climbHold = 0;
    private boolean leaping = false;
    private int leapT = 0;
        /**
         * UUIDs already hit during the current leap; both leap starts clear it.
         */
        private final Set<UUID> leapHits = new HashSet<>();
    private boolean headHit = false;
    /**
     * Position from the previous stuckCheck call, used to measure horizontal movement.
     */
    private double lastX = 0, lastZ = 0;
    /**
     * wander's countdown and chosen point; wx and wz both equal to 0 mean there is no point.
     */
    private double wan = 0, wx = 0, wz = 0;

    public FrenziedHunter(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 60;
    }

    /**
     * f_22279_ starts at RUN_SPEED and is the attribute lightTick scales; f_22277_ starts at
     * SEEK_RANGE; STEP_HEIGHT_ADDITION adds 2.4 to step height.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 130.0)
                .m_22268_(Attributes.f_22284_, 12.0)
                .m_22268_(Attributes.f_22281_, 12.0)
                .m_22268_(Attributes.f_22279_, RUN_SPEED)
                .m_22268_(Attributes.f_22277_, SEEK_RANGE)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(ForgeMod.STEP_HEIGHT_ADDITION.get(), 2.4);
    }

    /**
     * Looks up the MATURE constant by name, and if valueOf throws because there is none, ASCENDED
     * is used. The result goes into the static TIER, so the lookup happens once for all instances.
     */
    @Override
    public VoidTier getVoidTier() {
        VoidTier tier = TIER;
        if (tier == null) {
            try { tier = VoidTier.valueOf("MATURE"); } catch (Throwable ig) { tier = null; }
            if (tier == null) tier = VoidTier.ASCENDED;
            TIER = tier;
        }
        return tier;
    }
    /**
     * Public read-outs of synced values; the server writes them in updateHeadAim, rageShock, the
     * leap methods and setState.
     */
    public float headYawDeg() { return this.f_19804_.m_135370_(DATA_HEAD_YAW); }
    public float headPitchDeg() { return this.f_19804_.m_135370_(DATA_HEAD_PITCH); }
    public int rageFx() { return this.f_19804_.m_135370_(DATA_RAGE_FX); }
    public int leapFlag() { return this.f_19804_.m_135370_(DATA_LEAP); }
    public boolean isTripleActive() { return state() == ST_TRIPLE; }
    @Override public int getPhaseInvulnTicksRemaining() { return this.f_19804_.m_135370_(DATA_PHASE); }
    /**
     * Negative requests are stored as 0, so the m_8119_ countdown never goes below zero.
     */
    @Override public void setPhaseInvulnTicksRemaining(int ticks) { this.f_19804_.m_135381_(DATA_PHASE, Math.max(0, ticks)); }
    @Override public void onPhaseDodge() { EonPhaseDodgeFx.burst(this); }

    /**
     * Registers every synced accessor with its default; an accessor must be registered here before
     * any read or write.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_PHASE, 0);
        this.f_19804_.m_135372_(DATA_STATE, ST_IDLE);
        this.f_19804_.m_135372_(DATA_HEAD_YAW, 0F);
        this.f_19804_.m_135372_(DATA_HEAD_PITCH, 0F);
        this.f_19804_.m_135372_(DATA_RAGE_FX, 0);
        this.f_19804_.m_135372_(DATA_LEAP, 0);
        this.f_19804_.m_135372_(DATA_VAR, 0);
    }

    private byte state() { return this.f_19804_.m_135370_(DATA_STATE); }
    /**
     * Reset of stateT is what lets every handler count its hit ticks from the moment the state
     * begins.
     */
    private void setState(byte s) { this.stateT = 0; this.f_19804_.m_135381_(DATA_VAR, s == ST_GRAB ? this.grabVar : this.whipVar); this.f_19804_.m_135381_(DATA_STATE, s); }
    private void setLeapFlag(int v) { this.f_19804_.m_135381_(DATA_LEAP, v); }

    /**
     * Only two goals: HurtByTargetGoal at priority 1 and SeekDarknessGoal at 6 with the tier's
     * light threshold; chasing and attacking are done by direct velocity in the m_8119_ handlers.
     */
    @Override
    protected void m_8099_() {
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21345_.m_25352_(6, new SeekDarknessGoal(this, 1.0, getVoidTier().getLightThreshold(), false));
    }

    /**
     * Returns false whenever EchoConfig.PEACEFUL_BACKDOOR is on, otherwise the inherited answer.
     */
    @Override public boolean m_8028_() { return super.m_8028_() && !EchoConfig.PEACEFUL_BACKDOOR.get(); }
    @Override public boolean m_6040_() { return true; }
    @Override public boolean m_142535_(float d, float f, net.minecraft.world.damagesource.DamageSource s) { return false; }
    @Override protected boolean m_21527_() { return false; }
    @Override public MobType m_6336_() { return MobType.f_21641_; }
    @Override protected SoundEvent m_7515_() {
        return switch (this.f_19796_.m_188503_(3)) {
            case 0 -> EonExtraSounds.FRENZIED_IDLE1.get();
            case 1 -> EonExtraSounds.FRENZIED_IDLE2.get();
            default -> EonExtraSounds.FRENZIED_IDLE3.get();
        };
    }
    @Override protected SoundEvent m_7975_(net.minecraft.world.damagesource.DamageSource s) { return SoundEvents.f_12046_; }
    @Override protected SoundEvent m_5592_() { return SoundEvents.f_12045_; }
    @Override public float m_6100_() { return 0.6F; }
    @Override protected void m_7355_(BlockPos pos, BlockState state) {
        this.m_5496_(SoundEvents.f_12361_, 0.7F, 1.0F);
    }
    // Vanilla husk sounds are played at a lower pitch.
    @Override
    public void m_5496_(SoundEvent sound, float volume, float pitch) {
        ResourceLocation id = sound.m_11660_();
        if (id.m_135827_().equals("minecraft") && id.m_135815_().startsWith("entity.husk"))
            pitch *= 0.6F;
        super.m_5496_(sound, volume, pitch);
    }
    /**
     * Plays the chosen idle sound at m_20188_ height with volume 1.4; m_8119_ calls it every
     * AMBIENT_INTERVAL counts of ai.
     */
    private void playAmbientNow() {
        this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20188_(), this.m_20189_(),
                this.m_7515_(), SoundSource.HOSTILE, 1.4F, 1.0F);
    }

    /**
     * The rage roar at volume 2.4, played by tickRage at stateT 29.
     */
    private void rageSnd() {
        this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                EonExtraSounds.FRENZIED_ROAR.get(),
                SoundSource.HOSTILE, 2.4F, 1.0F);
    }
    @Override public void m_7601_(BlockState state, Vec3 multiplier) { }
    @Override public boolean m_7998_(Entity vehicle, boolean force) { return false; }

    /**
     * Returns false for f_19597_ only; m_8107_ also removes that effect on the server whenever it
     * is present.
     */
    @Override
    public boolean m_7301_(MobEffectInstance inst) {
        net.minecraft.world.effect.MobEffect eff = inst.m_19544_();
        if (eff == net.minecraft.world.effect.MobEffects.f_19597_) return false;
                return super.m_7301_(inst);
    }

    /**
     * Frees pinned victims, discards the head and resets VoidPassThrough state before the
     * inherited removal runs.
     */
    @Override
    public void m_142687_(Entity.RemovalReason reason) {
                VoidPassThrough.eonResetPass(this);
        releaseAll();
        dropHead();
        super.m_142687_(reason);
    }

    /** A chunk unload leaves the world without m_142687_; the pinned mobs are freed here too. */
    @Override
    public void onRemovedFromWorld() {
        releaseAll();
        super.onRemovedFromWorld();
    }

    /**
     * Frees pinned victims and discards the head before the inherited handling runs.
     */
    @Override
    public void m_6667_(net.minecraft.world.damagesource.DamageSource src) {
        releaseAll();
        dropHead();
        super.m_6667_(src);
    }

    /**
     * Server only. If headId is set, discards the head when it is still found and then sets headId
     * to -1, so a later ensureHead spawns a new one.
     */
    private void dropHead() {
        if (this.m_9236_().m_5776_() || this.headId <= 0) return;
        if (!(this.m_9236_() instanceof net.minecraft.server.level.ServerLevel sl)) return;
        Entity h = sl.m_6815_(this.headId);
        if (h != null) h.m_146870_();
        this.headId = -1;
    }

    /**
     * Releases every entry and then empties the map in one clear instead of removing entries one
     * by one.
     */
    private void releaseAll() {
        for (Iterator<Map.Entry<UUID, Bind>> it = this.bound.entrySet().iterator(); it.hasNext(); ) {
            releaseOne(it.next().getValue());
        }
        this.bound.clear();
    }

    /**
     * Only Mob victims had m_21557_ set to true in bindTarget, so only they need it set back;
     * players need nothing undone.
     */
    private void releaseOne(Bind b) {
        if (b == null) return;
        if (b.entity instanceof Mob m) m.m_21557_(false);
    }

    /**
     * While furyWindow is open, a roll below 0.15 adds one stack up to six and reapplies FuryBuff
     * at that stack count for 100 ticks. Example: after a rage the stacks are 2, four passing
     * rolls raise them to 6, and after that nothing changes until the next rage.
     */
    private void furyProc() {
        if (furyWindow <= 0) return;
        if (this.f_19796_.m_188501_() >= 0.15F) return;
        if (furyStacks >= FURY_MAX) return;
        furyStacks++;
        com.weldelio.effect.FuryBuff.apply(this, furyStacks, 100);
    }

    @Override
    public boolean m_6469_(net.minecraft.world.damagesource.DamageSource src, float amt) {
                // Runs before any refusal, so hits that phase or dodge then turn away can still
                // add fury stacks.
                furyProc();
        // headHit is true only while headHurt's own damage call is running. Any call that
        // reaches this method in that window goes straight to super, without rolling phase or
        // dodge a second time. furyProc above has already run for it.
        if (this.headHit) return super.m_6469_(src, amt);
        // While phase-invulnerable, non-radiance damage is refused but still passed to
        // pierceRadiance.
        if (this.isPhaseInvulnerable() && !RadianceDamage.isRadiance(src)) {
            RadianceDamage.pierceRadiance(this, src, amt);
            return false;
        }
        if (!this.m_9236_().m_5776_() && amt > 0.0F && VoidCreature.canPhaseDodge(this)
                && !RadianceDamage.isRadiance(src)) {
            float ch = 0.0F;
            ch = getVoidTier().computeDodgeChance(VoidTier.ambientLight(this));
            // In ST_RAGE the chance becomes 1, so every hit that reaches this roll is dodged; in
            // ST_EXEC it is raised to at least 0.75. Example: a light-based 0.3 becomes 0.75
            // during execute, while 0.9 stays 0.9.
            byte stateId = state();
            if (stateId == ST_RAGE) ch = 1.0F;
            if (stateId == ST_EXEC && ch < 0.75F) ch = 0.75F;
            if (ch > 0.0F && this.f_19796_.m_188501_() < ch) {
                this.setPhaseInvulnTicksRemaining(getVoidTier().getDodgeInvulnTicks());
                VoidCreature.markPhaseDodge(this);
                this.onPhaseDodge();
                RadianceDamage.pierceRadiance(this, src, amt);
                return false;
            }
        }
        return super.m_6469_(src, amt);
    }

    /**
     * Damage entry for hits on the head. Weak-point hits are multiplied by HEAD_MULT and roll a
     * dodge at half the body chance, with no rage or execute override; other hits never roll a
     * dodge here. Example: 10 damage to the weak point becomes 15 and goes straight to the
     * inherited m_6469_, so this class's override is not run again. Any exception is logged and
     * reported as no damage.
     */
    public boolean headHurt(net.minecraft.world.damagesource.DamageSource src, float amt, boolean weakPoint) {
        try {
            if (src == null || amt <= 0.0F || this.m_9236_().m_5776_() || this.m_21224_()) return false;
                        furyProc();
            float mul = weakPoint ? HEAD_MULT : 1.0F;
            boolean rad = false;
            rad = RadianceDamage.isRadiance(src);
            if (this.getPhaseInvulnTicksRemaining() > 0 && !rad) {
                RadianceDamage.pierceRadiance(this, src, amt * mul);
                return false;
            }
            if (weakPoint && !rad && VoidCreature.canPhaseDodge(this)) {
                                float ch = 0.0F;
                ch = getVoidTier().computeDodgeChance(VoidTier.ambientLight(this)) * 0.5F;
                if (ch > 0.0F && this.f_19796_.m_188501_() < ch) {
                    this.setPhaseInvulnTicksRemaining(getVoidTier().getDodgeInvulnTicks());
                    VoidCreature.markPhaseDodge(this);
                    this.onPhaseDodge();
                    RadianceDamage.pierceRadiance(this, src, amt * mul);
                    return false;
                }
            }
            this.headHit = true;
            try {
                                return super.m_6469_(src, amt * mul);
            } finally {
                this.headHit = false;
            }
        } catch (Exception ex) {
            EonLog.swallow("FrenziedHunter#13", ex);
            return false;
        }
    }

    
    /**
     * On the server, each call resets m_20301_ from m_6062_ and strips f_19597_ before the
     * inherited step runs.
     */
    @Override
    public void m_8107_() {
                if (!this.m_9236_().m_5776_()) {
            this.m_20301_(this.m_6062_());
            if (this.m_21023_(MobEffects.f_19597_)) this.m_21195_(MobEffects.f_19597_);
        }
                                        // The pass-through flag is true only while leaping with
                                        // vertical motion above -0.03, so it turns off once a leap
                                        // starts dropping.
                                        VoidPassThrough.eonUpdatePass171(this, this.leaping && this.m_20184_().f_82480_ > -0.03);
        super.m_8107_();
        this.f_19789_ = 0F;
        LivingEntity t = this.m_5448_();
        // While m_20069_ holds and m_20096_ does not, vertical speed drops by SINK_ACCEL per call
        // down to -0.1 and horizontal speed keeps 98%. Example: from 0 it reaches the -0.1 floor
        // on the ninth call (9 × 0.012 = 0.108, clamped).
        if (this.m_20069_() && !this.m_20096_()) {
            Vec3 dm = this.m_20184_();
            double ny = dm.f_82480_ - SINK_ACCEL;
            if (ny < -0.1) ny = -0.1;
            this.m_20334_(dm.f_82479_ * 0.98, ny, dm.f_82481_ * 0.98);
            this.f_19864_ = true;
        }
        // Climbing needs a target, f_19862_ contact and no leap. A target more than 0.6 above, or
        // a climb already under way, sets vertical speed to CLIMB_SPEED, keeps 96% of horizontal
        // speed and mines blocks above the head.
        if (!this.leaping && t != null && this.f_19862_) {
            boolean wantUp = t.m_20186_() > this.m_20186_() + 0.6;
            if (wantUp || this.climbHold > 0) {
                Vec3 dm = this.m_20184_();
                this.m_20334_(dm.f_82479_ * 0.96, CLIMB_SPEED, dm.f_82481_ * 0.96);
                this.f_19864_ = true;
                this.climbHold = 8;
                mineHead();
            }
        } else if (this.climbHold > 0) {
            this.climbHold--;
        }
    }

    /**
     * Order of the server part: counters and cooldowns, mining and effects, bind upkeep, target
     * checks, head and stuck tracking, the rage trigger, leaps, then one state handler. The state
     * is read into st after startRage, so a rage runs tickRage on the same call. A state picked
     * inside tickIdle gets its handler only on the next call.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().m_5776_()) return;
        this.ai++;
        if (this.getPhaseInvulnTicksRemaining() > 0) {
            this.setPhaseInvulnTicksRemaining(this.getPhaseInvulnTicksRemaining() - 1);
        }
        if (this.dodgeCd > 0) this.dodgeCd--;
        if (this.grabCd > 0) this.grabCd--;
        if (this.tripleCd > 0) this.tripleCd--;
        if (this.rageCd > 0) this.rageCd--;
        if (this.furyWindow > 0) this.furyWindow--;
        if (this.leapCd > 0) this.leapCd--;
        digDown(this.m_5448_());
        mineTick();
        eonRageTick();
        trailTick();
        if (rageFx() > 0) this.f_19804_.m_135381_(DATA_RAGE_FX, rageFx() - 1);
        if (this.ai % 20 == 0) lightTick();
        if (this.ai % AMBIENT_INTERVAL == 0) playAmbientNow();
        tickBind();
        LivingEntity t = this.m_5448_();
        // A dead or removed target is dropped, and a new one is searched for only on every tenth
        // ai count, so up to nine calls can pass without a target.
        if (t != null && (!t.m_6084_() || t.m_213877_())) {
            this.m_6710_(null);
            t = null;
        }
        if (t == null && this.ai % 10 == 0) {
            t = acquire();
            if (t != null) this.m_6710_(t);
        }
        // Runs on every call with a target, which keeps the ten-sample lag buffer in step with the
        // calls for dashForward.
        if (t != null) eonAimPointFor(t);
        updateHeadAim(t);
        this.headTimer++;
        // Checks the head every 20 calls and spawns a new one if it is gone.
        if (this.headTimer >= 20) {
            this.headTimer = 0;
            ensureHead();
        }
        stuckCheck(t);
        // Rage can start only from idle, not while leaping, with a target, a spent rage cooldown
        // and m_21223_ below half of m_21233_.
        if (state() == ST_IDLE && !this.leaping && t != null && this.rageCd <= 0
                && this.m_21223_() < this.m_21233_() * 0.5F) {
            startRage();
        }
        byte st = state();
        // tryStartLeap goes first; if it launched, leaping is now true and the vertical hop below
        // is skipped. The hop handles targets 2 or more blocks above or below that the normal leap
        // refused, including ones too close or too far, or when the hunter is off the ground.
        if (!this.leaping && st == ST_IDLE && t != null && this.leapCd <= 0) tryStartLeap(t);
        if (!this.leaping && st == ST_IDLE && t != null && this.leapCd <= 0) {
            double eonVd309 = t.m_20186_() - this.m_20186_();
            if (Math.abs(eonVd309) >= 2.0) leapVertical(t);
        }
        if (this.leaping) tickLeap(t);
        if (st == ST_WHIP) tickWhip(t);
        if (st == ST_CLEAVE) tickCleave(t);
        if (st == ST_GRAB_PREP) tickGrabPrep(t);
        if (st == ST_GRAB) tickGrab(t);
        if (st == ST_EXEC) tickExec(t);
        if (st == ST_TRIPLE_PREP) tickTriplePrep(t);
        if (st == ST_TRIPLE) tickTriple(t);
        if (st == ST_RAGE) tickRage(t);
        if (st == ST_IDLE) tickIdle(t);
        if (this.ai % BREAK_INTERVAL == 0) mineTouching(t);
        // Footstep particles every third call while m_20096_ holds and m_165925_ of the motion
        // exceeds 0.004.
        if (this.m_20096_() && this.m_20184_().m_165925_() > 0.004 && this.ai % 3 == 0
                && this.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_235898_, this.m_20185_(), this.m_20186_() + 0.08, this.m_20189_(),
                    2, 0.18, 0.02, 0.18, 0.01);
        }
    }

        /**
         * On land the cooldown is LEAP_CD scaled by eonCd; in water it is a fixed 20 halved,
         * giving 10.
         */
        private int leapCd299() {
        int cd = this.m_20069_() ? 20 : eonCd(LEAP_CD);
        if (this.m_20069_()) cd = Math.max(1, cd / 2);
        return cd;
    }

    /**
     * Position from the previous trailTick call; eonPrimed false means none has been recorded yet.
     */
    private double eonPrevX = 0, eonPrevY = 0, eonPrevZ = 0;
    private boolean eonPrimed = false;
    /**
     * f_19797_ value when the triple state was last seen; the start value of -10000 keeps the
     * trail off until the first triple.
     */
    private int eonTripleSeen = -10000;
    public static final String EONM311_WATER = "EONM311WATERLEAP";
    public static final String EONM311_TRAIL = "EONM311TRAIL";
    public static final String EONM313_MINE = "EONM313MINE";
    private static final String EON_VEIN313_NS = "echo_of_nothingness";

    /**
     * Draws particles along the path moved since the previous call, during a triple and for 30
     * counts of f_19797_ after it. The position is saved on every call, even when nothing is
     * drawn, so a drawn segment covers one call's movement. Example: moving 1.5 gives n = ceil(1.5
     * / 0.30) = 5 and six points including both ends; n is capped at 80.
     */
    private void trailTick() {
        double cx = this.m_20185_(), cy = this.m_20186_(), cz = this.m_20189_();
        if (!eonPrimed) { eonPrimed = true; eonPrevX = cx; eonPrevY = cy; eonPrevZ = cz; return; }
        double ox = eonPrevX, oy = eonPrevY, oz = eonPrevZ;
        eonPrevX = cx; eonPrevY = cy; eonPrevZ = cz;
        boolean triple = false;
        try { triple = isTripleActive(); } catch (Throwable ig) { triple = false; }
        if (triple) eonTripleSeen = this.f_19797_;
                if (this.f_19797_ - eonTripleSeen > 30) return;
        double dx = cx - ox, dy = cy - oy, dz = cz - oz;
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (dist < 0.10) return;
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;
                int n = (int) Math.ceil(dist / 0.30);
        if (n < 1) n = 1;
        if (n > 80) n = 80;
        for (int i = 0; i <= n; i++) {
            double tt = (double) i / (double) n;
            double px = ox + dx * tt;
            double py = oy + dy * tt + 1.05;
            double pz = oz + dz * tt;
            sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123760_,
                    px, py, pz, 2, 0.10, 0.30, 0.10, 0.0);
            sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123771_,
                    px, py, pz, 2, 0.12, 0.28, 0.12, 0.0);
            if (i % 2 == 0) {
                sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_235898_,
                        px, py, pz, 1, 0.08, 0.24, 0.08, 0.0);
            }
        }
    }
    /**
     * A short hop toward a target at least 2 blocks above or below: upward 0.62 with horizontal
     * 0.24, or, when the target is lower, -0.30 with 0.12. Within 0.15 horizontally it moves only
     * up or down. The cooldown is a fixed LEAP_CD, or 20 in water, not scaled by light, and unlike
     * tryStartLeap it sets DATA_LEAP to 1.
     */
    private void leapVertical(LivingEntity t309) {
        if (t309 == null || !t309.m_6084_() || this.leaping) return;
        double eonDx = t309.m_20185_() - this.m_20185_();
        double eonDz = t309.m_20189_() - this.m_20189_();
        double eonDy = t309.m_20186_() - this.m_20186_();
        double eonHl = Math.sqrt(eonDx * eonDx + eonDz * eonDz);
        double eonUx = 0.0, eonUz = 0.0;
        if (eonHl > 0.15) { eonUx = eonDx / eonHl; eonUz = eonDz / eonHl; }
        double eonVy = 0.62;
        double eonHs = 0.24;
        if (eonDy < 0.0) { eonVy = -0.30; eonHs = 0.12; }
        this.leaping = true;
        this.leapT = 0;
        this.leapHits.clear();
        this.setLeapFlag(1);
        this.m_20334_(eonUx * eonHs, eonVy, eonUz * eonHs);
        this.f_19812_ = true;
        this.f_19864_ = true;
        this.f_19789_ = 0F;
        this.leapCd = this.m_20069_() ? 20 : LEAP_CD;
    }

    private void tripleTrail() {
        if (!(this.m_9236_() instanceof ServerLevel eonSl)) return;
        if (!com.weldelio.combat.EonPerf.fxVisible(this)) return;
        if ((this.f_19797_ & 1) != 0) return;
        double eonYr = Math.toRadians(this.m_146908_());
        double eonFx = -Math.sin(eonYr);
        double eonFz = Math.cos(eonYr);
                double eonRx = Math.cos(eonYr);
        double eonRz = Math.sin(eonYr);
        for (int eonI309 = 0; eonI309 < 9; eonI309++) {
            double eonAdv = 0.55 * (eonI309 + 1);
                        double eonSide = ((eonI309 % 3) - 1) * 0.65;
            double eonPx = this.m_20185_() + eonFx * eonAdv + eonRx * eonSide;
            double eonPz = this.m_20189_() + eonFz * eonAdv + eonRz * eonSide;
            double eonPy = this.m_20186_() + 0.95 + 0.14 * (eonI309 % 3);
            eonSl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123771_,
                    eonPx, eonPy, eonPz, 2, 0.05, 0.05, 0.05, 0.0);
            eonSl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123760_,
                    eonPx, eonPy, eonPz, 2, 0.06, 0.06, 0.06, 0.0);
        }
    }
        /**
         * Launches only from the ground or water, with the target 3 to 26 blocks away
         * horizontally. Example: a target 10 blocks east and 2 blocks up gives velocity (1.6, 0.8,
         * 0); in water the vertical part is 0.32 instead.
         */
        private void tryStartLeap(LivingEntity t) {
        if (t == null || this.leaping) return;
        if (!this.m_20096_() && !this.m_20069_()) return;
                double dx = t.m_20185_() - this.m_20185_();
        double dz = t.m_20189_() - this.m_20189_();
        double len = Math.sqrt(dx * dx + dz * dz);
        if (len < LEAP_MIN_DIST || len > LEAP_MAX_DIST) return;
        double ux = dx / len, uz = dz / len;
        double dy = t.m_20186_() - this.m_20186_();
        double vy = dy > 1.5 ? LEAP_VY_HIGH : LEAP_VY_BASE;
        if (this.m_20069_()) vy = 0.32;
        this.leaping = true;
        this.leapT = 0;
        this.leapHits.clear();
        this.m_20334_(ux * LEAP_VH, vy, uz * LEAP_VH);
        this.f_19812_ = true;
        this.f_19864_ = true;
        this.f_19789_ = 0F;
        this.leapCd = this.leapCd299();
        this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_12357_, SoundSource.HOSTILE, 0.9F, 1.35F);
    }

    /**
     * Runs on each call while leaping. It steers at up to 18 degrees per call for the first nine
     * calls, hits anything it touches, and ends once leapT passes 4 on ground or water, or at
     * LEAP_MAX_T. The wait past 4 keeps the leap from ending on the launch call while still
     * grounded. On landing it clears breakable blocks in the column above.
     */
    private void tickLeap(LivingEntity t) {
        this.leapT++;
        this.f_19789_ = 0F;
        if (t != null && this.leapT < 10) this.face(t.m_20185_(), t.m_20189_(), TURN_RATE + 6F);
        this.leapContact();
        if (this.leapT > 4 && (this.m_20096_() || this.m_20069_())) {
            this.leaping = false;
                        clearColumn(this.m_20185_(), this.m_20186_(), this.m_20189_());
        }
        if (this.leapT >= LEAP_MAX_T) {
            this.leaping = false;
                        clearColumn(this.m_20185_(), this.m_20186_(), this.m_20189_());
        }
        if (!this.leaping) this.setLeapFlag(0);
        if (this.leapT % 3 == 0 && this.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123760_,
                    this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(),
                    2, 0.22, 0.22, 0.22, 0.02);
        }
    }

    /**
     * Uses the hitbox grown by 0.45. Each victim takes 15 physical and 1 true damage plus level-1
     * infection for 400 ticks, at most once per leap, tracked through leapHits.
     */
    private void leapContact() {
        AABB box = this.m_20191_().m_82400_(0.45);
        List<LivingEntity> list = this.m_9236_().m_45976_(LivingEntity.class, box);
        for (int i = 0; i < list.size(); i++) {
            LivingEntity v = list.get(i);
            if (!canHit(v)) continue;
            if (this.leapHits.contains(v.m_20148_())) continue;
            this.leapHits.add(v.m_20148_());
                        strike(v, 15F, 1F);
            VoidInfection.apply(v, 1, 400);
        }
    }

    
    /**
     * True only when the target is alive, at least 3 blocks above or below, and m_6570_ gives no
     * path or one whose m_77403_ is false; an exception counts as false.
     */
    private boolean mineVerticalOk(LivingEntity t309) {
        try {
            if (t309 == null || !t309.m_6084_()) return false;
            double eonDy = t309.m_20186_() - this.m_20186_();
            if (Math.abs(eonDy) < 3.0) return false;
            net.minecraft.world.level.pathfinder.Path eonP = this.m_21573_().m_6570_(t309, 1);
            if (eonP == null || !eonP.m_77403_()) return true;
            return false;
        } catch (Exception ex) { com.weldelio.util.EonLog.swallow("FrenziedHunter#12", ex); return false; }
    }

    /**
     * Breaks one block with a collision shape and hardness from 0 to 3, then places a vein from
     * the earlier state whatever m_46953_ returned.
     */
    private boolean breakOne(BlockPos bp309) {
        try {
            BlockState eonS = this.m_9236_().m_8055_(bp309);
            if (eonS.m_60795_()) return false;
            if (eonS.m_60812_(this.m_9236_(), bp309).m_83281_()) return false;
            float eonH = eonS.m_60800_(this.m_9236_(), bp309);
            if (eonH < 0.0F || eonH > 3.0F) return false;
            this.m_9236_().m_46953_(bp309, false, this);
                        String eonT317d = "EONM316DIGVEIN";
            com.weldelio.block.JiranVeinBlock.placeAfterBreak(this.m_9236_(), bp309, eonS);
            return true;
        } catch (Exception ex) { com.weldelio.util.EonLog.swallow("FrenziedHunter#11", ex); return false; }
    }

    /**
     * On every other f_19797_ count, with a target at least 3 blocks below and no usable path,
     * opens a 3 × 3 hole under the feet. It scans down at most 10 layers, never below the target's
     * floored y, skips layers with nothing breakable, and stops after the first layer where
     * something broke. Example: hunter at y 70, target at y 62: layers 69 to 62 are tried, but one
     * call removes at most one layer.
     */
    private void digDown(LivingEntity t309) {
        if (this.m_9236_().m_5776_()) return;
                if ((this.f_19797_ & 1) != 0) return;
        if (!mineVerticalOk(t309)) return;
        double eonDy = t309.m_20186_() - this.m_20186_();
        if (eonDy > -3.0) return;
        int eonCx309 = net.minecraft.util.Mth.m_14107_(this.m_20185_());
        int eonCz309 = net.minecraft.util.Mth.m_14107_(this.m_20189_());
        int eonBaseY = net.minecraft.util.Mth.m_14107_(this.m_20186_()) - 1;
        int eonLimitY = net.minecraft.util.Mth.m_14107_(t309.m_20186_());
        for (int eonK = 0; eonK < 10; eonK++) {
            int eonYy = eonBaseY - eonK;
            if (eonYy < eonLimitY) break;
                        boolean eonAny = false;
            for (int eonOx = -1; eonOx <= 1; eonOx++) {
                for (int eonOz = -1; eonOz <= 1; eonOz++) {
                    if (breakOne(new BlockPos(eonCx309 + eonOx, eonYy, eonCz309 + eonOz))) {
                        eonAny = true;
                    }
                }
            }
                        if (eonAny) break;
        }
    }

    
    private static final String[] EON_VEIN313_IDS = {
            "jiran_vein", "jiran_veins", "jiran_network", "jiran_vein_network",
            "vein", "jiran_vine", "jiran_vein_block", "jiran_nv", "xuran_vein", "jiran_veinblock"
    };
    private static Block eonVeinCached = null;
    private static boolean eonVeinTried = false;
    public static final String EONM314_MINE = "EONM314MINE";
    public static final String EONM314_VEIN = "EONM314VEIN";
    public static final String EONM314_RAGE = "EONM314RAGE";

    private static Block eonVeinBlock() {
        if (eonVeinTried) return eonVeinCached;
        eonVeinTried = true;
        for (int i = 0; i < EON_VEIN313_IDS.length; i++) {
            ResourceLocation rl = new ResourceLocation(EON_VEIN313_NS, EON_VEIN313_IDS[i]);
            Block b = BuiltInRegistries.f_256975_.m_7745_(rl);
            if (b == null) continue;
            BlockState bs = b.m_49966_();
            if (bs == null || bs.m_60795_()) continue;
            eonVeinCached = b;
            break;
        }
        return eonVeinCached;
    }
    private boolean eonBreakBody(BlockPos bp) {
        try {
            BlockState st = this.m_9236_().m_8055_(bp);
            if (st.m_60795_()) return false;
            if (st.m_60812_(this.m_9236_(), bp).m_83281_()) return false;
            float h = st.m_60800_(this.m_9236_(), bp);
            if (h < 0.0F || h > 12.0F) return false;
            boolean ok = this.m_9236_().m_46953_(bp, false, this);
            if (ok) {
                Block v = eonVeinBlock();
                if (v != null) this.m_9236_().m_7731_(bp, v.m_49966_(), 3);
            }
            return ok;
        } catch (Exception ex) {
            com.weldelio.util.EonLog.swallow("FrenziedHunter#10", ex);
            return false;
        }
    }
    private int eonBodyRows() {
        int rows = 3;
        int bh = net.minecraft.util.Mth.m_14167_(this.m_20206_());
        if (bh > rows) rows = bh;
        return rows;
    }

    
    /**
     * Public static settings read by mineTick and eonRageTick: with EON_AGGRO_GATE false every
     * mining pass uses EON_MINE_FAST, and EON_RAGE_CAP caps the durations eonRageTick extends.
     */
    public static boolean EON_AGGRO_GATE = true;
    public static int EON_MINE_FAST = 2;
    public static int EON_MINE_SLOW = 12;
    public static int EON_RAGE_CAP = 600;

    /**
     * Consecutive calls spent touching or blocked, capped at 400; mineTick needs 10 before it
     * breaks anything.
     */
    private int eonTouch = 0;
    private int eonRageWin = 0;
    /**
     * eonAmpPrev is -1 while no rage effect is tracked; eonDurMark is the highest remaining
     * duration seen since tracking began.
     */
    private int eonAmpPrev = -1;
    private int eonDurMark = 0;
        public static final String EONM318_FURY = "EONM318FURY";
    public static final String EONM318_PRIO = "EONM318PRIO";
    public static final String EONM319_ATK = "EONM319ATK";

        public static final String EONM321_ROAR = "EONM321ROAR";
    public static final double EON_ROAR_RADIUS = 16.0;

    /**
     * True while the current target is alive; mineTick then uses the fast interval.
     */
    private boolean eonAggro() {
        LivingEntity target = this.m_5448_();
        if (target != null && target.m_6084_()) return true;
                return false;
    }
    private double eonBreakMax() {
                return 8.0;
    }
    /**
     * At least 3 rows, or more when m_20206_ rounded up is larger.
     */
    private int eonRows() {
        int rows = 3;
        int bh = net.minecraft.util.Mth.m_14167_(this.m_20206_());
        if (bh > rows) rows = bh;
        return rows;
    }
    /**
     * True for a block with a collision shape and hardness from 0 to eonBreakMax (8); an exception
     * counts as not solid.
     */
    private boolean eonSolid(BlockPos bp) {
        try {
            BlockState st = this.m_9236_().m_8055_(bp);
            if (st.m_60795_()) return false;
            if (st.m_60812_(this.m_9236_(), bp).m_83281_()) return false;
            float h = st.m_60800_(this.m_9236_(), bp);
            if (h < 0.0F) return false;
            return h <= eonBreakMax();
        } catch (Exception ex) { com.weldelio.util.EonLog.swallow("FrenziedHunter#9", ex); return false; }
    }

    /**
     * Probes the single column about 0.95 ahead along the yaw, eonRows tall from just above the
     * feet, for any block eonSolid accepts. This lets mineTick count contact even when f_19862_ is
     * false.
     */
    private boolean eonBlocked() {
        double yr = Math.toRadians(this.m_146908_());
        double fx = -Math.sin(yr), fz = Math.cos(yr);
        int by = net.minecraft.util.Mth.m_14107_(this.m_20186_() + 0.10);
        int rows = eonRows();
        int bx = net.minecraft.util.Mth.m_14107_(this.m_20185_() + fx * 0.95);
        int bz = net.minecraft.util.Mth.m_14107_(this.m_20189_() + fz * 0.95);
        for (int dy = 0; dy < rows; dy++) {
            if (eonSolid(new BlockPos(bx, by + dy, bz))) return true;
        }
        return false;
    }
    private static net.minecraft.world.effect.MobEffect eonFuryEff = null;
    private static boolean eonFuryTried = false;
    public static final String EONM315_BIND = "EONM315BIND";
    public static final String EONM315_MINE = "EONM315MINE";
    public static final String EONM315_RAGE = "EONM315RAGE";

    /**
     * Resolved once per class: the first listed id that parses and is registered is cached. If
     * none is, null is cached too, so later calls do not search again.
     */
    private static net.minecraft.world.effect.MobEffect eonFuryEffect() {
        if (eonFuryTried) return eonFuryEff;
        eonFuryTried = true;
        String[] ids = {
            "echo_of_nothingness:fury",
            "fury",
            "echo_of_nothingness:enrage",
            "echo_of_nothingness:rage"
        };
        for (int i = 0; i < ids.length; i++) {
            ResourceLocation rl = ResourceLocation.m_135820_(ids[i]);
            if (rl == null) continue;
            net.minecraft.world.effect.MobEffect effect = BuiltInRegistries.f_256974_.m_7745_(rl);
            if (effect == null) continue;
            eonFuryEff = effect;
            break;
        }
        return eonFuryEff;
    }

    /**
     * Falls back to FuryBuff.get() when no listed effect exists. Amplifier and duration are at
     * least 1 and 160 but keep any higher current value. Example: amplifier 3 with 50 ticks left
     * is reapplied as amplifier 3 for 160 ticks.
     */
    private void eonFuryOne(LivingEntity living) {
        if (living == null || !living.m_6084_()) return;
        net.minecraft.world.effect.MobEffect eff = eonFuryEffect();
        if (eff == null) eff = com.weldelio.effect.FuryBuff.get();
        if (eff == null) return;
        int amp = 1;
        int dur = 160; MobEffectInstance cur = living.m_21124_(eff);
        if (cur != null) {
            if (cur.m_19564_() > amp) amp = cur.m_19564_();
            if (cur.m_19557_() > dur) dur = cur.m_19557_();
        }
        living.m_7292_(new MobEffectInstance(eff, dur, amp, false, true));
    }

    /**
     * Buffs this entity, then every void creature within EON_ROAR_RADIUS. The box query is
     * trimmed by true distance so box corners are excluded.
     */
    private void furyRoar() {
                String eonT318f = "EONM318FURY";
                String eonT321r = "EONM321ROAR";
        eonFuryOne(this);
        List<LivingEntity> eonL = this.m_9236_().m_45976_(
                LivingEntity.class,
                this.m_20191_().m_82400_(EON_ROAR_RADIUS));
        for (int i = 0; i < eonL.size(); i++) {
            LivingEntity v = eonL.get(i);
            if (v == null || v == this || !v.m_6084_()) continue;
                        if (this.m_20270_(v) > EON_ROAR_RADIUS) continue;
                        boolean eonVoid = false;
            try { eonVoid = VoidCreature.isVoid(v); } catch (Throwable ig) { eonVoid = false; }
            if (!eonVoid) continue;
            eonFuryOne(v);
        }
    }
    /**
     * Breaks blocks only after ten straight calls of touching or being blocked; the counter resets
     * to 0 on the first free call. Passes then run on multiples of the interval in f_19797_: every
     * 2 with a live target, every 12 otherwise, and never below 1 because the settings are
     * mutable.
     */
    private void mineTick() {
                String eonTag315m = "EONM315MN";
        if (this.m_9236_().m_5776_()) return;
        boolean touch = this.f_19862_ || eonBlocked();
        if (touch) { if (eonTouch < 400) eonTouch++; } else { eonTouch = 0; }
        if (eonTouch < 10) return;
        boolean aggro = true;
        if (EON_AGGRO_GATE) aggro = eonAggro();
        int interval = aggro ? EON_MINE_FAST : EON_MINE_SLOW;
        if (interval < 1) interval = 1;
        if ((this.f_19797_ % interval) != 0) return;
        double yr = Math.toRadians(this.m_146908_());
        double fx = -Math.sin(yr), fz = Math.cos(yr);
                double rx = Math.cos(yr), rz = Math.sin(yr);
        int by = net.minecraft.util.Mth.m_14107_(this.m_20186_() + 0.10);
        int rows = eonRows();
        int broke = 0;
        // The grid is 3 ranks 0.85 apart and 5 lanes 0.62 apart, reaching about 2.55 ahead and
        // 1.24 to each side, each column eonRows tall. One pass stops after 12 breaks.
        for (int rank = 1; rank <= 3; rank++) {
            double adv = 0.85 * rank;
            for (int lane = -2; lane <= 2; lane++) {
                double px = this.m_20185_() + fx * adv + rx * (0.62 * lane);
                double pz = this.m_20189_() + fz * adv + rz * (0.62 * lane);
                int bx = net.minecraft.util.Mth.m_14107_(px);
                int bz = net.minecraft.util.Mth.m_14107_(pz);
                for (int dy = 0; dy < rows; dy++) {
                    BlockPos bp = new BlockPos(bx, by + dy, bz);
                    if (!eonSolid(bp)) continue;
                    // Only blocks that really broke count toward the 12-block limit per pass.
                    if (eonBreakVein314(bp)) broke++;
                    if (broke >= 12) return;
                }
            }
        }
    }

    /**
     * Same checks as eonSolid, then a vein is placed only if m_46953_ reported the block as
     * broken.
     */
    private boolean eonBreakVein314(BlockPos bp) {
        try {
            BlockState st = this.m_9236_().m_8055_(bp);
            if (st.m_60795_()) return false;
            if (st.m_60812_(this.m_9236_(), bp).m_83281_()) return false;
            float h = st.m_60800_(this.m_9236_(), bp);
            if (h < 0.0F || h > eonBreakMax()) return false;
            boolean ok = this.m_9236_().m_46953_(bp, false, this);
            if (!ok) return false;
            eonPlaceVein(this.m_9236_(), bp, st);
            return true;
        } catch (Exception ex) { com.weldelio.util.EonLog.swallow("FrenziedHunter#8", ex); return false; }
    }
    /**
     * Returns false on any null argument or exception and true otherwise; placeAfterBreak receives
     * the state the block had before breaking.
     */
    public static boolean eonPlaceVein(net.minecraft.world.level.Level level, BlockPos bp, BlockState srcState) {
        try {
            String eonTag = "EONM315PAV";
            if (level == null || bp == null || srcState == null) return false;
            com.weldelio.block.JiranVeinBlock.placeAfterBreak(level, bp, srcState);
            return true;
        } catch (Exception ex) {
            com.weldelio.util.EonLog.swallow("FrenziedHunter#7", ex);
            return false;
        }
    }

    
    private static net.minecraft.world.effect.MobEffect eonRageCached = null;
    private static boolean eonRageTried = false;
    public static final String EONM296_ROAR_ONLY_RAGE = "EONM296ROAR";
    public static final String EONM296_SPAWN_DELAY = "EONM296SPAWNDELAY";
    public static final int TRIPLE_PLAYER_LAG_TICKS = 10;

    /**
     * Same lookup-once caching as eonFuryEffect, over a longer list of candidate ids.
     */
    private static net.minecraft.world.effect.MobEffect eonRageEffect() {
        if (eonRageTried) return eonRageCached;
        eonRageTried = true;
        String[] ids = {
            "echo_of_nothingness:anger",
            "echo_of_nothingness:berserk",
            "echo_of_nothingness:enrage",
            "echo_of_nothingness:enraged",
            "echo_of_nothingness:fury",
            "echo_of_nothingness:fury_buff",
            "echo_of_nothingness:madness",
            "echo_of_nothingness:rage",
            "echo_of_nothingness:rage_buff",
            "echo_of_nothingness:violent_rage",
            "echo_of_nothingness:wrath",
            "minecraft:fury"
        };
        for (int i = 0; i < ids.length; i++) {
            ResourceLocation rl = ResourceLocation.m_135820_(ids[i]);
            if (rl == null) continue;
            net.minecraft.world.effect.MobEffect effect = BuiltInRegistries.f_256974_.m_7745_(rl);
            if (effect == null) continue;
            eonRageCached = effect;
            break;
        }
        return eonRageCached;
    }

    /**
     * When the effect's amplifier rises, the duration is extended to the highest duration seen,
     * plus 60 ticks per amplifier step, capped at EON_RAGE_CAP. Example: mark 200 and amplifier
     * 0 to 2 gives 320. The effect is reapplied only when that beats the remaining time.
     */
    private void eonRageTick() {
        if (this.m_9236_().m_5776_()) return;
        net.minecraft.world.effect.MobEffect eff = eonRageEffect();
        if (eff == null) return;
        MobEffectInstance cur = this.m_21124_(eff);
        // Losing the effect resets tracking, so the next application starts fresh.
        if (cur == null) { eonAmpPrev = -1; eonDurMark = 0; return; }
        int amp = cur.m_19564_();
        int dur = cur.m_19557_();
        // The first call that sees the effect only records its values, so a rise in amplifier is
        // detected from the second call on.
        if (eonAmpPrev < 0) { eonDurMark = dur; eonAmpPrev = amp; return; }
        if (dur > eonDurMark) eonDurMark = dur;
                if (amp > eonAmpPrev) {
            int base = eonDurMark;
            int nd = base + 60 * (amp - eonAmpPrev);
            if (nd > EON_RAGE_CAP) nd = EON_RAGE_CAP;
            if (nd > dur) {
                this.m_7292_(new MobEffectInstance(eff, nd, amp, cur.m_19571_(), cur.m_19572_()));
                eonDurMark = nd;
            }
        }
        eonAmpPrev = amp;
    }
    private void mineBody() {
        if (this.m_9236_().m_5776_()) return;
                if ((this.f_19797_ & 1) != 0) return;
        double yr = Math.toRadians(this.m_146908_());
        double fx = -Math.sin(yr), fz = Math.cos(yr);
        double rx = Math.cos(yr), rz = Math.sin(yr);
        int baseY = net.minecraft.util.Mth.m_14107_(this.m_20186_() + 0.10);
        int rows = eonBodyRows();
        for (int rank = 1; rank <= 3; rank++) {
            double adv = 0.85 * rank;
            for (int lane = -2; lane <= 2; lane++) {
                double px = this.m_20185_() + fx * adv + rx * (0.62 * lane);
                double pz = this.m_20189_() + fz * adv + rz * (0.62 * lane);
                int bx = net.minecraft.util.Mth.m_14107_(px);
                int bz = net.minecraft.util.Mth.m_14107_(pz);
                for (int dy = 0; dy < rows; dy++) {
                    eonBreakBody(new BlockPos(bx, baseY + dy, bz));
                }
            }
        }
    }
    
    /**
     * Clears up to three blocks in the column 0.9 ahead along the horizontal look direction,
     * starting 1.7 above the feet; m_8107_ calls it while climbing. A look straight up or down
     * falls back to direction (0, 1) in x and z.
     */
    private void mineHead() {
        Vec3 look = this.m_20154_();
        double fx = look.f_82479_, fz = look.f_82481_;
        double len = Math.sqrt(fx * fx + fz * fz);
        if (len < 1.0E-4) { fx = 0; fz = 1; } else { fx /= len; fz /= len; }
        int bx = net.minecraft.util.Mth.m_14107_(this.m_20185_() + fx * 0.9);
        int bz = net.minecraft.util.Mth.m_14107_(this.m_20189_() + fz * 0.9);
        int by = net.minecraft.util.Mth.m_14107_(this.m_20186_() + 1.7);
        for (int dy = 0; dy <= 2; dy++) {
            BlockPos bp = new BlockPos(bx, by + dy, bz);
            BlockState st = this.m_9236_().m_8055_(bp);
            if (st.m_60795_()) continue;
            if (st.m_204336_(ModBlockTags.VOID)) continue;
            if (st.m_60812_(this.m_9236_(), bp).m_83281_()) continue;
            float h = st.m_60800_(this.m_9236_(), bp);
            if (h < 0.0F || h > BREAK_HARDNESS_MAX) continue;
            breakWithVein(bp);
        }
    }

    /**
     * Turns at most maxStep degrees toward wantYaw and writes the new value to m_146922_, m_5616_
     * and f_20883_, so all three agree.
     */
    private void turnTo(float wantYaw, float maxStep) {
        float diff = Mth.m_14177_(wantYaw - this.m_146908_());
        if (diff > maxStep) diff = maxStep;
        if (diff < -maxStep) diff = -maxStep;
        float ny = this.m_146908_() + diff;
        this.m_146922_(ny);
                        this.m_5616_(ny);
        this.f_20883_ = ny;
    }

    private void lockFacing() {
        float y = this.m_146908_();
        this.f_20883_ = y; this.f_20884_ = y;
        this.f_20885_ = y; this.f_20886_ = y;
    }

    private void tickIdle(LivingEntity t) {
        if (t == null) { wander(); return; }
        double dist = this.m_20270_(t);
        String eonMark305V = "EONM305VERT";
        double eonHd = Math.sqrt((t.m_20185_() - this.m_20185_()) * (t.m_20185_() - this.m_20185_()) + (t.m_20189_() - this.m_20189_()) * (t.m_20189_() - this.m_20189_()));
        double eonVd305 = t.m_20186_() - this.m_20186_();
        // Close vertical case first: within 2.6 horizontally, at least 0.8 above or below and
        // within WHIP_TRIGGER, it whips up or down from 3.5 out and cleaves when nearer, without
        // turning and before grab or triple are considered.
        if (eonHd < 2.6 && Math.abs(eonVd305) >= 0.8 && dist <= WHIP_TRIGGER) {
            if (dist >= CLEAVE_TRIGGER) {
                this.whipVar = eonVd305 > 0 ? 1 : 2;
                this.dragged.clear();
                setState(ST_WHIP);
                return;
            }
            setState(ST_CLEAVE);
            return;
        }
        // After the vertical case the options are tried in a fixed order: grab, triple, cleave,
        // whip, then run. Example: at m_20270_ 5 with both cooldowns ready the grab is chosen;
        // with the grab cooling down the triple wins over the whip, unless the target is a player
        // that fails m_142582_.
        face(t.m_20185_(), t.m_20189_(), 35.0F);
        if (this.grabCd <= 0 && dist <= GRAB_TRIGGER) { startGrab(t); return; }
        if (this.tripleCd <= 0 && dist <= TRIPLE_TRIGGER) {
            boolean eonBlockedPlayer = t instanceof net.minecraft.world.entity.player.Player pl
                    && !this.m_142582_(pl);
            if (!eonBlockedPlayer) { startTriple(t); return; }
        }
        if (dist <= CLEAVE_TRIGGER) { setState(ST_CLEAVE); return; }
        if (dist <= WHIP_TRIGGER) {
            this.whipVar = angleVar(t);
            this.dragged.clear();
            setState(ST_WHIP);
            return;
        }
        // Runs toward the target; climbing() tells step to keep heading into a wall instead of
        // sliding along it.
        step(t.m_20185_() - this.m_20185_(), t.m_20189_() - this.m_20189_(),
                this.m_20069_() ? WATER_SPEED : RUN_SPEED, climbing(t));
    }

    /**
     * Returns 1 when the target's centre is more than 30 degrees above the hunter's centre, 2 when
     * more than 30 below, otherwise 0. Example: 3 up and 4 away horizontally is atan2(3, 4) ≈ 36.9
     * degrees, giving 1.
     */
    private int angleVar(LivingEntity t) {
        try {
            if (t == null) return 0;
            double dy = (t.m_20186_() + t.m_20206_() * 0.5) - (this.m_20186_() + this.m_20206_() * 0.5);
            double dx = t.m_20185_() - this.m_20185_();
            double dz = t.m_20189_() - this.m_20189_();
            double hd = Math.sqrt(dx * dx + dz * dz);
            double ang = Math.toDegrees(Math.atan2(dy, Math.max(0.001, hd)));
            if (ang > 30) return 1;
            if (ang < -30) return 2;
            return 0;
        } catch (Exception ex) { com.weldelio.util.EonLog.swallow("FrenziedHunter#6", ex); return 0; }
    }

    /**
     * Follows at 80% speed while farther than 1.7 and turns up to 90 degrees per call, or fully
     * when under 1 horizontally. Only stateT 15 counts as first, so the drag, particles and sound
     * happen once, while damage is checked on all three ticks.
     */
    private void tickWhip(LivingEntity t) {
        this.stateT++;
        if (t != null) {
            double dx = t.m_20185_() - this.m_20185_();
            double dz = t.m_20189_() - this.m_20189_();
            double hd = Math.sqrt(dx * dx + dz * dz);
            this.face(t.m_20185_(), t.m_20189_(), hd < 1.0 ? 180F : 90F);
            if (this.m_20270_(t) > 1.7) {
                this.step(dx, dz, (this.m_20069_() ? WATER_SPEED : RUN_SPEED) * 0.8, false);
            }
        }
        if (this.stateT == 15 || this.stateT == 16 || this.stateT == 17) {
            obbSegment(this.stateT == 15, t, WHIP_LEN, WHIP_HW, WHIP_HH, false);
        }
        if (this.stateT >= WHIP_TOTAL) setState(ST_IDLE);
    }

    /**
     * Each cleave hit tick deals 12 physical and 2 true damage with level-2 infection for 400,
     * f_19613_ amplifier 1 for 400 and a tear every time. A target in the arc on ticks 9, 10 and
     * 11 is struck three times, 36 physical before atkMul; breakFront runs only on tick 9.
     */
    private void tickCleave(LivingEntity t) {
        this.stateT++;
        if (t != null) {
            double dx = t.m_20185_() - this.m_20185_();
            double dz = t.m_20189_() - this.m_20189_();
            double hd = Math.sqrt(dx * dx + dz * dz);
            this.face(t.m_20185_(), t.m_20189_(), hd < 1.0 ? 180F : 90F);
            if (this.m_20270_(t) > 2.0) {
                this.step(dx, dz, (this.m_20069_() ? WATER_SPEED : RUN_SPEED) * 0.8, false);
            }
        }
        if (this.stateT == 9) { arcFx(); breakFront(); }
        if (this.stateT == 9 || this.stateT == 10 || this.stateT == 11) {
            arcSegment(CLEAVE_RADIUS, 12F, 2F, 2, 400, 1, 400, 0, 0, 1F, 160, 0F, 0);
        }
        if (this.stateT >= CLEAVE_TOTAL) setState(ST_IDLE);
    }

    /**
     * The cooldown starts here, so the 75 calls of prep and swing already count against it.
     * Example: eonCd gives 400; a missed grab ends with 325 left, which tickGrab then cuts to 225.
     */
    private void startGrab(LivingEntity t) {
        this.grabVar = angleVar(t);
        this.grabCd = eonCd(GRAB_CD);
        this.prepT = 0;
        setState(ST_GRAB_PREP);
    }

    /**
     * Keeps 40% of horizontal speed each call and turns up to 45 degrees per call for 30 calls,
     * then roars and switches to ST_GRAB.
     */
    private void tickGrabPrep(LivingEntity t) {
        this.prepT++;
        Vec3 dm = this.m_20184_();
        this.m_20334_(dm.f_82479_ * 0.4, dm.f_82480_, dm.f_82481_ * 0.4);
        if (t != null) this.face(t.m_20185_(), t.m_20189_(), HEAD_PITCH_LIMIT + 10F);
        if (this.prepT >= GRAB_PREP) {
            roarNow();
            setState(ST_GRAB);
        }
    }

    /**
     * Chases beyond 2.4 horizontally. At 45, any entry in bound leads to execute; otherwise it
     * goes back to idle with 100 taken off grabCd, floored at 1.
     */
    private void tickGrab(LivingEntity t) {
        this.stateT++;
        int gt = this.stateT;
        if (t != null) {
            double dx = t.m_20185_() - this.m_20185_();
            double dz = t.m_20189_() - this.m_20189_();
            double hd = Math.sqrt(dx * dx + dz * dz);
            this.face(t.m_20185_(), t.m_20189_(), hd < 1.0 ? 180F : 90F);
            if (hd > 2.4) {
                this.step(dx, dz, (this.m_20069_() ? WATER_SPEED : RUN_SPEED) * 0.8, false);
            }
        }
        if (gt == GRAB_H1) obbSegment(true, t, GRAB_LEN, GRAB_HW, GRAB_HH, true);
        if (gt == GRAB_H2 || gt == GRAB_H3) obbSegment(false, t, GRAB_LEN, GRAB_HW, GRAB_HH, true);
        if (gt >= GRAB_ANIM) {
            if (!this.bound.isEmpty()) setState(ST_EXEC);
            else { setState(ST_IDLE); this.grabCd = Math.max(1, this.grabCd - 100); }
        }
    }

    /**
     * Hit test for whip and grab: an oriented box from the eye toward the target's mid-height, or
     * along the look vector without a target. A broad query padded by 1.6 collects candidates,
     * then each centre is projected on forward, right and up and allowed half its largest box side
     * plus 0.05. Example: a 0.6 × 1.8 × 0.6 box gives 0.95, so a whip reaches it up to 2.45
     * sideways and up to 7.75 along the line.
     */
    private void obbSegment(boolean first, LivingEntity t, double len, double hw, double hh, boolean grab) {
        Vec3 eye = this.m_146892_();
        Vec3 dir;
        if (t != null) {
            dir = new Vec3(t.m_20185_() - eye.f_82479_,
                    (t.m_20186_() + t.m_20206_() * 0.5) - eye.f_82480_,
                    t.m_20189_() - eye.f_82481_);
            if (dir.m_82556_() < 1.0E-6) dir = this.m_20154_();
        } else dir = this.m_20154_();
        Vec3 forward = dir.m_82541_();
        // When forward is vertical the cross product is zero, so right falls back to +x and up
        // stays well defined.
        Vec3 right = forward.m_82537_(new Vec3(0, 1, 0));
        if (right.m_82556_() < 1.0E-6) right = new Vec3(1, 0, 0);
        right = right.m_82541_();
        Vec3 up = right.m_82537_(forward).m_82541_();
        Vec3 end = eye.m_82549_(forward.m_82490_(len));
        AABB broad = new AABB(eye, end).m_82377_(hw + 1.6, hh + 1.6, hw + 1.6);
        List<LivingEntity> list = this.m_9236_().m_45976_(LivingEntity.class, broad);
        for (int i = 0; i < list.size(); i++) {
            LivingEntity v = list.get(i);
            if (!canHit(v)) continue;
            AABB bb = v.m_20191_();
            double extent = 0.5 * Math.max(bb.m_82362_(), Math.max(bb.m_82376_(), bb.m_82385_())) + 0.05;
            Vec3 center = bb.m_82399_().m_82546_(eye);
            double along = center.m_82526_(forward);
            if (along < -extent || along > len + extent) continue;
            if (Math.abs(center.m_82526_(right)) > hw + extent) continue;
            if (Math.abs(center.m_82526_(up)) > hh + extent) continue;
            // Grab mode has no per-target dedupe, so a victim inside on ticks 31 to 33 can be
            // struck and bound three times, each bind replacing the last. Whip hits deal 8
            // physical and 1 true damage, level-1 infection for 400, amplifier-0 f_19613_ and
            // f_19597_ for 240, then a 0.4 roll for level-2 infection for 300 and a 0.3 roll for a
            // 100-tick tear.
            if (grab) {
                grabOne(v);
            } else {
                strike(v, 8F, 1F);
                debuff(v, 1, 400, 0, 240, 0, 240, 0.4F, 2, 300, 0.3F, 100, 0);
                if (first && !this.dragged.contains(v.m_20148_())) {
                    this.dragged.add(v.m_20148_());
                    dragToFront(v);
                }
            }
        }
        if (first) {
            if (this.m_9236_() instanceof ServerLevel sl) {
                sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123766_,
                        eye.f_82479_ + forward.f_82479_ * 2.2,
                        eye.f_82480_ + forward.f_82480_ * 2.2,
                        eye.f_82481_ + forward.f_82481_ * 2.2,
                        6, 0.5, 0.5, 0.5, 0);
            }
            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_12317_, SoundSource.HOSTILE, 1.2F, 0.75F);
        }
    }

    /**
     * The damage result decides the outcome: a refused hit goes to shieldBreak instead of binding,
     * while the debuff with amplifier 1 is applied either way.
     */
    private void grabOne(LivingEntity v) {
        boolean ok = strikeGrab(v);
        debuff(v, 1, 400, 1, 240, 1, 240, 0.4F, 2, 300, 0.3F, 100, 0);
        if (!ok) { shieldBreak(v); return; }
        bindTarget(v);
    }

    /**
     * Always applies infection plus f_19613_ and f_19597_ with the given amplifiers and durations,
     * then makes two separate rolls against p2Chance and pTear for a second infection and a tear.
     */
    private void debuff(LivingEntity v, int infLv, int infT, int weakAmp, int weakT,
                        int slowAmp, int slowT, float p2Chance, int inf2Lv, int inf2T,
                        float pTear, int tearT, int tearAmp) {
        VoidInfection.apply(v, infLv, infT);
        v.m_7292_(new MobEffectInstance(net.minecraft.world.effect.MobEffects.f_19613_, weakT, weakAmp, false, true));
        v.m_7292_(new MobEffectInstance(net.minecraft.world.effect.MobEffects.f_19597_, slowT, slowAmp, false, true));
        if (this.f_19796_.m_188501_() < p2Chance) VoidInfection.apply(v, inf2Lv, inf2T);
        if (this.f_19796_.m_188501_() < pTear) applyTear(v, tearT, tearAmp);
    }

    /**
     * Players only: damages the m_21211_ stack by 150 with m_21190_ in the callback, calls
     * m_5810_, and puts a 200-tick cooldown on Items.f_42740_.
     */
    private void shieldBreak(LivingEntity v) {
        if (!(v instanceof Player p)) return;
        ItemStack st = p.m_21211_();
        if (st != null && !st.m_41619_()) st.m_41622_(150, p, h -> h.m_21190_(h.m_7655_()));
        p.m_5810_();
        p.m_36335_().m_41524_(net.minecraft.world.item.Items.f_42740_, 200);
    }

    /**
     * Pins the victim one block ahead along the horizontal look direction at the hunter's own y,
     * zeroes its motion, and sets m_21557_ to true on Mob victims; releaseOne undoes that flag.
     */
    private void bindTarget(LivingEntity v) {
        Bind b = new Bind();
        b.entity = v;
        b.ticks = BIND_TICKS;
        Vec3 look = this.m_20154_();
        double fx = look.f_82479_, fz = look.f_82481_;
        double len = Math.sqrt(fx * fx + fz * fz);
        if (len < 1.0E-4) { fx = 0; fz = 1; } else { fx /= len; fz /= len; }
        b.x = this.m_20185_() + fx * 1.0;
        b.y = this.m_20186_();
        b.z = this.m_20189_() + fz * 1.0;
        v.m_6021_(b.x, b.y, b.z);
        v.m_20334_(0, 0, 0);
        v.f_19864_ = true;
        if (v instanceof Mob m) m.m_21557_(true);
        this.bound.put(v.m_20148_(), b);
    }

    /**
     * Each call moves every pinned victim back to its point and zeroes its motion. Whenever the
     * remaining count is a multiple of 4 it takes 2 damage and 0.5 true damage, not scaled by
     * atkMul. Example: 100 counts down through 99 to 0 with pulses at 96, 92 … 0, so 25 pulses, 50
     * physical and 12.5 true. Players also get amplifier-5 effects for 10 ticks, renewed on every
     * call.
     */
    private void tickBind() {
        if (this.bound.isEmpty()) return;
        Iterator<Map.Entry<UUID, Bind>> it = this.bound.entrySet().iterator();
        while (it.hasNext()) {
            Bind b = it.next().getValue();
            LivingEntity v = b.entity;
            if (v == null || !v.m_6084_() || v.m_213877_()) {
                releaseOne(b); it.remove(); continue;
            }
            b.ticks--;
            v.m_20334_(0, 0, 0);
            v.f_19864_ = true;
            v.m_6021_(b.x, b.y, b.z);
            if (b.ticks % 4 == 0) {
                v.f_19802_ = 0;
                v.m_6469_(this.m_269291_().m_269333_(this), 2F);
                TrueDamageEntry.applyFrom(this, v, 0.5F);
            }
            if (v instanceof Player) {
                v.m_7292_(new MobEffectInstance(net.minecraft.world.effect.MobEffects.f_19597_, 10, 5, false, false));
                v.m_7292_(new MobEffectInstance(net.minecraft.world.effect.MobEffects.f_19613_, 10, 5, false, false));
            }
            if (b.ticks <= 0) { releaseOne(b); it.remove(); }
        }
    }

    /**
     * Each execute hit tick deals 18 physical and 3 true damage plus 2% of the victim's m_21233_
     * as extra true damage, with level-2 infection, f_19613_ amplifier 2 and a tear for 200.
     * Example: m_21233_ 20 gives 3.4 true per hit before atkMul. At 40 it calls m_5634_(10F) and
     * goes idle; bound victims keep their own timers.
     */
    private void tickExec(LivingEntity t) {
        this.stateT++;
        if (t != null) {
            double dx = t.m_20185_() - this.m_20185_();
            double dz = t.m_20189_() - this.m_20189_();
            double hd = Math.sqrt(dx * dx + dz * dz);
            this.face(t.m_20185_(), t.m_20189_(), hd < 1.0 ? 180F : 90F);
        }
        if (this.stateT == EXEC_H1) { arcFx(); breakFront(); }
        if (this.stateT == EXEC_H1 || this.stateT == EXEC_H2 || this.stateT == EXEC_H3) {
            arcSegment(CLEAVE_RADIUS, 18F, 3F, 2, 400, 2, 400, 0, 0, 1F, 200, 0.02F, 0);
        }
        if (this.stateT >= EXEC_TOTAL) {
            this.m_5634_(10F);
            setState(ST_IDLE);
        }
    }

    /**
     * Starts the cooldown at once through eonCd, so it also runs down during prep and slashes.
     */
    private void startTriple(LivingEntity t) {
        this.tripleCd = eonCd(TRIPLE_CD);
        this.prepT = 0;
        setState(ST_TRIPLE_PREP);
    }

    /**
     * Keeps 35% of horizontal speed each call and turns up to 60 degrees per call. Clones appear
     * at prep 30 with delay 4 and at 36 with delay 8 on the opposite side; at 40 it roars and
     * begins the slashes.
     */
    private void tickTriplePrep(LivingEntity t) {
        this.prepT++;
        Vec3 dm = this.m_20184_();
        this.m_20334_(dm.f_82479_ * 0.35, dm.f_82480_, dm.f_82481_ * 0.35);
        if (t != null) this.face(t.m_20185_(), t.m_20189_(), HEAD_PITCH_LIMIT + 25F);
        if (this.prepT == CLONE_AT1) spawnClone(t, 4);
        if (this.prepT == CLONE_AT2) spawnClone(t, 8);
        if (this.prepT >= TRIPLE_PREP) {
            roarNow();
            setState(ST_TRIPLE);
        }
    }

    private void tickTriple(LivingEntity t) {
        // Slash windows at 19 to 21, 40 to 42 and 58 to 60 run tripleSegment on every tick; the
        // keep distance shrinks from 2.0 to 0.7 to 0.4, so each dash ends closer to the target.
        this.stateT++;
        int gt = this.stateT;
        if (t != null) this.face(t.m_20185_(), t.m_20189_(), 90F);
        // Each slash is preceded by a dash three ticks before its first hit tick.
        if (gt == 16 || gt == 37 || gt == 55) {
            if (t != null) this.face(t.m_20185_(), t.m_20189_(), 180F);
            this.eonKeep = gt == 16 ? TRIPLE_KEEP1 : (gt == 37 ? TRIPLE_KEEP2 : TRIPLE_KEEP3);
            dashForward(t);
            arcFx();
        }
        if (gt == TRIPLE_H1A || gt == TRIPLE_H1B || gt == TRIPLE_H1C) tripleSegment();
        if (gt == TRIPLE_H2A || gt == TRIPLE_H2B || gt == TRIPLE_H2C) tripleSegment();
        if (gt == TRIPLE_H3A || gt == TRIPLE_H3B || gt == TRIPLE_H3C) tripleSegment();
        if (gt >= TRIPLE_ANIM) setState(ST_IDLE);
    }

    /**
     * The vertical span is 1 below to 4 above the feet, stretched to cover the current target's
     * box with a 0.6 margin. Players take 5 physical and about 0.67 true per tick, others 15 and
     * 2, so nine hit ticks on a player add up to at most 45 and 6 before atkMul. Each victim gets
     * level-2 infection, f_19613_ amplifier 1 for 400, f_19597_ amplifier 1 for 200 and an
     * amplifier-1 tear.
     */
    private void tripleSegment() {
        Vec3 look = this.m_20154_();
        double fx = look.f_82479_, fz = look.f_82481_;
        double len = Math.sqrt(fx * fx + fz * fz);
        if (len < 1.0E-4) { fx = 0; fz = 1; } else { fx /= len; fz /= len; }
        double cx = this.m_20185_() + fx * TRIPLE_HALF;
        double cz = this.m_20189_() + fz * TRIPLE_HALF;
        
        double eonLo3 = this.m_20186_() - 1.0;
        double eonHi3 = this.m_20186_() + 4.0;
        LivingEntity eonT3 = this.m_5448_();
        if (eonT3 != null) {
            double ty3 = eonT3.m_20186_();
            double th3 = ty3 + eonT3.m_20206_();
            if (th3 + 0.6 > eonHi3) eonHi3 = th3 + 0.6;
            if (ty3 - 0.6 < eonLo3) eonLo3 = ty3 - 0.6;
        }
        AABB box = new AABB(cx - TRIPLE_HALF, eonLo3, cz - TRIPLE_HALF,
                            cx + TRIPLE_HALF, eonHi3, cz + TRIPLE_HALF);
        List<LivingEntity> list = this.m_9236_().m_45976_(LivingEntity.class, box);
        for (int i = 0; i < list.size(); i++) {
            LivingEntity v = list.get(i);
            if (!canHit(v)) continue;
            
            boolean eonPV = v instanceof net.minecraft.world.entity.player.Player;
            strike(v, eonPV ? 5F : 15F, eonPV ? 0.6666667F : 2F);
            debuff(v, 2, 400, 1, 400, 1, 200, 0F, 1, 1, 1F, 160, 1);
        }
    }

    /**
     * Places a clone 3 blocks away on one side of the yaw, with delay 8 or more choosing the
     * opposite side. Candidate angles step by 0.3927 radians (22.5 degrees) in the order -1, +1,
     * -2, +2, -3, +3, -4 steps; the first whose 1.4-wide, 2.6-tall box passes m_45772_ is used,
     * and if none does, the unshifted side point is used. Nothing happens off a ServerLevel or
     * when newClone returns null.
     */
    private void spawnClone(LivingEntity t, int delay) {
        if (!(this.m_9236_() instanceof ServerLevel)) return;
        FrenziedHunterClone c = EonHunterReg.newClone(this.m_9236_());
        if (c == null) return;
                boolean eonLeftSide = delay >= 8;
        double eonYawR = Math.toRadians(this.m_146908_());
        double eonSideA = eonYawR + Math.PI / 2.0;
        if (eonLeftSide) eonSideA += Math.PI;
        double eonCx = this.m_20185_() + Math.cos(eonSideA) * 3.0;
        double eonCz = this.m_20189_() + Math.sin(eonSideA) * 3.0;
        // Tries angles alternating around the chosen side until a free spot is found.
        for (int eonI = 1; eonI <= 7; eonI++) {
            double eonOff = (eonI % 2 == 0 ? (eonI / 2) : -((eonI + 1) / 2)) * 0.3927;
            double eonTx = this.m_20185_() + Math.cos(eonSideA + eonOff) * 3.0;
            double eonTz = this.m_20189_() + Math.sin(eonSideA + eonOff) * 3.0;
            AABB eonBb = new AABB(eonTx - 0.7, this.m_20186_(), eonTz - 0.7,
                                   eonTx + 0.7, this.m_20186_() + 2.6, eonTz + 0.7);
            if (this.m_9236_().m_45772_(eonBb)) { eonCx = eonTx; eonCz = eonTz; break; }
        }
        c.m_7678_(eonCx, this.m_20186_(), eonCz, this.m_146908_(), 0F);
        c.bind295(this, t != null ? t : this.m_5448_(), delay);
        this.m_9236_().m_7967_(c);
        ServerLevel sl = (ServerLevel) this.m_9236_();
        sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123760_,
                c.m_20185_(), c.m_20186_() + 1.4, c.m_20189_(), 40, 0.6, 0.9, 0.6, 0.15);
        sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123789_,
                c.m_20185_(), c.m_20186_() + 1.4, c.m_20189_(), 25, 0.5, 0.8, 0.5, 0.1);
        this.m_9236_().m_6263_(null, c.m_20185_(), c.m_20186_(), c.m_20189_(),
                SoundEvents.f_11852_, SoundSource.HOSTILE, 1.2F, 0.7F);
    }

    /**
     * Ten recent player positions for the aim lag, with write index, fill count, the f_19797_
     * value of the last sample and the target they belong to.
     */
    private final double[][] eonLagRing = new double[10][3];
    private int eonLagFill = 0;
    private int eonLagHead = 0;
    private int eonLagSampleTick = -1;
    private LivingEntity eonLagTarget;
    private double eonAimX, eonAimZ;

    // Players are aimed at where they stood ten ticks earlier; other targets at their current position.
    private void eonAimPointFor(LivingEntity t) {
        if (!(t instanceof Player)) {
            eonAimX = t.m_20185_();
            eonAimZ = t.m_20189_();
            return;
        }
        if (this.eonLagTarget != t) {
            this.eonLagTarget = t;
            this.eonLagFill = 0; this.eonLagHead = 0; this.eonLagSampleTick = -1;
        }
        // Samples are taken only when this method runs, at most once per tick. m_8119_ calls it
        // every server tick while there is a target, so the aimed point, the oldest of the last
        // ten samples, is ten ticks back.
        if (this.eonLagSampleTick != this.f_19797_) {
            this.eonLagSampleTick = this.f_19797_;
            this.eonLagRing[this.eonLagHead][0] = t.m_20185_();
            this.eonLagRing[this.eonLagHead][1] = t.m_20186_();
            this.eonLagRing[this.eonLagHead][2] = t.m_20189_();
            this.eonLagHead = (this.eonLagHead + 1) % 10;
            if (this.eonLagFill < 10) this.eonLagFill++;
        }
        if (this.eonLagFill < 10) {
            this.eonAimX = t.m_20185_();
            this.eonAimZ = t.m_20189_();
            return;
        }
        // After a write, eonLagHead points at the oldest slot, the next one to be overwritten.
        this.eonAimX = this.eonLagRing[this.eonLagHead][0];
        this.eonAimZ = this.eonLagRing[this.eonLagHead][2];
    }

    /**
     * Moves in 0.5 steps toward the lagged aim point, breaking blocks in each 3-tall column it
     * enters and stopping before a column that holds an unbreakable block; guard caps it at 64
     * steps. The start position is saved first so the trail runs from where the dash began.
     */
    private void dashForward(LivingEntity t) {
        double eonX0 = this.m_20185_();
        double eonY0 = this.m_20186_();
        double eonZ0 = this.m_20189_();
        if (t == null) return;
        eonAimPointFor(t);
        double dx = this.eonAimX - this.m_20185_();
        double dz = this.eonAimZ - this.m_20189_();
        double hd = Math.sqrt(dx * dx + dz * dz);
        if (hd < 0.05) return;
        double ux = dx / hd, uz = dz / hd;
        // The dash stops eonKeep short of the aim point and covers at least 0.5 and at most
        // TRIPLE_CHASE_CAP blocks. Player targets then get half. Example: aim 10 away, keep 2.0,
        // so want is 8; against a player it is 4, which is eight 0.5 steps.
        double want = Math.min(TRIPLE_CHASE_CAP, Math.max(0.5, hd - this.eonKeep));
        if (t instanceof net.minecraft.world.entity.player.Player) want *= 0.50;
        double step = 0.5;
        double nx = this.m_20185_(), nz = this.m_20189_();
        int guard = 0;
        for (double moved = 0; moved < want && guard < 64; moved += step) {
            guard++;
            double tx = nx + ux * step;
            double tz = nz + uz * step;
            if (!passable(tx, tz)) break;
            clearAt(tx, tz);
            nx = tx; nz = tz;
        }
        // Height follows 70% of the target's vertical gap, capped at 8 either way. Example: 5
        // above lifts the hunter 3.5; 12 below lowers it 5.6. The landing column is cleared six
        // blocks high before the position is set and motion zeroed.
        double dyWant = t.m_20186_() - this.m_20186_();
        if (dyWant > 8) dyWant = 8;
        if (dyWant < -8) dyWant = -8;
        double ny = this.m_20186_() + dyWant * 0.7;
        clearColumn(nx, ny, nz);
        this.m_6034_(nx, ny, nz);
        eonTrail299(eonX0, eonY0, eonZ0, this.m_20185_(), this.m_20186_(), this.m_20189_());
        this.f_19864_ = true;
        this.m_20334_(0, 0, 0);
    }

    /**
     * Draws up to 26 points, about 0.65 apart, from just past the start to the end, only when
     * EonPerf.fxVisible allows. Example: a dash of 8 gives ceil(12.3) = 13 points.
     */
    private void eonTrail299(double x0, double y0, double z0, double x1, double y1, double z1) {
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;
        if (!com.weldelio.combat.EonPerf.fxVisible(this)) return;
                double dx = x1 - x0, dy = y1 - y0, dz = z1 - z0;
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (len < 0.05) return;
        int n = (int) Math.min(26, Math.ceil(len / 0.65));
        for (int i = 1; i <= n; i++) {
            double frac = (double) i / (double) n;
            double px = x0 + dx * frac;
            double py = y0 + dy * frac;
            double pz = z0 + dz * frac;
            sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123771_,
                    px, py + 1.0, pz, 1, 0.06, 0.10, 0.06, 0.0);
            if ((i & 1) == 0) {
                sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123760_,
                        px, py + 1.1, pz, 1, 0.08, 0.12, 0.08, 0.02);
            }
        }
    }

    /**
     * Breaks each breakable block in the six blocks from the floored y upward at the given x and
     * z, skipping VOID-tagged blocks, blocks without collision and blocks outside hardness 0 to 8.
     */
    private void clearColumn(double x, double y, double z) {
        for (int dy = 0; dy <= 5; dy++) {
            BlockPos bp = new BlockPos(net.minecraft.util.Mth.m_14107_(x),
                    net.minecraft.util.Mth.m_14107_(y) + dy,
                    net.minecraft.util.Mth.m_14107_(z));
            BlockState st = this.m_9236_().m_8055_(bp);
            if (st.m_60795_()) continue;
            if (st.m_204336_(ModBlockTags.VOID)) continue;
            if (st.m_60812_(this.m_9236_(), bp).m_83281_()) continue;
            float h = st.m_60800_(this.m_9236_(), bp);
            if (h < 0.0F || h > BREAK_HARDNESS_MAX) continue;
            breakWithVein(bp);
        }
    }

    /**
     * A 3-tall column at the hunter's own y counts as blocked only by a block with collision, not
     * VOID-tagged, whose hardness is negative or above 8; anything else clearAt can remove. An
     * exception counts as passable.
     */
    private boolean passable(double x, double z) {
        try {
            for (int dy = 0; dy <= 2; dy++) {
                BlockPos bp = new BlockPos(net.minecraft.util.Mth.m_14107_(x),
                        net.minecraft.util.Mth.m_14107_(this.m_20186_()) + dy,
                        net.minecraft.util.Mth.m_14107_(z));
                BlockState st = this.m_9236_().m_8055_(bp);
                if (st.m_60795_()) continue;
                if (st.m_204336_(ModBlockTags.VOID)) continue;
                if (st.m_60812_(this.m_9236_(), bp).m_83281_()) continue;
                float h = st.m_60800_(this.m_9236_(), bp);
                if (h < 0.0F || h > BREAK_HARDNESS_MAX) return false;
            }
            return true;
        } catch (Exception ex) { com.weldelio.util.EonLog.swallow("FrenziedHunter#5", ex); return true; }
    }

    /**
     * Checks the same column as passable and breaks what passable let through.
     */
    private void clearAt(double x, double z) {
        for (int dy = 0; dy <= 2; dy++) {
            BlockPos bp = new BlockPos(net.minecraft.util.Mth.m_14107_(x),
                    net.minecraft.util.Mth.m_14107_(this.m_20186_()) + dy,
                    net.minecraft.util.Mth.m_14107_(z));
            BlockState st = this.m_9236_().m_8055_(bp);
            if (st.m_60795_()) continue;
            if (st.m_204336_(ModBlockTags.VOID)) continue;
            if (st.m_60812_(this.m_9236_(), bp).m_83281_()) continue;
            float h = st.m_60800_(this.m_9236_(), bp);
            if (h < 0.0F || h > BREAK_HARDNESS_MAX) continue;
            breakWithVein(bp);
        }
    }

    /**
     * Stacks reset to 0 here; rageBuffs raises them to 2 at tick 30.
     */
    private void startRage() {
        setState(ST_RAGE);
        this.furyStacks = 0;
    }

    /**
     * Phase-invulnerability is kept at 3 or more on every call, and together with the forced dodge
     * chance in m_6469_ this refuses non-radiance damage for the whole rage. Horizontal speed
     * keeps 35% each call, and particle rings run from tick 31 until the state ends at 65. The
     * rage cooldown starts only when the rage ends.
     */
    private void tickRage(LivingEntity t) {
        this.stateT++;
        this.setPhaseInvulnTicksRemaining(Math.max(this.getPhaseInvulnTicksRemaining(), 3));
        Vec3 dm = this.m_20184_();
        this.m_20334_(dm.f_82479_ * 0.35, dm.f_82480_, dm.f_82481_ * 0.35);
        if (this.stateT == RAGE_SND) rageSnd();
        if (this.stateT == RAGE_H1) rageShock();
        if (this.stateT == 30) rageBuffs();
        if (this.stateT > 30 && this.stateT <= 74) waveParticles();
        if (this.stateT == RAGE_H1 || this.stateT == RAGE_H2 || this.stateT == RAGE_H3) {
            rageSegment();
        }
        if (this.stateT >= RAGE_TOTAL) {
            setState(ST_IDLE);
            this.rageCd = eonCd(RAGE_CD);
            this.furyWindow = RAGE_FURY_WINDOW;
            // furyWindow and two stacks are also set at tick 30 by rageBuffs; setting them
            // again here restarts the full 600-tick window from the end of the rage.
            this.furyStacks = 2;
            this.m_5634_(15F);
        }
    }

    /**
     * At tick 30: FuryBuff at level 1 for 400, the findDark effect if one exists, f_19606_
     * amplifier 2 and f_19617_ amplifier 9, all for 400, plus a 600-call fury window with two
     * stacks.
     */
    private void rageBuffs() {
        com.weldelio.effect.FuryBuff.apply(this, 1, 400);
        net.minecraft.world.effect.MobEffect darkEffect = findDark();
        if (darkEffect != null) {
            this.m_7292_(new MobEffectInstance(darkEffect, 400, 1, false, true));
        }
        this.m_7292_(new MobEffectInstance(net.minecraft.world.effect.MobEffects.f_19606_, 400, 2, false, true));
        this.m_7292_(new MobEffectInstance(net.minecraft.world.effect.MobEffects.f_19617_, 400, 9, false, true));
        this.furyWindow = RAGE_FURY_WINDOW;
        this.furyStacks = 2;
    }

    /**
     * A ring of 20 points that grows by 4/11 of a block per call from 1.6. Example: k = 1 gives
     * about 1.96, k = 35 about 14.3; every even point also gets a second particle.
     */
    private void waveParticles() {
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;
        if (!com.weldelio.combat.EonPerf.fxVisible(this)) return;
        int k = this.stateT - 30;
        double rr = 1.6 + k * 0.36363636363636365;
                int n = 20;
        for (int i = 0; i < n; i++) {
            double angle = (Math.PI * 2.0 / n) * i;
            double px2 = this.m_20185_() + Math.cos(angle) * rr;
            double pz2 = this.m_20189_() + Math.sin(angle) * rr;
            sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123771_, px2, this.m_20186_() + 1.0, pz2,
                    1, 0.0, 0.02, 0.0, 0.0);
            if ((i & 1) == 0) {
                sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123760_, px2, this.m_20186_() + 1.3, pz2,
                        1, 0.0, 0.02, 0.0, 0.0);
            }
        }
    }

    /**
     * Sets DATA_RAGE_FX to RAGE_FX_LEN, spawns the shock and the particle bursts, and plays two
     * sounds at volumes 2.4 and 2.2.
     */
    private void rageShock() {
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;
        double cx = this.m_20185_(), cy = this.m_20186_(), cz = this.m_20189_();
        this.f_19804_.m_135381_(DATA_RAGE_FX, RAGE_FX_LEN);
                        String eonMark = "EONM305SHOCK";
        EonShock.spawnDedup(cx, cy + 1.0, cz, 18.0F, 0.62F, 0.18F, 1.0F, 3.6);
        sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123771_,
                cx, cy + 1.20, cz, 30, 1.20, 1.00, 1.20, 0.04);
        sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123760_,
                cx, cy + 1.00, cz, 16, 1.00, 0.80, 1.00, 0.08);
        sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_235898_,
                cx, cy + 1.40, cz, 10, 1.00, 0.90, 1.00, 0.03);
        this.m_9236_().m_6263_(null, cx, cy, cz, SoundEvents.f_12363_, SoundSource.HOSTILE, 2.4F, 0.50F);
        this.m_9236_().m_6263_(null, cx, cy, cz, SoundEvents.f_215771_, SoundSource.HOSTILE, 2.2F, 0.80F);
    }

    /**
     * Hits each target within 12.5 by true distance inside a box grown by 12: 15 physical, 1 true,
     * and an outward push of 0.9 horizontally and 0.35 up through m_5997_. There is no dedupe, so
     * ticks 30, 32 and 34 can each hit the same target.
     */
    private void rageSegment() {
        AABB box = this.m_20191_().m_82400_(RAGE_RADIUS);
        List<LivingEntity> list = this.m_9236_().m_45976_(LivingEntity.class, box);
        for (int i = 0; i < list.size(); i++) {
            LivingEntity v = list.get(i);
            if (!canHit(v)) continue;
            if (this.m_20270_(v) > RAGE_RADIUS + 0.5) continue;
            strike(v, 15F, 1F);
            Vec3 push = v.m_20182_().m_82546_(this.m_20182_());
            // The 0.0001 floor avoids dividing by zero when the positions match; the push then has
            // no horizontal part.
            double pushLen = Math.max(0.0001, push.m_82553_());
            v.m_5997_(push.f_82479_ / pushLen * 0.9, 0.35, push.f_82481_ / pushLen * 0.9);
        }
    }

    /**
     * Forward half-disc test: horizontal distance within radius + 0.6 and in front of the
     * horizontal look (dot product at least 0), except targets within 0.25, which are always hit.
     * The vertical span is 2 below to 3 above the feet, stretched to the target's box with a 0.6
     * margin. extraHpPct adds that share of the victim's m_21233_ to true damage, and the
     * second-infection roll always gets 0.
     */
    private void arcSegment(double radius, float phys, float tru, int infLv, int infT,
                            int weakAmp, int weakT, int slowAmp, int slowT, float pTear,
                            int tearT, float extraHpPct, int tearAmp) {
        Vec3 look = this.m_20154_();
        double fx = look.f_82479_, fz = look.f_82481_;
        double len = Math.sqrt(fx * fx + fz * fz);
        if (len < 1.0E-4) { fx = 0; fz = 1; } else { fx /= len; fz /= len; }
        double px = this.m_20185_(), pz = this.m_20189_();
        
        double eonLo = this.m_20186_() - 2.0;
        double eonHi = this.m_20186_() + 3.0;
        LivingEntity eonT = this.m_5448_();
        if (eonT != null) {
            double ty = eonT.m_20186_();
            double th = ty + eonT.m_20206_();
            if (th + 0.6 > eonHi) eonHi = th + 0.6;
            if (ty - 0.6 < eonLo) eonLo = ty - 0.6;
        }
        AABB box = new AABB(px - radius, eonLo, pz - radius, px + radius, eonHi, pz + radius);
        List<LivingEntity> list = this.m_9236_().m_45976_(LivingEntity.class, box);
        for (int i = 0; i < list.size(); i++) {
            LivingEntity v = list.get(i);
            if (!canHit(v)) continue;
            double dx = v.m_20185_() - px, dz = v.m_20189_() - pz;
            double hd = Math.sqrt(dx * dx + dz * dz);
            if (hd > radius + 0.6) continue;
            if (hd > 0.25) {
                double dot = (dx * fx + dz * fz) / hd;
                if (dot < 0.0) continue;
            }
            float ex = extraHpPct > 0F ? v.m_21233_() * extraHpPct : 0F;
            strike(v, phys, tru + ex);
            debuff(v, infLv, infT, weakAmp, weakT, slowAmp, slowT, 0F, 1, 1, pTear, tearT, tearAmp);
        }
    }

    /**
     * Particles 2 blocks ahead plus a swing sound; both are skipped when EonPerf.fxVisible is
     * false.
     */
    private void arcFx() {
        if (!com.weldelio.combat.EonPerf.fxVisible(this)) return;
        Vec3 look = this.m_20154_();
        double fx = look.f_82479_, fz = look.f_82481_;
        double len = Math.sqrt(fx * fx + fz * fz);
        if (len < 1.0E-4) { fx = 0; fz = 1; } else { fx /= len; fz /= len; }
        double cx = this.m_20185_() + fx * 2.0, cz = this.m_20189_() + fz * 2.0;
        if (this.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123766_,
                    cx, this.m_20186_() + 1.3, cz, 10, 1.7, 0.5, 1.7, 0);
            sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_235898_,
                    cx, this.m_20186_() + 1.0, cz, 10, 1.3, 0.6, 1.3, 0.04);
        }
        this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_12317_, SoundSource.HOSTILE, 1.5F, 0.7F);
    }

    /**
     * Breaks blocks from one below to two above the floored feet, within CLEAVE_RADIUS measured to
     * block centres and inside a forward cone with cosine at least 0.2 (about 78 degrees each
     * side); blocks within 0.3 count whatever their direction.
     */
    private void breakFront() {
        Vec3 look = this.m_20154_();
        double fx = look.f_82479_, fz = look.f_82481_;
        double len = Math.sqrt(fx * fx + fz * fz);
        if (len < 1.0E-4) { fx = 0; fz = 1; } else { fx /= len; fz /= len; }
        int cx = net.minecraft.util.Mth.m_14107_(this.m_20185_());
        int cz = net.minecraft.util.Mth.m_14107_(this.m_20189_());
        int cy = net.minecraft.util.Mth.m_14107_(this.m_20186_());
        for (int dx = -5; dx <= 5; dx++) {
            for (int dz = -5; dz <= 5; dz++) {
                for (int dy = -1; dy <= 2; dy++) {
                    double bx = cx + dx + 0.5 - this.m_20185_();
                    double bz = cz + dz + 0.5 - this.m_20189_();
                    double bd = Math.sqrt(bx * bx + bz * bz);
                    if (bd > CLEAVE_RADIUS) continue;
                    if (bd > 0.3) { double dot = (bx * fx + bz * fz) / bd; if (dot < 0.2) continue; }
                    BlockPos bp = new BlockPos(cx + dx, cy + dy, cz + dz);
                    BlockState st = this.m_9236_().m_8055_(bp);
                    if (st.m_60795_()) continue;
                    if (st.m_204336_(ModBlockTags.VOID)) continue;
                    if (st.m_60812_(this.m_9236_(), bp).m_83281_()) continue;
                    float h = st.m_60800_(this.m_9236_(), bp);
                    if (h < 0.0F || h > BREAK_HARDNESS_MAX) continue;
                    breakWithVein(bp);
                }
            }
        }
    }

    /**
     * Calls DarkRoar.release, buffs this hunter and nearby void creatures through furyRoar, then
     * plays the roar sound; both the grab and the triple call it on leaving prep.
     */
    private void roarNow() {
        com.weldelio.combat.DarkRoar.release(this);
        furyRoar();
        this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_12363_, SoundSource.HOSTILE, 1.6F, 0.55F);
    }

    private static net.minecraft.world.effect.MobEffect DARK = null;
    private static boolean DARK_TRIED = false;
    /**
     * Scans the Forge effect registry once; the first entry in its iteration order in that
     * namespace whose path contains dark, shadow or wrap wins, and a miss is cached as null.
     */
    private static net.minecraft.world.effect.MobEffect findDark() {
        if (!DARK_TRIED) {
            DARK_TRIED = true;
            for (Map.Entry<net.minecraft.resources.ResourceKey<net.minecraft.world.effect.MobEffect>,
                    net.minecraft.world.effect.MobEffect> entry : ForgeRegistries.MOB_EFFECTS.getEntries()) {
                if (!entry.getKey().m_135782_().m_135827_().equals("echo_of_nothingness")) continue;
                String p = entry.getKey().m_135782_().m_135815_();
                if (p.contains("dark") || p.contains("shadow") || p.contains("wrap")) {
                    DARK = entry.getValue();
                    break;
                }
            }
        }
        return DARK;
    }

    /**
     * Excludes this hunter, entities that are not alive, void creatures and players for which
     * m_7500_ or m_5833_ is true; an exception counts as not hittable.
     */
    private boolean canHit(LivingEntity v) {
        try {
            if (v == null || v == this || !v.m_6084_()) return false;
            if (VoidCreature.isVoid(v)) return false;
            if (v instanceof Player p && (p.m_7500_() || p.m_5833_())) return false;
            return true;
        } catch (Exception ex) { com.weldelio.util.EonLog.swallow("FrenziedHunter#4", ex); return false; }
    }

    /**
     * Both parts are multiplied by atkMul, so the light penalty weakens every attack routed here;
     * f_19802_ is zeroed before each part.
     */
    private void strike(LivingEntity v, float phys, float tru) {
        if (!canHit(v)) return;
                float mul = atkMul();
        v.f_19802_ = 0;
        if (phys > 0F) v.m_6469_(this.m_269291_().m_269333_(this), phys * mul);
        v.f_19802_ = 0;
        if (tru > 0F) TrueDamageEntry.applyFrom(this, v, tru * mul);
    }

    /**
     * The result of the damage call decides bind or shieldBreak. The TrueDamageEntry part is applied either
     * way.
     */
    private boolean strikeGrab(LivingEntity v) {
        try {
            if (!canHit(v)) return false;
                        float mul = atkMul();
            v.f_19802_ = 0;
            float dmg = 10F;
            boolean ok = false;
            try { ok = v.m_6469_(this.m_269291_().m_269333_(this), dmg * mul); }
            catch (Throwable ig) { ok = false; }
            v.f_19802_ = 0;
            TrueDamageEntry.applyFrom(this, v, 1F * mul);
            return ok;
        } catch (Exception ex) { com.weldelio.util.EonLog.swallow("FrenziedHunter#3", ex); return false; }
    }

    /**
     * Moves the victim to the same spot bindTarget uses, one block ahead at the hunter's y, and
     * zeroes its motion, but does not pin it.
     */
    private void dragToFront(LivingEntity v) {
        if (v == null || !v.m_6084_()) return;
        Vec3 look = this.m_20154_();
        double fx = look.f_82479_, fz = look.f_82481_;
        double len = Math.sqrt(fx * fx + fz * fz);
        if (len < 1.0E-4) { fx = 0; fz = 1; } else { fx /= len; fz /= len; }
        v.m_6021_(this.m_20185_() + fx * 1.0, this.m_20186_(), this.m_20189_() + fz * 1.0);
        v.m_20334_(0, 0, 0);
        v.f_19864_ = true;
    }

    /**
     * Looked up in the Forge registry on every call; nothing happens when the lookup gives null.
     */
    private void applyTear(LivingEntity v, int ticks, int amp) {
        net.minecraft.world.effect.MobEffect tear = ForgeRegistries.MOB_EFFECTS.getValue(
                new ResourceLocation("echo_of_nothingness", "tear"));
        if (tear != null) v.m_7292_(new MobEffectInstance(tear, ticks, amp, false, true));
    }

    /**
     * True with a target more than 0.5 above while touching a wall or during climbHold.
     */
    private boolean climbing(LivingEntity t) {
        return t != null && (this.f_19862_ || this.climbHold > 0) && t.m_20186_() > this.m_20186_() + 0.5;
    }

    /**
     * Sets horizontal velocity directly and keeps the vertical part. It does nothing while
     * leaping, when the direction is near zero, or when neither m_20096_ nor m_20069_ holds, so
     * off the ground only leaps move the hunter sideways.
     */
    private void step(double dx, double dz, double spd, boolean climb) {
        if (this.leaping) return;
        double len = Math.sqrt(dx * dx + dz * dz);
        if (len < 1.0E-3) return;
        double ux = dx / len, uz = dz / len;
        if (!this.m_20096_() && !this.m_20069_()) return;
        // When blocked sideways, veer along the wall, always to the same side for a given hunter.
        if (this.f_19862_ && !climb) {
            // Example: heading +x with side 1 blends to (0.45, 0.85), normalised to about (0.47,
            // 0.88), roughly 62 degrees off the direct line.
            double side = ((this.m_20148_().hashCode() & 1) == 0) ? 1.0 : -1.0;
            double nx = -uz * side, nz = ux * side;
            ux = ux * 0.45 + nx * 0.85;
            uz = uz * 0.45 + nz * 0.85;
            double len2 = Math.sqrt(ux * ux + uz * uz);
            if (len2 > 1.0E-3) { ux /= len2; uz /= len2; }
        }
        float mvYaw = (float) (Mth.m_14136_(uz, ux) * 180.0 / Math.PI) - 90.0F;
        turnTo(mvYaw, TURN_RATE);
        this.m_20334_(ux * spd, this.m_20184_().f_82480_, uz * spd);
        this.f_19864_ = true;
    }

    /**
     * When the countdown runs out, picks a point 8 blocks away in a direction from m_188500_ and
     * resets the countdown to 60 plus m_188503_(80). The point is dropped on arrival within 2
     * blocks (squared distance under 4). The walking speed 0.2376 is 0.6 × RUN_SPEED.
     */
    private void wander() {
        this.wan -= 1.0;
        if (this.wan <= 0.0) {
            this.wan = 60.0 + this.f_19796_.m_188503_(80);
            double angle = this.f_19796_.m_188500_() * Math.PI * 2.0;
            this.wx = this.m_20185_() + Math.cos(angle) * 8.0;
            this.wz = this.m_20189_() + Math.sin(angle) * 8.0;
        }
        if (this.wx == 0 && this.wz == 0) return;
        if (this.m_20275_(this.wx, this.m_20186_(), this.wz) < 4.0) { this.wx = 0; this.wz = 0; return; }
        step(this.wx - this.m_20185_(), this.wz - this.m_20189_(), 0.2376, false);
    }

    /**
     * stillT counts consecutive calls with less than 0.01 horizontal movement, but only while the
     * target is 3 or more blocks above or below; otherwise it resets. The first call only records
     * the position.
     */
    private void stuckCheck(LivingEntity t) {
        if (this.ai <= 1) { lastX = this.m_20185_(); lastZ = this.m_20189_(); return; }
        double ex = this.m_20185_() - lastX;
        double ez = this.m_20189_() - lastZ;
        lastX = this.m_20185_(); lastZ = this.m_20189_();
        if (t == null || Math.abs(this.m_20186_() - t.m_20186_()) < 3.0) { stillT = 0; return; }
        if (ex * ex + ez * ez < 1.0E-4) stillT++; else stillT = 0;
    }

    /**
     * Digs up when the target is at least 3 above and down when it is at least 5 below, each only
     * with no path or with stillT at 20 or more. The box is the hitbox 0.15 wider on each side and
     * grown 0.35 on y by m_82363_.
     */
    private void mineTouching(LivingEntity t) {
        boolean noPath = t != null && !hasPath(t);
        boolean stuck = this.stillT >= 20;
        boolean up = t != null && (t.m_20186_() - this.m_20186_()) >= 3.0 && (noPath || stuck);
        boolean down = t != null && (this.m_20186_() - t.m_20186_()) >= 5.0 && (noPath || stuck);
        AABB box = this.m_20191_().m_82377_(0.15, 0.0, 0.15).m_82363_(0.0, 0.35, 0.0);
        mineBox(box, t, down, up);
    }

    /**
     * Without up, only blocks below feet + 2 are touched; without down, blocks whose top is at or
     * under the feet are kept, so the floor stays. Down lowers the range by one layer, or two once
     * stillT reaches 60; up raises the top by two. Example: stuck 60 calls above a target 6 lower,
     * each pass reaches two layers under the feet.
     */
    private void mineBox(AABB box, LivingEntity t, boolean down, boolean up) {
        int yMin = net.minecraft.util.Mth.m_14107_(box.f_82289_);
        if (down) yMin -= this.stillT >= 60 ? 2 : 1;
        int yMax = net.minecraft.util.Mth.m_14107_(box.f_82292_);
        if (up) yMax += 2;
        for (BlockPos bp : BlockPos.m_121976_(
                net.minecraft.util.Mth.m_14107_(box.f_82288_), yMin,
                net.minecraft.util.Mth.m_14107_(box.f_82290_),
                net.minecraft.util.Mth.m_14107_(box.f_82291_), yMax,
                net.minecraft.util.Mth.m_14107_(box.f_82293_))) {
            BlockState st = this.m_9236_().m_8055_(bp);
            if (st.m_60795_()) continue;
            if (st.m_204336_(ModBlockTags.VOID)) continue;
            VoxelShape shape = st.m_60812_(this.m_9236_(), bp);
            if (shape.m_83281_()) continue;
            if (!down && bp.m_123342_() + shape.m_83297_(net.minecraft.core.Direction.Axis.Y) <= this.m_20186_() + 0.001) continue;
            if (!up && bp.m_123342_() >= this.m_20186_() + 2.0) continue;
            float h = st.m_60800_(this.m_9236_(), bp);
            if (h < 0.0F || h > BREAK_HARDNESS_MAX) continue;
            breakWithVein(bp);
        }
    }

    
    /**
     * Reads the state before m_46953_ so placeAfterBreak gets the block that was there; callers do
     * the hardness and tag checks.
     */
    private void breakWithVein(BlockPos bp) {
        BlockState pre = this.m_9236_().m_8055_(bp);
        this.m_9236_().m_46953_(bp, false, this);
        JiranVeinBlock.placeAfterBreak(this.m_9236_(), bp, pre);
    }

    /**
     * Same rules as the internal miners except that a block without a collision shape is not
     * skipped.
     */
    @Override
    public void tryBreakBlock(BlockPos pos) {
        BlockState st = this.m_9236_().m_8055_(pos);
        if (st.m_60795_()) return;
        if (st.m_204336_(ModBlockTags.VOID)) return;
        float h = st.m_60800_(this.m_9236_(), pos);
        if (h < 0.0F || h > BREAK_HARDNESS_MAX) return;
        breakWithVein(pos);
    }

    /**
     * True when m_6570_ returns any path, even one that m_77403_ would reject; an exception counts
     * as no path.
     */
    private boolean hasPath(LivingEntity t) {
        try {
            return this.m_21573_().m_6570_(t, 1) != null;
        } catch (Exception ex) { com.weldelio.util.EonLog.swallow("FrenziedHunter#2", ex); return false; }
    }

    /**
     * Head yaw relative to the body is clamped to ±70 and pitch toward the target's mid-height to
     * ±35; with no target both reset to 0. Example: a target 45 degrees off facing gives yaw 45; a
     * target high overhead is capped at pitch -35.
     */
    private void updateHeadAim(LivingEntity t) {
        float yaw = 0F, pitch = 0F;
        if (t != null) {
            double dx = t.m_20185_() - this.m_20185_();
            double dz = t.m_20189_() - this.m_20189_();
            double dy = (t.m_20186_() + t.m_20206_() * 0.5) - this.m_20188_();
            float want = (float) (Mth.m_14136_(dz, dx) * 180.0 / Math.PI) - 90.0F;
            yaw = Mth.m_14177_(want - this.m_146908_());
            if (yaw > HEAD_YAW_LIMIT) yaw = HEAD_YAW_LIMIT;
            if (yaw < -HEAD_YAW_LIMIT) yaw = -HEAD_YAW_LIMIT;
            double hd = Math.sqrt(dx * dx + dz * dz);
            pitch = (float) (-Mth.m_14136_(dy, Math.max(0.001, hd)) * 180.0 / Math.PI);
            if (pitch > HEAD_PITCH_LIMIT) pitch = HEAD_PITCH_LIMIT;
            if (pitch < -HEAD_PITCH_LIMIT) pitch = -HEAD_PITCH_LIMIT;
        }
        this.f_19804_.m_135381_(DATA_HEAD_YAW, yaw);
        this.f_19804_.m_135381_(DATA_HEAD_PITCH, pitch);
    }

    /**
     * Spawns a new head when headId is unset or no longer finds a live FrenziedHunterHead, binds
     * it to this hunter and stores its m_19879_ id.
     */
    private void ensureHead() {
        if (this.m_9236_().m_5776_()) return;
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;
        if (this.headId > 0) {
            Entity ex = sl.m_6815_(this.headId);
            if (ex instanceof FrenziedHunterHead && ex.m_6084_()) return;
        }
        FrenziedHunterHead h = EonHunterReg.newHead(this.m_9236_());
        if (h == null) return;
        h.bind(this);
        this.m_9236_().m_7967_(h);
        this.headId = h.m_19879_();
    }

    /**
     * Returns without turning when the point is within 0.001 horizontally; otherwise turns at most
     * maxDeg and points the look control at the point at eye height.
     */
    private void face(double tx, double tz, float maxDeg) {
        double dx = tx - this.m_20185_();
        double dz = tz - this.m_20189_();
        if (dx * dx + dz * dz < 1e-6) return;
        float want = (float) (Mth.m_14136_(dz, dx) * 180.0 / Math.PI) - 90.0F;
        turnTo(want, maxDeg);
        this.m_21563_().m_24946_(tx, this.m_20188_(), tz);
    }

    /**
     * Picks the nearest hittable entity by squared distance, up to 72 blocks; beyond 24 only those
     * that pass m_142582_ qualify. Example: an entity 30 away that fails m_142582_ is skipped even
     * when it is the closest.
     */
    private LivingEntity acquire() {
        try {
            LivingEntity best = null;
            double bestDist = Double.MAX_VALUE;
            List<LivingEntity> list = this.m_9236_().m_45976_(LivingEntity.class, this.m_20191_().m_82400_(SEEK_RANGE));
            for (int i = 0; i < list.size(); i++) {
                LivingEntity e = list.get(i);
                if (!canHit(e)) continue;
                double dist = this.m_20280_(e);
                if (dist > 72.0 * 72.0) continue;
                if (dist > 24.0 * 24.0 && !this.m_142582_(e)) continue;
                if (dist < bestDist) { bestDist = dist; best = e; }
            }
            return best;
        } catch (Exception ex) { com.weldelio.util.EonLog.swallow("FrenziedHunter#1", ex); return null; }
    }

    /**
     * Runs every 20 ai counts and acts only when the light level has changed. The old modifier is
     * always removed, and a MULTIPLY_TOTAL modifier of -levels × getSpeedPenaltyPerLevel() is
     * added only when levels is positive. Example: 2 levels at 0.15 give -0.3, which scales
     * f_22279_ by 0.7.
     */
    private void lightTick() {
        int light = VoidTier.ambientLight(this);
        if (light == this.lightCache) return;
        this.lightCache = light;
        VoidTier tier = getVoidTier();
        int levels = tier.lightPenaltyLevels(light);
        AttributeInstance speedAttr = this.m_21051_(Attributes.f_22279_);
        if (speedAttr == null) return;
        speedAttr.m_22120_(EON_SPD);
        if (levels > 0) {
            speedAttr.m_22118_(new AttributeModifier(EON_SPD,
                    "frenzied_hunter_light_speed",
                    -levels * tier.getSpeedPenaltyPerLevel(), AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
    }

    /**
     * Scales a base cooldown by the tier multiplier for the current light, rounds it and keeps it
     * at least 1. Example: 440 × 1.5 gives 660, and a multiplier of 0 gives 1.
     */
    private int eonCd(int base) {
        int v = base;
        v = (int) Math.round(base
                * getVoidTier().computeTeleportCooldownMultiplier(VoidTier.ambientLight(this)));
        return Math.max(1, v);
    }
    /**
     * One minus levels × per-level penalty, floored at 0.2; any error gives 1. Example: 3 levels
     * at 0.1 give 0.7, and 10 levels at 0.1 give 0.2.
     */
    private float atkMul() {
        try {
            int light = VoidTier.ambientLight(this);
            int levels = getVoidTier().lightPenaltyLevels(light);
            double pen = levels * getVoidTier().getSpeedAttackPenaltyPerLevel();
            double factor = 1.0 - pen;
            if (factor < 0.2) factor = 0.2;
            return (float) factor;
        } catch (Throwable ig) { return 1F; }
    }

    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return this.eonCache; }
    /**
     * One controller named "main" with a 3-tick transition, driven by pred.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar r) {
        r.add(new AnimationController<>(this, "main", 3, this::pred));
    }

    /**
     * Reads only synced data and motion, so it gives the same answer on either side. Whip and grab
     * use DATA_VAR: 1 up, 2 down, any other value horizontal. Both prep states show idle, and
     * outside attacks run plays while m_165925_ of the motion exceeds 1.0E-4.
     */
    private PlayState pred(software.bernie.geckolib.core.animation.AnimationState<FrenziedHunter> s) {
        byte stateId = state();
        int eonVar = this.f_19804_.m_135370_(DATA_VAR);
        if (stateId == ST_WHIP) {
            if (eonVar == 1) s.getController().setAnimation(A_WHIP_U);
            else if (eonVar == 2) s.getController().setAnimation(A_WHIP_D);
            else s.getController().setAnimation(A_WHIP_H);
            return PlayState.CONTINUE;
        }
        if (stateId == ST_CLEAVE) { s.getController().setAnimation(A_CLEAVE); return PlayState.CONTINUE; }
        if (stateId == ST_GRAB_PREP) { s.getController().setAnimation(A_IDLE); return PlayState.CONTINUE; }
        if (stateId == ST_GRAB) {
            if (eonVar == 1) s.getController().setAnimation(A_GRAB_U);
            else if (eonVar == 2) s.getController().setAnimation(A_GRAB_D);
            else s.getController().setAnimation(A_GRAB_H);
            return PlayState.CONTINUE;
        }
        if (stateId == ST_EXEC) { s.getController().setAnimation(A_EXEC); return PlayState.CONTINUE; }
        if (stateId == ST_TRIPLE_PREP) { s.getController().setAnimation(A_IDLE); return PlayState.CONTINUE; }
        if (stateId == ST_TRIPLE) { s.getController().setAnimation(A_TRIPLE); return PlayState.CONTINUE; }
        if (stateId == ST_RAGE) { s.getController().setAnimation(A_RAGE); return PlayState.CONTINUE; }
        if (this.m_20184_().m_165925_() > 1.0E-4) { s.getController().setAnimation(A_RUN); return PlayState.CONTINUE; }
        s.getController().setAnimation(A_IDLE);
        return PlayState.CONTINUE;
    }
}
