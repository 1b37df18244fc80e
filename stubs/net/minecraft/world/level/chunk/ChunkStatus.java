// Stand-in for Minecraft's net.minecraft.world.level.chunk.ChunkStatus.
package net.minecraft.world.level.chunk;

public class ChunkStatus {
    public static final ChunkStatus f_62326_ = new ChunkStatus();
}
