/*
 * Binds EonNothingRenderer to the BEING entity type from EonNothingReg during client renderer
 * registration.
 */
package com.weldelio.client;

import com.weldelio.client.renderer.EonNothingRenderer;
import com.weldelio.entity.EonNothingReg;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 客户端渲染注册类
 * 负责将实体与渲染器绑定
 * [EONM813_CLIENT]
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class EonNothingClient {
    public static final String EONM813_CLIENT = "EONM813CLIENT";
    private EonNothingClient() {}

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers ev) {
        // 将实体绑定到其自定义渲染器
        if (EonNothingReg.BEING != null) {
            // Reached only when BEING is non-null at event time; otherwise this handler binds
            // nothing.
            ev.registerEntityRenderer(EonNothingReg.BEING, EonNothingRenderer::new);
        }
    }
}
