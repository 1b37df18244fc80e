/*
 * Defines a small void creature that builds on the vanilla silverfish: it roams, flees bright
 * light, swarms with nearby mites, bites, leaps and climbs walls, and after enough feeding turns
 * into a horsefly or an ant. All behaviour runs in the server tick: light penalties, climbing, an
 * evolution check every 20 ticks, an ant-leader scan every 20 ticks and a swarm-state refresh
 * every 10 ticks run before the bite and leap timers. Five synced boolean flags carry leap,
 * landing, bite, combat and climb state to the client, where the GeckoLib controller picks an
 * animation from them. Outside swarm mode the mite drops its target every tick, so the attack
 * goals only act while swarming.
 */
package com.weldelio.entity;

import com.weldelio.EchoConfig;
import com.weldelio.combat.TrueDamage;
import com.weldelio.combat.VoidAllyCheck;
import com.weldelio.combat.VoidBiomass;
import com.weldelio.combat.VoidBlockBreaker;
import com.weldelio.combat.VoidCreature;
import com.weldelio.combat.VoidInfection;
import com.weldelio.combat.VoidTier;
import com.weldelio.entity.ai.FleeFromThreatsGoal;
import com.weldelio.entity.ai.GatherWithAlliesGoal;
import com.weldelio.entity.ai.SeekDarknessGoal;
import com.weldelio.entity.ai.SeekLightGoal;
import com.weldelio.world.WorldInfectionData;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Silverfish;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;

import software.bernie.geckolib.animatable.GeoEntity;

/**
 * Tier is fixed at BASIC, and the phase-invulnerability hooks do nothing, so the counter always
 * reads 0.
 */
public class VoidMite extends Silverfish implements VoidCreature, VoidBlockBreaker, GeoEntity {
 public static final int SWARM_MIN_ALLIES = 2;
    public static final String EON94_EVO_TAG = "eon94-EVO";
    public static final String EON94_LEAD_TAG = "eon94-LEAD";
    public static final double SWARM_RADIUS = 16.0D;
    public static final double GATHER_RADIUS = 36.0D;
    public static final int FLEE_LIGHT_THRESHOLD = 12;
    private static final int SWARM_HOLD_TICKS = 10;
    private static final double LEAP_RANGE = 10.0D;
    private static final int LEAP_COOLDOWN_TICKS = 100;
    private static final double LEAP_VY = 0.42D;
    private static final double LEAP_VH = 1.15D;
    private static final int BREAK_INTERVAL_TICKS = 40;
    private static final float BREAK_MAX_HARDNESS = 0.05F;

    // The damage cap may veto removal.
    @Override
    public void m_142687_(net.minecraft.world.entity.Entity.RemovalReason eonReason89) {
        // When the cap returns true the superclass removal is skipped entirely and the mite stays
        // in the world.
        if (com.weldelio.combat.DynamicDamageCap.aegisBlockRemove(this, eonReason89)) return;
        super.m_142687_(eonReason89);
    }
    @Override
    public boolean m_8028_() {
        // The mite despawns in peaceful only when the superclass would and the config flag is off;
        // with the flag on it persists.
        return super.m_8028_() && !EchoConfig.PEACEFUL_BACKDOOR.get();
    }

    /**
     * Fixed UUIDs let each light modifier be removed and re-added by identity, so repeated updates
     * never stack copies.
     */
    private static final java.util.UUID SPEED_LIGHT_MODIFIER     = java.util.UUID.fromString("a3a3a3a3-0009-0009-0009-000000000009");
    private static final java.util.UUID ATTACK_LIGHT_MODIFIER    = java.util.UUID.fromString("a3a3a3a3-0010-0010-0010-000000000010");
    /**
     * swarmHoldTicks counts swarm refreshes, not game ticks; refreshes run every 10 ticks, so a
     * hold of 10 lasts about 100 ticks.
     */
    private boolean swarmMode = false;
    private int     swarmHoldTicks = 0;
    private int     stateCooldown  = 0;
    private int     leapCooldown   = 0;
    private int     breakCooldown  = 40;
    /**
     * Starting at -1, a value no light level takes, forces the first tick to apply the light
     * modifiers.
     */
    private int     cachedLight    = -1;
    /**
     * These five flags are the client's only view of server-side state; each must be registered in
     * the synced-data setup before it is read or written.
     */
    private static final net.minecraft.network.syncher.EntityDataAccessor<Boolean> DATA_ATTACKING =
            net.minecraft.network.syncher.SynchedEntityData.m_135353_(com.weldelio.entity.VoidMite.class, net.minecraft.network.syncher.EntityDataSerializers.f_135035_);
    private static final net.minecraft.network.syncher.EntityDataAccessor<Boolean> DATA_LEAPING =
            net.minecraft.network.syncher.SynchedEntityData.m_135353_(com.weldelio.entity.VoidMite.class, net.minecraft.network.syncher.EntityDataSerializers.f_135035_);
    private static final net.minecraft.network.syncher.EntityDataAccessor<Boolean> DATA_LANDING =
            net.minecraft.network.syncher.SynchedEntityData.m_135353_(com.weldelio.entity.VoidMite.class, net.minecraft.network.syncher.EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_COMBAT =
            SynchedEntityData.m_135353_(com.weldelio.entity.VoidMite.class, EntityDataSerializers.f_135035_);
    private static final net.minecraft.network.syncher.EntityDataAccessor<Boolean> DATA_WALL_CLIMB =
            net.minecraft.network.syncher.SynchedEntityData.m_135353_(com.weldelio.entity.VoidMite.class, net.minecraft.network.syncher.EntityDataSerializers.f_135035_);
    private final software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache animCache = software.bernie.geckolib.util.GeckoLibUtil.createInstanceCache(this);
    public static final double BITE_RANGE = 1.5D;
    private static final double BITE_HIT_RANGE = 1.5D;
    /**
     * Bite timing: startBite sets attackTicks to 9, and tickAttack decrements before comparing, so
     * the hit lands when attackTicks reaches 9 - 8 = 1, on the eighth tick after the start.
     */
    private static final int BITE_LENGTH = 9;           // ~0.45s
    private static final int BITE_HIT_TICK = 8;         // tick within the bite at which it lands
    private static final int BITE_COOLDOWN = 0;
    private static final int LAND_ANIM_TICKS = 5;
    /**
     * Extra damage applied on top of the normal melee hit through TrueDamage.
     */
    private static final float BITE_TRUE_DAMAGE = 0.25f;
    private int attackTicks = 0;
    private int attackCooldown = 0;
    private int landTicks = 0;
    private boolean leapAirborne = false;
    private int  eonEvoCheck      = 20;   // throttle: try evolve every ~1s
    private boolean wallClimbing = false;
    private int  eonAntScan93   = 20;    // ant-leader scan: every ~1s
    private com.weldelio.entity.VoidAnt eonAntLeader93 = null;

    private boolean eonLeadBoost96 = false;

    /** True if nothing with collision sits in the column above the feet, up to the given height. */
    private boolean eonOpenAbove93(int height) {
        // The cursor is moved up one block per step, so one position object serves every probe in
        // the column.
        net.minecraft.core.BlockPos.MutableBlockPos mp = new net.minecraft.core.BlockPos.MutableBlockPos();
        int bx = m_20183_().m_123341_(), by = m_20183_().m_123342_(), bz = m_20183_().m_123343_();
        for (int i = 1; i <= height; i++) {
            mp.m_122178_(bx, by + i, bz);
            net.minecraft.world.level.block.state.BlockState st = m_9236_().m_8055_(mp);
            if (!st.m_60812_(m_9236_(), mp).m_83281_()) return false;
        }
        return true;
    }
    /** Keeps the current ant leader while alive and within 32 blocks (1024 sq); otherwise picks a random live ant nearby. */
    private void eonRefreshAntLeader93() {
        if (eonAntLeader93 != null) {
            // 1024 is 32 squared, matching the 32-block scan box used below, so a leader that
            // walks out of scan range is dropped.
            if (!eonAntLeader93.m_6084_() || m_20280_(eonAntLeader93) > 1024.0D) eonAntLeader93 = null;
            else return;
        }
        java.util.List<com.weldelio.entity.VoidAnt> ants = m_9236_().m_6443_(
                com.weldelio.entity.VoidAnt.class,
                m_20191_().m_82400_(32.0D), e -> e.m_6084_());
        if (ants.isEmpty()) return;
        // A random pick among all live ants spreads the mites across several leaders.
        eonAntLeader93 = ants.get(m_217043_().m_188503_(ants.size()));
    }
    /** Adopts the leader ant's target when this mite has no live target of its own. */
    private void eonFollowAntLeader93() {
        if (eonAntLeader93 == null || !eonAntLeader93.m_6084_()) return;
        net.minecraft.world.entity.LivingEntity lt = eonAntLeader93.m_5448_();
        if (lt == null || !lt.m_6084_()) return;
        net.minecraft.world.entity.LivingEntity cur = m_5448_();
        // An existing live target is never overwritten; the leader's target is only a fallback.
        if (cur == null || !cur.m_6084_()) m_6710_(lt);
    }
    /** +20% speed while a live ant leader is present; the attribute is only touched when that state changes. */
    private static final java.util.UUID EON96_LEAD_SPEED = java.util.UUID.fromString("a3a3a3a3-0017-0017-0017-000000000017");
    private void eonUpdateLeaderSpeed96() {
        boolean want = eonAntLeader93 != null && eonAntLeader93.m_6084_();
        // Writing only on a state change avoids removing and re-adding the modifier every tick.
        if (want == eonLeadBoost96) return;
        eonLeadBoost96 = want;
        net.minecraft.world.entity.ai.attributes.AttributeInstance sp = m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22279_);
        if (sp == null) return;
        sp.m_22120_(EON96_LEAD_SPEED); // remove ours; idempotent
        // With base speed 0.30 and no other modifiers, MULTIPLY_TOTAL 0.20 gives 0.30 × 1.2 =
        // 0.36.
        if (want) sp.m_22118_(new net.minecraft.world.entity.ai.attributes.AttributeModifier(EON96_LEAD_SPEED, "void_mite_leader_speed", 0.20, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.MULTIPLY_TOTAL));
    }
    /** Current ant leader, or null. */
    public com.weldelio.entity.VoidAnt eonLeader96() { return eonAntLeader93; }

    public VoidMite(EntityType<? extends Silverfish> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder m_33551_() {
        // Health 18, attack 2, no armour, speed 0.30, follow range 24 and an extra 0.45 step
        // height on top of the silverfish base.
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 18.0D)
                .m_22268_(Attributes.f_22281_, 2.0D)
                .m_22268_(Attributes.f_22284_, 0.0D)
                .m_22268_(Attributes.f_22279_, 0.30D)
                .m_22268_(Attributes.f_22277_, 24.0D)
                .m_22268_(ForgeMod.STEP_HEIGHT_ADDITION.get(), 0.45D);
    }

    @Override public VoidTier getVoidTier() { return VoidTier.BASIC; }
    @Override public int getPhaseInvulnTicksRemaining() { return 0; }
    @Override public void setPhaseInvulnTicksRemaining(int ticks) {}

    public boolean isSwarmMode() { return swarmMode; }

    @Override
    protected void m_8099_() {
        // Lower numbers win: floating, then fleeing (only when not swarming), then attack, leader
        // following, gathering, light seeking and finally random strolling.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new FleeFromThreatsGoal(this, 1.35D, 16.0D, 10.0D, () -> !swarmMode));
        this.f_21345_.m_25352_(2, new com.weldelio.entity.ai.VoidMiteAttackGoal(this, 1.10D));
        this.f_21345_.m_25352_(3, new com.weldelio.entity.ai.FollowAntLeaderGoal(this, 1.00D));
        this.f_21345_.m_25352_(4, new GatherWithAlliesGoal(this, 36.0D, 1.0D));
        this.f_21345_.m_25352_(5, new SeekDarknessGoal(this, 1.0D, getVoidTier().getLightThreshold(), false));
        this.f_21345_.m_25352_(6, new SeekLightGoal(this, 1.0D, 0.05f));
        this.f_21345_.m_25352_(7, new WaterAvoidingRandomStrollGoal(this, 1.0D));
    }
    @Override
    public void m_8119_() { super.m_8119_();
        // All logic below is server-only; the client sees its results through the synced flags.
        if (this.m_9236_().m_5776_()) return;
        // Light modifiers are refreshed before climbing and leaping so movement this tick already
        // uses the current speed.
        updateLightAttributeModifiers();
        handleWallClimb();
        if (--eonEvoCheck <= 0) { eonEvoCheck = 20; eonTryEvolve(); }
        // throttled ant-leader scan
        if (--eonAntScan93 <= 0) { eonAntScan93 = 20; eonRefreshAntLeader93(); }
        // leader alive → +20% speed (attribute written only on change)
        eonUpdateLeaderSpeed96();
        if (--stateCooldown <= 0) { stateCooldown = 10; refreshSwarmState(); }
        // The leader's target is adopted only while swarming, since outside swarm mode the next
        // branch clears every target.
        if (swarmMode) { maintainSwarmTarget(); eonFollowAntLeader93(); }
        else if (m_5448_() != null) m_6710_(null);
        updateAnimationState();
        // tickAttack runs before tickLeap, so a bite already in progress blocks a leap this tick
        // through the attackTicks check.
        tickAttack();
        tickLeap();
        if (--breakCooldown <= 0) { breakCooldown = BREAK_INTERVAL_TICKS; }
    }
    private void refreshSwarmState() {
        int light = VoidTier.ambientLight(this);
        // Light above 12 forces swarm mode off at once and clears the hold, regardless of allies.
        boolean tooBright = light > FLEE_LIGHT_THRESHOLD;
        if (swarmHoldTicks > 0) swarmHoldTicks--;
        int allies = countAllies(SWARM_RADIUS, true);
        // An elevated ally counts as backup only when fewer than two visible mites are near.
        boolean backed = allies < SWARM_MIN_ALLIES && VoidAllyCheck.hasElevatedAlly(this, SWARM_RADIUS);
        if (tooBright) { swarmMode = false; swarmHoldTicks = 0; return; }
        if (swarmMode) {
            // Leaving needs all three: at most one visible ally, no backup and an expired hold;
            // with exactly two allies the mite stays in.
            if (allies <= 1 && !backed && swarmHoldTicks <= 0) swarmMode = false;
        } else {
            // Example: two visible mites within 16 blocks in light 8 turns swarm mode on and holds
            // it for 10 refreshes.
            if (allies >= SWARM_MIN_ALLIES || backed) { swarmMode = true; swarmHoldTicks = SWARM_HOLD_TICKS; }
        }
    }
    private int countAllies(double radius, boolean requireLineOfSight) {
        List<VoidMite> mites = this.m_9236_().m_6443_(VoidMite.class, this.m_20191_().m_82400_(radius), e -> e != this && e.m_6084_());
        // Only other live mites in the inflated bounding box count; with line of sight required,
        // mites behind walls are ignored.
        int count = 0; for (VoidMite mite : mites) { if (requireLineOfSight && !this.m_142582_(mite)) continue; count++; } return count;
    }
    private void maintainSwarmTarget() {
        LivingEntity current = this.m_5448_();
        if (current != null && current.m_6084_()) {
            List<VoidMite> allies = this.m_9236_().m_6443_(VoidMite.class, this.m_20191_().m_82400_(SWARM_RADIUS), e -> e != this && e.m_6084_());
            // Allies are taken from the 16-block box without a sight check and only those without
            // any target are given ours.
            for (VoidMite ally : allies) if (ally.m_5448_() == null) ally.m_6710_(current);
            return;
        }
        LivingEntity found = findSwarmTarget();
        if (found != null) m_6710_(found);
    }
    private LivingEntity findSwarmTarget() {
        // Candidates must be alive, not void creatures, visible, and not creative or spectator
        // players.
        List<LivingEntity> candidates = this.m_9236_().m_6443_(LivingEntity.class, this.m_20191_().m_82400_(SWARM_RADIUS), e -> e.m_6084_() && !VoidCreature.isVoid(e) && e != this && !(e instanceof Player p && (p.m_7500_() || p.m_5833_())) && this.m_142582_(e));
        LivingEntity best = null; double bestD = Double.MAX_VALUE;
        // Squared distances suffice for picking the nearest, avoiding square roots.
        for (LivingEntity e : candidates) { double d = this.m_20280_(e); if (d < bestD) { bestD = d; best = e; } }
        return best;
    }

    @Override
    public boolean m_7327_(Entity target) {
        if (target instanceof LivingEntity livingTarget) {
            // The mark is set before the vanilla attack runs so it is in place while the hit is
            // processed.
            com.weldelio.combat.VoidMiteNoKnockback.mark(livingTarget);
        }
        boolean result = super.m_7327_(target);
        // Biomass is added on every attack call, hit or not; if nothing else changes it, 18 calls
        // take it from 0 to 6.12, past the 6.0 evolution threshold.
        VoidBiomass.add(this, 0.34F);
        if (target instanceof LivingEntity living && living.m_6084_()) {
            TrueDamage.applyFrom(this, living, BITE_TRUE_DAMAGE);
            // About a 30% chance per attack that lands on a still-living target to apply infection
            // with arguments 1 and 300.
            if (m_217043_().m_188501_() < 0.3F) {
                VoidInfection.apply(this, living, 1, 300);
            }
        }
        return result;
    }
    private void tickLeap() {
        if (leapCooldown > 0) leapCooldown--;
        LivingEntity target = this.m_5448_();
        if (target == null) return;
        // The cooldown is decremented before the target check, so it keeps counting down even
        // while the mite has no target.
        if (leapCooldown > 0) return;
        if (attackTicks > 0) return;
        if (wallClimbing) return;
        if (!this.m_20096_()) return;
        double dist2 = this.m_20280_(target);
        // Comparing squared distance against 10² = 100 keeps the range check free of square roots.
        if (dist2 > LEAP_RANGE * LEAP_RANGE) return;
        double dx = target.m_20185_() - this.m_20185_();
        double dz = target.m_20189_() - this.m_20189_();
        double dh = Math.sqrt(dx * dx + dz * dz);
        // A target almost straight above or below gives no usable horizontal direction, and
        // dividing by a tiny dh would blow up the vector.
        if (dh < 0.5D) return;
        double nx = dx / dh, nz = dz / dh;
        this.m_21573_().m_26573_();
        // Example: a target due east gives nx = 1, nz = 0, so the launch is 1.15 east and 0.42 up.
        this.m_20334_(nx * LEAP_VH, LEAP_VY, nz * LEAP_VH);
        // Marking impulse and hurt flags makes the new velocity take effect and be sent to clients
        // this tick.
        this.f_19812_ = true; this.f_19864_ = true;
        this.m_21563_().m_24960_(target, 30.0F, 30.0F);
        // 100 ticks pass before the next leap; leapAirborne stays true until updateAnimationState
        // sees a landing.
        leapCooldown = LEAP_COOLDOWN_TICKS;
        leapAirborne = true;
        f_19804_.m_135381_(DATA_LEAPING, true);
    }
    private void handleWallClimb() {
        final boolean previously = wallClimbing;
        // Water, lava and an active leap always cancel climbing so these movements don't fight
        // each other.
        if (this.m_20069_() || this.m_20077_() || leapAirborne) { wallClimbing = false; syncWallClimbFlag(); return; }
        LivingEntity t = this.m_5448_();
        // Climbing continues only while there is a target, an unfinished path, or an ongoing
        // climb.
        boolean wantClimb = t != null || !this.m_21573_().m_26571_() || previously; // pathing-intent gate
        if (!wantClimb) { wallClimbing = false; syncWallClimbFlag(); return; }
        Vec3 dir = climbDirection();
        // A zero vector means no target direction and a purely vertical look, so there is no wall
        // to face.
        if (dir.f_82479_ == 0.0D && dir.f_82481_ == 0.0D) { wallClimbing = false; syncWallClimbFlag(); return; }
        // A climb only starts against a wall that also blocks at chest height.
        boolean tall = probeWall(dir.f_82479_, dir.f_82481_, 1.20D);   // chest samples
        boolean low  = probeWall(dir.f_82479_, dir.f_82481_, 0.20D);
        // Probes sample one block about 0.7 ahead at +1.2, +0.2 and -0.6 blocks from the feet.
        boolean below = probeWall(dir.f_82479_, dir.f_82481_, -0.60D);
        boolean blocked = this.f_19862_;                               // real horizontal collision
        if (!previously) {
            // This holds when the target is no more than one block below the mite, so it won't
            // climb up away from prey beneath it.
            boolean targetNotBelow = t == null || t.m_20186_() + 0.5D >= this.m_20186_() - 0.5D;
            wallClimbing = tall && (low || blocked) && targetNotBelow;
        } else {
            // Once climbing, a wall at foot height or a collision is enough; only the part below
            // the feet while airborne keeps it going over the top edge.
            wallClimbing = low || blocked || (below && !this.m_20096_());
        }
        syncWallClimbFlag();
        if (wallClimbing) {
            Vec3 m = this.m_20184_();
            // When the wall ends at foot level the mite is pushed 0.3 forward and 0.32 up to step
            // over the lip.
            if (!low && below && !this.m_20096_()) this.m_20334_(dir.f_82479_ * 0.30D, 0.32D, dir.f_82481_ * 0.30D); // corner clear
            else this.m_20334_(m.f_82479_, Math.max(m.f_82480_, 0.22D), m.f_82481_);
            // Resetting fall distance each climbing tick keeps the stored value from growing
            // during the climb.
            this.f_19789_ = 0.0F;
            this.f_19812_ = true;
        }
    }
    private void syncWallClimbFlag() {
        // The synced value is written only when it differs.
        if (f_19804_.m_135370_(DATA_WALL_CLIMB) != wallClimbing) f_19804_.m_135381_(DATA_WALL_CLIMB, wallClimbing);
    }
    private boolean probeWall(double fx, double fz, double heightOffset) {
        Level lv = this.m_9236_();
        BlockPos p = BlockPos.m_274561_(this.m_20185_() + fx * 0.7D, this.m_20186_() + heightOffset, this.m_20189_() + fz * 0.7D);
        // A position counts as wall when its block has a non-empty collision shape.
        return !lv.m_8055_(p).m_60812_(lv, p).m_83281_();
    }
    private Vec3 climbDirection() {
        LivingEntity t = this.m_5448_();
        if (t != null) {
            double dx = t.m_20185_() - this.m_20185_(), dz = t.m_20189_() - this.m_20189_();
            double len = Math.sqrt(dx * dx + dz * dz);
            // Targets closer than 0.35 horizontally fall back to the look direction, avoiding an
            // unstable normalisation.
            if (len > 0.35D) return new Vec3(dx / len, 0.0D, dz / len);
        }
        Vec3 look = this.m_20154_();
        double len2 = Math.sqrt(look.f_82479_ * look.f_82479_ + look.f_82481_ * look.f_82481_);
        if (len2 < 1.0E-4D) return new Vec3(0.0D, 0.0D, 0.0D);
        return new Vec3(look.f_82479_ / len2, 0.0D, look.f_82481_ / len2);
    }
    /**
     * Always reporting no fall damage makes long falls from climbs and leaps harmless.
     */
    public boolean m_142535_(float fallDistance, float multiplier, net.minecraft.world.damagesource.DamageSource source) { return false; }
    @Override public void tryBreakBlock(BlockPos pos) {
        BlockState state = this.m_9236_().m_8055_(pos);
        if (state.m_60795_()) return;
        if (state.m_60791_() <= 0) return;
        float hardness = state.m_60800_(this.m_9236_(), pos);
        // Only blocks with hardness from 0 up to below 0.05 break; negative hardness marks
        // unbreakable blocks and is rejected.
        if (hardness < 0.0F || hardness >= BREAK_MAX_HARDNESS) return;
        // The state is captured before destruction so the vein placement gets the block as it was.
        BlockState __veinPre = this.m_9236_().m_8055_(pos);
        // The block is destroyed without drops, with the mite as the breaker.
        this.m_9236_().m_46953_(pos, false, this);
        com.weldelio.block.JiranVeinBlock.placeAfterBreak(this.m_9236_(), pos, __veinPre);
    }
    private void updateLightAttributeModifiers() {
        int light = VoidTier.ambientLight(this);
        // Work is done only when the light level changes, as tracked by cachedLight.
        if (light == cachedLight) return; cachedLight = light;
        VoidTier tier = getVoidTier(); int levels = tier.lightPenaltyLevels(light);
        AttributeInstance speedAttr = m_21051_(Attributes.f_22279_);
        // The penalty multiplies total speed by 1 - levels × penalty per level; for instance 2
        // levels at 0.1 each give ×0.8.
        if (speedAttr != null) { speedAttr.m_22120_(SPEED_LIGHT_MODIFIER); if (levels > 0) speedAttr.m_22118_(new AttributeModifier(SPEED_LIGHT_MODIFIER, "void_light_speed_penalty", -levels * tier.getSpeedPenaltyPerLevel(), AttributeModifier.Operation.MULTIPLY_TOTAL)); }
        AttributeInstance attackAttr = m_21051_(Attributes.f_22281_);
        // Attack damage uses the same scheme with its own per-level penalty.
        if (attackAttr != null) { attackAttr.m_22120_(ATTACK_LIGHT_MODIFIER); if (levels > 0) attackAttr.m_22118_(new AttributeModifier(ATTACK_LIGHT_MODIFIER, "void_light_attack_penalty", -levels * tier.getAttackPenaltyPerLevel(), AttributeModifier.Operation.MULTIPLY_TOTAL)); }
    }
    // ── GeckoLib animation ──────────────────────────────────────────────
    @Override protected void m_8097_() {
        super.m_8097_();
        // Each flag starts false so a freshly spawned mite shows the idle animation.
        f_19804_.m_135372_(DATA_ATTACKING, false);
        f_19804_.m_135372_(DATA_LEAPING, false);
        f_19804_.m_135372_(DATA_LANDING, false);
        f_19804_.m_135372_(DATA_COMBAT, false);
        f_19804_.m_135372_(DATA_WALL_CLIMB, false);
    }
    private void updateAnimationState() {
        // Landing includes touching water or lava, so a leap into liquid still ends the leap
        // animation.
        if (leapAirborne && (m_20096_() || m_20069_() || m_20077_())) {
            leapAirborne = false;
            f_19804_.m_135381_(DATA_LEAPING, false);
            landTicks = LAND_ANIM_TICKS;
            f_19804_.m_135381_(DATA_LANDING, true);
        }
        // The landing flag stays on for 5 ticks after touchdown, and canStartBite blocks bites
        // during that time.
        if (landTicks > 0 && --landTicks == 0) f_19804_.m_135381_(DATA_LANDING, false);
        LivingEntity target = m_5448_();
        f_19804_.m_135381_(DATA_COMBAT, target != null && target.m_6084_());
    }
    private void tickAttack() {
        if (attackCooldown > 0) attackCooldown--;
        if (attackTicks > 0) {
            attackTicks--;
            LivingEntity target = m_5448_();
            if (target != null) m_21563_().m_24960_(target, 30.0F, 30.0F);
            // performBite rechecks range and liveness, so a target that escaped during the wind-up
            // takes no hit.
            if (attackTicks == BITE_LENGTH - BITE_HIT_TICK) performBite(target);
            // With a cooldown of 0 the next bite may start as soon as this one ends.
            if (attackTicks == 0) attackCooldown = BITE_COOLDOWN;
        }
        f_19804_.m_135381_(DATA_ATTACKING, attackTicks > 0);
    }
    private void performBite(LivingEntity target) {
        if (target == null || !target.m_6084_()) return;
        if (this.m_20280_(target) > BITE_HIT_RANGE * BITE_HIT_RANGE) return;
        // Zeroing the target's invulnerability timer stops the usual post-hit immunity from
        // swallowing this bite.
        target.f_19802_ = 0;
        m_7327_(target);
    }
    public boolean isBitingState() { return attackTicks > 0; }
    public boolean isLeapAirborne() { return leapAirborne; }
    /**
     * Callers must check this before startBite, which restarts the timer unconditionally.
     */
    public boolean canStartBite() { return attackTicks == 0 && attackCooldown == 0 && !leapAirborne && landTicks == 0; }
    public void startBite() { attackTicks = BITE_LENGTH; }
    @Override public software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache getAnimatableInstanceCache() { return animCache; }
    @Override public void registerControllers(software.bernie.geckolib.core.animation.AnimatableManager.ControllerRegistrar controllers) {
        // The controller blends between animations over 2 ticks.
        controllers.add(new software.bernie.geckolib.core.animation.AnimationController<>(this, "main", 2, this::animationPredicate));
    }
    private software.bernie.geckolib.core.object.PlayState animationPredicate(software.bernie.geckolib.core.animation.AnimationState<VoidMite> state) {
        // Order sets priority: leap, wall climb (both with the leap animation), landing, bite,
        // walk, then idle.
        if (f_19804_.m_135370_(DATA_LEAPING)) { state.getController().setAnimation(VoidMiteAnimations.LEAP); return software.bernie.geckolib.core.object.PlayState.CONTINUE; }
        if (f_19804_.m_135370_(DATA_WALL_CLIMB)) { state.getController().setAnimation(VoidMiteAnimations.LEAP); return software.bernie.geckolib.core.object.PlayState.CONTINUE; }
        if (f_19804_.m_135370_(DATA_LANDING)) { state.getController().setAnimation(VoidMiteAnimations.LEAP_LAND); return software.bernie.geckolib.core.object.PlayState.CONTINUE; }
        if (f_19804_.m_135370_(DATA_ATTACKING)) { state.getController().setAnimation(VoidMiteAnimations.BITE); return software.bernie.geckolib.core.object.PlayState.CONTINUE; }
        // Walking shows once horizontal speed squared exceeds 1.0E-4, i.e. more than 0.01 blocks
        // per tick.
        if (this.m_20184_().m_165925_() > 1.0E-4D) { state.getController().setAnimation(VoidMiteAnimations.WALK); return software.bernie.geckolib.core.object.PlayState.CONTINUE; }
        state.getController().setAnimation(VoidMiteAnimations.IDLE);
        return software.bernie.geckolib.core.object.PlayState.CONTINUE;
    }
    @Override
    public void m_5496_(net.minecraft.sounds.SoundEvent sound, float volume, float pitch) {
        net.minecraft.resources.ResourceLocation id = sound.m_11660_();
        // Only vanilla silverfish sounds are lowered to 70% pitch; all other sounds pass through
        // unchanged.
        if ("minecraft".equals(id.m_135827_()) && id.m_135815_().startsWith("entity.silverfish")) {
            pitch *= 0.7f;
        }
        super.m_5496_(sound, volume, pitch);
    }
    private void eonTryEvolve() {
        if (this.m_9236_().m_5776_()) return;
        WorldInfectionData wd = WorldInfectionData.get(this.m_9236_());
        // No evolution before infection phase 1 or without world infection data.
        if (wd == null || wd.getPhase() < 1) return;
        // At light 12 the mite neither flees (that needs more than 12) nor evolves (that needs
        // less than 12).
        if (VoidTier.ambientLight(this) >= FLEE_LIGHT_THRESHOLD) return;
        // Evolution needs enough biomass gathered from attacks.
        if (!(VoidBiomass.get(this) >= 6.0F)) return;
        if (this.m_9236_() instanceof net.minecraft.server.level.ServerLevel sl) {
            // Under open sky the mite becomes a horsefly, otherwise an ant.
            Entity spawned = this.eonOpenAbove93(25)
                ? com.weldelio.registry.ModEntities.VOID_HORSEFLY.get().m_20615_(sl)
                : com.weldelio.registry.ModEntities.VOID_ANT.get().m_20615_(sl);
            if (spawned == null) return;
            spawned.m_7678_(this.m_20185_(), this.m_20186_(), this.m_20189_(), this.m_146908_(), this.m_146909_());
            // The new creature starts at full health whatever its defaults.
            if (spawned instanceof LivingEntity le) le.m_21153_(le.m_21233_());
            sl.m_7967_(spawned);
            sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123760_, this.m_20185_(), this.m_20186_() + 0.3, this.m_20189_(),
                30, 0.4, 0.4, 0.4, 0.08);
            sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_235898_, this.m_20185_(), this.m_20186_() + 0.3, this.m_20189_(),
                12, 0.3, 0.3, 0.3, 0.02);
            // The mite is removed only after its replacement is added, at the same position and
            // facing.
            this.m_146870_();
        }
    }
}
