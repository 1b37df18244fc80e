// Stand-in for Minecraft's net.minecraft.world.item.enchantment.Enchantments: the vanilla enchantments the mod names.
package net.minecraft.world.item.enchantment;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;

public class Enchantments {
    private static final EquipmentSlot[] HANDS = {EquipmentSlot.MAINHAND};
    public static final Enchantment f_44967_ = reg("feather_falling", Enchantment.Rarity.UNCOMMON, EnchantmentCategory.ARMOR_FEET, 4, new EquipmentSlot[]{EquipmentSlot.FEET});
    public static final Enchantment f_44985_ = reg("silk_touch", Enchantment.Rarity.VERY_RARE, EnchantmentCategory.DIGGER, 1, HANDS);
    public static final Enchantment f_44987_ = reg("fortune", Enchantment.Rarity.RARE, EnchantmentCategory.DIGGER, 3, HANDS);
    public static final Enchantment f_44988_ = reg("power", Enchantment.Rarity.COMMON, EnchantmentCategory.BOW, 5, HANDS);
    public static final Enchantment f_44989_ = reg("punch", Enchantment.Rarity.RARE, EnchantmentCategory.BOW, 2, HANDS);
    public static final Enchantment f_44990_ = reg("flame", Enchantment.Rarity.RARE, EnchantmentCategory.BOW, 1, HANDS);
    public static final Enchantment f_44952_ = reg("infinity", Enchantment.Rarity.VERY_RARE, EnchantmentCategory.BOW, 1, HANDS);
    public static final Enchantment f_44959_ = reg("multishot", Enchantment.Rarity.RARE, EnchantmentCategory.CROSSBOW, 1, HANDS);

    private static Enchantment reg(String id, Enchantment.Rarity rarity, EnchantmentCategory category, int maxLevel, EquipmentSlot[] slots) {
        Enchantment e = new Enchantment(rarity, category, slots) {
            @Override public int m_6586_() { return maxLevel; }
        };
        EnchantmentHelper.registry().put(new ResourceLocation("minecraft", id), e);
        return e;
    }
}
