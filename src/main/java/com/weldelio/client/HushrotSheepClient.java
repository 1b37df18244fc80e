/*
 * Registers the renderer for the entity type held in HushrotSheepContent.TYPE on the client mod
 * bus.
 */
package com.weldelio.client;

import com.weldelio.client.renderer.HushrotSheepRenderer;
import com.weldelio.registry.HushrotSheepContent;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "echo_of_nothingness", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class HushrotSheepClient {
    public static final String EON_C175_CLIENT = "EONC177SHEEPCLI";

    private HushrotSheepClient() {}

    @SubscribeEvent
    public static void onRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // TYPE is a plain static field, not a holder, so while it is still null nothing is
        // registered and the event never sees a null type.
        if (HushrotSheepContent.TYPE != null) {
            event.registerEntityRenderer(HushrotSheepContent.TYPE, HushrotSheepRenderer::new);
        }
    }
}
