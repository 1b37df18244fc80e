/*
 * Combiner screen for VoidGrindMenu that reuses the vanilla grindstone texture. It draws the
 * shared VoidAnvilTabs strip over the background and turns a left-click on tab 0 into a container
 * button click sent to the server. Clicks on any other tab are consumed without sending anything.
 */
package com.weldelio.client;

import com.weldelio.menu.VoidGrindMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.ItemCombinerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerboundContainerButtonClickPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class VoidGrindScreen extends ItemCombinerScreen<VoidGrindMenu> {
   /**
    * With no namespace given, the path resolves in the minecraft namespace.
    */
   private static final ResourceLocation EON_GRIND_TEX =
           new ResourceLocation("textures/gui/container/grindstone.png");

   public VoidGrindScreen(VoidGrindMenu menu, Inventory inv, Component title) {
      super(menu, inv, title, EON_GRIND_TEX);
   }

   @Override
   protected void m_7286_(GuiGraphics g, float pt, int mx, int my) {
      super.m_7286_(g, pt, mx, my);
      // Drawn after super so the tabs sit on top of the background.
      VoidAnvilTabs.eonRender(g, this.f_97735_, this.f_97736_, true);
   }

   protected void m_266390_(GuiGraphics g, int leftPos, int topPos) {
      // Draws the overlay when input slot 0 or 1 holds an item but the slot at index m_266562_()
      // is empty. It blits a 28x21 region from u = f_97726_, v = 0 at offset (92, 31).
      boolean hasInput = this.f_97732_.m_38853_(0).m_6657_() || this.f_97732_.m_38853_(1).m_6657_();
      if (hasInput && !this.f_97732_.m_38853_(this.f_97732_.m_266562_()).m_6657_()) {
         g.m_280218_(EON_GRIND_TEX, leftPos + 92, topPos + 31, this.f_97726_, 0, 28, 21);
      }
   }

   protected void m_280003_(GuiGraphics g, int mx, int my) {
      // Both labels are drawn in colour 4210752 with the shadow flag false.
      g.m_280614_(this.f_96547_, this.f_169604_, this.f_97730_, this.f_97731_, 4210752, false);
      g.m_280614_(this.f_96547_, this.f_96539_, this.f_97728_, this.f_97729_, 4210752, false);
   }

   @Override
   public boolean m_6375_(double mouseX, double mouseY, int button) {
      if (button == 0) {
         // eonHit returns a tab index, or a negative value when no tab is under the pointer.
         int tab = VoidAnvilTabs.eonHit(this.f_97735_, this.f_97736_, mouseX, mouseY);
         if (tab >= 0) {
            // Only tab 0 sends a packet, carrying the menu id f_38840_ and button id 0. Any tab
            // hit returns true, so the click never reaches the slots or widgets beneath.
            if (tab == 0 && this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
               this.f_96541_.f_91074_.f_108617_.m_104955_(
                       (Packet<?>) new ServerboundContainerButtonClickPacket(this.f_97732_.f_38840_, 0));
            }
            return true;
         }
      }
      return super.m_6375_(mouseX, mouseY, button);
   }
}
