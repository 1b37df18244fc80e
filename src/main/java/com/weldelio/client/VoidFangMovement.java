/*
 * Adjusts client movement input while a VoidFangItem is the item in use. Both input fields are
 * multiplied by 4 and, under the extra key and input conditions below, m_6858_(true) is called on
 * the player. Nothing happens while m_20159_ is true or when another item is in use.
 */
package com.weldelio.client;

import com.weldelio.item.VoidFangItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.Input;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "echo_of_nothingness", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VoidFangMovement {
   private VoidFangMovement() {
   }

   @SubscribeEvent
   public static void onMovementInput(MovementInputUpdateEvent event) {
      Player player = event.getEntity();
      if (!player.m_20159_()) {
         if (player.m_6117_() && player.m_21211_().m_41720_() instanceof VoidFangItem) {
            Input input = event.getInput();
            // Scales both fields by four, so for example 0.25 becomes 1.0.
            input.f_108566_ *= 4.0F;
            input.f_108567_ *= 4.0F;
            // Calls m_6858_(true) only when key mapping f_92091_ is down, the scaled second field
            // is above 1.0E-5, and f_108573_ is false.
            if (Minecraft.m_91087_().f_91066_.f_92091_.m_90857_() && input.f_108567_ > 1.0E-5F && !input.f_108573_) {
               player.m_6858_(true);
            }

         }
      }
   }
}
