package com.weldelio.mixin;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Read-only view of a randomizable container's {@code lootTable} id.
 */
@Mixin(RandomizableContainerBlockEntity.class)
public interface LootTableAccessor {
    /**
     * Read-only: no setter is generated, so the id cannot be changed through this interface.
     */
    @Accessor("lootTable")
    ResourceLocation eon$lootTable();
}
