/*
 * Static helpers for a charged-energy overlay. energyType builds a render type from the creeper
 * armour texture with a scroll offset that grows over time. applyColor and resetColor set and undo
 * a blue shader tint, and SCALE is a 4% enlargement factor.
 */
package com.weldelio.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

public final class EonChargedFx {

    public static final String EON_C115_TAG = "EONC177FX";

    /** Scrolling energy texture. */
    public static final ResourceLocation ENERGY_TEXTURE =
            new ResourceLocation("textures/entity/creeper/creeper_armor.png");

    public static final float SCALE = 1.04f;

    private static final float R = 0.55f;
    private static final float G = 0.78f;
    private static final float B = 1.0f;
    private static final float A = 1.0f;

    private EonChargedFx() {}

    /** UV scroll over time. */
    public static RenderType energyType(float partialTick, int tickCount) {
        // The offset grows by 0.01 per tick, wraps every 100 ticks and is the same on both texture
        // axes; for example, tickCount 150 with partialTick 0.5 gives 1.505, which wraps to 0.505.
        float f = tickCount + partialTick;
        return RenderType.m_110436_(ENERGY_TEXTURE,
                (f * 0.01f) % 1f, (f * 0.01f) % 1f);
    }

    /** Applies the blue energy tint to the shader color. */
    public static void applyColor() {
        // The shader colour is global render state, so resetColor has to follow once the tinted
        // drawing is done.
        RenderSystem.setShaderColor(R, G, B, A);
    }

    /** Restores the default shader color. */
    public static void resetColor() {
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
    }
}
