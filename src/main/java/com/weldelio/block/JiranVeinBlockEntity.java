/*
 * Holds a vein's pending restore. setOrigin records the broken block's registry id and a game time
 * 1200 ticks ahead, and both values persist through NBT. tick340, which the vein's server ticker
 * calls, places that block's default state once the time arrives.
 */
package com.weldelio.block;

import com.weldelio.registry.ModBlocks;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;

public class JiranVeinBlockEntity extends BlockEntity {
    /**
     * An empty originId or a zero restoreAt means nothing is pending, and these are also the
     * values load reads for missing keys.
     */
    private String originId = "";
    private long restoreAt = 0L;

    public static final String EONM340_BE = "EONM340BE";

    public JiranVeinBlockEntity(net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
        super(ModBlocks.VEIN_BLOCK_ENTITY.get(), pos, state);
    }

    public void setOrigin(net.minecraft.world.level.block.state.BlockState st, long now) {
        this.originId = BuiltInRegistries.BLOCK.getKey(st.getBlock()).toString();
        this.restoreAt = now + 1200; // 60s
        this.setChanged();
    }

    @Override
    protected void saveAdditional(net.minecraft.nbt.CompoundTag tag) {
        super.saveAdditional(tag);
        tag.putString("EonOrigin340", originId);
        tag.putLong("EonRestoreAt340", restoreAt);
    }

    @Override
    public void load(net.minecraft.nbt.CompoundTag tag) {
        super.load(tag);
        originId = tag.getString("EonOrigin340");
        restoreAt = tag.getLong("EonRestoreAt340");
    }

    public void tick340() {
        if(level == null || level.isClientSide) return;
        // A restoreAt of 0 or an empty id means no restore is pending.
        if(restoreAt > 0 && !originId.isEmpty() && level.getGameTime() >= restoreAt) {
            Block b = BuiltInRegistries.BLOCK.get(new ResourceLocation(originId));
            net.minecraft.core.BlockPos p = this.worldPosition;
            String keep = originId;
            // The fields are cleared before setBlock replaces the vein and this entity, so the
            // restore fires only once.
            originId = "";
            restoreAt = 0;
            this.setChanged();
            if(b != null) level.setBlock(p, b.defaultBlockState(), 3);
            if (!keep.isEmpty()) {
                }
        }
    }
}
