/*
 * Moves a mite that has no target and is not in swarm mode toward an ally. The ally is a random
 * living ant within 16 blocks, or failing that the nearest other mite within radius. The chosen
 * ally is stored at selection and reused for pathing until the mite is within 2 blocks, the ally
 * dies or swarm mode turns on. The continue check does not look at the target.
 */
package com.weldelio.entity.ai;

import com.weldelio.entity.VoidAnt;
import com.weldelio.entity.VoidMite;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

public class GatherWithAlliesGoal extends Goal {

    public static final String EONC177_GATHER = "EONC177GATHER";

    private final VoidMite mite;
    private final double speed;
    private final double radius;

    private LivingEntity ally;
    /**
     * Every start check that gets past the swarm and target tests uses this counter. Starting from
     * 0, one search runs and sets it to 20; the next 20 such checks fail, and the 21st searches
     * again.
     */
    private int cooldown = 0;

    public GatherWithAlliesGoal(VoidMite mite, double radius, double speed) {
        this.mite = mite;
        this.radius = radius;
        this.speed = speed;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (mite.isSwarmMode()) return false;
        if (mite.m_5448_() != null) return false;

        // The post-decrement takes 0 to -1 before the reset to 20. The 20-check wait applies
        // whether or not an ally is found.
        if (cooldown-- > 0) return false;
        cooldown = 20;

        ally = findAlly();
        return ally != null;
    }

    @Override
    public boolean m_8045_() {
        if (mite.isSwarmMode()) return false;
        if (ally == null || !ally.m_6084_()) return false;
        // The goal ends once the mite is within 2 blocks (4 squared) of the ally.
        return mite.m_20280_(ally) > 2.0 * 2.0;
    }

    @Override
    public void m_8056_() {
        navigate();
    }

    @Override
    public void m_8037_() {
        if (ally == null) return;

        mite.m_21563_().m_24960_(ally, 30.0F, 30.0F);

        // A new path is issued only after the previous one finishes. The ally's movement is not
        // re-tracked before then.
        if (mite.m_21573_().m_26571_()) {
            navigate();
        }
    }

    @Override
    public void m_8041_() {
        ally = null;
        mite.m_21573_().m_26573_();
    }

    private void navigate() {
        if (ally == null) return;
        mite.m_21573_().m_5624_(ally, speed);
    }

    private LivingEntity findAlly() {
        // 先找虚空蚁
        List<VoidAnt> ants = mite.m_9236_().m_6443_(
                VoidAnt.class,
                mite.m_20191_().m_82400_(16.0D),
                e -> e.m_6084_()
        );
        if (!ants.isEmpty()) {
            // A random ant is picked, not the nearest. If that ant is already within 2 blocks, the
            // search falls through to mites instead of trying another ant.
            VoidAnt pick = ants.get(mite.m_217043_().m_188503_(ants.size()));
            if (mite.m_20280_(pick) > 2.0 * 2.0) return pick;
        }

        // 再找同类
        List<VoidMite> allies = mite.m_9236_().m_6443_(
                VoidMite.class,
                mite.m_20191_().m_82400_(radius),
                e -> e != mite && e.m_6084_()
        );

        VoidMite best = null;
        double bestD = Double.MAX_VALUE;
        // Returns the nearest other mite, or null when none is in range.
        for (VoidMite a : allies) {
            double d = mite.m_20280_(a);
            if (d < bestD) {
                bestD = d;
                best = a;
            }
        }
        return best;
    }
}
