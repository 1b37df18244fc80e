// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkSource;

public class ClientLevel extends Level {
    private final ChunkSource chunkSource = new ChunkSource() {};

    public ClientLevel(ResourceKey<Level> dimension) { super(dimension, true); }
    @Override
    public ChunkSource m_7726_() { return chunkSource; }
    @Override
    public MinecraftServer m_7654_() { return null; }

    public float m_104811_(float partialTick) { return 0f; }

    /** The host keeps this level's time in step with the server's, as the game's time packet does. */
    public void setGameTime(long time) { gameTime = time; }
    public void setDayTime(long time) { dayTime = time; }
}
