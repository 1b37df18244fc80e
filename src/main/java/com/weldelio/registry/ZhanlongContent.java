/*
 * Defines four armor items (helmet, chestplate, leggings and boots) through a DeferredRegister.
 * Each item gets its own ArmorMaterial instance, built from the stats of the matching
 * ZhanlongArmorItem.SlotType. The material ignores the armor type passed to it, so per-slot
 * differences come only from these separate instances. register(modBus) must be called on the mod
 * event bus to attach ITEMS; the item suppliers run only when item registration fires, and the
 * RegistryObject fields resolve only after that.
 */
package com.weldelio.registry;

import com.weldelio.item.ZhanlongArmorItem;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ZhanlongContent {
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "echo_of_nothingness");

    private ZhanlongContent() {}

    // 护甲材质：数值取自 ZhanlongArmorItem.SlotType
    private static final class ZhanlongMaterial implements ArmorMaterial {
        /**
         * Stats are kept as doubles, and the getters round or narrow them.
         */
        private final double armor;
        private final double toughness;
        private final double knockback;
        private final int realDurability;
        ZhanlongMaterial(double armor, double toughness, double knockback, int realDurability) {
            this.armor = armor; this.toughness = toughness; this.knockback = knockback; this.realDurability = realDurability;
        }
        /**
         * Ignores the type argument and returns twice realDurability; a durability of 400 gives
         * 800.
         */
        @Override public int m_266425_(ArmorItem.Type type) { return this.realDurability * 2; }
        /**
         * Math.round rounds half up and returns a long, which is then cast; an armor value of 2.5
         * gives 3, and 2.4 gives 2.
         */
        @Override public int m_7366_(ArmorItem.Type type) { return (int)Math.round(this.armor); }
        @Override public int m_6646_() { return 22; }
        @Override public SoundEvent m_7344_() { return SoundEvents.f_11679_; }
        @Override public Ingredient m_6230_() { return Ingredient.f_43901_; }
        /**
         * All four materials share the name "zhanlong".
         */
        @Override public String m_6082_() { return "zhanlong"; }
        /**
         * Narrowing to float can lose precision on values that have no exact float form.
         */
        @Override public float m_6651_() { return (float) this.toughness; }
        @Override public float m_6649_() { return (float) this.knockback; }
    }

    /**
     * Each material copies the four stat fields of one SlotType when this class loads.
     */
    public static final ArmorMaterial MAT_HELMET = new ZhanlongMaterial(
            com.weldelio.item.ZhanlongArmorItem.SlotType.HELMET.armor,
            com.weldelio.item.ZhanlongArmorItem.SlotType.HELMET.toughness,
            com.weldelio.item.ZhanlongArmorItem.SlotType.HELMET.knockback,
            com.weldelio.item.ZhanlongArmorItem.SlotType.HELMET.durability);
    public static final ArmorMaterial MAT_CHEST = new ZhanlongMaterial(
            com.weldelio.item.ZhanlongArmorItem.SlotType.CHEST.armor,
            com.weldelio.item.ZhanlongArmorItem.SlotType.CHEST.toughness,
            com.weldelio.item.ZhanlongArmorItem.SlotType.CHEST.knockback,
            com.weldelio.item.ZhanlongArmorItem.SlotType.CHEST.durability);
    public static final ArmorMaterial MAT_LEGS = new ZhanlongMaterial(
            com.weldelio.item.ZhanlongArmorItem.SlotType.LEGS.armor,
            com.weldelio.item.ZhanlongArmorItem.SlotType.LEGS.toughness,
            com.weldelio.item.ZhanlongArmorItem.SlotType.LEGS.knockback,
            com.weldelio.item.ZhanlongArmorItem.SlotType.LEGS.durability);
    public static final ArmorMaterial MAT_BOOTS = new ZhanlongMaterial(
            com.weldelio.item.ZhanlongArmorItem.SlotType.BOOTS.armor,
            com.weldelio.item.ZhanlongArmorItem.SlotType.BOOTS.toughness,
            com.weldelio.item.ZhanlongArmorItem.SlotType.BOOTS.knockback,
            com.weldelio.item.ZhanlongArmorItem.SlotType.BOOTS.durability);

    /**
     * The supplier runs only when the deferred register fires, so the item is not built at class
     * load; each item is paired with both the material and the SlotType of the same slot.
     */
    public static final RegistryObject<Item> HELMET = ITEMS.register("zhanlong_helmet", () ->
            new ZhanlongArmorItem(MAT_HELMET, ArmorItem.Type.HELMET, new Item.Properties().m_41487_(1), ZhanlongArmorItem.SlotType.HELMET));
    public static final RegistryObject<Item> CHEST = ITEMS.register("zhanlong_chestplate", () ->
            new ZhanlongArmorItem(MAT_CHEST, ArmorItem.Type.CHESTPLATE, new Item.Properties().m_41487_(1), ZhanlongArmorItem.SlotType.CHEST));
    public static final RegistryObject<Item> LEGS = ITEMS.register("zhanlong_leggings", () ->
            new ZhanlongArmorItem(MAT_LEGS, ArmorItem.Type.LEGGINGS, new Item.Properties().m_41487_(1), ZhanlongArmorItem.SlotType.LEGS));
    public static final RegistryObject<Item> BOOTS = ITEMS.register("zhanlong_boots", () ->
            new ZhanlongArmorItem(MAT_BOOTS, ArmorItem.Type.BOOTS, new Item.Properties().m_41487_(1), ZhanlongArmorItem.SlotType.BOOTS));


    /**
     * Must be called with the mod event bus during mod setup; otherwise none of the four items is
     * registered, and reading HELMET, CHEST, LEGS or BOOTS fails.
     */
    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
    }
}
