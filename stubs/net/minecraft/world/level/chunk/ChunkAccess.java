// Stand-in for Minecraft's net.minecraft.world.level.chunk.ChunkAccess: a view of one 16x16 column of a level.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class ChunkAccess {
    protected final Level level;
    private final ChunkPos pos;

    protected ChunkAccess(Level level, int x, int z) { this.level = level; this.pos = new ChunkPos(x, z); }

    public ChunkPos m_7697_() { return pos; }

    public BlockState m_8055_(BlockPos p) { return level.m_8055_(p); }

    /**
     * A new view per call; Minecraft returns the chunk's stored section.
     */
    public LevelChunkSection m_183278_(int index) { return new LevelChunkSection(level, pos.f_45578_, index + level.m_151560_(), pos.f_45579_); }
}
