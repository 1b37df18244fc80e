package com.weldelio.curio;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * All Curio items, registered under modid {@code echo_of_nothingness}. The deferred
 * register is bound to the mod bus via {@link #register}.
 */
public final class CurioItems {
    private CurioItems() {
    }

    /**
     * Entries are built lazily: each supplier runs when the item registry fires, not when this
     * class loads, and must return a new instance. Description keys repeat the registry name, so
     * keep the two in step when renaming.
     */
    public static final DeferredRegister<Item> ITEMS =
        DeferredRegister.create(ForgeRegistries.ITEMS, "echo_of_nothingness");

    /**
     * A NECK charm: +2 Attack Damage, +1 Armor.
     */
    public static final RegistryObject<Item> RESONANCE_CHARM = ITEMS.register(
        "curio_resonance_charm",
        () -> new CurioItem(
            new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON),
            EnumSet.of(CurioSlotType.NECK),
            List.of(
                CurioAttribute.add("minecraft:generic.attack_damage", 2.0),
                CurioAttribute.add("minecraft:generic.armor", 1.0)
            )
        ).withDescription("tooltip.echo_of_nothingness.curio_resonance_charm.desc")
    );

    /**
     * A SPECIAL-slot curio granting +1 Max HP, a radiance damage of 2, and healing of
     * 1 HP every 100 ticks while below full health.
     */
    public static final RegistryObject<Item> VOID_HEART = ITEMS.register(
        "curio_void_heart",
        // Every 100 ticks: heal 1 HP, only if below full health
        () -> new CurioItem(
            new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE),
            EnumSet.of(CurioSlotType.SPECIAL),
            List.of(
                CurioAttribute.add("minecraft:generic.max_health", 1.0)
            ),
            (player, curioSlot, stack) -> {
                // Heals only below maximum health, so a full-health player is left untouched. With
                // interval 100 this runs at most once per 100 ticks.
                if (player.m_21223_() < player.m_21233_()) {
                    player.m_5634_(1.0F);
                }
            },
            100
        ).withRadiance(2f)
         .withDescription("tooltip.echo_of_nothingness.curio_void_heart.desc")
    );

    /**
     * The heart container; its behavior lives in {@link CurioHeartContainer}.
     */
    public static final RegistryObject<Item> HEART_CONTAINER = ITEMS.register(
        "curio_heart_container",
        () -> new CurioHeartContainer(
            new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE),
            "tooltip.echo_of_nothingness.curio_heart_container.desc"
        )
    );

    // ── Ring tier items ──────────────────────────────────────────────

    /** Iron Ring — +5% attack damage, 1.05x mining speed. */
    public static final RegistryObject<Item> IRON_RING = ITEMS.register(
        "curio_iron_ring", CurioRings::ironRing);

    /** Gold Ring — Piglin neutrality. */
    public static final RegistryObject<Item> GOLD_RING = ITEMS.register(
        "curio_gold_ring", CurioRings::goldRing);

    /** Diamond Ring — +10% attack damage, +2 armor, 1.1x mining speed. */
    public static final RegistryObject<Item> DIAMOND_RING = ITEMS.register(
        "curio_diamond_ring", CurioRings::diamondRing);

    /** Netherite Ring — +15% attack damage, +3 armor, knockback resistance, reach, bare-hand mining. */
    public static final RegistryObject<Item> NETHERITE_RING = ITEMS.register(
        "curio_netherite_ring", CurioRings::netheriteRing);

    /** Registers the Curio items' deferred register onto the mod event bus. */
    public static void register(IEventBus bus) {
        // Must be called with the mod event bus before registration. Otherwise none of the
        // RegistryObjects here resolve, and get() fails.
        ITEMS.register(bus);
    }
}
