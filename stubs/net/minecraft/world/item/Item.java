// Stand-in for Minecraft's net.minecraft.world.item.Item (with the Forge IForgeItem hooks the mod overrides).
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.common.ToolAction;

public class Item implements ItemLike {
    final int maxStackSize, maxDamage;
    final Rarity rarity;
    final FoodProperties food;
    final boolean fireResistant;
    final Item craftRemainder;

    public Item(Properties p) {
        maxStackSize = p.maxStackSize; maxDamage = p.maxDamage; rarity = p.rarity; food = p.food; fireResistant = p.fireResistant; craftRemainder = p.craftRemainder;
    }

    @Override public Item m_5456_() { return this; }

    public String m_5671_(ItemStack stack) {
        ResourceLocation id = BuiltInRegistries.f_257033_.getKey(this);
        return id == null ? "item.unregistered" : "item." + id.m_135827_() + "." + id.m_135815_();
    }

    public Component m_7626_(ItemStack stack) { return Component.m_237115_(m_5671_(stack)); }

    public ItemStack m_7968_() { return new ItemStack(this); }

    public boolean m_6832_(ItemStack stack, ItemStack repair) { return false; }

    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (food == null) return InteractionResultHolder.m_19098_(stack);
        // Eating starts even when the player is full; Minecraft first checks that the player can
        // eat, and fails otherwise.
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
    }

    public InteractionResult m_6225_(UseOnContext ctx) { return InteractionResult.PASS; }
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) { return InteractionResult.PASS; }

    // Eating: the stack loses one unless the eater is a creative player.
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        // Only the count drops here; Minecraft's eat also gives a player nutrition and saturation
        // and applies the food's effects.
        if (food != null && !(entity instanceof Player p && p.m_7500_())) stack.m_41774_(1);
        return stack;
    }

    /**
     * Every food takes 32 ticks here; Minecraft's fast foods take 16.
     */
    public int m_8105_(ItemStack stack) { return food == null ? 0 : 32; }
    public UseAnim m_6164_(ItemStack stack) { return food == null ? UseAnim.NONE : UseAnim.EAT; }
    public void m_5551_(ItemStack stack, Level level, LivingEntity user, int timeLeft) {}
    public void m_5929_(Level level, LivingEntity user, ItemStack stack, int remainingUse) {}
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {}
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {}
    public boolean m_5812_(ItemStack stack) { return stack.m_41793_(); }
    public int m_6473_() { return 0; }
    public boolean m_142522_(ItemStack stack) { return stack.m_41768_(); }
    public int m_142158_(ItemStack stack) { return Math.round(13.0F - stack.m_41773_() * 13.0F / maxDamage); }
    public int m_142159_(ItemStack stack) {
        float f = Math.max(0.0F, (maxDamage - (float) stack.m_41773_()) / maxDamage);
        return java.awt.Color.HSBtoRGB(f / 3.0F, 1.0F, 1.0F) & 0xFFFFFF;
    }

    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) { return ImmutableMultimap.of(); }

    // Forge's IForgeItem hooks.
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {}
    public boolean onLeftClickEntity(ItemStack stack, Player player, Entity entity) { return false; }
    public boolean onEntityItemUpdate(ItemStack stack, ItemEntity entity) { return false; }
    public boolean onDroppedByPlayer(ItemStack stack, Player player) { return true; }
    public boolean canPerformAction(ItemStack stack, ToolAction action) { return false; }
    public boolean canApplyAtEnchantingTable(ItemStack stack, Enchantment enchantment) { return enchantment.m_6081_(stack); }

    public static class Properties {
        int maxStackSize = 64, maxDamage;
        Rarity rarity = Rarity.COMMON;
        FoodProperties food;
        boolean fireResistant;
        Item craftRemainder;

        public Properties m_41487_(int n) { maxStackSize = n; return this; }
        public Properties m_41503_(int d) { maxDamage = d; maxStackSize = 1; return this; }
        public Properties m_41497_(Rarity r) { rarity = r; return this; }
        public Properties m_41489_(FoodProperties f) { food = f; return this; }
        public Properties m_41495_(Item remainder) { craftRemainder = remainder; return this; }
        public Properties m_41486_() { fireResistant = true; return this; }
    }
}
