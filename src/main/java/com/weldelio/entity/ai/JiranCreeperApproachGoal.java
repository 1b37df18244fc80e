/*
 * Walks the creeper toward its target until it is inside keepDistance. canApproachTarget gates
 * both checks. Repaths come at random intervals, and stopping the goal stops navigation.
 */
package com.weldelio.entity.ai;

import com.weldelio.entity.JiranCreeper;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * 吉然苦力怕的追击接近。向目标走到 keepDistance 以内就停。
 */
public class JiranCreeperApproachGoal extends Goal {

    private final JiranCreeper creeper;
    private final double speed;
    private final double keepDistance;
    /**
     * This is the repath countdown. Start resets it to 0, so the first tick paths at once.
     */
    private int repath;

    public JiranCreeperApproachGoal(JiranCreeper creeper, double speed, double keepDistance) {
        this.creeper = creeper;
        this.speed = speed;
        this.keepDistance = keepDistance;
        // Only MOVE is claimed, so a goal holding LOOK can run alongside, even though tick also
        // sets the look target.
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        if (!creeper.canApproachTarget()) return false;
        LivingEntity t = creeper.m_5448_();
        if (t == null || !t.m_6084_()) return false;
        return creeper.m_20280_(t) > keepDistance * keepDistance;
    }

    @Override
    public boolean m_8045_() {
        if (!creeper.canApproachTarget()) return false;
        LivingEntity t = creeper.m_5448_();
        if (t == null || !t.m_6084_()) return false;
        // 比 m_8036_ 多缩 20% 距离才停
        double stop = keepDistance * 0.8;
        // For example, with keepDistance 5 the goal starts beyond 5 blocks (25 squared) and
        // continues until within 4 (16 squared). The gap stops it flickering on and off at the
        // boundary.
        return creeper.m_20280_(t) > stop * stop;
    }

    @Override
    public void m_8056_() {
        repath = 0;
    }

    @Override
    public void m_8041_() {
        creeper.m_21573_().m_26573_();
    }

    @Override
    public boolean m_183429_() {
        // Returning true makes the goal tick on every game tick, so the repath countdown counts
        // real ticks.
        return true;
    }

    @Override
    public void m_8037_() {
        LivingEntity t = creeper.m_5448_();
        if (t == null) return;
        creeper.m_21563_().m_24960_(t, 30.0F, 30.0F);
        // 每 10-19 tick 重算一次路径，未到就继续按上一条路走
        if (--repath <= 0) {
            // nextInt(10) returns 0 to 9, giving intervals of 10 to 19 ticks.
            repath = 10 + creeper.m_217043_().m_188503_(10);
            creeper.m_21573_().m_5624_(t, speed);
        }
    }
}
