// Stand-in for Minecraft's net.minecraft.world.level.chunk.ChunkSource: every chunk counts as loaded.
package net.minecraft.world.level.chunk;

public abstract class ChunkSource {
    public boolean m_5563_(int x, int z) { return true; }
}
