/*
 * Moves a light-averse mob to the nearest dark spot it can stand in. In normal mode it runs only
 * without a target and while ambient light is above lightThreshold; in emergency mode only with a
 * target and while light is above 12. A start check scans for a spot at most once per interval and
 * stores it in targetPos, which tick, navigate and the keep-running check all read. The run ends
 * when the mob comes within 2.0 of the spot, light falls to the limit, target state flips or
 * re-paths run out, and stopping clears the spot.
 */
package com.weldelio.entity.ai;

import com.weldelio.combat.VoidTier;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;

public class SeekDarknessGoal extends Goal {

    /**
     * Counted in start-check calls: after a scan the next 80 calls return early, so scans happen
     * at most once every 81 calls.
     */
    private static final int SCAN_INTERVAL = 80;
    /**
     * The scan spans 55 by 55 columns over 17 layers, 51,425 cells, each reading up to three block
     * states.
     */
    private static final int HORIZONTAL_RANGE = 27;
    private static final int VERTICAL_RANGE = 8;
    private static final int MAX_PATH_RETRIES = 3;
    public static final int EMERGENCY_LIGHT_THRESHOLD = 12;

    private final Mob mob;
    private final double speed;
    private final int lightThreshold;
    /**
     * Chooses which target state and light limit gate the goal.
     */
    private final boolean emergency;

    private BlockPos targetPos;
    private int cooldown;
    private int pathRetries;

    public SeekDarknessGoal(Mob mob, double speed, int lightThreshold, boolean emergency) {
        this.mob = mob;
        this.speed = speed;
        this.lightThreshold = lightThreshold;
        this.emergency = emergency;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        int light = VoidTier.ambientLight(mob);

        if (emergency) {
            if (mob.m_5448_() == null) return false;
            // Light of 12 or less is dark enough in emergency mode, so there is nothing to flee.
            if (light <= EMERGENCY_LIGHT_THRESHOLD) return false;
        } else {
            if (mob.m_5448_() != null) return false;
            if (light <= lightThreshold) return false;
        }

        if (cooldown-- > 0) return false;
        // Reset even when the scan finds nothing, so a failed search also waits a full interval.
        cooldown = SCAN_INTERVAL;

        targetPos = findDarkSpot();
        return targetPos != null;
    }

    @Override
    public boolean m_8045_() {
        if (targetPos == null) return false;

        int light = VoidTier.ambientLight(mob);
        if (emergency) {
            if (mob.m_5448_() == null) return false;
            if (light <= EMERGENCY_LIGHT_THRESHOLD) return false;
        } else {
            if (mob.m_5448_() != null) return false;
            if (light <= lightThreshold) return false;
        }

        // A distance of 2.0 or less to the spot counts as arrived and ends the run.
        return mob.m_20183_().m_123331_(targetPos) > 2.0;
    }

    @Override
    public void m_8056_() {
        pathRetries = 0;
        navigate();
    }

    @Override
    public void m_8037_() {
        if (targetPos == null) return;

        mob.m_21563_().m_24946_(
                targetPos.m_123341_() + 0.5,
                targetPos.m_123342_() + 0.5,
                targetPos.m_123343_() + 0.5
        );

        // Re-paths whenever the current path finishes, reached or not, because arrival is judged
        // by the keep-running check.
        if (mob.m_21573_().m_26571_()) {
            // Allows three re-paths after the first path. The next finished path drops the target,
            // which then fails the keep-running check.
            if (pathRetries++ >= MAX_PATH_RETRIES) {
                targetPos = null;
                return;
            }
            navigate();
        }
    }

    @Override
    public void m_8041_() {
        // With the spot cleared, tick does nothing until a new scan succeeds.
        targetPos = null;
        mob.m_21573_().m_26573_();
    }

    private void navigate() {
        if (targetPos == null) return;
        // Paths to the block's horizontal centre at its floor height, while tick looks at its
        // vertical centre.
        mob.m_21573_().m_26519_(
                targetPos.m_123341_() + 0.5,
                targetPos.m_123342_(),
                targetPos.m_123343_() + 0.5,
                speed
        );
    }

    // Closest standable two-block air gap whose light is at or below the accepted ceiling.
    private net.minecraft.core.BlockPos findDarkSpot() {
        Level level = mob.m_9236_();
        BlockPos origin = mob.m_20183_();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        BlockPos best = null;
        double bestDistSqr = Double.MAX_VALUE;
        int ox = origin.m_123341_();
        int oy = origin.m_123342_();
        int oz = origin.m_123343_();
        // Emergency accepts light up to 11, below the 12 that trips it, so reaching the spot ends
        // the run; normal mode accepts up to lightThreshold, the same level at which it stops.
        int acceptCeiling = emergency ? (EMERGENCY_LIGHT_THRESHOLD - 1) : lightThreshold;

        for (int dy = -VERTICAL_RANGE; dy <= VERTICAL_RANGE; dy++) {
            for (int dx = -HORIZONTAL_RANGE; dx <= HORIZONTAL_RANGE; dx++) {
                for (int dz = -HORIZONTAL_RANGE; dz <= HORIZONTAL_RANGE; dz++) {
                    cursor.m_122178_(ox + dx, oy + dy, oz + dz);
                    // A spot needs air in its cell and the cell above, and a floor below with a
                    // non-empty collision shape.
                    if (!level.m_8055_(cursor).m_60795_()) continue;
                    if (!level.m_8055_(cursor.m_7494_()).m_60795_()) continue;
                    BlockPos below = cursor.m_7495_();
                    if (level.m_8055_(below).m_60812_(level, below).m_83281_()) continue;

                    int light = level.m_46803_(cursor);
                    if (light > acceptCeiling) continue;

                    // Distance runs to the cell centre; ties keep the first found, scanning from
                    // the lowest layer upward.
                    double d = mob.m_20275_(cursor.m_123341_() + 0.5, cursor.m_123342_() + 0.5, cursor.m_123343_() + 0.5);
                    if (d < bestDistSqr) {
                        bestDistSqr = d;
                        // Copies the position, since the mutable cursor is reused for every cell.
                        best = cursor.m_7949_();
                    }
                }
            }
        }

        return best;
    }
}
