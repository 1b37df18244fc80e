/*
 * Registers two item properties for the faulty diamond during client setup, "faulty_frame" and
 * "faulty_frame_hi", computed by FaultyDiamondProperty.FRAME and FRAME_HI. Item model overrides
 * can then pick variants by those values.
 */
package com.weldelio.client;

import com.weldelio.registry.EonOreContent;

import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * 客户端：只在 Dist.CLIENT 时注册残缺钻石的 ItemProperties 帧属性。
 * 注册被 enqueueWork 包裹，在主线程执行。
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class EonOreClient {
  public static final String EON_C119_CLIENT = "EONC177CLIENT";

  private EonOreClient() {}

  @SubscribeEvent
  public static void onClientSetup(FMLClientSetupEvent event) {
    // enqueueWork runs the registration on the main thread, since FMLClientSetupEvent handlers may
    // run in parallel with other mods.
    event.enqueueWork(() -> {
      Item it = EonOreContent.faultyDiamond();
      // If the item is absent, this returns early and neither property is registered.
      if (it == null) return;
      ItemProperties.register(it, new ResourceLocation("echo_of_nothingness", "faulty_frame"), FaultyDiamondProperty.FRAME);
      ItemProperties.register(it, new ResourceLocation("echo_of_nothingness", "faulty_frame_hi"), FaultyDiamondProperty.FRAME_HI);
    });
  }
}
