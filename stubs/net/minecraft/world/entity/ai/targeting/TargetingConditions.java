// Stand-in for Minecraft's net.minecraft.world.entity.ai.targeting.TargetingConditions.
package net.minecraft.world.entity.ai.targeting;

import java.util.function.Predicate;
import net.minecraft.world.entity.LivingEntity;

public class TargetingConditions {
    private final boolean combat;
    private double range = -1.0;
    private Predicate<LivingEntity> selector;

    private TargetingConditions(boolean combat) { this.combat = combat; }

    public static TargetingConditions m_148352_() { return new TargetingConditions(true); }
    public static TargetingConditions m_148353_() { return new TargetingConditions(false); }

    private TargetingConditions copy() { TargetingConditions c = new TargetingConditions(combat); c.range = range; c.selector = selector; return c; }
    public TargetingConditions m_26883_(double range) { TargetingConditions c = copy(); c.range = range; return c; }
    public TargetingConditions m_26888_(Predicate<LivingEntity> selector) { TargetingConditions c = copy(); c.selector = selector; return c; }
    public TargetingConditions m_148355_() { return this; }

    /** Alive, attackable when in combat, within range and accepted by the selector. */
    public boolean m_26885_(LivingEntity self, LivingEntity target) {
        if (self == target || target == null || !target.m_6084_()) return false;
        if (combat && target.m_5833_()) return false;
        if (selector != null && !selector.test(target)) return false;
        return range < 0 || self == null || self.m_20280_(target) <= range * range;
    }
}
