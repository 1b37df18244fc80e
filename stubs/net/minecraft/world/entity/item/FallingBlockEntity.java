// Stand-in for Minecraft's net.minecraft.world.entity.item.FallingBlockEntity.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class FallingBlockEntity extends Entity {
    private BlockState blockState = Blocks.f_50016_.m_49966_();
    private BlockPos startPos = BlockPos.f_121853_;
    private int time;

    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) { super(type, level); }

    public BlockState m_31980_() { return blockState; }
    public void m_31959_(BlockPos pos) { startPos = pos; }
    public BlockPos m_31978_() { return startPos; }

    @Override public void m_8119_() { super.m_8119_(); time++; }

    @Override protected void m_8097_() { }
    @Override protected void m_7380_(CompoundTag t) { t.m_128365_("BlockState", NbtUtils.m_129202_(blockState)); t.m_128405_("Time", time); }
    @Override protected void m_7378_(CompoundTag t) {
        if (t.m_128441_("BlockState")) blockState = BuiltInRegistries.f_256975_.get(new ResourceLocation(t.m_128469_("BlockState").m_128461_("Name"))).m_49966_();
        time = t.m_128451_("Time");
    }
}
