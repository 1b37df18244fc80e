/*
 * Backs the curio slots with a Forge ItemStackHandler sized CurioSlotLayout.TOTAL, allowing one
 * item per slot. isItemValid combines CurioTags.canEquip with the item's maxEquipped cap, counting
 * same-Item stacks in all other slots. Two optional listeners report changes. The slot listener
 * gets the index and a copy of the previous stack on each setStackInSlot. The change listener runs
 * from onContentsChanged and after clear and copyFrom, which write the stacks list directly and so
 * never reach the slot listener.
 */
package com.weldelio.curio;

import java.util.function.BiConsumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.ItemStackHandler;

public class CurioInventory extends ItemStackHandler implements ICurioInventory {

    private Runnable changeListener;
    private BiConsumer<Integer, ItemStack> slotChangeListener;

    public CurioInventory() {
        super(CurioSlotLayout.TOTAL);
    }

    public void setChangeListener(Runnable listener) {
        this.changeListener = listener;
    }

    public void setSlotChangeListener(BiConsumer<Integer, ItemStack> listener) {
        this.slotChangeListener = listener;
    }

    @Override
    public int getSlotLimit(int slot) {
        return 1;
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        if (!CurioTags.canEquip(slot, stack)) return false;
        if (stack.m_41720_() instanceof ICurioItem curio) {
            int max = curio.maxEquipped();
            if (max > 0 && max < Integer.MAX_VALUE) {
                int count = 0;
                for (int i = 0; i < getSlots(); i++) {
                    // The target slot is excluded so that replacing a copy with itself still
                    // passes. With cap 1 and the only copy in slot 2, slot 2 is valid but slot 3
                    // is not.
                    if (i == slot) continue;
                    ItemStack s = getStackInSlot(i);
                    if (!s.m_41619_() && s.m_41720_() == stack.m_41720_()) count++;
                }
                return count < max;
            }
        }
        return true;
    }

    @Override
    public void setStackInSlot(int slot, ItemStack stack) {
        // The old stack is copied before super overwrites it. An out-of-range slot yields f_41583_
        // here and is left to super, which validates the index.
        ItemStack old = (slot >= 0 && slot < getSlots())
                ? getStackInSlot(slot).m_41777_() : ItemStack.f_41583_;
        super.setStackInSlot(slot, stack);
        // super.setStackInSlot also triggers onContentsChanged, so the change listener fires
        // before the slot listener.
        if (slotChangeListener != null) slotChangeListener.accept(slot, old);
    }

    @Override
    protected void onContentsChanged(int slot) {
        if (changeListener != null) changeListener.run();
    }

    @Override
    public void clear() {
        for (int i = 0; i < getSlots(); i++) {
            stacks.set(i, ItemStack.f_41583_);
        }
        if (changeListener != null) changeListener.run();
    }

    @Override
    public void copyFrom(ICurioInventory other) {
        if (other == null) return;
        // Copies only the overlapping slot count, so if other has fewer slots, the trailing slots
        // keep their current contents.
        int count = Math.min(getSlots(), other.getSlots());
        for (int i = 0; i < count; i++) {
            stacks.set(i, other.getStackInSlot(i).m_41777_());
        }
        if (changeListener != null) changeListener.run();
    }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        // Delegate to the ItemStackHandler's own serializeNBT, which owns the "Items" format.
        ListTag itemList = super.serializeNBT().m_128437_("Items", 10);
        tag.m_128365_("Items", itemList);
        // The result holds only Items and a DataVersion of 1; the rest of super's tag is not
        // carried over, and deserializeNBT passes the tag to super unchanged.
        tag.m_128405_("DataVersion", 1);
        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        // Delegate to the ItemStackHandler's own deserializeNBT, which reads the "Items" list tag.
        super.deserializeNBT(tag);
    }

    /** Serializes just the slot items to a ListTag. */
    public ListTag serializeItems() {
        // Returns the same Items list that serializeNBT stores, without the DataVersion wrapper.
        return super.serializeNBT().m_128437_("Items", 10);
    }
}
