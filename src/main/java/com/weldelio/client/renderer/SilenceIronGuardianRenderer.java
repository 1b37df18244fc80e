/*
 * Draws the guardian through GeckoLib in up to five passes over the same model: a base pass with
 * the full texture, then optional shell, phase, glow and blade passes. Each optional pass runs
 * only when its texture resource exists. The instance field eonPass names the running pass;
 * getRenderType maps it to a cached RenderType, and renderRecursively reads it to leave bones out
 * of the phase pass. Before drawing, m_7392_ swaps the entity's f_20883_ and f_20884_ for a
 * rate-limited value from eonYawLimit and restores them afterwards. Per-entity yaw state lives in
 * a WeakHashMap, and reflection supplies the spin state constant and the entity's current state.
 */
package com.weldelio.client.renderer;

import com.weldelio.client.model.SilenceIronGuardianModel;
import com.weldelio.entity.SilenceIronGuardian;
import com.weldelio.util.EonLog;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;

public class SilenceIronGuardianRenderer extends EonVoidGlowGeoRenderer<SilenceIronGuardian> {
  public static final String EONM222_GUARD = "EONM222GUARD";

  /**
   * Alpha given to setShaderColor for the shell pass, so the shell draws at 35% opacity over the
   * base pass.
   */
  private static final float EON_SHELL_A = 0.35F;

  /**
   * Degrees per second the limited value may turn while spinning; eonYawLimit multiplies it by the
   * frame time, so at the default 0.05 s step the cap is 1.25 degrees per frame.
   */
  private static final float EON_SPIN_YAWMAX = 25.0F;

  /**
   * Base texture, returned for every guardian by m_5478_ and so by getTextureLocation.
   */
  private static final ResourceLocation EON_FULL =
      new ResourceLocation("echo_of_nothingness", "textures/entity/eon_iron_guard.png");
  private static final ResourceLocation EON_SHELL =
      new ResourceLocation("echo_of_nothingness", "textures/entity/eon_iron_guard_shellpurple.png");
  private static final ResourceLocation EON_GLOW =
      new ResourceLocation("echo_of_nothingness", "textures/entity/eon_iron_guard_glow.png");
  private static final ResourceLocation EON_PHASE =
      new ResourceLocation("echo_of_nothingness", "textures/entity/eon_phase_iron_guard.png");
  private static final ResourceLocation EON_BLADE =
      new ResourceLocation("echo_of_nothingness", "textures/entity/eon_iron_guard_blade222.png");

  /**
   * Each is built on first use by its eon*Rt getter and then shared by all renderer instances;
   * shell and phase types come from RenderType.m_110473_, glow and blade types from m_110488_.
   */
  private static RenderType EON_SHELL_RT = null;
  private static RenderType EON_PHASE_RT = null;
  private static RenderType EON_GLOW_RT = null;
  private static RenderType EON_BLADE_RT = null;

  /**
   * Cached value of the entity class's static ST_SPIN field; Integer.MIN_VALUE means it could not
   * be read, and EON_SPINTRY ensures the lookup is attempted only once.
   */
  private static int EON_SPINVAL = Integer.MIN_VALUE;
  private static boolean EON_SPINTRY = false;

  /**
   * Limited value per entity; with weak keys an entry can be dropped once nothing else references
   * the entity.
   */
  private static final WeakHashMap<SilenceIronGuardian, EonYaw> EON_YAW = new WeakHashMap<>();

  /**
   * 0 is the base pass, 1 shell, 2 phase, 3 glow and 4 blade; each extra pass sets it before
   * calling the superclass render and resets it to 0 in a finally block.
   */
  private int eonPass = 0;

  public SilenceIronGuardianRenderer(EntityRendererProvider.Context eonCtx) {
    super(eonCtx,new SilenceIronGuardianModel());
    this.f_114477_ = 0.9F;
    withScale(0.75F);
  }

  @Override
  public ResourceLocation m_5478_(SilenceIronGuardian e) {
    return EON_FULL;
  }

  /**
   * Asks the resource manager for the texture on every frame for each optional pass, so a missing
   * layer texture skips its pass; any exception counts as absent.
   */
  private static boolean eonHas(ResourceLocation location) {
    try {
      return Minecraft.m_91087_().m_91098_().m_213713_(location).isPresent();
    } catch (Exception ignored) {
      EonLog.swallow("SilenceIronGuardianRenderer#3", ignored);
      return false;
    }
  }

  /**
   * Submits the batch for one RenderType at once when the source is a
   * MultiBufferSource.BufferSource, so the pass is drawn before its finally block resets the
   * shader colour; other buffer sources are left alone.
   */
  private static void eonFlush(MultiBufferSource bufferSource, RenderType renderType) {
    if (bufferSource instanceof MultiBufferSource.BufferSource) {
      ((MultiBufferSource.BufferSource) bufferSource).m_109912_(renderType);
    }
  }

  private static RenderType eonShellRt() {
    if (EON_SHELL_RT == null) EON_SHELL_RT = RenderType.m_110473_(EON_SHELL);
    return EON_SHELL_RT;
  }

  private static RenderType eonPhaseRt() {
    if (EON_PHASE_RT == null) EON_PHASE_RT = RenderType.m_110473_(EON_PHASE);
    return EON_PHASE_RT;
  }

  private static RenderType eonGlowRt() {
    if (EON_GLOW_RT == null) EON_GLOW_RT = RenderType.m_110488_(EON_GLOW);
    return EON_GLOW_RT;
  }

  private static RenderType eonBladeRt() {
    if (EON_BLADE_RT == null) EON_BLADE_RT = RenderType.m_110488_(EON_BLADE);
    return EON_BLADE_RT;
  }

  /**
   * Matches any bone name that begins with the first prefix or equals one of the two other names;
   * null never matches.
   */
  private static boolean eonBlade(String name) {
    if (name==null) return false;
    if (name.startsWith("刀光")) return true;
    if (name.equals("拖尾")) return true;
    if (name.equals("拖尾2")) return true;
    return false;
  }

  /**
   * Tries getDeclaredField with setAccessible first, which also reaches a private field, then
   * getField, which finds only public fields but includes inherited ones. A non-Number value or a
   * failure leaves Integer.MIN_VALUE. The flag is set before the attempt, so a failure is never
   * retried.
   */
  private static int eonSpinVal() {
    if (!EON_SPINTRY) {
      EON_SPINTRY = true;
      try {
        Field f = SilenceIronGuardian.class.getDeclaredField("ST_SPIN");
        f.setAccessible(true);
        Object o = f.get(null);
        if (o instanceof Number) EON_SPINVAL = ((Number) o).intValue();
      } catch (Throwable reflectiveError) {

        try {
          Field f2 = SilenceIronGuardian.class.getField("ST_SPIN");
          Object o2 = f2.get(null);
          if (o2 instanceof Number) EON_SPINVAL = ((Number) o2).intValue();
        } catch (Exception fallbackError) {
          EonLog.swallow("SilenceIronGuardianRenderer#2", fallbackError);
        }
      }
    }
    return EON_SPINVAL;
  }

  /**
   * Looks up the public no-argument method eonSt209 on the entity's runtime class each frame; it
   * returns -1 if the method is missing, throws or returns a non-Number.
   */
  private static int eonSt(SilenceIronGuardian e) {
    try {

      Method m = e.getClass().getMethod("eonSt209");
      Object o = m.invoke(e);
      if (!(o instanceof Number)) return -1;
      return ((Number) o).intValue();
    } catch (Exception ignored) {
      EonLog.swallow("SilenceIronGuardianRenderer#1", ignored);
      return -1;
    }
  }

  // Caps how fast the rendered body yaw may turn while the guardian spins.
  private static float eonYawLimit(SilenceIronGuardian entity) {
    // A new buffer starts at the entity's current f_20883_ with ns 0, so its first call uses the
    // default step.
    EonYaw yawBuffer = EON_YAW.get(entity);
    if (yawBuffer == null) {
      yawBuffer = new EonYaw();
      yawBuffer.cur = entity.f_20883_;
      yawBuffer.ns = 0L;
      EON_YAW.put(entity, yawBuffer);
    }

    long now = System.nanoTime();
    // Frame time in seconds; a first call, a clock that did not advance, or a gap above 0.1 s uses
    // 0.05 s instead, so a long stall cannot widen the cap.
    float dt = 0.05F;
    if (yawBuffer.ns > 0L) {
      dt = (float) ((now - yawBuffer.ns) / 1.0E9D);
      if (dt <= 0.0F || dt > 0.1F) dt = 0.05F;
    }
    yawBuffer.ns = now;

    int spinValue = eonSpinVal();
    int state = eonSt(entity);
    // If ST_SPIN could not be read, the state is compared with 3 instead.
    boolean spin = spinValue != Integer.MIN_VALUE ? state == spinValue : state == 3;

    if (spin) {
      // The wrapped difference is clamped to plus or minus max; for example, a target 40 degrees
      // ahead with dt 0.05 moves cur by only 1.25 degrees this frame.
      float d = Mth.m_14177_(entity.f_20883_ - yawBuffer.cur);
      float max = EON_SPIN_YAWMAX * dt;
      if (d > max) d = max;
      if (d < -max) d = -max;
      yawBuffer.cur += d;
    } else {

      // Outside the spin state the buffer snaps to the live value, so the next spin starts from it
      // with no lag.
      yawBuffer.cur = entity.f_20883_;
    }
    return yawBuffer.cur;
  }

  @Override
  public RenderType getRenderType(
      SilenceIronGuardian animatable,
      ResourceLocation tex,
      MultiBufferSource bs,
      float pt) {
    // Passes 1 to 4 return their own cached type and ignore the texture argument, so each layer's
    // texture comes from its RenderType.
    if (eonPass == 1) return eonShellRt();
    if (eonPass == 2) return eonPhaseRt();
    if (eonPass == 3) return eonGlowRt();
    if (eonPass == 4) return eonBladeRt();
    return super.getRenderType(animatable, tex, bs, pt);
  }

  @Override
  public void renderRecursively(
      PoseStack poseStack,
      SilenceIronGuardian animatable,
      GeoBone bone,
      RenderType renderType,
      MultiBufferSource bufferSource,
      VertexConsumer vertexConsumer,
      boolean isReRender,
      float partialTick,
      int packedLight,
      int packedOverlay,
      float red,
      float green,
      float blue,
      float alpha) {

    // In the phase pass, returning here skips the blade bones and, since the superclass call does
    // the recursion, their child bones too.
    if (eonPass == 2 && eonBlade(bone.getName())) {
      return;
    }
    super.renderRecursively(
        poseStack,
        animatable,
        bone,
        renderType,
        bufferSource,
        vertexConsumer,
        isReRender,
        partialTick,
        packedLight,
        packedOverlay,
        red,
        green,
        blue,
        alpha);
  }

  @Override
  public void m_7392_(
      SilenceIronGuardian entity,
      float yaw,
      float partialTick,
      PoseStack poseStack,
      MultiBufferSource bufferSource,
      int packedLight) {

    // Both fields are saved first, because the finally block writes them back. If eonYawLimit
    // throws, nothing has been overwritten yet and nothing needs restoring.
    float eonSBR = entity.f_20883_;
    float eonSBRO = entity.f_20884_;
    boolean eonLim = false;
    // Both fields get the same limited value; eonLim tells the finally block to put the saved ones
    // back.
    float eonLimV = eonYawLimit(entity);
    entity.f_20883_ = eonLimV;
    entity.f_20884_ = eonLimV;
    eonLim = true;

    try {

      // Base pass with eonPass 0, using the superclass render type and the full texture.
      super.m_7392_(entity, yaw, partialTick, poseStack, bufferSource, packedLight);

      if (eonHas(EON_SHELL)) {
        try {
          this.eonPass = 1;
          // Only alpha is lowered; the finally block restores opaque white even if the pass
          // throws.
          RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, EON_SHELL_A);
          super.m_7392_(entity, yaw, partialTick, poseStack, bufferSource, packedLight);
          eonFlush(bufferSource, eonShellRt());
        } finally {
          this.eonPass = 0;
          RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        }
      }

      // The phase layer is drawn only while getPhaseInvulnTicksRemaining is positive, tinted at
      // 0.55 alpha and without the blade bones.
      if (entity.getPhaseInvulnTicksRemaining() > 0 && eonHas(EON_PHASE)) {
        try {
          this.eonPass = 2;
          RenderSystem.setShaderColor(0.78F, 0.42F, 1.0F, 0.55F);
          super.m_7392_(entity, yaw, partialTick, poseStack, bufferSource, packedLight);
          eonFlush(bufferSource, eonPhaseRt());
        } finally {
          this.eonPass = 0;
          RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        }
      }

      boolean eonDark = true;
      // The glow layer is drawn only where m_46803_ at the entity's block position is 8 or less;
      // this pass leaves the shader colour unchanged.
      eonDark = entity.m_9236_().m_46803_(entity.m_20183_()) <= 8;
      if (eonDark && eonHas(EON_GLOW)) {
        try {
          this.eonPass = 3;
          super.m_7392_(entity, yaw, partialTick, poseStack, bufferSource, packedLight);
        } finally {
          this.eonPass = 0;
        }
        // Here the flush runs after eonPass is reset, which has no effect because eonFlush is
        // given the RenderType directly.
        eonFlush(bufferSource, eonGlowRt());
      }

      if (eonHas(EON_BLADE)) {
        try {
          this.eonPass = 4;
          super.m_7392_(entity, yaw, partialTick, poseStack, bufferSource, packedLight);
        } finally {
          this.eonPass = 0;
        }
        eonFlush(bufferSource, eonBladeRt());
      }
    } catch (Throwable ignored) {
      // A failure in any pass is logged and ends the frame early; the finally block still restores
      // state.
      EonLog.swallow("SilenceIronGuardianRenderer#4", ignored);
      return;
    } finally {

      // Puts back the entity's real values so the limited value affects only drawing, and resets
      // pass and colour in case a pass left them changed.
      if (eonLim) {
        entity.f_20883_ = eonSBR;
        entity.f_20884_ = eonSBRO;
      }
      this.eonPass = 0;
      RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }
  }

  /**
   * Routes GeckoLib's texture lookup to m_5478_, so every pass that falls through to the
   * superclass uses the full texture.
   */
  public ResourceLocation getTextureLocation(GeoAnimatable animatable) {
    return m_5478_((SilenceIronGuardian) animatable);
  }

  /**
   * cur is the limited value last returned; ns is the System.nanoTime of the last call, with 0
   * meaning none yet.
   */
  private static final class EonYaw {
    public float cur = 0.0F;
    public long ns = 0L;

    private EonYaw() {}
  }
}
