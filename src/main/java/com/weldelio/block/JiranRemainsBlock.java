/*
 * A small waterloggable block that must sit on top of a supporting block. It is built on
 * EonSplatBaseBlock, with eonSupport and m_7898_ both pointing at the block below. Its m_213897_
 * callback branches on the light value at its position. When that value is above 12, it smokes and
 * either removes itself or reschedules itself. When it is 12 or lower, it hands each qualifying
 * block in the 3x3 layer beneath it to VoidTerraform.convert. The remaining overrides keep the
 * WATERLOGGED property and the fluid tick in step.
 */
package com.weldelio.block;

import com.weldelio.registry.ModBlockTags;
import com.weldelio.util.EonLog;
import com.weldelio.world.VoidTerraform;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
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
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class JiranRemainsBlock extends EonSplatBaseBlock implements SimpleWaterloggedBlock {

    public static final BooleanProperty WATERLOGGED = BlockStateProperties.f_61362_;
    public static final String EON_C176_REM = "EONC177REM";

    public JiranRemainsBlock(BlockBehaviour.Properties properties) {
        // Passes 300 to the base class, where both splat blocks pass 200. The default state starts
        // with WATERLOGGED false.
        super(properties, 300);
        m_49959_(this.f_49792_.m_61090_().m_61124_(WATERLOGGED, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) {
        b.m_61104_(WATERLOGGED);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        try {
            // Only a click on the top face of a block is accepted. Any other face returns null.
            if (context.m_43719_() != Direction.UP) return null;

            // WATERLOGGED is true exactly when the fluid at the target position is
            // Fluids.f_76193_.
            BlockState state = m_49966_().m_61124_(WATERLOGGED,
                    context.m_43725_().m_6425_(context.m_8083_()).m_76152_() == Fluids.f_76193_);
            if (!state.m_60710_(context.m_43725_(), context.m_8083_())) return null;

            return state;
        } catch (Exception ex) {
            EonLog.swallow("JiranRemainsBlock#1", ex);
            return null;
        }
    }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        // Support is the block directly below, checked with eonSturdy against its upper face.
        return eonSturdy(level, pos.m_7495_(), Direction.UP);
    }

    @Override
    protected BlockPos eonSupport(BlockState state, BlockPos pos) {
        // Returns the same position that m_7898_ checks, so both agree on which block holds the
        // remains.
        return pos.m_7495_();
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Measured in sixteenths of a block, this is a 12 by 13 by 12 box centred horizontally and
        // resting on the floor.
        return Block.m_49796_(2.0D, 0.0D, 2.0D, 14.0D, 13.0D, 14.0D);
    }

    // In bright light the remains smoke and may vanish; otherwise they convert the blocks beneath them
    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (level.m_46803_(pos) > 12) {
            // Two particles appear at the block centre with a small spread. They are spawned on
            // every bright call, before the removal roll.
            level.m_8767_(
                    ParticleTypes.f_123762_,
                    pos.m_123341_() + 0.5D,
                    pos.m_123342_() + 0.5D,
                    pos.m_123343_() + 0.5D,
                    2,
                    0.25D, 0.2D, 0.25D,
                    0.005D
            );
            // One chance in three removes the block without drops and then plays f_11937_ at its
            // position.
            if (random.m_188503_(3) == 0) {
                level.m_7471_(pos, false);
                level.m_5594_(null, pos, SoundEvents.f_11937_, SoundSource.BLOCKS, 0.55F, 1.35F);
                return;
            }
            // Otherwise the block schedules itself again after 20 to 39 ticks. It keeps
            // re-checking while lit, until a roll removes it or the light value falls to 12 or
            // below.
            level.m_186460_(pos, this, 20 + random.m_188503_(20));
            return;
        }

        BlockPos base = pos.m_7495_();
        // The nine positions form a 3x3 square centred on the block directly beneath. For example,
        // remains at y 64 scan y 63, from x-1,z-1 to x+1,z+1.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                BlockPos support = base.m_7918_(dx, 0, dz);
                // Positions for which m_46805_ is false are skipped and left untouched.
                if (level.m_46805_(support)) {
                    BlockState below = level.m_8055_(support);
                    // Blocks passing m_60795_ are skipped, and so are states already tagged
                    // ModBlockTags.VOID, so ground that is already converted is not converted
                    // again.
                    if (!below.m_60795_() && !below.m_204336_(ModBlockTags.VOID)) {
                        VoidTerraform.convert(level, support);
                    }
                }
            }
        }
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
        // superclass update runs.
        if (state.m_61143_(WATERLOGGED)) level.m_186469_(pos, Fluids.f_76193_, Fluids.f_76193_.m_6718_(level));
        return super.m_7417_(state, dir, neighbor, level, pos, neighborPos);
    }

    @Override
    public boolean m_6044_(BlockGetter level, BlockPos pos, BlockState state, Fluid fluid) {
        // Accepts a fluid only while the block is not waterlogged, and only if the fluid compares
        // equal to Fluids.f_76193_.
        return !state.m_61143_(WATERLOGGED) && fluid.m_6212_(Fluids.f_76193_);
    }

    @Override
    public boolean m_7361_(LevelAccessor level, BlockPos pos, BlockState state, FluidState fluid) {
        if (m_6044_(level, pos, state, fluid.m_76152_())) {
            // The state flips to WATERLOGGED first, then a tick is scheduled for the incoming
            // fluid.
            level.m_7731_(pos, state.m_61124_(WATERLOGGED, true), 3);
            level.m_186469_(pos, fluid.m_76152_(), fluid.m_76152_().m_6718_(level));
            return true;
        }
        return false;
    }

    @Override
    public ItemStack m_142598_(LevelAccessor level, BlockPos pos, BlockState state) {
        if (state.m_61143_(WATERLOGGED)) {
            // Clears the flag and hands back an Items.f_42447_ stack. A dry block returns
            // ItemStack.f_41583_ and changes nothing.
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
