/*
 * Renders the phantom through GeckoLib at a reduced scale and adds two ribbon trails that follow
 * points to either side of its body while it dashes. Clones get a smaller scale, a cached
 * translucent RenderType and a tinted, semi-transparent colour. applyRotations tilts the model
 * while it charges a beam or dashes, and trackBeamCharge reports charge progress to
 * SkycleaverBeamFx. Each render call first records wing points per entity in a WeakHashMap, then
 * draws the model inside its own pose push and pop, then draws the newest unbroken run of points
 * for each side with EonRibbon.
 */
package com.weldelio.client.renderer;

import com.weldelio.client.SkycleaverBeamFx;
import com.weldelio.client.effect.EonRibbon;
import com.weldelio.client.model.SkycleaverPhantomModel;
import com.weldelio.entity.SkycleaverPhantom;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

import software.bernie.geckolib.core.object.Color;

public class SkycleaverPhantomRenderer extends EonVoidGlowGeoRenderer<SkycleaverPhantom> {
  public static final String EONM790 = "EONM790SKYCLEAVER";

  private static final float RENDER_SCALE = 0.572F;
  private static final float CLONE_SCALE = 0.9F;

  /**
   * Dash tilt is the entity's tilt clamped to plus or minus 55 degrees, times 0.75 and -1; a tilt
   * of 40 turns the model by -30 degrees about Axis.f_252529_.
   */
  private static final float TILT_FACTOR = 0.75F;
  private static final float TILT_SIGN = -1.0F;
  private static final float ROLL_FACTOR = 1.00F;

  /**
   * While charging, the model turns by -m_146909_ times 0.8, clamped to plus or minus 60 degrees.
   */
  private static final float BEAM_TILT_FACTOR = 0.8F;

  /**
   * Distance from the body centre to each wing point along the sideways direction; WING_Y is the
   * height added to each point.
   */
  private static final float WING_SPAN = 2.2F;

  private static final float WING_Y = 0.32F;

  /**
   * Clone alpha out of 255; CLONE_TINT is the share of the clone colour mixed into each channel.
   */
  private static final int CLONE_ALPHA = 95;

  private static final float CLONE_TINT = 0.30F;

  private static final int CLONE_R = 132, CLONE_G = 70, CLONE_B = 255;

  /**
   * Ribbon colour, half width, start alpha and lifetime in milliseconds for EonRibbon.draw; points
   * older than OUT_LIFE are also pruned and skipped.
   */
  private static final float RIB_R = 0.72F, RIB_G = 0.36F, RIB_B = 1.0F;

  private static final float OUT_HALF_W = 0.30F;

  private static final float OUT_ALPHA = 0.72F;

  private static final long OUT_LIFE = 1500L;

  /**
   * At most 64 points are kept per side, and the oldest are removed from the front.
   */
  private static final int MAX_PTS = 64;

  /**
   * A gap above 250 ms between neighbouring points splits the trail, and only the newest unbroken
   * run is drawn.
   */
  private static final long SEG_GAP_MS = 250L;

  private static final ResourceLocation TRAIL_TEX =
      new ResourceLocation("echo_of_nothingness", "textures/entity/eon_trail_white208.png");

  /**
   * An entity gets an entry on its first render, even if it never dashes.
   */
  private static final WeakHashMap<SkycleaverPhantom, WingTrail> TRAILS = new WeakHashMap<>();

  public SkycleaverPhantomRenderer(EntityRendererProvider.Context ctx) {
    super(ctx,new SkycleaverPhantomModel());
    this.f_114477_ = 0.9F;
  }

  @Override
  public void m_7392_(
      SkycleaverPhantom entity,
      float entityYaw,
      float partialTick,
      PoseStack pose,
      MultiBufferSource buffer,
      int packedLight) {

    // Points are recorded before the scaled model is drawn; the trail is drawn after the pop, in
    // unscaled pose space.
    trackWings(entity, partialTick);

    trackBeamCharge(entity);

    // The clone scale 0.5148 is 0.572 times 0.9.
    final float scale = entity.isClone() ? 0.5148F : RENDER_SCALE;
    pose.m_85836_();
    pose.m_85841_(scale, scale, scale);
    super.m_7392_(entity, entityYaw, partialTick, pose, buffer, packedLight);
    pose.m_85849_();

    drawWings(entity, partialTick, pose, buffer);
  }

  private void trackBeamCharge(SkycleaverPhantom entity) {
    // Reports only while charging with a non-zero lock id that m_6815_ resolves to an entity;
    // progress is eonCharge divided by 24, so a charge of 12 gives 0.5.
    if (!entity.isChargingBeam()) return;
    int lockId = entity.eonLockId();
    if (lockId == 0) return;
    Entity target = entity.m_9236_().m_6815_(lockId);
    if (target == null) return;
    float progress = entity.eonCharge() / 24.0F;
    SkycleaverBeamFx.markCharging(entity, target, progress);
  }

  @Override
  protected void applyRotations(
      SkycleaverPhantom animatable, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTick) {
    super.applyRotations(animatable, poseStack, ageInTicks, rotationYaw, partialTick);

    if (animatable.isChargingBeam()) {
      float tilt = Mth.m_14036_(-animatable.m_146909_() * BEAM_TILT_FACTOR, -60.0F, 60.0F);
      // Rotations under half a degree are skipped, and the return keeps dash tilt and roll from
      // stacking on the beam tilt.
      if (Math.abs(tilt) > 0.5F) poseStack.m_252781_(Axis.f_252529_.m_252977_(tilt));
      return;
    }
    if (!animatable.isDashing()) return;
    float tilt =
        Mth.m_14036_(animatable.eonTiltDegrees(), -55.0F, 55.0F) * TILT_FACTOR * TILT_SIGN;
    if (Math.abs(tilt) > 0.5F) poseStack.m_252781_(Axis.f_252529_.m_252977_(tilt));
    // Roll is scaled by ROLL_FACTOR but not clamped, and is applied about Axis.f_252403_ after the
    // tilt.
    float roll = animatable.eonRollDegrees(partialTick) * ROLL_FACTOR;
    if (Math.abs(roll) > 0.5F) poseStack.m_252781_(Axis.f_252403_.m_252977_(roll));
  }

  /**
   * One clone RenderType per texture, built on first use and reused.
   */
  private static final Map<ResourceLocation, RenderType> CLONE_TYPES = new HashMap<>();
  /**
   * Standard alpha blending for colour, with source factor ONE for the alpha channel; the clear
   * step turns blending off and restores the default blend function.
   */
  private static final RenderStateShard.TransparencyStateShard EON_TRANSLUCENT =
      new RenderStateShard.TransparencyStateShard(
          "eon_translucent",
          () -> {
            RenderSystem.enableBlend();
            RenderSystem.blendFuncSeparate(
                GlStateManager.SourceFactor.SRC_ALPHA,
                GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA,
                GlStateManager.SourceFactor.ONE,
                GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
          },
          () -> {
            RenderSystem.disableBlend();
            RenderSystem.defaultBlendFunc();
          });

  /**
   * Clones write both colour and depth even though they are blended.
   */
  private static final RenderStateShard.WriteMaskStateShard EON_COLOR_DEPTH =
      new RenderStateShard.WriteMaskStateShard(true, true);

  private static RenderType eonCloneType(ResourceLocation texture) {
    RenderType cached = CLONE_TYPES.get(texture);
    if (cached != null) return cached;

    // Built once per texture as quads with a 256 buffer size, no face culling, and lightmap and
    // overlay enabled.
    RenderType made =
        RenderType.m_173215_(
            "eon_skycleaver_clone",
            DefaultVertexFormat.f_85812_,
            VertexFormat.Mode.QUADS,
            256,
            true,
            true,
            RenderType.CompositeState.m_110628_()
                .m_173292_(
                    new RenderStateShard.ShaderStateShard(
                        GameRenderer::m_234223_))
                .m_173290_(new RenderStateShard.TextureStateShard(texture, false, false))
                .m_110685_(EON_TRANSLUCENT)
                .m_110687_(EON_COLOR_DEPTH)
                .m_110661_(new RenderStateShard.CullStateShard(false))
                .m_110671_(new RenderStateShard.LightmapStateShard(true))
                .m_110677_(new RenderStateShard.OverlayStateShard(true))
                .m_110691_(true));
    CLONE_TYPES.put(texture, made);
    return made;
  }

  @Override
  public RenderType getRenderType(
      SkycleaverPhantom animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
    // Clones use the translucent type for whatever texture the superclass passes in.
    if (animatable.isClone()) return eonCloneType(texture);
    return super.getRenderType(animatable, texture, bufferSource, partialTick);
  }

  @Override
  public Color getRenderColor(
      SkycleaverPhantom entity, float partialTick, int packedLight) {
    Color base =
        super.getRenderColor(entity, partialTick, packedLight);
    if (!entity.isClone()) return base;

    // Each RGB channel becomes 70% of the base plus 30% of the clone colour; a red of 255 gives
    // 255 times 0.7 plus 132 times 0.3, which truncates to 218. Alpha is always 95, whatever the
    // base.
    int argb = base.argbInt();
    int r = (argb >> 16) & 0xFF, g = (argb >> 8) & 0xFF, b = argb & 0xFF;
    r = (int) (r * (1f - CLONE_TINT) + CLONE_R * CLONE_TINT);
    g = (int) (g * (1f - CLONE_TINT) + CLONE_G * CLONE_TINT);
    b = (int) (b * (1f - CLONE_TINT) + CLONE_B * CLONE_TINT);
    return Color.ofRGBA(r, g, b, CLONE_ALPHA);
  }

  /**
   * Two point lists kept in time order, oldest first; lastTick holds the f_19797_ of the last
   * sample, so at most one pair is added per tick.
   */
  private static final class WingTrail {
    public final List<EonRibbon.Pt> left = new ArrayList<>();
    public final List<EonRibbon.Pt> right = new ArrayList<>();
    public int lastTick = -1;
  }

  private void trackWings(SkycleaverPhantom e, float pt) {
    WingTrail w = TRAILS.get(e);
    if (w == null) {
      w = new WingTrail();
      TRAILS.put(e, w);
    }
    // Without a dash no points are added, but existing ones are still drawn until they expire.
    if (!e.isDashing()) return;
    if (w.lastTick == e.f_19797_) return;
    w.lastTick = e.f_19797_;

    // Expired points are pruned only here, during a dash; continuousRun skips expired ones when
    // drawing.
    long now = System.currentTimeMillis();
    prune(w.left, now);
    prune(w.right, now);

    double bx = Mth.m_14139_(pt, e.f_19790_, e.m_20185_());
    double by = Mth.m_14139_(pt, e.f_19791_, e.m_20186_());
    double bz = Mth.m_14139_(pt, e.f_19792_, e.m_20189_());
    float bodyYaw = Mth.m_14189_(pt, e.f_20884_, e.f_20883_);
    double rad = Math.toRadians(bodyYaw);
    // rx and rz form a horizontal unit vector from the interpolated yaw; the left point is offset
    // by -WING_SPAN along it and the right by +WING_SPAN. At a yaw of 0 the vector is (-1, 0), so
    // the left point sits 2.2 units toward +x and the right toward -x, both 0.32 above.
    double rx = -Math.cos(rad), rz = -Math.sin(rad);

    w.left.add(
        new EonRibbon.Pt(
            bx - rx * WING_SPAN, by + WING_Y, bz - rz * WING_SPAN, now));
    w.right.add(
        new EonRibbon.Pt(
            bx + rx * WING_SPAN, by + WING_Y, bz + rz * WING_SPAN, now));
    while (w.left.size() > MAX_PTS) w.left.remove(0);
    while (w.right.size() > MAX_PTS) w.right.remove(0);
  }

  /**
   * Removes points from the front while the oldest exceeds OUT_LIFE, which relies on the list
   * being in time order.
   */
  private void prune(List<EonRibbon.Pt> pts, long now) {
    while (!pts.isEmpty() && now - pts.get(0).t > OUT_LIFE) pts.remove(0);
  }

  /**
   * continuousRun reuses this list per thread instead of allocating, so its result is valid only
   * until the next call on the same thread.
   */
  private static final ThreadLocal<List<EonRibbon.Pt>> EON_RUN_SCRATCH =
      ThreadLocal.withInitial(ArrayList::new);

  private void drawWings(
      SkycleaverPhantom entity, float pt, PoseStack pose, MultiBufferSource buffer) {
    WingTrail w = TRAILS.get(entity);
    // Nothing is drawn for an entity that trackWings has not yet seen.
    if (w == null) return;
    long now = System.currentTimeMillis();
    double bx = Mth.m_14139_(pt, entity.f_19790_, entity.m_20185_());
    double by = Mth.m_14139_(pt, entity.f_19791_, entity.m_20186_());
    double bz = Mth.m_14139_(pt, entity.f_19792_, entity.m_20189_());

    drawOne(w.left, now, pose, buffer, bx, by, bz);
    drawOne(w.right, now, pose, buffer, bx, by, bz);
  }

  /**
   * Walks back from the newest point past expired ones to find end, then back while each gap is at
   * most SEG_GAP_MS to find start. With times 0, 100, 500 and 600 at now 700, end is 3 and start
   * is 2, because 500 minus 100 exceeds 250, so only the last two points are returned. Fewer than
   * two live points give an empty list.
   */
  private static List<EonRibbon.Pt> continuousRun(List<EonRibbon.Pt> src, long now) {
    List<EonRibbon.Pt> out = EON_RUN_SCRATCH.get();
    out.clear();

    int end = src.size() - 1;
    while (end >= 0 && now - src.get(end).t > OUT_LIFE) end--;
    if (end < 1) return out;

    int start = end;
    while (start > 0 && src.get(start).t - src.get(start - 1).t <= SEG_GAP_MS) start--;

    for (int i = start; i <= end; i++) out.add(src.get(i));
    return out;
  }

  private void drawOne(
      List<EonRibbon.Pt> src,
      long now,
      PoseStack pose,
      MultiBufferSource buffer,
      double bx,
      double by,
      double bz) {

    List<EonRibbon.Pt> pts = continuousRun(src, now);
    // One point cannot form a segment, so shorter runs are skipped.
    if (pts.size() < 2) return;
    EonRibbon.draw(
        pose,
        buffer,
        pts,
        now,
        bx,
        by,
        bz,
        RIB_R,
        RIB_G,
        RIB_B,
        OUT_HALF_W,
        OUT_ALPHA,
        OUT_LIFE,
        TRAIL_TEX);
  }
}
