/*
 * Binds EonAfterimageRenderer to the afterimage entity type when the client renderer registration
 * event fires.
 */
package com.weldelio.client;

import com.weldelio.client.renderer.EonAfterimageRenderer;
import com.weldelio.registry.EonAfterimageContent;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 残影实体的渲染器注册（客户端）。
 *
 * <p>将 {@link EonAfterimageRenderer} 注册到 {@link EonAfterimageContent#TYPE}。</p>
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class EonAfterimageClient {
    /** 魔术字：EON_C146_AFTER_CLIENT */
    public static final String EON_C146_AFTER_CLIENT = "EONC177AFTERCL";

    private EonAfterimageClient() {}

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // TYPE is read only when the event fires; if it is still null at that point, no renderer
        // is bound and the event passes without registering anything.
        if (EonAfterimageContent.TYPE != null) {
            event.registerEntityRenderer(EonAfterimageContent.TYPE, EonAfterimageRenderer::new);
        }
    }
}
