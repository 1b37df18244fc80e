// Stand-in for Minecraft's net.minecraft.world.level.chunk.LevelChunk.
package net.minecraft.world.level.chunk;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class LevelChunk extends ChunkAccess {
    public LevelChunk(Level level, int x, int z) { super(level, x, z); }

    public Level m_62953_() { return level; }

    /**
     * Fresh map from the level's list, not the chunk's own map.
     */
    public Map<BlockPos, BlockEntity> m_62954_() {
        Map<BlockPos, BlockEntity> out = new LinkedHashMap<>();
        for (BlockEntity be : level.blockEntityList()) {
            BlockPos p = be.m_58899_();
            if (p.m_123341_() >> 4 == m_7697_().f_45578_ && p.m_123343_() >> 4 == m_7697_().f_45579_) out.put(p, be);
        }
        return out;
    }
}
