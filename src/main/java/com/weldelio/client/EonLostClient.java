package com.weldelio.client;

import com.weldelio.client.renderer.LostOneRenderer;
import com.weldelio.registry.EonLostContent;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 客户端注册入口：把「失落者」实体渲染器注册到客户端。
 * 仅在 Dist.CLIENT 注册。
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class EonLostClient {
  public static final String EON_C125_CLIENT = "EONC177CLIENT";

  private EonLostClient() {}

  @SubscribeEvent
  public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
    // A null TYPE skips registration. There is no try block here, so other exceptions reach the
    // event bus.
    if (EonLostContent.TYPE != null) {
      event.registerEntityRenderer(EonLostContent.TYPE, LostOneRenderer::new);
    }
  }
}
