// Stand-in for Minecraft's net.minecraft.world.entity.ai.targeting.TargetingConditions.
package net.minecraft.world.entity.ai.targeting;

import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.world.entity.LivingEntity;

public class TargetingConditions {
    private final boolean combat;
    private double range = -1.0;
    private boolean checkLineOfSight = true;
    @Nullable private Predicate<LivingEntity> selector;

    private TargetingConditions(boolean combat) { this.combat = combat; }

    public static TargetingConditions m_148352_() { return new TargetingConditions(true); }

    public TargetingConditions m_26883_(double range) { this.range = range; return this; }

    public TargetingConditions m_148355_() { this.checkLineOfSight = false; return this; }

    public TargetingConditions m_26888_(@Nullable Predicate<LivingEntity> selector) { this.selector = selector; return this; }

    public boolean m_26885_(@Nullable LivingEntity source, LivingEntity target) {
        if (source == target || !target.m_6084_()) return false;
        if (combat && target.m_5833_()) return false;
        if (selector != null && !selector.test(target)) return false;
        if (source == null) return true;
        if (combat && !source.m_6779_(target)) return false;
        // Minecraft scales range by the target's visibility with a two-block floor, and this stub
        // compares raw range only.
        if (range > 0.0 && source.m_20280_(target) > range * range) return false;
        return !checkLineOfSight || source.m_142582_(target);
    }
}
