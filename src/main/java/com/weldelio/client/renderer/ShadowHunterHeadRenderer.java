/*
 * A plain entity renderer with no drawing code of its own; it only supplies the shadow_hunter
 * texture, which m_5478_ returns for every head.
 */
package com.weldelio.client.renderer;

import com.weldelio.entity.ShadowHunterHead;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class ShadowHunterHeadRenderer extends EntityRenderer<ShadowHunterHead> {

    private static final ResourceLocation TEX = new ResourceLocation(
            "echo_of_nothingness", "textures/entity/shadow_hunter.png");

    public ShadowHunterHeadRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public ResourceLocation m_5478_(ShadowHunterHead e) {
        return TEX;
    }
}
