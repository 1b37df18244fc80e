/*
 * Draws the Hushrot chicken egg through GeckoLib and inherits the phase-invulnerability flash tint
 * from EonVoidGlowGeoRenderer. The constructor fixes the model, a small shadow and a 0.7 scale,
 * and every egg uses one texture.
 */
package com.weldelio.client.renderer;

import com.weldelio.client.model.HushrotChickenEggModel;
import com.weldelio.entity.HushrotChickenEgg;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

/**
 * GeckoLib-рендерер яйца Хушрот-курицы.
 */
public class HushrotChickenEggRenderer extends EonVoidGlowGeoRenderer<HushrotChickenEgg> {

    public static final String EONM724_CHICKENEGGR = "EONM724CHICKENEGGR";

    private static final ResourceLocation TEX =
            new ResourceLocation("echo_of_nothingness", "textures/entity/hushrot_chicken_egg.png");

    public HushrotChickenEggRenderer(EntityRendererProvider.Context c) {
        super(c, new HushrotChickenEggModel());
        this.f_114477_ = 0.08f; // радиус тени
        // The scale is set on the renderer, so all eggs are drawn at 0.7.
        withScale(0.7f);
    }

    @Override
    public ResourceLocation m_5478_(HushrotChickenEgg entity) {
        return TEX;
    }

    /**
     * Because of the cast, only HushrotChickenEgg instances are valid here; anything else throws a
     * ClassCastException.
     */
    public ResourceLocation getTextureLocation(GeoAnimatable animatable) {
        return m_5478_((HushrotChickenEgg) animatable);
    }
}
