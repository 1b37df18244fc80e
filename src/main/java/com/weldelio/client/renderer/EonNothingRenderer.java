/*
 * Builds the renderer for EonNothingBeing from a new EonNothingModel and sets f_114477_ to 0.5,
 * where EonEchoRenderer sets that same field to 0.
 */
package com.weldelio.client.renderer;

import com.weldelio.client.model.EonNothingModel;
import com.weldelio.entity.EonNothingBeing;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * GeckoLib renderer of the nothing being, drawn with {@link EonNothingModel}.
 */
public class EonNothingRenderer extends GeoEntityRenderer<EonNothingBeing> {

    public EonNothingRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new EonNothingModel());
        this.f_114477_ = 0.5f;
    }
}
