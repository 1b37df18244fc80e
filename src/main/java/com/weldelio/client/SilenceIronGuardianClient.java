/*
 * Registers the guardian's entity renderer on the client-only mod event bus when the renderer
 * registration event fires.
 */
package com.weldelio.client;

import com.weldelio.client.renderer.SilenceIronGuardianRenderer;
import com.weldelio.registry.SilenceIronGuardianContent;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Клиентская сторона Железного Хранителя Тишины.
 * Регистрирует рендерер.
 */

@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class SilenceIronGuardianClient {
    public static final String EON_C195_SIGCL = "EONC177SIGCL";

    private SilenceIronGuardianClient() {}

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers e) {
        // When TYPE is null, no renderer is registered, so null is never passed to the event.
        if (SilenceIronGuardianContent.TYPE != null) {
            e.registerEntityRenderer(SilenceIronGuardianContent.TYPE, SilenceIronGuardianRenderer::new);
        }
    }
}
