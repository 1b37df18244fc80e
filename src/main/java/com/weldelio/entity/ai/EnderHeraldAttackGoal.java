package com.weldelio.entity.ai;

import com.weldelio.entity.EnderHerald;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * Walk toward the target, then start the attack when it is within 3.2 blocks
 * and in line of sight. Holds position while an attack is in progress.
 */
public class EnderHeraldAttackGoal extends Goal {

    private final EnderHerald herald;
    private final double speed;

    public EnderHeraldAttackGoal(EnderHerald herald, double speed) {
        this.herald = herald;
        this.speed = speed;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        LivingEntity t = herald.m_5448_();
        return t != null && t.m_6084_();
    }

    /**
     * Unlike ClumpAssaultGoal, an attack in progress does not keep this goal alive once t is dead
     * or null.
     */
    @Override
    public boolean m_8045_() {
        LivingEntity t = herald.m_5448_();
        return t != null && t.m_6084_();
    }

    @Override
    public void m_8037_() {
        LivingEntity t = herald.m_5448_();
        if (t == null) {
            return;
        }

        herald.m_21563_().m_24960_(t, 30.0F, 30.0F);

        // Attack in progress - hold position and let the attack finish.
        if (herald.isAttackingState()) {
            herald.m_21573_().m_26573_();
            return;
        }

        double stopRange = 3.2;
        // The range is squared to match m_20280_, so 3.2 blocks means 10.24. No separate height
        // limit is applied.
        boolean inStopRange = herald.m_20280_(t) <= stopRange * stopRange;

        // All three conditions must hold. If any fails, for example canStartAttack() is false
        // while in range, the herald keeps walking toward t.
        if (inStopRange && herald.canStartAttack() && herald.m_21574_().m_148306_(t)) {
            herald.startAttack();
        } else {
            // Walk toward the target.
            herald.m_21573_().m_5624_(t, speed);
        }
    }
}
