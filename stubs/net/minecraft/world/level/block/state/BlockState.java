// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockState: one immutable instance per property combination.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagLoader;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.properties.Property;

public class BlockState {
    private final Block owner;
    private final Map<Property<?>, Comparable<?>> values;
    private final StateDefinition<Block, BlockState> definition;

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values, StateDefinition<Block, BlockState> definition) {
        this.owner = owner;
        this.values = values;
        this.definition = definition;
    }

    public Block getBlock() { return owner; }

    public Block m_60734_() { return owner; }

    public boolean isAir() { return owner.properties.air; }

    public boolean m_60795_() { return isAir(); }

    public boolean is(Block block) { return owner == block; }

    public boolean m_60713_(Block block) { return is(block); }

    public boolean is(TagKey<Block> tag) { return TagLoader.containsValue(tag, owner); }

    public boolean m_204336_(TagKey<Block> tag) { return is(tag); }

    public boolean hasProperty(Property<?> p) { return values.containsKey(p); }

    public boolean m_61138_(Property<?> p) { return hasProperty(p); }

    public <T extends Comparable<T>> T getValue(Property<T> p) {
        Comparable<?> v = values.get(p);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + p + " as it does not exist in " + this);
        @SuppressWarnings("unchecked") T t = (T) v;
        return t;
    }

    public <T extends Comparable<T>> T m_61143_(Property<T> p) { return getValue(p); }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> p, V value) {
        if (!values.containsKey(p)) throw new IllegalArgumentException("Cannot set property " + p + " as it does not exist in " + this);
        if (!p.getPossibleValues().contains(value)) throw new IllegalArgumentException("Cannot set property " + p + " to " + value + " on " + this);
        Map<Property<?>, Comparable<?>> m = new LinkedHashMap<>(values);
        m.put(p, value);
        return definition.lookup(Map.copyOf(m));
    }

    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> p, V value) { return setValue(p, value); }

    public FluidState getFluidState() { return owner.m_5888_(this); }

    public FluidState m_60819_() { return getFluidState(); }

    public float getDestroySpeed(BlockGetter level, BlockPos pos) { return owner.properties.destroyTime; }

    public float m_60800_(BlockGetter level, BlockPos pos) { return getDestroySpeed(level, pos); }

    public boolean m_60815_() { return owner.properties.canOcclude && !isAir(); }

    public boolean m_60804_(BlockGetter level, BlockPos pos) { return m_60815_() && owner.properties.hasCollision; }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) { return owner.m_5939_(this, level, pos, null); }

    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) { return getCollisionShape(level, pos); }

    public int m_60791_() { return owner.properties.lightEmission.applyAsInt(this); }

    public int getLightEmission(BlockGetter level, BlockPos pos) { return m_60791_(); }

    /**
     * Always the zero vector; Minecraft gives some blocks, such as certain plants, an offset based
     * on their position.
     */
    public Vec3 m_60824_(BlockGetter level, BlockPos pos) { return Vec3.f_82478_; }

    public SoundType m_60827_() { return owner.properties.soundType; }

    public boolean m_155947_() { return owner instanceof EntityBlock; }

    public boolean m_247087_() { return isAir() || owner.properties.replaceable; }

    public boolean m_280555_() { return !isAir() && owner.properties.hasCollision; }

    public boolean m_60710_(LevelReader level, BlockPos pos) { return owner.m_7898_(this, level, pos); }

    /**
     * The direction is ignored and the conductor test is reused; Minecraft checks the block's
     * support shape on that face.
     */
    public boolean m_60783_(BlockGetter level, BlockPos pos, Direction dir) { return m_60804_(level, pos); }

    public boolean m_60838_(BlockGetter level, BlockPos pos) { return m_280555_() && getCollisionShape(level, pos) == Shapes.m_83144_(); }

    public BlockState m_60717_(Rotation rotation) { return owner.m_6843_(this, rotation); }

    @Override
    public String toString() { return owner + (values.isEmpty() ? "" : values.toString()); }
}
