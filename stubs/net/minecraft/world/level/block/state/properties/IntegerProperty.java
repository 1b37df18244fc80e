// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.IntegerProperty.
package net.minecraft.world.level.block.state.properties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class IntegerProperty extends Property<Integer> {
    private final List<Integer> values = new ArrayList<>();

    /**
     * No range check; Minecraft throws when min < 0 or max <= min.
     */
    protected IntegerProperty(String name, int min, int max) {
        super(name);
        for (int i = min; i <= max; i++) values.add(i);
    }

    public static IntegerProperty create(String name, int min, int max) { return new IntegerProperty(name, min, max); }

    public static IntegerProperty m_61631_(String name, int min, int max) { return create(name, min, max); }

    @Override
    public Collection<Integer> getPossibleValues() { return values; }
}
