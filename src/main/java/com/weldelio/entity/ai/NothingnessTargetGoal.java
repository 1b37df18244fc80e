/*
 * Chooses attack targets among living entities that are not void creatures, preferring a nearby
 * one even when it is out of sight. Each search first scans a box of pierceRadius around the mob
 * for the nearest entity passing the attack conditions with line of sight ignored. Only if none is
 * found does the inherited nearest-target search run, with its own sight rules and the same
 * non-void filter.
 */
package com.weldelio.entity.ai;

import com.weldelio.combat.VoidCreature;

import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

public class NothingnessTargetGoal extends NearestAttackableTargetGoal<LivingEntity> {

    private final double pierceRadius;

    public NothingnessTargetGoal(Mob mob) {
        // Defaults the piercing radius to 8.0.
        this(mob, 8.0);
    }

    public NothingnessTargetGoal(Mob mob, double pierceRadius) {
        super(mob, LivingEntity.class, 10, true, false,
                e -> !VoidCreature.isVoid(e));
        this.pierceRadius = pierceRadius;
    }

    @Override
    protected void m_26073_() {
        LivingEntity pierced = findPiercingTarget();
        if (pierced != null) {
            // Writing the inherited target field and returning skips the normal search, so a close
            // target behind cover wins over a farther visible one.
            this.f_26050_ = pierced;
            return;
        }
        super.m_26073_();
    }

    // Nearest non-void entity within pierceRadius, regardless of line of sight.
    @Nullable
    private LivingEntity findPiercingTarget() {
        Mob self = this.f_26135_;
        TargetingConditions pierceConditions = TargetingConditions.m_148352_()
                .m_148355_()
                .m_26883_(pierceRadius)
                .m_26888_(e -> !VoidCreature.isVoid(e));

        // The box only prefilters; its corners lie beyond pierceRadius, and the range set in the
        // conditions trims those.
        AABB area = self.m_20191_().m_82400_(pierceRadius);
        List<LivingEntity> candidates = self.m_9236_().m_6443_(
                LivingEntity.class, area,
                e -> e != self
        );

        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;

        // Only a strictly smaller distance replaces the best, so ties keep the first candidate; an
        // empty list yields null.
        for (LivingEntity c : candidates) {
            if (!pierceConditions.m_26885_(self, c)) continue;
            double d = self.m_20280_(c);
            if (d < bestDist) {
                bestDist = d;
                best = c;
            }
        }
        return best;
    }
}
