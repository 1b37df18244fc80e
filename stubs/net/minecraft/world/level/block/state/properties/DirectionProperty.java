// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.DirectionProperty.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import net.minecraft.core.Direction;

public class DirectionProperty extends EnumProperty<Direction> {
    protected DirectionProperty(String name, Collection<Direction> values) { super(name, values); }

    static DirectionProperty of(String name, Direction... values) { return new DirectionProperty(name, java.util.List.of(values)); }
}
