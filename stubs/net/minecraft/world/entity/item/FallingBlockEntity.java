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
import net.minecraft.world.level.block.FallingBlock;
import net.minecraft.world.level.block.state.BlockState;

public class FallingBlockEntity extends Entity {
    private BlockState blockState = Blocks.f_50016_.m_49966_();
    private BlockPos startPos = BlockPos.f_121853_;
    private int time;

    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) { super(type, level); }

    public BlockState m_31980_() { return blockState; }
    public void m_31959_(BlockPos pos) { startPos = pos; }
    public BlockPos m_31978_() { return startPos; }

    /** Falls a block a tick onto the first block falling blocks cannot pass, is placed there and calls onLand. */
    @Override public void m_8119_() {
        super.m_8119_(); time++;
        Level level = m_9236_();
        BlockPos p = m_20183_();
        if (level.f_46443_ || m_213877_()) return;
        // Moves a whole block per tick with no velocity, unlike Minecraft's gravity-driven fall.
        if (p.m_123342_() > level.m_141937_() && FallingBlock.m_53241_(level.m_8055_(p.m_7495_()))) { m_6034_(m_20185_(), m_20186_() - 1, m_20189_()); return; }
        BlockState landed = level.m_8055_(p);
        level.m_46597_(p, blockState);
        if (blockState.m_60734_() instanceof FallingBlock fb) fb.m_48792_(level, p, blockState, landed, this);
        m_146870_();
    }

    @Override protected void m_8097_() { }
    @Override protected void m_7380_(CompoundTag t) { t.m_128365_("BlockState", NbtUtils.m_129202_(blockState)); t.m_128405_("Time", time); }
    @Override protected void m_7378_(CompoundTag t) {
        // Only the block name is read, so properties fall back to defaults, while Minecraft
        // restores the full saved state.
        if (t.m_128441_("BlockState")) blockState = BuiltInRegistries.f_256975_.get(new ResourceLocation(t.m_128469_("BlockState").m_128461_("Name"))).m_49966_();
        time = t.m_128451_("Time");
    }
}
