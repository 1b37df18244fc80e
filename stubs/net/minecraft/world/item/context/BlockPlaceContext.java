// Stand-in for Minecraft's net.minecraft.world.item.context.BlockPlaceContext.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;

public class BlockPlaceContext extends UseOnContext {
    private final boolean replaceClicked;

    public BlockPlaceContext(UseOnContext ctx) {
        super(ctx.level, ctx.player, ctx.hand, ctx.itemStack, ctx.hitResult);
        // Minecraft asks the block with this context instead.
        replaceClicked = level.m_8055_(hitResult.m_82425_()).m_247087_();
    }

    @Override public BlockPos m_8083_() { return replaceClicked ? super.m_8083_() : super.m_8083_().m_121945_(m_43719_()); }
}
