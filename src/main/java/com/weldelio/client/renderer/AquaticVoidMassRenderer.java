/*
 * Client renderer for AquaticVoidMass that pairs EonVoidGlowGeoRenderer with AquaticVoidMassModel,
 * sets f_114477_ to 0.45 and leaves all drawing to the base class.
 */
package com.weldelio.client.renderer;

import com.weldelio.client.model.AquaticVoidMassModel;
import com.weldelio.entity.AquaticVoidMass;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

public class AquaticVoidMassRenderer extends EonVoidGlowGeoRenderer<AquaticVoidMass> {
    public AquaticVoidMassRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new AquaticVoidMassModel());
        // shadow radius
        this.f_114477_ = 0.45F;
    }
}
