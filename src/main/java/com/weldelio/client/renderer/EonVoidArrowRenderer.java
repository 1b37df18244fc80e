/*
 * Renders the void arrow as a tinted, scaled flat quad plus a fading ribbon trail built from
 * positions recorded over earlier frames. Each m_7392_ call first samples the arrow's position
 * into a per-entity deque in the static TRAILS map, then draws the trail from that deque, then
 * draws the body under its yaw and pitch rotation. Sampling and trail drawing each run in their
 * own try block, so an exception there still lets the body draw. Kind 1 arrows get a longer, wider
 * and more opaque trail.
 */
package com.weldelio.client.renderer;

import com.weldelio.entity.EonVoidArrow;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayDeque;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public class EonVoidArrowRenderer extends EntityRenderer<EonVoidArrow> {
    public static final String EON_C52_TAG = "EONC177JARTAG";

    private static final ResourceLocation TEX = new ResourceLocation("minecraft",
            "textures/entity/projectiles/arrow.png");

    /**
     * Applied after rotation, so the body quad, 1 unit wide, is drawn 1.5 units wide.
     */
    private static final float ARROW_SCALE = 1.5f;
    private static final int TRAIL_MAX = 16;
    private static final int TRAIL_MAX_SUPER = 22;

    /**
     * Shared by every renderer instance; weak keys let an arrow's trail be dropped once nothing
     * else holds the entity.
     */
    private static final Map<EonVoidArrow, ArrayDeque<TrailPoint>> TRAILS = new WeakHashMap<>();

    public EonVoidArrowRenderer(EntityRendererProvider.Context ctx) { super(ctx); }

    @Override
    public ResourceLocation m_5478_(EonVoidArrow entity) { return TEX; }

    @Override
    public void m_7392_(EonVoidArrow entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Sampling comes first so the deque already holds this frame's point when the trail is
        // drawn.
        try { eonSample(entity, partialTick); } catch (Throwable ig) {}
        try { eonDrawTrail(entity, partialTick, poseStack, buffer); } catch (Throwable ig) {}

        poseStack.m_85836_();

        // Yaw blended between f_19859_ and m_146908_ by partialTick, less 90 degrees; the next
        // call blends pitch the same way.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(Mth.m_14179_(partialTick,
                entity.f_19859_, entity.m_146908_()) - 90.0F));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(Mth.m_14179_(partialTick,
                entity.f_19860_, entity.m_146909_())));

        poseStack.m_85841_(ARROW_SCALE, ARROW_SCALE, ARROW_SCALE);

        Matrix4f mat = poseStack.m_85850_().m_252922_();
        VertexConsumer vc = buffer.m_6299_(RenderType.m_110458_(TEX));

        float r = 0.80f, g = 0.55f, b = 1.0f;

        // Quad one
        vc.m_252986_(mat, -0.5f, -0.15625f, 0.0f).m_85950_(r, g, b, 1f).m_7421_(0.0f, 1.0f)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(packedLight).m_5601_(0.0f, 1.0f, 0.0f).m_5752_();
        vc.m_252986_(mat, 0.5f, -0.15625f, 0.0f).m_85950_(r, g, b, 1f).m_7421_(1.0f, 1.0f)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(packedLight).m_5601_(0.0f, 1.0f, 0.0f).m_5752_();
        vc.m_252986_(mat, 0.5f, 0.34375f, 0.0f).m_85950_(r, g, b, 1f).m_7421_(1.0f, 0.0f)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(packedLight).m_5601_(0.0f, 1.0f, 0.0f).m_5752_();
        vc.m_252986_(mat, -0.5f, 0.34375f, 0.0f).m_85950_(r, g, b, 1f).m_7421_(0.0f, 0.0f)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(packedLight).m_5601_(0.0f, 1.0f, 0.0f).m_5752_();

        poseStack.m_85849_();
    }

    private static void eonSample(EonVoidArrow entity, float partialTick) {
        ArrayDeque<TrailPoint> pts = TRAILS.computeIfAbsent(entity, k -> new ArrayDeque<>());
        TrailPoint last = pts.peekLast();
        // Keeps at most one point per f_19797_ value: later frames with the same value return here
        // without recording.
        if (last != null && last.tick == entity.f_19797_) return;
        double px = Mth.m_14139_(partialTick, entity.f_19790_, entity.m_20185_());
        double py = Mth.m_14139_(partialTick, entity.f_19791_, entity.m_20186_());
        double pz = Mth.m_14139_(partialTick, entity.f_19792_, entity.m_20189_());
        pts.addLast(new TrailPoint(px, py, pz, entity.f_19797_));
        // Trimming from the front drops the oldest points, capping the deque at 22 for kind 1 and
        // 16 otherwise.
        int max = entity.eonKind() == 1 ? TRAIL_MAX_SUPER : TRAIL_MAX;
        while (pts.size() > max) pts.removeFirst();
    }

    private static void eonDrawTrail(EonVoidArrow entity, float partialTick, PoseStack poseStack, MultiBufferSource buffer) {
        ArrayDeque<TrailPoint> pts = TRAILS.get(entity);
        // A segment needs two points, so a fresh arrow draws no trail until its second sample.
        if (pts == null || pts.size() < 2) return;
        TrailPoint[] arr = pts.toArray(new TrailPoint[0]);
        int n = arr.length;
        boolean sup = entity.eonKind() == 1;
        float width = sup ? 0.16f : 0.10f;
        float baseA = sup ? 0.55f : 0.38f;
        float r = 0.62f, g = 0.25f, b = 1.0f;
        // Points are stored in world coordinates; subtracting this blended entity position writes
        // them relative to where the arrow is drawn this frame.
        double ex = Mth.m_14139_(partialTick, entity.f_19790_, entity.m_20185_());
        double ey = Mth.m_14139_(partialTick, entity.f_19791_, entity.m_20186_());
        double ez = Mth.m_14139_(partialTick, entity.f_19792_, entity.m_20189_());
        Vec3 cam = Minecraft.m_91087_().f_91063_.m_109153_().m_90583_();
        Matrix4f mat = poseStack.m_85850_().m_252922_();
        VertexConsumer vc = buffer.m_6299_(RenderType.m_110502_());
        for (int i = 1; i < n; i++) {
            TrailPoint prev = arr[i - 1], next = arr[i];
            double dx = next.x - prev.x, dy = next.y - prev.y, dz = next.z - prev.z;
            double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // Skips coincident samples, whose zero-length direction cannot be normalised.
            if (len < 1.0e-4) continue;
            dx /= len; dy /= len; dz /= len;
            double mx = ((prev.x + next.x) * 0.5 - cam.f_82479_);
            double my = ((prev.y + next.y) * 0.5 - cam.f_82480_);
            double mz = ((prev.z + next.z) * 0.5 - cam.f_82481_);
            // Crossing the segment direction with the camera-to-midpoint vector gives a side
            // offset perpendicular to both, so the ribbon faces the camera; it collapses to zero,
            // and is skipped, when the camera looks straight along the segment.
            double sx = dy * mz - dz * my, sy = dz * mx - dx * mz, sz = dx * my - dy * mx;
            double sl = Math.sqrt(sx * sx + sy * sy + sz * sz);
            if (sl < 1.0e-6) continue;
            // Half-width per side: 0.10 gives a 0.20-wide band, 0.16 gives 0.32.
            sx = sx / sl * width; sy = sy / sl * width; sz = sz / sl * width;
            // Alpha rises towards the newest point: with n = 16 and baseA 0.38, segment i = 1 gets
            // about 0.025 and i = 15 the full 0.38.
            float alpha = baseA * ((float) i / (n - 1));

            // Corners go prev+side, prev-side, next-side, next+side; the second group below
            // repeats them in reverse for the opposite winding.
            float p1x = (float) (prev.x - ex + sx), p1y = (float) (prev.y - ey + sy), p1z = (float) (prev.z - ez + sz);
            float p2x = (float) (prev.x - ex - sx), p2y = (float) (prev.y - ey - sy), p2z = (float) (prev.z - ez - sz);
            float p3x = (float) (next.x - ex - sx), p3y = (float) (next.y - ey - sy), p3z = (float) (next.z - ez - sz);
            float p4x = (float) (next.x - ex + sx), p4y = (float) (next.y - ey + sy), p4z = (float) (next.z - ez + sz);
            vc.m_252986_(mat, p1x, p1y, p1z).m_85950_(r, g, b, alpha).m_5752_();
            vc.m_252986_(mat, p2x, p2y, p2z).m_85950_(r, g, b, alpha).m_5752_();
            vc.m_252986_(mat, p3x, p3y, p3z).m_85950_(r, g, b, alpha).m_5752_();
            vc.m_252986_(mat, p4x, p4y, p4z).m_85950_(r, g, b, alpha).m_5752_();
            // Back face for cull safety
            vc.m_252986_(mat, p4x, p4y, p4z).m_85950_(r, g, b, alpha).m_5752_();
            vc.m_252986_(mat, p3x, p3y, p3z).m_85950_(r, g, b, alpha).m_5752_();
            vc.m_252986_(mat, p2x, p2y, p2z).m_85950_(r, g, b, alpha).m_5752_();
            vc.m_252986_(mat, p1x, p1y, p1z).m_85950_(r, g, b, alpha).m_5752_();
        }
    }

    /**
     * One trail sample: the blended world position and the f_19797_ value it was taken at, which
     * eonSample compares to skip repeats.
     */
    private static final class TrailPoint {
        final double x, y, z; final int tick;
        TrailPoint(double x, double y, double z, int tick) { this.x = x; this.y = y; this.z = z; this.tick = tick; }
    }
}
