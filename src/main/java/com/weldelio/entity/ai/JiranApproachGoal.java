/*
 * Chases the target by issuing a fresh path toward it every tick. The start and continue checks
 * compare squared distances against 9 (3 blocks) and 1024 (32 blocks) and test line of sight.
 */
package com.weldelio.entity.ai;

import com.weldelio.entity.JiranSkeleton;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * 接近目标：距离超过 3 格，且远于 32 格或看不见目标时追击。
 * 近身(≤3格)不走，交给 JiranKnockbackGoal。
 * 近战/狙击动画播放中或交替走位开火时也不走。
 */
public class JiranApproachGoal extends Goal {

    private final JiranSkeleton mob;

    public JiranApproachGoal(JiranSkeleton mob) {
        this.mob = mob;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        LivingEntity t = mob.m_5448_();
        if (t == null || !t.m_6084_()) return false;
        // 近战 / 狙击动画中或交替走位开火时不走
        if (mob.isMeleeAnimRunning() || mob.isSnipeAnimRunning() || mob.isRetreatFiring()) return false;
        double d;
        d = mob.m_20280_(t);
        if (d <= 9.0) return false;  // 近身(≤3格)不走
        if (d > 1024.0) return true; // >32格：一律追
        // For example, a target 20 blocks away (400) that is visible gives false, while the same
        // target behind a wall gives true.
        return !mob.m_21574_().m_148306_(t);  // ≤32：只在看不见时追
    }

    @Override
    public boolean m_8045_() {
        LivingEntity t = mob.m_5448_();
        if (t == null || !t.m_6084_()) return false;
        // The continue check skips the melee and snipe animation tests and rechecks only retreat
        // firing.
        if (mob.isRetreatFiring()) { // 交替走位开火时不走
            return false;
        }
        // 贴上了就不再走
        if (mob.m_20280_(t) <= 9.0) return false;
        double d = mob.m_20280_(t);
        if (d > 1024.0) return true; // 远处继续追
        return !mob.m_21574_().m_148306_(t); // 近处:看不见才继续
    }

    @Override
    public void m_8037_() {
        LivingEntity t = mob.m_5448_();
        if (t == null) return;
        mob.m_21563_().m_24960_(t, 30.0F, 30.0F);
        // 每 tick 追向目标当前位置
        mob.m_21573_().m_5624_(t, 1.0D);
    }
}
