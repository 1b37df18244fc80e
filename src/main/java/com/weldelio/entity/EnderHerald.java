/*
 * Runs an Enderman-derived void creature. Its server tick (m_8119_) first handles phase
 * invulnerability, light-based attribute penalties, gaze targeting and any block throw already in
 * flight. It then either idles with random teleports or, with a target, teleports, breaks soft
 * blocks, relocates weaker void allies and starts block throws. Melee is a timed swing in m_8024_
 * that lands two hits at fixed frames. Attack, throw and hurt flags and head-turn offsets go into
 * synced entity data, which the GeckoLib predicate reads to pick animations. On the client side
 * the tick only records a short ghost trail. Ambient light gates most skills and scales speed,
 * attack and thrown-block damage.
 */
package com.weldelio.entity;

import com.weldelio.combat.TrueDamage;
import com.weldelio.combat.VoidBlockBreaker;
import com.weldelio.combat.VoidCreature;
import com.weldelio.combat.VoidInfection;
import com.weldelio.combat.VoidTier;
import com.weldelio.entity.ai.EnderHeraldAttackGoal;
import com.weldelio.entity.ai.NothingnessTargetGoal;
import com.weldelio.entity.ai.SeekDarknessGoal;
import com.weldelio.entity.ai.SeekLightGoal;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Phase invulnerability is stored as a synced integer, so both sides read the same remaining-tick
 * count through the VoidCreature accessors.
 */
public class EnderHerald extends EnderMan implements VoidCreature, VoidBlockBreaker, GeoEntity {

    @Override
    public void m_142687_(net.minecraft.world.entity.Entity.RemovalReason reason) {
        // When DynamicDamageCap.aegisBlockRemove returns true, the parent removal is skipped
        // entirely and the entity stays in the world for that request.
        if (com.weldelio.combat.DynamicDamageCap.aegisBlockRemove(this, reason)) {
            return;
        }
        super.m_142687_(reason);
    }

    @Override
    public boolean m_8028_() {
        // The parent's answer passes through only while PEACEFUL_BACKDOOR is off; with it on, this
        // returns false whatever the parent says.
        return super.m_8028_() && !com.weldelio.EchoConfig.PEACEFUL_BACKDOOR.get();
    }

    /**
     * Fixed modifier ids let updateLightAttributeModifiers remove its previous penalty by id
     * before adding a new one, so penalties replace each other instead of stacking.
     */
    private static final UUID SPEED_LIGHT_MODIFIER =
            UUID.fromString("a3a3a3a3-0007-0007-0007-000000000007");
    private static final UUID ATTACK_LIGHT_MODIFIER =
            UUID.fromString("a3a3a3a3-0008-0008-0008-000000000008");

    /**
     * Applied on every landed melee hit: 1 point of true damage, plus a 60% roll for a 300-tick
     * VoidInfection.
     */
    private static final float TRUE_DAMAGE_PER_HIT = 1.0f;
    private static final float INFECTION_CHANCE = 0.6f;
    private static final int INFECTION_DURATION = 300;

    /**
     * nextTeleportCooldown draws a base in 40..120 inclusive before light scaling.
     */
    private static final int TELEPORT_CD_MIN = 40;
    private static final int TELEPORT_CD_MAX = 120;
    /**
     * The idle reroll is 80 + nextInt(40), so idle gaps run 80..119 ticks.
     */
    private static final int IDLE_TELEPORT_CD_MIN = 80;
    private static final int IDLE_TELEPORT_CD_MAX = 120;
    private static final int BREAK_INTERVAL_TICKS = 20;
    private static final int BREAK_RADIUS = 2;
    private static final float BREAK_MAX_HARDNESS = 2.0f;
    /**
     * Light at or above 12 triggers dark-spot teleports, and light at or below 12 allows support
     * and throws, so at exactly 12 both apply.
     */
    private static final int DARK_ESCAPE_LIGHT = 12;
    private static final int SKILL_LIGHT_LIMIT = 12;
    /**
     * Dodge buffs last 120 ticks, and their amplifier never rises above 1.
     */
    private static final int DODGE_BUFF_TICKS = 120;
    private static final int DODGE_BUFF_MAX_AMPLIFIER = 1;

    /**
     * Trail sampling values: a sample every 2 ticks, dropped once older than 10 ticks, with at
     * most 6 kept.
     */
    public static final int GHOST_INTERVAL_TICKS = 2;
    public static final int GHOST_LIFETIME_TICKS = 10;
    public static final int GHOST_MAX_SAMPLES = 6;

    /**
     * Support searches 42 blocks around the bounding box, then waits 300 ticks, and grants buffs
     * lasting 200 ticks.
     */
    private static final double SUPPORT_RADIUS = 42.0D;
    private static final int SUPPORT_COOLDOWN_TICKS = 300;
    private static final int SUPPORT_BUFF_TICKS = 200;

    /**
     * A throw takes 8 ticks to land. Blocks are searched within 6 blocks of the creature, and a
     * throw hits for 2 true damage plus a 400-tick infection.
     */
    private static final int THROW_COOLDOWN_TICKS = 200;
    private static final int THROW_TRAVEL_TICKS = 8;
    private static final double THROW_SEARCH_RADIUS = 6.0D;
    private static final float THROW_VOID_DAMAGE = 2.0f;
    private static final int THROW_INFECTION_DURATION = 400;

    /**
     * Backs getPhaseInvulnTicksRemaining and setPhaseInvulnTicksRemaining; it is synced, so client
     * code reads the same count.
     */
    private static final EntityDataAccessor<Integer> DATA_PHASE_INVULN =
            SynchedEntityData.m_135353_(EnderHerald.class, EntityDataSerializers.f_135028_);

    /**
     * Counts down only on ticks with a target; onPhaseDodge zeroes it to force an early teleport.
     */
    private int teleportCooldown = TELEPORT_CD_MIN;
    private int idleTeleportCooldown = IDLE_TELEPORT_CD_MIN;
    private int breakCooldown = BREAK_INTERVAL_TICKS;
    private int supportCooldown = 0;
    private int throwCooldown = 0;
    /**
     * Starts at -1 so the first light reading always differs from it, which makes the first call
     * apply modifiers.
     */
    private int cachedLight = -1;
    private int roarCooldown = 0;
    private int roarWindup = 0;
    private int roarFx = 0;
    /**
     * Filled only on the client side by tickClientGhostTrail; the server never touches it.
     */
    private final List<GhostSample> clientGhostTrail = new ArrayList<>();
    private int clientGhostTimer = 0;
    /**
     * -1 means no throw is in flight; a value of 0 or more is the remaining travel time, and
     * tickPendingThrow only acts when it is 0 or more.
     */
    private int pendingThrowTicks = -1;
    /**
     * The throw fields hold the removed block, its path endpoints and its hardness between
     * tryStartBlockThrow and resolveThrow.
     */
    private BlockState pendingThrowState;
    private Vec3 pendingThrowImpact = Vec3.f_82478_;
    private Vec3 throwOrigin = Vec3.f_82478_;
    private float pendingThrowHardness = 0.0f;

    /**
     * Values written to DATA_ANIM_STATE; only ANIM_CALM is checked by the animation predicate.
     */
    public static final byte ANIM_CALM = 0;
    public static final byte ANIM_COMBAT = 1;

    /**
     * Synced animation flags, set on the server and read by animationPredicate; the head offsets
     * are read through getHeadYawOffset and getHeadPitchOffset.
     */
    private static final EntityDataAccessor<Boolean> DATA_ATTACKING =
            SynchedEntityData.m_135353_(EnderHerald.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_THROWING =
            SynchedEntityData.m_135353_(EnderHerald.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_HURT_ANIM =
            SynchedEntityData.m_135353_(EnderHerald.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Byte> DATA_ANIM_STATE =
            SynchedEntityData.m_135353_(EnderHerald.class, EntityDataSerializers.f_135027_);
    private static final EntityDataAccessor<Float> DATA_HEAD_YAW =
            SynchedEntityData.m_135353_(EnderHerald.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_HEAD_PITCH =
            SynchedEntityData.m_135353_(EnderHerald.class, EntityDataSerializers.f_135029_);

    private final AnimatableInstanceCache animCache = GeckoLibUtil.createInstanceCache(this);

    public static final double ATTACK_RANGE = 3.2D;
    /**
     * Compared against squared distance, so a hit needs the target within 16 squared units, that
     * is 4 blocks.
     */
    private static final double ATTACK_HIT_RANGE = 4.0D;
    /**
     * A swing lasts 21 ticks, and hits fall on frames 13 and 15 from the start. Because
     * attackTicks counts down, those frames are attackTicks values 8 and 6; a 4-tick cooldown
     * follows.
     */
    private static final int ATTACK_LENGTH = 21;
    private static final int ATTACK_HIT_TICK_1 = 13;
    private static final int ATTACK_HIT_TICK_2 = 15;
    private static final int ATTACK_COOLDOWN = 4;
    private static final float ATTACK_HIT_DAMAGE = 6.0F;
    private static final int HURT_ANIM_LENGTH = 9;
    private static final int THROW_ANIM_LENGTH = 9;
    /**
     * Head offsets are clamped to ±60 yaw and ±40 pitch, and each moves by at most 10 degrees per
     * tick toward its goal.
     */
    private static final float HEAD_TRACK_YAW_MAX = 60.0F;
    private static final float HEAD_TRACK_PITCH_MAX = 40.0F;
    private int attackTicks;
    private int attackCooldown;
    private int hurtAnimTicks;
    private int throwAnimTicks;

    private static final float HEAD_TRACK_MAX_STEP = 10.0F;
    private float headYawAccum;
    private float headPitchSmooth;
    private static final boolean HEAD_TRACK_ENABLED = true;
    private int headTrackFreeze;
    private double headTrackLastX;
    private double headTrackLastZ;

    /**
     * Set to 20 by playTeleportFx and counted down in updateHeadTracking; while it is above zero
     * the head relaxes instead of tracking.
     */
    private int eonHeadTpLock = 0;
    public static final String EON_C35_TAG = "EONC177JARTAG";
    public static final String EON_C36_TAG = "EONC177JARTAG";
    public static final String EON_C37_TAG = "EONC177JARTAG";
    public static final String EON_C38_TAG = "EONC177JARTAG";
    public static final String EON_C39_TAG = "EONC177JARTAG";
    public static final String EON_C40_TAG = "EONC177JARTAG";
    public static final String EON_C42_TAG = "EONC177JARTAG";

    /**
     * Multiplies the pitch of vanilla enderman sounds in m_5496_; for example, 1.0 becomes 0.6.
     */
    private static final float VOICE_PITCH_SCALE = 0.6f;

    /**
     * Returns false on every call.
     */
    public boolean m_6126_() {
        return false;
    }

    @Override
    public boolean m_203441_(FluidState fluidState) {
        // True for fluids in tag f_13131_, otherwise whatever the parent decides.
        return fluidState.m_205070_(FluidTags.f_13131_) || super.m_203441_(fluidState);
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // Runs only on the branch where m_5776_ is false, the same branch m_8119_ treats as
        // non-client, and only while m_20069_ holds.
        if (!this.m_9236_().m_5776_() && this.m_20069_()) {
            // Push upward while below the surface of the current block
            double surface = this.m_20183_().m_123342_() + 0.9D;
            // The surface is the block's y plus 0.9. At block y 63, a y below 63.9 lifts vertical
            // speed to at least 0.1, and Math.max keeps any faster upward motion.
            if (this.m_20186_() < surface) {
                Vec3 motion = this.m_20184_();
                this.m_20334_(motion.f_82479_, Math.max(motion.f_82480_, 0.1D), motion.f_82481_);
            }
            // f_19789_ is zeroed on every tick this branch runs.
            this.f_19789_ = 0.0F;
        }
    }

    public EnderHerald(EntityType<? extends EnderMan> type, Level level) {
        super(type, level);
    }

    /**
     * Starts from EnderMan's attribute set and overrides six values. f_22281_ (10) is the
     * attribute the light penalty and both damage-ratio helpers read, f_22279_ (0.36) is the one
     * slowed by light, and f_22277_ (48) sets the dry-target search range.
     */
    public static AttributeSupplier.Builder m_32541_() {
        return EnderMan.m_32541_()
                .m_22268_(Attributes.f_22276_, 70.0D)
                .m_22268_(Attributes.f_22281_, 10.0D)
                .m_22268_(Attributes.f_22284_, 5.0D)
                .m_22268_(Attributes.f_22278_, 0.4D)
                .m_22268_(Attributes.f_22279_, 0.36D)
                .m_22268_(Attributes.f_22277_, 48.0D);
    }

    @Override
    public VoidTier getVoidTier() {
        // The tier supplies the light threshold, teleport multiplier and penalty rates used
        // throughout this class.
        return VoidTier.ASCENDED;
    }

    @Override
    protected void m_8097_() {
        // Every synced key read or written later is defined here with its default; a key not
        // defined here cannot be set elsewhere.
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_PHASE_INVULN, 0);
        this.f_19804_.m_135372_(DATA_ATTACKING, false);
        this.f_19804_.m_135372_(DATA_THROWING, false);
        this.f_19804_.m_135372_(DATA_HURT_ANIM, false);
        this.f_19804_.m_135372_(DATA_ANIM_STATE, ANIM_CALM);
        this.f_19804_.m_135372_(DATA_HEAD_YAW, 0.0F);
        this.f_19804_.m_135372_(DATA_HEAD_PITCH, 0.0F);
    }

    @Override
    public int getPhaseInvulnTicksRemaining() {
        return this.f_19804_.m_135370_(DATA_PHASE_INVULN);
    }

    @Override
    public void setPhaseInvulnTicksRemaining(int ticks) {
        this.f_19804_.m_135381_(DATA_PHASE_INVULN, ticks);
    }

    @Override
    public void onPhaseDodge() {
        // Zeroing teleportCooldown lets the next server tick with a target teleport at once. The
        // buff amplifier steps up from the current f_19600_ effect: none gives 0, amplifier 0
        // gives 1, and anything higher is capped at 1.
        com.weldelio.combat.EonPhaseDodgeFx.burst(this);
        this.teleportCooldown = 0;
        int amp = 0;
        net.minecraft.world.effect.MobEffectInstance current =
                this.m_21124_(net.minecraft.world.effect.MobEffects.f_19600_);
        if (current != null) {
            amp = Math.min(DODGE_BUFF_MAX_AMPLIFIER, current.m_19564_() + 1);
        }
        // Removing before re-adding makes each dodge refresh the 120-tick duration, even when the
        // amplifier is unchanged.
        this.m_21195_(net.minecraft.world.effect.MobEffects.f_19600_);
        this.m_21195_(net.minecraft.world.effect.MobEffects.f_19606_);
        this.m_7292_(new net.minecraft.world.effect.MobEffectInstance(
                net.minecraft.world.effect.MobEffects.f_19600_,
                DODGE_BUFF_TICKS, amp, false, false, true));
        this.m_7292_(new net.minecraft.world.effect.MobEffectInstance(
                net.minecraft.world.effect.MobEffects.f_19606_,
                DODGE_BUFF_TICKS, amp, false, false, true));
        this.m_5634_(2.0F);
    }

    @Override
    public boolean m_6469_(net.minecraft.world.damagesource.DamageSource source, float amount) {
        // && binds before ||, so a source counts as a projectile if it carries the tag and its
        // direct entity is not a HolyGrenadeEntity, or if its direct entity is any Projectile.
        boolean projectile = source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268524_)
                && !(source.m_7640_() instanceof HolyGrenadeEntity)
                || source.m_7640_() instanceof net.minecraft.world.entity.projectile.Projectile;
        // Projectile hits are refused outright with no damage; on the non-client side the creature
        // also tries a random teleport.
        if (projectile) {
            if (!this.m_9236_().m_5776_()) {
                tryTeleportRandomly();
            }
            return false;
        }
        boolean result = super.m_6469_(source, amount);
        // The hurt animation starts only when damage landed, no swing is running and no hurt
        // animation is already playing, so a rapid series of hits does not restart it.
        if (result && !this.m_9236_().m_5776_() && this.attackTicks == 0 && this.hurtAnimTicks == 0) {
            this.hurtAnimTicks = HURT_ANIM_LENGTH;
            this.f_19804_.m_135381_(DATA_HURT_ANIM, true);
        }
        return result;
    }

    @Override
    public boolean m_7327_(Entity target) {
        // Extra effects follow the parent attack whenever the target is still alive, whether or
        // not the parent returned true.
        boolean result = super.m_7327_(target);
        if (target instanceof LivingEntity living && living.m_6084_()) {
            TrueDamage.applyFrom(this, living, TRUE_DAMAGE_PER_HIT);
            if (this.m_217043_().m_188501_() < INFECTION_CHANCE) {
                VoidInfection.apply(living, 1, INFECTION_DURATION);
            }
        }
        return result;
    }

    @Override
    protected void m_8099_() {
        // Lower numbers take precedence. The creature floats first, then attacks, seeks light (5)
        // or darkness below the tier threshold (6), then strolls. For targeting, retaliation
        // outranks NothingnessTargetGoal within 16 blocks.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new EnderHeraldAttackGoal(this, 1.2D));
        this.f_21345_.m_25352_(5, new SeekLightGoal(this, 1.0D, 2.0f));
        this.f_21345_.m_25352_(6, new SeekDarknessGoal(this, 1.0D, getVoidTier().getLightThreshold(), false));
        this.f_21345_.m_25352_(7, new WaterAvoidingRandomStrollGoal(this, 1.0D));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NothingnessTargetGoal(this, 16.0D));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Everything after this return is server-only, so the client does nothing here except keep
        // its ghost trail.
        if (this.m_9236_().m_5776_()) {
            tickClientGhostTrail();
            return;
        }

        // These four run every server tick, target or not, so an in-flight throw still lands after
        // the target is lost.
        tickPhaseInvuln();

        updateLightAttributeModifiers();

        updateGazeAggro();

        tickPendingThrow();

        LivingEntity target = this.m_5448_();
        if (target == null) {
            // Pre-decrement: when the idle counter reaches 0 it rerolls to 80..119 and tries a
            // teleport, whether or not the teleport succeeds.
            if (--idleTeleportCooldown <= 0) {
                idleTeleportCooldown = IDLE_TELEPORT_CD_MIN + f_19796_.m_188503_(IDLE_TELEPORT_CD_MAX - IDLE_TELEPORT_CD_MIN);
                tryTeleportRandomly();
            }
            // Without a target, support cooldown is cleared so support can fire on the first tick
            // a target is acquired, while throw cooldown keeps draining.
            supportCooldown = 0;
            if (throwCooldown > 0) throwCooldown--;
            return;
        }

        // Read once and shared by the dark-escape check, cooldown scaling, support and throws in
        // this tick.
        int light = com.weldelio.combat.VoidTier.ambientLight(this);

        // A successful dark escape resets the cooldown, which normally stops the near-target
        // teleport below from firing in the same tick; it only fires as well if the new cooldown
        // comes out as 1.
        if (light >= DARK_ESCAPE_LIGHT && teleportCooldown <= 0) {
            if (tryTeleportToDarkSpot()) {
                teleportCooldown = nextTeleportCooldown(light);
            }
        }

        // A failed near-target teleport retries after a flat 20 ticks instead of a scaled
        // cooldown.
        if (--teleportCooldown <= 0) {
            if (tryTeleportNear(target)) {
                teleportCooldown = nextTeleportCooldown(light);
            } else {
                teleportCooldown = 20;
            }
        }

        // At most one block breaks every 20 ticks.
        if (--breakCooldown <= 0) {
            breakCooldown = BREAK_INTERVAL_TICKS;
            breakCombatBlocks();
        }

        if (supportCooldown > 0) supportCooldown--;
        tryBattlefieldSupport(target, light);

        if (throwCooldown > 0) throwCooldown--;
        // A new throw starts only when none is in flight, the cooldown has run out and light is 12
        // or lower.
        if (pendingThrowTicks < 0 && throwCooldown <= 0 && light <= SKILL_LIGHT_LIMIT) {
            tryStartBlockThrow(target);
        }
    }

    private void tickDarkRoar(LivingEntity target) {
    }

    /**
     * Checks every player in the level, skipping dead ones and those where m_7500_ or m_5833_
     * holds. The nearest one looking at the creature becomes the target, replacing any current
     * target on each tick this finds someone.
     */
    private void updateGazeAggro() {
        net.minecraft.world.entity.player.Player best = null;
        double bestDist = Double.MAX_VALUE;
        for (net.minecraft.world.entity.player.Player player
                : this.m_9236_().m_6907_()) {
            if (!player.m_6084_()) continue;
            if (player.m_7500_() || player.m_5833_()) continue;
            if (!isPlayerLookingAtMe(player)) continue;
            double d = this.m_20280_(player);
            if (d < bestDist) {
                bestDist = d;
                best = player;
            }
        }
        if (best != null) {
            this.m_6710_(best);
        }
    }

    /**
     * The gaze test fails outright if the player wears item f_42047_ in the head slot.
     */
    private boolean isPlayerLookingAtMe(
            net.minecraft.world.entity.player.Player player) {
        net.minecraft.world.item.ItemStack helmet =
                player.m_6844_(EquipmentSlot.HEAD);
        if (helmet.m_150930_(net.minecraft.world.item.Items.f_42047_)) {
            return false;
        }
        Vec3 view = player.m_20252_(1.0F).m_82541_();
        Vec3 toMe = new Vec3(
                this.m_20185_() - player.m_20185_(),
                this.m_20188_() - player.m_20188_(),
                this.m_20189_() - player.m_20189_());
        // At length 0.001 or less, the eyes are treated as looking and normalization of a
        // near-zero vector is skipped.
        double len = toMe.m_82553_();
        if (len < 0.001D) return true;
        toMe = toMe.m_82541_();
        double dot = view.m_82526_(toMe);
        // The allowed cone widens up close. At 10 blocks the dot product must exceed 0.9975, about
        // 4 degrees; at 1 block it must exceed 0.975, about 13 degrees. The player.m_142582_(this)
        // check must also pass.
        return dot > 1.0D - 0.025D / len
                && player.m_142582_(this);
    }

    /**
     * The base is 40 + nextInt(81), giving 40..120, then scaled by the tier's multiplier for this
     * light and rounded. For example, a base of 81 with a multiplier of 0.5 gives 40.5, which
     * rounds to 41. The result is never below 1.
     */
    private int nextTeleportCooldown(int light) {
        int base = TELEPORT_CD_MIN
                + f_19796_.m_188503_(TELEPORT_CD_MAX - TELEPORT_CD_MIN + 1);
        double mul = getVoidTier().computeTeleportCooldownMultiplier(light);
        return Math.max(1, (int) Math.round(base * mul));
    }

    /**
     * Tries up to 10 spots within ±16 blocks horizontally and -8..+7 vertically. It stops at the
     * first position m_20984_ accepts and plays effects only on success.
     */
    private boolean tryTeleportRandomly() {
        for (int i = 0; i < 10; i++) {
            double x = this.m_20185_() + (f_19796_.m_188500_() - 0.5D) * 32.0D;
            double y = this.m_20186_() + (f_19796_.m_188503_(16) - 8);
            double z = this.m_20189_() + (f_19796_.m_188500_() - 0.5D) * 32.0D;
            if (this.m_20984_(x, y, z, true)) {
                playTeleportFx();
                return true;
            }
        }
        return false;
    }

    /**
     * Samples a ring 2 to 6 blocks from the target with up to 1 block of vertical jitter, making
     * up to 10 tries.
     */
    private boolean tryTeleportNear(Entity target) {
        for (int i = 0; i < 10; i++) {
            double angle = f_19796_.m_188500_() * Math.PI * 2.0D;
            double dist = 2.0D + f_19796_.m_188500_() * 4.0D;
            double x = target.m_20185_() + Math.cos(angle) * dist;
            double z = target.m_20189_() + Math.sin(angle) * dist;
            double y = target.m_20186_() + (f_19796_.m_188500_() - 0.5D) * 2.0D;
            if (this.m_20984_(x, y, z, true)) {
                playTeleportFx();
                return true;
            }
        }
        return false;
    }

    private boolean tryTeleportToDarkSpot() {
        BlockPos origin = this.m_20183_();
        // Spots must be darker than the tier threshold. For example, a threshold of 5 allows light
        // up to 4; the floor of 0 keeps the ceiling from going negative.
        int darkCeiling = Math.max(0, getVoidTier().getLightThreshold() - 1);
        // Makes 16 random samples in a box spanning ±12 horizontally and ±4 vertically; each must
        // be walkable and dark enough. It teleports to the block centre.
        for (int i = 0; i < 16; i++) {
            BlockPos pos = origin.m_7918_(
                    f_19796_.m_188503_(25) - 12,
                    f_19796_.m_188503_(9) - 4,
                    f_19796_.m_188503_(25) - 12);
            if (!isWalkable(pos)) continue;
            if (this.m_9236_().m_46803_(pos) > darkCeiling) continue;
            if (this.m_20984_(pos.m_123341_() + 0.5D, pos.m_123342_(),
                    pos.m_123343_() + 0.5D, true)) {
                playTeleportFx();
                return true;
            }
        }
        return false;
    }

    /**
     * Runs after m_20984_ has moved the entity, so the sound and particles appear at the
     * destination. It also starts the 20-tick head-tracking lock.
     */
    private void playTeleportFx() {
        eonHeadTpLock = 20;
        this.m_9236_().m_6263_(null,
                this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_11852_, this.m_5720_(),
                1.0F, 1.0F);
        if (this.m_9236_() instanceof ServerLevel server) {
            server.m_8767_(ParticleTypes.f_123760_,
                    this.m_20185_(), this.m_20186_() + this.m_20206_() * 0.5D, this.m_20189_(),
                    24, 0.4D, 0.7D, 0.4D, 0.2D);
        }
    }

    /**
     * Walkable means the block and the one above satisfy m_60795_, and the block below has a
     * non-empty collision shape.
     */
    private boolean isWalkable(BlockPos pos) {
        Level level = this.m_9236_();
        return level.m_8055_(pos).m_60795_()
                && level.m_8055_(pos.m_7494_()).m_60795_()
                && !level.m_8055_(pos.m_7495_()).m_60812_(level, pos.m_7495_()).m_83281_();
    }

    /**
     * Scans a 5x5 footprint from the feet, or from one below, up to the rounded-up height. A
     * light-emitting block with the highest emission wins; otherwise the nearest block centre
     * wins. Ties go to the first one found, and only one block is broken per call.
     */
    private void breakCombatBlocks() {
        BlockPos origin = this.m_20183_();
        BlockPos lightPick = null;
        int lightPickEmission = -1;
        BlockPos nearest = null;
        double nearestDist = Double.MAX_VALUE;
        int height = Math.max(1, (int) Math.ceil(this.m_20206_()));

        LivingEntity target = this.m_5448_();
        // Digging below the feet is allowed only when standing at least 1 block above the target,
        // which lets the creature drop toward a lower target.
        boolean allowBelowFeet = target != null
                && this.m_20186_() - target.m_20186_() >= 1.0D;
        int minDy = allowBelowFeet ? -1 : 0;
        for (int dy = minDy; dy < height; dy++) {
            for (int dx = -BREAK_RADIUS; dx <= BREAK_RADIUS; dx++) {
                for (int dz = -BREAK_RADIUS; dz <= BREAK_RADIUS; dz++) {
                    BlockPos pos = origin.m_7918_(dx, dy, dz);
                    if (!isSolidBreakable(pos)) continue;
                    int emission = this.m_9236_().m_8055_(pos).m_60791_();
                    if (emission > 0 && emission > lightPickEmission) {
                        lightPickEmission = emission;
                        lightPick = pos;
                    }
                    double d = this.m_20238_(Vec3.m_82512_(pos));
                    if (d < nearestDist) {
                        nearestDist = d;
                        nearest = pos;
                    }
                }
            }
        }
        BlockPos chosen = lightPick != null ? lightPick : nearest;
        if (chosen != null) tryBreakBlock(chosen);
    }

    /**
     * Excludes air, blocks with no collision shape, and negative hardness. Hardness from 0 to 2
     * inclusive qualifies.
     */
    private boolean isSolidBreakable(BlockPos pos) {
        BlockState state = this.m_9236_().m_8055_(pos);
        if (state.m_60795_()) return false;
        if (state.m_60812_(this.m_9236_(), pos).m_83281_()) return false;
        float hardness = state.m_60800_(this.m_9236_(), pos);
        return hardness >= 0.0f && hardness <= BREAK_MAX_HARDNESS;
    }

    @Override
    public void tryBreakBlock(BlockPos pos) {
        BlockState state = this.m_9236_().m_8055_(pos);
        if (state.m_60795_()) return;
        float hardness = state.m_60800_(this.m_9236_(), pos);
        if (hardness < 0.0f || hardness > BREAK_MAX_HARDNESS) return;
        BlockState veinPre = this.m_9236_().m_8055_(pos);
        this.m_9236_().m_46953_(pos, false, this);
        // Receives the state captured before the break, since by this point the world holds
        // whatever m_46953_ left.
        com.weldelio.block.JiranVeinBlock.placeAfterBreak(this.m_9236_(), pos, veinPre);
    }

    /**
     * Gated by its cooldown and by light of 12 or lower. It picks one random living low-tier void
     * creature within 42 blocks and moves it to a ring 2 to 4 blocks from the target at the
     * target's feet height.
     */
    private void tryBattlefieldSupport(LivingEntity target, int light) {
        if (supportCooldown > 0) return;
        if (light > SKILL_LIGHT_LIMIT) return;

        List<LivingEntity> allies = this.m_9236_().m_6443_(LivingEntity.class,
                this.m_20191_().m_82400_(SUPPORT_RADIUS),
                e -> e != this && e.m_6084_() && VoidCreature.isLowTier(e));
        if (allies.isEmpty()) return;

        LivingEntity ally = allies.get(f_19796_.m_188503_(allies.size()));
        double angle = f_19796_.m_188500_() * Math.PI * 2.0D;
        double dist = 2.0D + f_19796_.m_188500_() * 2.0D;
        double x = target.m_20185_() + Math.cos(angle) * dist;
        double z = target.m_20189_() + Math.sin(angle) * dist;
        double y = target.m_20186_();
        ally.m_6021_(x, y, z);
        ally.m_183634_();

        // Each buff is removed before being re-added, so its 200-tick duration restarts even if
        // the ally already had it.
        ally.m_21195_(net.minecraft.world.effect.MobEffects.f_19596_);
        ally.m_7292_(new net.minecraft.world.effect.MobEffectInstance(
                net.minecraft.world.effect.MobEffects.f_19596_,
                SUPPORT_BUFF_TICKS, 0, false, true, true));
        ally.m_21195_(net.minecraft.world.effect.MobEffects.f_19600_);
        ally.m_7292_(new net.minecraft.world.effect.MobEffectInstance(
                net.minecraft.world.effect.MobEffects.f_19600_,
                SUPPORT_BUFF_TICKS, 0, false, true, true));

        if (this.m_9236_() instanceof ServerLevel server) {
            server.m_8767_(ParticleTypes.f_123760_,
                    ally.m_20185_(), ally.m_20186_() + ally.m_20206_() * 0.5D, ally.m_20189_(),
                    30, 0.4D, 0.6D, 0.4D, 0.1D);
        }
        // The effects play at the creature's own position, and this also sets the head-tracking
        // lock.
        playTeleportFx();
        supportCooldown = SUPPORT_COOLDOWN_TICKS;
    }

    /**
     * Searches a 13x13 area from 2 below to 3 above the feet, for blocks with hardness strictly
     * between 0 and 2. The hardest one wins, with the first found winning ties.
     */
    private void tryStartBlockThrow(LivingEntity target) {
        BlockPos origin = this.m_20183_();
        int radius = (int) Math.ceil(THROW_SEARCH_RADIUS);
        BlockPos best = null;
        float bestHardness = -1.0f;

        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -2; dy <= 3; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    BlockPos pos = origin.m_7918_(dx, dy, dz);
                    BlockState state = this.m_9236_().m_8055_(pos);
                    if (state.m_60795_()) continue;
                    if (state.m_60812_(this.m_9236_(), pos).m_83281_()) continue;
                    float hardness = state.m_60800_(this.m_9236_(), pos);
                    if (hardness <= 0.0f || hardness >= BREAK_MAX_HARDNESS) continue;
                    if (hardness > bestHardness) {
                        bestHardness = hardness;
                        best = pos;
                    }
                }
            }
        }
        if (best == null) {
            // With no candidate, the search retries after 40 ticks instead of the full 200.
            throwCooldown = THROW_COOLDOWN_TICKS / 5;
            return;
        }

        BlockState state = this.m_9236_().m_8055_(best);
        if (this.m_9236_() instanceof ServerLevel server) {
            server.m_8767_(
                    new BlockParticleOption(ParticleTypes.f_123794_, state),
                    best.m_123341_() + 0.5, best.m_123342_() + 0.5, best.m_123343_() + 0.5,
                    24, 0.4D, 0.4D, 0.4D, 0.1D);
        }
        // The source block is destroyed now, and the stored state stands in for it during flight.
        this.m_9236_().m_46953_(best, false, this);

        this.pendingThrowState = state;
        this.pendingThrowHardness = bestHardness;
        this.throwOrigin = this.m_20182_().m_82520_(0, this.m_20206_() * 0.8D, 0);
        // The impact point is fixed here, so target movement during the 8 ticks of flight is not
        // followed.
        this.pendingThrowImpact = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5D, 0);
        this.pendingThrowTicks = THROW_TRAVEL_TICKS;
        this.throwCooldown = THROW_COOLDOWN_TICKS;

        this.throwAnimTicks = THROW_ANIM_LENGTH;
        this.f_19804_.m_135381_(DATA_THROWING, true);
        this.m_21563_().m_24960_(target, 30.0F, 30.0F);
    }

    /**
     * The counter is decremented before drawing, so progress runs 1/8, 2/8 ... up to 1. The head
     * follows a straight line plus a 1.5-block sin arc peaking at the midpoint. Seven particles
     * trail from the head back halfway toward the origin.
     */
    private void tickPendingThrow() {
        if (this.pendingThrowTicks < 0) return;
        this.pendingThrowTicks--;
        if (this.m_9236_() instanceof ServerLevel server && this.pendingThrowState != null) {
            double progress = 1.0D - (double) this.pendingThrowTicks / THROW_TRAVEL_TICKS;
            double headX = this.throwOrigin.f_82479_
                    + (this.pendingThrowImpact.f_82479_ - this.throwOrigin.f_82479_) * progress;
            double headY = this.throwOrigin.f_82480_
                    + (this.pendingThrowImpact.f_82480_ - this.throwOrigin.f_82480_) * progress
                    + Math.sin(progress * Math.PI) * 1.5D;
            double headZ = this.throwOrigin.f_82481_
                    + (this.pendingThrowImpact.f_82481_ - this.throwOrigin.f_82481_) * progress;
            BlockParticleOption option = new BlockParticleOption(
                    ParticleTypes.f_123794_, this.pendingThrowState);
            for (int i = 0; i <= 6; i++) {
                double t = i / 6.0D;
                double px = headX + (this.throwOrigin.f_82479_ - headX) * t * 0.5D;
                double py = headY + (this.throwOrigin.f_82480_ - headY) * t * 0.5D;
                double pz = headZ + (this.throwOrigin.f_82481_ - headZ) * t * 0.5D;
                server.m_8767_(option, px, py, pz, 1, 0.05D, 0.05D, 0.05D, 0.0D);
            }
        }
        // On the eighth call the counter hits 0, progress is 1 and the arc term is 0, so the block
        // resolves exactly at the impact point.
        if (this.pendingThrowTicks <= 0) {
            resolveThrow();
        }
    }

    private void resolveThrow() {
        Vec3 impact = this.pendingThrowImpact;
        BlockState state = this.pendingThrowState;
        float hardness = this.pendingThrowHardness;
        // In-flight state is cleared first, so tickPendingThrow stops and a new throw can start.
        this.pendingThrowTicks = -1;
        this.pendingThrowState = null;

        if (this.m_9236_() instanceof ServerLevel server) {
            if (state != null) {
                server.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, state),
                        impact.f_82479_, impact.f_82480_, impact.f_82481_,
                        40, 0.5D, 0.5D, 0.5D, 0.2D);
            }
            server.m_8767_(ParticleTypes.f_123771_,
                    impact.f_82479_, impact.f_82480_, impact.f_82481_,
                    20, 0.6D, 0.6D, 0.6D, 0.05D);
            this.m_9236_().m_6263_(null,
                    impact.f_82479_, impact.f_82480_, impact.f_82481_,
                    SoundEvents.f_12442_, this.m_5720_(),
                    1.4F, 0.9F);

            // Hits every living non-void entity within 1.6 blocks of the impact point. Damage is
            // hardness times 10, scaled by the light ratio; for example, hardness 1.5 with no
            // penalty deals 15. The 2 true damage and the infection then follow.
            List<LivingEntity> victims = this.m_9236_().m_6443_(LivingEntity.class,
                    new AABB(impact, impact).m_82400_(1.6D),
                    e -> e.m_6084_() && !VoidCreature.isVoid(e));
            for (LivingEntity victim : victims) {
                victim.m_6469_(this.m_269291_().m_269333_(this),
                        hardness * 10.0F * lightDamageRatio());
                TrueDamage.applyFrom(this, victim, THROW_VOID_DAMAGE);
                VoidInfection.apply(victim, 1, THROW_INFECTION_DURATION);
            }
        }

    }

    private void updateLightAttributeModifiers() {
        int light = VoidTier.ambientLight(this);
        // Recomputes only when light changes, so modifiers are not rebuilt every tick.
        if (light == this.cachedLight) return;
        this.cachedLight = light;

        VoidTier tier = getVoidTier();
        int levels = tier.lightPenaltyLevels(light);

        net.minecraft.world.entity.ai.attributes.AttributeInstance speedAttr =
                this.m_21051_(Attributes.f_22279_);
        if (speedAttr != null) {
            // Removal by id comes first, so moving back to low light leaves no stale penalty.
            speedAttr.m_22120_(SPEED_LIGHT_MODIFIER);
            if (levels > 0) {
                // MULTIPLY_TOTAL with -levels times the rate. For example, 2 levels at 0.1 per
                // level gives -0.2, so the value is multiplied by 0.8.
                speedAttr.m_22118_(new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                        SPEED_LIGHT_MODIFIER, "void_light_speed_penalty",
                        -levels * tier.getSpeedPenaltyPerLevel(),
                        net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.MULTIPLY_TOTAL));
            }
        }

        net.minecraft.world.entity.ai.attributes.AttributeInstance attackAttr =
                this.m_21051_(Attributes.f_22281_);
        if (attackAttr != null) {
            attackAttr.m_22120_(ATTACK_LIGHT_MODIFIER);
            if (levels > 0) {
                attackAttr.m_22118_(new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                        ATTACK_LIGHT_MODIFIER, "void_light_attack_penalty",
                        -levels * tier.getAttackPenaltyPerLevel(),
                        net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.MULTIPLY_TOTAL));
            }
        }
    }

    /**
     * An immutable position, body rotation and game-time snapshot; the time field is compared with
     * the level time to expire samples.
     */
    public static class GhostSample {
        public final double x;
        public final double y;
        public final double z;
        public final float bodyRot;
        public final long time;

        public GhostSample(double x, double y, double z, float bodyRot, long time) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.bodyRot = bodyRot;
            this.time = time;
        }
    }

    /**
     * Returns the live list that tickClientGhostTrail edits, not a copy.
     */
    public List<GhostSample> getClientGhostTrail() {
        return this.clientGhostTrail;
    }

    private void tickClientGhostTrail() {
        long now = this.m_9236_().m_46467_();

        // Pruning runs every tick, even on ticks that take no sample.
        this.clientGhostTrail.removeIf(s -> now - s.time > GHOST_LIFETIME_TICKS);

        if (--this.clientGhostTimer > 0) return;
        this.clientGhostTimer = GHOST_INTERVAL_TICKS;

        double dx = this.m_20185_() - this.f_19790_;
        double dy = this.m_20186_() - this.f_19791_;
        double dz = this.m_20189_() - this.f_19792_;
        // A sample is skipped unless the creature moved at least 0.03 since the
        // f_19790_/f_19791_/f_19792_ position.
        if (dx * dx + dy * dy + dz * dz < 0.03D * 0.03D) return;

        this.clientGhostTrail.add(new GhostSample(this.m_20185_(), this.m_20186_(), this.m_20189_(),
                this.f_20883_, now));
        // With a 2-tick interval and a 10-tick lifetime, about 6 samples are alive at once; the
        // cap trims the oldest if more build up.
        while (this.clientGhostTrail.size() > GHOST_MAX_SAMPLES) {
            this.clientGhostTrail.remove(0);
        }
    }

    @Override
    protected void m_8024_() {
        // Animation state is combat only while a live target exists; otherwise it is calm.
        super.m_8024_();
        LivingEntity target = this.m_5448_();
        this.f_19804_.m_135381_(DATA_ANIM_STATE,
                (target != null && target.m_6084_()) ? ANIM_COMBAT : ANIM_CALM);
        // Cooldown drains before the swing check, so the 4 set when a swing ends lasts 4 later
        // ticks.
        if (attackCooldown > 0) attackCooldown--;
        if (attackTicks > 0) {
            attackTicks--;
            // During a swing, navigation is stopped and horizontal speed drops to 60% each tick,
            // while the creature keeps facing the target.
            this.m_21573_().m_26573_();
            net.minecraft.world.phys.Vec3 dm = this.m_20184_();
            this.m_20334_(dm.f_82479_ * 0.6D, dm.f_82480_, dm.f_82481_ * 0.6D);
            if (target != null) {
                this.m_21563_().m_24960_(target, 30.0F, 30.0F);
            }
            // attackTicks counts down, so hit frames are measured from the end of the swing
            if (attackTicks == ATTACK_LENGTH - ATTACK_HIT_TICK_1) performAttackHit(target);
            if (attackTicks == ATTACK_LENGTH - ATTACK_HIT_TICK_2) performAttackHit(target);
            if (attackTicks == 0) attackCooldown = ATTACK_COOLDOWN;
        }
        this.f_19804_.m_135381_(DATA_ATTACKING, attackTicks > 0);
        // Each flag clears on the tick its countdown reaches zero, ending the client animation.
        if (hurtAnimTicks > 0 && --hurtAnimTicks == 0) this.f_19804_.m_135381_(DATA_HURT_ANIM, false);
        if (throwAnimTicks > 0 && --throwAnimTicks == 0) this.f_19804_.m_135381_(DATA_THROWING, false);
        if (HEAD_TRACK_ENABLED) updateHeadTracking(target);
        // The wet-target check runs every 10 ticks rather than every tick.
        if (this.f_19797_ % 10 == 0) eonWetTargetDemotion();
    }

    /**
     * Each hit needs a live target within 4 blocks. The damage is lightScaledAttackDamage, and
     * true damage and the infection roll follow only if the hit landed.
     */
    private void performAttackHit(LivingEntity target) {
        if (target == null || !target.m_6084_()) return;
        if (this.m_20280_(target) > ATTACK_HIT_RANGE * ATTACK_HIT_RANGE) return;

        // The target's f_19802_ is zeroed before each hit, so the second hit two ticks after the
        // first is applied as its own hit.
        target.f_19802_ = 0;
        boolean hit = target.m_6469_(
                this.m_269291_().m_269333_(this), lightScaledAttackDamage());
        if (hit) {
            TrueDamage.applyFrom(this, target, TRUE_DAMAGE_PER_HIT);
            if (this.m_217043_().m_188501_() < INFECTION_CHANCE) {
                VoidInfection.apply(target, 1, INFECTION_DURATION);
            }
        }
    }

    public boolean isAttackingState() { return attackTicks > 0; }
    /**
     * A swing can start only when none is running and the post-swing cooldown is spent.
     */
    public boolean canStartAttack() { return attackTicks == 0 && attackCooldown == 0; }
    public void startAttack() { attackTicks = ATTACK_LENGTH; this.m_21573_().m_26573_(); }

    /**
     * Moving more than 3 blocks horizontally in one tick (squared 9) is treated as a jump. Both
     * offsets reset and tracking freezes for 5 ticks.
     */
    private void updateHeadTracking(LivingEntity target) {
        double moveX = this.m_20185_() - headTrackLastX;
        double moveZ = this.m_20189_() - headTrackLastZ;
        headTrackLastX = this.m_20185_();
        headTrackLastZ = this.m_20189_();
        if (moveX * moveX + moveZ * moveZ > 9.0D) {
            headYawAccum = 0.0f;
            headPitchSmooth = 0.0f;
            headTrackFreeze = 5;
        }

        if (eonHeadTpLock > 0) eonHeadTpLock--;

        // Head tracking also freezes while either teleport countdown is within 20 ticks.
        // idleTeleportCooldown only counts down without a target, so it is checked only while
        // there is none.
        boolean tpSoon = (teleportCooldown >= 0 && teleportCooldown <= 20)
                || (target == null && idleTeleportCooldown >= 0 && idleTeleportCooldown <= 20);
        boolean animLock = attackTicks > 0 || hurtAnimTicks > 0 || throwAnimTicks > 0
                || eonHeadTpLock > 0 || tpSoon;
        // While locked, offsets decay by 0.72 per tick and snap to zero below 0.3. For example, 40
        // becomes 28.8, then 20.7 and so on.
        if (animLock || headTrackFreeze > 0) {
            if (headTrackFreeze > 0) headTrackFreeze--;
            headYawAccum *= 0.72f;
            headPitchSmooth *= 0.72f;
            if (Math.abs(headYawAccum) < 0.3f) headYawAccum = 0.0f;
            if (Math.abs(headPitchSmooth) < 0.3f) headPitchSmooth = 0.0f;
            this.f_19804_.m_135381_(DATA_HEAD_YAW, headYawAccum);
            this.f_19804_.m_135381_(DATA_HEAD_PITCH, headPitchSmooth);
            return;
        }

        boolean hasTarget = target != null && target.m_6084_();
        // Without a live target, offsets decay by 0.75 per tick and snap to zero below 0.35.
        if (!hasTarget) {
            headYawAccum *= 0.75f;
            headPitchSmooth *= 0.75f;
            if (Math.abs(headYawAccum) < 0.35f) headYawAccum = 0.0f;
            if (Math.abs(headPitchSmooth) < 0.35f) headPitchSmooth = 0.0f;
        } else {
            double dx = target.m_20185_() - this.m_20185_();
            double dz = target.m_20189_() - this.m_20189_();
            double dy = (target.m_20186_() + target.m_20192_() * 0.8D)
                    - (this.m_20186_() + this.m_20192_());
            // Yaw is relative to body rotation f_20883_. A target at dx 0 and dz 5 gives 90 - 90 =
            // 0 before the body rotation is subtracted.
            float rawYaw = (float) (Mth.m_14136_(dz, dx) * (180.0D / Math.PI)) - 90.0f - this.f_20883_;
            float rawPitch = (float) -(Mth.m_14136_(dy, Math.sqrt(dx * dx + dz * dz)) * (180.0D / Math.PI));
            float wantPitch = Mth.m_14036_(rawPitch, -HEAD_TRACK_PITCH_MAX, HEAD_TRACK_PITCH_MAX);

            float deltaYaw = Mth.m_14177_(rawYaw - headYawAccum);
            // For a swing of over 150 degrees with the target at least 1 block away, the offset
            // jumps straight to the clamped goal instead of turning the long way.
            if (Math.abs(deltaYaw) > 150.0f && (dx * dx + dz * dz) >= 1.0D) {
                headYawAccum = Mth.m_14036_(Mth.m_14177_(rawYaw), -HEAD_TRACK_YAW_MAX, HEAD_TRACK_YAW_MAX);
                deltaYaw = Mth.m_14177_(rawYaw - headYawAccum);
            }
            float stepYaw = Mth.m_14036_(deltaYaw, -HEAD_TRACK_MAX_STEP, HEAD_TRACK_MAX_STEP);
            // Within 1 block horizontally, yaw stops stepping and decays by 0.9 per tick, which
            // avoids erratic turns when the angle is unstable.
            if ((dx * dx + dz * dz) < 1.0D) {
                stepYaw = 0.0f;
                headYawAccum *= 0.9f;
            }
            headYawAccum = Mth.m_14036_(headYawAccum + stepYaw, -HEAD_TRACK_YAW_MAX, HEAD_TRACK_YAW_MAX);

            // The pitch goal is clamped to ±40 and each step to ±10, so pitch stays within ±40
            // once inside it.
            float deltaPitch = wantPitch - headPitchSmooth;
            float stepPitch = Mth.m_14036_(deltaPitch, -HEAD_TRACK_MAX_STEP, HEAD_TRACK_MAX_STEP);
            headPitchSmooth += stepPitch;
        }
        this.f_19804_.m_135381_(DATA_HEAD_YAW, headYawAccum);
        this.f_19804_.m_135381_(DATA_HEAD_PITCH, headPitchSmooth);
    }

    /**
     * Reads synced values, so these are valid on the client side as well.
     */
    public float getHeadYawOffset() { return this.f_19804_.m_135370_(DATA_HEAD_YAW); }
    public float getHeadPitchOffset() { return this.f_19804_.m_135370_(DATA_HEAD_PITCH); }

    /**
     * If the target is in water and is not the entity returned by m_21188_, the creature switches
     * to the nearest dry candidate if one exists; otherwise it keeps its target.
     */
    private void eonWetTargetDemotion() {
        LivingEntity t = this.m_5448_();
        if (t == null || !t.m_6084_()) return;
        if (!t.m_20069_()) return;
        if (this.m_21188_() == t) return;
        LivingEntity dry = eonFindDryTarget();
        if (dry != null && dry != t) this.m_6710_(dry);
    }

    private LivingEntity eonFindDryTarget() {
        // Uses the current f_22277_ value, 48 by default from the builder, and falls back to 48 if
        // that attribute is missing.
        double range = 48.0D;
        net.minecraft.world.entity.ai.attributes.AttributeInstance followRange =
                this.m_21051_(Attributes.f_22277_);
        if (followRange != null) range = followRange.m_22135_();
        net.minecraft.world.phys.AABB box = this.m_20191_().m_82400_(range);
        List<LivingEntity> list = this.m_9236_().m_6443_(
                LivingEntity.class, box, this::eonIsDryCandidate);
        LivingEntity best = null;
        double bestD = Double.MAX_VALUE;
        for (LivingEntity c : list) {
            double d = this.m_20280_(c);
            if (d < bestD) { bestD = d; best = c; }
        }
        return best;
    }

    /**
     * A candidate must be alive and out of water, must not be a void creature, must not be a
     * player where m_7500_ or m_5833_ holds, and must pass both m_6779_ and m_142582_.
     */
    private boolean eonIsDryCandidate(LivingEntity e) {
        if (e == this || !e.m_6084_()) return false;
        if (e.m_20069_()) return false;
        if (VoidCreature.isVoid(e)) return false;
        if (e instanceof net.minecraft.world.entity.player.Player p
                && (p.m_7500_() || p.m_5833_())) return false;
        if (!this.m_6779_(e)) return false;
        if (!this.m_142582_(e)) return false;
        return true;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return animCache; }

    @Override
    public void m_5496_(net.minecraft.sounds.SoundEvent sound, float volume, float pitch) {
        ResourceLocation id = sound.m_11660_();
        // Only vanilla enderman sounds are deepened; other sounds keep their pitch.
        if (id.m_135827_().equals("minecraft") && id.m_135815_().startsWith("entity.enderman")) {
            pitch *= VOICE_PITCH_SCALE;
        }
        super.m_5496_(sound, volume, pitch);
    }

    /**
     * Scales the fixed 6 damage by the current-to-base attribute ratio. For example, base 10 with
     * a -0.2 light penalty gives a value of 8, so the hit deals 4.8.
     */
    private float lightScaledAttackDamage() {
        net.minecraft.world.entity.ai.attributes.AttributeInstance inst =
                this.m_21051_(Attributes.f_22281_);
        if (inst == null) return ATTACK_HIT_DAMAGE;
        double base = inst.m_22115_();
        if (base <= 0) return ATTACK_HIT_DAMAGE;
        return (float) (ATTACK_HIT_DAMAGE * (inst.m_22135_() / base));
    }

    /**
     * The same ratio without the base damage. It falls back to 1 when the attribute is missing or
     * its base is 0 or less, which avoids division by zero.
     */
    private float lightDamageRatio() {
        net.minecraft.world.entity.ai.attributes.AttributeInstance inst =
                this.m_21051_(Attributes.f_22281_);
        if (inst == null) return 1.0F;
        double base = inst.m_22115_();
        if (base <= 0) return 1.0F;
        return (float) (inst.m_22135_() / base);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A single controller with a 4-tick transition drives all animations.
        controllers.add(new AnimationController<>(this, "main", 4, this::animationPredicate));
    }

    /**
     * Priority runs attack, then throw, then hurt, then run when horizontal motion squared exceeds
     * 0.0001, then idle when calm. A combat-state creature standing still matches nothing and
     * keeps its current animation.
     */
    private PlayState animationPredicate(AnimationState<EnderHerald> state) {
        if (this.f_19804_.m_135370_(DATA_ATTACKING)) {
            state.getController().setAnimation(EnderHeraldAnimations.ATTACK);
            return PlayState.CONTINUE;
        }
        if (this.f_19804_.m_135370_(DATA_THROWING)) {
            state.getController().setAnimation(EnderHeraldAnimations.THROW_BLOCK);
            return PlayState.CONTINUE;
        }
        if (this.f_19804_.m_135370_(DATA_HURT_ANIM)) {
            state.getController().setAnimation(EnderHeraldAnimations.HURT);
            return PlayState.CONTINUE;
        }
        if (this.m_20184_().m_165925_() > 0.0001D) {
            state.getController().setAnimation(EnderHeraldAnimations.RUN);
            return PlayState.CONTINUE;
        }
        if (this.f_19804_.m_135370_(DATA_ANIM_STATE) == ANIM_CALM) {
            state.getController().setAnimation(EnderHeraldAnimations.IDLE);
            return PlayState.CONTINUE;
        }
        return PlayState.CONTINUE;
    }
}
