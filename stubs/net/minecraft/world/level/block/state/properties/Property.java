// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.Property.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;

/**
 * Identity equality; Minecraft compares name and value class.
 */
public abstract class Property<T extends Comparable<T>> {
    private final String name;

    protected Property(String name) { this.name = name; }

    public String getName() { return name; }

    public abstract Collection<T> getPossibleValues();

    public Collection<T> m_6908_() { return getPossibleValues(); }

    @Override
    public String toString() { return name; }
}
