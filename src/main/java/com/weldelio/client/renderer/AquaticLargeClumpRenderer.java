/*
 * Client renderer for AquaticLargeVoidClump that pairs EonVoidGlowGeoRenderer with
 * AquaticLargeClumpModel, sets f_114477_ to 0.45 and leaves all drawing to the base class.
 */
package com.weldelio.client.renderer;

import com.weldelio.client.model.AquaticLargeClumpModel;
import com.weldelio.entity.AquaticLargeVoidClump;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

public class AquaticLargeClumpRenderer extends EonVoidGlowGeoRenderer<AquaticLargeVoidClump> {
    public AquaticLargeClumpRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new AquaticLargeClumpModel());
        // shadow radius
        this.f_114477_ = 0.45F;
    }
}
