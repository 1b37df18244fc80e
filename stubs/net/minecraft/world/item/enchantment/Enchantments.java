// Stand-in for Minecraft's net.minecraft.world.item.enchantment.Enchantments: the vanilla enchantments the mod names.
package net.minecraft.world.item.enchantment;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;

public class Enchantments {
    private static final EquipmentSlot[] HANDS = {EquipmentSlot.MAINHAND};
    private static final java.util.Map<Enchantment, String> GROUPS = new java.util.HashMap<>();
    public static final Enchantment f_44967_ = reg("feather_falling", Enchantment.Rarity.UNCOMMON, EnchantmentCategory.ARMOR_FEET, 4, new EquipmentSlot[]{EquipmentSlot.FEET});
    public static final Enchantment f_44985_ = reg("silk_touch", Enchantment.Rarity.VERY_RARE, EnchantmentCategory.DIGGER, 1, HANDS, "drops");
    public static final Enchantment f_44987_ = reg("fortune", Enchantment.Rarity.RARE, EnchantmentCategory.DIGGER, 3, HANDS, "drops");
    public static final Enchantment f_44988_ = reg("power", Enchantment.Rarity.COMMON, EnchantmentCategory.BOW, 5, HANDS);
    public static final Enchantment f_44989_ = reg("punch", Enchantment.Rarity.RARE, EnchantmentCategory.BOW, 2, HANDS);
    public static final Enchantment f_44990_ = reg("flame", Enchantment.Rarity.RARE, EnchantmentCategory.BOW, 1, HANDS);
    public static final Enchantment f_44952_ = reg("infinity", Enchantment.Rarity.VERY_RARE, EnchantmentCategory.BOW, 1, HANDS);
    public static final Enchantment f_44959_ = reg("multishot", Enchantment.Rarity.RARE, EnchantmentCategory.CROSSBOW, 1, HANDS);

    private static Enchantment reg(String id, Enchantment.Rarity rarity, EnchantmentCategory category, int maxLevel, EquipmentSlot[] slots) {
        return reg(id, rarity, category, maxLevel, slots, null);
    }

    // Vanilla enchantments of one exclusive group (fortune and silk touch) do not go together.
    private static Enchantment reg(String id, Enchantment.Rarity rarity, EnchantmentCategory category, int maxLevel, EquipmentSlot[] slots, String group) {
        // Only the maximum level and the exclusive group are set, so enchanting costs stay the
        // base formula; each of Minecraft's enchantments here has its own costs.
        Enchantment e = new Enchantment(rarity, category, slots) {
            @Override public int m_6586_() { return maxLevel; }
            @Override protected boolean m_5975_(Enchantment other) { return super.m_5975_(other) && (group == null || !group.equals(GROUPS.get(other))); }
        };
        GROUPS.put(e, group);
        EnchantmentHelper.registry().put(new ResourceLocation("minecraft", id), e);
        return e;
    }
}
