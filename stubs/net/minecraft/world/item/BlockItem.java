// Stand-in for Minecraft's net.minecraft.world.item.BlockItem.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties p) { super(p); this.block = block; }

    // Places the block where the context says, if that cell can be replaced.
    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        BlockPlaceContext place = new BlockPlaceContext(ctx);
        Level level = place.m_43725_();
        BlockPos pos = place.m_8083_();
        if (!level.m_8055_(pos).m_247087_()) return InteractionResult.FAIL;
        BlockState state = block.m_5573_(place);
        if (state == null) return InteractionResult.FAIL;
        // No place sound, block-entity data or placement callback here, unlike Minecraft.
        level.m_7731_(pos, state, 11);
        Player player = place.m_43723_();
        if (player == null || !player.m_7500_()) place.m_43722_().m_41774_(1);
        return InteractionResult.m_19078_(level.m_5776_());
    }
}
