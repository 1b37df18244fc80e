package com.weldelio.combat;

import com.weldelio.registry.ModBlocks;

import net.minecraft.world.entity.Entity;

/**
 * Shadow Devourer light adjustment: lowers a light sample by one when the
 * entity stands in Shadow Devourer grass or decayed leaves.
 */
public final class ShadowDevourerLight {
    private ShadowDevourerLight() {}

    /**
     * Lower the light sample by one when the block at the entity's position is
     * shadow_devourer_grass or decayed_leaves.
     *
     * @return {@code light - 1} for those blocks when light is positive, else unchanged
     */
    public static int adjust(Entity entity, int light) {
        // A null entity or a non-positive sample comes back unchanged, so the result never drops
        // below zero.
        if (entity == null || light <= 0) {
            return light;
        }
        net.minecraft.core.BlockPos pos = entity.m_20183_();
        // Only the block at the entity's own position is checked.
        net.minecraft.world.level.block.state.BlockState state = entity.m_9236_().m_8055_(pos);
        if (state.m_60713_(ModBlocks.SHADOW_DEVOURER_GRASS.get())
                || state.m_60713_(ModBlocks.DECAYED_LEAVES.get())) {
            return light - 1;
        }
        return light;
    }
}
