package com.weldelio.mixin;

import com.weldelio.world.SoulKeeper;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * On the server, before a block entity is removed from a chunk whose block at
 * that position has changed to a different block, hands the block entity to
 * {@link SoulKeeper#beforeContainerRemoval} so stored tomes can be preserved.
 */
@Mixin(LevelChunk.class)
public abstract class RemovedContainerMixin {

    @Inject(
        method = "removeBlockEntity",
        at = @At("HEAD")
    )
    private void eon$preserveTomes(BlockPos pos, CallbackInfo ci) {
        LevelChunk self = (LevelChunk) (Object) this;
        if (!(self.m_62953_() instanceof ServerLevel)) return;

        // The entity is still stored at this point because the hook runs at HEAD. If nothing is
        // stored at the position, there is nothing to keep.
        BlockEntity be = self.m_62954_().get(pos);
        if (be == null) return;

        // State changes within the same block keep the container, so only a change of block type
        // hands it over.
        var oldBlock = be.m_58900_().m_60734_();
        var newBlock = self.m_8055_(pos).m_60734_();
        if (oldBlock == newBlock) return; // block type unchanged

        SoulKeeper.beforeContainerRemoval(be);
    }
}
