/*
 * A geckolib auto-glowing layer for AbyssalWalker that changes only the render type, which is
 * built from the fixed abyssal_walker_glow texture.
 */
package com.weldelio.client.renderer;

import com.weldelio.entity.AbyssalWalker;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

public class AbyssalWalkerGlowLayer extends AutoGlowingGeoLayer<AbyssalWalker> {


    public static final String EONM435 = "EONM435GLOW";
	private static final ResourceLocation GLOW =
            new ResourceLocation("echo_of_nothingness", "textures/entity/abyssal_walker_glow.png");

    public AbyssalWalkerGlowLayer(GeoRenderer<AbyssalWalker> renderer) {
        super(renderer);
    }

    @Override
    protected RenderType getRenderType(AbyssalWalker animatable) {
        // The animatable argument is ignored, so every Abyssal Walker gets this same glow render
        // type.
        return RenderType.m_234338_(GLOW);
    }
}
