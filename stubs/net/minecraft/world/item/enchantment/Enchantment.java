// Stand-in for Minecraft's net.minecraft.world.item.enchantment.Enchantment.
package net.minecraft.world.item.enchantment;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public abstract class Enchantment {
    private final Rarity rarity;
    private final EnchantmentCategory category;
    private final EquipmentSlot[] slots;

    protected Enchantment(Rarity rarity, EnchantmentCategory category, EquipmentSlot[] slots) {
        this.rarity = rarity; this.category = category; this.slots = slots;
    }

    public Rarity m_44699_() { return rarity; }
    public int m_6586_() { return 1; }
    public int m_6183_(int level) { return 1 + level * 10; }
    public int m_6175_(int level) { return m_6183_(level) + 5; }
    public boolean m_6591_() { return false; }
    public boolean m_6589_() { return false; }
    public boolean m_44695_(Enchantment other) { return m_5975_(other) && other.m_5975_(this); }
    protected boolean m_5975_(Enchantment other) { return this != other; }
    public boolean m_6081_(ItemStack stack) { return category.m_7454_(stack.m_41720_()); }

    public Component m_44700_(int level) {
        ResourceLocation id = EnchantmentHelper.registry().getKey(this);
        String key = id == null ? "enchantment.unregistered" : "enchantment." + id.m_135827_() + "." + id.m_135815_();
        // No style is set; Minecraft makes the full name gray, or red for a curse.
        if (level == 1 && m_6586_() == 1) return Component.m_237115_(key);
        return Component.m_237110_("%s %s", Component.m_237115_(key), Component.m_237115_("enchantment.level." + level));
    }

    public enum Rarity { COMMON, UNCOMMON, RARE, VERY_RARE }
}
