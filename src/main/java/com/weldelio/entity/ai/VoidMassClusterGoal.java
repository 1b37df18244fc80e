/*
 * Draws an idle mass toward its nearest living fellow mass within radius so they gather. The start
 * check searches at most once per 41 calls and only while there is no target, storing the nearest
 * mass in buddy. The goal then follows buddy, re-pathing whenever a path ends, until within 2
 * blocks, buddy dies or a target appears. Stopping clears buddy and halts navigation.
 */
package com.weldelio.entity.ai;

import com.weldelio.entity.VoidMass;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.world.entity.ai.goal.Goal;

public class VoidMassClusterGoal extends Goal {

    private final VoidMass mass;
    private final double radius;
    private final double speed;

    private VoidMass buddy;

    /**
     * After each search the next 40 start checks return early, whatever the search found.
     */
    private int cooldown;

    public VoidMassClusterGoal(VoidMass mass, double radius, double speed) {
        this.mass = mass;
        this.radius = radius;
        this.speed = speed;
        this.m_7021_(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        if (mass.m_5448_() != null) return false;

        if (cooldown-- > 0) return false;
        cooldown = 40;

        buddy = findBuddy();
        // A buddy already within 2 blocks (squared distance 4.0) needs no move, so the goal does
        // not start.
        return buddy != null && mass.m_20280_(buddy) > 4.0;
    }

    @Override
    public boolean m_8045_() {
        if (buddy == null || !buddy.m_6084_()) return false;
        if (mass.m_5448_() != null) return false;
        return mass.m_20280_(buddy) > 4.0;
    }

    @Override
    public void m_8056_() {
        navigate();
    }

    @Override
    public void m_8037_() {
        if (buddy == null) return;
        mass.m_21563_().m_24960_(buddy, 20.0F, 20.0F);
        if (mass.m_21573_().m_26571_()) {
            navigate();
        }
    }

    @Override
    public void m_8041_() {
        buddy = null;
        mass.m_21573_().m_26573_();
    }

    private void navigate() {
        if (buddy == null) return;
        mass.m_21573_().m_5624_(buddy, speed);
    }

    private VoidMass findBuddy() {
        List<VoidMass> list = mass.m_9236_().m_6443_(
                VoidMass.class, mass.m_20191_().m_82400_(radius),
                e -> e != mass && e.m_6084_()
        );
        VoidMass best = null;
        double bestD = Double.MAX_VALUE;
        for (VoidMass other : list) {
            double d = mass.m_20280_(other);
            // The search box's corners reach beyond radius; comparing squared distances trims them
            // to a sphere, so radius 8 admits squared distances up to 64.
            if (d > radius * radius) continue;
            if (d < bestD) {
                bestD = d;
                best = other;
            }
        }
        return best;
    }
}
