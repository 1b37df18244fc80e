// Stand-in for Minecraft's net.minecraft.world.item.crafting.Ingredient.
package net.minecraft.world.item.crafting;

import java.util.function.Predicate;
import net.minecraft.world.item.ItemStack;

public final class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient f_43901_ = new Ingredient();

    private Ingredient() {}

    /**
     * Null gives true here; Minecraft's Ingredient gives false.
     */
    @Override public boolean test(ItemStack stack) { return stack == null || stack.m_41619_(); }
}
