package com.weldelio.client;

import com.weldelio.client.renderer.LostOneRenderer;
import com.weldelio.registry.EonLostContent;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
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

  @SubscribeEvent
  public static void onRegisterModels(ModelEvent.RegisterAdditional event) {
    // The game bakes the bow's pulling stages only inside the bow's overrides; LostOneBowLayer
    // looks them up by location, so they are loaded as models of their own.
    for (int i = 0; i < 3; i++) event.register(new ResourceLocation("minecraft", "item/bow_pulling_" + i));
  }
}
