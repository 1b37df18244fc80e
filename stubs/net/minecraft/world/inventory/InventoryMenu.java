// Stand-in for Minecraft's net.minecraft.world.inventory.InventoryMenu: the player's own menu (inventory slots only).
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class InventoryMenu extends AbstractContainerMenu {
    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        super(null, 0);
        for (int i = 0; i < 36; i++) m_38897_(new Slot(inventory, i, 8 + i % 9 * 18, i < 9 ? 142 : 84 + (i / 9 - 1) * 18));
    }

    /**
     * Shift-click never moves a stack here, unlike Minecraft.
     */
    @Override public ItemStack m_7648_(Player player, int index) { return ItemStack.f_41583_; }
    @Override public boolean m_6875_(Player player) { return true; }
}
