// Stand-in for Minecraft's net.minecraft.world.level.block.FallingBlock: placing or a neighbour change schedules a tick;
// what falls is up to the subclass (no physics here).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class FallingBlock extends Block {
    public FallingBlock(BlockBehaviour.Properties properties) { super(properties); }

    public static boolean m_53241_(BlockState state) { return state.m_60795_() || state.m_247087_() || !state.m_60819_().m_76178_(); }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moving) {
        level.m_186460_(pos, this, 2);
        super.m_6807_(state, level, pos, oldState, moving);
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction dir, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        level.m_186460_(pos, this, 2);
        return super.m_7417_(state, dir, neighbor, level, pos, neighborPos);
    }

    public void m_48792_(Level level, BlockPos pos, BlockState fallingState, BlockState landedState, FallingBlockEntity entity) {}

    public void m_142525_(Level level, BlockPos pos, FallingBlockEntity entity) {}
}
