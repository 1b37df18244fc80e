/*
 * Pairs HushrotAcidOrb with an EntityRenderer whose m_5478_ always returns one constant and whose
 * draw method does no work.
 */
package com.weldelio.client.renderer;

import com.weldelio.entity.HushrotAcidOrb;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/**
 * Renderer of the acid orb: like the acid cloud, it draws nothing itself and only gives the texture.
 */
public class HushrotAcidOrbRenderer extends EntityRenderer<HushrotAcidOrb> {

    /**
     * The texture is taken from the particle folder of echo_of_nothingness, not from an entity
     * texture folder.
     */
    private static final ResourceLocation TEX =
            new ResourceLocation("echo_of_nothingness", "textures/particle/fusion_mist_1.png");

    public HushrotAcidOrbRenderer(EntityRendererProvider.Context c) {
        super(c);
    }

    @Override
    public ResourceLocation m_5478_(HushrotAcidOrb entity) {
        return TEX;
    }

    /**
     * Empty and with no super call, so the base class draw is skipped as well.
     */
    @Override
    public void m_7392_(HushrotAcidOrb entity, float entityYaw, float partialTick,
                        PoseStack poseStack, MultiBufferSource buffer,
                        int packedLight) {
    }
}
