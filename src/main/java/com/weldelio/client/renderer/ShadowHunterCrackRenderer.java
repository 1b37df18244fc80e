/*
 * Renders the crack with its GeckoLib model at 0.65 scale, building the render type from the given
 * texture with RenderType.m_110488_, the same factory the clone renderer uses.
 */
package com.weldelio.client.renderer;

import com.weldelio.client.model.ShadowHunterCrackModel;
import com.weldelio.entity.ShadowHunterCrack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class ShadowHunterCrackRenderer extends GeoEntityRenderer<ShadowHunterCrack> {

    private boolean eonGlowPass = false;

    public ShadowHunterCrackRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new ShadowHunterCrackModel());
        this.withScale(0.65F);
    }

    /**
     * Uses the texture passed in, unlike the rift renderer, which ignores its texture argument.
     */
    @Override
    public RenderType getRenderType(ShadowHunterCrack anim, ResourceLocation tex,
                                    MultiBufferSource source, float partialTick) {
        return RenderType.m_110488_(tex);
    }
}
