/*
 * Registers MadHuskRenderer for the entity type in MadHuskContent.TYPE during the client
 * renderer-registration event on the mod bus.
 */
package com.weldelio.client;

import com.weldelio.client.renderer.MadHuskRenderer;
import com.weldelio.registry.MadHuskContent;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "echo_of_nothingness", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class MadHuskClient {

    public static final String EON_C178_MHL = "EONC177MHL";

    private MadHuskClient() {}

    @SubscribeEvent
    public static void onRenderers(EntityRenderersEvent.RegisterRenderers ev) {
        // The null check lets this handler run safely before TYPE is assigned; in that case no
        // renderer is registered.
        if (MadHuskContent.TYPE != null) {
            ev.registerEntityRenderer(MadHuskContent.TYPE, MadHuskRenderer::new);
        }
    }
}
