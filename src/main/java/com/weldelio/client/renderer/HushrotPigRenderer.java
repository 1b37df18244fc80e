/*
 * Renders the corrupted pig through the shared void-glow base renderer. It uses its own model and
 * texture, a 0.45 shadow radius and a 0.67 model scale, and adds no passes of its own.
 */
package com.weldelio.client.renderer;

import com.weldelio.client.model.HushrotPigModel;
import com.weldelio.entity.HushrotPig;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

/**
 * Hushrot-corrupted pig renderer.
 */
public class HushrotPigRenderer extends EonVoidGlowGeoRenderer<HushrotPig> {

    private static final ResourceLocation TEX = new ResourceLocation(
            "echo_of_nothingness", "textures/entity/hushrot_pig.png");

    public static final String EONM249_PIGR = "EONM249PIGR";

    public HushrotPigRenderer(EntityRendererProvider.Context c) {
        super(c, new HushrotPigModel());
        this.f_114477_ = 0.45F;   // shadow radius
        this.withScale(0.67F);    // model render scale
    }

    /**
     * Every pig gets the same texture, whatever its state.
     */
    @Override public ResourceLocation m_5478_(HushrotPig e) { return TEX; }

    public ResourceLocation getTextureLocation(GeoAnimatable animatable) {
        // The cast to HushrotPig makes any other animatable fail with ClassCastException.
        return m_5478_((HushrotPig) animatable);
    }

}
