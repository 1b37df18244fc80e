/*
 * Moves the mass toward its live target and triggers its attack at close range, holding movement
 * and look. While an attack is under way it keeps following at half speed. Otherwise it attacks
 * within 2 blocks when an attack is allowed and the target is sensed, and paths at full speed in
 * every other case.
 */
package com.weldelio.entity.ai;

import com.weldelio.entity.VoidMass;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

public class VoidMassAttackGoal extends Goal {

    private final VoidMass mass;
    private final double speed;

    public VoidMassAttackGoal(VoidMass mass, double speed) {
        this.mass = mass;
        this.speed = speed;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        LivingEntity t = mass.m_5448_();
        return t != null && t.m_6084_();
    }

    @Override
    public boolean m_8045_() {
        LivingEntity t = mass.m_5448_();
        return t != null && t.m_6084_();
    }

    @Override
    public void m_8037_() {
        LivingEntity target = mass.m_5448_();
        if (target == null) return;

        mass.m_21563_().m_24960_(target, 30.0F, 30.0F);

        if (mass.isAttacking()) {
            mass.m_21573_().m_5624_(target, speed * 0.5);
            return;
        }

        // Example: a target 1.5 blocks away gives 2.25, in range; 2.5 blocks gives 6.25, so the
        // mass paths instead.
        if (mass.m_20280_(target) <= 4.0
                && mass.canStartAttack()
                && mass.m_21574_().m_148306_(target)) {
            mass.startAttack();
        } else {
            mass.m_21573_().m_5624_(target, speed);
        }
    }
}
