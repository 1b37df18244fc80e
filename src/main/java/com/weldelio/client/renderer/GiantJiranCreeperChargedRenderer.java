package com.weldelio.client.renderer;

import com.weldelio.client.EonConcealClient;
import com.weldelio.entity.GiantJiranCreeper;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/**
 * Renderer of the charged creeper: the base render, plus, for charged entities,
 * a slightly inflated (1.04x) energy shell drawn with EonChargedFx.
 */
public class GiantJiranCreeperChargedRenderer extends GiantJiranCreeperRenderer {

    public static final String EON_C115_REND = "EONC177REND";

    private RenderType chargedType;
    private boolean chargedPass = false;

    public GiantJiranCreeperChargedRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override public RenderType getRenderType(GiantJiranCreeper animatable, ResourceLocation texture,
            MultiBufferSource bufferSource, float partialTick) {
        // charged energy pass uses the energy render type
        if (chargedPass && chargedType != null) return chargedType;
        return super.getRenderType(animatable, texture, bufferSource, partialTick);
    }

    @Override public void m_7392_(GiantJiranCreeper entity, float entityYaw,
            float partialTicks, PoseStack poseStack,
            MultiBufferSource buffer, int packedLight) {
        // hidden from the local player: draw at near-zero scale
        boolean eonHide = EonConcealClient.hideFromLocal(entity);
        // Scale 0.0001 leaves the render call in place while shrinking the model; the matching
        // m_85849_ after the super call closes only this branch.
        if (eonHide) {
            poseStack.m_85836_();
            poseStack.m_85841_(0.0001f, 0.0001f, 0.0001f);
        }
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
        if (eonHide) poseStack.m_85849_();
        // The 1.04x pass below runs through the parent's render, which shrinks a hidden creeper
        // and skips its glow by itself.
        if (!entity.eonCharged()) return; // not charged -> no energy shell
        // energy shell: second, slightly inflated pass in the energy render type
        chargedType = EonChargedFx.energyType(partialTicks, entity.f_19797_);
        // Set only around the second super call. getRenderType falls back to the parent type
        // whenever this is false or chargedType is null.
        chargedPass = true;
        poseStack.m_85836_();
        poseStack.m_85841_(1.04f, 1.04f, 1.04f);
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
        poseStack.m_85849_();
        chargedPass = false;
        EonChargedFx.applyColor();
        // Only a BufferSource can be flushed here. applyColor and resetColor bracket just this
        // flush.
        if (buffer instanceof MultiBufferSource.BufferSource bs) {
            bs.m_109912_(chargedType);
        }
        EonChargedFx.resetColor();
    }
}
