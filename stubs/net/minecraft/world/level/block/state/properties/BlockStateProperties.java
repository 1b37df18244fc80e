// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.BlockStateProperties.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

public class BlockStateProperties {
    public static final BooleanProperty f_61362_ = BooleanProperty.create("waterlogged");
    public static final BooleanProperty WATERLOGGED = f_61362_;
    public static final BooleanProperty f_61435_ = BooleanProperty.create("hanging");
    public static final DirectionProperty f_61374_ = DirectionProperty.of("facing", Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST);
    public static final EnumProperty<AttachFace> f_61376_ = EnumProperty.create("face", AttachFace.class);
}
