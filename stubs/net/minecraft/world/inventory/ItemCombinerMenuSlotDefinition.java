// Stand-in for Minecraft's net.minecraft.world.inventory.ItemCombinerMenuSlotDefinition.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.world.item.ItemStack;

public class ItemCombinerMenuSlotDefinition {
    final List<SlotDefinition> slots;
    final SlotDefinition resultSlot;

    ItemCombinerMenuSlotDefinition(List<SlotDefinition> slots, SlotDefinition resultSlot) { this.slots = slots; this.resultSlot = resultSlot; }

    public static Builder m_266303_() { return new Builder(); }

    record SlotDefinition(int slotIndex, int x, int y, Predicate<ItemStack> mayPlace) {}

    public static class Builder {
        private final List<SlotDefinition> slots = new ArrayList<>();
        private SlotDefinition resultSlot;

        public Builder m_266197_(int slot, int x, int y, Predicate<ItemStack> mayPlace) { slots.add(new SlotDefinition(slot, x, y, mayPlace)); return this; }
        public Builder m_266198_(int slot, int x, int y) { resultSlot = new SlotDefinition(slot, x, y, s -> false); return this; }
        public ItemCombinerMenuSlotDefinition m_266441_() { return new ItemCombinerMenuSlotDefinition(slots, resultSlot); }
    }
}
