/*
 * Block item for the spike block: clicking a spike's tip on the face it points to grows the spike
 * through JiranSpikeBlock.eonCascadeExtend instead of placing a new block, and every other use
 * falls through to normal block placement.
 */
package com.weldelio.item;

import com.weldelio.block.JiranSpikeBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class JiranSpikeItem extends BlockItem {

    public JiranSpikeItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    @Override
    public net.minecraft.world.InteractionResult m_6225_(UseOnContext ctx) {
        Level level = ctx.m_43725_();
        BlockPos pos = ctx.m_8083_();
        BlockState cs = level.m_8055_(pos);

        // 仅拦截：点尖端且方向正确
        if (cs.m_60734_() instanceof JiranSpikeBlock) {
            JiranSpikeBlock.Dir dir = cs.m_61143_(JiranSpikeBlock.DIR);
            Direction face = ctx.m_43719_();
            // An UP spike must be clicked on its top face and a spike facing any other way on its
            // bottom face; in both cases only the TIP part counts.
            Direction wantFace = (dir == JiranSpikeBlock.Dir.UP) ? Direction.UP : Direction.DOWN;
            if (face == wantFace && cs.m_61143_(JiranSpikeBlock.PART) == JiranSpikeBlock.Part.TIP) {
                BlockPos target = pos.m_121945_(face);
                // The block past the tip must be replaceable; if it is not, the use falls through
                // to normal placement.
                if (level.m_8055_(target).m_247087_()) {
                    if (!level.m_5776_()) {
						// 服务端：先走尖刺方块级联逻辑，再按原版扣耗
                        JiranSpikeBlock.eonCascadeExtend(level, pos, dir);
                        Player player = ctx.m_43723_();
                        // A use with no player does consume an item here; only creative players
                        // keep theirs.
                        if (player == null || !player.m_150110_().f_35937_) {
                            ctx.m_43722_().m_41774_(1);
                        }
                    }
                    // Returns success on the client and consume on the server, so the click is
                    // handled and not passed on to normal placement.
                    return InteractionResult.m_19078_(level.m_5776_());
                }
            }
        }
        return super.m_6225_(ctx);
    }
}
