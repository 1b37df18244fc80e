/*
 * Supplies a renderer for FrenziedHunterHead that draws nothing: the render override is empty,
 * m_5523_ returns true for every frustum and position, and the texture method always hands back
 * one fixed white texture. Registering it gives the head type a renderer without putting anything
 * on screen.
 */
package com.weldelio.client.renderer;

import com.weldelio.entity.FrenziedHunterHead;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

/** Renderer for the hunter head entity, which is never drawn. */
public class EonHunterInvisibleRenderer extends EntityRenderer<FrenziedHunterHead> {
    public static final String EONM287_INVIS = "EONM287INVIS";

    /**
     * Returned only because the renderer must name a texture; the empty render method never draws
     * with it.
     */
    private static final net.minecraft.resources.ResourceLocation TEX =
            new net.minecraft.resources.ResourceLocation("minecraft", "textures/misc/white.png");

    public EonHunterInvisibleRenderer(EntityRendererProvider.Context ctx) { super(ctx); }

    // getTextureLocation
    @Override
    public net.minecraft.resources.ResourceLocation m_5478_(FrenziedHunterHead entity) { return TEX; }

    // shouldRender (frustum cull bypass)
    @Override
    public boolean m_5523_(FrenziedHunterHead entity, net.minecraft.client.renderer.culling.Frustum frustum,
                           double x, double y, double z) { return true; }

    // render
    @Override
    public void m_7392_(FrenziedHunterHead entity, float yaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffer, int packedLight) {
        // Head intentionally renders nothing.
    }
}
