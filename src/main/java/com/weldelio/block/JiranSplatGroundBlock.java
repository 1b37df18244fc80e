/*
 * A thin waterloggable splat that attaches either to a floor or to a ceiling, chosen by the face
 * clicked at placement. The FACE property drives three things consistently: the survival check in
 * m_7898_, the support position in eonSupport, and the 2-sixteenths slab shape. Side faces are
 * never produced by placement, and m_7898_ rejects them. The WATERLOGGED handling matches that of
 * the remains block.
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
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class JiranSplatGroundBlock extends EonSplatBaseBlock implements SimpleWaterloggedBlock {

    public static final String EON_C168_GND = "EONC177GND";

    public static final BooleanProperty WATERLOGGED = BlockStateProperties.f_61362_;
    public static final EnumProperty<AttachFace> FACE = BlockStateProperties.f_61376_;

    public JiranSplatGroundBlock(BlockBehaviour.Properties properties) {
        // Passes 200 to the base class. The default state is a dry floor splat.
        super(properties, 200);
        m_49959_(this.f_49792_.m_61090_().m_61124_(FACE, AttachFace.FLOOR).m_61124_(
                WATERLOGGED,
                false
        ));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACE, WATERLOGGED);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        try {
            Direction dir = context.m_43719_();
            AttachFace face;
            // Clicking the top face of a block gives a floor splat, and clicking the bottom face
            // gives a ceiling splat. Any side face returns null.
            if (dir == Direction.UP) {
                face = AttachFace.FLOOR;
            } else if (dir == Direction.DOWN) {
                face = AttachFace.CEILING;
            } else {
                return null;
            }
            // WATERLOGGED is true exactly when the fluid at the target position is
            // Fluids.f_76193_. The state is returned only if m_60710_ accepts it.
            BlockState st = this.m_49966_().m_61124_(FACE, face).m_61124_(WATERLOGGED,
                    context.m_43725_().m_6425_(context.m_8083_()).m_76152_() == Fluids.f_76193_);
            return st.m_60710_(context.m_43725_(), context.m_8083_()) ? st : null;
        } catch (Exception ex) {
            // Any exception is logged under a fixed tag and treated as a refused placement.
            EonLog.swallow("JiranSplatGroundBlock#1", ex);
            return null;
        }
    }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        AttachFace face = state.m_61143_(FACE);
        // A floor splat needs the block below to be sturdy on its upper face. A ceiling splat
        // needs the block above to be sturdy on its lower face.
        if (face == AttachFace.FLOOR) return eonSturdy(level, pos.m_7495_(), Direction.UP);
        if (face == AttachFace.CEILING) return eonSturdy(level, pos.m_7494_(), Direction.DOWN);
        // A state carrying any other FACE value cannot stay, since placement never sets one.
        return false;
    }

    @Override
    protected BlockPos eonSupport(BlockState state, BlockPos pos) {
        // Must match m_7898_: above for a ceiling splat, and below for every other face.
        if (state.m_61143_(FACE) == AttachFace.CEILING) return pos.m_7494_();
        return pos.m_7495_();
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // A ceiling splat is a full-width slab in the top two sixteenths, y 14 to 16. Every other
        // face gets the bottom slab, y 0 to 2.
        if (state.m_61143_(FACE) == AttachFace.CEILING) return Block.m_49796_(0.0D, 14.0D, 0.0D, 16.0D, 16.0D, 16.0D);
        return Block.m_49796_(0.0D, 0.0D, 0.0D, 16.0D, 2.0D, 16.0D);
    }

    @Override
    public FluidState m_5888_(BlockState state) {
        // A waterlogged state reports a Fluids.f_76193_ state, and all other states defer to the
        // superclass.
        return state.m_61143_(WATERLOGGED) ? Fluids.f_76193_.m_76068_(false) : super.m_5888_(state);
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction dir, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // A waterlogged block schedules a fluid tick whenever a neighbour changes, then the
        // superclass update runs.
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
            // The state is set to waterlogged before the incoming fluid's tick is scheduled.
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
