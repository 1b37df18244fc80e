/*
 * Draws the creeper at 0.9 scale through the shared base renderer, then may add one overlay pass.
 * The overlay is a flash texture while the creeper is swelling, or a ghost glow texture while it
 * is phase-invulnerable. The overlay redraws the model with flashPass or glowPass set, and
 * getRenderType checks those flags to pick the overlay type. When EonConcealClient hides the
 * entity from the local player, the body is drawn at near-zero scale and no overlay is drawn.
 */
package com.weldelio.client.renderer;

import com.weldelio.client.model.JiranCreeperModel;
import com.weldelio.entity.JiranCreeper;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class JiranCreeperRenderer extends EonVoidGlowGeoRenderer<JiranCreeper> {

    /**
     * Overlay texture for the phase-invulnerable glow pass.
     */
    private static final ResourceLocation GLOW_TEXTURE = new ResourceLocation(
        "echo_of_nothingness", "textures/entity/jiran_creeper_ghost.png");
    /** Overlay texture for the blinking flash while swelling. */
    private static final ResourceLocation FLASH_TEXTURE = new ResourceLocation(
        "echo_of_nothingness", "textures/entity/jiran_creeper_flash.png");
    private static final RenderType GLOW_TYPE = RenderType.m_234338_(GLOW_TEXTURE);
    private static final RenderType FLASH_TYPE = RenderType.m_234338_(FLASH_TEXTURE);
    /**
     * This body scale is applied around the parent render. renderOverlay uses this value times
     * 1.008.
     */
    private static final float RENDER_SCALE = 0.9F;
    private static final float OVERLAY_SCALE = 1.008F;
    private boolean glowPass = false;
    private boolean flashPass = false;

    public JiranCreeperRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new JiranCreeperModel());
        this.f_114477_ = 0.45F;
    }

    @Override
    public RenderType getRenderType(JiranCreeper animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        // Flash is checked before glow, but renderOverlay only ever sets one of the two flags.
        if (this.flashPass) return FLASH_TYPE;
        if (this.glowPass) return GLOW_TYPE;
        return super.getRenderType(animatable, texture, bufferSource, partialTick);
    }

    @Override
    public void m_7392_(JiranCreeper entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Hidden from the local player: render at a near-zero scale so the pose stack stays balanced.
        final boolean eonHide = com.weldelio.client.EonConcealClient.hideFromLocal(entity);
        if (eonHide) { poseStack.m_85836_(); poseStack.m_85841_(1.0E-4F, 1.0E-4F, 1.0E-4F); }
        // Renderer-level body scale.
        poseStack.m_85836_();
        poseStack.m_85841_(RENDER_SCALE, RENDER_SCALE, RENDER_SCALE);
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
        // The hide entry and the body-scale entry each need their own m_85849_. Both are popped
        // before any overlay, so each overlay starts from the caller's pose.
        if (eonHide) poseStack.m_85849_();
        poseStack.m_85849_();
        if (eonHide) return; // no flash or glow overlay while hidden

        // Flash blinks on odd tenths of the swell progress.
        final boolean priming = entity.getAnimState() == 1;
        final float swell = entity.m_32320_(partialTicks);
        // For example, a swell of 0.35 gives (int)3.5 = 3, which is odd, so the flash is on. A
        // swell of 0.42 gives 4, so it is off, and a swell of 0 never flashes. The flash therefore
        // toggles every tenth of swell progress.
        final boolean flash = swell > 0.0F && ((int)(swell * 10.0F)) % 2 != 0;

        if (flash) {
            this.renderOverlay(entity, entityYaw, partialTicks, poseStack, buffer, packedLight, true);
        }

        // Glow overlay while phase-invulnerable; hidden during priming so the flash stays readable.
        if (!flash && !priming && entity.getPhaseInvulnTicksRemaining() > 0) {
            this.renderOverlay(entity, entityYaw, partialTicks, poseStack, buffer, packedLight, false);
        }
    }

    private void renderOverlay(JiranCreeper entity, float entityYaw, float partialTicks,
                               PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                               boolean solidFlash) {
        // 0.9 × 1.008 = 0.9072. The overlay must carry the body scale itself because that scale
        // was already popped, and it sits 0.8% outside the body.
        final float s = 0.9072F; // OVERLAY_SCALE * RENDER_SCALE
        poseStack.m_85836_();
        poseStack.m_85841_(s, s, s);
        // Exactly one flag is set, chosen by solidFlash, and it is cleared right after the super
        // call.
        if (solidFlash) this.flashPass = true;
        else this.glowPass = true;
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
        if (solidFlash) this.flashPass = false;
        else this.glowPass = false;
        poseStack.m_85849_();
    }
}
