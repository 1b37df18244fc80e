/*
 * Draws a purple beam from a block's centre to a target point held by the block entity, as a strip
 * turned toward the camera. All coordinates are block-local: the start is (0.5, 0.5, 0.5) and the
 * end is the target minus the block position. Beam charge sets the width and opacity through a
 * smoothstep that saturates at 60. The beam is drawn as four segments whose alpha rises toward the
 * target, each emitted as a two-sided quad, and the render type is flushed at the end.
 */
package com.weldelio.client.renderer;

import com.weldelio.block.PupilPipeBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

public class PupilPipeBeamRenderer implements BlockEntityRenderer<PupilPipeBlockEntity> {
    public static final String EONM290 = "EONM290BILLBOARD";
    private static final ResourceLocation TEX = new ResourceLocation("echo_of_nothingness", "textures/entity/eon_trail_white208.png");
    private static final RenderType RT = RenderType.m_234338_(TEX);

    public PupilPipeBeamRenderer(BlockEntityRendererProvider.Context ctx) { }

    @Override
    public void m_6922_(PupilPipeBlockEntity blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        int ch = blockEntity.beamCharge();
        if (ch <= 0) return;
        float tx = blockEntity.beamX();
        float ty = blockEntity.beamY();
        float tz = blockEntity.beamZ();
        // A target of exactly (0, 0, 0) is treated as no target.
        if (tx == 0f && ty == 0f && tz == 0f) return;
        double ax = 0.5d, ay = 0.5d, az = 0.5d;
        // For example, with the block at (10, 64, 10) and the target at (10.5, 70.5, 10.5), the
        // end is (0.5, 6.5, 0.5), giving a direction of (0, 6, 0) and a length of 6.
        double ex = tx - blockEntity.m_58899_().m_123341_();
        double ey = ty - blockEntity.m_58899_().m_123342_();
        double ez = tz - blockEntity.m_58899_().m_123343_();
        Vec3 dir = new Vec3(ex - ax, ey - ay, ez - az);
        // Beams shorter than half a block are not drawn.
        if (dir.m_82553_() < 0.5d) return;
        Vec3 mid = new Vec3((ax + ex) * 0.5d, (ay + ey) * 0.5d, (az + ez) * 0.5d);
        Vec3 cam = net.minecraft.client.Minecraft.m_91087_().f_91063_.m_109153_().m_90583_();
        Vec3 camLocal = new Vec3(cam.f_82479_ - blockEntity.m_58899_().m_123341_(),
                cam.f_82480_ - blockEntity.m_58899_().m_123342_(),
                cam.f_82481_ - blockEntity.m_58899_().m_123343_());
        Vec3 toCam = camLocal.m_82546_(mid);
        // Billboard: widen the beam perpendicular to both its direction and the view direction
        Vec3 side = dir.m_82537_(toCam);
        // When the view runs along the beam, the cross product nearly vanishes, so up is used
        // instead; for a beam that is also vertical, the X axis is the last fallback.
        if (side.m_82553_() < 0.0001d) side = dir.m_82537_(new Vec3(0, 1, 0));
        if (side.m_82553_() < 0.0001d) side = new Vec3(1, 0, 0);
        side = side.m_82541_();
        // For ch = 30: k = 0.5, ease = 0.25 × 2 = 0.5, alpha = 0.275 and halfW = 0.155. At ch of
        // 60 or more, alpha = 0.55 and halfW = 0.26.
        float k = Math.min(1f, ch / 60f);
        float ease = k * k * (3f - 2f * k);
        float alpha = 0.55f * ease;
        float halfW = 0.05f + 0.21f * ease;

        VertexConsumer vc = bufferSource.m_6299_(RT);
        org.joml.Matrix4f m = poseStack.m_85850_().m_252922_();
        int seg = 4;
        for (int i = 0; i < seg; i++) {
            double t0 = (double) i / seg, t1 = (double) (i + 1) / seg;
            double x0 = ax + (ex - ax) * t0, y0 = ay + (ey - ay) * t0, z0 = az + (ez - az) * t0;
            double x1 = ax + (ex - ax) * t1, y1 = ay + (ey - ay) * t1, z1 = az + (ez - az) * t1;
            // Alpha runs from 0.4 × alpha at the block end to the full alpha at the target.
            float a0 = alpha * (0.4f + 0.6f * (float) t0), a1 = alpha * (0.4f + 0.6f * (float) t1);
            quad(vc, m, x0, y0, z0, x1, y1, z1, side, halfW, a0, a1);
        }
        // Flushes RT straight away when the source is a BufferSource.
        if (bufferSource instanceof MultiBufferSource.BufferSource buffer) {
            buffer.m_109912_(RT);
        }
    }

    // Emits the segment quad twice with opposite winding so it is visible from both sides
    private void quad(VertexConsumer vc, org.joml.Matrix4f m, double x0, double y0, double z0, double x1, double y1, double z1, Vec3 s, float w, float a0, float a1) {
        // Fixed purple colour. U is 0 on the minus-side edge and 1 on the plus-side edge, so the
        // texture runs across the beam's width.
        float r = 0.48f, g = 0.14f, b = 0.98f;
        v(vc, m, x0 - s.f_82479_ * w, y0 - s.f_82480_ * w, z0 - s.f_82481_ * w, r, g, b, a0, 0f);
        v(vc, m, x0 + s.f_82479_ * w, y0 + s.f_82480_ * w, z0 + s.f_82481_ * w, r, g, b, a0, 1f);
        v(vc, m, x1 + s.f_82479_ * w, y1 + s.f_82480_ * w, z1 + s.f_82481_ * w, r, g, b, a1, 1f);
        v(vc, m, x1 - s.f_82479_ * w, y1 - s.f_82480_ * w, z1 - s.f_82481_ * w, r, g, b, a1, 0f);
        v(vc, m, x1 - s.f_82479_ * w, y1 - s.f_82480_ * w, z1 - s.f_82481_ * w, r, g, b, a1, 0f);
        v(vc, m, x1 + s.f_82479_ * w, y1 + s.f_82480_ * w, z1 + s.f_82481_ * w, r, g, b, a1, 1f);
        v(vc, m, x0 + s.f_82479_ * w, y0 + s.f_82480_ * w, z0 + s.f_82481_ * w, r, g, b, a0, 1f);
        v(vc, m, x0 - s.f_82479_ * w, y0 - s.f_82480_ * w, z0 - s.f_82481_ * w, r, g, b, a0, 0f);
    }

    /**
     * Every vertex gets v = 1, the same overlay and light constants, and an up normal, so only
     * position, colour and u vary.
     */
    private void v(VertexConsumer vc, org.joml.Matrix4f m, double x, double y, double z, float r, float g, float b, float a, float u) {
        vc.m_252986_(m, (float) x, (float) y, (float) z).m_85950_(r, g, b, a).m_7421_(u, 1f)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(LightTexture.f_173040_).m_5601_(0f, 1f, 0f).m_5752_();
    }
}
