/*
 * Registers the hushrot sheep spawn egg item and adds it to one creative tab. The item is built
 * inside the registry supplier, and ITEM is assigned only when that supplier runs. The tab handler
 * therefore skips every tab until registration has produced the item, and on the matching tab it
 * hands ordering to EonEggSort.
 */
package com.weldelio.registry;

import com.weldelio.util.EonLog;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class HushrotSheepEgg {
    public static final String EON_C175_EGG = "EONC177SHEEPEGG";
    /**
     * Null until the item registry supplier has run.
     */
    public static Item ITEM = null;
    /**
     * Counts the tab debug messages already written, so onTab logs at most 6 of them.
     */
    private static int tabLogs = 0;

    private HushrotSheepEgg() {}

    @SubscribeEvent
    public static void onRegister(RegisterEvent e) {
        if (!ForgeRegistries.Keys.ITEMS.equals(e.getRegistryKey())) return;
        ResourceLocation id = new ResourceLocation("echo_of_nothingness", "hushrot_sheep_spawn_egg");
        // ITEM is set inside the supplier, at the moment the registry creates the item, not when
        // this method returns.
        e.register(ForgeRegistries.Keys.ITEMS, id, () -> {
            Item item = new HushrotSheepEggItem(new Item.Properties());
            ITEM = item;
            EonLog.debug("HushrotSheepEgg", "[EoN-C175] sheep egg created: " + id);
            return item;
        });
    }

    /**
     * LOWEST priority runs after higher-priority handlers, so EonEggSort sees the entries they
     * added.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onTab(BuildCreativeModeTabContentsEvent e) {
        if (ITEM == null) return;
        ResourceLocation tab = null;
        tab = e.getTabKey().m_135782_();
        if (tab == null) return;
        // Only one vanilla tab matches this key, and every other tab is ignored.
        if (!CreativeModeTabs.f_256731_.m_135782_().equals(tab)) return;
        e.m_246267_(new ItemStack(ITEM), CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
        // Sorting runs right after the egg is added, so the new entry is part of the reordering.
        EonEggSort.apply168(e, "egg");
        if (tabLogs < 6) {
            tabLogs++;
            EonLog.debug("HushrotSheepEgg", "[EoN-C175] sheep egg accepted tab=" + tab);
        }
    }
}
