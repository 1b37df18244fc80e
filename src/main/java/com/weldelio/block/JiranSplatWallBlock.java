/*
 * A thin waterloggable splat hung on the side of a block. FACING168 records the clicked horizontal
 * face. The block behind the splat, opposite to FACING168, must be sturdy on the face pointing
 * back at it. That same position is returned as the support, and the slab shape is drawn against
 * that side. The waterlogging overrides behave as they do in the other splat blocks.
 */
package com.weldelio.block;

import com.weldelio.util.EonLog;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class JiranSplatWallBlock extends EonSplatBaseBlock implements SimpleWaterloggedBlock {

    public static final String EON_C168_WLL = "EONC177WLL";

    public static final BooleanProperty WATERLOGGED = BlockStateProperties.f_61362_;
    public static final DirectionProperty FACING168 = BlockStateProperties.f_61374_;

    public JiranSplatWallBlock(BlockBehaviour.Properties properties) {
        // Passes 200 to the base class. The default state faces NORTH and is dry.
        super(properties, 200);
        m_49959_(this.f_49792_.m_61090_().m_61124_(FACING168, Direction.NORTH).m_61124_(WATERLOGGED, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING168, WATERLOGGED);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        try {
            Direction dir = context.m_43719_();
            // Only horizontal clicked faces pass this check. Clicks on the top or bottom of a
            // block return null.
            if (!dir.m_122434_().m_122479_()) return null;
            // The splat faces the same way as the clicked face. WATERLOGGED is true when the fluid
            // at the target is Fluids.f_76193_.
            BlockState st = this.m_49966_().m_61124_(FACING168, dir).m_61124_(WATERLOGGED,
                    context.m_43725_().m_6425_(context.m_8083_()).m_76152_() == Fluids.f_76193_);
            if (!st.m_60710_(context.m_43725_(), context.m_8083_())) return null;
            return st;
        } catch (Exception ex) {
            // Any exception is logged under a fixed tag and treated as a refused placement.
            EonLog.swallow("JiranSplatWallBlock#1", ex);
            return null;
        }
    }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        Direction facing = state.m_61143_(FACING168);
        // For a splat facing EAST, the support is its WEST neighbour, which must be sturdy on its
        // EAST face.
        BlockPos behind = pos.m_121945_(facing.m_122424_());
        return eonSturdy(level, behind, facing);
    }

    @Override
    protected BlockPos eonSupport(BlockState state, BlockPos pos) {
        Direction facing = state.m_61143_(FACING168);
        // Must return the same position that m_7898_ checks.
        return pos.m_121945_(facing.m_122424_());
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        Direction facing = state.m_61143_(FACING168);
        // Each slab lies against the support side. EAST covers x 0 to 2, and WEST covers x 14 to
        // 16.
        if (facing == Direction.EAST) return Block.m_49796_(0.0D, 0.0D, 0.0D, 2.0D, 16.0D, 16.0D);
        if (facing == Direction.WEST) return Block.m_49796_(14.0D, 0.0D, 0.0D, 16.0D, 16.0D, 16.0D);
        // SOUTH lies at z 0 to 2. NORTH, the default, falls through to z 14 to 16.
        if (facing == Direction.SOUTH) return Block.m_49796_(0.0D, 0.0D, 0.0D, 16.0D, 16.0D, 2.0D);
        return Block.m_49796_(0.0D, 0.0D, 14.0D, 16.0D, 16.0D, 16.0D);
    }

    @Override
    public FluidState m_5888_(BlockState state) {
        // A waterlogged state reports a Fluids.f_76193_ state, and all other states defer to the
        // superclass.
        return state.m_61143_(WATERLOGGED) ? Fluids.f_76193_.m_76068_(false) : super.m_5888_(state);
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction dir, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // A waterlogged block schedules a fluid tick whenever a neighbour changes, before the
        // superclass update.
        if (state.m_61143_(WATERLOGGED)) level.m_186469_(pos, Fluids.f_76193_, Fluids.f_76193_.m_6718_(level));
        return super.m_7417_(state, dir, neighbor, level, pos, neighborPos);
    }

    @Override
    public boolean m_6044_(BlockGetter level, BlockPos pos, BlockState state, Fluid fluid) {
        // Accepts a fluid only while the block is dry, and only if the fluid compares equal to
        // Fluids.f_76193_.
        return !state.m_61143_(WATERLOGGED) && fluid.m_6212_(Fluids.f_76193_);
    }

    @Override
    public boolean m_7361_(LevelAccessor level, BlockPos pos, BlockState state, FluidState fluid) {
        if (this.m_6044_(level, pos, state, fluid.m_76152_())) {
            // The flag is set before the incoming fluid's tick is scheduled.
            level.m_7731_(pos, state.m_61124_(WATERLOGGED, true), 3);
            level.m_186469_(pos, fluid.m_76152_(), fluid.m_76152_().m_6718_(level));
            return true;
        }
        return false;
    }

    @Override
    public ItemStack m_142598_(LevelAccessor level, BlockPos pos, BlockState state) {
        if (state.m_61143_(WATERLOGGED)) {
            // Clears the flag and returns an Items.f_42447_ stack. A dry block returns
            // ItemStack.f_41583_ unchanged.
            level.m_7731_(pos, state.m_61124_(WATERLOGGED, false), 3);
            return new ItemStack(Items.f_42447_);
        }
        return ItemStack.f_41583_;
    }

    @Override
    public Optional<SoundEvent> m_142298_() {
        return Optional.of(SoundEvents.f_11781_);
    }
}
