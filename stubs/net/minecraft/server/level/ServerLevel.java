// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel: the server's Level. tick() runs game time, due
// scheduled ticks, random ticks, block entity tickers and every entity.
package net.minecraft.server.level;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.ticks.LevelTicks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final ServerChunkCache chunkSource = new ServerChunkCache();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
        var id = dimension.m_135782_();
        File dir = dimension == f_46428_ ? server.getWorldFolder() : new File(server.getWorldFolder(), "dimensions/" + id.m_135827_() + "/" + id.m_135815_());
        this.dataStorage = new DimensionDataStorage(new File(dir, "data"));
    }

    @Override public MinecraftServer m_7654_() { return server; }

    @Override public ServerLevel m_6018_() { return this; }

    @Override public ServerChunkCache m_7726_() { return chunkSource; }

    public DimensionDataStorage m_8895_() { return dataStorage; }

    public Scoreboard m_6188_() { return server.getScoreboard(); }

    public long m_7328_() { return 0L; }

    /**
     * This and sendParticles below send nothing and return 0; Minecraft's sendParticles returns
     * how many players it reached.
     */
    public int m_8767_(ParticleOptions particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) { return 0; }

    public int sendParticles(ParticleOptions particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) { return 0; }

    public boolean m_8624_(ServerPlayer player, ParticleOptions particle, boolean force, double x, double y, double z, int count, double dx, double dy, double dz, double speed) { return false; }

    public boolean m_8602_(int chunkX, int chunkZ, boolean forced) { return true; }

    public void m_8606_(int clearTime, int rainTime, boolean raining, boolean thundering) {
        this.raining = raining;
        this.thundering = thundering;
    }

    @Override
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entityList()) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    public Entity m_8791_(UUID id) { return byUuid(id); }

    public Iterable<Entity> m_8583_() { return entityList(); }

    public <T extends Entity> List<? extends T> m_143280_(EntityTypeTest<Entity, T> test, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entityList()) { T t = test.m_141992_(e); if (t != null && filter.test(t)) out.add(t); }
        return out;
    }

    /** One game tick of this level (the host fires LevelTickEvent around it). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void m_8793_(BooleanSupplier hasTime) {
        gameTime++;
        // Day time advances every tick whatever the doDaylightCycle rule says; Minecraft checks
        // that rule first.
        dayTime++;
        for (LevelTicks.Scheduled<Block> t : m_183326_().takeDue(gameTime)) {
            BlockState st = m_8055_(t.pos());
            if (st.m_60713_(t.type())) t.type().m_213897_(st, this, t.pos(), f_46441_);
        }
        // Due fluid ticks are taken off and dropped without running, unlike Minecraft, which ticks
        // the fluid.
        getFluidTicks().takeDue(gameTime);
        for (BlockPos p : storedBlocks()) {
            BlockState st = m_8055_(p);
            // Each stored block gets a random tick with chance 3 in 4096, the rate of Minecraft's
            // default randomTickSpeed of 3 per 16x16x16 section; the game rule itself is not read.
            if (st.m_60734_().m_6724_(st) && f_46441_.m_188503_(4096) < 3) st.m_60734_().m_213898_(st, this, p, f_46441_);
        }
        for (BlockEntity be : blockEntityList()) {
            if (be.m_58901_()) continue;
            BlockState st = be.m_58900_();
            if (st.m_60734_() instanceof EntityBlock eb) {
                BlockEntityTicker ticker = eb.m_142354_(this, st, be.m_58903_());
                if (ticker != null) ticker.m_155252_(this, be.m_58899_(), st, be);
            }
        }
        for (Entity e : entityList()) {
            if (e.m_213877_()) continue;
            if (e instanceof Player p) MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, p));
            e.m_8119_();
            if (e instanceof Player p) MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p));
        }
        pruneEntities();
    }
}
