/*
 * Registers the annihilation scepter item on the mod event bus and, once it exists, adds it to one
 * vanilla creative tab.
 */
package com.weldelio.registry;

import com.weldelio.item.AnnihilationScepterItem;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Tool registration: annihilation scepter.
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class EonToolContent {

    public static final String EON_C85_TOOL = "EONC177TOOL";
    public static final String EON_SCEPTER_ID = "annihilation_scepter";

    private EonToolContent() {
    }

    /**
     * Stays null until the item registry event runs, and onBuildTab reads it to decide whether
     * there is anything to add.
     */
    public static Item eonAnnihilationScepter = null;

    @SubscribeEvent
    public static void onRegister(RegisterEvent event) {
        // RegisterEvent fires for every registry, but only the item registry gets the scepter, so
        // the scepter is built once.
        if (!event.getRegistryKey().equals(ForgeRegistries.Keys.ITEMS)) {
            return;
        }
        Item eonItem = new AnnihilationScepterItem(new Item.Properties()
                .m_41487_(1)
                .m_41497_(Rarity.EPIC));
        // The supplier returns the instance already built, so the registered object and the static
        // field hold the same item.
        event.register(
                ForgeRegistries.Keys.ITEMS,
                new ResourceLocation("echo_of_nothingness", EON_SCEPTER_ID),
                () -> eonItem);
        eonAnnihilationScepter = eonItem;
    }

    @SubscribeEvent
    public static void onBuildTab(BuildCreativeModeTabContentsEvent event) {
        // Skips the tab work if item registration has not set the field, which avoids building an
        // ItemStack from null.
        if (eonAnnihilationScepter == null) {
            return;
        }
        // Only this one tab key matches, so every other tab gets nothing.
        if (event.getTabKey().equals(CreativeModeTabs.f_256797_)) {
            event.m_246342_(new ItemStack(eonAnnihilationScepter));
        }
    }
}
