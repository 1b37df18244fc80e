/*
 * Renders the skim phantom at 0.75 scale, pitches it while it dashes, and draws a purple ribbon
 * behind each of two wing anchors. trackWings runs first each frame and records at most one
 * world-space point per side per game tick into a per-entity WingTrail. The trails are kept in a
 * static WeakHashMap. drawWings then takes each side's newest unbroken run of points and passes it
 * to EonRibbon.draw, relative to the interpolated body position. Points expire after 1400 ms of
 * wall-clock time, and each side holds at most 48.
 */
package com.weldelio.client.renderer;

import com.weldelio.client.effect.EonRibbon;
import com.weldelio.client.model.ShadowSkimPhantomModel;
import com.weldelio.entity.ShadowSkimPhantom;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class ShadowSkimPhantomRenderer extends EonVoidGlowGeoRenderer<ShadowSkimPhantom> {
    public static final String EONM703 = "EONM703SHADOWSKIM";

    // Render scale and dash tilt.
    private static final float RENDER_SCALE = 0.75F;
    private static final float TILT_FACTOR = 0.75F;
    /**
     * -1 flips the direction of the tilt reported by the entity.
     */
    private static final float TILT_SIGN = -1.0F;

    // Wing anchor offsets from the body position.
    private static final float WING_SPAN = 2.36F;
    /**
     * The anchors sit 2.36 blocks to each side of the body and 0.35 blocks above it.
     */
    private static final float WING_Y = 0.35F;

    // Purple ribbon behind each wing.
    private static final float RIB_R = 0.72F;
    private static final float RIB_G = 0.36F;
    private static final float RIB_B = 1.0F;
    private static final float OUT_HALF_W = 0.46F;
    private static final float OUT_ALPHA = 0.72F;
    /**
     * At the normal 20 ticks per second a point is added every 50 ms. Forty-eight points span 2400
     * ms, so the 1400 ms expiry usually trims a trail before the cap does. A gap over 250 ms,
     * about five missed ticks, splits a trail into separate runs.
     */
    private static final long OUT_LIFE = 1400L;
    private static final int MAX_PTS = 48;
    private static final long SEG_GAP_MS = 250L;

    private static final ResourceLocation TRAIL_TEX = new ResourceLocation(
            "echo_of_nothingness", "textures/entity/eon_trail_white208.png");

    /**
     * Keys are held weakly, so an entity's trail can be dropped once nothing else references the
     * entity. The map is static and shared by all instances of this renderer.
     */
    private static final WeakHashMap<ShadowSkimPhantom, WingTrail> TRAILS = new WeakHashMap<>();

    public ShadowSkimPhantomRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new ShadowSkimPhantomModel());
        this.f_114477_ = RENDER_SCALE;
    }

    @Override
    public void m_7392_(ShadowSkimPhantom entity, float entityYaw, float partialTick,
                        PoseStack pose, MultiBufferSource buffer, int packedLight) {
        trackWings(entity, partialTick);

        pose.m_85836_();
        // The scale applies only to the model; the pop afterwards keeps it away from the ribbons.
        pose.m_85841_(RENDER_SCALE, RENDER_SCALE, RENDER_SCALE);
        super.m_7392_(entity, entityYaw, partialTick, pose, buffer, packedLight);
        pose.m_85849_();

        // The ribbons are drawn after the pop because their points are world positions.
        drawWings(entity, partialTick, pose, buffer);
    }

    @Override
    protected void applyRotations(ShadowSkimPhantom animatable, PoseStack poseStack,
                                  float ageInTicks, float rotationYaw, float partialTick) {
        super.applyRotations(animatable, poseStack, ageInTicks, rotationYaw, partialTick);
        // When not dashing, only the base rotations apply.
        if (!animatable.isDashing()) return;

        // A tilt of 40 becomes -30, and 80 is clamped to 55 and becomes -41.25. A tilt of 0.5
        // degrees or less is skipped.
        float tilt = Mth.m_14036_(animatable.eonTiltDegrees(), -55F, 55F) * TILT_FACTOR * TILT_SIGN;
        if (Math.abs(tilt) > 0.5F) {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(tilt));
        }
    }

    private void trackWings(ShadowSkimPhantom e, float partialTick) {
        WingTrail trail = TRAILS.get(e);
        // The trail is created even when the entity is not dashing, and existing points are kept
        // after a dash ends. drawWings can therefore keep drawing them until they expire.
        if (trail == null) {
            trail = new WingTrail();
            TRAILS.put(e, trail);
        }
        if (!e.isDashing()) return;
        // Several frames can render within one tick; only the first frame of each tick records a
        // point.
        if (trail.lastTick == e.f_19797_) return;
        trail.lastTick = e.f_19797_;

        // Expiry uses the wall clock, so trail lifetime does not depend on the tick rate.
        long now = System.currentTimeMillis();
        prune(trail.left, now);
        prune(trail.right, now);

        double bx = Mth.m_14139_(partialTick, e.f_19790_, e.m_20185_());
        double by = Mth.m_14139_(partialTick, e.f_19791_, e.m_20186_());
        double bz = Mth.m_14139_(partialTick, e.f_19792_, e.m_20189_());

        // Place the wing anchors from the body yaw.
        float bodyYaw = Mth.m_14189_(partialTick, e.f_20884_, e.f_20883_);
        // At yaw 0, rx is -1 and rz is 0, so the left anchor is at bx+2.36 and the right anchor at
        // bx-2.36.
        double yawRad = Math.toRadians(bodyYaw);
        double rx = -Math.cos(yawRad);
        double rz = -Math.sin(yawRad);

        trail.left.add(new EonRibbon.Pt(bx - rx * WING_SPAN, by + WING_Y, bz - rz * WING_SPAN, now));
        trail.right.add(new EonRibbon.Pt(bx + rx * WING_SPAN, by + WING_Y, bz + rz * WING_SPAN, now));
        while (trail.left.size() > MAX_PTS) trail.left.remove(0);
        while (trail.right.size() > MAX_PTS) trail.right.remove(0);
    }

    private void prune(List<EonRibbon.Pt> pts, long now) {
        // This relies on oldest-first order; it stops at the first point that is still live.
        while (!pts.isEmpty() && now - pts.get(0).t > OUT_LIFE) {
            pts.remove(0);
        }
    }

    private void drawWings(ShadowSkimPhantom e, float partialTick, PoseStack pose, MultiBufferSource buffer) {
        WingTrail trail = TRAILS.get(e);
        if (trail == null) return;

        long now = System.currentTimeMillis();
        List<EonRibbon.Pt> left = continuousRun(trail.left, now);
        List<EonRibbon.Pt> right = continuousRun(trail.right, now);
        // A ribbon needs at least two points; drawOne skips whichever side falls short.
        if (left.size() < 2 && right.size() < 2) return;

        double bx = Mth.m_14139_(partialTick, e.f_19790_, e.m_20185_());
        double by = Mth.m_14139_(partialTick, e.f_19791_, e.m_20186_());
        double bz = Mth.m_14139_(partialTick, e.f_19792_, e.m_20189_());

        drawOne(left, now, pose, buffer, bx, by, bz);
        drawOne(right, now, pose, buffer, bx, by, bz);
    }

    // Newest unexpired run of points with no gap larger than SEG_GAP_MS.
    private List<EonRibbon.Pt> continuousRun(List<EonRibbon.Pt> src, long now) {
        // Expired points are skipped from the newest end. Fewer than two live points give an empty
        // run. Example: with times 0, 50, 100, 600, 650, 700 and now at 700, end is 5 and start
        // stops at 3 because 600-100 exceeds 250. The last three points are returned.
        int end = src.size() - 1;
        while (end >= 0 && now - src.get(end).t > OUT_LIFE) end--;
        if (end < 1) return Collections.emptyList();
        int start = end;
        while (start > 0 && src.get(start).t - src.get(start - 1).t <= SEG_GAP_MS) start--;
        // The run is returned as a copy, so the ribbon draws from a snapshot of the points.
        return new ArrayList<>(src.subList(start, end + 1));
    }

    private void drawOne(List<EonRibbon.Pt> pts, long now, PoseStack pose, MultiBufferSource buffer,
                         double bx, double by, double bz) {
        if (pts.size() < 2) return;
        EonRibbon.draw(pose, buffer, pts, now, bx, by, bz,
                RIB_R, RIB_G, RIB_B, OUT_HALF_W, OUT_ALPHA, OUT_LIFE, TRAIL_TEX);
    }

    private static final class WingTrail {
        public final List<EonRibbon.Pt> left = new ArrayList<>();
        public final List<EonRibbon.Pt> right = new ArrayList<>();
        /**
         * Starting at -1 makes the first dashing tick always record a point.
         */
        public int lastTick = -1;
    }
}
