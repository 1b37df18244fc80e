// Stand-in for Minecraft's net.minecraft.server.level.ServerChunkCache: no chunk tracking; removal does nothing.
package net.minecraft.server.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.chunk.ChunkSource;

public class ServerChunkCache extends ChunkSource {
    public void m_8443_(Entity entity) {}
}
