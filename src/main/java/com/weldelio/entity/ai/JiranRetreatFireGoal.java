/*
 * While retreat firing against a living target, this re-picks a point 7 blocks away from the
 * target every 8 ticks and paths there at speed 0.9. Repeated finished paths rotate the heading.
 * The 32-block limit applies only at start, because the continue check drops it.
 */
package com.weldelio.entity.ai;

import com.weldelio.entity.JiranSkeleton;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

/**
 * 交替走位开火：处于 retreatFiring 状态且目标在 32 格内时，每 8 tick 以 0.9 速度
 * 移向远离目标的点；导航连续结束时逐步旋转方向换点。
 */
public class JiranRetreatFireGoal extends Goal {

    private final JiranSkeleton mob;
    private int repathCooldown;
    /**
     * This counts consecutive repath moments when navigation had already finished. Any moment with
     * a path still running resets it to 0.
     */
    private int stuckCount;

    public JiranRetreatFireGoal(JiranSkeleton mob) {
        this.mob = mob;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        LivingEntity t = mob.m_5448_();
        if (t == null || !t.m_6084_()) {
            return false;
        }
        if (!mob.isRetreatFiring()) {
            return false;             // 仅在交替走位开火状态
        }
        double d = mob.m_20280_(t);
        return d <= 1024.0;// ≤32格
    }

    @Override
    public boolean m_8045_() {
        LivingEntity t = mob.m_5448_();
        return t != null && t.m_6084_() && mob.isRetreatFiring();
    }

    @Override
    public void m_8056_() {
        repathCooldown = 0;
        stuckCount = 0;
    }

    @Override
    public void m_8037_() {
        LivingEntity t = mob.m_5448_();
        if (t == null) {
            return;
        }
        mob.m_21563_().m_24960_(t, 30.0F, 30.0F);
        // The pre-decrement plus the reset to 0 on start means the first tick picks a point at
        // once.
        if (--repathCooldown > 0) {
            return;
        }
        repathCooldown = 8;           // 每 8 tick 重新选点
        boolean navDone = mob.m_21573_().m_26571_();
        // For example, three finished paths in a row give stuckCount 3, which selects steps[3] =
        // 2, a 1.2 radian turn. Counts of 4 or more stay at -2.
        stuckCount = navDone ? stuckCount + 1 : 0;   // 导航已结束则累计，否则清零

        // 按计数依次尝试 0, +1, -1, +2, -2 档偏转角
        int[] steps = {0, 1, -1, 2, -2};
        Vec3 p = retreatPoint(t, steps[Math.min(stuckCount, steps.length - 1)]);
        mob.m_21573_().m_26519_(p.f_82479_, p.f_82480_, p.f_82481_, 0.9);
    }

    /** 远离目标方向旋转 k*0.6 弧度(约 34°)、距离 7 格的点 */
    private Vec3 retreatPoint(LivingEntity t, int k) {
        double dx = mob.m_20185_() - t.m_20185_();
        double dz = mob.m_20189_() - t.m_20189_();
        // atan2(dz, dx) is the heading from the target to the mob. For example, a target 5 blocks
        // west gives ang 0, and the point lands 7 blocks east; k = 1 turns it 0.6 radians toward
        // +z.
        double ang = Math.atan2(dz, dx) + k * 0.6;
        double dist = 7.0;
        // The point keeps the mob's current Y; the flat offset is cos and sin of the heading times
        // 7.
        return new Vec3(mob.m_20185_() + Math.cos(ang) * dist,
                mob.m_20186_(),
                mob.m_20189_() + Math.sin(ang) * dist);
    }
}
