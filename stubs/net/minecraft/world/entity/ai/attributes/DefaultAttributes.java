// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.DefaultAttributes.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

public class DefaultAttributes {
    /** Filled by the host from EntityAttributeCreationEvent. */
    public static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    /** Types without an entry get every attribute at its default value. */
    public static AttributeSupplier m_22297_(EntityType<?> type) {
        AttributeSupplier s = SUPPLIERS.get(type);
        if (s != null) return s;
        AttributeSupplier.Builder b = new AttributeSupplier.Builder();
        for (Attribute a : Attributes.ALL) b.m_22268_(a, a.defaultValue());
        return b.m_22265_();
    }
}
