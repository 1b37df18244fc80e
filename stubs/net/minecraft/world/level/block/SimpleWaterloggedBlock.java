// Stand-in for Minecraft's net.minecraft.world.level.block.SimpleWaterloggedBlock (with BucketPickup and
// LiquidBlockContainer's hooks).
package net.minecraft.world.level.block;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

public interface SimpleWaterloggedBlock {
    /**
     * All four hooks do nothing here, unlike Minecraft. There, they let water in and set the
     * waterlogged flag. Picking the water up clears the flag and returns a water bucket with the
     * bucket-fill sound.
     */
    default boolean m_6044_(BlockGetter level, BlockPos pos, BlockState state, Fluid fluid) { return false; }

    default boolean m_7361_(LevelAccessor level, BlockPos pos, BlockState state, FluidState fluid) { return false; }

    default ItemStack m_142598_(LevelAccessor level, BlockPos pos, BlockState state) { return ItemStack.f_41583_; }

    default Optional<SoundEvent> m_142298_() { return Optional.empty(); }
}
