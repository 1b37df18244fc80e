// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.AttributeMap: the instances of an entity's attributes.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

public class AttributeMap {
    private final AttributeSupplier supplier;
    private final Map<Attribute, AttributeInstance> instances = new HashMap<>();

    public AttributeMap(AttributeSupplier supplier) { this.supplier = supplier; }

    /** The instance of an attribute the entity's type supplies, or null. */
    public AttributeInstance m_22146_(Attribute a) {
        if (!supplier.values.containsKey(a)) return null;
        return instances.computeIfAbsent(a, k -> new AttributeInstance(k, supplier.values.get(k)));
    }
    public boolean m_22171_(Attribute a) { return supplier.values.containsKey(a); }
}
