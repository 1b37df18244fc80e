/*
 * A vanilla zombie renderer with a VoidPhaseGlowLayer, added through m_115326_ in the constructor,
 * so the layer is present for every entity this renderer draws.
 */
package com.weldelio.client.renderer;

import com.weldelio.client.layer.VoidPhaseGlowLayer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ZombieRenderer;

public class EmptyShellZombieRenderer extends ZombieRenderer {

    public EmptyShellZombieRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.m_115326_(new VoidPhaseGlowLayer<>(this));
    }
}
