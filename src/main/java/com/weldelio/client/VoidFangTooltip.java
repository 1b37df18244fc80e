/*
 * Extends item tooltips in two cases. An Items.f_42690_ stack enchanted with RICOCHET gets two
 * description lines. A VoidFangItem stack gets durability, mode, auto state and combo percent,
 * followed either by a hint or, while Screen.m_96638_ is true, by a scrollable window of up to six
 * of the nine detail lines. The window position lives in the static scrollOffset: onMouseScrolled
 * moves it when the wheel turns over a Void Fang slot, and both handlers reset it when m_96638_ is
 * false. Because the field is static, every Void Fang stack shares one scroll position.
 */
package com.weldelio.client;

import com.weldelio.item.VoidFangItem;
import com.weldelio.registry.ModEnchantments;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "echo_of_nothingness", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VoidFangTooltip {
   /**
    * Height of the detail window; matches the literal 6 used in onTooltip and maxScroll.
    */
   private static final int VISIBLE_DETAIL_LINES = 6;
   /**
    * Index of the first visible detail line, kept within 0..maxScroll() by onMouseScrolled and
    * reset to 0 whenever m_96638_ is false.
    */
   private static int scrollOffset = 0;
   /**
    * Nine keys with six visible give maxScroll 3, so offsets 0..3 show p1-p6 up to p4-p9.
    */
   private static final String[] DETAIL_KEYS = new String[]{
           "tooltip.echo_of_nothingness.void_fang.p1",
           "tooltip.echo_of_nothingness.void_fang.p2",
           "tooltip.echo_of_nothingness.void_fang.p3",
           "tooltip.echo_of_nothingness.void_fang.p4",
           "tooltip.echo_of_nothingness.void_fang.p5",
           "tooltip.echo_of_nothingness.void_fang.p6",
           "tooltip.echo_of_nothingness.void_fang.p7",
           "tooltip.echo_of_nothingness.void_fang.p8",
           "tooltip.echo_of_nothingness.void_fang.p9"
   };

   private VoidFangTooltip() {
   }

   @SubscribeEvent
   public static void onTooltip(ItemTooltipEvent event) {
      ItemStack stack = event.getItemStack();
      if (!(stack.m_41720_() instanceof VoidFangItem)) {
         // Items other than the Void Fang get lines only if they are Items.f_42690_ and carry
         // RICOCHET; every other stack is left untouched.
         if (stack.m_150930_(Items.f_42690_) && EnchantmentHelper.m_44831_(stack).containsKey(ModEnchantments.RICOCHET.get())) {
            event.getToolTip().add(Component.m_237115_("enchantment.echo_of_nothingness.ricochet.desc1").m_130940_(ChatFormatting.DARK_PURPLE));
            event.getToolTip().add(Component.m_237115_("enchantment.echo_of_nothingness.ricochet.desc2").m_130940_(ChatFormatting.GRAY));
         }
      } else {
         List<Component> lines = event.getToolTip();
         // Worked case: m_41776_ 250 and m_41773_ 40 display 210 / 250. A zero first value is
         // lifted to 1, and remaining never drops below 0.
         int max = Math.max(1, stack.m_41776_());
         int remaining = Math.max(0, max - stack.m_41773_());
         int combo = VoidFangItem.effectiveComboPercent(stack);
         // An empty component acts as a blank separator line.
         lines.add(Component.m_237119_());
         lines.add(
                 Component.m_237110_("tooltip.echo_of_nothingness.void_fang.dura", new Object[]{String.valueOf(remaining), String.valueOf(max)})
                         .m_130940_(ChatFormatting.GRAY)
         );
         // The mode word is itself a translatable component, so it is localised inside the
         // formatted line.
         lines.add(
                 Component.m_237110_(
                                 "tooltip.echo_of_nothingness.void_fang.mode",
                                 new Object[]{
                                         Component.m_237115_(
                                                 VoidFangItem.tracking(stack)
                                                         ? "tooltip.echo_of_nothingness.void_fang.mode.tracking"
                                                         : "tooltip.echo_of_nothingness.void_fang.mode.normal"
                                         )
                                 }
                         )
                         .m_130940_(ChatFormatting.GRAY)
         );
         lines.add(
                 Component.m_237110_(
                                 "tooltip.echo_of_nothingness.void_fang.auto",
                                 new Object[]{
                                         Component.m_237115_(
                                                 VoidFangItem.autoEnabled(stack)
                                                         ? "tooltip.echo_of_nothingness.void_fang.on"
                                                         : "tooltip.echo_of_nothingness.void_fang.off"
                                         )
                                 }
                         )
                         .m_130940_(ChatFormatting.GRAY)
         );
         lines.add(
                 Component.m_237110_("tooltip.echo_of_nothingness.void_fang.combo", new Object[]{String.valueOf(combo)}).m_130940_(ChatFormatting.GRAY)
         );
         // Resetting here means that the next expanded view starts at the top of the detail list.
         if (!Screen.m_96638_()) {
            scrollOffset = 0;
            lines.add(Component.m_237115_("tooltip.echo_of_nothingness.void_fang.hint").m_130940_(ChatFormatting.DARK_GRAY));
         } else {
            lines.add(Component.m_237119_());
            lines.add(
                    Component.m_237115_("tooltip.echo_of_nothingness.void_fang.header")
                            .m_130944_(new ChatFormatting[]{ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD})
            );
            // start is clamped to maxScroll so an out-of-range offset still shows a full window;
            // e.g. offset 2 gives start 2, end min(9, 8) = 8, showing p3 through p8.
            int maxScroll = maxScroll();
            int start = Math.min(scrollOffset, maxScroll);
            int end = Math.min(DETAIL_KEYS.length, start + 6);

            for (int i = start; i < end; i++) {
               lines.add(Component.m_237115_(DETAIL_KEYS[i]).m_130940_(ChatFormatting.LIGHT_PURPLE));
            }

            // The scroll hint appears only when more lines exist than fit; with nine keys
            // maxScroll is 3.
            if (maxScroll > 0) {
               lines.add(Component.m_237115_("tooltip.echo_of_nothingness.void_fang.scroll").m_130940_(ChatFormatting.DARK_GRAY));
            }

            lines.add(Component.m_237115_("tooltip.echo_of_nothingness.void_fang.panel_hint").m_130940_(ChatFormatting.DARK_GRAY));
         }
      }
   }

   @SubscribeEvent
   public static void onMouseScrolled(ScreenEvent.MouseScrolled.Pre event) {
      // Scrolling without the modifier also resets the offset, and the event passes through
      // untouched.
      if (!Screen.m_96638_()) {
         scrollOffset = 0;
      } else {
         if (event.getScreen() instanceof AbstractContainerScreen<?> screen) {
            // The slot is located from the event's own mouse coordinates.
            Slot slot = findHovered(screen, event.getMouseX(), event.getMouseY());
            if (slot != null && slot.m_6657_() && slot.m_7993_().m_41720_() instanceof VoidFangItem) {
               int maxScroll = maxScroll();
               // With nothing to scroll, the event is not cancelled, so the screen handles the
               // wheel as usual.
               if (maxScroll <= 0) {
                  return;
               }

               // A negative delta moves one line down and a positive one moves up. m_14045_ clamps
               // the result into 0..maxScroll, so at offset 3 another step down stays 3.
               // Cancelling stops the screen from also acting on this wheel movement.
               int step = event.getScrollDelta() < 0.0 ? 1 : -1;
               scrollOffset = Mth.m_14045_(scrollOffset + step, 0, maxScroll);
               event.setCanceled(true);
            }
         }
      }
   }

   private static int maxScroll() {
      // Number of extra window positions: 9 - 6 = 3, or 0 if fewer keys than the window holds.
      return Math.max(0, DETAIL_KEYS.length - 6);
   }

   /**
    * Hit-tests each slot passing m_6659_ against a 16x16 box at the GUI origin plus the slot
    * offset. Left and top edges are inclusive, right and bottom edges exclusive. The first match
    * in menu order wins, and null is returned if no slot matches.
    */
   private static Slot findHovered(AbstractContainerScreen<?> screen, double mouseX, double mouseY) {
      for(Slot slot : screen.m_6262_().f_38839_) {
         if (slot.m_6659_()) {
            int x = screen.getGuiLeft() + slot.f_40220_;
            int y = screen.getGuiTop() + slot.f_40221_;
            if (mouseX >= x && mouseX < x + 16 && mouseY >= y && mouseY < y + 16) {
               return slot;
            }
         }
      }

      return null;
   }
}
