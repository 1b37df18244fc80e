/*
 * Adapts an ICurioInventory to the Container interface, so code that works with containers reads
 * and writes the same slots: every override forwards to the wrapped inventory, which holds all
 * state. The split override writes ItemStack.f_41583_ back only when the remaining stack reports
 * m_41619_. m_6596_ does nothing, and m_6542_ accepts any player.
 */
package com.weldelio.curio;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * {@link Container} view of the curio inventory.
 */
public class CurioContainer implements Container {

    private final ICurioInventory inventory;

    public CurioContainer(ICurioInventory inventory) {
        this.inventory = inventory;
    }

    public ICurioInventory inventory() {
        return inventory;
    }

    @Override
    public int m_6643_() {
        return inventory.getSlots();
    }

    @Override
    public boolean m_7983_() {
        return inventory.isEmpty();
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return inventory.getStackInSlot(slot);
    }

    @Override
    public ItemStack m_7407_(int slot, int amount) {
        ItemStack stack = inventory.getStackInSlot(slot);
        if (stack.m_41619_()) return ItemStack.f_41583_;
        ItemStack split = stack.m_41620_(amount);
        if (stack.m_41619_()) inventory.setStackInSlot(slot, ItemStack.f_41583_);
        return split;
    }

    @Override
    public ItemStack m_8016_(int slot) {
        ItemStack stack = inventory.getStackInSlot(slot);
        // The stack is read before the slot is overwritten, so the caller receives the previous
        // contents and the slot is left holding f_41583_.
        inventory.setStackInSlot(slot, ItemStack.f_41583_);
        return stack;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        inventory.setStackInSlot(slot, stack);
    }

    @Override
    public void m_6596_() {
    }

    @Override
    public boolean m_6542_(Player player) {
        return true;
    }

    @Override
    public void m_6211_() {
        inventory.clear();
    }
}
