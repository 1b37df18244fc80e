/*
 * Registers the mad husk spawn egg item and adds it to one creative tab. The item registration and
 * the tab filling run from separate mod-bus events that share the static ITEM. The tab handler
 * adds nothing until the item supplier has run. After adding the egg, the tab handler calls
 * EonEggSort.apply168 and writes a capped number of debug log lines.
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
public final class MadHuskEgg {

    public static final String EON_C178_MHE = "EONC177MHE";

    /**
     * Set only inside the registry supplier, so it stays null if the item registry has not called
     * that supplier yet.
     */
    public static Item ITEM = null;

    /**
     * Counts debug lines already written by onTab, so only the first six accepted tab events are
     * logged.
     */
    private static int logs = 0;

    private MadHuskEgg() {}

    @SubscribeEvent
    public static void onRegister(RegisterEvent ev) {
        // This handler runs for every registry; only the item registry key continues.
        if (!ForgeRegistries.Keys.ITEMS.equals(ev.getRegistryKey())) return;

        ResourceLocation rl = new ResourceLocation("echo_of_nothingness", "mad_husk_spawn_egg");
        ev.register(ForgeRegistries.Keys.ITEMS, rl, () -> {
            Item i = new MadHuskEggItem(new Item.Properties());
            ITEM = i;
            return i;
        });
    }

    /**
     * Lowest priority makes this handler run after same-event handlers with higher priority,
     * before the egg is added and EonEggSort.apply168 is called.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onTab(BuildCreativeModeTabContentsEvent ev) {
        if (ITEM == null) return;
        ResourceLocation key = null;
        key = ev.getTabKey().m_135782_();
        if (key == null) return;
        // Any tab whose key differs from CreativeModeTabs.f_256731_ is skipped, so the egg goes
        // into that single tab.
        if (!CreativeModeTabs.f_256731_.m_135782_().equals(key)) return;
        ev.m_246267_(new ItemStack(ITEM), CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
        EonEggSort.apply168(ev, "egg");
        if (logs < 6) {
            logs++;
            EonLog.debug("MadHuskEgg", "[EoN-C178] mad husk egg accepted tab=" + key);
        }
    }
}
