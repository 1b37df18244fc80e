// Stand-in for Minecraft's net.minecraft.world.SimpleContainer.
package net.minecraft.world;

import java.util.Arrays;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final ItemStack[] items;

    public SimpleContainer(int size) { items = new ItemStack[size]; Arrays.fill(items, ItemStack.f_41583_); }

    @Override public int m_6643_() { return items.length; }
    @Override public boolean m_7983_() { for (ItemStack s : items) if (!s.m_41619_()) return false; return true; }
    @Override public ItemStack m_8020_(int slot) { return slot >= 0 && slot < items.length ? items[slot] : ItemStack.f_41583_; }

    @Override public ItemStack m_7407_(int slot, int amount) {
        ItemStack s = m_8020_(slot);
        if (s.m_41619_() || amount <= 0) return ItemStack.f_41583_;
        ItemStack out = s.m_41620_(amount);
        if (s.m_41619_()) items[slot] = ItemStack.f_41583_;
        m_6596_();
        return out;
    }

    @Override public ItemStack m_8016_(int slot) {
        ItemStack s = m_8020_(slot);
        if (!s.m_41619_()) items[slot] = ItemStack.f_41583_;
        return s;
    }

    /**
     * Keeps an oversized count as given, unlike Minecraft's, which cuts it to the stack limit.
     */
    @Override public void m_6836_(int slot, ItemStack stack) { items[slot] = stack; m_6596_(); }
    /**
     * Empty in this stub; Minecraft's notifies its listeners.
     */
    @Override public void m_6596_() {}
    @Override public boolean m_6542_(Player player) { return true; }
    @Override public void m_6211_() { Arrays.fill(items, ItemStack.f_41583_); m_6596_(); }
}
