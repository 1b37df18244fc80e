package com.weldelio.block;

import java.util.ArrayDeque;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Remembers positions marked by players so that removed void blocks there are not regrown.
 */
public final class EonVeinGuard {
    public static final String EONM340_VEIN="EONM340VEIN";
    private static final ArrayDeque<Long> PLAYER = new ArrayDeque<>();
    private EonVeinGuard(){}

        public static void markPlayer(BlockPos pos){
        // Only the newest 128 marks are kept, oldest dropped first. Duplicate marks stay as
        // separate entries.
        PLAYER.addLast(pos.m_121878_());
        while(PLAYER.size()>128) PLAYER.removeFirst();
    }

    public static void afterRemoval(Level level, BlockPos pos, BlockState old, BlockState now){
        if(level==null || level.m_5776_()) return;
        if(old==null || !old.m_204336_(com.weldelio.registry.ModBlockTags.VOID)) return;
        // only regrow when the block was replaced by air
        if(now!=null && !now.m_60795_()) return;
        long k=pos.m_121878_();
        // A mark is consumed on use. It spares one removal from regrowth, and a later removal at
        // the same spot regrows.
        if(PLAYER.remove(k)) return;
        JiranVeinBlock.placeAfterBreak(level,pos,old);
    }
}
