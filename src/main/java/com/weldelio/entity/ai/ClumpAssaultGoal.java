/*
 * Drives the clump against its current target: each tick it calls eonTick17, faces the target,
 * stands still while an attack runs, starts an attack when close enough and otherwise chases. The
 * clump's own eonIsAttacking state keeps the goal alive until an attack ends, even after the
 * target is gone.
 */
package com.weldelio.entity.ai;

import com.weldelio.entity.LargeVoidClump;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

public class ClumpAssaultGoal extends Goal {
    private final LargeVoidClump clump;

    public ClumpAssaultGoal(LargeVoidClump clump) {
        this.clump = clump;
        // Claiming MOVE and LOOK keeps other goals that use these flags from steering the clump at
        // the same time.
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        LivingEntity t = clump.m_5448_();
        return t != null && t.m_6084_();
    }

    @Override
    public boolean m_8045_() {
        LivingEntity t = clump.m_5448_();
        // This is checked before the target so that losing the target does not cut an attack
        // short.
        if (clump.eonIsAttacking()) {
            return true;
        }
        return t != null && t.m_6084_();
    }

    @Override
    public void m_8056_() { clump.m_21573_().m_26573_(); }

    @Override
    public void m_8041_() {
        clump.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        // This is called before the null-target return, so it runs on every active tick, including
        // ticks that finish an attack with no target.
        clump.eonTick17();
        LivingEntity t = clump.m_5448_();
        if (t == null) return;

        clump.m_21563_().m_24960_(t, 30.0F, 30.0F);

        // 攻击中不移动
        if (clump.eonIsAttacking()) {
            clump.m_21573_().m_26573_();
            return;
        }

        // 不在攻击中：距离足够就发起一次攻击；否则追
        double dx = t.m_20185_() - clump.m_20185_();
        double dz = t.m_20189_() - clump.m_20189_();
        double d2 = dx * dx + dz * dz;
        double dy = Math.abs(t.m_20186_() - clump.m_20186_());

        double startRange = 3.2;
        // The range is measured flat, with height checked on its own. For example, a target 3
        // blocks east and 1 block north gives d2 = 10 ≤ 10.24, while one 3.3 blocks east gives
        // 10.89 and the clump chases instead.
        boolean canStart = d2 <= startRange * startRange && dy <= 2.0 && clump.eonCanStart();

        if (canStart) {
            clump.eonStartAttack();
        } else {
            clump.m_21573_().m_5624_(t, 1.0);
        }
    }
}
