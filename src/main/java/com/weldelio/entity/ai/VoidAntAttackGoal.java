/*
 * Chases and bites the ant's target while it is alive, holding movement and look. Each tick it
 * faces the target, then takes one action: stop moving while a leap is airborne, keep chasing
 * while a bite runs, start a bite within 2 blocks (squared distance 4.0) when one is allowed and
 * the target is sensed, or else path to the target.
 */
package com.weldelio.entity.ai;

import com.weldelio.entity.VoidAnt;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

public class VoidAntAttackGoal extends Goal {

    private final VoidAnt ant;
    private final double speed;

    public VoidAntAttackGoal(VoidAnt ant, double speed) {
        this.ant = ant;
        this.speed = speed;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        LivingEntity t = ant.m_5448_();
        return t != null && t.m_6084_();
    }

    @Override
    public boolean m_8045_() {
        LivingEntity t = ant.m_5448_();
        return t != null && t.m_6084_();
    }

    @Override
    public void m_8037_() {
        LivingEntity target = ant.m_5448_();
        if (target == null) return;

        ant.m_21563_().m_24960_(target, 30.0F, 30.0F);

        if (ant.isLeapAirborne()) {
            // Stopping the path keeps navigation from steering the mob while the leap carries it.
            ant.m_21573_().m_26573_();
            return;
        }

        if (ant.isBitingState()) {
            ant.m_21573_().m_5624_(target, speed);
            return;
        }

        double distSq = ant.m_20280_(target);
        if (distSq <= 4.0 && ant.canStartBite() && ant.m_21574_().m_148306_(target)) {
            ant.startBite();
        } else {
            ant.m_21573_().m_5624_(target, speed);
        }
    }
}
