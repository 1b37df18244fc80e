/*
 * Tracks construct-tier void creatures that project a dark domain and computes the light offset
 * for a void creature standing on a VOID-tagged block inside one. Sources enter through register,
 * which ignores non-construct tiers and records the tier seen at that moment, and leave through
 * unregister or when their weak key is collected. lightDeltaFor scans every source on the target's
 * level and returns the offset of the highest-ordinal covering tier.
 */
package com.weldelio.combat;

import net.minecraft.world.entity.LivingEntity;

/**
 * 构造体暗域.
 *
 * <p>已注册的构造体阶级虚空生物在一定半径内形成暗域; 站在虚空方块上的虚空生物
 * 处于暗域内时获得负的采光偏移. 多个暗域重叠时取阶级最高者.
 */
public final class VoidDomain {

    private VoidDomain() {}

    /** 注册的暗域来源（弱引用自动回收）→ 注册时的阶级。 */
    private static final java.util.Map<LivingEntity, VoidTier> SOURCES =
            new java.util.WeakHashMap<>();

    /** 注册暗域源（仅构造体阶级的虚空生物）. */
    public static void register(LivingEntity source) {
        if (source == null) return;
        if (source instanceof VoidCreature vc && isDomainTier(vc.getVoidTier())) {
            // Registering the same entity again replaces its stored tier.
            SOURCES.put(source, vc.getVoidTier());
        }
    }

    /** 注销暗域源. */
    public static void unregister(LivingEntity source) {
        if (source != null) SOURCES.remove(source);
    }

    /** 暗域对目标的采光偏移（取覆盖目标的最高阶暗域; 无则 0）. */
    public static int lightDeltaFor(LivingEntity target) {
        // On the client side of the level this always returns 0.
        if (target == null || target.m_9236_().m_5776_()) return 0;
        if (!(target instanceof VoidCreature)) return 0;
        // 仅在站于虚空方块上时生效
        net.minecraft.core.BlockPos below = target.m_20183_().m_7495_();
        net.minecraft.world.level.block.state.BlockState under = target.m_9236_().m_8055_(below);
        if (!under.m_204336_(com.weldelio.registry.ModBlockTags.VOID)) return 0;
        int best = 0, bestOrdinal = -1;
        for (java.util.Map.Entry<LivingEntity, VoidTier> e : SOURCES.entrySet()) {
            LivingEntity src = e.getKey();
            // Sources that fail the liveness check or sit in another level are skipped.
            if (src == null || !src.m_6084_() || src.m_9236_() != target.m_9236_()) continue;
            VoidTier t = e.getValue();
            double r = radiusOf(t);
            if (r <= 0) continue;
            // A source always covers itself regardless of distance; others need squared distance
            // within r squared, e.g. the default 32 allows up to 1024.
            if (src == target || target.m_20280_(src) <= r * r) {
                int d = deltaOf(t);
                // Only negative deltas count. Because deltaOf gives every domain tier the same
                // configured value, the result is that value whenever any source covers the
                // target, and 0 when the configured delta is zero or positive.
                if (d < 0 && t.ordinal() > bestOrdinal) { bestOrdinal = t.ordinal(); best = d; }
            }
        }
        return best;
    }

    /** 构造体阶级 (CONSTRUCT_I ~ CONSTRUCT_IV) 才形成暗域. */
    public static boolean isDomainTier(VoidTier tier) {
        return tier == VoidTier.CONSTRUCT_I || tier == VoidTier.CONSTRUCT_II
                || tier == VoidTier.CONSTRUCT_III || tier == VoidTier.CONSTRUCT_IV;
    }

    /** 暗域半径（可配置, 默认 32 格; 非构造体阶级为 0）. */
    private static double radiusOf(VoidTier t) {
        if (!isDomainTier(t)) return 0d;
        return com.weldelio.combat.ConstructConfig.num(
                com.weldelio.EchoConfig.CONSTRUCT_DARK_DOMAIN_RADIUS, 32.0);
    }

    /** 采光偏移（可配置, 默认 -1; 非构造体阶级为 0）. */
    private static int deltaOf(VoidTier t) {
        if (!isDomainTier(t)) return 0;
        return com.weldelio.combat.ConstructConfig.num(
                com.weldelio.EchoConfig.CONSTRUCT_DARK_DOMAIN_LIGHT_DELTA, -1);
    }
}
