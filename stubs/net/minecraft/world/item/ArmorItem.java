// Stand-in for Minecraft's net.minecraft.world.item.ArmorItem.
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class ArmorItem extends Item {
    private final Type type;
    private final ArmorMaterial material;

    public ArmorItem(ArmorMaterial material, Type type, Properties p) {
        super(p.maxDamage > 0 ? p : p.m_41503_(material.m_266425_(type)));
        this.material = material;
        this.type = type;
    }

    public EquipmentSlot m_40402_() { return type.slot; }

    @Override public boolean m_6832_(ItemStack stack, ItemStack repair) { return material.m_6230_().test(repair) || super.m_6832_(stack, repair); }

    // Armor, toughness and knockback resistance from the material, in the piece's own slot.
    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        if (slot != type.slot) return super.m_7167_(slot);
        // Ids are hashed from the type name here, not Minecraft's fixed per-type ids, so they
        // won't match the real game's armor modifiers.
        UUID id = UUID.nameUUIDFromBytes(("armor " + type).getBytes(StandardCharsets.UTF_8));
        ImmutableMultimap.Builder<Attribute, AttributeModifier> b = ImmutableMultimap.builder();
        b.put(Attributes.f_22284_, new AttributeModifier(id, "Armor modifier", material.m_7366_(type), AttributeModifier.Operation.ADDITION));
        b.put(Attributes.f_22285_, new AttributeModifier(id, "Armor toughness", material.m_6651_(), AttributeModifier.Operation.ADDITION));
        if (material.m_6649_() > 0) b.put(Attributes.f_22278_, new AttributeModifier(id, "Armor knockback resistance", material.m_6649_(), AttributeModifier.Operation.ADDITION));
        return b.build();
    }

    public enum Type {
        HELMET(EquipmentSlot.HEAD), CHESTPLATE(EquipmentSlot.CHEST), LEGGINGS(EquipmentSlot.LEGS), BOOTS(EquipmentSlot.FEET);

        final EquipmentSlot slot;

        Type(EquipmentSlot slot) { this.slot = slot; }
    }
}
