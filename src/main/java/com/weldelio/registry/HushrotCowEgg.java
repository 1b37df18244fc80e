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

/**
 * HushrotCowEgg — registers the hushrot cow spawn egg item and adds it to the
 * spawn egg creative tab, re-sorted by EonEggSort.
 *
 * Marker: EONC177EGG
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class HushrotCowEgg {

    public static final String EON_C168_EGG = "EONC177EGG";

    /**
     * Null until Forge invokes the item supplier below. onTab returns early while it is null.
     */
    public static Item ITEM = null;

    private HushrotCowEgg() {}

    /** Item registration; the item instance is created during RegisterEvent. */
    @SubscribeEvent
    public static void onRegister(RegisterEvent ev) {
        // A failure is logged and dropped. ITEM then stays null and the egg never reaches the tab.
        try {
            if (!ForgeRegistries.Keys.ITEMS.equals(ev.getRegistryKey())) return;
            final ResourceLocation id =
                    new ResourceLocation("echo_of_nothingness", "hushrot_cow_spawn_egg");
            // The item is built inside the supplier, so ITEM is assigned only when Forge calls it,
            // not when this handler runs.
            ev.register(ForgeRegistries.Keys.ITEMS, id, () -> {
                Item it = new HushrotCowEggItem(new Item.Properties());
                ITEM = it;
                EonLog.debug("HushrotCowEgg", "[EoN-C168] egg item created: " + id);
                return it;
            });
        } catch (Throwable t) {
            EonLog.debug("HushrotCowEgg", "[EoN-C168] egg register FAILED: " + t);
        }
    }

    /** Tab acceptance at LOWEST priority, so it runs after the other tab listeners. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onTab(BuildCreativeModeTabContentsEvent ev) {
        try {
            if (ITEM == null) return;
            ResourceLocation key = null;
            key = ev.getTabKey().m_135782_();
            if (key == null) return;
            // The event fires once per tab; every tab except the spawn egg tab is skipped.
            if (!CreativeModeTabs.f_256731_.m_135782_().equals(key)) return; // SPAWN_EGGS only
            // visible in the tab and indexed for search.
            ev.m_246267_(new ItemStack(ITEM),
                    CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
            // The sort runs after the egg is accepted, so the egg is part of the sorted list.
            // LOWEST priority lets it see entries added by other listeners.
            EonEggSort.apply168(ev, "egg");
            // At most six debug lines in total, because the counter is never reset.
            if (eonTabLogs < 6) {
                eonTabLogs++;
                EonLog.debug("HushrotCowEgg",
                        "[EoN-C168] egg accepted tab=" + key);
            }
        } catch (Throwable t) {
            EonLog.debug("HushrotCowEgg", "[EoN-C168] egg tab FAILED: " + t);
        }
    }

    private static int eonTabLogs = 0;
}
