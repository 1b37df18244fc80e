/*
 * Renders the clone with its GeckoLib model at 0.55 scale, building the render type from the given
 * texture with RenderType.m_110488_, the same factory the rift uses for its band.
 */
package com.weldelio.client.renderer;

import com.weldelio.client.model.ShadowHunterCloneModel;
import com.weldelio.entity.ShadowHunterClone;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class ShadowHunterCloneRenderer extends GeoEntityRenderer<ShadowHunterClone> {

    private boolean eonGlowPass = false;

    public ShadowHunterCloneRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new ShadowHunterCloneModel());
        this.withScale(0.55F);
    }

    /**
     * Uses the texture passed in, unlike the rift renderer, which ignores its texture argument.
     */
    @Override
    public RenderType getRenderType(ShadowHunterClone anim, ResourceLocation tex,
                                    MultiBufferSource source, float partialTick) {
        return RenderType.m_110488_(tex);
    }
}
