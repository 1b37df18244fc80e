/*
 * Keeps a mite near its living ant leader while it has no living target. It looks at the leader,
 * rests within 2.5 blocks and repaths at most once every 10 ticks. A living target fails both
 * checks, so the goal yields movement to other goals.
 */
package com.weldelio.entity.ai;

import com.weldelio.entity.VoidAnt;
import com.weldelio.entity.VoidMite;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

public class FollowAntLeaderGoal extends Goal {

    public static final String EONC177_FOLLOW = "EONC177FOLLOW";

    private final VoidMite mite;
    private final double speed;
    /**
     * This counts down only on ticks when the leader is alive. Start resets it to 0, so a distant
     * leader is pathed to on the first tick.
     */
    private int repathCd96 = 0;

    public FollowAntLeaderGoal(VoidMite mite, double speed) {
        this.mite = mite;
        this.speed = speed;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        // 有仇恨目标时让出移动
        LivingEntity t = mite.m_5448_();
        if (t != null && t.m_6084_()) {
            return false;
        }

        VoidAnt leader = mite.eonLeader96();
        return leader != null && leader.m_6084_();
    }

    @Override
    public boolean m_8045_() {
        LivingEntity t = mite.m_5448_();
        if (t != null && t.m_6084_()) {
            return false;
        }

        VoidAnt leader = mite.eonLeader96();
        return leader != null && leader.m_6084_();
    }

    @Override
    public void m_8056_() {
        repathCd96 = 0;
    }

    @Override
    public void m_8041_() {
        mite.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        VoidAnt leader = mite.eonLeader96();
        if (leader == null || !leader.m_6084_()) {
            return;
        }

        mite.m_21563_().m_24960_(leader, 30.0F, 30.0F);

        if (repathCd96 > 0) {
            repathCd96--;
        }

        double dist2 = mite.m_20280_(leader);
        // Within 2.5 blocks (6.25 squared) no new path is issued. Any path already running is left
        // alone.
        if (dist2 <= 2.5 * 2.5) {
            return;
        }

        boolean nav = mite.m_21573_().m_26571_();
        // A new path needs the cooldown to be expired, plus either a finished path or a leader
        // beyond 4 blocks (16 squared). For example, at 3 blocks with a path still running, the
        // old path is kept.
        if (repathCd96 <= 0 && (nav || dist2 > 4.0 * 4.0)) {
            mite.m_21573_().m_5624_(leader, speed);
            repathCd96 = 10;
        }
    }
}
