/*
 * Registers the mod's five stand-alone items on a deferred item register in the
 * echo_of_nothingness namespace. Each item is built lazily by a supplier with its own
 * Item.Properties chain. register attaches the register to the mod event bus. The RegistryObject
 * fields, which ModTabs reads with get(), resolve only after that registration has run.
 */
package com.weldelio.registry;

import com.weldelio.item.EonEvolutionWandItem;
import com.weldelio.item.HolyHandGrenadeItem;
import com.weldelio.item.TomeOfNihilityItem;
import com.weldelio.item.VoidFangItem;
import com.weldelio.item.WeirdBooksItem;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModItems {
    public static final DeferredRegister<Item> ITEMS = 
        DeferredRegister.create(ForgeRegistries.ITEMS, "echo_of_nothingness");

    public static final RegistryObject<Item> WEIRD_BOOKS = 
        ITEMS.register("weird_books", () -> new WeirdBooksItem(new Item.Properties().m_41487_(1).m_41486_().m_41497_(Rarity.EPIC)));

    public static final RegistryObject<Item> HOLY_HAND_GRENADE = 
        ITEMS.register("holy_hand_grenade", () -> new HolyHandGrenadeItem(new Item.Properties().m_41487_(16)));

    public static final RegistryObject<Item> TOME_OF_NIHILITY = 
        ITEMS.register("tome_of_nihility", () -> new TomeOfNihilityItem(new Item.Properties().m_41487_(1).m_41486_().m_41497_(Rarity.EPIC)));

    public static final RegistryObject<Item> EVOLUTION_WAND = 
        ITEMS.register("evolution_wand", () -> new EonEvolutionWandItem(new Item.Properties().m_41487_(1)));

    /**
     * VOID_FANG is the only item using m_41503_ (2400), and it makes no m_41487_ call.
     */
    public static final RegistryObject<Item> VOID_FANG =
        ITEMS.register("void_fang", () -> new VoidFangItem(new Item.Properties().m_41503_(2400)));

    /**
     * Until this has run and the item registry event has fired, get() on any field here throws
     * instead of returning an item.
     */
    public static void register(final IEventBus bus) {
        ITEMS.register(bus);
    }
}
