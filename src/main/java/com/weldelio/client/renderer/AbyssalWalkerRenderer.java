/*
 * Client renderer for AbyssalWalker that builds on EonVoidGlowGeoRenderer with AbyssalWalkerModel,
 * draws it at 0.65 scale and attaches an AbyssalWalkerGlowLayer bound to this renderer.
 */
package com.weldelio.client.renderer;

import com.weldelio.client.model.AbyssalWalkerModel;
import com.weldelio.entity.AbyssalWalker;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

public class AbyssalWalkerRenderer extends EonVoidGlowGeoRenderer<AbyssalWalker> {


    public static final String EONM436 = "EONM436REND";
	public AbyssalWalkerRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new AbyssalWalkerModel());
        this.withScale(0.65F);
        this.addRenderLayer(new AbyssalWalkerGlowLayer(this));
    }
}
