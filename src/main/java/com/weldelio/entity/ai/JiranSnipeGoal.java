/*
 * Keeps a skeleton sniping a live, sensed target within 32 blocks unless it is retreat-firing,
 * holding movement and look. While running, each tick stops its path, turns it toward the target
 * and starts a new snipe once the last animation has ended and the mob allows one. Continuing
 * skips the distance and snipe gates, so a run outlasts the range once it has begun.
 */
package com.weldelio.entity.ai;

import com.weldelio.entity.JiranSkeleton;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

public class JiranSnipeGoal extends Goal {

    private final JiranSkeleton mob;

    public JiranSnipeGoal(JiranSkeleton mob) {
        this.mob = mob;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        LivingEntity target = mob.m_5448_();
        if (target == null || !target.m_6084_()) return false;
        if (mob.isRetreatFiring()) return false;
        // Passes if a snipe may start now or one is already playing, so a snipe animation in
        // progress does not stop the goal from being taken up.
        if (!mob.canStartSnipe() && !mob.isSnipeAnimRunning()) return false;
        // Only snipe within 32 blocks
        if (mob.m_20280_(target) > 1024.0) return false;
        return mob.m_21574_().m_148306_(target);
    }

    @Override
    public boolean m_8045_() {
        LivingEntity target = mob.m_5448_();
        if (target == null || !target.m_6084_()) return false;
        if (mob.isRetreatFiring()) return false;
        return mob.m_21574_().m_148306_(target);
    }

    @Override
    public void m_8056_() {
        mob.m_21573_().m_26573_();
        // A snipe is not forced here; if none may start yet, tick retries each call until one can.
        if (mob.canStartSnipe()) {
            mob.startSnipe();
        }
    }

    @Override
    public void m_8037_() {
        mob.m_21573_().m_26573_();
        LivingEntity target = mob.m_5448_();
        if (target != null) {
            mob.m_21563_().m_24960_(target, 30.0f, 30.0f);
        }
        if (!mob.isSnipeAnimRunning() && mob.canStartSnipe()) {
            mob.startSnipe();
        }
    }
}
