// Stand-in for Minecraft's net.minecraft.world.level.BlockGetter.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;

public interface BlockGetter {
    BlockState m_8055_(BlockPos pos);

    default BlockState getBlockState(BlockPos pos) { return m_8055_(pos); }

    BlockEntity m_7702_(BlockPos pos);

    default BlockEntity getBlockEntity(BlockPos pos) { return m_7702_(pos); }

    default FluidState m_6425_(BlockPos pos) { return m_8055_(pos).m_60819_(); }

    default FluidState getFluidState(BlockPos pos) { return m_6425_(pos); }

    BlockHitResult m_45547_(ClipContext ctx);

    default BlockHitResult clip(ClipContext ctx) { return m_45547_(ctx); }

    /**
     * Build floor is fixed at -64 and height at 384 here; in Minecraft both come from the level's
     * dimension type.
     */
    default int m_141937_() { return -64; }

    default int m_141928_() { return 384; }

    default int m_151558_() { return m_141937_() + m_141928_(); }

    default int m_151560_() { return m_141937_() >> 4; }

    default int m_151561_() { return (m_151558_() - 1 >> 4) + 1; }

    default int m_151566_(int sectionY) { return sectionY - m_151560_(); }

    default boolean m_151570_(BlockPos pos) { return pos.m_123342_() < m_141937_() || pos.m_123342_() >= m_151558_(); }
}
