package com.weldelio.combat;

import net.minecraft.core.BlockPos;

/**
 * Implemented by things that can break a single block on request.
 */
public interface VoidBlockBreaker {
    /**
     * Try to break the block at the given position.
     */
    void tryBreakBlock(net.minecraft.core.BlockPos pos);
}
