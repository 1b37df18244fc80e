// Stand-in for Minecraft's net.minecraft.client.renderer.LightTexture.
package net.minecraft.client.renderer;

import net.minecraft.world.level.dimension.DimensionType;

public class LightTexture {
    public static final int f_173040_ = 15728880;

    /**
     * type is ignored; Minecraft lerps toward full brightness by the dimension's ambient light.
     */
    public static float m_234316_(DimensionType type, int lightLevel) {
        float f = lightLevel / 15.0f;
        return f / (4.0f - 3.0f * f);
    }
}
