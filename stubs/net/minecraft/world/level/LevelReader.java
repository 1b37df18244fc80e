// Stand-in for Minecraft's net.minecraft.world.level.LevelReader.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;

public interface LevelReader extends BlockAndTintGetter {
    boolean m_5776_();

    /**
     * Every position counts as loaded here; Minecraft asks its chunk source.
     */
    default boolean m_46749_(BlockPos pos) { return true; }

    default boolean m_46805_(BlockPos pos) { return true; }

    int m_46803_(BlockPos pos);

    default int getMaxLocalRawBrightness(BlockPos pos) { return m_46803_(pos); }

    /** True where no non-air block stands above pos in the stored blocks. */
    boolean m_45527_(BlockPos pos);

    int m_6924_(Heightmap.Types type, int x, int z);

    default BlockPos m_5452_(Heightmap.Types type, BlockPos pos) { return new BlockPos(pos.m_123341_(), m_6924_(type, pos.m_123341_(), pos.m_123343_()), pos.m_123343_()); }

    ChunkAccess m_6522_(int x, int z, ChunkStatus status, boolean create);

    default ChunkAccess m_6325_(int x, int z) { return m_6522_(x, z, ChunkStatus.f_62326_, true); }
}
