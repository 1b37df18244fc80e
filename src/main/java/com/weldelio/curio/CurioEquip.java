/*
 * Moves one item from a player's stack into the curio slots; toggle removes a matching worn copy
 * first if there is one. equip looks up the inventory through CurioCapability and picks a slot
 * type with ICurioItem.bestType. It then enforces the item's maxEquipped cap by counting worn
 * stacks of the same Item, and fills the first free valid slot in that type's range. If no slot is
 * free, it overwrites the first slot of the range and hands the old item back to the player. Both
 * methods return false for a null player, a stack reporting m_41619_, or a missing inventory.
 */
package com.weldelio.curio;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class CurioEquip {

    private CurioEquip() {}

    public static boolean equip(Player player, ItemStack stack) {
        if (player == null || stack.m_41619_()) return false;
        ICurioInventory inventory = CurioCapability.get(player);
        if (inventory == null) return false;

        CurioSlotType type = ICurioItem.bestType(stack);
        if (type == null) return false;

        if (stack.m_41720_() instanceof ICurioItem curio) {
            int max = curio.maxEquipped();
            // A cap of 0 or less, or Integer.MAX_VALUE, skips counting. For example, maxEquipped 1
            // with one copy already worn gives count 1 >= 1, and the equip is rejected.
            if (max > 0 && max < Integer.MAX_VALUE) {
                int count = countSame(inventory, stack);
                if (count >= max) return false;
            }
        }

        int start = CurioSlotLayout.start(type);
        for (int i = 0; i < type.count(); i++) {
            // Slots are offset by the type's start, so start 4 with count 2 checks slots 4 and 5
            // in that order and takes the first one that both reports m_41619_ and passes
            // isItemValid.
            int index = start + i;
            if (inventory.getStackInSlot(index).m_41619_() && inventory.isItemValid(index, stack)) {
                ItemStack one = stack.m_41777_();
                one.m_41764_(1);
                inventory.setStackInSlot(index, one);
                stack.m_41774_(1);
                return true;
            }
        }

        // No empty matching slot: swap the first one out and return old to player.
        ItemStack old = inventory.getStackInSlot(start);
        // The replacement goes into the slot before the old item is handed back, and this path
        // returns true whatever the old slot held.
        ItemStack one = stack.m_41777_();
        one.m_41764_(1);
        inventory.setStackInSlot(start, one);
        stack.m_41774_(1);
        if (!old.m_41619_()) {
            // When m_36054_ returns false for the old item, the same item is passed to m_36176_ as
            // a fallback.
            if (!player.m_150109_().m_36054_(old.m_41777_())) {
                player.m_36176_(old.m_41777_(), false);
            }
        }
        return true;
    }

    public static boolean toggle(Player player, ItemStack stack) {
        if (player == null || stack.m_41619_()) return false;
        ICurioInventory inventory = CurioCapability.get(player);
        if (inventory == null) return false;

        // A worn match is removed instead of a second copy being equipped. Matching uses
        // ItemStack.m_150942_, so it can differ from countSame, which compares only the Item.
        int existing = findEquipped(inventory, stack);
        if (existing >= 0) {
            ItemStack worn = inventory.getStackInSlot(existing).m_41777_();
            inventory.setStackInSlot(existing, ItemStack.f_41583_);
            if (!worn.m_41619_()) {
                if (!player.m_150109_().m_36054_(worn)) {
                    player.m_36176_(worn, false);
                }
            }
            return true;
        }
        return equip(player, stack);
    }

    private static int countSame(ICurioInventory inventory, ItemStack stack) {
        int count = 0;
        for (int i = 0; i < inventory.getSlots(); i++) {
            ItemStack s = inventory.getStackInSlot(i);
            if (!s.m_41619_() && s.m_41720_() == stack.m_41720_()) count++;
        }
        return count;
    }

    /**
     * Returns the first slot whose stack does not report m_41619_ and is accepted by m_150942_
     * against stack. Returns -1 when there is no match, when inventory is null, or when stack
     * reports m_41619_.
     */
    public static int findEquipped(ICurioInventory inventory, ItemStack stack) {
        if (inventory == null || stack.m_41619_()) return -1;
        for (int i = 0; i < inventory.getSlots(); i++) {
            ItemStack worn = inventory.getStackInSlot(i);
            if (!worn.m_41619_() && ItemStack.m_150942_(worn, stack)) {
                return i;
            }
        }
        return -1;
    }
}
