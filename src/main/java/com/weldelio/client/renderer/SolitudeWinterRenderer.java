/*
 * Draws the entity with the stock wither boss rendering, plus a SolitudeWinterTrailLayer that the
 * constructor builds with this renderer.
 */
package com.weldelio.client.renderer;

import com.weldelio.client.layer.SolitudeWinterTrailLayer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.WitherBossRenderer;

public class SolitudeWinterRenderer extends WitherBossRenderer {

    public SolitudeWinterRenderer(EntityRendererProvider.Context context) {
        // The superclass setup must finish before the layer is created with this renderer.
        super(context);
        // 在原版凋灵渲染之上额外挂残影层。
        this.m_115326_(new SolitudeWinterTrailLayer(this));
    }
}
