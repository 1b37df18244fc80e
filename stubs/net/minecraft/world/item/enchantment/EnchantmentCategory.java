// Stand-in for Minecraft's net.minecraft.world.item.enchantment.EnchantmentCategory. Forge extends this enum at
// load time (IExtensibleEnum.create); the stand-in rebuilds no classes, so it is a class whose create() makes a new value.
package net.minecraft.world.item.enchantment;

import java.util.function.Predicate;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.IExtensibleEnum;

public final class EnchantmentCategory implements IExtensibleEnum {
    public static final EnchantmentCategory ARMOR_FEET = new EnchantmentCategory("ARMOR_FEET", i -> i instanceof ArmorItem a && a.m_40402_() == EquipmentSlot.FEET);
    /**
     * Matches no item here; Minecraft's digger category takes digging tools such as pickaxes,
     * shovels, axes and hoes.
     */
    public static final EnchantmentCategory DIGGER = new EnchantmentCategory("DIGGER", i -> false);
    public static final EnchantmentCategory BOW = new EnchantmentCategory("BOW", i -> i instanceof BowItem);
    public static final EnchantmentCategory CROSSBOW = new EnchantmentCategory("CROSSBOW", i -> i instanceof CrossbowItem);

    private final String name;
    private final Predicate<Item> delegate;

    private EnchantmentCategory(String name, Predicate<Item> delegate) { this.name = name; this.delegate = delegate; }

    public static EnchantmentCategory create(String name, Predicate<Item> delegate) { return new EnchantmentCategory(name, delegate); }

    public boolean m_7454_(Item item) { return delegate.test(item); }

    @Override public String toString() { return name; }
}
