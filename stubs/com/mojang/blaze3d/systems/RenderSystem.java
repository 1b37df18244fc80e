// Stand-in for Minecraft's com.mojang.blaze3d.systems.RenderSystem.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

public class RenderSystem {
    private static ShaderInstance shader;
    /**
     * These methods have empty bodies and change no render state, unlike Minecraft, where they set
     * color, depth, blending and culling.
     */
    public static void setShaderColor(float r, float g, float b, float a) {}
    public static void depthMask(boolean flag) {}
    public static void enableBlend() {}
    public static void disableBlend() {}
    public static void defaultBlendFunc() {}
    public static void enableCull() {}
    public static void disableCull() {}
    public static void enableDepthTest() {}
    public static void blendFuncSeparate(com.mojang.blaze3d.platform.GlStateManager.SourceFactor a, com.mojang.blaze3d.platform.GlStateManager.DestFactor b, com.mojang.blaze3d.platform.GlStateManager.SourceFactor c, com.mojang.blaze3d.platform.GlStateManager.DestFactor d) {}
    public static void setShader(Supplier<ShaderInstance> s) { shader = s.get(); }
    public static ShaderInstance getShader() { return shader; }
    public static void setShaderTexture(int unit, ResourceLocation texture) {}
}
