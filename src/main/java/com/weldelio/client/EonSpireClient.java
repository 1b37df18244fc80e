/*
 * Binds three entity types to their renderer classes on the client. Forge calls the handler during
 * renderer registration on the mod event bus. For each type, it passes the registered type and
 * that renderer's constructor to the event.
 */
package com.weldelio.client;

import com.weldelio.client.renderer.VoidSacRenderer;
import com.weldelio.client.renderer.VoidWormholeRenderer;
import com.weldelio.client.renderer.VoidbroodSpireRenderer;
import com.weldelio.registry.ModEntities;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Dist.CLIENT keeps this subscriber from being registered on a dedicated server, where the client
 * renderer classes do not exist.
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", value = Dist.CLIENT,
    bus = Mod.EventBusSubscriber.Bus.MOD)
public final class EonSpireClient {
    public static final String EONM234_CLIENT = "EONM234CLIENT";

    private EonSpireClient() {}

    @SubscribeEvent
    public static void onRenderers234(EntityRenderersEvent.RegisterRenderers e) {
        // Each .get() needs its entity type registered before this event fires; the three types
        // each get their own renderer class.
        e.registerEntityRenderer(ModEntities.VOIDBROOD_SPIRE.get(),
            VoidbroodSpireRenderer::new);
        e.registerEntityRenderer(ModEntities.VOID_SAC.get(),
            VoidSacRenderer::new);
        // Each registered type needs its own call, so leaving out a line leaves that entity
        // without a renderer.
        e.registerEntityRenderer(ModEntities.VOID_WORMHOLE.get(),
            VoidWormholeRenderer::new);
    }
}
