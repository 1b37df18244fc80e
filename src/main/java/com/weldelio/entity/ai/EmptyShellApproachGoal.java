/*
 * Chases the current target, looking at it every tick and re-pathing at random intervals. The goal
 * yields whenever the mob reports its attacking state. It declares no control flags.
 */
package com.weldelio.entity.ai;

import com.weldelio.entity.EmptyShellZombie;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

public class EmptyShellApproachGoal extends Goal {

    private final EmptyShellZombie mob;
    private final double speedModifier;
    /**
     * This counts down in tick. Start sets it to 0, so the first tick paths at once.
     */
    private int repathCooldown;

    public EmptyShellApproachGoal(EmptyShellZombie mob, double speedModifier) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        // 不设任何 Flag
    }

    @Override
    public boolean m_8036_() {
        LivingEntity target = mob.m_5448_();
        return target != null && target.m_6084_() && !mob.isAttackingState();
    }

    @Override
    public boolean m_8045_() {
        // Sharing the start test means entering the attacking state ends the goal, and m_8041_
        // then stops navigation.
        return m_8036_();
    }

    @Override
    public void m_8056_() {
        repathCooldown = 0;
    }

    @Override
    public void m_8041_() {
        mob.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        LivingEntity target = mob.m_5448_();
        if (target == null) return;

        mob.m_21563_().m_24960_(target, 30.0F, 30.0F);

        // 每 4-10 tick 重新寻路追向目标
        if (--repathCooldown <= 0) {
            // nextInt(7) returns 0 to 6, so repaths come every 4 to 10 ticks.
            repathCooldown = 4 + mob.m_217043_().m_188503_(7);
            mob.m_21573_().m_5624_(target, speedModifier);
        }
    }
}
