package com.weldelio.client.effect;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

/**
 * EoN ribbon renderer — textured horizontal quad strip used for trails. Render types are
 * cached per texture and vertices are emitted at full brightness.
 *
 * The caller passes a list of points plus a base offset, a base color and a peak alpha; this
 * class chooses UV coords (U across the strip width, V along the length), fades alpha by point
 * age, and emits the quads into the supplied buffer source.
 */
public final class EonRibbon {
    private EonRibbon() {}

    public static final String EONM217_RIBBON = "EONM217RIBBON";

    /**
     * One RenderType per texture, built on first use and never removed.
     */
    private static final Map<ResourceLocation, RenderType> EON_CACHE = new HashMap<>();

    public static RenderType rt(ResourceLocation tex) {
        var existing = EON_CACHE.get(tex);
        if (existing != null) return existing;
        var built = RenderType.m_110473_(tex);
        EON_CACHE.put(tex, built);
        return built;
    }

    /** Alias of rt(). */
    public static RenderType emissive(ResourceLocation tex) { return rt(tex); }

    /**
     * One ribbon point. {@code t} is the timestamp the point was emitted (used to drive a
     * per-segment alpha ramp; older segments fade).
     */
    public static final class Pt {
        public final double x, y, z;
        public final long t;
        public Pt(double x, double y, double z, long t) { this.x = x; this.y = y; this.z = z; this.t = t; }
    }

    /**
     * Emits a textured ribbon. Two strips of the texture stitched across the ribbon's
     * width: U 0..0.5 covers the left half, U 0.5..1 covers the right half. V maps
     * along the path. Alpha fades with point age so trails fade.
     *
     * @param ps   the pose stack whose last pose transforms the emitted vertices.
     * @param buf  MultiBufferSource for the textured RenderType (we ask for it ourselves).
     * @param pts  list of points; fewer than two draws nothing.
     * @param nowT current time, in the same units as {@link Pt#t}, so we can fade by age.
     * @param camX/camY/camZ  base coords subtracted from every point.
     * @param rC, gC, bC  base RGB (0..1).
     * @param halfWidth  world units
     * @param alphaMax   peak alpha of a freshly emitted point
     * @param fadeOverLifeTicks  how long the fade covers
     * @param tex        texture id
     */
    public static void draw(PoseStack ps, MultiBufferSource buf, List<Pt> pts, long nowT,
                            double camX, double camY, double camZ,
                            float rC, float gC, float bC,
                            float halfWidth, float alphaMax, long fadeOverLifeTicks,
                            ResourceLocation tex) {
        // Null or fewer than two points returns before any buffer is requested.
        if (pts == null || pts.size() < 2) return;
        RenderType rt = rt(tex);
        VertexConsumer vc = buf.m_6299_(rt);
        Matrix4f mat = ps.m_85850_().m_252922_();

        int n = pts.size();
        for (int i = 0; i < n - 1; i++) {
            Pt a = pts.get(i), b = pts.get(i + 1);
            // Age over fade length, clamped to 0..1, scales alpha down. With alphaMax 0.8, fade 20
            // and age 5: 0.8 * (1 - 0.25) = 0.6. A point newer than nowT clamps to full alpha.
            // fadeOverLifeTicks must be positive.
            float aAlpha = alphaMax * (1f - clamp((float)(nowT - a.t) / (float)fadeOverLifeTicks));
            float bAlpha = alphaMax * (1f - clamp((float)(nowT - b.t) / (float)fadeOverLifeTicks));
            // A segment is skipped only when both ends are near invisible, so a segment with one
            // visible end still draws and fades to zero.
            if (aAlpha <= 0.012f && bAlpha <= 0.012f) continue;
            // Side direction: horizontal perpendicular to the segment in XZ
            // (falls back to +Z tangent for near-vertical segments).
            double tx = b.x - a.x, tz = b.z - a.z;
            double tl = Math.sqrt(tx * tx + tz * tz);
            // A horizontal length under 1e-5 (vertical or repeated points) would divide by about
            // zero. The +Z tangent gives a side vector of (-1, 0).
            if (tl < 1e-5) { tx = 0; tz = 1; tl = 1; }
            // Tangent turned 90 degrees in XZ and normalized: tangent (3, 4) has length 5 and
            // gives side (-0.8, 0.6). Y gets no side offset, so the ribbon lies flat.
            double px = -tz / tl;
            double pz = tx / tl;
            // Endpoints relative to the base coords.
            double ax = a.x - camX, ay = a.y - camY, az = a.z - camZ;
            double bx = b.x - camX, by = b.y - camY, bz = b.z - camZ;
            // V runs from 0 at the first point to 1 at the last by index, not by distance. With n
            // = 5 it steps by 0.25.
            float v0 = i       / (float)(n - 1);
            float v1 = (i + 1) / (float)(n - 1);
            // Left strip (U 0..0.5), then right strip (U 0.5..1).
            for (int side = 0; side < 2; side++) {
                // Left strip spans -halfWidth..0 and right strip 0..halfWidth, so both meet on the
                // path line.
                double sideA = side == 0 ? -halfWidth : 0;
                double sideB = side == 0 ? 0 : halfWidth;
                float u0 = side == 0 ? 0f : 0.5f;
                float u1 = side == 0 ? 0.5f : 1f;
                // Order is a-left, a-right, b-right, b-left, one quad loop per strip. The a
                // corners carry aAlpha and the b corners bAlpha, so alpha blends along the
                // segment.
                eonVert(vc, mat, ax + px * sideA, ay, az + pz * sideA, rC, gC, bC, aAlpha, u0, v0);
                eonVert(vc, mat, ax + px * sideB, ay, az + pz * sideB, rC, gC, bC, aAlpha, u1, v0);
                eonVert(vc, mat, bx + px * sideB, by, bz + pz * sideB, rC, gC, bC, bAlpha, u1, v1);
                eonVert(vc, mat, bx + px * sideA, by, bz + pz * sideA, rC, gC, bC, bAlpha, u0, v1);
            }
        }
        // Flush the ribbon's render type when drawing into a BufferSource.
        if (buf instanceof MultiBufferSource.BufferSource bs) bs.m_109912_(rt);
    }

    private static void eonVert(VertexConsumer vc, Matrix4f mat, double x, double y, double z,
            float r, float g, float b, float a, float u, float v) {
        vc.m_252986_(mat, (float)x, (float)y, (float)z)
          .m_85950_(r, g, b, a).m_7421_(u, v)
          .m_86008_(OverlayTexture.f_118083_)
          .m_85969_(LightTexture.f_173040_)
          .m_5601_(0, 1, 0).m_5752_();
    }

    private static float clamp(float v) { return v < 0 ? 0 : (v > 1 ? 1 : v); }
}
