/*
 * Draws a falling spike entity as the block state it carries, handing that state to the client's
 * block render dispatcher instead of building geometry itself. Nothing is drawn when the entity
 * has no state or the state's m_60795_ returns true. Any exception during drawing is swallowed
 * silently.
 */
package com.weldelio.client.renderer;

import com.weldelio.entity.EonSpikeFallingEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

public class EonSpikeFallingRenderer extends EntityRenderer<EonSpikeFallingEntity> {
    public static final String EON_C61_TAG = "EONC177JARTAG";

    private static final ResourceLocation FALLBACK = new ResourceLocation("minecraft", "textures/block/stone.png");

    public EonSpikeFallingRenderer(EntityRendererProvider.Context ctx) { super(ctx); }

    @Override
    public ResourceLocation m_5478_(EonSpikeFallingEntity entity) { return FALLBACK; }

    @Override
    public void m_7392_(EonSpikeFallingEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        try {
            BlockState st = entity.eonState();
            if (st == null || st.m_60795_()) return;
            poseStack.m_85836_();
            // Shifts half a block on x and z so the block model, which spans 0 to 1, is centred on
            // the entity; y stays at the entity's feet.
            poseStack.m_85837_(-0.5D, 0.0D, -0.5D);
            var dispatcher = Minecraft.m_91087_().m_91289_();
            dispatcher.m_110912_(st, poseStack, buffer, packedLight, OverlayTexture.f_118083_);
            poseStack.m_85849_();
        } catch (Throwable ig) {}
    }
}
