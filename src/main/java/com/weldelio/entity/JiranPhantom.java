/*
 * Drives a flying void mob through a five-state cycle kept in synched entity data, so both sides
 * see the same state: cruise, charge, dash, lift and stun. On the server, m_8107_ runs the state
 * machine. eonTimer is the step counter shared by all states, and each transition resets it. The
 * client side only spawns wing particles. Every twentieth update refreshes the ground height and
 * the target; ground height sets cruise altitude, and block light via eonBright decides whether
 * the mob hunts at all. registerControllers reads EON_STATE and EON_DIR to pick animations, and
 * m_6469_ adds a random phase dodge against non-radiance damage.
 */
package com.weldelio.entity;

import com.weldelio.combat.EonPhaseDodgeFx;
import com.weldelio.combat.RadianceDamage;
import com.weldelio.combat.VoidCreature;
import com.weldelio.combat.VoidInfection;
import com.weldelio.combat.VoidTier;
import com.weldelio.util.EonLog;
import com.weldelio.util.vx.TrueDamageEntry;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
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
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Jiran Phantom — a flying void creature that circles its target high above
 * the ground, then charges and dashes through it, infecting what it hits.
 * A raised shield stuns it.
 */
public class JiranPhantom extends Monster implements GeoEntity, VoidCreature {

    public static final String EONM355 = "EONM355PHANTOM";

    // --- synched state ---
    private static final EntityDataAccessor<Integer> EON_STATE = SynchedEntityData.m_135353_(
            JiranPhantom.class, EntityDataSerializers.f_135028_);
    /**
     * Remaining phase-invulnerability count, synched so getPhaseInvulnTicksRemaining gives the
     * same answer on both sides; a successful dodge sets it to 14.
     */
    private static final EntityDataAccessor<Integer> DATA_PHASE = SynchedEntityData.m_135353_(JiranPhantom.class,
            EntityDataSerializers.f_135028_);
    /**
     * Vertical direction of the current charge or dash: 2 when the target is more than 4 blocks
     * above, 0 when more than 4 below, 1 otherwise or with no target.
     */
    private static final EntityDataAccessor<Integer> EON_DIR = SynchedEntityData.m_135353_(
            JiranPhantom.class, EntityDataSerializers.f_135028_);
    /**
     * State codes stored in EON_STATE; the numeric values are what gets saved to NBT, so changing
     * them alters how saved mobs reload.
     */
    private static final int ST_CRUISE = 0;
    private static final int ST_CHARGE = 1;
    private static final int ST_DASH = 2;
    private static final int ST_LIFT = 3;
    private static final int ST_STUN = 4;
    /**
     * Cruise loops its animation; the others play once and are re-selected each frame by the
     * controller while their state lasts.
     */
    private static final RawAnimation A_CRUISE = RawAnimation.begin().thenLoop("fly_idle");
    private static final RawAnimation A_LIFT = RawAnimation.begin().thenPlay("fly_up");
    private static final RawAnimation A_CHARGE_UP = RawAnimation.begin().thenPlay("charge_up");
    private static final RawAnimation A_CHARGE_H = RawAnimation.begin().thenPlay("charge_horiz");
    private static final RawAnimation A_CHARGE_DN = RawAnimation.begin().thenPlay("charge_down");
    private static final RawAnimation A_DASH_UP = RawAnimation.begin().thenPlay("dash_up");
    private static final RawAnimation A_DASH_H = RawAnimation.begin().thenPlay("dash_horiz");
    private static final RawAnimation A_DASH_DN = RawAnimation.begin().thenPlay("dash_down");
    private static final double SPEED_LIFT = 0.5;
    private static final double SPEED_DASH = 0.5;
    private static final double SPEED_CRUISE = 0.16;
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache((GeoEntity) this);
    /**
     * Counts server updates spent in the current state; incremented before the state dispatch, so
     * a state that checks >= 40 lasts exactly 40 updates after its reset.
     */
    private int eonTimer = 0;
    /**
     * Updates left before cruising starts a charge; starts at 40, later re-rolled to 200 plus a
     * random draw, and persisted in NBT.
     */
    private int eonCd = 40;
    /**
     * After a dash hit, blocks further hits for 20 updates, so one 40-update dash can land at most
     * two hits.
     */
    private int eonHitCd = 0;

    public JiranPhantom(EntityType<? extends JiranPhantom> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
        this.f_21342_ = new FlyingMoveControl(this, 20, true);
        this.f_21344_ = new FlyingPathNavigation(this, level);
        // Random starting orbit angle keeps freshly spawned phantoms from all heading for the same
        // point on their circles.
        this.eonAngle = level.f_46441_.m_188500_() * Math.PI * 2.0;
        this.f_21364_ = 8;
    }

    @Override
    protected void m_8099_() {
        // Retaliation outranks hunting players; eonFindTarget also replaces the target
        // independently every twentieth update.
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this, new Class[0]));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal(this, Player.class, true));
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_().m_22268_(Attributes.f_22276_, 25.0).m_22268_(Attributes.f_22284_, 5.0)
                .m_22268_(Attributes.f_22281_, 15.0).m_22268_(Attributes.f_22279_, 0.1D)
                .m_22268_(Attributes.f_22280_, 0.1D).m_22268_(Attributes.f_22277_, 52.0)
                .m_22268_(Attributes.f_22278_, 0.3D);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Defaults are cruise, horizontal direction and no phase invulnerability.
        this.f_19804_.m_135372_(EON_STATE, 0);
        this.f_19804_.m_135372_(EON_DIR, 1);
        this.f_19804_.m_135372_(DATA_PHASE, 0);
    }

    private int eonPhaseTicks = 0;
    private int phaseDodgeCd = 0;

    @Override
    public VoidTier getVoidTier() {
        return VoidTier.LOW;
    }

    @Override
    public int getPhaseInvulnTicksRemaining() {
        return this.f_19804_.m_135370_(DATA_PHASE).intValue();
    }

    @Override
    public void setPhaseInvulnTicksRemaining(int ticks) {
        this.f_19804_.m_135381_(DATA_PHASE, Integer.valueOf(ticks));
    }

    public int eonState() {
        return this.f_19804_.m_135370_(EON_STATE).intValue();
    }

    private void eonSetState(int s) {
        this.f_19804_.m_135381_(EON_STATE, Integer.valueOf(s));
    }

    public int eonDir() {
        return this.f_19804_.m_135370_(EON_DIR).intValue();
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Only state and charge cooldown persist; a mob saved mid-dash reloads in ST_DASH with
        // eonTimer 0 and dashes for a full 40 updates again.
        tag.m_128405_("EonState355", eonState());
        tag.m_128405_("EonCd355", this.eonCd);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        eonSetState(tag.m_128451_("EonState355"));
        this.eonCd = tag.m_128451_("EonCd355");
    }

    // ---------------------------------------------------------------
    // Flight: ground height scan, climbing, orbiting and group cohesion.
    // ---------------------------------------------------------------
    private double eonAngle = 0.0;
    /**
     * Y just above the first solid, fluid-free block under the mob; stays -1.0 until eonScanGround
     * first runs.
     */
    private double eonGroundY = -1.0;
    private boolean eonGroundKnown = false;
    private int eonOrbitTick = 0;

    /**
     * Height above scanned ground, e.g. at Y 100 over ground 64 this returns 36.
     */
    public double eonHeight() {
        // Until the first scan has run, 999 stands for "height unknown".
        if (!this.eonGroundKnown) return 999.0;
        return this.m_20186_() - this.eonGroundY;
    }

    /**
     * Walks down the mob's own column up to 80 blocks, stopping at the level's lower limit, and
     * takes the first block whose state is not m_60795_ and whose fluid state is m_76178_.
     * Example: at Y 120 with the first match at 70, eonGroundY becomes 71.
     */
    private void eonScanGround() {
        // Set before scanning so the fallback values below also count as known.
        this.eonGroundKnown = true;
        try {
            BlockPos.MutableBlockPos mp = new BlockPos.MutableBlockPos(this.m_146903_(), this.m_146904_(),
                    this.m_146907_());
            int low = this.m_9236_().m_141937_();
            for (int i = 0; i < 80; i++) {
                BlockPos p = new BlockPos(mp.m_123341_(), this.m_146904_() - i, mp.m_123343_());
                if (p.m_123342_() <= low) break;
                BlockState st = this.m_9236_().m_8055_(p);
                if (!st.m_60795_() && st.m_60819_().m_76178_()) {
                    this.eonGroundY = p.m_123342_() + 1.0;
                    return;
                }
            }
            // Nothing found within 80 blocks: assume ground 40 below, not under the level floor;
            // at Y 120 that gives 80.
            this.eonGroundY = Math.max(low, this.m_20186_() - 40.0);
        } catch (Throwable ig) {
            // Any failure during the scan assumes ground 20 blocks below the current Y.
            this.eonGroundY = this.m_20186_() - 20.0;
        }
    }

    private boolean eonBright() {
        try {
            // Light above 8 counts as bright; the mob then drops its target and flies higher.
            return this.m_9236_().m_46803_(this.m_20183_()) > 8;
        } catch (Exception ig) {
            EonLog.swallow("JiranPhantom#1", ig);
            // A failed light lookup is logged and treated as dark, so hunting continues.
            return false;
        }
    }

    /**
     * Random offset is redrawn on every call, so the goal height jitters: 30–40 above ground when
     * bright, 24–35 when dark.
     */
    private double eonTargetHeight() {
        double base = this.eonGroundY;
        if (eonBright()) return base + 30.0 + this.m_217043_().m_188500_() * 10.0;
        return base + 24.0 + this.m_217043_().m_188500_() * 11.0;
    }

    private void eonClimbTo(double targetY, double speed) {
        // Adjusts vertical speed only when f_19797_ is a multiple of 5; within 0.8 blocks of the
        // goal it leaves speed alone.
        if (this.f_19797_ % 5 != 0) return;
        double dy = targetY - this.m_20186_();
        if (Math.abs(dy) < 0.8) return;
        Vec3 v = this.m_20184_();
        // Climb step is capped by speed and scales with distance: dy 10 at speed 0.06 adds 0.036
        // upward; dy 3 at speed 0.5 gives min(0.5, 0.24)·0.6 = 0.144, on top of 70% of the old
        // vertical speed.
        double add = Math.min(speed, Math.abs(dy) * 0.08);
        this.m_20334_(v.f_82479_, v.f_82480_ * 0.7 + Math.signum(dy) * add * 0.6, v.f_82481_);
    }

    private void eonOrbit(double cx, double cz, double radius, double speed) {
        // 0.03 radians per call means a full circle takes about 209 calls.
        this.eonAngle += 0.03;
        double px = cx + Math.cos(this.eonAngle) * radius;
        double pz = cz + Math.sin(this.eonAngle) * radius;
        Vec3 want = new Vec3(px - this.m_20185_(), 0.0, pz - this.m_20189_());
        // Skips normalising when already on the circle point, avoiding a zero-length vector.
        if (want.m_82556_() > 1.0E-4) want = want.m_82541_().m_82490_(speed);
        Vec3 v = this.m_20184_();
        // Horizontal only: keeps 80% of current velocity and adds 35% of the desired 'speed'
        // vector; vertical speed is left to eonClimbTo.
        this.m_20334_(v.f_82479_ * 0.8 + want.f_82479_ * 0.35, v.f_82480_, v.f_82481_ * 0.8 + want.f_82481_ * 0.35);
    }

    /** Keeps near the closest living skimmer; without one, keeps near other Jiran phantoms. */
    private void eonGroup() {
        // Picks the nearest living ShadowSkimPhantom within a 24-block inflated box as leader.
        ShadowSkimPhantom eonLead = null; double eonLeadD = java.lang.Double.MAX_VALUE;
        for (ShadowSkimPhantom sk : this.m_9236_().m_45976_(ShadowSkimPhantom.class, this.m_20191_().m_82400_(24.0))) {
            if (sk == null || !sk.m_6084_()) continue;
            double dd = this.m_20280_(sk); if (dd < eonLeadD) { eonLeadD = dd; eonLead = sk; }
        }
        if (eonLead != null) {
            double dxL = eonLead.m_20185_() - this.m_20185_();
            double dzL = eonLead.m_20189_() - this.m_20189_();
            double dL = Math.sqrt(dxL * dxL + dzL * dzL);
            Vec3 vL = this.m_20184_();
            // Beyond 10 blocks horizontally it drifts toward the leader by 0.02; under 4 it pushes
            // away by 0.05; between, no change. Finding a leader skips the phantom grouping below.
            if (dL > 10.0 && dL > 0.01) this.m_20334_(vL.f_82479_ + (dxL / dL) * 0.02, vL.f_82480_, vL.f_82481_ + (dzL / dL) * 0.02);
            else if (dL < 4.0 && dL > 0.01) this.m_20334_(vL.f_82479_ - (dxL / dL) * 0.05, vL.f_82480_, vL.f_82481_ - (dzL / dL) * 0.05);
            return;
        }
        // The returned list includes this mob, hence the size check and the self skip.
        List<JiranPhantom> all = this.m_9236_().m_45976_(JiranPhantom.class, this.m_20191_().m_82400_(24.0));
        if (all.size() <= 1) return; // no other Jiran phantom nearby
        double ax = 0.0, az = 0.0; int n = 0;
        for (JiranPhantom o : all) { if (o == this) continue; ax += o.m_20185_(); az += o.m_20189_(); n++; }
        if (n == 0) return;
        ax /= n; az /= n;
        // Horizontal distance to the centroid of the other phantoms; with others at x 0 and x 20
        // and self at x 10 on the same z, d is 0 and the 0.01 guard avoids dividing by it.
        double d = Math.sqrt((ax - this.m_20185_()) * (ax - this.m_20185_()) + (az - this.m_20189_()) * (az - this.m_20189_()));
        Vec3 v = this.m_20184_();
        if (d > 10.0) this.m_20334_(v.f_82479_ + ((ax - this.m_20185_()) / d) * 0.02, v.f_82480_, v.f_82481_ + ((az - this.m_20189_()) / d) * 0.02);
        else if (d < 4.0 && d > 0.01) this.m_20334_(v.f_82479_ - ((ax - this.m_20185_()) / d) * 0.05, v.f_82480_, v.f_82481_ - ((az - this.m_20189_()) / d) * 0.05);
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // Runs on both sides before the client/server split so the synched invulnerability counter
        // is advanced everywhere.
        tickPhaseInvuln();
        if (this.m_9236_().m_5776_()) {
            eonWings();
            return;
        }
        this.eonTimer++;
        // Ground and target are refreshed only when f_19797_ is a multiple of 20, so eonGroundY
        // stays -1.0 until the first such update.
        if (this.f_19797_ % 20 == 0) {
            eonScanGround();
            eonFindTarget();
        }
        if (this.eonHitCd > 0) this.eonHitCd--;
        if (phaseDodgeCd > 0) phaseDodgeCd--;

        // Target and light are read once before dispatch; later clearing of the target in cruise
        // does not change t for this update.
        LivingEntity t = this.m_5448_();
        boolean bright = eonBright();
        int st = eonState();

        // Stun holds the mob still until eonTimer reaches 80, then returns to cruise without
        // lifting.
        if (st == ST_STUN) {
            this.m_20334_(0.0, 0.0, 0.0); // stopped + stunned (no gravity anyway)
            if (this.eonTimer >= 80) {
                this.eonTimer = 0;
                eonSetState(ST_CRUISE);
            }
            return;
        }

        // During charge, velocity decays by 15% per update; after 15 updates the dash begins
        // toward the current target, which may be null.
        if (st == ST_CHARGE) {
            this.m_20256_(this.m_20184_().m_82490_(0.85));
            if (this.eonTimer >= 15) {
                this.eonTimer = 0;
                eonDashStart(t);
            }
            return;
        }
        // The dash lasts 40 updates regardless of hits, then the mob lifts.
        if (st == ST_DASH) {
            eonDashTick(t, bright);
            if (this.eonTimer >= 40) {
                this.eonTimer = 0;
                eonSetState(ST_LIFT);
            }
            return;
        }
        // Lift climbs with a cap of 0.5 and moves itself, because it returns before the shared
        // move below; it ends on the 21st update, when eonTimer exceeds 20.
        if (st == ST_LIFT) {
            double want = eonTargetHeight();
            eonClimbTo(want, 0.5);
            this.m_6478_(MoverType.SELF, this.m_20184_());
            if (this.eonTimer > 20) {
                this.eonTimer = 0;
                eonSetState(ST_CRUISE);
            }
            return;
        }

        // ---- ST_CRUISE: orbit + climb. Seek when occupied; wander/linger when idle. ----
        eonGroup();
        // Bright light drops the target every update, and the check below uses bright too, so a
        // target read earlier is ignored.
        if (bright) this.m_6710_(null);
        if (t != null && !bright) {
            double hx = t.m_20185_(), hz = t.m_20189_();
            double hd = Math.sqrt((this.m_20185_() - hx) * (this.m_20185_() - hx)
                    + (this.m_20189_() - hz) * (this.m_20189_() - hz));
            // Orbit radius keeps the current horizontal distance only between 12 and 25; e.g.
            // distance 20 orbits at 20, while 8 or 30 both orbit at 18.
            double wantR = (hd < 12.0) ? 18.0 : (hd > 25.0) ? 18.0 : hd;
            eonOrbit(hx, hz, wantR, 0.16);
            // Cruise altitude is at least 9 blocks above the target even if ground-based height is
            // lower.
            double want = Math.max(eonTargetHeight(), t.m_20186_() + 9.0);
            eonClimbTo(want, 0.06);
            // The charge cooldown only counts down while circling a target in the dark.
            this.eonCd--;
            if (this.eonCd <= 0) {
                this.eonCd = 200 + this.m_217043_().m_188503_(41);
                // Returns before the move and damping, so charge-state damping starts on the next
                // update.
                eonBeginCharge(t);
                return;
            }
        } else {
            // Idle wander: every 160 idle updates picks a random angle; orbiting a circle centred
            // on itself makes it head toward that angle while slowly turning.
            if ((this.eonOrbitTick++) % 160 == 0) this.eonAngle = this.m_217043_().m_188500_() * Math.PI * 2.0;
            eonOrbit(this.m_20185_(), this.m_20189_(), 16.0, 0.16);
            eonClimbTo(eonTargetHeight(), 0.05);
        }
        this.m_6478_(MoverType.SELF, this.m_20184_());
        eonFace();
        // Overall damping of 7% per update keeps the small orbit and grouping nudges from
        // accumulating.
        this.m_20256_(this.m_20184_().m_82490_(0.93));
    }

    /**
     * Direction from target height difference; with no target it charges horizontally. The loud
     * volume of 4.0 makes the wind-up audible from afar.
     */
    private void eonBeginCharge(LivingEntity t) {
        double dy = (t == null) ? 0.0 : (t.m_20186_() - this.m_20186_());
        int dir = (dy > 4.0) ? 2 : (dy < -4.0) ? 0 : 1;
        this.f_19804_.m_135381_(EON_DIR, Integer.valueOf(dir));
        eonSetState(ST_CHARGE);
        this.eonTimer = 0;
        this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_12227_, SoundSource.HOSTILE, 4.0f, 0.7f);
    }

    /**
     * Direction is recomputed because the target may have moved during the 15-update charge; the
     * 80-update effect applied here is one of those eonHit removes on stun.
     */
    private void eonDashStart(LivingEntity t) {
        double dy = (t == null) ? 0.0 : (t.m_20186_() - this.m_20186_());
        int dir = (dy > 4.0) ? 2 : (dy < -4.0) ? 0 : 1;
        this.f_19804_.m_135381_(EON_DIR, Integer.valueOf(dir));
        eonSetState(ST_DASH);
        this.eonTimer = 0;
        this.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 80, 3, false, false));
        this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_12232_, SoundSource.HOSTILE, 1.2f, 0.7f);
    }

    /**
     * Aims at the target's position raised by 0.5, or along the current look direction without a
     * target.
     */
    private void eonDashTick(LivingEntity t, boolean bright) {
        Vec3 aim;
        if (t != null)
            aim = new Vec3(t.m_20185_() - this.m_20185_(), (t.m_20186_() + 0.5) - this.m_20186_(),
                    t.m_20189_() - this.m_20189_());
        else {
            Vec3 look = this.m_20154_();
            aim = new Vec3(look.f_82479_, look.f_82480_, look.f_82481_);
        }
        // Aim is scaled to length 0.5 and blended 65% into velocity each update, so the dash homes
        // in quickly.
        if (aim.m_82556_() > 1.0E-4) aim = aim.m_82541_().m_82490_(0.5);
        Vec3 cur = this.m_20184_();
        this.m_20334_(cur.f_82479_ * 0.35 + aim.f_82479_ * 0.65,
                cur.f_82480_ * 0.35 + aim.f_82480_ * 0.65,
                cur.f_82481_ * 0.35 + aim.f_82481_ * 0.65);
        this.m_6478_(MoverType.SELF, this.m_20184_());
        eonFace();
        eonFace();
        // Hits when squared distance is under 9, i.e. within 3 blocks, and the hit cooldown has
        // expired.
        if (t != null && this.eonHitCd <= 0 && this.m_20280_(t) < 9.0) eonHit(t);
    }

    private void eonHit(LivingEntity t) {
        // The stun branch deals no damage and sets no hit cooldown; it strips the two effects,
        // stops the mob and switches to ST_STUN for 80 updates.
        if (t instanceof Player pl && pl.m_21254_()) {
            this.m_21195_(MobEffects.f_19606_); this.m_21195_(MobEffects.f_19617_);
            eonSetState(ST_STUN); this.eonTimer = 0; this.m_20256_(Vec3.f_82478_);
            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_12346_, SoundSource.HOSTILE, 1.4f, 0.7f);
            return;
        }
        this.eonHitCd = 20;
        float lm = VoidTier.lightAttackMultiplier(this);
        t.f_19802_ = 0;
        // Base damages, 12 normal and 2 through TrueDamageEntry, are both scaled by the same
        // lightAttackMultiplier.
        t.m_6469_(this.m_269291_().m_269333_(this), 12.0f * lm);
        TrueDamageEntry.applyFrom(this, t, 2.0f * lm);
        // Each hit also applies void infection (1, 400) and a 200-update effect at amplifier 1.
        VoidInfection.apply(t, 1, 400);
        t.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 200, 1, false, true));
        this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_12228_, SoundSource.HOSTILE, 1.2f, 0.7f);
    }

    private void eonWings() {
        // Every fourth f_19797_ value, two particles 1.6 blocks either side along world X, not
        // rotated with the mob's yaw, and 0.175 above its Y.
        if (this.f_19797_ % 4 != 0) return;
        double s = 0.7;
        this.m_9236_().m_7106_(ParticleTypes.f_123757_, this.m_20185_() - 1.6, this.m_20186_() + 0.25 * s, this.m_20189_(), 0.0, -0.01, 0.0);
        this.m_9236_().m_7106_(ParticleTypes.f_123757_, this.m_20185_() + 1.6, this.m_20186_() + 0.25 * s, this.m_20189_(), 0.0, -0.01, 0.0);
    }

    /**
     * Keeps a living, non-void current target. Otherwise picks the nearest living entity within 52
     * blocks, compared by squared distance below 2704, skipping itself, void creatures, its own
     * entity type and players reporting m_7500_ or m_5833_. With no candidate the target becomes
     * null.
     */
    private void eonFindTarget() {
        if (eonBright()) { this.m_6710_(null); return; }
        LivingEntity cur = this.m_5448_();
        if (cur != null && cur.m_6084_() && !(cur instanceof VoidCreature)) return;
        LivingEntity best = null; double bd = 52 * 52;
        for (LivingEntity le : this.m_9236_().m_45976_(LivingEntity.class, this.m_20191_().m_82400_(52))) {
            if (le == this || !le.m_6084_()) continue;
            if (le instanceof VoidCreature) continue; // never void mobs
            if (le instanceof Player pl && (pl.m_7500_() || pl.m_5833_())) continue;
            if (le.m_6095_() == this.m_6095_()) continue;
            double d = this.m_20280_(le);
            if (d < bd) { bd = d; best = le; }
        }
        this.m_6710_(best);
    }

    /**
     * Outside cruise it faces the target; in cruise it faces its horizontal velocity and keeps its
     * yaw when nearly still.
     */
    private void eonFace() {
        LivingEntity tg = this.m_5448_();
        double vx, vz;
        if (tg != null && eonState() != ST_CRUISE) { vx = tg.m_20185_() - this.m_20185_(); vz = tg.m_20189_() - this.m_20189_(); }
        else { vx = this.m_20184_().f_82479_; vz = this.m_20184_().f_82481_; }
        if (vx * vx + vz * vz < 1.0E-4) return;
        // The 90-degree offset maps atan2 to yaw: moving only in +z gives atan2 = 90°, so yaw 0.
        float yaw = (float) Math.toDegrees(Math.atan2(vz, vx)) - 90.0f;
        this.m_146922_(yaw); this.f_20883_ = yaw; this.f_20885_ = yaw;
    }

    /**
     * Radiance damage bypasses both phase invulnerability and the dodge roll.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        boolean radiance = false;
        radiance = RadianceDamage.isRadiance(source);
        if (isPhaseInvulnerable() && !radiance) return false;
        // A dodge needs canPhaseDodge and a draw below 35 out of 100; it cancels the damage and
        // grants 14 updates of invulnerability.
        if (!radiance && VoidCreature.canPhaseDodge(this)
                && this.m_217043_().m_188503_(100) < 35) {
            setPhaseInvulnTicksRemaining(14);
            EonPhaseDodgeFx.burst(this);
            VoidCreature.markPhaseDodge(this);
            return false;
        }
        return super.m_6469_(source, amount);
    }

    public boolean m_6094_() {
        return false;
    }

    public boolean m_142535_(float d, float m, DamageSource s) {
        return false;
    }

    public boolean m_5825_() {
        return true;
    }

    public boolean m_6040_() {
        return true;
    }

    public boolean m_6785_(double d) {
        return false;
    }

    protected SoundEvent m_7515_() {
        return SoundEvents.f_12227_;
    }

    protected SoundEvent m_7975_(DamageSource s) {
        return SoundEvents.f_12231_;
    }

    protected SoundEvent m_5592_() {
        return SoundEvents.f_12229_;
    }

    @Override
    protected float m_6121_() {
        return 0.7f;
    }

    public float m_6100_() {
        return 0.7f;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar regs) {
        // Charge and dash choose up/down/horizontal by EON_DIR, with any value other than 2 or 0
        // treated as horizontal; stun has no animation of its own and falls through to the cruise
        // loop.
        regs.add(new AnimationController<>(this, "main", 3, state -> {
            int st = eonState();
            int dir = eonDir();
            if (st == ST_CHARGE) {
                if (dir == 2) return state.setAndContinue(A_CHARGE_UP);
                if (dir == 0) return state.setAndContinue(A_CHARGE_DN);
                return state.setAndContinue(A_CHARGE_H);
            }
            if (st == ST_DASH) {
                if (dir == 2) return state.setAndContinue(A_DASH_UP);
                if (dir == 0) return state.setAndContinue(A_DASH_DN);
                return state.setAndContinue(A_DASH_H);
            }
            if (st == ST_LIFT) return state.setAndContinue(A_LIFT);
            return state.setAndContinue(A_CRUISE);
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
