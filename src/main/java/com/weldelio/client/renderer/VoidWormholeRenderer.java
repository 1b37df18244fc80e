/*
 * Draws the wormhole twice per frame with one texture: first with the inherited render type, then
 * with pass set to 2. The pass field carries state from the draw override into getRenderType and
 * renderRecursively, which read it during the second super call. It is reset after that call and
 * again when the method ends.
 */
package com.weldelio.client.renderer;

import com.weldelio.client.model.VoidWormholeModel;
import com.weldelio.entity.VoidWormhole;
import com.weldelio.util.EonLog;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * One fixed texture. When pass is 2, the render type changes and only bones whose name contains
 * 虫洞 are drawn.
 */
public class VoidWormholeRenderer extends GeoEntityRenderer<VoidWormhole> {
    public static final String EONM234_RWH = "EONM234RWH";

    public VoidWormholeRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new VoidWormholeModel());
        this.f_114477_ = 0.0f;
    }

    @Override
    public ResourceLocation m_5478_(VoidWormhole entity) {
        return TEX;
    }

    private static final ResourceLocation TEX =
            new ResourceLocation("echo_of_nothingness", "textures/entity/void_wormhole.png");

    /* 骨骼名含“虫洞”的才属于洞体。 */
    private static boolean hole(String name) {
        // A null name is never part of the hole. Any name containing the substring counts.
        try { return name != null && name.contains("虫洞"); } catch (Exception t) { EonLog.swallow("VoidWormholeRenderer#1", t); return false; }
    }

    /**
     * 0 for the normal pass and 2 for the hole-only pass. No other value is assigned.
     */
    private int pass = 0;

    @Override
    public RenderType getRenderType(VoidWormhole animatable, ResourceLocation texture,
                                    MultiBufferSource bufferSource, float partialTick) {
        if (pass == 2) {
            // Built from TEX on each call. The flush at the end of m_7392_ builds it again the
            // same way and relies on that matching the buffer this pass wrote into.
            return RenderType.m_110488_(TEX);
        }
        return super.getRenderType(animatable, texture, bufferSource, partialTick);
    }

    @Override
    public void renderRecursively(PoseStack poseStack, VoidWormhole animatable, GeoBone bone,
                                  RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer,
                                  boolean isReRender, float partialTick, int packedLight, int packedOverlay,
                                  float red, float green, float blue, float alpha) {
        // Returning here also skips the bone's children, which are reached only through this
        // recursion. A hole bone nested under a non-hole bone is therefore not drawn in pass 2.
        if (pass == 2 && !hole(bone.getName())) return; // 第二遍只画洞体骨骼
        super.renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer,
                isReRender, partialTick, packedLight, packedOverlay, red, green, blue, alpha);
    }

    @Override
    public void m_7392_(VoidWormhole animatable, float entityYaw, float partialTicks,
                        PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Any throw skips this frame's draw. The outer finally returns pass to 0, so the next
        // render starts in the normal pass.
        try {
        super.m_7392_(animatable, entityYaw, partialTicks, poseStack, buffer, packedLight);
        try {
            // Reruns the whole model, but the two overrides read pass and keep only the hole
            // bones.
            pass = 2;
            super.m_7392_(animatable, entityYaw, partialTicks, poseStack, buffer, packedLight);
        } finally {
            pass = 0;
        }
        // Flushed straight after pass 2 so the hole geometry is submitted before returning. For
        // other buffer kinds, no flush happens here.
        if (buffer instanceof MultiBufferSource.BufferSource) {
            ((MultiBufferSource.BufferSource) buffer).m_109912_(RenderType.m_110488_(TEX));
        }
        } catch (Throwable t) {
            // 渲染期异常兜底跳过本帧
            EonLog.swallow("VoidWormholeRenderer#2", t);
        } finally { pass = 0; }
    }

    public ResourceLocation getTextureLocation(GeoAnimatable animatable) {
        return m_5478_((VoidWormhole) animatable);
    }
}
