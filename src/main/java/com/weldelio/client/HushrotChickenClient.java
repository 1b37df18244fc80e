/*
 * Registers client renderers for three related entity types in ModEntities, the chicken, its egg
 * and the chick, when the renderer-registration event fires on the mod bus.
 */
package com.weldelio.client;

import com.weldelio.client.renderer.HushrotChickRenderer;
import com.weldelio.client.renderer.HushrotChickenEggRenderer;
import com.weldelio.client.renderer.HushrotChickenRenderer;
import com.weldelio.registry.ModEntities;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "echo_of_nothingness", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class HushrotChickenClient {

    public static final String EONM724_CHICKENC = "EONM724CHICKENC";

    private HushrotChickenClient() {}

    @SubscribeEvent
    public static void onRenderers724(EntityRenderersEvent.RegisterRenderers e) {
        // Each pairing is independent, and an entity type left out here would have no renderer on
        // the client; each holder is resolved with get() when the event runs.
        e.registerEntityRenderer(ModEntities.HUSHROT_CHICKEN.get(),     HushrotChickenRenderer::new);
        e.registerEntityRenderer(ModEntities.HUSHROT_CHICKEN_EGG.get(), HushrotChickenEggRenderer::new);
        e.registerEntityRenderer(ModEntities.HUSHROT_CHICK.get(),       HushrotChickRenderer::new);
    }
}
