// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.DefaultAttributes: the suppliers the host collects
// from EntityAttributeCreationEvent, by entity type.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.EntityType;

public class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();
    private static final AttributeSupplier LIVING = new AttributeSupplier.Builder().m_22266_(Attributes.f_22276_).m_22266_(Attributes.f_22278_)
            .m_22266_(Attributes.f_22279_).m_22266_(Attributes.f_22284_).m_22266_(Attributes.f_22285_).m_22265_();

    /** Host side: what EntityAttributeCreationEvent put. */
    public static void put(EntityType<?> type, AttributeSupplier supplier) { SUPPLIERS.put(type, supplier); }

    public static AttributeSupplier m_22297_(EntityType<?> type) { return SUPPLIERS.getOrDefault(type, LIVING); }
    public static boolean m_22301_(EntityType<?> type) { return SUPPLIERS.containsKey(type); }
}
