/*
 * Registers client-side entity renderers on the mod event bus, only on the client. The hunter
 * skeleton type gets JiranHunterSkeletonRenderer and the arrow type gets EonVoidArrowRenderer.
 * Each type is registered only when its content field is non-null.
 */
package com.weldelio.client;

import com.weldelio.client.renderer.EonVoidArrowRenderer;
import com.weldelio.client.renderer.JiranHunterSkeletonRenderer;
import com.weldelio.registry.EonHunterContent;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** 客户端注册：猎手骷髅与虚空箭实体渲染器。 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class EonHunterClient {
    private EonHunterClient() {}

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // A null type field is skipped rather than passed to the event, so a missing entity type
        // means no renderer is registered for it.
        if (EonHunterContent.TYPE != null) {
            event.registerEntityRenderer(EonHunterContent.TYPE, JiranHunterSkeletonRenderer::new);
        }
        // 虚空箭渲染器
        if (EonHunterContent.ARROW != null) {
            event.registerEntityRenderer(EonHunterContent.ARROW, ctx -> new EonVoidArrowRenderer(ctx));
        }
    }
}
