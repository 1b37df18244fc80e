/*
 * Makes a grounded mob hop over a low obstacle between it and its target. The start check computes
 * the horizontal unit direction to the target into dirX and dirZ, then probes the blocks just
 * ahead. Starting uses that direction to launch the mob with a horizontal dash and an upward push.
 * The goal never continues, so each vault is one impulse, and a counter spaces out attempts.
 */
package com.weldelio.entity.ai;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

public class VaultGoal extends Goal {

    /**
     * After a vault, the next 6 start checks fail before another attempt.
     */
    private static final int COOLDOWN = 6;
    private static final double MAX_OBSTACLE_HEIGHT = 1.5;
    private static final double PROBE_FORWARD_DIST = 0.6;
    private static final double DASH_SPEED = 0.4;
    private static final double JUMP_VELOCITY = 0.55;

    private final Mob mob;
    private int cooldown;
    private double dirX;
    private double dirZ;

    public VaultGoal(Mob mob) {
        this.mob = mob;
        this.m_7021_(EnumSet.of(Goal.Flag.JUMP));
    }

    @Override
    public boolean m_8036_() {
        if (cooldown-- > 0) return false;
        if (!mob.m_20096_()) return false;

        LivingEntity target = mob.m_5448_();
        if (target == null) return false;

        double dx = target.m_20185_() - mob.m_20185_();
        double dz = target.m_20189_() - mob.m_20189_();
        double dh = Math.sqrt(dx * dx + dz * dz);
        // Under 0.5 apart horizontally the goal does nothing, which also avoids dividing by zero
        // when dh is 0.
        if (dh < 0.5) return false;
        // Example: target 3 east and 4 south gives dh 5 and direction (0.6, 0.8).
        dirX = dx / dh;
        dirZ = dz / dh;

        return obstacleAhead();
    }

    @Override
    public void m_8056_() {
        // With direction (0.6, 0.8) this sets velocity (0.24, 0.55, 0.32).
        mob.m_20334_(dirX * DASH_SPEED, JUMP_VELOCITY, dirZ * DASH_SPEED);
        mob.f_19812_ = true;
        mob.f_19864_ = true;
        cooldown = COOLDOWN;
    }

    @Override
    public boolean m_8045_() {
        return false;
    }

    // True if the first solid block just ahead tops out above the feet but no higher than MAX_OBSTACLE_HEIGHT.
    private boolean obstacleAhead() {
        Level level = mob.m_9236_();
        double px = mob.m_20185_() + dirX * PROBE_FORWARD_DIST;
        double pz = mob.m_20189_() + dirZ * PROBE_FORWARD_DIST;
        double feetY = mob.m_20186_();

        int fx = Mth.m_14107_(px);
        int fz = Mth.m_14107_(pz);
        int fy = Mth.m_14107_(feetY);

        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        // Checks the foot block and the two above it; the first solid one decides. Example: feet
        // at 64.0 and a full block ahead topping at 65.0, 1.0 above the feet, means vault; a top
        // above 65.5 means a wall. A top within 0.1 of the feet neither triggers nor blocks, and
        // the loop moves up.
        for (int dy = 0; dy <= 2; dy++) {
            pos.m_122178_(fx, fy + dy, fz);
            BlockState state = level.m_8055_(pos);
            if (!state.m_60795_()) {
                VoxelShape shape = state.m_60812_(level, pos);
                if (shape.m_83281_()) continue;
                double worldTop = pos.m_123342_() + shape.m_83297_(Direction.Axis.Y);

                if (worldTop > feetY + 0.1 && worldTop <= feetY + MAX_OBSTACLE_HEIGHT) {
                    return true;
                }
                if (worldTop > feetY + MAX_OBSTACLE_HEIGHT) return false;
            }
        }

        return false;
    }
}
