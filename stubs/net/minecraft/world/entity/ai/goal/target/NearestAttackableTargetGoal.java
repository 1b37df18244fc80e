// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    private final Class<T> targetType;
    private final TargetingConditions conditions;
    @Nullable protected LivingEntity f_26050_;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) { this(mob, targetType, 10, mustSee, false, null); }

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee, Predicate<LivingEntity> selector) {
        this(mob, targetType, 10, mustSee, false, selector);
    }

    /**
     * interval and mustReach are ignored here, while Minecraft searches only about once per
     * interval ticks and with mustReach needs a path to the target.
     */
    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int interval, boolean mustSee, boolean mustReach, @Nullable Predicate<LivingEntity> selector) {
        super(mob);
        this.targetType = targetType;
        TargetingConditions c = TargetingConditions.m_148352_().m_26888_(selector);
        this.conditions = mustSee ? c : c.m_148355_();
        m_7021_(EnumSet.of(Flag.TARGET));
    }

    @Override public boolean m_8036_() {
        m_26073_();
        return f_26050_ != null;
    }

    protected void m_26073_() {
        double range = f_26135_.m_21133_(Attributes.f_22277_);
        conditions.m_26883_(range);
        f_26050_ = null;
        double best = Double.MAX_VALUE;
        for (T e : f_26135_.m_9236_().m_6443_(targetType, f_26135_.m_20191_().m_82377_(range, 4.0, range), e -> true)) {
            double d = f_26135_.m_20280_(e);
            if (d < best && conditions.m_26885_(f_26135_, e)) { best = d; f_26050_ = e; }
        }
    }

    @Override public void m_8056_() { f_26135_.m_6710_(f_26050_); }
}
