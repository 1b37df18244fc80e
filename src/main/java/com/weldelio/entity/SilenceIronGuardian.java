/*
 * Drives a large hostile entity with a hand-written state machine instead of the usual goal-based
 * attacks. The entity holds one of five attack states in synced data, and on the server each call
 * to m_8119_ picks a target and hands control to the handler for the current state. The idle
 * handler rolls for an attack. Each attack handler counts stateT, strikes on a fixed count, and
 * then returns to idle with a short rest. The ambient light level, read through VoidTier, scales
 * movement speed, damage and cooldowns. Blocks the entity touches or spins through are broken and
 * passed to JiranVeinBlock, and the client side keeps walk and spin-trail state that the GeckoLib
 * controller reads.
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
import com.weldelio.combat.VoidTier;
import com.weldelio.effect.FuryBuff;
import com.weldelio.entity.ai.SeekDarknessGoal;
import com.weldelio.registry.VoidOrbContent;
import com.weldelio.util.EonLog;
import com.weldelio.util.vx.Vt5;
import com.weldelio.util.vx.TrueDamageEntry;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Combines Monster behaviour with the VoidCreature, VoidBlockBreaker and GeoEntity contracts. Most
 * of the movement and combat here is done by hand in m_8119_ rather than by registered goals.
 */
public class SilenceIronGuardian extends Monster implements VoidCreature, VoidBlockBreaker, GeoEntity {

    public static final String EON_C195_SIG = "EONC177SIG";

    /**
     * State codes kept in DATA_STATE. Every change goes through setSt, and eonPred maps each code
     * to an animation.
     */
    public static final byte ST_IDLE = 0;
    public static final byte ST_UPPER = 1;
    public static final byte ST_SLAM = 2;
    public static final byte ST_SPIN = 3;
    public static final byte ST_ORB = 4;

    private static final RawAnimation A_IDLE = RawAnimation.begin().thenLoop("idle");

    private static final RawAnimation A_WALK = RawAnimation.begin().thenLoop("walk");

    private static final RawAnimation A_WALK_IN = RawAnimation.begin().thenPlay("walk_link");

    private static final RawAnimation A_UPPER = RawAnimation.begin().thenPlay("upper_launch");
    private static final RawAnimation A_SLAM = RawAnimation.begin().thenPlay("melee_slam");
    private static final RawAnimation A_SPIN = RawAnimation.begin().thenPlay("spin_attack");
    private static final RawAnimation A_ORB = RawAnimation.begin().thenPlay("energy_orb");

    /**
     * Timings counted in stateT calls. Each *_LEN value ends its state, and UP_HIT, SL_HIT and
     * ORB_FIRE name the single call on which the effect fires. The spin deals damage from SP_MOVE
     * through SP_DMG1 and coasts until SP_LEN.
     */
    private static final int UP_LEN = 20;
    private static final int UP_HIT = 12;
    private static final int SL_LEN = 30;
    private static final int SL_HIT = 19;
    private static final int SP_LEN = 210;
    private static final int SP_MOVE = 75;
    private static final int SP_DMG1 = 200;
    private static final int ORB_LEN = 70;
    private static final int ORB_FIRE = 50;

    /**
     * RUN is both the base attribute value for f_22279_ and the speed passed to eonWalk while
     * chasing. MELEE is the distance at or under which the upper and slam attacks may start.
     */
    private static final double RUN = 0.35;
    private static final double MELEE = 4.4;

    /**
     * Fixed modifier ids. eonLight and eonRefreshArmor remove by these ids before adding, so each
     * call leaves at most one modifier under each id.
     */
    private static final UUID EON_SPD =
            UUID.fromString("f195a000-0001-0001-0001-000000000195");
    private static final UUID EON_STEAL =
            UUID.fromString("f195a000-0002-0002-0002-000000000195");

    public static final net.minecraft.sounds.SoundEvent EON_SND_FIRE =
            net.minecraft.sounds.SoundEvent.m_262824_(
                    new net.minecraft.resources.ResourceLocation("echo_of_nothingness",
                            "entity/eon_iron_guard_fire"));

    /**
     * Phase-invulnerability ticks, the state code and the state timer are synced so that the
     * client-side animation predicate can read them.
     */
    private static final EntityDataAccessor<Integer> DATA_PHASE = SynchedEntityData
            .m_135353_(SilenceIronGuardian.class, EntityDataSerializers.f_135028_);

    private static final EntityDataAccessor<Byte> DATA_STATE = SynchedEntityData
            .m_135353_(SilenceIronGuardian.class, EntityDataSerializers.f_135027_);
    private static final EntityDataAccessor<Integer> DATA_T = SynchedEntityData
            .m_135353_(SilenceIronGuardian.class, EntityDataSerializers.f_135028_);

    private final AnimatableInstanceCache eonCache = GeckoLibUtil.createInstanceCache(this);

    /**
     * ai counts server calls and drives every "% n" schedule below. stateT counts calls inside the
     * current state and is reset by setSt.
     */
    private int ai = 0;
    private int stateT = 0;
    /**
     * Starts at -1, which no light level equals, so the first eonLight call always applies a
     * modifier.
     */
    private int lightCache = -1;
    private int spinCd = 0;
    private int orbCd = 0;
    private int roarCd = 0;
    private int dodgeCd = 0;
    /**
     * Countdown until eonWander picks a new point.
     */
    private int wan = 0;

    /**
     * eonWalkInT counts down the walk_link animation on the client. eonRestT blocks new attacks
     * after one ends. eonStepTick records the ai value of the last step-up, and its start value of
     * -1000 keeps the 6-call break guards open from the first call.
     */
    private int eonWalkInT = 0;
    private int eonRestT = 0;
    private int eonStepTick = -1000;

    /**
     * Client-side only: eonPrevSt spots the tick a spin ends, and eonSpinEndCd then suppresses
     * walk_link for 20 calls.
     */
    private byte eonPrevSt = -1;
    private int eonSpinEndCd = 0;

    /**
     * Client-side spin trail. NaN in eonTrailLx marks that no sample has been taken yet, so the
     * first sample is always recorded.
     */
    private final java.util.List<EonTrailSample> eonTrail = new java.util.ArrayList<>();
    private double eonTrailLx = Double.NaN;
    private double eonTrailLy = 0;
    private double eonTrailLz = 0;
    private float eonTrailLyaw = 0;
    private int eonTrailTick = 0;

    private boolean eonWasMove = false;

    /**
     * wx and wz hold the wander target, with both set to 0 meaning none. eonStolen is the armor
     * bonus gained from kills, capped at 20 and saved in NBT.
     */
    private double wx = 0, wz = 0;
    private float eonStolen = 0f;

    public SilenceIronGuardian(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 40;
    }

    /**
     * Public read of the state code. Any exception is logged through EonLog and reported as
     * ST_IDLE.
     */
    public byte eonSt209() {
        try {
            return st();
        } catch (Exception ignored) {
            EonLog.swallow("SilenceIronGuardian#5", ignored);
        }
        return ST_IDLE;
    }

    /**
     * Exposes the raw stateT counter. It is only advanced by the server-side handlers, so on the
     * client this field stays at its initial value.
     */
    public int eonSpinT() {
        try {
            return stateT;
        } catch (Exception ignored) {
            EonLog.swallow("SilenceIronGuardian#4", ignored);
        }
        return 0;
    }

    /**
     * Scales the given velocity change by 1.3 and hands it to m_5997_ on the entity.
     */
    private static void eonPullBoost(Entity eonT, double eonX, double eonY,
            double eonZ) {
        double eonF219 = 1.3;
        eonT.m_5997_(eonX * eonF219, eonY * eonF219, eonZ * eonF219);
    }

    /**
     * Divides 1.3 by one minus the victim's f_22278_ value, with that complement floored at 0.15.
     * For example, 0.5 gives 2.6 and 1.0 gives 1.3/0.15, about 8.67. The strength is multiplied by
     * this factor before m_147240_. Non-living entities are left untouched.
     */
    private static void eonKnockBoost(Entity eonT, double eonS219, double eonX,
            double eonZ) {
        double eonF219 = 1.3;
        if (eonT instanceof LivingEntity eonL219) {
            double eonK = 1.0 - eonL219.m_21133_(Attributes.f_22278_);
            if (eonK < 0.15)
                eonK = 0.15;
            eonF219 = (1.3 / eonK);
            eonL219.m_147240_(eonS219 * eonF219, eonX, eonZ);
        }
    }

    /**
     * The base values here are starting points. f_22279_ is later scaled by eonLight, and f_22284_
     * gains the EON_STEAL bonus from kills.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_().m_22268_(Attributes.f_22276_, 180.0D)
                .m_22268_(Attributes.f_22284_, 15.0D).m_22268_(Attributes.f_22281_, 22.0D)
                .m_22268_(Attributes.f_22279_, RUN)
                .m_22268_(Attributes.f_22277_, 64.0D)
                .m_22268_(Attributes.f_22278_, 1.0D)
                .m_22268_(net.minecraftforge.common.ForgeMod.STEP_HEIGHT_ADDITION.get(), 1.9D);
    }

    public VoidTier getVoidTier() {
        return VoidTier.MATURE;
    }

    /**
     * Stored in synced data so both sides see the same count. The server decrements it once per
     * m_8119_ call.
     */
    public int getPhaseInvulnTicksRemaining() {
        return this.f_19804_.m_135370_(DATA_PHASE);
    }

    /**
     * Clamps to zero, so negative inputs simply clear the invulnerability.
     */
    public void setPhaseInvulnTicksRemaining(int t) {
        this.f_19804_.m_135381_(DATA_PHASE, Math.max(0, t));
    }

    public void onPhaseDodge() {
        EonPhaseDodgeFx.burst(this);
    }

    /**
     * All three accessors need a default here before any get or set, or the synced-data reads
     * would fail.
     */
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_PHASE, 0);
        this.f_19804_.m_135372_(DATA_STATE, ST_IDLE);
        this.f_19804_.m_135372_(DATA_T, 0);
    }

    /**
     * Only the state code and the stolen armor are saved. stateT is not, so a reloaded entity in
     * an attack state replays that attack from its first call.
     */
    public void m_7380_(CompoundTag t) {
        super.m_7380_(t);
        t.m_128344_("SigState", st());
        t.m_128350_("SigSteal", eonStolen);
    }

    /**
     * The stolen amount is written to the field first and then turned back into an attribute
     * modifier by eonRefreshArmor.
     */
    public void m_7378_(CompoundTag t) {
        super.m_7378_(t);
        this.f_19804_.m_135381_(DATA_STATE, t.m_128445_("SigState"));
        this.eonStolen = t.m_128457_("SigSteal");
        this.eonRefreshArmor();
    }

    private byte st() {
        return this.f_19804_.m_135370_(DATA_STATE);
    }

    /**
     * Every state change resets both the local counter and the synced copy, so the handlers and
     * eonPred always start a state from 0.
     */
    private void setSt(byte s) {
        this.stateT = 0;
        this.f_19804_.m_135381_(DATA_STATE, s);
        this.f_19804_.m_135381_(DATA_T, 0);
    }

    /**
     * Only two goals are registered: a retaliation target goal and SeekDarknessGoal with the
     * tier's light threshold. Chasing, attacking and wandering are done by hand in m_8119_.
     */
    protected void m_8099_() {
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this, new Class[0]));
        this.f_21345_.m_25352_(6,
                new SeekDarknessGoal(this, 1.0, getVoidTier().getLightThreshold(), false));
    }

    /**
     * The inherited answer is overridden to false whenever EchoConfig.PEACEFUL_BACKDOOR is on.
     */
    public boolean m_8028_() {
        return super.m_8028_() && !EchoConfig.PEACEFUL_BACKDOOR.get().booleanValue();
    }

    public boolean m_6040_() {
        return true;
    }

    public void m_7601_(BlockState s, Vec3 v) {}

    public float m_6041_() {
        return 1.0F;
    }

    public float m_6108_() {
        return 1.0F;
    }

    public boolean m_7310_(Entity e) {
        return false;
    }

    public float m_6100_() {
        return 0.6F;
    }

    protected SoundEvent m_7975_(DamageSource s) {
        return SoundEvents.f_12008_;
    }

    protected SoundEvent m_5592_() {
        return SoundEvents.f_12059_;
    }

    protected void m_7355_(BlockPos p, BlockState s) {
        this.m_5496_(SoundEvents.f_12010_, 2.5F, 0.6F);
    }

    /**
     * Every sound from the minecraft namespace whose path starts with entity.iron_golem plays at
     * 60 percent pitch. For example, the step sound from m_7355_ at pitch 0.6 ends up at 0.36.
     */
    public void m_5496_(net.minecraft.sounds.SoundEvent s, float v, float p) {
        net.minecraft.resources.ResourceLocation id = s.m_11660_();
        if (id.m_135827_().equals("minecraft") && id.m_135815_().startsWith("entity.iron_golem"))
            p *= 0.6F;
        super.m_5496_(s, v, p);
    }

    /**
     * Vt5.aegisBlockRemove may veto the removal. When it returns true, the superclass removal is
     * never reached.
     */
    public void m_142687_(RemovalReason r) {
        if (Vt5.aegisBlockRemove(this, r))
            return;
        super.m_142687_(r);
    }

    /**
     * While m_20069_ holds on the server, vertical velocity is capped at -0.1 before the usual
     * update, so the entity keeps sinking instead of floating.
     */
    public void m_8107_() {
        if (!this.m_9236_().m_5776_() && this.m_20069_()) {
            Vec3 dm = this.m_20184_();
            this.m_20334_(dm.f_82479_, Math.min(dm.f_82480_, -0.1D), dm.f_82481_);
        }
        super.m_8107_();
    }

    /**
     * eonBurnT counts down the burn effect and eonBurnCd the pause after it. eonHazT counts the
     * calls left in a retreat toward eonHazX and eonHazZ.
     */
    private int eonBurnT = 0;
    private int eonBurnCd = 0;

    private int eonHazT = 0;
    private double eonHazX = 0, eonHazZ = 0;

    /**
     * While the burn timer runs, damage lands on every multiple of 20. If TrueDamageEntry.apply throws, a
     * plain 3 damage is used instead. When the timer ends, the m_20095_ call is made and a
     * 400-tick cooldown starts.
     */
    private void eonFireCurse() {
        // The cooldown counts down on every call, even while the burn timer runs.
        if (this.eonBurnCd > 0)
            this.eonBurnCd--;
        if (this.eonBurnT > 0) {
            if ((this.eonBurnT % 20) == 0) {
                try {
                    TrueDamageEntry.apply(this, 4.0F);
                } catch (Throwable eonIgA) {
                    this.m_6469_(this.m_269291_().m_269425_(), 3.0F);
                }
            }
            this.eonBurnT--;
            if (this.eonBurnT <= 0) {
                this.m_20095_();
                this.eonBurnCd = 400;
            }
            return;
        }
        if (this.m_6060_() && this.eonBurnCd <= 0) {
        }
    }

    // Picks a retreat point away from nearby fire and lava, weighted by closeness.
    private void eonHazardScan() {
        // Scans an 11 by 5 by 11 box around the feet. Each hazard adds its offset from the entity
        // weighted by 1/d², with d² floored at 0.25. For a single hazard 2 blocks away in -x:
        // dx=2, w=0.25, so bx=0.5. Normalised this gives (1,0), and the retreat point is 7 blocks
        // further in +x, pursued for 60 calls.
        BlockPos me = this.m_20183_();
        double bx = 0, bz = 0;
        int n = 0;
        for (BlockPos p : BlockPos.m_121940_(me.m_7918_(-5, -2, -5), me.m_7918_(5, 2, 5))) {
            if (!eonIsHazard(p))
                continue;
            double dx = this.m_20185_() - (p.m_123341_() + 0.5);
            double dz = this.m_20189_() - (p.m_123343_() + 0.5);
            double d2 = dx * dx + dz * dz;
            if (d2 < 0.25)
                d2 = 0.25;
            double w = 1.0 / d2;
            bx += dx * w;
            bz += dz * w;
            n++;
        }
        if (n > 0) {
            double l = Math.sqrt(bx * bx + bz * bz);
            // Hazards on opposite sides can cancel out. A fixed +x direction then avoids dividing
            // by zero.
            if (l < 1.0E-4) {
                bx = 1;
                bz = 0;
                l = 1;
            }
            this.eonHazX = this.m_20185_() + (bx / l) * 7.0;
            this.eonHazZ = this.m_20189_() + (bz / l) * 7.0;
            this.eonHazT = 60;
        }
    }

    /**
     * Matches four specific blocks, plus any block whose fluid state is non-empty and in the
     * FluidTags.f_13132_ tag.
     */
    private boolean eonIsHazard(BlockPos p) {
        BlockState eonS207 = this.m_9236_().m_8055_(p);
        if (eonS207.m_60713_(Blocks.f_50083_))
            return true;
        if (eonS207.m_60713_(Blocks.f_50084_))
            return true;
        if (eonS207.m_60713_(Blocks.f_49991_))
            return true;
        if (eonS207.m_60713_(Blocks.f_50450_))
            return true;
        FluidState eonF207 = eonS207.m_60819_();
        if (!eonF207.m_76178_() && eonF207.m_205070_(FluidTags.f_13132_))
            return true;
        return false;
    }

    /**
     * Samples points along the unit direction (ux,uz), starting at 0.8 and stepping by 0.4 while
     * the distance is at most 1.6. At each point it checks both the block at foot level and the
     * block below.
     */
    private boolean eonHazardAhead(double ux, double uz) {
        for (double eonD = 0.8; eonD <= 1.6; eonD += 0.4) {
            if (eonIsHazard(new BlockPos(net.minecraft.util.Mth
                    .m_14107_(this.m_20185_() + ux * eonD), net.minecraft.util.Mth
                            .m_14107_(this.m_20186_() + 0.1),
                    net.minecraft.util.Mth.m_14107_(this.m_20189_() + uz * eonD))))
                return true;
            if (eonIsHazard(new BlockPos(net.minecraft.util.Mth
                    .m_14107_(this.m_20185_() + ux * eonD),
                    net.minecraft.util.Mth.m_14107_(this.m_20186_()) - 1,
                    net.minecraft.util.Mth.m_14107_(this.m_20189_() + uz * eonD))))
                return true;
        }
        return false;
    }

    /**
     * Healing requests are dropped while the burn timer is positive, including the heal that
     * eonOnKill asks for.
     */
    public void m_5634_(float eonAmt) {
        if (this.eonBurnT > 0)
            return;
        super.m_5634_(eonAmt);
    }

    public void m_8119_() {
        super.m_8119_();

        // The client branch only updates animation inputs and returns early. The walk-in timer is
        // set to 10 on the call movement starts and cleared when movement stops. A spin ending
        // starts the 20-call eonSpinEndCd.
        if (this.m_9236_().m_5776_()) {
            boolean mv = this.m_20184_().m_165925_() > 0.0001;
            if (mv && !this.eonWasMove)
                this.eonWalkInT = 10;
            else if (!mv)
                this.eonWalkInT = 0;
            else if (this.eonWalkInT > 0)
                this.eonWalkInT--;
            this.eonWasMove = mv;

            byte cs = this.st();
            if (this.eonPrevSt == ST_SPIN && cs != ST_SPIN)
                this.eonSpinEndCd = 20;
            this.eonPrevSt = cs;
            if (this.eonSpinEndCd > 0)
                this.eonSpinEndCd--;
            if (cs == ST_SPIN)
                eonSpinTrailTick();
            return;
        }

        // Server branch. Cooldowns and the phase-invulnerability count tick down once per call
        // before any state logic runs.
        this.ai++;
        if (this.getPhaseInvulnTicksRemaining() > 0)
            this.setPhaseInvulnTicksRemaining(this.getPhaseInvulnTicksRemaining() - 1);
        if (this.spinCd > 0)
            this.spinCd--;
        if (this.orbCd > 0)
            this.orbCd--;
        if (this.roarCd > 0)
            this.roarCd--;
        if (this.dodgeCd > 0)
            this.dodgeCd--;
        if (this.eonRestT > 0)
            this.eonRestT--;

        // Light is re-read once every 20 calls. Hazard scanning runs once every 6 calls, and with
        // the burn handling it runs before target selection, so a fresh retreat point is already
        // in place when the idle handler runs.
        if (this.ai % 20 == 0)
            eonLight();

        eonFireCurse();
        if (this.ai % 6 == 0)
            eonHazardScan();

        // Targets that are dead or flagged by m_213877_ are dropped. A new one is searched for
        // only on every tenth call, which keeps eonAcquire's 64-block sweep infrequent.
        LivingEntity t = this.m_5448_();
        if (t != null && (!t.m_6084_() || t.m_213877_())) {
            this.m_6710_((LivingEntity) null);
            t = null;
        }
        if (t == null && this.ai % 10 == 0) {
            t = eonAcquire();
            if (t != null)
                this.m_6710_(t);
        }

        byte s = st();
        if (s == ST_SPIN)
            eonTickSpin(t);
        else if (s == ST_ORB)
            eonTickOrb(t);
        else if (s == ST_UPPER)
            eonTickUpper(t);
        else if (s == ST_SLAM)
            eonTickSlam(t);
        else
            eonTickIdle(t);
        // Copies stateT into DATA_T after the handler has run, so the client sees the value that
        // call ended with.
        this.f_19804_.m_135381_(DATA_T, this.stateT);

        // Breaking blocks the entity touches runs every 8 calls and breaking light sources every
        // 40. Both run after the state handler, so they see the position that call produced.
        if (this.ai % 8 == 0)
            eonBreakTouching(t);
        if (this.ai % 40 == 0)
            eonBreakLight();
    }

    /**
     * Priority order: a pending hazard retreat beats everything, having no target means wandering,
     * then the attack rolls, then a roar, and otherwise walking toward the target.
     */
    private void eonTickIdle(LivingEntity t) {
        if (this.eonHazT > 0) {
            this.eonHazT--;
            eonWalk(this.eonHazX, this.eonHazZ, RUN);
            return;
        }
        if (t == null) {
            eonWander();
            return;
        }
        double d = this.m_20270_(t);

        eonFace(t.m_20185_(), t.m_20189_(), this.eonRestT > 0 ? 6.0F : 12.0F);

        // One roll r decides between spin and orb on every tenth call. With all cooldowns ready
        // and d=3, r=0.3 starts a spin and r=0.6 skips the spin and starts the orb. For r at or
        // above 0.75, melee range still gives an upper (60 percent) or slam (40 percent).
        if (this.ai % 10 == 0) {
            float r = this.f_19796_.m_188501_();

            if (this.eonBurnT <= 0 && this.eonRestT <= 0 && this.spinCd <= 0 && d <= 12.0
                    && r < 0.45F) {
                // Each attack start zeroes horizontal velocity so the attack begins in place. The
                // orb sets its cooldown when it starts, while the spin sets its cooldown only when
                // it ends.
                setSt(ST_SPIN);
                Vec3 dm = this.m_20184_();
                this.m_20334_(0, dm.f_82480_, 0);
                return;
            }
            if (this.eonBurnT <= 0 && this.eonRestT <= 0 && this.orbCd <= 0 && d <= 48.0
                    && r < 0.75F) {
                setSt(ST_ORB);
                this.orbCd = eonCd(400);
                this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        com.weldelio.registry.EonExtraSounds.IRON_GUARD_FIRE.get(),
                        SoundSource.HOSTILE, 2.2F, 1.0F);
                Vec3 dm = this.m_20184_();
                this.m_20334_(0, dm.f_82480_, 0);
                return;
            }
            if (this.eonRestT <= 0 && d <= MELEE) {
                setSt(this.f_19796_.m_188501_() < 0.6F ? ST_UPPER : ST_SLAM);
                Vec3 dm = this.m_20184_();
                this.m_20334_(0, dm.f_82480_, 0);
                return;
            }
        }

        // Reached only when no attack started this call. Because it also needs ai divisible by 20,
        // it is rolled at most once every 20 calls, with a 35 percent chance.
        if (this.eonRestT <= 0 && this.roarCd <= 0 && d <= 16.0 && this.ai % 20 == 0
                && this.f_19796_.m_188501_() < 0.35F) {
            eonRoarNow();
            return;
        }

        eonWalk(t.m_20185_(), t.m_20189_(), RUN);
    }

    /**
     * Horizontal velocity is cut to 20 percent on each call, so the entity nearly stops. The hit
     * lands on call 12 and the state ends on call 20 with an 8-call rest.
     */
    private void eonTickUpper(LivingEntity t) {
        this.stateT++;
        if (t != null)
            eonFace(t.m_20185_(), t.m_20189_(), 16.0F);

        Vec3 dm = this.m_20184_();
        this.m_20334_(dm.f_82479_ * 0.2, dm.f_82480_, dm.f_82481_ * 0.2);

        if (this.stateT == UP_HIT)
            eonUpperHit(t);

        if (this.stateT >= UP_LEN) {
            this.eonRestT = 8;
            setSt(ST_IDLE);
        }
    }

    /**
     * The look vector is flattened to the horizontal plane and normalised, falling back to +z when
     * it is vertical. The hit box is 4.5 blocks square, centred 2.25 ahead, and reaches from 1
     * below the feet to 3 above.
     */
    private void eonUpperHit(LivingEntity t) {
        Vec3 lk = this.m_20154_();
        double ux = lk.f_82479_;
        double uz = lk.f_82481_;
        double l = Math.sqrt(ux * ux + uz * uz);
        if (l < 1.0E-4) {
            ux = 0;
            uz = 1;
        } else {
            ux /= l;
            uz /= l;
        }
        double cx = this.m_20185_() + ux * 2.25;
        double cz = this.m_20189_() + uz * 2.25;
        AABB box = new AABB(cx - 2.25, this.m_20186_() - 1.0, cz - 2.25, cx + 2.25,
                this.m_20186_() + 3.0, cz + 2.25);
        java.util.List<LivingEntity> list = this.m_9236_().m_45976_(LivingEntity.class, box);
        for (int i = 0; i < list.size(); i++) {
            LivingEntity v = list.get(i);
            // The same exclusions as in eonHit are applied here too, so victims that eonHit would
            // refuse also get no lift and no debuffs.
            if (v == null || !v.m_6084_() || VoidCreature.isVoid(v))
                continue;
            if (v instanceof Player p && (p.m_7500_() || p.m_5833_()))
                continue;
            eonHit(v, 22.0F, 2.0F);
            Vec3 push = v.m_20182_().m_82546_(this.m_20182_());
            double pl = Math
                    .max(1.0E-4, Math.sqrt(push.f_82479_ * push.f_82479_ + push.f_82481_ * push.f_82481_));
            // The 1.3 factor in eonPullBoost makes the 0.55 lift 0.715.
            eonPullBoost(v, 0.0D, 0.55D, 0.0D);
            // This means infection level 2 for 240 ticks and weakness and slowness at the lowest
            // amplifier for 200 ticks, without the heavy roll.
            eonDebuff(v, 2, 240, 1, 200, 1, 200, false);
        }
        this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_12057_, SoundSource.HOSTILE, 2.9F, 0.6F);
    }

    /**
     * Horizontal velocity is halved on each call. The hit lands on call 19 and the state ends on
     * call 30 with a 12-call rest.
     */
    private void eonTickSlam(LivingEntity t) {
        this.stateT++;
        if (t != null)
            eonFace(t.m_20185_(), t.m_20189_(), 16.0F);

        Vec3 dm = this.m_20184_();
        this.m_20334_(dm.f_82479_ * 0.5, dm.f_82480_, dm.f_82481_ * 0.5);

        if (this.stateT == SL_HIT)
            eonSlamHit(t);

        if (this.stateT >= SL_LEN) {
            this.eonRestT = 12;
            setSt(ST_IDLE);
        }
    }

    private void eonSlamHit(LivingEntity t) {
        Vec3 lk = this.m_20154_();
        double ux = lk.f_82479_;
        double uz = lk.f_82481_;
        double l = Math.sqrt(ux * ux + uz * uz);
        if (l < 1.0E-4) {
            ux = 0;
            uz = 1;
        } else {
            ux /= l;
            uz /= l;
        }
        // The impact point is 2 blocks ahead on the flattened facing. The particles use the block
        // state just below that point, and are skipped when m_60795_ holds for it.
        double cx = this.m_20185_() + ux * 2.0;
        double cz = this.m_20189_() + uz * 2.0;

        this.m_9236_().m_6263_(null, cx, this.m_20186_(), cz, SoundEvents.f_11913_,
                SoundSource.HOSTILE, 3.8F, 1.0F);
        if (this.m_9236_() instanceof ServerLevel sl) {
            BlockPos bp = new BlockPos(net.minecraft.util.Mth.m_14107_(cx),
                    net.minecraft.util.Mth.m_14107_(this.m_20186_()) - 1,
                    net.minecraft.util.Mth.m_14107_(cz));
            BlockState bs = this.m_9236_().m_8055_(bp);
            if (!bs.m_60795_())
                sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, bs), cx,
                        this.m_20186_() + 0.4, cz, 60, 1.6, 0.5, 1.6, 0.25);
        }
        AABB box = new AABB(cx - 3.5, this.m_20186_() - 1.5, cz - 3.5, cx + 3.5,
                this.m_20186_() + 3.5, cz + 3.5);
        java.util.List<LivingEntity> list = this.m_9236_().m_45976_(LivingEntity.class, box);
        for (int i = 0; i < list.size(); i++) {
            LivingEntity v = list.get(i);
            if (v == null || !v.m_6084_() || VoidCreature.isVoid(v))
                continue;
            if (v instanceof Player p && (p.m_7500_() || p.m_5833_()))
                continue;
            // The box is square, so this check uses the victim's own height and trims the corners
            // to a 3.5-block circle. For example, a victim offset (3,3) from the centre is about
            // 4.24 away and is skipped.
            if (v.m_20275_(cx, v.m_20186_(), cz) > 3.5 * 3.5)
                continue;
            eonHit(v, 30.0F, 3.0F);
            Vec3 dm = v.m_20184_();
            // Victims are launched straight up at 0.75 while their horizontal velocity is cut to
            // 20 percent. The heavy flag lets eonDebuff add its 30 percent extra roll.
            v.m_20334_(dm.f_82479_ * 0.2, 0.75, dm.f_82481_ * 0.2);
            v.f_19864_ = true;
            eonDebuff(v, 2, 240, 1, 240, 1, 240, true);
        }
    }

    /**
     * Three phases: standing still before SP_MOVE, chasing with pulses up to SP_DMG1, then
     * coasting at half speed per call until SP_LEN. Pulses run on the even counts from 76 to 200,
     * which makes 63 pulses.
     */
    private void eonTickSpin(LivingEntity t) {
        this.stateT++;
        if (t != null)
            eonFace(t.m_20185_(), t.m_20189_(), 14.0F);

        if (this.stateT < SP_MOVE) {
            Vec3 dm = this.m_20184_();
            this.m_20334_(0, dm.f_82480_, 0);
        } else if (this.stateT <= SP_DMG1) {
            if (t != null)
                eonWalk(t.m_20185_(), t.m_20189_(), RUN);
        } else {
            Vec3 dmT = this.m_20184_();
            this.m_20334_(dmT.f_82479_ * 0.5, dmT.f_82480_, dmT.f_82481_ * 0.5);
        }

        if (this.stateT >= SP_MOVE && this.stateT <= SP_DMG1 && this.stateT % 2 == 0) {
            eonSpinDamage();
            eonSpinPull();
            eonSpinBreak();
            eonSpinRing();
        }

        // On ending, the entity stops horizontally and sets f_19864_. It also clears the server
        // copy of eonWalkInT and starts a light-scaled 480-call cooldown and a 20-call rest.
        if (this.stateT >= SP_LEN) {
            Vec3 dmE = this.m_20184_();
            this.m_20334_(0, dmE.f_82480_, 0);
            this.f_19864_ = true;
            this.eonWalkInT = 0;
            this.spinCd = eonCd(480);
            this.eonRestT = 20;
            setSt(ST_IDLE);
        }

        // Both rotation fields are pinned to m_146908_ on every spin call, so they follow the yaw
        // set by eonFace or eonWalk.
        this.f_20883_ = this.m_146908_();
        this.f_20885_ = this.m_146908_();
    }

    /**
     * The radius grows with the larger horizontal extent of the bounding box, for example 3.5 +
     * 1.0 for a box 2 wide. Twenty outer points advance 0.3 radians per call, and twelve inner
     * points at 70 percent of the radius turn the other way 1.35 times as fast.
     */
    private void eonSpinRing() {
        if (this.m_9236_().m_5776_())
            return;
        net.minecraft.server.level.ServerLevel lv226 = (net.minecraft.server.level.ServerLevel) this.m_9236_();
        AABB bb = this.m_20191_();
        double half = Math.max(bb.f_82291_ - bb.f_82288_, bb.f_82293_ - bb.f_82290_)
                * 0.5;
        double rBase = 3.5 + half;
        double cx226 = this.m_20185_();
        double cy = this.m_20186_() + 0.06;
        double cz226 = this.m_20189_();
        double off = this.stateT * 0.3;
        int n226 = 20;
        for (int i226 = 0; i226 < n226; i226++) {
            double a226 = off + (double) i226 / n226 * (Math.PI * 2);
            lv226.m_8767_(ParticleTypes.f_123771_, cx226 + Math.cos(a226) * rBase, cy,
                    cz226 + Math.sin(a226) * rBase, 1, 0, 0.03, 0, 0);
        }
        int m226 = 12;
        for (int j = 0; j < m226; j++) {
            double b = -off * 1.35 + (double) j / m226 * (Math.PI * 2);
            lv226.m_8767_(ParticleTypes.f_123771_, cx226 + Math.cos(b) * rBase * 0.7,
                    cy + 0.02, cz226 + Math.sin(b) * rBase * 0.7, 1, 0, 0, 0, 0);
        }
    }

    /**
     * The box query is widened by 4, but only victims within 3.5 by m_20270_ are hit. Infection
     * level 1 always applies, level 2 on a 30 percent roll and level 3 on a 10 percent roll. Two
     * further effects at amplifier 2 for 100 ticks each have their own independent 20 percent
     * roll.
     */
    private void eonSpinDamage() {
        java.util.List<LivingEntity> list =
                this.m_9236_().m_45976_(LivingEntity.class, this.m_20191_().m_82400_(4.0));
        for (int i = 0; i < list.size(); i++) {
            LivingEntity v = list.get(i);
            if (v == null || !v.m_6084_() || VoidCreature.isVoid(v))
                continue;
            if (v instanceof Player p && (p.m_7500_() || p.m_5833_()))
                continue;
            if (this.m_20270_(v) > 3.5)
                continue;
            eonHit(v, 8.0F, 1.0F);
            VoidInfection.apply(this, v, 1, 200);
            if (this.f_19796_.m_188501_() < 0.3F)
                VoidInfection.apply(this, v, 2, 200);
            if (this.f_19796_.m_188501_() < 0.1F)
                VoidInfection.apply(this, v, 3, 200);
            if (this.f_19796_.m_188501_() < 0.2F)
                v.m_7292_(
                        new MobEffectInstance(MobEffects.f_19597_, 100, 2, false, true, true));
            if (this.f_19796_.m_188501_() < 0.2F)
                v.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 100, 2, false, true, true));
        }
    }

    /**
     * Entities between 0.5 and 14 blocks away, measured in 3D, are nudged toward the guardian
     * horizontally. eonPullBoost scales the step by 1.3, giving about 0.0455 per pulse for players
     * and 0.13 for other entities. The distance includes height, but no vertical pull is applied.
     */
    private void eonSpinPull() {
        java.util.List<LivingEntity> list =
                this.m_9236_().m_45976_(LivingEntity.class, this.m_20191_().m_82400_(14.0));
        for (int i = 0; i < list.size(); i++) {
            LivingEntity v = list.get(i);
            if (v == null || !v.m_6084_() || VoidCreature.isVoid(v))
                continue;
            double dx = this.m_20185_() - v.m_20185_();
            double dy = this.m_20186_() - v.m_20186_();
            double dz = this.m_20189_() - v.m_20189_();
            double l = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (l < 0.5 || l > 14.0)
                continue;
            var eonPull = v instanceof Player ? 0.035 : 0.1;
            eonPullBoost(v, (dx / l) * eonPull, 0.0, (dz / l) * eonPull);
        }
    }

    /**
     * Skipped for 6 calls after a step-up. It clears only the two block layers directly above the
     * feet layer, in a box widened by 0.8 on each side. At most 48 blocks are broken per pulse,
     * and void-tagged blocks and blocks with hardness outside 0 to 8 are left alone.
     */
    private void eonSpinBreak() {
        if (this.ai - this.eonStepTick <= 6)
            return;
        AABB box = this.m_20191_().m_82377_(0.8, 0.1, 0.8);
        int y0 = net.minecraft.util.Mth.m_14107_(box.f_82289_) + 1;
        int y1 = net.minecraft.util.Mth.m_14107_(box.f_82289_) + 2;
        int budget = 48;
        for (BlockPos bp : BlockPos.m_121976_(net.minecraft.util.Mth.m_14107_(box.f_82288_), y0,
                net.minecraft.util.Mth.m_14107_(box.f_82290_),
                net.minecraft.util.Mth.m_14107_(box.f_82291_), y1,
                net.minecraft.util.Mth.m_14107_(box.f_82293_))) {
            BlockState s = this.m_9236_().m_8055_(bp);
            if (s.m_60795_() || s.m_204336_(com.weldelio.registry.ModBlockTags.VOID))
                continue;
            float h = s.m_60800_(this.m_9236_(), bp);
            if (h < 0.0F || h > 8.0F)
                continue;
            eonBreakWithVein(bp);
            if (--budget <= 0)
                break;
        }
    }

    /**
     * The entity stands still for the whole cast. A second sound plays on call 2, the orb leaves
     * on call 50, and the state ends on call 70 with a 10-call rest.
     */
    private void eonTickOrb(LivingEntity t) {
        this.stateT++;
        if (t != null)
            eonFace(t.m_20185_(), t.m_20189_(), 14.0F);

        Vec3 dm = this.m_20184_();
        this.m_20334_(0, dm.f_82480_, 0);

        if (this.stateT == 2)
            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    EON_SND_FIRE,
                    SoundSource.HOSTILE, 2.6F, 1.0F);
        if (this.stateT == ORB_FIRE)
            eonFireOrb(t);
        if (this.stateT >= ORB_LEN) {
            this.eonRestT = 10;
            setSt(ST_IDLE);
        }
    }

    /**
     * The orb starts 2 blocks ahead and 2.6 up, shifted 0.7 along the perpendicular (uz,-ux)
     * toward the side its negative points to. It aims at the target's mid-height when there is
     * one, and otherwise straight along the facing.
     */
    private void eonFireOrb(LivingEntity t) {
        if (!(this.m_9236_() instanceof ServerLevel sl))
            return;
        // If VoidOrbContent.TYPE is null, nothing is fired, although the state still runs its full
        // length.
        if (VoidOrbContent.TYPE == null)
            return;
        Vec3 lk = this.m_20154_();
        double ux = lk.f_82479_;
        double uz = lk.f_82481_;
        double l = Math.sqrt(ux * ux + uz * uz);
        if (l < 1.0E-4) {
            ux = 0;
            uz = 1;
        } else {
            ux /= l;
            uz /= l;
        }
        double rx = uz;
        double rz = -ux;
        double sx = this.m_20185_() + ux * 2.0 + rx * (-0.7);
        double sy = this.m_20186_() + 2.6;
        double sz = this.m_20189_() + uz * 2.0 + rz * (-0.7);
        double dx = ux, dy = 0, dz = uz;
        if (t != null) {
            dx = t.m_20185_() - sx;
            dy = (t.m_20186_() + t.m_20206_() * 0.5) - sy;
            dz = t.m_20189_() - sz;
        }
        VoidOrb.eonFire(sl, this, sx, sy, sz, dx, dy, dz);
    }

    /**
     * Gives the guardian and every void creature within 12 blocks the same 240-tick effect at
     * amplifier 2. It then starts a light-scaled 600-call cooldown.
     */
    private void eonRoarNow() {
        DarkRoar.release(this);

        this.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 240, 2, false, true, true));
        java.util.List<LivingEntity> list =
                this.m_9236_().m_45976_(LivingEntity.class, this.m_20191_().m_82400_(12.0));
        for (int i = 0; i < list.size(); i++) {
            LivingEntity v = list.get(i);
            if (v == null || !v.m_6084_() || !VoidCreature.isVoid(v))
                continue;
            v.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 240, 2, false, true, true));
        }
        this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_12363_, SoundSource.HOSTILE, 1.4F, 0.6F);
        this.roarCd = eonCd(600);
    }

    /**
     * The weak and slow values are 1-based levels turned into amplifiers with max(0, n-1), so
     * level 1 means amplifier 0, and a zero level skips that effect. The heavy flag adds a 30
     * percent roll for both effects at amplifier 4 for 120 ticks.
     */
    private void eonDebuff(LivingEntity v, int inf, int infT, int weak, int weakT, int slow,
            int slowT, boolean heavy) {
        if (inf > 0 && infT > 0)
            VoidInfection.apply(this, v, inf, infT);
        if (weak > 0)
            v.m_7292_(new MobEffectInstance(MobEffects.f_19613_, weakT,
                    Math.max(0, weak - 1), false, true, true));
        if (slow > 0)
            v.m_7292_(new MobEffectInstance(MobEffects.f_19597_, slowT,
                    Math.max(0, slow - 1), false, true, true));
        if (heavy && this.f_19796_.m_188501_() < 0.3F) {
            v.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 120, 4, false, true, true));
            v.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 120, 4, false, true, true));
        }
    }

    /**
     * Checks run in order, and the first one that applies ends the call. Phase invulnerability
     * passes the hit to RadianceDamage.pierceRadiance instead. Then the excluded damage type is
     * refused. During a spin, projectiles are refused. Only after all of these is the dodge roll
     * made.
     */
    public boolean m_6469_(DamageSource src, float amt) {
        if (this.isPhaseInvulnerable() && !RadianceDamage.isRadiance(src)) {
            RadianceDamage.pierceRadiance(this, src, amt);
            return false;
        }
        if (src.m_276093_(DamageTypes.f_268612_))
            return false;
        if (st() == ST_SPIN && src.m_7640_() instanceof Projectile pr) {
            // A spin turns incoming projectiles back at 60 percent speed. For example, a velocity
            // of (1,0,0) becomes (-0.6,0,0).
            pr.m_20256_(pr.m_20184_().m_82490_(-0.6));
            pr.f_19864_ = true;
            return false;
        }

        // No dodge roll is made while the burn timer runs, for zero damage, or for radiance
        // sources. The chance comes from the tier and the ambient light.
        if (!this.m_9236_().m_5776_() && amt > 0 && this.eonBurnT <= 0
                && VoidCreature.canPhaseDodge(this) && !RadianceDamage.isRadiance(src)) {
            float ch = 0;
            ch = getVoidTier().computeDodgeChance(VoidTier.ambientLight(this));
            if (ch > 0 && this.f_19796_.m_188501_() < ch) {
                this.setPhaseInvulnTicksRemaining(getVoidTier().getDodgeInvulnTicks());
                VoidCreature.markPhaseDodge(this);
                this.onPhaseDodge();
                return false;
            }
        }
        return super.m_6469_(src, amt);
    }

    /**
     * The order of steps matters: spin and burn scaling first, then the small-hit reduction. For
     * example, 4 becomes 0.8, and 6 during a spin becomes 3.6 and then 0.72. A hit of exactly 5
     * passes through unreduced.
     */
    protected void m_6475_(DamageSource src, float amt) {
        if (st() == ST_SPIN)
            amt *= 0.6F;
        if (this.eonBurnT > 0)
            amt *= 2.0F;
        if (amt > 0 && amt < 5)
            amt /= 5.0F;
        super.m_6475_(src, amt);
    }

    /**
     * Both damage parts are scaled by eonAtkMul. Checking m_6084_ before and after the damage
     * means eonOnKill runs only when this call's damage took the victim from alive to dead.
     * f_19802_ is set to 0 on the victim before the damage.
     */
    private void eonHit(LivingEntity v, float phys, float tru) {
        if (v == null || !v.m_6084_() || VoidCreature.isVoid(v))
            return;
        if (v instanceof Player p && (p.m_7500_() || p.m_5833_()))
            return;
        float mul = eonAtkMul();
        v.f_19802_ = 0;
        boolean before = v.m_6084_();
        if (phys > 0)
            v.m_6469_(this.m_269291_().m_269333_(this), phys * mul);
        if (tru > 0)
            TrueDamageEntry.applyFrom(this, v, tru * mul);
        if (before && !v.m_6084_())
            eonOnKill(v);
    }

    /**
     * Uses the victim's final f_22284_ value. A victim with 20 has its value capped at the
     * guardian's missing health and passed to m_5634_, and adds 2 to eonStolen, up to the cap of
     * 20. Victims with no value or zero gain nothing.
     */
    private void eonOnKill(LivingEntity v) {
        float armor = 0;
        AttributeInstance ai = v.m_21051_(Attributes.f_22284_);
        if (ai != null)
            armor = (float) ai.m_22135_();
        if (armor <= 0)
            return;
        this.m_5634_(Math.min(armor, this.m_21233_() - this.m_21223_()));
        float steal = armor * 0.1F;
        if (steal > 0 && this.eonStolen < 20.0F) {
            this.eonStolen = Math.min(20.0F, this.eonStolen + steal);
            eonRefreshArmor();
        }
    }

    /**
     * The modifier is removed before being re-added, so calling this repeatedly (on load and after
     * each kill) keeps a single modifier equal to the current eonStolen.
     */
    private void eonRefreshArmor() {
        AttributeInstance a = this.m_21051_(Attributes.f_22284_);
        if (a == null)
            return;
        a.m_22120_(EON_STEAL);
        if (this.eonStolen > 0)
            a.m_22118_(new AttributeModifier(EON_STEAL, "sig_steal", this.eonStolen,
                    AttributeModifier.Operation.ADDITION));
    }

    /**
     * Runs only when the light level changed since the last call. The speed modifier is
     * MULTIPLY_TOTAL, so 2 penalty levels at 0.1 each give -0.2, leaving speed at 80 percent.
     */
    private void eonLight() {
        int light = VoidTier.ambientLight(this);
        if (light == this.lightCache)
            return;
        this.lightCache = light;
        VoidTier tier = getVoidTier();
        int lv = tier.lightPenaltyLevels(light);
        AttributeInstance sa = this.m_21051_(Attributes.f_22279_);
        if (sa != null) {
            sa.m_22120_(EON_SPD);
            if (lv > 0)
                sa.m_22118_(new AttributeModifier(EON_SPD, "sig_light_speed",
                        -lv * tier.getSpeedPenaltyPerLevel(),
                        AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
    }

    /**
     * One minus the penalty levels times the per-level penalty, floored at 0.2. For example, 2
     * levels at 0.15 give 0.7. Any throwable falls back to 1.0.
     */
    private float eonAtkMul() {
        try {
            int light = VoidTier.ambientLight(this);
            int lv = getVoidTier().lightPenaltyLevels(light);
            double pen = lv * getVoidTier().getSpeedAttackPenaltyPerLevel();
            double m = 1.0 - pen;
            if (m < 0.2)
                m = 0.2;
            return (float) m;
        } catch (Throwable ignored) {
        }
        return 1.0F;
    }

    /**
     * The base is scaled by the tier's light multiplier and rounded, then passed through
     * FuryBuff.cd. The result never drops below 1. For example, 400 with a multiplier of 1.5
     * becomes 600 before the FuryBuff step.
     */
    private int eonCd(int base) {
        int v = base;
        v = (int) Math.round(
                base * getVoidTier().computeTeleportCooldownMultiplier(VoidTier.ambientLight(this)));
        v = FuryBuff.cd(this, Math.max(1, v));
        return Math.max(1, v);
    }

    /**
     * Picks the nearest living entity within 64 blocks that is not void, not a creative or
     * spectator player, and not flagged by m_20147_. Beyond 18 blocks, m_142582_ must also pass.
     * Any exception is logged and yields no target.
     */
    private LivingEntity eonAcquire() {
        try {
            LivingEntity best = null;
            double bd = Double.MAX_VALUE;
            java.util.List<LivingEntity> list =
                    this.m_9236_().m_45976_(LivingEntity.class, this.m_20191_().m_82400_(64.0));
            for (int i = 0; i < list.size(); i++) {
                LivingEntity e = list.get(i);
                if (e == this || !e.m_6084_() || VoidCreature.isVoid(e))
                    continue;
                if (e instanceof Player p && (p.m_7500_() || p.m_5833_()))
                    continue;
                if (e.m_20147_())
                    continue;
                double d = this.m_20280_(e);
                if (d > 64.0 * 64.0)
                    continue;
                if (d > 18.0 * 18.0 && !this.m_142582_(e))
                    continue;
                if (d < bd) {
                    bd = d;
                    best = e;
                }
            }
            return best;
        } catch (Exception ignored) {
            EonLog.swallow("SilenceIronGuardian#3", ignored);
            return null;
        }
    }

    /**
     * True when the navigation returns a non-null result for the target with accuracy 1.
     * Exceptions count as no path.
     */
    private boolean eonHasPath(LivingEntity t) {
        try {
            return this.m_21573_().m_6570_(t, 1) != null;
        } catch (Exception ignored) {
            EonLog.swallow("SilenceIronGuardian#2", ignored);
            return false;
        }
    }

    /**
     * Breaks blocks in the entity's slightly widened box, from the feet layer up two layers.
     * Blocks whose collision top is at or below the feet are kept, so the floor survives. When the
     * target is at least 2 blocks lower with no path, the scan starts one layer down and the floor
     * is broken too, which lets it dig down.
     */
    private void eonBreakTouching(LivingEntity t) {
        if (this.ai - this.eonStepTick <= 6)
            return;
        boolean down = false;
        if (t != null) {
            boolean noPath = !eonHasPath(t);
            down = (this.m_20186_() - t.m_20186_() >= 2.0) && noPath;
        }
        AABB box = this.m_20191_().m_82377_(0.15, 0.0, 0.15).m_82363_(0, 0.1, 0);
        int yMin = net.minecraft.util.Mth.m_14107_(box.f_82289_);
        if (down)
            yMin -= 1;
        int yMax = yMin + 2;
        for (BlockPos bp : BlockPos.m_121976_(net.minecraft.util.Mth.m_14107_(box.f_82288_), yMin,
                net.minecraft.util.Mth.m_14107_(box.f_82290_),
                net.minecraft.util.Mth.m_14107_(box.f_82291_), yMax,
                net.minecraft.util.Mth.m_14107_(box.f_82293_))) {
            BlockState s = this.m_9236_().m_8055_(bp);
            if (s.m_60795_() || s.m_204336_(com.weldelio.registry.ModBlockTags.VOID))
                continue;
            VoxelShape shape = s.m_60812_(this.m_9236_(), bp);
            if (shape.m_83281_())
                continue;
            if (!down && (double) bp.m_123342_()
                    + shape.m_83297_(Direction.Axis.Y) <= this.m_20186_() + 0.001)
                continue;
            float h = s.m_60800_(this.m_9236_(), bp);
            if (h < 0.0F || h > 8.0F)
                continue;
            eonBreakWithVein(bp);
        }
    }

    /**
     * Scans a 13 by 9 by 13 box for light-emitting blocks with hardness from 0 to 0.5 and breaks
     * them. It has no per-call limit.
     */
    private void eonBreakLight() {
        BlockPos o = this.m_20183_();
        for (BlockPos p : BlockPos.m_121940_(o.m_7918_(-6, -4, -6), o.m_7918_(6, 4, 6))) {
            BlockState s = this.m_9236_().m_8055_(p);
            if (s.m_60795_() || s.getLightEmission(this.m_9236_(), p) <= 0)
                continue;
            float h = s.m_60800_(this.m_9236_(), p);
            if (h < 0.0F || h > 0.5F)
                continue;
            eonBreakWithVein(p);
        }
    }

    /**
     * The state is read before breaking so that JiranVeinBlock.placeAfterBreak sees what used to
     * be there. Reversing the two steps would pass it the post-break state instead.
     */
    private void eonBreakWithVein(BlockPos bp) {
        BlockState pre = this.m_9236_().m_8055_(bp);
        this.m_9236_().m_46953_(bp, false, this);
        JiranVeinBlock.placeAfterBreak(this.m_9236_(), bp, pre);
    }

    /**
     * Applies the same filters as the spin and touch breakers: it skips air, void-tagged blocks
     * and hardness outside 0 to 8.
     */
    public void tryBreakBlock(BlockPos pos) {
        BlockState s = this.m_9236_().m_8055_(pos);
        if (s.m_60795_())
            return;
        if (s.m_204336_(com.weldelio.registry.ModBlockTags.VOID))
            return;
        float h = s.m_60800_(this.m_9236_(), pos);
        if (h < 0.0F || h > 8.0F)
            return;
        eonBreakWithVein(pos);
    }

    /**
     * Yaw turns at most 32 degrees per call. Moving toward +z gives atan2(1,0)=90 degrees, so a
     * wanted yaw of 0. If more than 100 degrees still remain, it only turns. Otherwise speed
     * scales by the cosine of the remaining angle, floored at 0.5, so 60 degrees leaves half
     * speed.
     */
    private void eonWalk(double tx, double tz, double spd) {
        double dx = tx - this.m_20185_();
        double dz = tz - this.m_20189_();
        double len = Math.sqrt(dx * dx + dz * dz);
        if (len < 0.001)
            return;
        double ux = dx / len;
        double uz = dz / len;

        float eonWant = (float) (Math.atan2(uz, ux) * (180.0 / Math.PI)) - 90.0F;
        float eonDiff = net.minecraft.util.Mth.m_14177_(eonWant - this.m_146908_());
        float eonLim = 32.0F;
        if (eonDiff > eonLim)
            eonDiff = eonLim;
        if (eonDiff < -eonLim)
            eonDiff = -eonLim;
        float eonNy = this.m_146908_() + eonDiff;
        this.m_146922_(eonNy);
        this.m_5616_(eonNy);
        this.f_20883_ = eonNy;
        float eonFD = net.minecraft.util.Mth.m_14177_(eonWant - this.m_146908_());
        if (eonFD > 100.0F || eonFD < -100.0F)
            return;

        double eonSpd = Math.max(0.5, Math.cos((eonFD) * Math.PI / 180.0));

        // When a hazard lies ahead, the heading is blended toward a perpendicular whose side flips
        // with the parity of f_19797_, then normalised.
        if (eonHazardAhead(ux, uz)) {
            double eonH = (this.f_19797_ % 2 == 0 ? 1.0 : -1.0);
            double eonNx = -uz * eonH, eonNz = ux * eonH;
            double eonL207 = Math.sqrt(eonNx * eonNx + eonNz * eonNz);
            if (eonL207 > 0.001) {
                ux = ux * 0.35 + (eonNx / eonL207) * 0.9;
                uz = uz * 0.35 + (eonNz / eonL207) * 0.9;
                double eonL2207 = Math.sqrt(ux * ux + uz * uz);
                if (eonL2207 > 0.001) {
                    ux /= eonL2207;
                    uz /= eonL2207;
                }
            }
        }
        // Heading changes still apply when neither m_20096_ nor m_20069_ holds, but velocity is
        // left alone.
        if (!this.m_20096_() && !this.m_20069_())
            return;
        // When blocked horizontally, a step-up is tried on even ticks. Otherwise it slides
        // sideways, always to the same side for a given guardian.
        if (this.f_19862_) {
            if (this.ai % 2 == 0 && eonTryStep(ux, uz))
                return;

            double side = ((this.m_20148_().hashCode() & 1) == 0 ? 1 : -1);
            double nx = -uz * side;
            double nz = ux * side;
            ux = ux * 0.45 + nx * 0.85;
            uz = uz * 0.45 + nz * 0.85;
            double l2 = Math.sqrt(ux * ux + uz * uz);
            if (l2 > 0.001) {
                ux /= l2;
                uz /= l2;
            }
        }

        // Velocity eases 35 percent of the way toward the goal on each call. From rest with a goal
        // of 0.35, the first call gives 0.1225.
        Vec3 dmH = this.m_20184_();
        double tvxH = ux * spd * eonSpd, tvzH = uz * spd * eonSpd;
        this.m_20334_(dmH.f_82479_ + (tvxH - dmH.f_82479_) * 0.35, dmH.f_82480_,
                dmH.f_82481_ + (tvzH - dmH.f_82481_) * 0.35);
        if (this.ai % 3 == 0)
            this.f_19864_ = true;
    }

    /**
     * Probes the column 1.05 blocks ahead, from one layer below the feet to five above. It takes
     * the highest collision top not more than 3.5 above the feet. For example, with feet at 64.0
     * and a full block at y=65, the top is 66 and the rise is 2, which is inside the allowed 0.55
     * to 3.5. The step happens only if the moved box is free.
     */
    private boolean eonTryStep(double ux, double uz) {
        try {
            if (ux * ux + uz * uz < 1.0E-6)
                return false;
            net.minecraft.world.level.Level lv = this.m_9236_();

            double nx = this.m_20185_() + ux * 1.05;
            double nz = this.m_20189_() + uz * 1.05;
            int x0 = net.minecraft.util.Mth.m_14107_(nx);
            int z0 = net.minecraft.util.Mth.m_14107_(nz);

            int base = net.minecraft.util.Mth.m_14107_(this.m_20186_() + 0.2);
            double bestTop = Double.NEGATIVE_INFINITY;
            boolean found = false;
            for (int dy = -1; dy <= 5; dy++) {
                BlockPos bp = new BlockPos(x0, base + dy, z0);
                BlockState s = lv.m_8055_(bp);
                if (s.m_60795_())
                    continue;
                VoxelShape sh = s.m_60812_(lv, bp);
                if (sh.m_83281_())
                    continue;
                double top = bp.m_123342_() + sh.m_83297_(Direction.Axis.Y);

                if (top > this.m_20186_() + 3.5)
                    continue;
                if (!found || top > bestTop) {
                    bestTop = top;
                    found = true;
                }
            }
            if (!found)
                return false;
            double rise = bestTop - this.m_20186_();

            if (rise < 0.55 || rise > 3.5)
                return false;
            AABB test = this.m_20191_().m_82386_(nx - this.m_20185_(), rise, nz - this.m_20189_());
            if (!lv.m_45756_((Entity) this, test))
                return false;

            // The entity is moved straight onto the top. Vertical velocity and f_19789_ are
            // cleared, and eonStepTick is recorded so the breakers pause for 6 calls.
            this.m_6034_(nx, bestTop, nz);
            Vec3 dm = this.m_20184_();
            this.m_20334_(dm.f_82479_, 0, dm.f_82481_);
            this.f_19789_ = 0.0F;
            this.eonStepTick = this.ai;
            return true;
        } catch (Exception t) {
            EonLog.swallow("SilenceIronGuardian#1", t);
            return false;
        }
    }

    /**
     * Turns at most maxDeg toward the point, using the same yaw convention as eonWalk. It also
     * aims the look control at the point at eye height.
     */
    private void eonFace(double tx, double tz, float maxDeg) {
        double dx = tx - this.m_20185_();
        double dz = tz - this.m_20189_();
        if (dx * dx + dz * dz < 1.0E-6)
            return;
        float want = (float) (Mth.m_14136_(dz, dx) * (180.0 / Math.PI)) - 90.0F;
        float diff = net.minecraft.util.Mth.m_14177_(want - this.m_146908_());
        if (diff > maxDeg)
            diff = maxDeg;
        if (diff < -maxDeg)
            diff = -maxDeg;
        float ny = this.m_146908_() + diff;
        this.m_146922_(ny);
        this.m_5616_(ny);
        this.f_20883_ = ny;
        this.m_21563_().m_24946_(tx, this.m_20188_(), tz);
    }

    /**
     * Every 60 to 139 calls a new point 8 blocks away in a random direction is chosen. Getting
     * within 2 blocks (squared distance under 4) clears it to 0,0, the value that means no point,
     * until the countdown picks again.
     */
    private void eonWander() {
        if (--this.wan <= 0) {
            this.wan = 60 + this.f_19796_.m_188503_(80);
            double a = this.f_19796_.m_188500_() * Math.PI * 2.0;
            this.wx = this.m_20185_() + Math.cos(a) * 8.0;
            this.wz = this.m_20189_() + Math.sin(a) * 8.0;
        }
        if (this.wx == 0 && this.wz == 0)
            return;
        if (this.m_20275_(this.wx, this.m_20186_(), this.wz) < 4.0)
            this.wx = this.wz = 0;
        else
            eonWalk(this.wx, this.wz, 0.21);
    }

    /**
     * Returns the live list that eonSpinTrailTick adds to and trims.
     */
    public java.util.List<EonTrailSample> eonTrailSamples199() {
        return this.eonTrail;
    }

    /**
     * One trail point: position, yaw and wall-clock milliseconds at capture.
     */
    public static final class EonTrailSample {
        public final double x, y, z;
        public final float yaw;
        public final long time;

        public EonTrailSample(double x, double y, double z, float yaw, long time) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.yaw = yaw;
            this.time = time;
        }
    }

    /**
     * Samples on every second client spin call, and only when the entity moved more than 0.1
     * blocks or no sample exists yet. The list is trimmed from the front to keep the newest 6.
     */
    private void eonSpinTrailTick() {
        this.eonTrailTick++;
        if ((this.eonTrailTick & 1) != 0)
            return;
        long now = System.currentTimeMillis();
        boolean first = Double.isNaN(this.eonTrailLx);
        double dx = this.m_20185_() - this.eonTrailLx;
        double dy = this.m_20186_() - this.eonTrailLy;
        double dz = this.m_20189_() - this.eonTrailLz;
        double l2 = dx * dx + dy * dy + dz * dz;
        float yd = 0f;
        yd = Math.abs(net.minecraft.util.Mth.m_14177_(this.m_146908_() - this.eonTrailLyaw));
        if (first || l2 > 0.01D) {
            this.eonTrailLx = this.m_20185_();
            this.eonTrailLy = this.m_20186_();
            this.eonTrailLz = this.m_20189_();
            this.eonTrailLyaw = this.m_146908_();
            this.eonTrail.add(new EonTrailSample(this.m_20185_(), this.m_20186_(),
                    this.m_20189_(), this.m_146908_(), now));
            while (this.eonTrail.size() > 6)
                this.eonTrail.remove(0);
        }
    }

    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.eonCache;
    }

    public void registerControllers(AnimatableManager.ControllerRegistrar c) {
        c.add(new AnimationController(this, "main", 0, this::eonPred));
    }

    /**
     * Attack states override movement. During a spin the idle animation shows until DATA_T reaches
     * 40, and the spin animation plays after that. walk_link plays while the walk-in timer runs
     * unless a spin ended within the last 20 calls. Otherwise any horizontal motion above 0.0001
     * squared picks walk, and stillness picks idle.
     */
    private PlayState eonPred(AnimationState<SilenceIronGuardian> stt) {
        byte s = st();
        if (s == ST_SPIN) {
            if (this.f_19804_.m_135370_(DATA_T) >= 40)
                stt.getController().setAnimation(A_SPIN);
            else
                stt.getController().setAnimation(A_IDLE);
            return PlayState.CONTINUE;
        }
        if (s == ST_ORB) {
            stt.getController().setAnimation(A_ORB);
            return PlayState.CONTINUE;
        }
        if (s == ST_UPPER) {
            stt.getController().setAnimation(A_UPPER);
            return PlayState.CONTINUE;
        }
        if (s == ST_SLAM) {
            stt.getController().setAnimation(A_SLAM);
            return PlayState.CONTINUE;
        }
        if (eonWalkInT > 0 && eonSpinEndCd <= 0) {
            stt.getController().setAnimation(A_WALK_IN);
            return PlayState.CONTINUE;
        }
        if (this.m_20184_().m_165925_() > 0.0001) {
            stt.getController().setAnimation(A_WALK);
            return PlayState.CONTINUE;
        }
        stt.getController().setAnimation(A_IDLE);
        return PlayState.CONTINUE;
    }
}
