/*
 * A hostile mob whose combat runs as a server-side state machine: one synced byte holds the state,
 * and the tick method dispatches to one handler per state (idle, melee, slash wind-up, slash
 * combo, leap, rage). Handlers change state through eonSetState, which also resets the shared
 * stateT counter that their scripted tick numbers are compared against. Cooldowns and the melee
 * countdown are plain fields, decremented or set in the tick loop and the handlers. Damage goes
 * through eonHitOne, which scales it by a light-based multiplier. Block breaking goes through
 * eonBreakBox and eonBreakWithVein. The animation predicate reads the same synced state byte on
 * the client.
 */
package com.weldelio.entity;

import com.weldelio.EchoConfig;
import com.weldelio.block.JiranVeinBlock;
import com.weldelio.combat.DarkRoar;
import com.weldelio.combat.EonPhaseDodgeFx;
import com.weldelio.combat.RadianceDamage;
import com.weldelio.combat.VoidBlockBreaker;
import com.weldelio.combat.VoidCreature;
import com.weldelio.combat.VoidInfection;
import com.weldelio.combat.VoidPassThrough;
import com.weldelio.combat.VoidTier;
import com.weldelio.effect.FuryBuff;
import com.weldelio.entity.ai.SeekDarknessGoal;
import com.weldelio.registry.ModBlockTags;
import com.weldelio.util.EonLog;
import com.weldelio.util.vx.Vt5;
import com.weldelio.util.vx.TrueDamageEntry;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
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
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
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

/**
 * Mad Husk: a void husk with melee strikes, a dashing slash combo, a leap,
 * block breaking and a rage blast below half health.
 */
public class MadHusk extends Monster implements VoidCreature, VoidBlockBreaker, GeoEntity {

    public static final String EON_C177_HUSK = "EONC177HUSK";
    public static final String EON_C177_PREP = "EONC177PREP";
    public static final String EON_C177_ROAR = "EONC177ROAR";
    public static final String EON_C177_SLA = "EONC177SLA";
    public static final String EON_C177_SLA2 = "EONC177SLA2";
    public static final String EON_C177_WAT = "EONC177WAT";
    public static final String EON_C177_DIG = "EONC177DIG";
    public static final String EON_C177_RAG = "EONC177RAG";
    public static final String EON_C177_DSH = "EONC177DSH";
    public static final String EON_C177_LP = "EONC177LP";
    public static final String EON_C177_DH = "EONC177DH";

    /**
     * State values stored in DATA_STATE; the tick loop dispatches on them, and eonPred maps each
     * to a clip (PREP shows the idle clip, LEAP the run clip).
     */
    public static final byte ST_IDLE = 0;
    public static final byte ST_ATTACK = 1;
    public static final byte ST_PREP = 2;
    public static final byte ST_SLASH = 3;
    public static final byte ST_LEAP = 4;
    public static final byte ST_RAGE = 5;

    /**
     * The four clips below loop, while the rage clip plays once.
     */
    private static final RawAnimation A_IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation A_RUN = RawAnimation.begin().thenLoop("run");
    private static final RawAnimation A_ATK = RawAnimation.begin().thenLoop("run_attack");
    private static final RawAnimation A_SLASH = RawAnimation.begin().thenLoop("slash_combo3");
    private static final RawAnimation A_RAGE = RawAnimation.begin().thenPlay("fury");

    // === Melee ===
    private static final int ATK_TICKS = 15;
    /**
     * atkT counts down from ATK_TICKS; the strike lands on the tick it equals 5. eonTickIdle sets
     * 15 and calls the handler at once (15 to 14), so the hit comes on the tenth handler call.
     */
    private static final int ATK_HIT = 5;
    /**
     * Melee starts at 3.0 blocks but strikes out to 3.1, so a target that backs off slightly
     * during the countdown is still hit.
     */
    private static final double ATK_TRIGGER = 3.0;
    private static final double ATK_REACH = 3.1;

    // === Slash combo (wind-up + 3 slashes) ===
    private static final double SLASH_TRIGGER = 12.0;
    /**
     * Wind-up length, counted by stateT in eonTickPrep, before the roar and the switch to the
     * slash state.
     */
    private static final int PREP_TICKS = 40;
    /**
     * stateT at which the slash state ends; every dash and hit tick below lies under it.
     */
    private static final int SLASH_TOTAL = 84;
    /**
     * Each dash starts some ticks before its slash: 18 before 29, 33 before 44, 53 before 63. A
     * new dash begins only once dashT has run out.
     */
    private static final int S_D1 = 18;   // dash start ticks
    private static final int S_D2 = 33;
    private static final int S_D3 = 53;
    /**
     * Consecutive ticks, so each slash can strike the same victim 3 or 4 times; eonHitOne zeroes
     * invulnerability frames so every strike counts.
     */
    private static final int S1A = 29;    // slash hit ticks
    private static final int S1B = 30;
    private static final int S1C = 31;
    private static final int S2A = 44;
    private static final int S2B = 45;
    private static final int S2C = 46;
    private static final int S3A = 63;
    private static final int S3B = 64;
    private static final int S3C = 65;
    private static final int S3D = 66;
    /**
     * Set when the wind-up starts, so the 40 + 84 ticks of the combo count against it; a base of
     * 300 leaves about 176 idle ticks before the next combo, before light and Fury scaling.
     */
    private static final int SLASH_CD = 300;

    // === Leap ===
    private static final int LEAP_CD = 100;

    // === Rage (below 50% HP) ===
    private static final int RAGE_TICKS = 71;
    /**
     * Tick within the 71-tick rage on which the blast fires; the cooldown is applied only when
     * rage ends.
     */
    private static final int RAGE_HIT = 37;
    private static final int RAGE_CD = 1000;

    /**
     * Horizontal velocity set directly by eonWalk when chasing; wandering uses 0.216, which is 60%
     * of this.
     */
    private static final double RUN = 0.36;

    /**
     * Fixed id of the light speed modifier, so eonLight can remove the previous modifier before
     * adding a new one.
     */
    private static final UUID EON_SPD = UUID.fromString("ab12c178-0001-0001-0001-000000000178");

    /**
     * Remaining phase-invulnerability ticks, kept in synced data; the tick loop counts it down and
     * rage holds it up.
     */
    private static final EntityDataAccessor<Integer> DATA_PHASE =
            SynchedEntityData.m_135353_(MadHusk.class, EntityDataSerializers.f_135028_);
    /**
     * Current state, synced so the client-side animation predicate sees what the server logic is
     * doing.
     */
    private static final EntityDataAccessor<Byte> DATA_STATE =
            SynchedEntityData.m_135353_(MadHusk.class, EntityDataSerializers.f_135027_);

    /**
     * Effect found by eonFindDark, shared by every instance; EON_DARK_TRIED limits the registry
     * scan to one run, and a null result stays cached.
     */
    private static MobEffect EON_DARK;
    private static boolean EON_DARK_TRIED;

    private final AnimatableInstanceCache eonCache = GeckoLibUtil.createInstanceCache(this);
    /**
     * UUIDs already struck during the current leap or dash; cleared when one starts, so each
     * entity takes contact damage at most once per leap or dash.
     */
    private final Set<UUID> leapHits = new HashSet<>();
    private final Set<UUID> dashHits = new HashSet<>();

    /**
     * Tick counter used for periodic work (every 3, 10, 20 and 40 ticks); values up to 1 seed the
     * last-position fields.
     */
    private int ai = 0;
    /**
     * Ticks spent in the current state; handlers pre-increment it, so their first tick sees 1.
     */
    private int stateT = 0;
    /**
     * Melee countdown, used both by the ground attack state and by the air melee during a leap.
     */
    private int atkT = 0;
    private int slashCd = 0;
    private int leapCd = 0;
    private int rageCd = 0;
    private int dodgeCd = 0;
    /**
     * Remaining dash ticks; also read by m_8107_ to keep pass-through on while dashing.
     */
    private int dashT = 0;
    /**
     * Last light level applied; -1 makes the first eonLight call always apply a modifier.
     */
    private int lightCache = -1;
    /**
     * Ticks until a new wander point is chosen; wx and wz hold that point, with (0, 0) meaning
     * none.
     */
    private int wan = 0;
    /**
     * Consecutive ticks standing still while the target is 2+ blocks higher or lower; 40 counts as
     * stuck and 80 digs two layers down.
     */
    private int eonStillT = 0;
    private double eonLastX = 0;
    private double eonLastZ = 0;
    /**
     * Per-dash speed, computed in eonDashStart and reused by each eonDashStep.
     */
    private double dashSpd = 0.4;
    private double wx = 0;
    private double wz = 0;

    public MadHusk(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        // Base XP 30.
        this.f_21364_ = 30;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // HP 70, armor 5, attack 10, speed 0.36, follow range 48,
        // knockback resistance 0.75, step height +2.0 via Forge.
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 70.0D)
                .m_22268_(Attributes.f_22284_, 5.0D)
                .m_22268_(Attributes.f_22281_, 10.0D)
                .m_22268_(Attributes.f_22279_, 0.36D)
                .m_22268_(Attributes.f_22277_, 48.0D)
                .m_22268_(Attributes.f_22278_, 0.75D)
                .m_22268_(ForgeMod.STEP_HEIGHT_ADDITION.get(), 2.0D);
    }

    // ===== VoidCreature contract =====

    @Override
    public VoidTier getVoidTier() {
        // The tier supplies the dodge chance, light threshold, penalties and cooldown multiplier
        // used throughout this class.
        return VoidTier.ASCENDED;
    }

    @Override
    public int getPhaseInvulnTicksRemaining() {
        return this.f_19804_.m_135370_(DATA_PHASE);
    }

    @Override
    public void setPhaseInvulnTicksRemaining(int t) {
        // Clamped at zero so callers may pass a decremented or computed value without going
        // negative.
        this.f_19804_.m_135381_(DATA_PHASE, Math.max(0, t));
    }

    @Override
    public void onPhaseDodge() {
        EonPhaseDodgeFx.burst(this);
    }

    @Override
    protected void m_8097_() {
        // The superclass must define its data first; these two entries start at 0 ticks and the
        // idle state.
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_PHASE, 0);
        this.f_19804_.m_135372_(DATA_STATE, ST_IDLE);
    }

    private byte eonState() {
        return this.f_19804_.m_135370_(DATA_STATE);
    }

    private void eonSetState(byte state) {
        // stateT is reset before the state changes, so any transition, including rage cutting in
        // mid-combo, starts the new handler's count from zero.
        this.stateT = 0;
        this.f_19804_.m_135381_(DATA_STATE, state);
    }

    @Override
    protected void m_8099_() {
        // Targeting is done in the tick loop; goals only handle retaliation and darkness seeking.
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        // The darkness-seeking goal uses the tier's light threshold; movement in combat is set
        // directly by the tick handlers.
        this.f_21345_.m_25352_(6, new SeekDarknessGoal(this, 1.0D,
                getVoidTier().getLightThreshold(), false));
    }

    // Stays in peaceful when the peaceful backdoor is enabled.
    @Override
    public boolean m_8028_() {
        return super.m_8028_() && !EchoConfig.PEACEFUL_BACKDOOR.get();
    }

    public boolean m_6040_() { return true; }

    /**
     * Full immunity to fall damage.
     */
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        return false;
    }

    protected boolean m_21527_() { return false; }

    @Override
    public MobType m_6336_() {
        return MobType.f_21641_;
    }

    // Husk sounds, pitched down in m_5496_.
    protected SoundEvent m_7515_() { return SoundEvents.f_12043_; }
    protected SoundEvent m_7975_(DamageSource source) { return SoundEvents.f_12046_; }
    protected SoundEvent m_5592_() { return SoundEvents.f_12045_; }
    public float m_6100_() { return 0.7f; }

    protected void m_7355_(BlockPos pos, BlockState state) {
        // Goes through the m_5496_ override, so if this is a husk sound its 0.7 pitch is scaled
        // again, to 0.49.
        m_5496_(SoundEvents.f_12047_, 0.9f, 0.7f);
    }

    @Override
    public void m_5496_(SoundEvent sound, float vol, float pitch) {
        net.minecraft.resources.ResourceLocation id = sound.m_11660_();
        // Only vanilla sounds whose path starts with entity.husk are lowered: a pitch of 1.0 plays
        // at 0.7. Other sounds, such as the roar, keep their pitch.
        if (id.m_135827_().equals("minecraft") && id.m_135815_().startsWith("entity.husk")) {
            pitch *= 0.7f;
        }
        super.m_5496_(sound, vol, pitch);
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // Reset the pass-through flag on removal.
        VoidPassThrough.eonResetPass(this);
        // The pass-through flag is reset before this check, so it is cleared even when
        // aegisBlockRemove returns true and the superclass removal is skipped.
        if (Vt5.aegisBlockRemove(this, reason)) return;
        super.m_142687_(reason);
    }

    @Override
    public void m_8107_() {
        // Recomputed on every call and handed to VoidPassThrough before the superclass call, so
        // pass-through ends as soon as the leap or dash ends or the husk starts falling faster
        // than 0.03.
        boolean pass = false;
        byte st = eonState();
        // Leap / dash = pass through.
        if (st == ST_LEAP || dashT > 0) {
            // Only while not moving downward.
            if (m_20184_().f_82480_ > -0.03D) pass = true;
        }
        VoidPassThrough.eonUpdatePass171(this, pass);
        super.m_8107_();
    }

    @Override
    public boolean m_6469_(DamageSource src, float amt) {
        // Radiance pierces phase.
        if (isPhaseInvulnerable() && !RadianceDamage.isRadiance(src)) {
            RadianceDamage.pierceRadiance(this, src, amt);
            return false;
        }

        // Server-side dodge roll for positive damage: with a chance of 0.3, a random float below
        // 0.3 dodges. A dodge grants the tier's invulnerability ticks, marks the dodge, bursts
        // effects and cancels the damage.
        if (!m_9236_().m_5776_() && amt > 0
                && VoidCreature.canPhaseDodge(this)
                && !RadianceDamage.isRadiance(src)) {
            // Light-dependent dodge roll.
            float ch = 0.0F;
            ch = getVoidTier().computeDodgeChance(VoidTier.ambientLight(this));
            if (ch > 0 && this.f_19796_.m_188501_() < ch) {
                setPhaseInvulnTicksRemaining(getVoidTier().getDodgeInvulnTicks());
                VoidCreature.markPhaseDodge(this);
                onPhaseDodge();
                return false;
            }
        }
        return super.m_6469_(src, amt);
    }

    @Override
    public void m_8119_() {
        // The superclass runs on both sides; everything after it is server-only.
        super.m_8119_();
        if (this.m_9236_().m_5776_()) return;

        this.ai++;
        // One tick of phase invulnerability is spent per tick; rage tops it back up to at least 3.
        if (getPhaseInvulnTicksRemaining() > 0) setPhaseInvulnTicksRemaining(getPhaseInvulnTicksRemaining() - 1);
        if (this.slashCd > 0) this.slashCd--;
        if (this.leapCd > 0) this.leapCd--;
        if (this.rageCd > 0) this.rageCd--;
        if (this.dodgeCd > 0) this.dodgeCd--;

        // Light is sampled every 20 ticks; eonLight changes the speed modifier only when the level
        // differs from the cached one.
        if (this.ai % 20 == 0) eonLight();

        LivingEntity t = this.m_5448_();
        // Dead or removed targets are dropped at once, so every handler below receives either a
        // live target or null.
        if (t != null && (!t.m_6084_() || t.m_213877_())) {
            this.m_6710_(null);
            t = null;
        }
        // A search runs every 10 ticks, and only when there is no target; a held target is kept
        // even if a closer one appears.
        if (t == null && this.ai % 10 == 0) {
            t = eonAcquire();
            if (t != null) this.m_6710_(t);
        }

        // Count ticks spent standing still at a different height than the target (for block breaking).
        if (this.ai <= 1) {
            // Horizontal movement under 0.01 blocks since the last tick (squared distance below
            // 0.0001) counts as standing still.
            this.eonLastX = m_20185_();
            this.eonLastZ = m_20189_();
        } else {
            double ex = m_20185_() - this.eonLastX;
            double ez = m_20189_() - this.eonLastZ;
            this.eonLastX = m_20185_();
            this.eonLastZ = m_20189_();
            if (t != null && Math.abs(m_20186_() - t.m_20186_()) >= 2.0
                    && ex * ex + ez * ez < 0.0001) this.eonStillT++;
            else this.eonStillT = 0;
        }

        // Rage below half health.
        if (t != null && eonState() != ST_RAGE
                && m_21223_() < m_21233_() * 0.5F && this.rageCd <= 0) {
            eonStartRage();
        }

        // Re-read because rage may have started just above; its handler then runs on the same
        // tick.
        byte st = eonState();
        if (st == ST_RAGE) {
            eonTickRage();
        } else if (st == ST_SLASH) {
            eonTickSlash(t);
        } else if (st == ST_PREP) {
            eonTickPrep(t);
        } else if (st == ST_LEAP) {
            eonTickLeap(t);
        } else if (st == ST_ATTACK) {
            eonTickAttack(t);
        } else {
            eonTickIdle(t);
        }

        // Break touching blocks every 10 ticks, nearby light sources every 40.
        if (this.ai % 10 == 0) eonBreakTouching(t);
        if (this.ai % 40 == 0) eonBreakLight();

        // Walking particles.
        if (m_20096_() && m_20184_().m_165925_() > 0.004 && this.ai % 3 == 0
                && this.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_235898_, m_20185_(), m_20186_() + 0.08, m_20189_(),
                    2, 0.18, 0.02, 0.18, 0.01);
        }
    }

    // ===== State handlers =====

    private void eonTickIdle(LivingEntity t) {
        if (t == null) {
            eonWander();
            return;
        }
        // The checks run in order: slash, then leap, then melee or chase. Within 12 blocks a leap
        // happens only while the slash is on cooldown.
        double d = this.m_20270_(t);
        this.eonFace(t.m_20185_(), t.m_20189_(), 25.0F);

        // Slash combo when the target is within range.
        if (d <= SLASH_TRIGGER && this.slashCd <= 0) {
            // Entering the wind-up kills horizontal velocity but keeps vertical velocity, so a
            // falling husk still lands.
            eonSetState(ST_PREP);
            this.slashCd = eonCd(SLASH_CD);
            Vec3 dm = this.m_20184_();
            this.m_20334_(0, dm.f_82480_, 0);
            return;
        }
        // Leap toward the target.
        if (this.leapCd <= 0 && d < 24.0 && d > 0.6
                && (m_20096_() || m_20069_())) {
            eonStartLeap(t);
            return;
        }
        if (d <= ATK_TRIGGER) {
            // The handler runs at once, so the first countdown step happens on the tick the attack
            // starts.
            eonSetState(ST_ATTACK);
            this.atkT = ATK_TICKS;
            eonTickAttack(t);
        } else {
            eonWalk(t.m_20185_(), t.m_20189_(), RUN);
        }
    }

    private void eonWander() {
        // m_188503_(80) gives 0 to 79, so a new point 8 blocks away in a random direction is
        // chosen every 60 to 139 ticks.
        if (--this.wan <= 0) {
            this.wan = 60 + this.f_19796_.m_188503_(80);
            double a = this.f_19796_.m_188500_() * Math.PI * 2;
            this.wx = m_20185_() + Math.cos(a) * 8.0;
            this.wz = m_20189_() + Math.sin(a) * 8.0;
        }
        if (this.wx != 0 || this.wz != 0) {
            // Distance is measured at the husk's own height, so only horizontal distance counts;
            // within 2 blocks (squared 4) the point is cleared and the husk stands until the next
            // pick.
            if (m_20275_(this.wx, m_20186_(), this.wz) < 4.0) {
                this.wx = 0;
                this.wz = 0;
            } else {
                eonWalk(this.wx, this.wz, 0.216);
            }
        }
    }

    private void eonTickAttack(LivingEntity t) {
        if (t != null) {
            eonFace(t.m_20185_(), t.m_20189_(), 30.0F);
            // Closes in beyond 2.4 blocks; nearer, horizontal velocity is cut to 60% each tick so
            // the husk stops in front of the target.
            if (this.m_20270_(t) > 2.4) {
                eonWalk(t.m_20185_(), t.m_20189_(), RUN);
            } else {
                Vec3 dm = this.m_20184_();
                this.m_20334_(dm.f_82479_ * 0.6, dm.f_82480_, dm.f_82481_ * 0.6);
            }
        }
        this.atkT--;
        // The hit is tested only on the exact tick atkT equals ATK_HIT; if the target is out of
        // reach then, the swing does no damage.
        if (this.atkT == ATK_HIT && t != null && this.m_20270_(t) <= ATK_REACH) {
            eonAttackHit(t);
        }
        if (this.atkT <= 0) {
            this.atkT = 0;
            eonSetState(ST_IDLE);
        }
    }

    private void eonAttackHit(LivingEntity t) {
        // 20% chance to also apply Tear.
        int tear = this.f_19796_.m_188501_() < 0.2F ? 100 : 0;
        eonHitOne(t, 10.0F, 1.0F, 1, 200, tear, 0.0, 0.0);
    }

    // ===== Slash combo: wind-up, roar, then three dashing slashes. =====

    private void eonTickPrep(LivingEntity t) {
        if (t != null) this.eonFace(t.m_20185_(), t.m_20189_(), 45.0F);
        Vec3 dm = this.m_20184_();
        // Halves horizontal speed each tick, so any leftover motion dies out during the 40-tick
        // wind-up.
        this.m_20334_(dm.f_82479_ * 0.5, dm.f_82480_, dm.f_82481_ * 0.5);
        this.stateT++;
        if (this.stateT >= PREP_TICKS) {
            // The roar buffs the husk and its allies just before the first dash at slash tick 18.
            eonRoarNow();
            eonSetState(ST_SLASH);
        }
    }

    private void eonTickSlash(LivingEntity t) {
        this.stateT++;
        if (t != null) this.eonFace(t.m_20185_(), t.m_20189_(), 60.0F);
        // Dash toward the target before each slash.
        if ((this.stateT == S_D1 || this.stateT == S_D2 || this.stateT == S_D3)
                && this.dashT <= 0) {
            eonDashStart(t);
        }
        // Decremented before the step, so a dash started on this tick also moves on this tick.
        if (this.dashT > 0) {
            this.dashT--;
            eonDashStep(t);
        }
        // First and second slash: three hits each.
        if (this.stateT == S1A || this.stateT == S1B || this.stateT == S1C) {
            // Arguments: 2.0 radius, 8 physical, 1.5 true, infection level 1 and weakness level 1,
            // each for 200 ticks; effects play only on the first hit tick of each slash.
            eonSlashHit(2.0, 8.0F, 1.5F, 1, 200, 1, 200, this.stateT == S1A);
        }
        if (this.stateT == S2A || this.stateT == S2B || this.stateT == S2C) {
            eonSlashHit(2.0, 8.0F, 1.5F, 1, 200, 1, 200, this.stateT == S2A);
        }
        // Third slash: four hits, wider and stronger.
        if (this.stateT == S3A || this.stateT == S3B || this.stateT == S3C
                || this.stateT == S3D) {
            // The third slash reaches 2.25 blocks, deals 9 physical, and gives level 2 infection
            // and weakness.
            eonSlashHit(2.25, 9.0F, 1.5F, 2, 200, 2, 200, this.stateT == S3A);
        }
        if (this.stateT >= SLASH_TOTAL) {
            // Any unfinished dash is cancelled so it cannot keep moving the husk or hold
            // pass-through after the combo.
            this.dashT = 0;
            eonSetState(ST_IDLE);
        }
    }

    /**
     * Speed is the distance capped at 16, divided by 18 and clamped to 0.3..0.95; length is
     * ceil(dist / speed) + 3, capped at 26. At 9 blocks: 0.5 speed, 21 ticks; at 4 blocks: 0.3
     * speed, 17 ticks.
     */
    private void eonDashStart(LivingEntity t) {
        double dx, dz;
        if (t != null) {
            dx = t.m_20185_() - m_20185_(); dz = t.m_20189_() - m_20189_();
        } else {
            Vec3 look = this.m_20154_(); dx = look.f_82479_; dz = look.f_82481_;
        }
        double len = Math.sqrt(dx * dx + dz * dz);
        if (len < 0.05) {
            Vec3 look = this.m_20154_(); dx = look.f_82479_; dz = look.f_82481_;
            len = Math.max(0.05, Math.sqrt(dx * dx + dz * dz));
        }
        // Within 2.5 blocks no dash starts; with no target the look vector's horizontal length is
        // at most 1, so no dash starts then either.
        if (len <= 2.5) { this.dashT = 0; return; }
        double dist = Math.min(16.0, len);
        this.dashSpd = Mth.m_14008_(dist / 18.0, 0.3, 0.95);
        this.dashT = Math.min(26, (int) Math.ceil(dist / Math.max(0.05, this.dashSpd)) + 3);
        this.dashHits.clear();
        this.m_20334_(dx / len * this.dashSpd, m_20184_().f_82480_, dz / len * this.dashSpd);
        this.f_19864_ = true;
    }

    /**
     * Each step re-aims at the target's current position and ends the dash early once within 2.5
     * blocks; without a target it follows the look direction, or +z if looking straight up or
     * down.
     */
    private void eonDashStep(LivingEntity t) {
        double ux, uz;
        if (t != null) {
            double dx = t.m_20185_() - m_20185_(), dz = t.m_20189_() - m_20189_();
            double l = Math.sqrt(dx * dx + dz * dz);
            if (l <= 2.5) { this.dashT = 0; return; }
            ux = dx / l; uz = dz / l;
            this.eonFace(t.m_20185_(), t.m_20189_(), 90.0F);
        } else {
            Vec3 look = this.m_20154_();
            double l = Math.sqrt(look.f_82479_ * look.f_82479_ + look.f_82481_ * look.f_82481_);
            if (l < 1e-4) { ux = 0; uz = 1; }
            else { ux = look.f_82479_ / l; uz = look.f_82481_ / l; }
        }
        this.m_20334_(ux * this.dashSpd, m_20184_().f_82480_, uz * this.dashSpd);
        this.f_19864_ = true;
        // Break blocks ahead of the dash.
        AABB box = m_20191_().m_82377_(0.45, 0.25, 0.45).m_82363_(ux * 2.2, 0.5, uz * 2.2);
        eonBreakBox(box, t, false, false);
        // Hit contact along the dash path (once per entity per dash).
        AABB cb = m_20191_().m_82400_(0.35);
        List<LivingEntity> cl = this.m_9236_().m_45976_(LivingEntity.class, cb);
        for (int i = 0; i < cl.size(); i++) {
            LivingEntity v = cl.get(i);
            if (v != this && v.m_6084_() && !VoidCreature.isVoid(v)
                    && !this.dashHits.contains(v.m_20148_())) {
                this.dashHits.add(v.m_20148_());
                // Dash contact deals 5 physical, 0.5 true and level 1 infection for 400 ticks.
                eonHitOne(v, 5.0F, 0.5F, 1, 400, 0, 0.0, 0.0);
            }
        }
    }

    private void eonSlashHit(double radius, float phys, float tru, int infLv, int infT,
                             int weakLv, int weakT, boolean fx) {
        // The slash centre is 2 blocks ahead along the horizontal look, or +z if the look is
        // vertical; the box spans from 1.5 below the feet to 2.5 above.
        Vec3 look = this.m_20154_();
        double lx = look.f_82479_, lz = look.f_82481_;
        double ll = Math.sqrt(lx * lx + lz * lz);
        if (ll < 1e-4) { lx = 0; lz = 1; } else { lx /= ll; lz /= ll; }
        double cx = m_20185_() + lx * 2.0, cz = m_20189_() + lz * 2.0;
        AABB box = new AABB(cx - radius, m_20186_() - 1.5, cz - radius,
                cx + radius, m_20186_() + 2.5, cz + radius);
        List<LivingEntity> list = this.m_9236_().m_45976_(LivingEntity.class, box);
        for (int i = 0; i < list.size(); i++) {
            LivingEntity v = list.get(i);
            if (v == this || !v.m_6084_() || VoidCreature.isVoid(v)) continue;
            // The box catches any hitbox overlapping the square; this then drops victims whose
            // position is farther than radius + 0.8 horizontally (2.8 for the first two slashes,
            // 3.05 for the third).
            if (v.m_20275_(cx, v.m_20186_(), cz) > (radius + 0.8) * (radius + 0.8)) continue;
            eonHitOne(v, phys, tru, infLv, infT, 0, 0.0, 0.0);
            // Amplifier is weakLv - 1, clamped at 0, so level 1 gives amplifier 0 and level 2
            // gives 1. Tear is rolled separately below rather than through eonHitOne.
            v.m_7292_(new MobEffectInstance(MobEffects.f_19613_, weakT,
                    Math.max(0, weakLv - 1), false, true));
            // 50% chance of Tear (120 ticks).
            if (this.f_19796_.m_188501_() < 0.5F) eonTear(v, 120);
        }
        if (fx) {
            if (this.m_9236_() instanceof ServerLevel sl) {
                sl.m_8767_(ParticleTypes.f_123766_, cx, m_20186_() + 1.2, cz, 8, 1.4, 0.4, 1.4, 0.0);
            }
            this.m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                    SoundEvents.f_12317_, SoundSource.HOSTILE, 1.2F, 0.8F);
        }
    }

    // ===== Leap toward the target with contact damage. =====

    private void eonTickLeap(LivingEntity t) {
        this.stateT++;
        this.f_19789_ = 0.0F;
        if (t != null) this.eonFace(t.m_20185_(), t.m_20189_(), 40.0F);
        // Air melee: keep attacking while airborne
        if (this.atkT > 0) {
            this.atkT--;
            if (this.atkT == ATK_HIT && t != null && this.m_20270_(t) <= ATK_REACH) {
                eonAttackHit(t);
            }
            if (this.atkT <= 0) this.atkT = 0;
        } else if (t != null && this.m_20270_(t) <= ATK_TRIGGER) {
            this.atkT = ATK_TICKS;
        }
        // Contact is checked on every leap tick, including the landing tick.
        eonLeapContact();
        // Back to idle once landed.
        if ((m_20096_() || m_20069_()) && stateT > 4) {
            eonSetState(ST_IDLE);
        }
    }

    /**
     * Launch: 0.85 horizontal toward the target and 0.5 upward, 0.65 if the target is more than
     * 1.5 above, and 0.32 in water whatever the height. leapHits is cleared so each victim can be
     * struck once on this leap.
     */
    private void eonStartLeap(LivingEntity t) {
        eonSetState(ST_LEAP);
        this.leapHits.clear();
        double dx, dz;
        if (t != null) {
            dx = t.m_20185_() - m_20185_(); dz = t.m_20189_() - m_20189_();
        } else {
            Vec3 look = this.m_20154_(); dx = look.f_82479_; dz = look.f_82481_;
        }
        double len = Math.sqrt(dx * dx + dz * dz);
        if (len < 0.01) {
            Vec3 look = this.m_20154_(); dx = look.f_82479_; dz = look.f_82481_;
            len = Math.max(0.01, Math.sqrt(dx * dx + dz * dz));
        }
        double dy = t != null ? t.m_20186_() - m_20186_() : 0;
        // Higher jump when the target is above; lower in water.
        double vy = dy > 1.5 ? 0.65 : 0.5;
        if (this.m_20069_()) vy = 0.32;
        this.m_20334_(dx / len * 0.85, vy, dz / len * 0.85);
        this.f_19812_ = true;
        this.f_19864_ = true;
        // The cooldown is computed at launch, so leaping from water halves it: if eonCd gives 100,
        // the cooldown is 50.
        this.leapCd = eonCdWater(LEAP_CD);
        this.m_5496_(SoundEvents.f_12043_, 1.0F, 0.6F);
    }

    private void eonLeapContact() {
        // The hitbox grown by 0.35, struck once per victim per leap for 5 physical, 0.5 true and
        // level 1 infection for 400 ticks.
        AABB box = m_20191_().m_82400_(0.35);
        List<LivingEntity> list = this.m_9236_().m_45976_(LivingEntity.class, box);
        for (int i = 0; i < list.size(); i++) {
            LivingEntity v = list.get(i);
            if (v == this || !v.m_6084_() || VoidCreature.isVoid(v)
                    || this.leapHits.contains(v.m_20148_())) continue;
            this.leapHits.add(v.m_20148_());
            eonHitOne(v, 5.0F, 0.5F, 1, 400, 0, 0.0, 0.0);
        }
    }

    // ===== Rage: invulnerable wind-up, area blast, then self-buffs. =====

    private void eonStartRage() {
        // A slash dash that rage cuts short ends here, as it does when the combo ends.
        this.dashT = 0;
        eonSetState(ST_RAGE);
        this.m_5496_(SoundEvents.f_12363_, 1.6F, 0.6F);
    }

    /**
     * Runs for 71 ticks with no target needed. Phase ticks are held at 3 or more, so non-radiance
     * damage is refused throughout and for a few ticks after, as the loop counts the last 3 down.
     */
    private void eonTickRage() {
        this.stateT++;
        setPhaseInvulnTicksRemaining(Math.max(getPhaseInvulnTicksRemaining(), 3));
        Vec3 dm = this.m_20184_();
        this.m_20334_(dm.f_82479_ * 0.4, dm.f_82480_, dm.f_82481_ * 0.4);
        // The blast query box grows the hitbox by 8, then a centre distance of 8.5 or less
        // decides. Each victim takes 15 physical, 1 true, 0.9 horizontal and 0.35 upward
        // knockback.
        if (this.stateT == RAGE_HIT) {
            if (this.m_9236_() instanceof ServerLevel sl) {
                sl.m_8767_(ParticleTypes.f_235902_, m_20185_(), m_20188_(), m_20189_(), 1, 0.0, 0.0, 0.0, 0.0);
                sl.m_8767_(ParticleTypes.f_235898_, m_20185_(), m_20186_() + 1.4, m_20189_(),
                        30, 1.2, 1.0, 1.2, 0.08);
            }
            // Blast with knockback on everything non-void within 8.5 blocks.
            List<LivingEntity> list = this.m_9236_().m_45976_(LivingEntity.class,
                    m_20191_().m_82400_(8.0));
            for (int i = 0; i < list.size(); i++) {
                LivingEntity v = list.get(i);
                if (v == this || !v.m_6084_() || VoidCreature.isVoid(v)) continue;
                if (m_20270_(v) > 8.5) continue;
                eonHitOne(v, 15.0F, 1.0F, 0, 0, 0, 0.9, 0.35);
            }
        }
        // On finishing: back to idle, rage cooldown set, slash cooldown cleared so a combo can
        // start at once, then Fury level 1 for 300 ticks and three 400-tick effects (one only if
        // eonFindDark found it).
        if (this.stateT >= RAGE_TICKS) {
            eonSetState(ST_IDLE);
            this.rageCd = eonCd(RAGE_CD);
            this.m_5634_(20.0F);
            this.slashCd = 0;
            FuryBuff.apply(this, 1, 300);
            MobEffect dark = eonFindDark();
            if (dark != null) m_7292_(new MobEffectInstance(dark, 400, 1, false, true));
            m_7292_(new MobEffectInstance(MobEffects.f_19606_, 400, 1, false, true));
            m_7292_(new MobEffectInstance(MobEffects.f_19617_, 400, 3, false, true));
        }
    }

    private void eonRoarNow() {
        // Roar: Fury for self and void allies within 12 blocks.
        DarkRoar.release(this);
        FuryBuff.apply(this, 0, 160);
        List<LivingEntity> list = this.m_9236_().m_45976_(LivingEntity.class,
                m_20191_().m_82400_(12.0));
        for (int i = 0; i < list.size(); i++) {
            LivingEntity v = list.get(i);
            if (v != this && v.m_6084_() && VoidCreature.isVoid(v)) {
                FuryBuff.apply(v, 0, 160);
            }
        }
        this.m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                SoundEvents.f_12363_, SoundSource.HOSTILE, 1.2F, 0.7F);
    }

    // ===== Damage =====

    private void eonHitOne(LivingEntity v, float phys, float tru, int infLv, int infT,
                           int tearT, double kbH, double kbV) {
        // Void creatures are never harmed, and players matching either of the two checks are
        // skipped.
        if (v == null || !v.m_6084_() || VoidCreature.isVoid(v)) return;
        if (v instanceof Player p && (p.m_7500_() || p.m_5833_())) return;
        // The light multiplier scales both physical and true damage, so darkness never raises
        // damage above the listed values.
        float mul = eonAtkMul();
        // Reset invulnerability frames so rapid multi-hits all land.
        v.f_19802_ = 0;
        if (phys > 0) v.m_6469_(this.m_269291_().m_269333_(this), phys * mul);
        if (tru > 0) TrueDamageEntry.applyFrom(this, v, tru * mul);
        if (infLv > 0 && infT > 0) VoidInfection.apply(v, infLv, infT);
        if (tearT > 0) eonTear(v, tearT);
        if (kbH > 0 || kbV > 0) {
            // The push is normalised by its full 3D length, so height difference weakens the
            // horizontal part. A victim 3 east and 4 up gives length 5 and x push 3 / 5 × 0.9 =
            // 0.54.
            Vec3 push = v.m_20182_().m_82546_(this.m_20182_());
            double pl = Math.max(0.0001, push.m_82553_());
            v.m_5997_(push.f_82479_ / pl * kbH, kbV, push.f_82481_ / pl * kbH);
        }
    }

    /**
     * Looked up by registry id on each call; if the effect is not registered, nothing is applied.
     */
    private void eonTear(LivingEntity v, int ticks) {
        MobEffect tear = ForgeRegistries.MOB_EFFECTS.getValue(
                new ResourceLocation("echo_of_nothingness", "tear"));
        if (tear != null) v.m_7292_(new MobEffectInstance(tear, ticks, 0, false, true));
    }

    /**
     * Scans only this mod's effects and takes the first whose path contains dark, shadow or wrap,
     * so the choice depends on registry iteration order.
     */
    private static MobEffect eonFindDark() {
        if (!EON_DARK_TRIED) {
            EON_DARK_TRIED = true;
            for (Map.Entry<ResourceKey<MobEffect>, MobEffect> en
                    : ForgeRegistries.MOB_EFFECTS.getEntries()) {
                if (!en.getKey().m_135782_().m_135827_().equals("echo_of_nothingness")) continue;
                String p = en.getKey().m_135782_().m_135815_();
                if (p.contains("dark") || p.contains("shadow") || p.contains("wrap")) {
                    EON_DARK = en.getValue();
                    break;
                }
            }
        }
        return EON_DARK;
    }

    // ===== Locomotion =====

    private void eonWalk(double tx, double tz, double spd) {
        double dx = tx - m_20185_();
        double dz = tz - m_20189_();
        double len = Math.sqrt(dx * dx + dz * dz);
        if (len < 1e-3) return;

        double ux = dx / len;
        double uz = dz / len;

        eonFace(m_20185_() + ux, m_20189_() + uz, 20.0F);

        if (!m_20096_() && !m_20069_()) {
            return;
        }

        // Sidestep when blocked horizontally.
        if (this.f_19862_) {
            // The sidestep side is fixed for a given husk. The blend of 0.45 forward and 0.85
            // sideways is renormalised, so the speed stays at spd.
            double side = ((this.m_20148_().hashCode() & 1) == 0) ? 1.0 : -1.0;
            // Heading (1, 0) with side 1 gives perpendicular (0, 1) and a blend of (0.45, 0.85);
            // dividing by its length 0.962 gives about (0.468, 0.884).
            double nx = -uz * side;
            double nz = ux * side;
            ux = ux * 0.45 + nx * 0.85;
            uz = uz * 0.45 + nz * 0.85;
            double l2 = Math.sqrt(ux * ux + uz * uz);
            if (l2 > 1e-3) {
                ux /= l2;
                uz /= l2;
            }
        }

        m_20334_(ux * spd, m_20184_().f_82480_, uz * spd);
        this.f_19864_ = true;
    }

    /**
     * The target yaw is atan2(dz, dx) in degrees minus 90; the difference from the current yaw is
     * wrapped to -180..180 and clamped. Current 0, wanted 120, limit 25 turns to 25.
     */
    private void eonFace(double tx, double tz, float maxDeg) {
        double dx = tx - m_20185_();
        double dz = tz - m_20189_();
        if (dx * dx + dz * dz < 1.0e-6) return;
        float want = (float) (Mth.m_14136_(dz, dx) * 180.0 / Math.PI) - 90.0F;
        float diff = Mth.m_14177_(want - m_146908_());
        if (diff > maxDeg) diff = maxDeg;
        if (diff < -maxDeg) diff = -maxDeg;
        float ny = m_146908_() + diff;
        // The same yaw goes to all three rotations so body and head do not lag; m_21563_ is
        // pointed at the spot at eye height.
        m_146922_(ny);
        m_5616_(ny);
        this.f_20883_ = ny;
        m_21563_().m_24946_(tx, m_20188_(), tz);
    }

    // ===== Targeting and light =====

    private LivingEntity eonAcquire() {
        try {
            LivingEntity best = null;
            double bd = Double.MAX_VALUE;
            List<LivingEntity> list = this.m_9236_().m_45976_(LivingEntity.class,
                    m_20191_().m_82400_(48.0));
            for (int i = 0; i < list.size(); i++) {
                LivingEntity e = list.get(i);
                if (e == this || !e.m_6084_()) continue;
                // Never target void creatures.
                if (VoidCreature.isVoid(e)) continue;
                if (e instanceof Player p && (p.m_7500_() || p.m_5833_())) continue;
                if (e.m_20147_()) continue;
                double d = m_20280_(e);
                if (d > 48.0 * 48.0) continue;
                // Beyond 16 blocks only with line of sight.
                if (d > 16.0 * 16.0 && !m_142582_(e)) continue;
                if (d < bd) {
                    bd = d;
                    best = e;
                }
            }
            return best;
        } catch (Exception ignored) {
            EonLog.swallow("MadHusk#2", ignored);
            return null;
        }
    }

    /**
     * Removes the old modifier and, if there are penalty levels, adds -levels × per-level penalty
     * as MULTIPLY_TOTAL: 2 levels at 0.1 each give -0.2, so speed × 0.8.
     */
    private void eonLight() {
        int light = VoidTier.ambientLight(this);
        if (light == this.lightCache) return;
        this.lightCache = light;
        VoidTier tier = getVoidTier();
        int lv = tier.lightPenaltyLevels(light);
        AttributeInstance sa = m_21051_(Attributes.f_22279_);
        if (sa != null) {
            sa.m_22120_(EON_SPD);
            if (lv > 0) {
                sa.m_22118_(new AttributeModifier(EON_SPD, "mad_husk_light_speed",
                        -lv * tier.getSpeedPenaltyPerLevel(),
                        AttributeModifier.Operation.MULTIPLY_TOTAL));
            }
        }
    }

    /**
     * One minus levels × per-level penalty, floored at 0.2: 3 levels at 0.3 would give 0.1, raised
     * to 0.2. Any throwable falls back to full damage.
     */
    private float eonAtkMul() {
        try {
            int light = VoidTier.ambientLight(this);
            int lv = getVoidTier().lightPenaltyLevels(light);
            double pen = lv * getVoidTier().getSpeedAttackPenaltyPerLevel();
            double m = 1.0 - pen;
            return (float) (m < 0.2 ? 0.2 : m);
        } catch (Throwable ignored) {
            return 1.0F;
        }
    }

    /**
     * Cooldown scaled by ambient light and Fury.
     */
    private int eonCd(int base) {
        int v = base;
        // The base is scaled by the tier's light multiplier and rounded: 300 × 1.5 is 450. The
        // result is at least 1 before FuryBuff.cd adjusts it.
        v = (int) Math.round(base * getVoidTier().computeTeleportCooldownMultiplier(VoidTier.ambientLight(this)));
        return FuryBuff.cd(this, Math.max(1, v));
    }

    private int eonCdWater(int base) {
        int v = eonCd(base);
        if (this.m_20069_()) v = Math.max(1, (int) Math.round(v * 0.5));
        return v;
    }

    /**
     * True when the navigation returns a path to the target; exceptions are logged and count as no
     * path.
     */
    private boolean eonHasPath(LivingEntity t) {
        try {
            return this.m_21573_().m_6570_(t, 1) != null;
        } catch (Exception ignored) {
            EonLog.swallow("MadHusk#1", ignored);
            return false;
        }
    }

    /**
     * Breaks blocks touching the hitbox; digs up or down only when the target
     * is 2+ blocks away vertically and unreachable or the husk is stuck.
     */
    private void eonBreakTouching(LivingEntity t) {
        boolean noPath = false;
        if (t != null) noPath = !eonHasPath(t);
        boolean stuck = this.eonStillT >= 40;
        boolean allowUp = t != null && t.m_20186_() - m_20186_() >= 2.0 && (noPath || stuck);
        boolean allowDown = t != null && m_20186_() - t.m_20186_() >= 2.0 && (noPath || stuck);

        AABB box = m_20191_().m_82377_(0.2, 0.0, 0.2).m_82363_(0.0, 0.3, 0.0);
        eonBreakBox(box, t, allowDown, allowUp);
    }

    /**
     * Breaks non-void blocks with hardness up to 3 inside the box.
     */
    private void eonBreakBox(AABB box, LivingEntity target, boolean allowDown, boolean allowUp) {
        // Digging down extends one layer below the box, or two once still for 80 ticks; digging up
        // adds two layers above.
        int yMin = Mth.m_14107_(box.f_82289_);
        if (allowDown) {
            yMin -= (this.eonStillT >= 80 ? 2 : 1);
        }
        int yMax = Mth.m_14107_(box.f_82292_);
        if (allowUp) {
            yMax += 2;
        }
        for (BlockPos bp : BlockPos.m_121976_(
                Mth.m_14107_(box.f_82288_), yMin, Mth.m_14107_(box.f_82290_),
                Mth.m_14107_(box.f_82291_), yMax, Mth.m_14107_(box.f_82293_))) {
            BlockState st = this.m_9236_().m_8055_(bp);
            // Air, void-tagged blocks and blocks with no collision shape are skipped.
            if (st.m_60795_() || st.m_204336_(ModBlockTags.VOID)) continue;
            VoxelShape shape = st.m_60812_(this.m_9236_(), bp);
            if (shape.m_83281_()) continue;
            // Without digging down, blocks whose top is at or below the feet are spared, so the
            // husk does not break its own floor.
            if (!allowDown && bp.m_123342_() + shape.m_83297_(Direction.Axis.Y)
                    <= m_20186_() + 0.001) continue;
            // Blocks more than 2 below the target's block height are left, so the husk stops
            // digging down past the target.
            if (target != null && bp.m_123342_() < target.m_146904_() - 2) continue;
            float h = st.m_60800_(this.m_9236_(), bp);
            // Negative hardness (unbreakable) and hardness above 3 are skipped.
            if (h < 0 || h > 3.0F) continue;
            eonBreakWithVein(bp);
        }
    }

    /** Breaks the block and lets a Jiran vein take its place. */
    private void eonBreakWithVein(BlockPos bp) {
        // The state is read before breaking because the vein placement is given what was there.
        BlockState pre = this.m_9236_().m_8055_(bp);
        this.m_9236_().m_46953_(bp, false, this);
        JiranVeinBlock.placeAfterBreak(this.m_9236_(), bp, pre);
    }

    /**
     * Every 40 ticks scans the 13 × 9 × 13 box around the husk's block and breaks light-emitting
     * blocks with hardness from 0 to 0.5.
     */
    private void eonBreakLight() {
        BlockPos o = m_20183_();
        for (BlockPos p : BlockPos.m_121940_(o.m_7918_(-6, -4, -6), o.m_7918_(6, 4, 6))) {
            BlockState st = this.m_9236_().m_8055_(p);
            if (st.m_60795_()) continue;
            if (st.getLightEmission(this.m_9236_(), p) <= 0) continue;
            float h = st.m_60800_(this.m_9236_(), p);
            if (h < 0 || h > 0.5F) continue;
            eonBreakWithVein(p);
        }
    }

    @Override
    public void tryBreakBlock(BlockPos pos) {
        // Same block rules as eonBreakBox, without its position checks.
        BlockState st = this.m_9236_().m_8055_(pos);
        if (st.m_60795_()) return;
        if (st.m_204336_(ModBlockTags.VOID)) return;
        // Only blocks with hardness up to 3.
        float h = st.m_60800_(this.m_9236_(), pos);
        if (h < 0 || h > 3.0F) return;
        eonBreakWithVein(pos);
    }

    // ===== Animation =====

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.eonCache;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A single controller with a 3-tick transition between clips, driven by eonPred.
        controllers.add(new AnimationController<>(this, "main", 3, this::eonPred));
    }

    /**
     * Explicit states map straight to clips; in the idle state the run clip plays when horizontal
     * speed squared exceeds 1e-4 (0.01 blocks per tick).
     */
    private PlayState eonPred(AnimationState<MadHusk> st) {
        byte state = eonState();
        if (state == ST_RAGE) { st.getController().setAnimation(A_RAGE); return PlayState.CONTINUE; }
        if (state == ST_PREP) { st.getController().setAnimation(A_IDLE); return PlayState.CONTINUE; }
        if (state == ST_SLASH) { st.getController().setAnimation(A_SLASH); return PlayState.CONTINUE; }
        if (state == ST_ATTACK) { st.getController().setAnimation(A_ATK); return PlayState.CONTINUE; }
        if (state == ST_LEAP) { st.getController().setAnimation(A_RUN); return PlayState.CONTINUE; }
        if (this.m_20184_().m_165925_() > 1.0E-4) {
            st.getController().setAnimation(A_RUN);
            return PlayState.CONTINUE;
        }
        st.getController().setAnimation(A_IDLE);
        return PlayState.CONTINUE;
    }
}
