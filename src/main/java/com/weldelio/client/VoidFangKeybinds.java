/*
 * Declares one key mapping for opening the Void Fang panel and registers it on the mod bus;
 * VoidFangPanelHandler compares inventory-screen key presses against it.
 */
package com.weldelio.client;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "echo_of_nothingness", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class VoidFangKeybinds {
   /**
    * 86 is only the default key code, which players can rebind; the name and category strings are
    * translation keys.
    */
   public static final KeyMapping OPEN_PANEL = new KeyMapping("key.echo_of_nothingness.void_fang_panel", 86, "key.categories.echo_of_nothingness");

   private VoidFangKeybinds() {
   }

   @SubscribeEvent
   public static void register(RegisterKeyMappingsEvent event) {
      event.register(OPEN_PANEL);
   }
}
