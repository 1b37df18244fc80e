/*
 * Tracks the local player's Void Fang draw progress on the client so the "pull" model property can
 * animate from local state. Each END client tick advances visualDrawTicks toward 20 at a rate set
 * by VoidFangItem.fullDrawTicks. The counter restarts at 0 when a new use begins, or at full draw
 * when auto is enabled and ammo is available. pull and isHeld read this shared state from the item
 * property callbacks registered in VoidFangClient.
 */
package com.weldelio.client;

import com.weldelio.item.VoidFangItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "echo_of_nothingness", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VoidFangVisualClient {
   /**
    * Draw progress on a fixed 0..20 scale, whatever the item's real draw time.
    */
   private static float visualDrawTicks = 0.0F;
   private static boolean wasUsing = false;
   /**
    * The Void Fang stack recorded on the last tick; it is set to the empty stack in the static
    * block and whenever no use is in progress.
    */
   private static ItemStack heldStack;

   private VoidFangVisualClient() {
   }

   @SubscribeEvent
   public static void onClientTick(TickEvent.ClientTickEvent event) {
      // Only the END phase counts, so progress advances once per tick.
      if (event.phase == TickEvent.Phase.END) {
         LocalPlayer player = Minecraft.m_91087_().f_91074_;
         if (player != null && player.m_6117_()) {
            ItemStack stack = player.m_21120_(player.m_7655_());
            if (!(stack.m_41720_() instanceof VoidFangItem)) {
               visualDrawTicks = 0.0F;
               wasUsing = false;
               heldStack = ItemStack.f_41583_;
            } else {
               heldStack = stack;
               // The first tick of a new use restarts from zero, so progress from an earlier draw
               // does not carry over.
               if (!wasUsing) {
                  wasUsing = true;
                  visualDrawTicks = 0.0F;
               }

               // Normalises the rate: fullDrawTicks 40 gives 0.5 per tick and reaches 20 after 40
               // ticks. Values below 1 count as 1, which fills in a single tick.
               float step = 20.0F / (float)Math.max(1, VoidFangItem.fullDrawTicks(stack));
               visualDrawTicks = Math.min(20.0F, visualDrawTicks + step);
               // In auto mode, reaching full draw with ammo drops the counter back to 0, so the
               // animation loops.
               if (VoidFangItem.autoEnabled(stack) && visualDrawTicks >= 20.0F && VoidFangItem.hasAmmo(player, stack)) {
                  visualDrawTicks = 0.0F;
               }
            }
         } else {
            visualDrawTicks = 0.0F;
            wasUsing = false;
            heldStack = ItemStack.f_41583_;
         }
      }
   }

   public static float pull(ItemStack stack, LivingEntity entity) {
      if (!isHeld(stack, entity)) {
         return 0.0F;
      } else {
         // For the client player, ticks are scaled to 0..1, so 10 ticks gives 0.5.
         return entity == Minecraft.m_91087_().f_91074_ ? Mth.m_14036_(visualDrawTicks / 20.0F, 0.0F, 1.0F) : VoidFangItem.pullProperty(stack, entity);
      }
   }

   public static boolean isHeld(ItemStack stack, LivingEntity entity) {
      if (entity != null && entity.m_6117_()) {
         if (entity == Minecraft.m_91087_().f_91074_) {
            // Matching is by reference: the rendered stack counts if it is the instance recorded
            // on the last tick or either of the two stacks read from the entity now.
            return stack == heldStack || stack == entity.m_21211_() || stack == entity.m_21120_(entity.m_7655_());
         } else {
            // Other entities match only when the stack is the same instance returned by
            // m_21120_(m_7655_()).
            return entity.m_21120_(entity.m_7655_()) == stack;
         }
      } else {
         return false;
      }
   }

   static {
      heldStack = ItemStack.f_41583_;
   }
}
