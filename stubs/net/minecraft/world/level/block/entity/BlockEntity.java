// Stand-in for Minecraft's net.minecraft.world.level.block.entity.BlockEntity.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    protected Level f_58857_;
    protected Level level;
    protected final BlockPos f_58858_;
    protected final BlockPos worldPosition;
    private BlockState blockState;
    private boolean removed;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.f_58858_ = this.worldPosition = pos.m_7949_();
        this.blockState = state;
    }

    public Level m_58904_() { return f_58857_; }

    public Level getLevel() { return m_58904_(); }

    public void m_142339_(Level level) { this.f_58857_ = this.level = level; }

    public BlockPos m_58899_() { return f_58858_; }

    public BlockState m_58900_() { return blockState; }

    public void m_155250_(BlockState state) { this.blockState = state; }

    public BlockEntityType<?> m_58903_() { return type; }

    /**
     * Does nothing in this stub; Minecraft's version marks the chunk as needing a save and updates
     * neighbours' comparator output.
     */
    public void m_6596_() {}

    public void setChanged() { m_6596_(); }

    public boolean m_58901_() { return removed; }

    public void m_7651_() { removed = true; }

    public void m_142466_(CompoundTag tag) { load(tag); }

    public void load(CompoundTag tag) {}

    protected void m_183515_(CompoundTag tag) { saveAdditional(tag); }

    protected void saveAdditional(CompoundTag tag) {}

    public CompoundTag m_5995_() { return new CompoundTag(); }

    public Packet<ClientGamePacketListener> m_58483_() { return null; }
}
