/*
 * On the client mod bus, attaches a HeartContainerLayer to every player renderer that the
 * AddLayers event exposes, so each player model variant draws that layer.
 */
package com.weldelio.client;

import com.weldelio.client.layer.HeartContainerLayer;

import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "echo_of_nothingness", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class HeartContainerClient {

    private HeartContainerClient() {}

    @SubscribeEvent
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void onAddLayers(EntityRenderersEvent.AddLayers event) {
        // Loops over every skin name instead of taking a single renderer, so every player model
        // variant gets the layer; a name with no renderer is skipped.
        for (String skin : event.getSkins()) {
            PlayerRenderer renderer = event.getSkin(skin);
            if (renderer != null) {
                // The raw cast bridges the renderer's generic types to what the
                // HeartContainerLayer constructor accepts; a new layer is built for each renderer.
                renderer.m_115326_(new HeartContainerLayer((RenderLayerParent) renderer));
            }
        }
    }
}
