package com.weldelio.entity.ai;

import com.weldelio.entity.EmptyShellZombie;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.ZombieAttackGoal;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

/**
 * Melee pursuit for {@link EmptyShellZombie}: vanilla's close-range loop plus a
 * {@link EmptyShellZombie#computeCombatNavigationPoint combat navigation point} computed
 * each tick, so motion is not a single straight {@code moveTo} to the target.
 */
public class VoidZombieAttackGoal extends ZombieAttackGoal
{
    private final EmptyShellZombie shell;
    private Vec3 lastPoint;
    private final double speed;

    public VoidZombieAttackGoal(EmptyShellZombie mob, double speed)
    {
        super(mob, speed, false);
        this.shell = mob;
        this.speed = speed;
    }

    @Override
    public void m_8037_()
    {
        // The parent tick runs first. The moveTo below then replaces the path it set.
        Path before = shell.m_21573_().m_26570_();
        super.m_8037_();
        LivingEntity target = shell.m_5448_();
        if (target == null) return;

        Vec3 point = shell.computeCombatNavigationPoint(target);
        // Re-path when navigation finished, the parent replaced the path, or the combat point moved meaningfully.
        boolean navDone = shell.m_21573_().m_26571_();
        boolean replaced = shell.m_21573_().m_26570_() != before;
        // 0.25 is a squared distance, so the path is only renewed when the point shifts by more
        // than 0.5 blocks.
        boolean moved = lastPoint == null || lastPoint.m_82557_(point) > 0.25;
        if (navDone || moved || replaced)
        {
            lastPoint = point;
            shell.m_21573_().m_26519_(point.f_82479_, point.f_82480_, point.f_82481_, speed);
        }
    }
}
