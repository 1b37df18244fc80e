package com.weldelio.client.renderer;

import com.weldelio.client.model.JiranPhantomModel;
import com.weldelio.entity.JiranPhantom;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.core.object.Color;

/**
 * Jiran Phantom renderer. Applies a render-time scale of 0.8 (see
 * {@link #RENDER_SCALE}) and tints the body light purple while the phantom
 * is phase-invulnerable.
 */
public class JiranPhantomRenderer extends EonVoidGlowGeoRenderer<JiranPhantom> {

    /**
     * Render-time visual scale factor. The shadow radius is not scaled.
     */
    private static final float RENDER_SCALE = 0.8f;

    public JiranPhantomRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new JiranPhantomModel());
        // The shadow stays at 0.6 while the body is drawn at 0.8.
        this.f_114477_ = 0.6f;
    }

    /**
     * Light purple body tint used while phase-invulnerable.
     */
    private static final Color EON_PHASE_TINT = Color.ofRGB(222, 186, 255);

    /**
     * This only changes the body colour. No extra pass or render type is involved.
     */
    @Override
    public Color getRenderColor(JiranPhantom animatable,
                                float renderTick,
                                int packedLight) {
        // The tint applies for the whole time the phantom is phase-invulnerable and reverts as
        // soon as that ends.
        if (animatable.isPhaseInvulnerable()) {
            return EON_PHASE_TINT;
        }
        return super.getRenderColor(animatable, renderTick, packedLight);
    }

    @Override
    public void m_7392_(JiranPhantom entity,
                        float entityYaw, float partialTick,
                        PoseStack poseStack,
                        MultiBufferSource buffer,
                        int packedLight) {
        // Nothing is drawn after the pop, so the 0.8 scale covers everything super draws and does
        // not leak to later entities.
        poseStack.m_85836_();
        poseStack.m_85841_(RENDER_SCALE, RENDER_SCALE, RENDER_SCALE);
        super.m_7392_(entity, entityYaw, partialTick,
                      poseStack, buffer, packedLight);
        poseStack.m_85849_();
    }
}
