// Stand-in for Minecraft's net.minecraft.world.item.enchantment.EnchantmentHelper: enchantments live in the stack's tag,
// as a list of {id, lvl} under "Enchantments" ("StoredEnchantments" on enchanted books).
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class EnchantmentHelper {
    @SuppressWarnings("unchecked")
    static Registry<Enchantment> registry() { return (Registry<Enchantment>) BuiltInRegistries.REGISTRY.getValue(Registries.f_256762_.m_135782_()); }

    private static String listKey(ItemStack stack) { return stack.m_150930_(Items.f_42690_) ? "StoredEnchantments" : "Enchantments"; }

    private static Map<Enchantment, Integer> read(ItemStack stack, String key) {
        Map<Enchantment, Integer> out = new LinkedHashMap<>();
        CompoundTag tag = stack.m_41783_();
        if (tag == null) return out;
        for (Tag t : tag.m_128437_(key, 10)) {
            CompoundTag c = (CompoundTag) t;
            Enchantment e = registry().getValue(ResourceLocation.m_135820_(c.m_128461_("id")));
            if (e != null) out.put(e, c.m_128451_("lvl"));
        }
        return out;
    }

    public static Map<Enchantment, Integer> m_44831_(ItemStack stack) { return read(stack, listKey(stack)); }

    public static int m_44843_(Enchantment e, ItemStack stack) { return stack.m_41619_() ? 0 : read(stack, "Enchantments").getOrDefault(e, 0); }

    public static int m_44836_(Enchantment e, LivingEntity entity) {
        int best = 0;
        // Every slot counts here; Minecraft checks only the enchantment's own slots.
        for (EquipmentSlot slot : EquipmentSlot.values()) best = Math.max(best, m_44843_(e, entity.m_6844_(slot)));
        return best;
    }

    // Vanilla damage enchantments are not rebuilt, so there is no bonus.
    public static float m_44833_(ItemStack stack, MobType type) { return 0.0F; }

    public static void m_44865_(Map<Enchantment, Integer> map, ItemStack stack) {
        ListTag list = new ListTag();
        map.forEach((e, lvl) -> {
            ResourceLocation id = registry().getKey(e);
            // Levels of zero or below are dropped here; Minecraft writes them.
            if (id == null || lvl <= 0) return;
            CompoundTag c = new CompoundTag();
            c.m_128359_("id", id.toString());
            c.m_128405_("lvl", lvl);
            list.add(c);
        });
        String key = listKey(stack);
        // On an enchanted book the whole StoredEnchantments list is replaced; Minecraft only adds
        // or raises entries there, so entries left out of the map stay.
        if (list.isEmpty()) stack.m_41749_(key); else stack.m_41784_().m_128365_(key, list);
    }
}
