/*
 * Binds EonIchorRenderer to the ichor entity type during client renderer registration.
 */
package com.weldelio.client;

import com.weldelio.client.renderer.EonIchorRenderer;
import com.weldelio.registry.EonIchorContent;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** 注册 {@link EonIchorContent#TYPE} 的实体渲染器。 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class EonIchorClient {
    /** 魔术字：EON_C168_ICHIOR_CL */
    public static final String EON_C168_ICHIOR_CL = "EONC177ICHIORCL";
    private EonIchorClient() {}

    @SubscribeEvent
    public static void onRenderers(EntityRenderersEvent.RegisterRenderers ev) {
        // If TYPE is still null when this event fires, the ichor entity gets no renderer from
        // here.
        if (EonIchorContent.TYPE != null) {
            ev.registerEntityRenderer(EonIchorContent.TYPE, EonIchorRenderer::new);
        }
    }
}
