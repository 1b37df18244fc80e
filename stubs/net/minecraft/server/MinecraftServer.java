// Stand-in for Minecraft's net.minecraft.server.MinecraftServer: levels by key (the overworld made at once), game rules,
// players, tick count and queued work. tickServer() is one server tick; saveAll() writes the levels' saved data.
package net.minecraft.server;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class MinecraftServer {
    private final File worldFolder;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final GameRules gameRules = new GameRules();
    private final PlayerList playerList = new PlayerList();
    private final Scoreboard scoreboard = new Scoreboard();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final Deque<Runnable> tasks = new ArrayDeque<>();
    private int tickCount;

    public MinecraftServer(File worldFolder) {
        this.worldFolder = worldFolder;
        createLevel(Level.f_46428_);
    }

    public File getWorldFolder() { return worldFolder; }

    /** Host side: makes (or returns) the level of that key. */
    public ServerLevel createLevel(ResourceKey<Level> key) { return levels.computeIfAbsent(key, k -> new ServerLevel(this, k)); }

    public ServerLevel m_129783_() { return levels.get(Level.f_46428_); }

    public Iterable<ServerLevel> m_129785_() { return new ArrayList<>(levels.values()); }

    public GameRules m_129900_() { return gameRules; }

    public int m_129921_() { return tickCount; }

    public PlayerList m_6846_() { return playerList; }

    public Scoreboard getScoreboard() { return scoreboard; }

    public ServerAdvancementManager m_129889_() { return advancements; }

    /** Queues work that runs after the current tick. */
    public synchronized void execute(Runnable r) { tasks.add(r); }

    /** One server tick: ServerTickEvent START, each level (LevelTickEvent around it), ServerTickEvent END, then queued work. */
    public void tickServer(BooleanSupplier hasTime) {
        tickCount++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        for (ServerLevel level : m_129785_()) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.START, level));
            level.m_8793_(hasTime);
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.END, level));
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
        runQueuedTasks();
    }

    /** Runs the queued work (and work queued while running it). */
    public void runQueuedTasks() {
        while (true) {
            Runnable r;
            synchronized (this) { r = tasks.poll(); }
            if (r == null) break;
            r.run();
        }
    }

    /** Writes every level's dirty saved data under the world folder. */
    public void saveAll() { for (ServerLevel level : m_129785_()) level.m_8895_().m_78151_(); }
}
