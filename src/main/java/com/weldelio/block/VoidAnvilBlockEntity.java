/*
 * Block entity with no data or behaviour of its own; VoidAnvilBlock creates one per anvil using
 * VoidAnvilContent's type.
 */
package com.weldelio.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class VoidAnvilBlockEntity extends BlockEntity {
    public VoidAnvilBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }
}
