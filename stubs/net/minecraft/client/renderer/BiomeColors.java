// Stand-in for Minecraft's net.minecraft.client.renderer.BiomeColors.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;

public class BiomeColors {
    /**
     * Fixed colours at any position; Minecraft blends the nearby biomes.
     */
    public static int m_108793_(BlockAndTintGetter level, BlockPos pos) { return 0x91BD59; }
    public static int m_108804_(BlockAndTintGetter level, BlockPos pos) { return 0x48B518; }
}
