/*
 * Rewrites the first tooltip line, the item name, for two items from ModItems on the client Forge
 * bus. The weird books get a bold dark purple name flanked by scrambled purple text, and the tome
 * gets a bold light purple name; every other line of the tooltip is left as it was.
 */
package com.weldelio.client;

import com.weldelio.registry.ModItems;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "echo_of_nothingness", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ItemTooltipHandler {

    private ItemTooltipHandler() {}

    @SubscribeEvent
    public static void onItemTooltip(ItemTooltipEvent event) {
        // Index 0 is overwritten below, so an empty tooltip list returns early instead of failing
        // on an out-of-bounds set.
        if (event.getToolTip().isEmpty()) return;

        if (event.getItemStack().m_150930_(ModItems.WEIRD_BOOKS.get())) {
            Component glitch1 = Component.m_237113_("\u16e5\u16a8\u16d2\u16a2\u16c9")
                    .m_130944_(ChatFormatting.OBFUSCATED, ChatFormatting.DARK_PURPLE);

            Component name = Component.m_237113_(" 怪 异 书 页 ")
                    .m_130944_(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD);

            Component glitch2 = Component.m_237113_("\u16e5\u16a8\u16d2\u16a2\u16c9")
                    .m_130944_(ChatFormatting.OBFUSCATED, ChatFormatting.DARK_PURPLE);

            // The flanking pieces and the name are chained into one component that replaces only
            // the original name line.
            event.getToolTip().set(0, glitch1
                    .m_6881_()
                    .m_7220_(name)
                    .m_7220_(glitch2));
        } else if (event.getItemStack().m_150930_(ModItems.TOME_OF_NIHILITY.get())) {
            // Only one branch runs per stack, and any other item's tooltip is left untouched.
            event.getToolTip().set(0, Component.m_237113_("虚 无 之 册")
                    .m_130944_(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD));
        }
    }
}
