/*
 * Registers BlockItems for five blocks from ModBlocks in the echo_of_nothingness item register.
 * Each supplier calls get on a ModBlocks registry object, so it resolves only after blocks are
 * registered. Forge's registry order provides that when both registers are attached to the mod
 * bus.
 */
package com.weldelio.registry;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** 方块物品注册（方块本体在 {@link ModBlocks}）。 */
public final class EonBlockItems {

    public static final String EONM249 = "EONM249ITEM";

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "echo_of_nothingness");

    /**
     * Each item is a plain BlockItem with default properties, registered under a name matching its
     * field.
     */
    public static final RegistryObject<Item> VOID_CONDUITWOOD = ITEMS.register("void_conduitwood", () -> new BlockItem(ModBlocks.VOID_CONDUITWOOD.get(), new Item.Properties()));
    public static final RegistryObject<Item> PUPIL_PIPE = ITEMS.register("pupil_pipe", () -> new BlockItem(ModBlocks.PUPIL_PIPE.get(), new Item.Properties()));

    public static final RegistryObject<Item> HUSHROT_PLANK = ITEMS.register("hushrot_plank", () -> new BlockItem(ModBlocks.HUSHROT_PLANK.get(), new Item.Properties()));
    public static final RegistryObject<Item> HUSHROT_SLAB = ITEMS.register("hushrot_slab", () -> new BlockItem(ModBlocks.HUSHROT_SLAB.get(), new Item.Properties()));
    public static final RegistryObject<Item> HUSHROT_STAIRS = ITEMS.register("hushrot_stairs", () -> new BlockItem(ModBlocks.HUSHROT_STAIRS.get(), new Item.Properties()));

    public static void register(IEventBus bus) {
        ITEMS.register(bus);
    }

    private EonBlockItems() {
    }
}
