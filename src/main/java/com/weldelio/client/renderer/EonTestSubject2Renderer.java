/*
 * Renders EonTestSubject2 through MobRenderer with a HumanoidModel baked from the
 * ModelLayers.f_171223_ layer, passes 0.5 to the super constructor, and returns one constant
 * texture for every instance.
 */
package com.weldelio.client.renderer;

import com.weldelio.entity.EonTestSubject2;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/**
 * Test subject two, drawn with the vanilla humanoid model and the zombie texture.
 */
public class EonTestSubject2Renderer extends MobRenderer<EonTestSubject2, HumanoidModel<EonTestSubject2>> {

    /**
     * The location has no namespace, so it resolves under the default minecraft namespace.
     */
    private static final ResourceLocation TEX =
            new ResourceLocation("textures/entity/zombie/zombie.png");

    public EonTestSubject2Renderer(EntityRendererProvider.Context ctx) {
        super(ctx, new HumanoidModel<>(Minecraft.m_91087_().m_167973_().m_171103_(ModelLayers.f_171223_)), 0.5F);
    }

    @Override
    public ResourceLocation m_5478_(EonTestSubject2 entity) {
        return TEX;
    }
}
