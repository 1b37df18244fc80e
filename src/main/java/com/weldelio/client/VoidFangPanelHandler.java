/*
 * Handles the panel key inside the player inventory screens. When the key is pressed with an empty
 * cursor stack over a slot that holds a VoidFangItem and belongs to an Inventory, it opens
 * VoidFangPanelScreen for that slot. The screen is seeded with the stack's auto and tracking
 * flags, and the key event is cancelled. Any other screen, slot or item leaves the key press to
 * normal handling.
 */
package com.weldelio.client;

import com.weldelio.client.screen.VoidFangPanelScreen;
import com.weldelio.item.VoidFangItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "echo_of_nothingness", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VoidFangPanelHandler {
   private VoidFangPanelHandler() {
   }

   @SubscribeEvent
   public static void onKeyPressed(ScreenEvent.KeyPressed.Pre event) {
      if (VoidFangKeybinds.OPEN_PANEL.m_90832_(event.getKeyCode(), event.getScanCode())) {
         if (event.getScreen() instanceof AbstractContainerScreen<?> screen) {
            // Other container screens are ignored, so the key keeps its usual effect there.
            if (!(screen instanceof InventoryScreen) && !(screen instanceof CreativeModeInventoryScreen)) {
               return;
            }

            // Returns when the menu's m_142621_ stack is not empty.
            if (!screen.m_6262_().m_142621_().m_41619_()) {
               return;
            }

            Slot slot = screen.getSlotUnderMouse();
            // The container must be an Inventory, so slots backed by other containers in these
            // screens are skipped.
            if (slot != null && slot.m_6657_() && slot.f_40218_ instanceof Inventory) {
               ItemStack stack = slot.m_7993_();
               if (!(stack.m_41720_() instanceof VoidFangItem)) {
                  return;
               }

               // The slot is handed over as its m_150661_() value, and the screen receives the
               // stack's current flags as its starting state.
               Minecraft.m_91087_()
                       .m_91152_(new VoidFangPanelScreen(slot.m_150661_(), VoidFangItem.autoEnabled(stack), VoidFangItem.tracking(stack)));
               // Cancelling the Pre event keeps the screen's own key handling from also acting on
               // this press.
               event.setCanceled(true);
            }
         }
      }
   }
}
