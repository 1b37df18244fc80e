// Stand-in for Minecraft's net.minecraft.world.item.Items: the vanilla items the mod names, registered under their ids.
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.food.FoodProperties;

public class Items {
    private static final UUID ATTACK_DAMAGE = UUID.fromString("CB3F55D3-645C-4F38-A497-9C13A33DB5CF"), ATTACK_SPEED = UUID.fromString("FA233E1C-4180-4865-B01B-BCCE9785ACA3");
    public static final Item f_41852_ = reg("air", new Item(new Item.Properties()));
    public static final Item f_42047_ = reg("carved_pumpkin", plain());
    public static final Item f_42146_ = reg("anvil", plain());
    public static final Item f_42773_ = reg("grindstone", plain());
    public static final Item f_42413_ = reg("coal", plain());
    public static final Item f_42415_ = reg("diamond", plain());
    public static final Item f_42616_ = reg("emerald", plain());
    public static final Item f_151050_ = reg("raw_iron", plain());
    public static final Item f_151053_ = reg("raw_gold", plain());
    public static final Item f_42534_ = reg("lapis_lazuli", plain());
    public static final Item f_42399_ = reg("bowl", plain());
    public static final Item f_42517_ = reg("book", plain());
    /**
     * No crafting remainder here; Minecraft's water bucket leaves an empty bucket.
     */
    public static final Item f_42447_ = reg("water_bucket", new Item(new Item.Properties().m_41487_(1)));
    // The tiers' repair ingredients: planks and stone tool materials are item tags, iron and netherite ingots items.
    private static final TagKey<Item> PLANKS = itemTag("planks"), STONE_TOOL_MATERIALS = itemTag("stone_tool_materials");
    private static final Item IRON_INGOT = reg("iron_ingot", plain()), NETHERITE_INGOT = reg("netherite_ingot", plain());
    /**
     * These swords are plain items, not SwordItem, so they have no sword tool actions and an
     * enchantability of 0, where Minecraft's tiers give 15, 5, 14, 10 and 15.
     */
    public static final Item f_42420_ = reg("wooden_sword", sword(59, 3, s -> s.m_204117_(PLANKS)));
    public static final Item f_42425_ = reg("stone_sword", sword(131, 4, s -> s.m_204117_(STONE_TOOL_MATERIALS)));
    public static final Item f_42383_ = reg("iron_sword", sword(250, 5, s -> s.m_150930_(IRON_INGOT)));
    public static final Item f_42388_ = reg("diamond_sword", sword(1561, 6, s -> s.m_150930_(f_42415_)));
    /**
     * Not fire resistant here; Minecraft's netherite sword and netherite ingot survive fire and
     * lava.
     */
    public static final Item f_42393_ = reg("netherite_sword", sword(2031, 7, s -> s.m_150930_(NETHERITE_INGOT)));
    /**
     * A plain item, not ShearsItem, so it has no shears tool actions.
     */
    public static final Item f_42574_ = reg("shears", tool(238));
    public static final Item f_42411_ = reg("bow", new BowItem(new Item.Properties().m_41503_(384)));
    public static final Item f_42412_ = reg("arrow", new ArrowItem(new Item.Properties()));
    public static final Item f_42737_ = reg("spectral_arrow", new ArrowItem(new Item.Properties()));
    public static final Item f_42740_ = reg("shield", new ShieldItem(new Item.Properties().m_41503_(336)));
    public static final Item f_42690_ = reg("enchanted_book", new EnchantedBookItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));
    public static final Item f_151079_ = reg("glow_berries", food(2, 0.1F, Rarity.COMMON));
    public static final Item f_42677_ = reg("golden_carrot", food(6, 1.2F, Rarity.COMMON));
    /**
     * No effects and no always-edible flag, which both golden apples have in Minecraft.
     */
    public static final Item f_42436_ = reg("golden_apple", food(4, 1.2F, Rarity.RARE));
    public static final Item f_42437_ = reg("enchanted_golden_apple", food(4, 1.2F, Rarity.EPIC));

    private static Item plain() { return new Item(new Item.Properties()); }
    private static Item tool(int durability) { return new Item(new Item.Properties().m_41503_(durability)); }

    // A sword: attack damage and speed modifiers in the main hand; it repairs with its tier's ingredient.
    private static Item sword(int durability, double damage, Predicate<ItemStack> repairIngredient) {
        return new Item(new Item.Properties().m_41503_(durability)) {
            @Override public boolean m_6832_(ItemStack stack, ItemStack repair) { return repairIngredient.test(repair) || super.m_6832_(stack, repair); }

            @Override
            public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
                if (slot != EquipmentSlot.MAINHAND) return super.m_7167_(slot);
                return ImmutableMultimap.of(
                        Attributes.f_22281_, new AttributeModifier(ATTACK_DAMAGE, "Weapon modifier", damage, AttributeModifier.Operation.ADDITION),
                        Attributes.f_22283_, new AttributeModifier(ATTACK_SPEED, "Weapon modifier", -2.4, AttributeModifier.Operation.ADDITION));
            }
        };
    }

    private static Item food(int nutrition, float saturation, Rarity rarity) {
        return new Item(new Item.Properties().m_41497_(rarity).m_41489_(new FoodProperties.Builder().m_38760_(nutrition).m_38758_(saturation).m_38767_()));
    }

    private static TagKey<Item> itemTag(String id) { return TagKey.m_203882_(Registries.f_256913_, new ResourceLocation(id)); }

    private static Item reg(String id, Item item) {
        BuiltInRegistries.f_257033_.put(new ResourceLocation("minecraft", id), item);
        return item;
    }
}
