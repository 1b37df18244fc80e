package com.weldelio.block;

import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

// Shadow devourer grass: the lowest-rank ground plant, one block tall with no collision. Other
// plants may grow over it (see ShadowConeGrassBlock, JiranCoveredMatterBlock).
public class ShadowDevourerGrassBlock extends Block {
    // 0/1/2 variants
    public static final IntegerProperty VARIANT = IntegerProperty.m_61631_("variant", 0, 2);

    /** Outline only, in sixteenths of a block: low tuft, 12 wide. */
    public static final VoxelShape SHAPE = Block.m_49796_(2, 0, 2, 14, 10, 14);

    public ShadowDevourerGrassBlock(BlockBehaviour.Properties props) {
        super(props);
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(VARIANT, 0));
    }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) {
        b.m_61104_(new Property[]{VARIANT});
    }

    // outline shifted by the block's random offset, like cone grass
    @Override public VoxelShape m_5940_(BlockState st, BlockGetter w, BlockPos p, CollisionContext c) {
        Vec3 o = st.m_60824_(w, p);
        return SHAPE.m_83216_(o.f_82479_, o.f_82480_, o.f_82481_);
    }

    // grows only on the jiran ground that cone grass accepts
    @Override public boolean m_7898_(BlockState st, LevelReader level, BlockPos pos) {
        return ShadowConeGrassBlock.mayPlaceBelow(level.m_8055_(pos.m_7495_()));
    }

    // losing its ground removes it
    @Override public BlockState m_7417_(BlockState st, Direction dir, BlockState neighbor, LevelAccessor level,
                                        BlockPos pos, BlockPos neighborPos) {
        if (dir == Direction.DOWN && !m_7898_(st, level, pos)) return Blocks.f_50016_.m_49966_();
        return super.m_7417_(st, dir, neighbor, level, pos, neighborPos);
    }

    // placement: a random variant
    @Override public BlockState m_5573_(BlockPlaceContext ctx) {
        return this.m_49966_().m_61124_(VARIANT, ctx.m_43725_().f_46441_.m_188503_(3));
    }

    // drops nothing
    @Override public List<ItemStack> m_49635_(BlockState st, LootParams.Builder p) {
        return Collections.emptyList();
    }
}
