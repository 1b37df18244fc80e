// Stand-in for Minecraft's net.minecraft.world.item.EnchantedBookItem.
package net.minecraft.world.item;

import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;

public class EnchantedBookItem extends Item {
    public EnchantedBookItem(Properties p) { super(p); }

    public static ListTag m_41163_(ItemStack book) {
        CompoundTag tag = book.m_41783_();
        return tag == null ? new ListTag() : tag.m_128437_("StoredEnchantments", 10);
    }

    // Adds the enchantment to the book, or raises its level.
    public static void m_41153_(ItemStack book, EnchantmentInstance inst) {
        Map<Enchantment, Integer> m = EnchantmentHelper.m_44831_(book);
        m.merge(inst.f_44947_, inst.f_44948_, Math::max);
        // A stack that is not an enchanted book gets Enchantments here; Minecraft always writes
        // StoredEnchantments.
        EnchantmentHelper.m_44865_(m, book);
    }

    @Override public boolean m_5812_(ItemStack stack) { return true; }
}
