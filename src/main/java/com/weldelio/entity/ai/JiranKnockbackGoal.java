/*
 * Triggers one melee when the start test passes, because m_8056_ calls startMelee once. The
 * skeleton then stays put and faces the target for as long as isMeleeAnimRunning is true.
 */
package com.weldelio.entity.ai;

import com.weldelio.entity.JiranSkeleton;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * 近战击退。目标在 3 格内且可见、并且可以开始近战时调用 startMelee。
 * 近战动画播放期间持续，原地不动并看向目标。
 */
public class JiranKnockbackGoal extends Goal {

    private final JiranSkeleton mob;

    public JiranKnockbackGoal(JiranSkeleton mob) {
        this.mob = mob;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        LivingEntity t = mob.m_5448_();
        if (t == null || !t.m_6084_()) return false;
        if (!mob.canStartMelee()) return false;       // 当前不能开始近战
        if (mob.m_20280_(t) > 9.0) return false;      // ≤3格才出手
        return mob.m_21574_().m_148306_(t);
    }

    @Override
    public boolean m_8045_() {
        // Continuing depends only on the animation, so a target that dies mid-swing does not end
        // it. If the animation is not yet running right after startMelee, the goal ends
        // immediately.
        return mob.isMeleeAnimRunning();              // 近战动画播放期间继续
    }

    @Override
    public void m_8056_() {
        mob.startMelee();
    }

    @Override
    public void m_8037_() {
        // Navigation is stopped every tick so that a path left over from another goal cannot move
        // the skeleton during the swing.
        mob.m_21573_().m_26573_();
        LivingEntity t = mob.m_5448_();
        if (t != null) mob.m_21563_().m_24960_(t, 30.0F, 30.0F);
    }
}
