/*
 * Draws the Hushrot chicken through GeckoLib and inherits the phase-invulnerability flash tint.
 * The constructor sets the model, the shadow and a 0.7 scale for the whole renderer, the death
 * rotation is held at zero, and both texture lookups resolve to one fixed texture.
 */
package com.weldelio.client.renderer;

import com.weldelio.client.model.HushrotChickenModel;
import com.weldelio.entity.HushrotChicken;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

/**
 * GeckoLib-рендерер курицы Hушрот.
 */
public class HushrotChickenRenderer extends EonVoidGlowGeoRenderer<HushrotChicken> {

    public static final String EONM724_CHICKENR = "EONM724CHICKENR";

    private static final ResourceLocation TEX =
            new ResourceLocation("echo_of_nothingness", "textures/entity/hushrot_chicken.png");

    public HushrotChickenRenderer(EntityRendererProvider.Context c) {
        super(c, new HushrotChickenModel());
        this.f_114477_ = 0.30f; // радиус тени
        // This is the same 0.7 scale the egg renderer uses, applied to every chicken this renderer
        // draws.
        withScale(0.7f);
    }

    @Override
    public ResourceLocation m_5478_(HushrotChicken entity) {
        return TEX;
    }

    /** Без опрокидывания при смерти. */
    @Override
    protected float getDeathMaxRotation(HushrotChicken entity) {
        return 0.0f;
    }

    /**
     * Delegates GeckoLib's texture lookup to m_5478_; an argument that is not a HushrotChicken
     * throws a ClassCastException.
     */
    public ResourceLocation getTextureLocation(GeoAnimatable animatable) {
        return m_5478_((HushrotChicken) animatable);
    }
}
