/*
 * Inserts the hunter spawn egg into creative tab contents as each tab is built, placing it right
 * after the first entry whose registry path contains "silence_iron_guard". The handler runs for
 * every tab-build event and leaves a tab unchanged when the egg is not registered or no such entry
 * exists.
 */
package com.weldelio.entity;

import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class EonHunterTab {
    public static final String EONM284_TAB = "EONM284TAB";

    private EonHunterTab() {}

    @SubscribeEvent
    public static void onBuild(BuildCreativeModeTabContentsEvent ev) {
        ItemStack egg = null;
        if (EonHunterReg.SPAWN_EGG != null) {
            egg = new ItemStack(EonHunterReg.SPAWN_EGG);
        }
        // Stops early if SPAWN_EGG was never registered or m_41619_ reports the stack as empty.
        if (egg == null || egg.m_41619_()) {
            return;
        }
        // The egg is only placed in tabs that already list the silence iron guard item
        ItemStack anchor = null;
        try {
            for (Map.Entry<ItemStack, CreativeModeTab.TabVisibility> en : ev.getEntries()) {
                ItemStack s = en.getKey();
                if (s == null || s.m_41619_()) {
                    continue;
                }
                ResourceLocation id =
                        BuiltInRegistries.f_257033_.m_7981_(s.m_41720_());
                // This is a substring match, so any path containing the text qualifies, and the
                // scan keeps the first match in entry order.
                if (id != null && id.m_135815_().contains("silence_iron_guard")) {
                    anchor = s;
                    break;
                }
            }
        } catch (Throwable ig) {
            anchor = null;
        }
        if (anchor == null) {
            return;
        }
        ev.getEntries().putAfter(
                anchor,
                egg,
                CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS
        );
    }
}
