/*
 * Binds EonLostArrowRenderer to the lost arrow entity type during client renderer registration on
 * the mod bus.
 */
package com.weldelio.client;

import com.weldelio.client.renderer.EonLostArrowRenderer;
import com.weldelio.registry.EonLostArrowContent;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "echo_of_nothingness", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class EonLostArrowClient {
    /** 魔术字：EON_C147_ARROW_CL */
    public static final String EON_C147_ARROW_CL = "EONC177ARROWCL";
    private EonLostArrowClient() {}

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Registration is skipped while TYPE is null, so the lost arrow entity then has no
        // renderer bound from this handler.
        if (EonLostArrowContent.TYPE != null) {
            event.registerEntityRenderer(EonLostArrowContent.TYPE, EonLostArrowRenderer::new);
        }
    }
}
