/*
 * Declares the deferred enchantment register, one enchantment and a custom enchantment category.
 * The category accepts bows, crossbows, and items whose main-hand attribute map contains
 * Attributes.f_22281_. register must be given the mod event bus for RICOCHET to be created.
 */
package com.weldelio.registry;

import com.weldelio.enchantment.RicochetEnchantment;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class ModEnchantments {
    private ModEnchantments() {}

    public static final DeferredRegister<Enchantment> ENCHANTMENTS =
            DeferredRegister.create(Registries.f_256762_, "echo_of_nothingness");

    /**
     * The predicate receives an Item, not a stack. Melee detection therefore runs on the stack
     * returned by item.m_7968_(), so enchantments or modifiers on a player's own copy never change
     * whether the item fits the category.
     */
    public static final EnchantmentCategory EON_VOID_CHAIN = EnchantmentCategory.create("EON_VOID_CHAIN",
            item -> item instanceof BowItem || item instanceof CrossbowItem || isMeleeWeapon(item.m_7968_()));

    /**
     * Returns false for bows and crossbows. Called directly, it does not match the whole category,
     * which accepts those two kinds through its earlier branches.
     */
    public static boolean isMeleeWeapon(ItemStack stack) {
        if (stack.m_41619_() || stack.m_41720_() instanceof BowItem || stack.m_41720_() instanceof CrossbowItem) return false;
        var map = stack.m_41638_(EquipmentSlot.MAINHAND);
        // Only the presence of the attribute key matters; the modifier amount is never read, so a
        // modifier of any value qualifies.
        return map.containsKey(Attributes.f_22281_);
    }

    public static final RegistryObject<Enchantment> RICOCHET =
            ENCHANTMENTS.register("ricochet", RicochetEnchantment::new);

    public static void register(final IEventBus bus) {
        ENCHANTMENTS.register(bus);
    }
}
