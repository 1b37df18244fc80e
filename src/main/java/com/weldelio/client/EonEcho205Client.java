package com.weldelio.client;

import com.weldelio.client.renderer.EonEcho205Renderer;
import com.weldelio.registry.EonEcho205Content;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 回声实体：客户端渲染注册。
 *
 * <p>将 {@link EonEcho205Renderer} 绑定到 {@link EonEcho205Content#TYPE}。</p>
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class EonEcho205Client {
    /** 魔术字：EON_C205_ECHOCL */
    public static final String EON_C205_ECHOCL = "EONC177ECHOCL";

    private EonEcho205Client() {}

    @SubscribeEvent
    public static void onReg(EntityRenderersEvent.RegisterRenderers e) {
        // When TYPE is null, registration is skipped instead of passing null to the event; the
        // entity then gets no renderer from here.
        if (EonEcho205Content.TYPE != null) {
            e.registerEntityRenderer(EonEcho205Content.TYPE, EonEcho205Renderer::new);
        }
    }
}
