/*
 * A lotus block that keeps a repeating server-side schedule, every SMOKE_INTERVAL ticks, which
 * feeds DreamstillSmoke. m_6807_ starts the schedule, m_213897_ renews it and runs one smoke step,
 * and m_213898_ starts it again if none is pending. m_6810_ clears the smoke record for the
 * position when a different block replaces the lotus. The block can stand only on soil in the
 * EON_INFECTED_SOIL tag and is slow to mine.
 */
package com.weldelio.block;

import com.weldelio.world.DreamstillSmoke;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class DreamstillLotusBlock extends Block {
    private static final TagKey<Block> EON_INFECTED_SOIL = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("echo_of_nothingness", "infection_blocks"));
    /**
     * EONM, HARDNESS and SMOKE_INTERVAL are public, so other classes may read them. Here HARDNESS
     * divides the mining rate and SMOKE_INTERVAL is the delay, in ticks, between smoke steps.
     */
    public static final String EONM = "EONM712LOTUS";
    public static final float HARDNESS = 15.0F;
    public static final int SMOKE_INTERVAL = 20;

    /**
     * The box spans 2 to 14 on both horizontal axes and the full height, in sixteenths of a block,
     * so it is a 12-wide column centred in the cell.
     */
    protected static final VoxelShape SHAPE = Block.m_49796_(2.0, 0.0, 2.0, 14.0, 16.0, 14.0);

    public DreamstillLotusBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    public boolean m_6724_(BlockState state) {
        return true;
    }

    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        super.m_6807_(state, level, pos, oldState, isMoving);
        // The schedule starts only on a ServerLevel. It runs for the first time SMOKE_INTERVAL
        // ticks later, at 20.
        if (level instanceof ServerLevel serverLevel) serverLevel.m_186460_(pos, this, SMOKE_INTERVAL);
    }

    @Override
    public void m_213898_(BlockState state, ServerLevel world, BlockPos pos, RandomSource random) {
        // The call is renewed only when none is pending for this position and block, so two
        // schedules never run side by side.
        if (!world.m_183326_().m_183582_(pos, this)) {
            world.m_186460_(pos, this, SMOKE_INTERVAL);
        }
    }

    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // The next step is booked before DreamstillSmoke.tick runs, so an exception in tick does
        // not stop the cycle.
        level.m_186460_(pos, this, SMOKE_INTERVAL);
        DreamstillSmoke.tick(level, pos, DreamstillSmoke.phaseOf(level));
    }

    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // The smoke record is kept when the new state has the same block, for example a change of
        // state only. It is also kept on the client side.
        if (!level.f_46443_ && !state.m_60713_(newState.m_60734_()) && level instanceof net.minecraft.server.level.ServerLevel serverLevel) {
            DreamstillSmoke.forget(serverLevel, pos);
        }
        super.m_6810_(state, level, pos, newState, isMoving);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter blockGetter, BlockPos blockPos, CollisionContext collisionContext) {
        return SHAPE;
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter blockGetter, BlockPos blockPos, CollisionContext collisionContext) {
        // Collision uses the shared shape from Shapes.m_83040_, not SHAPE, so SHAPE serves only
        // m_5940_.
        return Shapes.m_83040_();
    }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        BlockState soil = level.m_8055_(pos.m_7495_());
        // Whether the lotus can stay depends only on the block at pos.m_7495_(). m_7417_ uses this
        // check to decide whether to keep the lotus.
        return soil.m_204336_(EON_INFECTED_SOIL);
    }

    public static boolean isLotusBase(LevelReader world, BlockPos pos) {
        try {
            // Returns false on any exception, so a caller never has to handle a failed lookup.
            return world.m_8055_(pos.m_7494_()).m_60734_() instanceof DreamstillLotusBlock;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        if (!state.m_60710_(level, pos)) {
            return Blocks.f_50016_.m_49966_();
        }
        return super.m_7417_(state, direction, neighborState, level, pos, neighborPos);
    }

    @Override
    public float m_5880_(BlockState state, Player player, BlockGetter getter, BlockPos pos) {

        // Any one of four tests counts as the proper tool: the player's own check, either item tag
        // on the held item, or one specific item.
        boolean isProperTool = player.m_36298_(state)
                || player.m_21205_().m_204117_(ItemTags.f_271388_)
                || player.m_21205_().m_150930_(Items.f_42574_)
                || player.m_21205_().m_204117_(ItemTags.f_271298_);

        int multiplier = isProperTool ? 30 : 100;
        // If m_36281_ gives 1.0, a proper tool yields 1/15/30 ≈ 0.0022 and anything else yields
        // 1/15/100 ≈ 0.00067. Mining without the proper tool is therefore about 3.3 times slower.
        return player.m_36281_(state) / HARDNESS / multiplier;
    }
}
