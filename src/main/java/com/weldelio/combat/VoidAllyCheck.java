/*
 * Reports whether another living void creature of tier LOW or higher is near a given entity, using
 * a default radius of 16. On the side where the level check fails, it always returns false.
 */
package com.weldelio.combat;

import java.util.List;

import net.minecraft.world.entity.LivingEntity;

/**
 * 同族检测：半径内是否存在其他存活的 >=LOW 阶虚无生物。
 */
public final class VoidAllyCheck {

    public static final double DEFAULT_RADIUS = 16.0;

    private VoidAllyCheck() {}

    public static boolean hasElevatedAlly(LivingEntity self) {
        return hasElevatedAlly(self, DEFAULT_RADIUS);
    }

    public static boolean hasElevatedAlly(LivingEntity self, double radius) {
        if (self == null || self.m_9236_().m_5776_()) {
            return false;
        }

        List<LivingEntity> list = self.m_9236_().m_45976_(
                LivingEntity.class,
                self.m_20191_().m_82400_(radius)
        );

        for (LivingEntity other : list) {
            // Skips the entity itself and non-living entities, and returns at the first match, so
            // the order of the list never changes the result.
            if (other == self || !other.m_6084_()) {
                continue;
            }
            if (other instanceof VoidCreature vc && vc.getVoidTier().atLeast(VoidTier.LOW)) {
                return true;
            }
        }
        return false;
    }
}
