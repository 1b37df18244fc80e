/*
 * Draws the chick through GeckoLib and inherits the void-glow tint from EonVoidGlowGeoRenderer, so
 * it takes the flash colour while phase-invulnerable. The constructor fixes its model, shadow and
 * scale once, and both texture lookups return the same single texture.
 */
package com.weldelio.client.renderer;

import com.weldelio.client.model.HushrotChickModel;
import com.weldelio.entity.HushrotChick;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

/**
 * GeckoLib-рендерер цыплёнка Hушрота.
 */
public class HushrotChickRenderer extends EonVoidGlowGeoRenderer<HushrotChick> {

    public static final String EONM724_CHICKR = "EONM724CHICKR";

    private static final ResourceLocation TEX =
            new ResourceLocation("echo_of_nothingness", "textures/entity/hushrot_chick.png");

    public HushrotChickRenderer(EntityRendererProvider.Context c) {
        super(c, new HushrotChickModel());
        this.f_114477_ = 0.16f; // радиус тени
        // The 0.55 scale is stored on the renderer, so it applies to every chick this renderer
        // draws.
        withScale(0.55f);
    }

    @Override
    public ResourceLocation m_5478_(HushrotChick entity) {
        return TEX;
    }

    /** Без опрокидывания при смерти. */
    @Override
    protected float getDeathMaxRotation(HushrotChick entity) {
        return 0.0f;
    }

    /**
     * Casts to HushrotChick, so any other animatable passed here throws a ClassCastException.
     */
    public ResourceLocation getTextureLocation(GeoAnimatable animatable) {
        return m_5478_((HushrotChick) animatable);
    }
}
