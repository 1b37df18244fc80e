/*
 * Walks a mob with no target toward the nearest living stalk within a configured radius. The start
 * check counts the shared cooldown down, then scans on the server only and stores the closest
 * stalk in the stalk field. The walk ends on a new target, a dead stalk, more than 240 active
 * ticks, or arrival within 4 blocks. Ending resets the cooldown and stops navigation, and each
 * tick re-aims at a random point 2 blocks around the stalk.
 */
package com.weldelio.entity.ai;

import com.weldelio.EchoConfig;
import com.weldelio.combat.ConstructConfig;
import com.weldelio.combat.VoidCreature;
import com.weldelio.combat.VoidTier;
import com.weldelio.entity.CytokinesisStalk;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * Ambient idle for Void creatures below the ASCENDED tier: when not targeting anything,
 * periodically wander toward the nearest living Cytokinesis Stalk within the configured
 * radius, swaying around it on arrival.
 */
public class WanderTowardStalkGoal extends Goal
{
    private static final int NO_STALK_RECHECK = 100;
    private static final double ARRIVE_DISTANCE = 4.0;
    private static final int MAX_ACTIVE_TICKS = 240;

    private final Mob mob;
    private CytokinesisStalk stalk;
    private int cooldown;
    private int repath;
    private int activeTicks;

    public WanderTowardStalkGoal(Mob mob)
    {
        this.mob = mob;
        // Random first delay of 0 to 199 calls, so mobs created together do not all scan at once.
        this.cooldown = mob.m_217043_().m_188503_(200);
        this.m_7021_(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean m_8036_()
    {
        if (mob.m_5448_() != null) return false;
        // The cooldown only drops while the mob has no target, because the target check returns
        // first.
        if (cooldown > 0) { cooldown--; return false; }
        if (mob.m_9236_().m_5776_()) return false;
        if (!(mob instanceof VoidCreature vc)) return false;
        VoidTier tier = vc.getVoidTier();
        if (tier == null || tier.atLeast(VoidTier.ASCENDED)) return false;

        // Set before the scan so that a failed search waits 100 calls before trying again.
        cooldown = NO_STALK_RECHECK;
        double radius = ConstructConfig.num(EchoConfig.CONSTRUCT_ATTRACT_RADIUS, 32.0);
        List<CytokinesisStalk> list = mob.m_9236_().m_6443_(
            CytokinesisStalk.class, mob.m_20191_().m_82400_(radius), e -> e.m_6084_()
        );
        CytokinesisStalk best = null;
        double bestD = Double.MAX_VALUE;
        for (CytokinesisStalk s : list)
        {
            double d = s.m_20280_(mob);
            // The box query reaches into the cube's corners, so this keeps only true distances; a
            // radius of 32 allows a squared distance up to 1024.
            if (d > radius * radius) continue;
            if (d < bestD) { bestD = d; best = s; }
        }
        if (best == null) return false;
        stalk = best;
        return true;
    }

    @Override
    public boolean m_8045_()
    {
        if (mob.m_5448_() != null) return false;
        if (stalk == null || !stalk.m_6084_()) return false;
        // The start hook resets the count to 0, so the walk stops once 241 ticks have passed.
        if (activeTicks > MAX_ACTIVE_TICKS) return false;
        return mob.m_20280_(stalk) > ARRIVE_DISTANCE * ARRIVE_DISTANCE;
    }

    @Override
    public void m_8056_()
    {
        activeTicks = 0;
        repath = 0;
    }

    @Override
    public void m_8041_()
    {
        // With the fallback of 15 seconds this gives 300 ticks, plus 0 to 199 random ticks.
        int base = ConstructConfig.num(EchoConfig.CONSTRUCT_ATTRACT_INTERVAL_SECONDS, 15) * 20;
        cooldown = base + mob.m_217043_().m_188503_(200);
        stalk = null;
        mob.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_()
    {
        activeTicks++;
        if (stalk == null || !stalk.m_6084_()) return;
        // The start hook sets this to 0, so the first tick paths at once and then waits 20 to 39
        // ticks.
        if (--repath > 0) return;
        repath = 20 + mob.m_217043_().m_188503_(20);

        // Sway to a slightly offset point so they don't all stack on one block.
        double angle = mob.m_217043_().m_188500_() * Math.PI * 2;
        double d = 2.0;
        double px = stalk.m_20185_() + Math.cos(angle) * d;
        double pz = stalk.m_20189_() + Math.sin(angle) * d;
        mob.m_21573_().m_26519_(px, stalk.m_20186_(), pz, 1.0);
    }
}
