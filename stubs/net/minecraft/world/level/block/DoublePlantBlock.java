// Stand-in for Minecraft's net.minecraft.world.level.block.DoublePlantBlock.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class DoublePlantBlock extends BushBlock {
    public static final EnumProperty<DoubleBlockHalf> f_52858_ = EnumProperty.create("half", DoubleBlockHalf.class);

    public DoublePlantBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(f_52858_, DoubleBlockHalf.LOWER));
    }

    /** Places the lower half at pos and the upper half above it. */
    public static void m_153173_(LevelAccessor level, BlockState state, BlockPos pos, int flags) {
        // Both halves are set exactly as given here, whereas Minecraft first copies the
        // waterlogged state from any water already at each spot.
        level.m_7731_(pos, state.m_61124_(f_52858_, DoubleBlockHalf.LOWER), flags);
        level.m_7731_(pos.m_7494_(), state.m_61124_(f_52858_, DoubleBlockHalf.UPPER), flags);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(f_52858_); }

    /** Needs room for the upper half. */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        BlockPos pos = ctx.m_8083_();
        return pos.m_123342_() < ctx.m_43725_().m_151558_() - 1 && ctx.m_43725_().m_8055_(pos.m_7494_()).m_247087_() ? super.getStateForPlacement(ctx) : null;
    }

    /** The upper half stands on its lower half; the lower half on what the plant may grow on. */
    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        if (state.m_61143_(f_52858_) == DoubleBlockHalf.LOWER) return super.m_7898_(state, level, pos);
        BlockState below = level.m_8055_(pos.m_7495_());
        return below.m_60713_(this) && below.m_61143_(f_52858_) == DoubleBlockHalf.LOWER;
    }

    /** A half whose other half is gone breaks. */
    @Override
    public BlockState updateShape(BlockState state, Direction dir, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        DoubleBlockHalf half = state.m_61143_(f_52858_);
        if ((half == DoubleBlockHalf.LOWER ? dir == Direction.UP : dir == Direction.DOWN)
                && (!neighbor.m_60713_(this) || neighbor.m_61143_(f_52858_) == half)) return Blocks.f_50016_.m_49966_();
        return half == DoubleBlockHalf.LOWER ? super.updateShape(state, dir, neighbor, level, pos, neighborPos) : state;
    }
}
