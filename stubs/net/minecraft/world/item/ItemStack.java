// Stand-in for Minecraft's net.minecraft.world.item.ItemStack (with the Forge IForgeItemStack hook the mod calls).
package net.minecraft.world.item;

import com.google.common.collect.Multimap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagLoader;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.common.ToolAction;

public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null, 0);

    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(ItemLike item) { this(item, 1); }
    public ItemStack(ItemLike item, int count) { this.item = item == null ? null : item.m_5456_(); this.count = count; }

    // {id, Count, tag}, as the game saves a stack.
    public static ItemStack m_41712_(CompoundTag nbt) {
        Item air = Items.f_41852_, it = BuiltInRegistries.f_257033_.getValue(new ResourceLocation(nbt.m_128461_("id")));
        if (it == null) it = air;
        ItemStack s = new ItemStack(it, nbt.m_128445_("Count"));
        if (nbt.m_128441_("tag")) s.tag = nbt.m_128469_("tag").m_6426_();
        return s.m_41619_() ? f_41583_ : s;
    }

    public CompoundTag m_41739_(CompoundTag nbt) {
        ResourceLocation id = BuiltInRegistries.f_257033_.getKey(m_41720_());
        nbt.m_128359_("id", id == null ? "minecraft:air" : id.toString());
        nbt.m_128344_("Count", (byte) count);
        if (tag != null) nbt.m_128365_("tag", tag.m_6426_());
        return nbt;
    }

    public Item m_41720_() { return m_41619_() ? Items.f_41852_ : item; }
    public boolean m_41619_() { return this == f_41583_ || item == null || item == Items.f_41852_ || count <= 0; }
    public boolean m_150930_(Item it) { return m_41720_() == it; }
    public boolean m_204117_(TagKey<Item> t) { return TagLoader.containsValue(t, m_41720_()); }

    public int m_41613_() { return m_41619_() ? 0 : count; }
    public void m_41764_(int n) { count = n; }
    public void m_41774_(int n) { count -= n; }
    public int m_41741_() { return m_41720_().maxStackSize; }

    public ItemStack m_41620_(int n) {
        int k = Math.min(n, m_41613_());
        ItemStack out = m_255036_(k);
        m_41774_(k);
        return out;
    }

    public ItemStack m_41777_() { return m_255036_(m_41613_()); }

    public ItemStack m_255036_(int n) {
        if (m_41619_()) return f_41583_;
        ItemStack c = new ItemStack(item, n);
        if (tag != null) c.tag = tag.m_6426_();
        return c;
    }

    public boolean m_41782_() { return !m_41619_() && tag != null && !tag.m_128431_().isEmpty(); }
    public CompoundTag m_41783_() { return tag; }
    public CompoundTag m_41784_() { if (tag == null) tag = new CompoundTag(); return tag; }
    public void m_41749_(String key) { if (tag != null) { tag.m_128473_(key); if (tag.m_128431_().isEmpty()) tag = null; } }

    public static boolean m_150942_(ItemStack a, ItemStack b) {
        return a.m_41720_() == b.m_41720_() && (a.m_41619_() && b.m_41619_() || Objects.equals(a.tag, b.tag));
    }

    public static boolean m_41728_(ItemStack a, ItemStack b) {
        if (a.m_41619_() && b.m_41619_()) return true;
        return !a.m_41619_() && !b.m_41619_() && a.count == b.count && m_150942_(a, b);
    }

    // Damage, kept in the tag under "Damage" as the game does.
    public boolean m_41763_() { return !m_41619_() && item.maxDamage > 0 && (tag == null || !tag.m_128471_("Unbreakable")); }
    public boolean m_41768_() { return m_41763_() && m_41773_() > 0; }
    public int m_41773_() { return tag == null ? 0 : tag.m_128451_("Damage"); }
    public void m_41721_(int d) { m_41784_().m_128405_("Damage", Math.max(0, d)); }
    public int m_41776_() { return m_41720_().maxDamage; }

    public <T extends LivingEntity> void m_41622_(int amount, T entity, Consumer<T> onBroken) {
        // Unbreaking is not applied and the client side is not skipped; Minecraft lets Unbreaking
        // cancel points of damage and damages only on the server.
        if (!m_41763_() || entity instanceof Player p && p.m_7500_()) return;
        int d = m_41773_() + amount;
        m_41721_(d);
        if (d >= m_41776_()) {
            onBroken.accept(entity);
            m_41774_(1);
            m_41721_(0);
        }
    }

    public int m_41779_() { return m_41720_().m_8105_(this); }
    /**
     * The tag's AttributeModifiers list is never read; Minecraft uses it in place of the item's
     * modifiers when it is present.
     */
    public Multimap<Attribute, AttributeModifier> m_41638_(EquipmentSlot slot) { return m_41720_().m_7167_(slot); }

    // Hover name: the plain text under display.Name.
    public Component m_41786_() {
        // The name is read as plain text; Minecraft stores it as JSON text and parses it.
        if (m_41788_()) return Component.m_237113_(tag.m_128469_("display").m_128461_("Name"));
        return m_41720_().m_7626_(this);
    }

    public ItemStack m_41714_(Component name) {
        CompoundTag display = m_41784_().m_128469_("display");
        // Only the plain string is kept, so styles are lost; Minecraft writes the component as
        // JSON.
        if (name == null) display.m_128473_("Name"); else display.m_128359_("Name", name.getString());
        tag.m_128365_("display", display);
        return this;
    }

    public boolean m_41788_() { return tag != null && tag.m_128469_("display").m_128441_("Name"); }

    public void m_41787_() {
        if (!m_41788_()) return;
        CompoundTag display = tag.m_128469_("display");
        display.m_128473_("Name");
        if (display.m_128431_().isEmpty()) m_41749_("display");
    }

    public int m_41610_() { return tag != null && tag.m_128441_("RepairCost") ? tag.m_128451_("RepairCost") : 0; }
    public void m_41742_(int cost) { m_41784_().m_128405_("RepairCost", cost); }

    public boolean m_41793_() { return tag != null && !tag.m_128437_("Enchantments", 10).isEmpty(); }

    public void m_41663_(Enchantment e, int level) {
        // An existing level is replaced, and an enchanted book gets StoredEnchantments;
        // Minecraft's enchant appends an entry to Enchantments every time.
        Map<Enchantment, Integer> m = EnchantmentHelper.m_44831_(this);
        m.put(e, level);
        EnchantmentHelper.m_44865_(m, this);
    }

    // Forge's IForgeItemStack hooks.
    public boolean isBookEnchantable(ItemStack book) { return true; }
    public int getEnchantmentLevel(Enchantment e) { return EnchantmentHelper.m_44843_(e, this); }
    public boolean canPerformAction(ToolAction action) { return m_41720_().canPerformAction(this, action); }

    @Override public String toString() { return m_41613_() + " " + BuiltInRegistries.f_257033_.getKey(m_41720_()); }
}
