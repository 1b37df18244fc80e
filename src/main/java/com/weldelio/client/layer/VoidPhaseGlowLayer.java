/*
 * Draws a second, tinted copy of an entity's model, but only when the entity is a VoidCreature
 * whose isPhaseInvulnerable is true. The tint is carried by the global shader colour, not by the
 * vertices. render sets that colour, draws the parent model with a white texture and white vertex
 * colour, calls m_109912_ for GLOW_TYPE, then resets the colour to white.
 */
package com.weldelio.client.layer;

import com.weldelio.client.EonGlowGate;
import com.weldelio.combat.VoidCreature;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/**
 * Renders a glow overlay on VoidCreature when in void phase.
 */
public class VoidPhaseGlowLayer<T extends LivingEntity, M extends EntityModel<T>> extends RenderLayer<T, M> {

    public static final String EONM319_ALPHA = "EONM319ALPHA";
    public static final String EONM269_GLOW = "EONM269GLOW";

    private static final ResourceLocation WHITE_TEXTURE = new ResourceLocation("textures/misc/white.png");
    private static final RenderType GLOW_TYPE = RenderType.m_234338_(WHITE_TEXTURE);

    private static final float R = 0.65f;
    private static final float G = 0.15f;
    private static final float B = 1.0f;
    /**
     * These values go to RenderSystem.setShaderColor, so A is the only transparency the overlay
     * gets.
     */
    private static final float A = 0.075f;

    public VoidPhaseGlowLayer(RenderLayerParent<T, M> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                        T entity, float limbSwing, float limbSwingAmount, float partialTick,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        if (!(entity instanceof VoidCreature vc)) return;
        if (!vc.isPhaseInvulnerable()) return;
        // Nothing is drawn when EonGlowGate.glowing reports true for this entity.
        if (EonGlowGate.glowing(entity)) return;

        VertexConsumer consumer = buffer.m_6299_(GLOW_TYPE);
        RenderSystem.setShaderColor(R, G, B, A);
        this.m_117386_().m_7695_(poseStack, consumer, packedLight,
                OverlayTexture.f_118083_, 1.0f, 1.0f, 1.0f, 1.0f);
        // Only a BufferSource gets m_109912_ for GLOW_TYPE, and that call happens while the shader
        // colour still holds the tint.
        if (buffer instanceof MultiBufferSource.BufferSource bs) {
            bs.m_109912_(GLOW_TYPE);
        }
        // Resets the global shader colour so the tint does not carry over to later drawing.
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
    }
}
