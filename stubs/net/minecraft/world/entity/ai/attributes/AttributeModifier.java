// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.AttributeModifier.
package net.minecraft.world.entity.ai.attributes;

import java.util.UUID;

public class AttributeModifier {
    private final UUID id;
    private final String name;
    private final double amount;
    private final Operation operation;

    public AttributeModifier(UUID id, String name, double amount, Operation operation) {
        this.id = id;
        this.name = name;
        this.amount = amount;
        this.operation = operation;
    }

    public UUID m_22209_() { return id; }

    public String m_22214_() { return name; }

    public Operation m_22217_() { return operation; }

    public double m_22218_() { return amount; }

    @Override public boolean equals(Object o) { return o instanceof AttributeModifier m && m.id.equals(id); }

    @Override public int hashCode() { return id.hashCode(); }

    public enum Operation {
        ADDITION, MULTIPLY_BASE, MULTIPLY_TOTAL
    }
}
