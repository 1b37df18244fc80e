package com.weldelio.combat;

import java.util.List;

import net.minecraft.world.entity.LivingEntity;

/**
 * Hook run after a dark roar, given the roaring entity and the entities the
 * roar affected.
 */
public interface RoarAugment {
    /**
     * Receives the roarer and every entity the roar affected, as one list.
     */
    void afterDarkRoar(LivingEntity roarer, List<LivingEntity> stunned);
}
