/*
 * Registers two monster entity types and a spawn egg item for each, all under the
 * "echo_of_nothingness" namespace. Nothing is created when the fields initialize; each supplier
 * runs only after register(bus) has attached both deferred registers to the event bus.
 */
package com.weldelio.registry;

import com.weldelio.entity.Cystoid;
import com.weldelio.entity.CytokinesisStalk;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModConstructs {

    /**
     * Shares its namespace with ITEMS, so entries get ids like echo_of_nothingness:cystoid.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
        DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "echo_of_nothingness");

    public static final DeferredRegister<Item> ITEMS =
        DeferredRegister.create(ForgeRegistries.ITEMS, "echo_of_nothingness");

    // ── 实体 ──────────────────────

    public static final RegistryObject<EntityType<CytokinesisStalk>> CYTOKINESIS_STALK =
        ENTITIES.register("cytokinesis_stalk",
            () -> EntityType.Builder.m_20704_(CytokinesisStalk::new, MobCategory.MONSTER)
                .m_20699_(0.6f, 1.8f)
                .m_20702_(12) // Client Tracking Range
                .m_20712_("cytokinesis_stalk"));

    /**
     * The name passed to the final builder call repeats the registry name "cystoid".
     */
    public static final RegistryObject<EntityType<Cystoid>> CYSTOID =
        ENTITIES.register("cystoid",
            () -> EntityType.Builder.m_20704_(Cystoid::new, MobCategory.MONSTER)
                .m_20699_(0.5f, 0.8f)
                .m_20702_(8)
                .m_20712_("cystoid"));

    // ── SpawnEgg ──────────────────────

    public static final RegistryObject<Item> CYTOKINESIS_STALK_SPAWN_EGG =
        ITEMS.register("cytokinesis_stalk_spawn_egg",
            () -> new ForgeSpawnEggItem(CYTOKINESIS_STALK, 0xFF_FF_FF, 0xFF_FF_FF,
                new Item.Properties()));

    /**
     * Receives the RegistryObject rather than an EntityType because the type does not exist yet
     * when this supplier is defined; the egg looks it up later.
     */
    public static final RegistryObject<Item> CYSTOID_SPAWN_EGG =
        ITEMS.register("cystoid_spawn_egg",
            () -> new ForgeSpawnEggItem(CYSTOID, 0xFF_FF_FF, 0xFF_FF_FF,
                new Item.Properties()));

    // ── 注册 ──────────────────────

    public static void register(IEventBus bus) {
        // Without these two calls the suppliers never run and every RegistryObject above stays
        // empty.
        ENTITIES.register(bus);
        ITEMS.register(bus);
    }
}
