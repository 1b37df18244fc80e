/*
 * Renders EonLostArrow with the standard ArrowRenderer geometry, overriding only the texture
 * method so every instance uses the vanilla minecraft arrow texture.
 */
package com.weldelio.client.renderer;

import com.weldelio.entity.EonLostArrow;

import net.minecraft.client.renderer.entity.ArrowRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class EonLostArrowRenderer extends ArrowRenderer<EonLostArrow> {
    public static final String EON_C147_ARROW_R = "EONC177ARROWR";

    private static final ResourceLocation EON_TEX = new ResourceLocation("minecraft",
            "textures/entity/projectiles/arrow.png");

    public EonLostArrowRenderer(EntityRendererProvider.Context eonCtx) { super(eonCtx); }

    // getTextureLocation
    @Override
    public ResourceLocation m_5478_(EonLostArrow eonA) { return EON_TEX; }
}
