// Stand-in for Minecraft's net.minecraft.world.level.Level: entities, block states by position (air where unset),
// block entities, game and day time, random, game rules, scheduled ticks. No physics and no light engine.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.entity.LevelEntityGetter;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.ticks.LevelTicks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> f_46428_ = key("overworld");
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    public final RandomSource random = f_46441_;
    public final boolean f_46443_;
    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private final Map<Long, TreeMap<Integer, BlockState>> columns = new HashMap<>();
    private final Map<BlockPos, BlockState> lightSources = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final LevelTicks<Block> blockTicks = new LevelTicks<>();
    private final LevelTicks<Fluid> fluidTicks = new LevelTicks<>();
    private final GameRules ownRules = new GameRules();
    private final net.minecraft.world.level.dimension.DimensionType dimensionType = new net.minecraft.world.level.dimension.DimensionType();
    private static final RegistryAccess REGISTRIES = RegistryAccess.m_206197_(BuiltInRegistries.REGISTRY);
    private DamageSources damageSources;
    private int updateDepth;
    protected long gameTime, dayTime;
    protected boolean raining, thundering;
    public Difficulty difficulty = Difficulty.NORMAL;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.f_46443_ = this.isClientSide = clientSide;
    }

    public static ResourceKey<Level> key(String path) {
        return ResourceKey.m_135785_(ResourceKey.m_135788_(new ResourceLocation("dimension")), new ResourceLocation(path));
    }

    @Override public boolean m_5776_() { return f_46443_; }

    public ResourceKey<Level> m_46472_() { return dimension; }

    public ResourceKey<Level> dimension() { return m_46472_(); }

    public net.minecraft.world.level.dimension.DimensionType m_6042_() { return dimensionType; }

    public RegistryAccess m_9598_() { return REGISTRIES; }

    public DamageSources m_269111_() {
        if (damageSources == null) damageSources = new DamageSources(m_9598_());
        return damageSources;
    }

    public GameRules m_46469_() { MinecraftServer s = m_7654_(); return s != null ? s.m_129900_() : ownRules; }

    @Override public RandomSource m_213780_() { return f_46441_; }

    @Override public long m_46467_() { return gameTime; }

    public long getDayTime() { return dayTime; }

    /**
     * Day here depends on dayTime alone, with night from 13000 up to 23000; Minecraft derives it
     * from sky darkening, which also weighs rain and thunder.
     */
    public boolean m_46461_() { long t = dayTime % 24000; return t < 13000 || t >= 23000; }

    public boolean m_46462_() { return !m_46461_(); }

    public boolean m_46470_() { return thundering; }

    /**
     * Rain and thunder levels jump between 0 and 1 here; Minecraft blends the old and new level by
     * the partial tick.
     */
    public float m_46722_(float partial) { return raining ? 1 : 0; }

    public float m_46661_(float partial) { return thundering ? 1 : 0; }

    /**
     * Linear here, so dayTime 6000 gives 0 and 18000 gives 0.5; Minecraft eases the same fraction
     * with a cosine term.
     */
    public float m_46490_(float partial) {
        double d = ((dayTime % 24000) / 24000.0 - 0.25) % 1.0;
        if (d < 0) d += 1;
        return (float) d;
    }

    @Override public Difficulty m_46791_() { return difficulty; }

    /**
     * Position is ignored here; Minecraft also weighs time spent in the chunk, the day count and
     * the moon phase.
     */
    @Override public DifficultyInstance m_6436_(BlockPos pos) { return new DifficultyInstance(m_46791_()); }

    // ---- blocks ----
    private static long col(int x, int z) { return (long) x << 32 | (z & 0xFFFFFFFFL); }

    /**
     * Unset positions give plain air here, outside the build height too; Minecraft gives void air
     * outside it.
     */
    @Override
    public BlockState m_8055_(BlockPos pos) {
        TreeMap<Integer, BlockState> c = columns.get(col(pos.m_123341_(), pos.m_123343_()));
        BlockState s = c == null ? null : c.get(pos.m_123342_());
        return s == null ? Blocks.f_50016_.m_49966_() : s;
    }

    /** Stores the state; on the server calls onRemove on the old state, makes the block entity, calls onPlace on the
     *  new state and updateShape on the neighbours (unless flag 16). */
    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (m_151570_(pos)) return false;
        BlockPos p = pos.m_7949_();
        BlockState old = m_8055_(p);
        if (old == state) return false;
        long k = col(p.m_123341_(), p.m_123343_());
        if (state.m_60795_()) {
            TreeMap<Integer, BlockState> c = columns.get(k);
            if (c != null) { c.remove(p.m_123342_()); if (c.isEmpty()) columns.remove(k); }
        } else columns.computeIfAbsent(k, x -> new TreeMap<>()).put(p.m_123342_(), state);
        if (state.m_60791_() > 0) lightSources.put(p, state); else lightSources.remove(p);
        if (!f_46443_) {
            old.m_60734_().m_6810_(old, this, p, state, false);
            if (m_8055_(p) != state) return true;
            if (state.m_155947_() && !blockEntities.containsKey(p) && state.m_60734_() instanceof net.minecraft.world.level.block.EntityBlock eb) {
                BlockEntity be = eb.m_142194_(p, state);
                if (be != null) m_151523_(be);
            }
            state.m_60734_().m_6807_(state, this, p, old, false);
            // Flag 1 is ignored here: no neighbour gets neighborChanged, unlike Minecraft. Only
            // shape updates run, and at most 512 nest.
            if ((flags & 16) == 0 && updateDepth < 512) {
                updateDepth++;
                try {
                    for (Direction d : Direction.values()) {
                        BlockPos n = p.m_121945_(d);
                        BlockState ns = m_8055_(n);
                        if (ns.m_60795_()) continue;
                        BlockState upd = ns.m_60734_().m_7417_(ns, d.m_122424_(), state, this, n, p);
                        // A neighbour turned to air by its shape update is just cleared here,
                        // without drops; Minecraft destroys it with drops unless flag 32 is set.
                        if (upd != ns) m_7731_(n, upd, flags & ~32);
                    }
                } finally {
                    updateDepth--;
                }
            }
        }
        BlockEntity be = blockEntities.get(p);
        if (be != null) be.m_155250_(state);
        return true;
    }

    public boolean m_46597_(BlockPos pos, BlockState state) { return m_7731_(pos, state, 3); }

    /**
     * The moving argument is ignored here; Minecraft adds flag 64 when it is true.
     */
    @Override
    public boolean m_7471_(BlockPos pos, boolean moving) { return m_7731_(pos, m_6425_(pos).m_76188_(), 3); }

    @Override
    public boolean m_46953_(BlockPos pos, boolean drop, Entity breaker) {
        BlockState st = m_8055_(pos);
        if (st.m_60795_()) return false;
        // The tool given to the loot table is the breaker's main-hand item, and drops appear at
        // the block centre; Minecraft passes an empty tool and offsets drops a little at random.
        if (drop && !f_46443_ && this instanceof net.minecraft.server.level.ServerLevel sl) {
            LootParams.Builder b = new LootParams.Builder(sl);
            if (breaker != null) b.m_287286_(LootContextParams.f_81455_, breaker);
            b.m_287286_(LootContextParams.f_81463_, breaker instanceof net.minecraft.world.entity.LivingEntity le ? le.m_21205_() : ItemStack.f_41583_);
            for (ItemStack s : st.m_60734_().m_49635_(st, b))
                if (!s.m_41619_()) m_7967_(new ItemEntity(this, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, s));
        }
        return m_7731_(pos, m_6425_(pos).m_76188_(), 3);
    }

    /**
     * Does nothing here; a Minecraft server sends the change to clients.
     */
    public void m_7260_(BlockPos pos, BlockState old, BlockState now, int flags) {}

    @Override public boolean m_45527_(BlockPos pos) {
        TreeMap<Integer, BlockState> c = columns.get(col(pos.m_123341_(), pos.m_123343_()));
        return c == null || c.higherKey(pos.m_123342_()) == null;
    }

    /** Plain light: block light, each light source's emission less one a block of (taxicab) distance, or sky light
     *  where the sky is seen (15 by day, 4 by night). */
    @Override public int m_46803_(BlockPos pos) {
        // Light here passes through blocks without loss; Minecraft's light engine stops it at
        // opaque blocks.
        int light = m_45527_(pos) ? (m_46461_() ? 15 : 4) : 0;
        for (Map.Entry<BlockPos, BlockState> e : lightSources.entrySet()) {
            BlockPos q = e.getKey();
            int d = Math.abs(q.m_123341_() - pos.m_123341_()) + Math.abs(q.m_123342_() - pos.m_123342_()) + Math.abs(q.m_123343_() - pos.m_123343_());
            light = Math.max(light, e.getValue().m_60791_() - d);
        }
        return light;
    }

    /**
     * The heightmap type is ignored here, so every type gives the top stored block plus one;
     * Minecraft's types each skip different blocks.
     */
    @Override public int m_6924_(Heightmap.Types type, int x, int z) {
        TreeMap<Integer, BlockState> c = columns.get(col(x, z));
        return c == null ? m_141937_() : c.lastKey() + 1;
    }

    /**
     * A fresh chunk view is built on every call, whatever status or create say; Minecraft returns
     * its loaded chunk, or null when create is false and none is ready.
     */
    @Override public ChunkAccess m_6522_(int x, int z, ChunkStatus status, boolean create) { return new LevelChunk(this, x, z); }

    public abstract ChunkSource m_7726_();

    /** All stored (non-air) block positions, for the host's random ticks. */
    public List<BlockPos> storedBlocks() {
        List<BlockPos> out = new ArrayList<>();
        columns.forEach((k, c) -> c.keySet().forEach(y -> out.add(new BlockPos((int) (k >> 32), y, (int) (long) k))));
        return out;
    }

    @Override
    public BlockHitResult m_45547_(ClipContext ctx) {
        Vec3 from = ctx.m_45702_(), to = ctx.m_45693_(), d = to.m_82546_(from);
        double len = d.m_82553_();
        int steps = (int) Math.ceil(len * 4);
        BlockPos prev = BlockPos.m_274446_(from);
        // The ray is sampled four times per block, so it can miss a block whose corner it only
        // clips, and a hit reports the sample point; Minecraft walks every crossed block and
        // reports the exact face crossing.
        for (int i = 0; i <= steps; i++) {
            Vec3 v = steps == 0 ? from : from.m_82549_(d.m_82490_(i / (double) steps));
            BlockPos p = BlockPos.m_274446_(v);
            if (ctx.hits(m_8055_(p))) {
                // The face entered through, from the step between the last free block and this one.
                Direction face = p.m_123341_() != prev.m_123341_() ? (p.m_123341_() > prev.m_123341_() ? Direction.WEST : Direction.EAST)
                        : p.m_123342_() != prev.m_123342_() ? (p.m_123342_() > prev.m_123342_() ? Direction.DOWN : Direction.UP)
                        : p.m_123343_() != prev.m_123343_() ? (p.m_123343_() > prev.m_123343_() ? Direction.NORTH : Direction.SOUTH) : Direction.UP;
                return new BlockHitResult(v, face, p, i == 0);
            }
            prev = p;
        }
        // A miss reports face UP here; Minecraft uses the direction nearest to the ray.
        return BlockHitResult.m_82426_(to, Direction.UP, BlockPos.m_274446_(to));
    }

    // ---- block entities ----
    @Override public BlockEntity m_7702_(BlockPos pos) { return blockEntities.get(pos); }

    public void m_151523_(BlockEntity be) {
        BlockPos p = be.m_58899_().m_7949_();
        be.m_142339_(this);
        BlockEntity old = blockEntities.put(p, be);
        if (old != null && old != be) old.m_7651_();
    }

    public void m_46747_(BlockPos pos) { BlockEntity be = blockEntities.remove(pos); if (be != null) be.m_7651_(); }

    public void removeBlockEntity(BlockPos pos) { m_46747_(pos); }

    public List<BlockEntity> blockEntityList() { return new ArrayList<>(blockEntities.values()); }

    // ---- ticks ----
    @Override public LevelTicks<Block> m_183326_() { return blockTicks; }

    public LevelTicks<Fluid> getFluidTicks() { return fluidTicks; }

    @Override public void m_186460_(BlockPos pos, Block block, int delay) { blockTicks.schedule(pos.m_7949_(), block, gameTime + delay); }

    @Override public void m_186469_(BlockPos pos, Fluid fluid, int delay) { fluidTicks.schedule(pos.m_7949_(), fluid, gameTime + delay); }

    // ---- entities ----
    @Override
    public boolean m_7967_(Entity e) {
        if (e == null || e.m_213877_()) return false;
        if (entities.containsKey(e.m_20148_())) return false;
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(e, this, false))) return false;
        entities.put(e.m_20148_(), e);
        e.onAddedToWorld();
        return true;
    }

    /** Drops entities that were removed since the last call. */
    /** Drops removed entities; each one leaving posts EntityLeaveLevelEvent. */
    protected void pruneEntities() {
        List<Entity> gone = new ArrayList<>();
        entities.values().removeIf(e -> e.m_213877_() && gone.add(e));
        for (Entity e : gone) { e.onRemovedFromWorld(); net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.EntityLeaveLevelEvent(e, this)); }
    }

    public List<Entity> entityList() { pruneEntities(); return new ArrayList<>(entities.values()); }

    public Entity m_6815_(int id) {
        for (Entity e : entities.values()) if (e.m_19879_() == id && !e.m_213877_()) return e;
        return null;
    }

    protected Entity byUuid(UUID id) { Entity e = entities.get(id); return e == null || e.m_213877_() ? null : e; }

    public LevelEntityGetter<Entity> m_142646_() { return new LevelEntityGetter<>(entityList()); }

    private static boolean overlaps(AABB a, AABB b) {
        return a.f_82288_ < b.f_82291_ && a.f_82291_ > b.f_82288_ && a.f_82289_ < b.f_82292_ && a.f_82292_ > b.f_82289_ && a.f_82290_ < b.f_82293_ && a.f_82293_ > b.f_82290_;
    }

    @Override
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entityList())
            if (type.isInstance(e) && overlaps(e.m_20191_(), box) && filter.test(type.cast(e))) out.add(type.cast(e));
        return out;
    }

    @Override
    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entityList()) if (e != except && overlaps(e.m_20191_(), box) && filter.test(e)) out.add(e);
        return out;
    }

    @Override
    public List<? extends Player> m_6907_() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entityList()) if (e instanceof Player p) out.add(p);
        return out;
    }

    // ---- sound, particles, events: nothing happens ----
    public void m_6263_(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    /**
     * Sounds and entity events do nothing here; a Minecraft server sends them to nearby players.
     */
    public void playSound(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    public void m_6269_(Player player, Entity at, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    public void m_7605_(Entity e, byte event) {}
}
