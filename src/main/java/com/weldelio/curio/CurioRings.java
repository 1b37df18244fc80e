/*
 * Builds the four ring items as CurioItem instances that accept only the RING slot, use
 * single-stack Properties from props and are capped at one equipped. They differ in rarity,
 * attribute modifiers, mining multiplier and the bare-hand or Piglin flag. Each method returns a
 * new item per call and is passed as a supplier to the item register in CurioItems.
 */
package com.weldelio.curio;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

/**
 * Factories for the ring items. Each ring is limited to one equipped.
 */
public final class CurioRings {
    private CurioRings() {
    }

    /**
     * Builds a fresh Properties object with the given rarity on each call, so no two rings share
     * one.
     */
    private static Item.Properties props(Rarity rarity) {
        return new Item.Properties().m_41487_(1).m_41497_(rarity);
    }

    /** Iron Ring — +5% attack damage, 1.05x mining speed. */
    public static Item ironRing() {
        // The 1.05f multiplier shows as "5%" in the tooltip, because CurioItem subtracts 1 before
        // formatting.
        return new CurioItem(
                props(Rarity.COMMON),
                EnumSet.of(CurioSlotType.RING),
                List.of(
                        CurioAttribute.mulTotal("minecraft:generic.attack_damage", 0.05)
                )
        ).withMiningSpeed(1.05f)
         .withMaxEquipped(1)
         .withDescription("tooltip.echo_of_nothingness.curio_iron_ring.desc");
    }

    /** Gold Ring — Piglin neutrality only, no combat stats. */
    public static Item goldRing() {
        // The empty modifier list and default mining speed mean no modifier or mining lines. The
        // ring's only effect is the Piglin flag, which CurioRingEvents reads.
        return new CurioItem(
                props(Rarity.COMMON),
                EnumSet.of(CurioSlotType.RING),
                List.of()
        ).withPiglinNeutral()
         .withMaxEquipped(1)
         .withDescription("tooltip.echo_of_nothingness.curio_gold_ring.desc");
    }

    /** Diamond Ring — +10% attack damage, +2 armor, 1.1x mining speed. */
    public static Item diamondRing() {
        return new CurioItem(
                props(Rarity.RARE),
                EnumSet.of(CurioSlotType.RING),
                List.of(
                        CurioAttribute.mulTotal("minecraft:generic.attack_damage", 0.10),
                        CurioAttribute.add("minecraft:generic.armor", 2.0)
                )
        ).withMiningSpeed(1.10f)
         .withMaxEquipped(1)
         .withDescription("tooltip.echo_of_nothingness.curio_diamond_ring.desc");
    }

    /** Netherite Ring — +15% attack damage, +3 armor, knockback resistance, reach, 1.15x speed, bare-hand tool, epic rarity. */
    public static Item netheriteRing() {
        // Both reach ids map to the same tooltip name in CurioItem, so two lines with the same
        // name and "+0.5" appear. This is the only ring with bare-hand mining.
        return new CurioItem(
                props(Rarity.EPIC),
                EnumSet.of(CurioSlotType.RING),
                List.of(
                        CurioAttribute.mulTotal("minecraft:generic.attack_damage", 0.15),
                        CurioAttribute.add("minecraft:generic.armor", 3.0),
                        CurioAttribute.add("minecraft:generic.knockback_resistance", 0.1),
                        CurioAttribute.add("forge:block_reach", 0.5),
                        CurioAttribute.add("forge:entity_reach", 0.5)
                )
        ).withMiningSpeed(1.15f)
         .withBareHandTool()
         .withMaxEquipped(1)
         .withDescription("tooltip.echo_of_nothingness.curio_netherite_ring.desc");
    }
}
