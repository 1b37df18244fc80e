/*
 * Renders the Large Void Clump through GeckoLib with LargeVoidClumpModel, adding only the
 * client-side hide gate before the normal draw.
 */
package com.weldelio.client.renderer;

import com.weldelio.client.EonConcealClient;
import com.weldelio.client.model.LargeVoidClumpModel;
import com.weldelio.entity.LargeVoidClump;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * GeckoLib renderer for the Large Void Clump, hidden from the local view when
 * the client-side hide gate applies.
 */
public class LargeVoidClumpRenderer extends GeoEntityRenderer<LargeVoidClump> {
    public LargeVoidClumpRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new LargeVoidClumpModel());
        // Set to 0.35F, slightly below the 0.4F the skeleton renderer uses.
        this.f_114477_ = 0.35F;
    }

    @Override
    public void m_7392_(LargeVoidClump animatable, float entityYaw, float partialTick,
                        PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // When hideFromLocal returns true, super is never called, so nothing of this entity is
        // drawn for that call; otherwise all arguments are passed through unchanged.
        if (EonConcealClient.hideFromLocal(animatable)) return;
        super.m_7392_(animatable, entityYaw, partialTick,
                poseStack, buffer, packedLight);
    }
}
