/*
 * Draws the rift as a GeckoLib model scaled by its phase, then adds a flat-coloured aura in
 * entity-local space. The aura has three layers: a ring of 128 wavy vertical curtains, a thin foam
 * strip at their feet, and spinning concentric star rings at the rift's centre height. The aura
 * radius comes from RealityRiftBuffs.radiusFor(phase). Per-segment heights come from two arrays on
 * the rift: eonRingGroundRaw sets the curtain and foam bottoms, and eonRingGround sets the base
 * under the curtain tops. All three layers write into one BAND_TYPE consumer through one matrix,
 * and each vertex passes through vtx.
 */
package com.weldelio.client.renderer;

import com.weldelio.client.model.RealityRiftModel;
import com.weldelio.config.SkyConfig;
import com.weldelio.entity.RealityRift;
import com.weldelio.world.RealityRiftBuffs;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.joml.Matrix4f;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

@OnlyIn(Dist.CLIENT)
public class RealityRiftRenderer extends GeoEntityRenderer<RealityRift> {

    public static final String EONRIFT_RENDER = "EONRIFT_RENDER";

    private static final ResourceLocation TEXTURE = new ResourceLocation(
            "echo_of_nothingness", "textures/entity/reality_rift.png");

    private static final ResourceLocation BAND_TEX = new ResourceLocation(
            "echo_of_nothingness", "textures/entity/reality_rift_band.png");
    /**
     * One render type built from the band texture; the curtains, the foam and the star rings all
     * draw with it.
     */
    private static final RenderType BAND_TYPE = RenderType.m_110488_(BAND_TEX);

    /**
     * Number of angular steps around the circle. A ground array only counts when its length equals
     * this, giving one entry per segment.
     */
    private static final int SEGMENTS = 128;
    /**
     * Nominal curtain height above its base, scaled by wave(), so the real height swings between
     * about 6.5 and 8.5.
     */
    private static final float BAND_HEIGHT = 7.5F;

    /** Minimum height of a curtain segment's top above its own bottom. */
    private static final float MIN_BAND_HEIGHT = 0.5F;
    private static final float FOAM_HEIGHT = 0.40F;
    /**
     * Foam starts 0.02 above the raw ground, half the curtains' 0.04 lift, so the foam's base sits
     * just under the curtain's base.
     */
    private static final float FOAM_LIFT = 0.020F;

    private static final float BAND_LIFT = 0.040F;

    /**
     * Curtain base colour, multiplied in drawAura by fade, pulse and BAND_BRIGHTNESS.
     */
    private static final float BAND_R = 0.63F;
    private static final float BAND_G = 0.28F;
    private static final float BAND_B = 1.0F;

    /**
     * Brightness scale shared by the curtains and the star rings; the foam does not use it.
     */
    private static final float BAND_BRIGHTNESS = 0.90F;

    private static final float FOAM_R = 1.0F;
    private static final float FOAM_G = 0.90F;
    private static final float FOAM_B = 1.0F;

    /**
     * Packed light with 0xF0 in both 16-bit halves, given to every aura vertex instead of the
     * packedLight passed in.
     */
    private static final int FULL_LIGHT = 0x00F000F0;

    /**
     * Every curtain vertex samples this one u column of the band texture, while v runs from 1 at
     * the bottom to 0 at the top.
     */
    private static final float BAND_U = 0.50F;

    /**
     * Amplitudes of the two wave terms as fractions of BAND_HEIGHT; together they move a top by at
     * most 13.5 percent.
     */
    private static final float WAVE_A1 = 0.09F;
    private static final float WAVE_A2 = 0.045F;

    /**
     * Per-tick phase speeds of the two wave terms. The second term is subtracted, so the two
     * ripples drift in opposite directions round the ring.
     */
    private static final float WAVE_SPEED1 = 0.06F;
    private static final float WAVE_SPEED2 = 0.045F;

    /**
     * Ring count below phase 3; starRingCount adds up to three more.
     */
    private static final int STAR_RINGS = 5;
    private static final int STAR_SEGMENTS = 64;

    /**
     * Full ring width as a fraction of the outer radius, before the per-ring factor in
     * drawStarRing.
     */
    private static final float STAR_WIDTH_RATIO = 0.0065F;

    /**
     * The innermost ring sits at 28 percent of the outer radius, and STAR_SPREAD is the exponent
     * that spaces the other rings out toward the edge.
     */
    private static final float STAR_INNER = 0.28F;
    private static final float STAR_SPREAD = 1.45F;

    private static final float STAR_R = 0.61F;
    private static final float STAR_G = 0.27F;
    private static final float STAR_B = 1.0F;

    public RealityRiftRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new RealityRiftModel());
        this.f_114477_ = 0.0F;
    }

    @Override
    public ResourceLocation m_5478_(RealityRift anim) {
        return TEXTURE;
    }

    /**
     * Ignores the texture argument and always builds the type from TEXTURE.
     */
    @Override
    public RenderType getRenderType(RealityRift anim, ResourceLocation texture,
                                    MultiBufferSource source, float partialTick) {
        return RenderType.m_110473_(TEXTURE);
    }

    @Override
    public void preRender(PoseStack poseStack, RealityRift animatable, BakedGeoModel model,
                          MultiBufferSource source, VertexConsumer buffer, boolean isReRender,
                          float partialTick, int packedLight, int packedOverlay,
                          float r, float g, float b, float a) {
        // The model grows with the rift's phase.
        float s = 1.0F + 0.20F * animatable.getPhase();
        // Phase 0 keeps scale 1, and phase 5 gives 2.0.
        poseStack.m_85841_(s, s, s);
    }

    @Override
    public void m_7392_(RealityRift rift, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // The aura is drawn after the model, into the same buffer source.
        super.m_7392_(rift, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        drawAura(rift, poseStack, bufferSource, partialTick);
    }

    private void drawAura(RealityRift rift, PoseStack poseStack, MultiBufferSource bufferSource, float partialTick) {
        // Called before either ground array is read below.
        rift.eonEnsureRingGround();
        float fade = rift.eonRenderFade(partialTick);
        // A near-zero fade skips all three aura layers, the star rings included.
        if (fade <= 0.004F) return;

        double r = RealityRiftBuffs.radiusFor(rift.getPhase());
        double y0 = rift.m_20186_();
        // Pulse between 0.84 and 1.0, driven by f_19797_ alone without partialTick.
        float pulse = 0.92F + 0.08F * (float) Math.sin(rift.f_19797_ * 0.08D);

        // Wave time includes partialTick, so the curtain tops move between whole values of
        // f_19797_.
        float tOffset = rift.f_19797_ + partialTick;

        float[] gRaw = rift.eonRingGroundRaw();
        // On a length mismatch groundAt returns 0, so that edge sits flat at the entity's own Y
        // plus the lift.
        boolean hasRaw = gRaw.length == SEGMENTS;
        float[] gSm  = rift.eonRingGround();
        boolean hasSm = gSm.length == SEGMENTS;

        Matrix4f m = poseStack.m_85850_().m_252922_();
        VertexConsumer vc = bufferSource.m_6299_(BAND_TYPE);

        double tau = 6.283185307179586D;
        double angStep = tau / SEGMENTS;

        float mul = fade * pulse * BAND_BRIGHTNESS;
        float tcR = BAND_R * mul;
        float tcG = BAND_G * mul;
        float tcB = BAND_B * mul;

        for (int i = 0; i < SEGMENTS; i++) {
            // i2 wraps 127 back to 0, so the last segment reuses the first height sample. Its
            // angle a2 reaches 2π, the same point as angle 0, which closes the ring.
            int i2 = (i + 1) % SEGMENTS;
            double a1 = i * angStep, a2 = (i + 1) * angStep;
            float cx1 = (float) (Math.cos(a1) * r), cz1 = (float) (Math.sin(a1) * r);
            float cx2 = (float) (Math.cos(a2) * r), cz2 = (float) (Math.sin(a2) * r);

            // Bottoms follow eonRingGroundRaw, as offsets from the entity Y.
            float bot1 = groundAt(gRaw, hasRaw, i,  y0) + BAND_LIFT;
            float bot2 = groundAt(gRaw, hasRaw, i2, y0) + BAND_LIFT;

            // The base under the tops comes from the other array, eonRingGround.
            float base1 = groundAt(gSm, hasSm, i,  y0) + BAND_LIFT;
            float base2 = groundAt(gSm, hasSm, i2, y0) + BAND_LIFT;

            // Example: with both sines at 1, wave gives 1.135 and the top lands 8.51 above its
            // base; with both at -1 it gives 0.865, about 6.49.
            float top1 = base1 + BAND_HEIGHT * wave(a1, tOffset);
            float top2 = base2 + BAND_HEIGHT * wave(a2, tOffset);

            // Keep every top above its own bottom whatever the waves and the smoothing did.
            top1 = Math.max(top1, bot1 + MIN_BAND_HEIGHT);
            top2 = Math.max(top2, bot2 + MIN_BAND_HEIGHT);

            // Each segment becomes a quad drawn in both windings from bottom to top; see curtain.
            curtain(vc, m,
                    cx1, bot1, cz1,   cx2, bot2, cz2,
                    cx1, top1, cz1,   cx2, top2, cz2,
                    tcR, tcG, tcB);
        }

        // Foam brightness uses fade alone, without the pulse or BAND_BRIGHTNESS.
        float fMul = fade * 0.85F;
        float fcR = FOAM_R * fMul, fcG = FOAM_G * fMul, fcB = FOAM_B * fMul;

        for (int i = 0; i < SEGMENTS; i++) {
            int i2 = (i + 1) % SEGMENTS;
            double a1 = i * angStep, a2 = (i + 1) * angStep;
            float cx1 = (float) (Math.cos(a1) * r), cz1 = (float) (Math.sin(a1) * r);
            float cx2 = (float) (Math.cos(a2) * r), cz2 = (float) (Math.sin(a2) * r);

            // Foam follows only the raw array and keeps a fixed 0.4 height, so no wave or clamp
            // applies.
            float f1 = groundAt(gRaw, hasRaw, i,  y0) + FOAM_LIFT;
            float f2 = groundAt(gRaw, hasRaw, i2, y0) + FOAM_LIFT;

            curtain(vc, m,
                    cx1, f1, cz1,         cx2, f2, cz2,
                    cx1, f1 + FOAM_HEIGHT, cz1,   cx2, f2 + FOAM_HEIGHT, cz2,
                    fcR, fcG, fcB);
        }

        // The star rings reuse this consumer and matrix, so they share the band render type.
        drawStarRing(rift, m, vc, partialTick, fade);
    }

    private void drawStarRing(RealityRift rift, Matrix4f m, VertexConsumer vc, float partialTick, float fade) {
        int phase = rift.getPhase();
        // Phase 2 gives 5 rings with outer radius 12, and phase 9 gives 8 rings with radius 26.
        int rings = starRingCount(phase);
        float rOuter = 8.0F + 2.0F * phase;
        // Flat plane at the rift's centre height, relative to the entity position.
        float localY = (float) (rift.centerY() - rift.m_20186_());

        // The value from m_46467_ plus partialTick is divided by 20, so the configured spin is
        // degrees per 20 ticks; the fallback of 4 turns the rings 4 degrees per 20 ticks.
        double state = ((double) rift.m_9236_().m_46467_() + partialTick) / 20.0D;
        float rot = (float) Math.toRadians(state * ringSpinDegrees());
        float cosT = (float) Math.cos(rot);
        float sinT = (float) Math.sin(rot);

        double angStep = 6.283185307179586D / STAR_SEGMENTS;

        for (int ring = 0; ring < rings; ring++) {
            // frac runs from 0 at the innermost ring to 1 at the outermost.
            float frac = rings == 1 ? 0.0F : (float) ring / (float) (rings - 1);
            double vr = Math.pow(frac, STAR_SPREAD);
            // Radius grows with frac raised to 1.45, so the gaps widen outward. With 5 rings and
            // rOuter 12, the centres fall near 3.36, 4.52, 6.52, 9.06 and 12.
            float centre = (float) (rOuter * (STAR_INNER + (1.0F - STAR_INNER) * vr));
            // Half width grows with frac: at rOuter 12 it is about 0.021 for the inner ring and
            // 0.062 for the outer.
            float half = rOuter * STAR_WIDTH_RATIO * (0.55F + 1.05F * frac) * 0.5F;

            // Brightness falls to 18 percent at the outer ring, and rings 2 and 5 drop further to
            // 30 percent of that.
            float bright = (1.0F - 0.82F * frac) * (ring % 3 == 2 ? 0.30F : 1.0F) * fade * BAND_BRIGHTNESS;
            float cR = STAR_R * bright, cG = STAR_G * bright, cB = STAR_B * bright;
            // Gives each ring a different offset for the wobble sines.
            float ringPhase = ring * 1.7F;

            for (int s = 0; s < STAR_SEGMENTS; s++) {
                double a1 = s * angStep, a2 = (s + 1) * angStep;
                // Radius wobble of up to about 5.3 percent either way, with three and five lobes.
                // Inner and outer edges scale alike, so the width wobbles too.
                float wob1 = 1.0F + 0.035F * (float) Math.sin(3.0D * a1 + ringPhase)
                                  + 0.018F * (float) Math.sin(5.0D * a1 - ringPhase * 1.3F);
                float wob2 = 1.0F + 0.035F * (float) Math.sin(3.0D * a2 + ringPhase)
                                  + 0.018F * (float) Math.sin(5.0D * a2 - ringPhase * 1.3F);

                float rIn1 = (centre - half) * wob1, rOut1 = (centre + half) * wob1;
                float rIn2 = (centre - half) * wob2, rOut2 = (centre + half) * wob2;

                // Entity-local plane rotated in XZ.
                float a1IX = rotX((float) (Math.cos(a1) * rIn1), (float) (Math.sin(a1) * rIn1), cosT, sinT);
                float a1IZ = rotZ((float) (Math.cos(a1) * rIn1), (float) (Math.sin(a1) * rIn1), cosT, sinT);
                float a1OX = rotX((float) (Math.cos(a1) * rOut1), (float) (Math.sin(a1) * rOut1), cosT, sinT);
                float a1OZ = rotZ((float) (Math.cos(a1) * rOut1), (float) (Math.sin(a1) * rOut1), cosT, sinT);
                float a2IX = rotX((float) (Math.cos(a2) * rIn2), (float) (Math.sin(a2) * rIn2), cosT, sinT);
                float a2IZ = rotZ((float) (Math.cos(a2) * rIn2), (float) (Math.sin(a2) * rIn2), cosT, sinT);
                float a2OX = rotX((float) (Math.cos(a2) * rOut2), (float) (Math.sin(a2) * rOut2), cosT, sinT);
                float a2OZ = rotZ((float) (Math.cos(a2) * rOut2), (float) (Math.sin(a2) * rOut2), cosT, sinT);

                // The same four corners are sent twice in opposite order, giving one quad for each
                // facing.
                flatQuad(vc, m,
                        a1IX, localY, a1IZ,   a1OX, localY, a1OZ,
                        a2OX, localY, a2OZ,   a2IX, localY, a2IZ,
                        cR, cG, cB);
                flatQuad(vc, m,
                        a1IX, localY, a1IZ,   a2IX, localY, a2IZ,
                        a2OX, localY, a2OZ,   a1OX, localY, a1OZ,
                        cR, cG, cB);
            }
        }
    }

    /** Base ring count plus one extra ring each at phases 3, 6 and 9. */
    private static int starRingCount(int phase) {
        int boost = (phase >= 3 ? 1 : 0) + (phase >= 6 ? 1 : 0) + (phase >= 9 ? 1 : 0);
        return STAR_RINGS + boost;
    }

    /**
     * Height multiplier near 1: two travelling sine ripples with 3 and 5 lobes around the circle.
     */
    private static float wave(double a, float tOffset) {
        return 1.0F
                + WAVE_A1 * (float) Math.sin(3.0D * a + tOffset * WAVE_SPEED1)
                + WAVE_A2 * (float) Math.sin(5.0D * a - tOffset * WAVE_SPEED2);
    }

    /**
     * Sends the quad twice, the second time with reversed winding. Bottom corners carry the colour
     * and v 1, while top corners are black with v 0, so the colour runs from full at the base to
     * black at the top.
     */
    private static void curtain(VertexConsumer vc, Matrix4f m,
                                float bx1, float by1, float bz1,
                                float bx2, float by2, float bz2,
                                float tx1, float ty1, float tz1,
                                float tx2, float ty2, float tz2,
                                float cr, float cg, float cb) {
        vtx(vc, m, bx1, by1, bz1, cr, cg, cb, BAND_U, 1.0F);
        vtx(vc, m, bx2, by2, bz2, cr, cg, cb, BAND_U, 1.0F);
        vtx(vc, m, tx2, ty2, tz2, 0, 0, 0, BAND_U, 0.0F);
        vtx(vc, m, tx1, ty1, tz1, 0, 0, 0, BAND_U, 0.0F);

        vtx(vc, m, bx1, by1, bz1, cr, cg, cb, BAND_U, 1.0F);
        vtx(vc, m, tx1, ty1, tz1, 0, 0, 0, BAND_U, 0.0F);
        vtx(vc, m, tx2, ty2, tz2, 0, 0, 0, BAND_U, 0.0F);
        vtx(vc, m, bx2, by2, bz2, cr, cg, cb, BAND_U, 1.0F);
    }

    /**
     * All four corners share one colour and the texel at the centre of the texture; the caller
     * sets the winding order.
     */
    private static void flatQuad(VertexConsumer vc, Matrix4f m,
                                 float ax, float ay, float az,
                                 float bx, float by, float bz,
                                 float cx, float cy, float cz,
                                 float dx, float dy, float dz,
                                 float cr, float cg, float cb) {
        vtx(vc, m, ax, ay, az, cr, cg, cb, 0.5F, 0.5F);
        vtx(vc, m, bx, by, bz, cr, cg, cb, 0.5F, 0.5F);
        vtx(vc, m, cx, cy, cz, cr, cg, cb, 0.5F, 0.5F);
        vtx(vc, m, dx, dy, dz, cr, cg, cb, 0.5F, 0.5F);
    }

    /**
     * Every aura vertex gets alpha 1, FULL_LIGHT and an upward normal, whichever way its surface
     * faces.
     */
    private static void vtx(VertexConsumer vc, Matrix4f m, float x, float y, float z,
                            float cr, float cg, float cb, float u, float v) {
        vc.m_252986_(m, x, y, z)
                .m_85950_(cr, cg, cb, 1.0F)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(FULL_LIGHT)
                .m_5601_(0.0F, 1.0F, 0.0F)
                .m_5752_();
    }

    /**
     * rotX and rotZ together rotate the point (x, z) by the angle whose cosine and sine are passed
     * in.
     */
    private static float rotX(float x, float z, float cos, float sin) {
        return x * cos - z * sin;
    }

    private static float rotZ(float x, float z, float cos, float sin) {
        return x * sin + z * cos;
    }

    /**
     * Turns an absolute height from the array into an offset from the entity Y, or gives 0 when
     * the array was rejected; i must lie in 0..SEGMENTS-1.
     */
    private static float groundAt(float[] g, boolean has, int i, double y0) {
        return has ? (float) (g[i] - y0) : 0.0F;
    }

    /**
     * Any failure while reading the config value falls back to 4 degrees.
     */
    private static float ringSpinDegrees() {
        try {
            return SkyConfig.RING_SPIN.get().floatValue();
        } catch (Throwable ignored) {
            return 4.0F;
        }
    }

    @Override
    protected int m_6086_(RealityRift rift, BlockPos pos) {
        return 15;
    }

    @Override
    protected int m_114508_(RealityRift rift, BlockPos pos) {
        return 15;
    }

    /** No name tag for the rift. */
    @Override
    public boolean m_6512_(RealityRift rift) {
        return false;
    }

    /**
     * Casts and delegates to m_5478_, so an argument that is not a RealityRift throws
     * ClassCastException.
     */
    public ResourceLocation getTextureLocation(GeoAnimatable animatable) {
        return m_5478_((RealityRift) animatable);
    }
}
