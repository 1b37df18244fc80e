package com.weldelio.curio;

import net.minecraft.world.item.ItemStack;

/**
 * 奇遺書之能力介面。
 */
public interface ICurioInventory {

    /**
     * 書欄諸槽之總量。
     *
     * @return 槽數。
     */
    int getSlots();

    /**
     * 某槽之物。
     *
     * @param slot 槽索。
     * @return 物。
     */
    ItemStack getStackInSlot(int slot);

    /**
     * 設某槽之物。
     *
     * @param slot 槽索。
     * @param stack 物。
     */
    void setStackInSlot(int slot, ItemStack stack);

    /**
     * 清空書欄。
     */
    void clear();

    /**
     * 自他物拓本之。
     *
     * @param other 源。
     */
    void copyFrom(ICurioInventory other);

    /**
     * 此物可否裝入此槽。
     *
     * @param slot 槽索。
     * @param stack 物。
     * @return 可則真。
     */
    boolean isItemValid(int slot, ItemStack stack);

    /**
     * 書欄是否空空如也。
     *
     * @return 無一物則真。
     */
    default boolean isEmpty() {
        // An implementation must return an empty stack rather than null, or this call throws. An
        // inventory with zero slots counts as empty.
        for (int i = 0; i < getSlots(); i++) {
            if (!getStackInSlot(i).m_41619_()) return false;
        }
        return true;
    }
}
