// Stand-in for Minecraft's net.minecraft.world.level.chunk.LevelChunkSection: a view of one 16-cube of a level.
package net.minecraft.world.level.chunk;

import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private final Level level;
    private final int x0, y0, z0;

    LevelChunkSection(Level level, int cx, int sy, int cz) { this.level = level; x0 = cx << 4; y0 = sy << 4; z0 = cz << 4; }

    public BlockState m_62982_(int x, int y, int z) { return level.m_8055_(new BlockPos(x0 + x, y0 + y, z0 + z)); }

    public boolean m_188008_() { return !m_63002_(s -> !s.m_60795_()); }

    /**
     * Exact scan of all 4096 blocks; Minecraft's palette check can report absent states.
     */
    public boolean m_63002_(Predicate<BlockState> test) {
        for (int y = 0; y < 16; y++) for (int z = 0; z < 16; z++) for (int x = 0; x < 16; x++) if (test.test(m_62982_(x, y, z))) return true;
        return false;
    }
}
