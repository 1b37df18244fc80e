/*
 * Registers JiranAbominationRenderer for the entity type in JiranAbominationReg.TYPE when the
 * client renderer-registration event fires on the mod bus.
 */
package com.weldelio.client;

import com.weldelio.client.renderer.JiranAbominationRenderer;
import com.weldelio.registry.JiranAbominationReg;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class JiranAbominationClient {

    private JiranAbominationClient() {}

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // TYPE is a plain static field, so registration is skipped while it is still unassigned
        // rather than handing null to the event.
        if (JiranAbominationReg.TYPE != null) {
            event.registerEntityRenderer(JiranAbominationReg.TYPE, JiranAbominationRenderer::new);
        }
    }
}
