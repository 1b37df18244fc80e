/*
 * Registers the renderer for the void orb entity type on the mod bus during client renderer
 * registration.
 */
package com.weldelio.client;

import com.weldelio.client.renderer.VoidOrbRenderer;
import com.weldelio.registry.VoidOrbContent;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class VoidOrbClient {
    public static final String EON_C194_ORBCL = "EONC177ORBCL";
    private VoidOrbClient() {}
    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers e) {
        // TYPE is passed directly rather than through a get() call. A null value skips
        // registration, and the orb then has no renderer.
        if (VoidOrbContent.TYPE != null) {
            e.registerEntityRenderer(VoidOrbContent.TYPE, VoidOrbRenderer::new);
        }
    }
}
