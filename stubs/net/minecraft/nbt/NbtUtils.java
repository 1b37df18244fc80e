// Stand-in for Minecraft's net.minecraft.nbt.NbtUtils.
package net.minecraft.nbt;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;

public class NbtUtils {
    /**
     * Writes only Name, not Minecraft's Properties compound.
     */
    public static CompoundTag m_129202_(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Name", String.valueOf(BuiltInRegistries.BLOCK.getKey(state.m_60734_())));
        return tag;
    }
}
