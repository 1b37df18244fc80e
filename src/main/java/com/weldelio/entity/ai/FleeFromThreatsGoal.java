package com.weldelio.entity.ai;

import com.weldelio.combat.VoidCreature;

import java.util.EnumSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Flee the nearest non-void living entity within {@link #detectRadius}
 * (creative and spectator players are ignored), generic for any mob.
 *
 * The destination is picked by probing several step distances along the flee
 * ray, so a blocked direction falls back to the farthest walkable spot found.
 * When the mob stops moving for a while, the flee heading is turned 90deg to
 * one side or the other to slide around obstacles.
 *
 * Fleeing commits: once a run starts it continues up to {@link #COMMIT_TICKS}
 * even if the threat drifts past the detect radius. {@code enabled} gates it
 * per mob type.
 */
public class FleeFromThreatsGoal extends Goal {

    private static final int REPATH_INTERVAL = 10;
    /** Max ticks to keep fleeing once triggered, even outside the detect radius. */
    private static final int COMMIT_TICKS = 40;
    /** Ticks without movement before suspecting the mob is stuck. */
    private static final int STUCK_TICKS = 25;
    /** Cooldown before this goal may be re-selected after a run ends. */
    private static final int RESTART_COOLDOWN = 10;
    private static final double MOVED_EPSILON_SQR = 0.0009; // ~0.03 block

    private final Mob mob;
    private final double speed;
    private final double detectRadius;
    /** Preferred flee distance; probed down to 4 when the direction is blocked. */
    private final double fleeStep;
    private final BooleanSupplier enabled;
    private LivingEntity threat;
    private Vec3 lastMobPos;
    private int commitTicks;
    private int repathCooldown;
    private int restartCooldown;
    private int stuckTicks;
    /**
     * Side offset of the flee heading (0 = direct, 1 / -1 = turned 90deg).
     * Cycles 0 -> 1 -> -1 -> 0 each time the mob is stuck.
     */
    private int detourSign;

    public FleeFromThreatsGoal(Mob mob, double speed, double detectRadius, double fleeStep, BooleanSupplier enabled) {
        this.mob = mob;
        this.speed = speed;
        this.detectRadius = detectRadius;
        this.fleeStep = fleeStep;
        this.enabled = enabled;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (!this.enabled.getAsBoolean()) {
            return false;
        }
        // The cooldown counts down once per m_8036_ call, not per m_8037_ tick. It is set in
        // m_8041_, so re-selection stays blocked for the next 10 calls.
        if (this.restartCooldown > 0) {
            this.restartCooldown--;
            return false;
        }
        LivingEntity found = findThreat();
        if (found == null) {
            return false;
        }
        // findThreat searches a box, and its corners reach past detectRadius, so the nearest
        // entity is checked again against the squared radius.
        if (this.mob.m_20280_(found) > this.detectRadius * this.detectRadius) {
            return false;
        }
        // All per-run state is reset here, before m_8056_ calls repath(), so the first path always
        // uses the direct heading with no detour.
        this.threat = found;
        this.commitTicks = COMMIT_TICKS;
        this.stuckTicks = 0;
        this.detourSign = 0;
        this.repathCooldown = 0;
        this.lastMobPos = this.mob.m_20182_();
        return true;
    }

    @Override
    public boolean m_8045_() {
        if (!this.enabled.getAsBoolean()) {
            return false;
        }
        // A dead or cleared threat ends the run at once, even inside the commit window.
        if (this.threat == null || !this.threat.m_6084_()) {
            return false;
        }
        // Commit: keep fleeing after the threat drifts out of range, until the
        // commit window ends. Then re-evaluate via canUse.
        double distSq = this.mob.m_20280_(this.threat);
        // While the threat stays inside the radius, the run has no time limit; commitTicks only
        // matters once the threat is outside it.
        if (distSq > this.detectRadius * this.detectRadius) {
            return this.commitTicks > 0;
        }
        return true;
    }

    @Override
    public void m_8056_() {
        repath();
    }

    @Override
    public void m_8041_() {
        this.threat = null;
        this.lastMobPos = null;
        this.restartCooldown = RESTART_COOLDOWN;
        this.mob.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        if (this.threat == null) {
            return;
        }
        this.mob.m_21563_().m_24960_(this.threat, 30.0F, 30.0F);

        if (this.commitTicks > 0) {
            this.commitTicks--;
        }

        // Stuck watchdog: no real movement -> cycle the detour side and repath.
        Vec3 pos = this.mob.m_20182_();
        if (this.lastMobPos != null && pos.m_82557_(this.lastMobPos) < MOVED_EPSILON_SQR) {
            this.stuckTicks++;
        } else {
            this.stuckTicks = 0;
        }
        this.lastMobPos = pos;
        // After more than 25 still ticks (26 in a row), detourSign cycles and repathCooldown is
        // zeroed, so the repath below happens on this same tick.
        if (this.stuckTicks > STUCK_TICKS) {
            this.stuckTicks = 0;
            this.detourSign = this.detourSign == 1 ? -1 : this.detourSign == -1 ? 0 : 1;
            this.mob.m_21573_().m_26573_();
            this.repathCooldown = 0;
        }

        if (--this.repathCooldown <= 0) {
            this.repathCooldown = REPATH_INTERVAL;
            // A new destination is picked only when m_26571_() is true; otherwise the current path
            // is kept until the next interval.
            if (this.mob.m_21573_().m_26571_()) {
                repath();
            }
        }
    }

    /**
     * Probes the flee ray at several distances, checking walkable blocks at
     * y-1, y and y+1 around each probe point, and moves to the best-scoring
     * candidate of the farthest step that has one. Darker spots score higher.
     * Does nothing if no walkable spot is found.
     */
    private void repath() {
        LivingEntity target = this.threat;
        if (target == null) {
            return;
        }
        // Away direction on the horizontal plane; if the threat overlaps us,
        // flee along the mob's facing instead.
        Vec3 away = this.mob.m_20182_().m_82546_(target.m_20182_());
        // Only x and z count, so a threat directly above or below gives flat near 0 and falls back
        // to the yaw-based heading.
        double flat = Math.sqrt(away.f_82479_ * away.f_82479_ + away.f_82481_ * away.f_82481_);
        Vec3 dir;
        if (flat < 0.01) {
            float yawRad = (float) Math.toRadians(this.mob.m_146908_());
            // Yaw 0 gives (0, 0, 1) and yaw 90 gives (-1, 0, 0).
            dir = new Vec3(-Math.sin(yawRad), 0, Math.cos(yawRad));
        } else {
            dir = new Vec3(away.f_82479_ / flat, 0, away.f_82481_ / flat);
        }
        // Detour: perpendicular offset toggled when stuck.
        if (this.detourSign == 1) {
            // This turns dir by 90 degrees: (1, 0, 0) becomes (0, 0, 1) for sign 1 and (0, 0, -1)
            // for sign -1.
            dir = new Vec3(-dir.f_82481_, 0, dir.f_82479_);
        } else if (this.detourSign == -1) {
            dir = new Vec3(dir.f_82481_, 0, -dir.f_82479_);
        }
        Level level = this.mob.m_9236_();
        // Probe the ray: fleeStep, fleeStep-2, ... down to a 4-block minimum.
        // The FIRST (farthest) step that lands on walkable ground wins.
        BlockPos bestGoal = null;
        double bestScore = -Double.MAX_VALUE;
        // With fleeStep 10, the probed steps are 10, 8, 6 and 4. A fleeStep below 4 probes
        // nothing, and repath leaves navigation unchanged.
        for (double step = this.fleeStep; step >= 4.0; step -= 2.0) {
            BlockPos base = BlockPos.m_274561_(
                    this.mob.m_20185_() + dir.f_82479_ * step,
                    this.mob.m_20186_(),
                    this.mob.m_20189_() + dir.f_82481_ * step);
            // Scan y: candidate goals at base y-1, y, y+1 - catches the floor
            // both below (downhill) and above (uphill).
            for (int dy = -1; dy <= 1; dy++) {
                BlockPos candidate = base.m_7918_(0, dy, 0);
                if (!isWalkable(level, candidate)) {
                    continue;
                }
                int lightLevel = level.m_46803_(candidate);
                // Within one step, every candidate shares the same step value, so light alone
                // picks among the three y levels. For example, step 8 at light 10 scores 5.
                double score = step
                        - lightLevel * 0.3;           // brighter spots score slightly lower
                // The strict comparison keeps the lowest y when light levels tie.
                if (score > bestScore) {
                    bestScore = score;
                    bestGoal = candidate;
                }
            }
            if (bestGoal != null) {
                break; // farthest reachable step found - stop probing
            }
        }
        if (bestGoal == null) {
            return;
        }
        // Adding 0.5 on x and z aims at the block centre.
        this.mob.m_21573_().m_26519_(bestGoal.m_123341_() + 0.5,
                bestGoal.m_123342_(), bestGoal.m_123343_() + 0.5, this.speed);
    }

    /** Walkable spot: solid ground below, air at the spot and above it. */
    private static boolean isWalkable(Level level, BlockPos pos) {
        return level.m_8055_(pos).m_60795_()
                && level.m_8055_(pos.m_7494_()).m_60795_()
                && !level.m_8055_(pos.m_7495_()).m_60812_(level, pos.m_7495_()).m_83281_();
    }

    private LivingEntity findThreat() {
        List<LivingEntity> candidates = this.mob.m_9236_().m_6443_(LivingEntity.class,
                this.mob.m_20191_().m_82400_(this.detectRadius),
                entity -> entity != this.mob
                        && entity.m_6084_()
                        && !VoidCreature.isVoid(entity)
                        && (!(entity instanceof Player player) || (!player.m_7500_() && !player.m_5833_())));
        LivingEntity best = null;
        double bestD = Double.MAX_VALUE;
        for (LivingEntity e : candidates) {
            double d = this.mob.m_20280_(e);
            // The strict comparison keeps the first of equally near entities in list order.
            if (d < bestD) {
                bestD = d;
                best = e;
            }
        }
        return best;
    }
}
