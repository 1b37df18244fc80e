/*
 * Binds EonEchoRenderer to the echo entity type during client renderer registration.
 */
package com.weldelio.client;

import com.weldelio.client.renderer.EonEchoRenderer;
import com.weldelio.registry.EonEchoContent;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 回声实体：客户端渲染注册。
 *
 * <p>将 {@link EonEchoRenderer} 绑定到 {@link EonEchoContent#TYPE}。</p>
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class EonEchoClient {
    /** 魔术字：EON_C205_ECHOCL */
    public static final String EON_C205_ECHOCL = "EONC177ECHOCL";

    private EonEchoClient() {}

    @SubscribeEvent
    public static void onReg(EntityRenderersEvent.RegisterRenderers e) {
        // TYPE is read only when the event fires; if it is null, the echo entity simply gets no
        // renderer bound here.
        if (EonEchoContent.TYPE != null) {
            e.registerEntityRenderer(EonEchoContent.TYPE, EonEchoRenderer::new);
        }
    }
}
