/*
 * Draws nothing for the acid cloud. The draw method is left empty, so the entity has no visible
 * geometry, while the texture lookup still returns one fixed mist texture for every cloud.
 */
package com.weldelio.client.renderer;

import com.weldelio.entity.HushrotAcidCloud;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/**
 * Клиентный рендерер кислотного облака: ничего не рисует, только отдаёт текстуру.
 */
public class HushrotAcidCloudRenderer extends EntityRenderer<HushrotAcidCloud> {

    public static final String EONM254_CLOUDR = "EONM254CLOUDR";

    private static final ResourceLocation TEX =
            new ResourceLocation("echo_of_nothingness", "textures/particle/fusion_mist_1.png");

    public HushrotAcidCloudRenderer(EntityRendererProvider.Context c) {
        super(c);
    }

    @Override
    public ResourceLocation m_5478_(HushrotAcidCloud entity) {
        return TEX;
    }

    /**
     * The draw is overridden without calling super, so none of the base renderer's drawing runs
     * for this entity type.
     */
    @Override
    public void m_7392_(HushrotAcidCloud entity, float entityYaw, float partialTick,
                        PoseStack poseStack, MultiBufferSource buffer,
                        int packedLight) {
        // намеренно пустой рендер
    }
}
