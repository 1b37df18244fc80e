/*
 * Keeps, for each 16-block section of the current client level, a byte field of chamfer distances
 * from every block to the nearest block tagged ModBlockTags.VOID, and turns it into a 0..1
 * strength for strengthAt callers. A lookup that misses queues the section key. The END phase of
 * each client tick drains a few queued keys through computeSection, stores the results in
 * SECTIONS, and passes changed sections' coordinates to m_109770_ on mc.f_91060_ at a bounded
 * rate. Chunk events and onSourceChanged requeue cached sections a change can reach, and a level
 * switch or unload clears all state.
 */
package com.weldelio.client;

import com.weldelio.registry.ModBlockTags;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side per-section field of distances to nearby void blocks,
 * used only for renderer tinting on nearby terrain.
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VoidBleedTint {
    /**
     * Tint reaches FADE face steps of STEP distance units each, so the cutoff FADE * STEP is 24
     * and a block 8 face steps from void gets strength 0.
     */
    private static final int FADE = 8;
    private static final int STEP = 3;
    /**
     * Blocks of context read beyond each face of the section, so distances see void in
     * neighbouring sections; SPAN is 16 + 2 * 8 = 32, a 32768-byte window.
     */
    private static final int PAD = 8;
    private static final int SPAN = 16 + PAD * 2;
    private static final int CELLS = 16 * 16 * 16;
    /**
     * Marks no void within reach; as the largest positive byte it survives masking with 0xFF as
     * 127, and prev caps real distances at 126, so it loses every min against one.
     */
    private static final byte UNKNOWN = (byte) 127;
    /**
     * Shared result for sections with no void in their window; drain tests it by identity and it
     * is stored under many keys, so it must never be modified.
     */
    private static final byte[] EMPTY_FIELD = new byte[CELLS];

    static {
        Arrays.fill(EMPTY_FIELD, UNKNOWN);
    }

    /**
     * Cache cap: drain calls evict only while SECTIONS holds more than this many entries.
     */
    private static final int MAX_SECTIONS = 16384;
    private static final int EVICT_CHUNK_RADIUS = 24;
    private static final int EVICT_PER_PASS = 512;
    /**
     * Per-tick limits for drain: at most 3 sections, stopping early once 4 ms have passed, checked
     * after each stored section, so the last computation can overrun the budget.
     */
    private static final int COMPUTE_PER_TICK = 3;
    private static final long COMPUTE_BUDGET_NS = 4_000_000L;
    /**
     * flushDirty forwards at most 8 sections per tick; MAX_PENDING caps the pending queue and
     * twice it caps DIRTY, with further keys dropped.
     */
    private static final int DIRTY_PER_TICK = 8;
    private static final int MAX_PENDING = 4096;

    /**
     * Cached fields keyed by pack; a ConcurrentHashMap read without LOCK, while PENDING,
     * PENDING_SET and DIRTY are only touched inside synchronized (LOCK).
     */
    private static final Map<Long, byte[]> SECTIONS = new ConcurrentHashMap<>();
    private static final Object LOCK = new Object();
    private static final ArrayDeque<Long> PENDING = new ArrayDeque<>();
    /**
     * Mirror of PENDING for constant-time duplicate checks; each key is in both or in neither.
     */
    private static final Set<Long> PENDING_SET = new HashSet<>();
    private static final ArrayDeque<Long> DIRTY = new ArrayDeque<>();

    /**
     * Level whose data SECTIONS holds; a mismatch with the current level triggers reset.
     */
    private static ClientLevel lastLevel;
    private static int evictCd;
    /**
     * Lazily allocated 32-cube buffers reused by every computeSection call; the field it returns
     * is a fresh array, never one of these.
     */
    private static byte[] SCRATCH_PAD;
    private static byte[] SCRATCH_TMP;

    private VoidBleedTint() {
    }

    /**
     * Maps the cached distance d linearly to (24 - d) / 24: d = 6 gives 0.75 and a void block (d =
     * 0) gives 1. A missing section queues its key and returns 0, so new terrain reads no tint
     * until a later tick fills the cache; UNKNOWN cells fall under d >= 24.
     */
    public static float strengthAt(BlockPos pos) {
        if (pos == null) {
            return 0.0f;
        }
        // Arithmetic shift floors negative coordinates, so x = -1 falls in section -1, not 0.
        long key = pack(pos.m_123341_() >> 4, pos.m_123342_() >> 4, pos.m_123343_() >> 4);
        byte[] field = SECTIONS.get(key);
        if (field == null) {
            queue(key);
            return 0.0f;
        }
        int d = field[localIndex(pos)] & 0xFF;
        int max = FADE * STEP;
        if (d >= max) {
            return 0.0f;
        }
        return (float) (max - d) / max;
    }

    // Section key: x in the top 22 bits, then 20 bits of y, then 22 bits of z.
    private static long pack(int sx, int sy, int sz) {
        // sy and sz are masked to their widths so their sign bits cannot spread into higher
        // fields; sx needs no mask because its low 42 bits are zero after the shift, and XOR acts
        // as OR since the fields never overlap.
        return (((long) sx) << 42) ^ (((long) sy & 0xFFFFFL) << 22) ^ ((long) sz & 0x3FFFFFL);
    }

    private static int unpackX(long k) {
        return (int) (k >> 42);
    }

    private static int unpackY(long k) {
        // Sign-extends the 20-bit field by hand: for sy = -1 the field holds 0xFFFFF, which is at
        // least 1 << 19, and subtracting 1 << 20 gives -1 back.
        int y = (int) ((k >>> 22) & 0xFFFFFL);
        if (y >= 1 << 19) {
            y -= 1 << 20;
        }
        return y;
    }

    private static int unpackZ(long k) {
        // Same sign extension for the 22-bit z field.
        int z = (int) (k & 0x3FFFFFL);
        if (z >= 1 << 21) {
            z -= 1 << 22;
        }
        return z;
    }

    private static void queue(long key) {
        synchronized (LOCK) {
            // Duplicates and keys past 4096 pending are dropped; a dropped key is queued again by
            // the next strengthAt miss.
            if (PENDING_SET.size() < MAX_PENDING && PENDING_SET.add(key)) {
                PENDING.add(key);
            }
        }
    }

    /**
     * Layout x * 256 + y * 16 + z, the same order in which computeSection fills its out array.
     */
    private static int localIndex(BlockPos pos) {
        return ((pos.m_123341_() & 15) << 8) | ((pos.m_123342_() & 15) << 4) | (pos.m_123343_() & 15);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        // Catches level changes even without a load or unload event; reset runs before the null
        // check, so leaving a world also clears the cache.
        if (lastLevel != mc.f_91073_) {
            reset(mc.f_91073_);
        }
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            return;
        }
        drain(mc);
        flushDirty(mc);
    }

    @SubscribeEvent
    public static void onLevelLoad(LevelEvent.Load event) {
        // A repeated load of the level already tracked keeps the cache.
        if (event.getLevel() instanceof ClientLevel level && lastLevel != level) {
            reset(level);
        }
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        if (event.getLevel() == lastLevel) {
            reset(null);
        }
    }

    /**
     * Drops every cached field and queued key and adopts level as tracked; null leaves nothing
     * tracked until the next tick or load.
     */
    private static void reset(ClientLevel level) {
        SECTIONS.clear();
        synchronized (LOCK) {
            PENDING.clear();
            PENDING_SET.clear();
            DIRTY.clear();
        }
        lastLevel = level;
    }

    private static void drain(Minecraft mc) {
        var level = mc.f_91073_;
        if (level == null) {
            return;
        }
        // Eviction starts only over MAX_SECTIONS, and evict itself scans at most once per 21
        // calls.
        if (SECTIONS.size() > MAX_SECTIONS) {
            evict(mc);
        }
        int budget = COMPUTE_PER_TICK;
        long deadline = System.nanoTime() + COMPUTE_BUDGET_NS;
        while (budget-- > 0) {
            Long boxed;
            // The key leaves PENDING and PENDING_SET in one critical section, so queue can accept
            // it again at once.
            synchronized (LOCK) {
                boxed = PENDING.poll();
                if (boxed != null) {
                    PENDING_SET.remove(boxed);
                }
            }
            if (boxed == null) {
                break;
            }
            long key = boxed;
            int sx = unpackX(key);
            int sy = unpackY(key);
            int sz = unpackZ(key);
            // A key whose column fails this check is dropped without requeueing; a later
            // strengthAt miss brings it back.
            if (!level.m_7726_().m_5563_(sx, sz)) {
                continue;
            }
            byte[] field = computeSection(level, sx, sy, sz);
            // null means a surrounding column failed inside computeSection; nothing is cached, so
            // lookups keep returning 0 and requeueing.
            if (field == null) {
                continue;
            }
            // A new void-free section needs no re-render, while a new field with void nearby, or
            // any field whose contents changed, is marked dirty; comparing contents skips
            // re-renders when a recompute yields the same distances.
            byte[] old = SECTIONS.put(key, field);
            if (old == null) {
                if (field != EMPTY_FIELD) {
                    markDirty(key);
                }
            } else if (!Arrays.equals(old, field)) {
                markDirty(key);
            }
            if (System.nanoTime() > deadline) {
                break;
            }
        }
    }

    private static void markDirty(long key) {
        synchronized (LOCK) {
            if (DIRTY.size() < MAX_PENDING * 2) {
                DIRTY.add(key);
            }
        }
    }

    /**
     * A call during cooldown only counts down; a scan resets the counter to 20 and removes up to
     * 512 sections whose column lies more than 24 chunks horizontally from the player, ignoring y.
     * Example: player in chunk (0, 0), a section at (20, 15) gives 400 + 225 = 625 > 576 and is
     * removed.
     */
    private static void evict(Minecraft mc) {
        if (evictCd > 0) {
            evictCd--;
            return;
        }
        evictCd = 20;
        if (mc.f_91074_ == null) {
            return;
        }
        int px = mc.f_91074_.m_20183_().m_123341_() >> 4;
        int pz = mc.f_91074_.m_20183_().m_123343_() >> 4;
        int limit = EVICT_CHUNK_RADIUS * EVICT_CHUNK_RADIUS;
        // Removing through the key-set iterator removes from SECTIONS itself; iteration order is
        // unspecified, so which far sections go first is too.
        Iterator<Long> it = SECTIONS.keySet().iterator();
        int n = 0;
        while (it.hasNext() && n < EVICT_PER_PASS) {
            long key = it.next();
            int dx = unpackX(key) - px;
            int dz = unpackZ(key) - pz;
            if (dx * dx + dz * dz <= limit) {
                continue;
            }
            it.remove();
            n++;
        }
    }

    private static void flushDirty(Minecraft mc) {
        // n++ < 8 runs the body at most eight times, returning early once DIRTY is empty.
        for (int n = 0; n++ < DIRTY_PER_TICK; ) {
            Long boxed;
            synchronized (LOCK) {
                boxed = DIRTY.poll();
            }
            if (boxed == null) {
                return;
            }
            long key = boxed;
            // With mc.f_91060_ null the key is still consumed and is not forwarded later.
            if (mc.f_91060_ != null) {
                mc.f_91060_.m_109770_(unpackX(key), unpackY(key), unpackZ(key));
            }
        }
    }

    /**
     * Requeues cached sections within 8 blocks of pos on each axis, the reach of PAD, since only
     * their windows can contain pos. A 17-block span always covers exactly two sections per axis,
     * so eight keys are checked: x = 20 gives (12 >> 4) = 0 to (28 >> 4) = 1. Uncached sections
     * are skipped; strengthAt computes them on demand.
     */
    public static void onSourceChanged(net.minecraft.core.BlockPos pos) {
        int range = PAD;
        for (int x = (pos.m_123341_() - range) >> 4; x <= (pos.m_123341_() + range) >> 4; x++) {
            for (int y = (pos.m_123342_() - range) >> 4; y <= (pos.m_123342_() + range) >> 4; y++) {
                for (int z = (pos.m_123343_() - range) >> 4; z <= (pos.m_123343_() + range) >> 4; z++) {
                    long key = pack(x, y, z);
                    if (SECTIONS.containsKey(key)) {
                        queue(key);
                    }
                }
            }
        }
    }

    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        if (event.getLevel() instanceof ClientLevel level) {
            chunkChanged(level, event.getChunk(), false);
        }
    }

    @SubscribeEvent
    public static void onChunkUnload(ChunkEvent.Unload event) {
        if (event.getLevel() instanceof ClientLevel level) {
            chunkChanged(level, event.getChunk(), true);
        }
    }

    /**
     * Over the 3x3 columns around the chunk and every section height from m_151560_ up to
     * m_151561_, requeues cached sections, whose windows overlap this chunk; on unload the chunk's
     * own sections are removed instead. Events for another level, or while the cache is empty, do
     * nothing.
     */
    private static void chunkChanged(ClientLevel level, ChunkAccess chunk, boolean removed) {
        if (lastLevel != level || SECTIONS.isEmpty()) {
            return;
        }
        int cx = chunk.m_7697_().f_45578_;
        int cz = chunk.m_7697_().f_45579_;
        for (int x = cx - 1; x <= cx + 1; x++) {
            for (int z = cz - 1; z <= cz + 1; z++) {
                for (int y = level.m_151560_(); y < level.m_151561_(); y++) {
                    long key = pack(x, y, z);
                    if (removed && x == cx && z == cz) {
                        SECTIONS.remove(key);
                    } else if (SECTIONS.containsKey(key)) {
                        queue(key);
                    }
                }
            }
        }
    }

    /**
     * Returns null if any of the 3x3 surrounding columns fails the m_5563_ check. Void-tagged
     * blocks in the 32-cube window starting 8 blocks below the section's minimum corner become 0
     * seeds, the rest UNKNOWN; two chamfer passes spread distances, smooth3 blurs them and the
     * central 16-cube is copied out. A window with no void returns the shared EMPTY_FIELD.
     */
    private static byte[] computeSection(Level level, int secX, int secY, int secZ) {
        for (int cx = secX - 1; cx <= secX + 1; cx++) {
            for (int cz = secZ - 1; cz <= secZ + 1; cz++) {
                if (!level.m_7726_().m_5563_(cx, cz)) {
                    return null;
                }
            }
        }
        int minX = (secX << 4) - PAD;
        int minY = (secY << 4) - PAD;
        int minZ = (secZ << 4) - PAD;
        byte[] padded = null;
        for (int cx = secX - 1; cx <= secX + 1; cx++) {
            for (int cz = secZ - 1; cz <= secZ + 1; cz++) {
                // A chunk still missing here is skipped, so its blocks count as non-void.
                ChunkAccess chunk = level.m_6522_(cx, cz, ChunkStatus.f_62326_, false);
                if (chunk == null) {
                    continue;
                }
                // With PAD = 8 the window spans only sections secY - 1 to secY + 1, clamped to the
                // level's range.
                for (int cy = Math.max(secY - 1, level.m_151560_()); cy <= secY + 1 && cy < level.m_151561_(); cy++) {
                    LevelChunkSection section = chunk.m_183278_(level.m_151566_(cy));
                    // Sections for which m_188008_ holds, or whose states include no VOID-tagged
                    // block, are skipped without per-block reads.
                    if (section.m_188008_() || !section.m_63002_(state -> state.m_204336_(ModBlockTags.VOID))) {
                        continue;
                    }
                    // Bounds intersect the window with this chunk section, so each window block is
                    // read once.
                    for (int z = Math.max(minZ, cz << 4); z < Math.min(minZ + SPAN, (cz + 1) << 4); z++) {
                        for (int y = Math.max(minY, cy << 4); y < Math.min(minY + SPAN, (cy + 1) << 4); y++) {
                            for (int x = Math.max(minX, cx << 4); x < Math.min(minX + SPAN, (cx + 1) << 4); x++) {
                                if (!section.m_62982_(x & 15, y & 15, z & 15).m_204336_(ModBlockTags.VOID)) {
                                    continue;
                                }
                                // The scratch is filled only when the first void block appears,
                                // sparing the 32768-byte fill for void-free windows.
                                if (padded == null) {
                                    padded = scratchPad();
                                    Arrays.fill(padded, UNKNOWN);
                                }
                                // Window index is z-major: (z * 32 + y) * 32 + x.
                                int index = ((z - minZ) * SPAN + (y - minY)) * SPAN + (x - minX);
                                padded[index] = 0;
                            }
                        }
                    }
                }
            }
        }
        if (padded == null) {
            return EMPTY_FIELD;
        }
        final int BIG = 127;
        for (int i = 0; i < padded.length; i++) {
            if (padded[i] == BIG) {
                padded[i] = (byte) BIG;
            }
        }
        final int S1 = SPAN;
        final int S2 = SPAN * SPAN;
        // Two-pass chamfer distance transform (weights 3/4/5 for face/edge/corner neighbours).
        for (int z = 0; z < SPAN; z++) {
            for (int y = 0; y < SPAN; y++) {
                int rowBase = z * S2 + y * S1;
                for (int x = 0; x < SPAN; x++) {
                    int i = rowBase + x;
                    // Seeds are already minimal and stay fixed.
                    int best = padded[i] & 0xFF;
                    if (best == 0) {
                        continue;
                    }
                    // Forward pass reads only the 13 neighbours already visited in z, y, x raster
                    // order, so each read is settled. A block beside a seed along x gets 0 + 3 =
                    // 3, an xy diagonal 4, a corner neighbour 5.
                    best = Math.min(best, prev(padded, i, x, y, z, -1, 0, 0, 3));
                    best = Math.min(best, prev(padded, i, x, y, z, 0, -1, 0, 3));
                    best = Math.min(best, prev(padded, i, x, y, z, 0, 0, -1, 3));
                    best = Math.min(best, prev(padded, i, x, y, z, -1, -1, 0, 4));
                    best = Math.min(best, prev(padded, i, x, y, z, 0, 1, -1, 4));
                    best = Math.min(best, prev(padded, i, x, y, z, -1, 0, -1, 4));
                    best = Math.min(best, prev(padded, i, x, y, z, 1, 0, -1, 4));
                    best = Math.min(best, prev(padded, i, x, y, z, 0, -1, -1, 4));
                    best = Math.min(best, prev(padded, i, x, y, z, 1, -1, 0, 4));
                    best = Math.min(best, prev(padded, i, x, y, z, -1, -1, -1, 5));
                    best = Math.min(best, prev(padded, i, x, y, z, 1, -1, -1, 5));
                    best = Math.min(best, prev(padded, i, x, y, z, -1, 1, -1, 5));
                    best = Math.min(best, prev(padded, i, x, y, z, 1, 1, -1, 5));
                    if (best < (padded[i] & 0xFF)) {
                        padded[i] = (byte) Math.min(BIG, best);
                    }
                }
            }
        }
        // Backward pass mirrors the forward one with the 13 opposite neighbours, spreading
        // distances toward lower coordinates.
        for (int z = SPAN - 1; z >= 0; z--) {
            for (int y = SPAN - 1; y >= 0; y--) {
                int rowBase = z * S2 + y * S1;
                for (int x = SPAN - 1; x >= 0; x--) {
                    int i = rowBase + x;
                    int best = padded[i] & 0xFF;
                    if (best == 0) {
                        continue;
                    }
                    best = Math.min(best, prev(padded, i, x, y, z, 1, 0, 0, 3));
                    best = Math.min(best, prev(padded, i, x, y, z, 0, 1, 0, 3));
                    best = Math.min(best, prev(padded, i, x, y, z, 0, 0, 1, 3));
                    best = Math.min(best, prev(padded, i, x, y, z, 1, 1, 0, 4));
                    best = Math.min(best, prev(padded, i, x, y, z, 0, -1, 1, 4));
                    best = Math.min(best, prev(padded, i, x, y, z, 1, 0, 1, 4));
                    best = Math.min(best, prev(padded, i, x, y, z, -1, 0, 1, 4));
                    best = Math.min(best, prev(padded, i, x, y, z, 0, 1, 1, 4));
                    best = Math.min(best, prev(padded, i, x, y, z, -1, 1, 0, 4));
                    best = Math.min(best, prev(padded, i, x, y, z, 1, 1, 1, 5));
                    best = Math.min(best, prev(padded, i, x, y, z, -1, 1, 1, 5));
                    best = Math.min(best, prev(padded, i, x, y, z, 1, -1, 1, 5));
                    best = Math.min(best, prev(padded, i, x, y, z, -1, -1, 1, 5));
                    if (best < (padded[i] & 0xFF)) {
                        padded[i] = (byte) Math.min(BIG, best);
                    }
                }
            }
        }
        smooth3(padded);
        // Distances of 24 or more (8 face steps) become UNKNOWN, which strengthAt reads as 0.
        final int cap = FADE * STEP;
        byte[] out = new byte[CELLS];
        for (int i = 0; i < CELLS; i++) {
            // Decodes i in the localIndex layout (x high, z low) and reads the matching cell
            // offset by PAD in the window.
            int lx = i >> 8;
            int ly = (i >> 4) & 15;
            int lz = i & 15;
            int d = padded[((lz + PAD) * S2) + ((ly + PAD) * S1) + (lx + PAD)] & 0xFF;
            out[i] = (byte) (d >= cap ? UNKNOWN : d);
        }
        return out;
    }

    private static byte[] scratchPad() {
        return SCRATCH_PAD == null ? (SCRATCH_PAD = new byte[SPAN * SPAN * SPAN]) : SCRATCH_PAD;
    }

    private static byte[] scratchTmp() {
        return SCRATCH_TMP == null ? (SCRATCH_TMP = new byte[SPAN * SPAN * SPAN]) : SCRATCH_TMP;
    }

    /**
     * Candidate distance through the neighbour at offset (dx, dy, dz) with weight w. Outside the
     * window, or for any sum above 126, it yields UNKNOWN, so cells never exceed 127 and fit a
     * signed byte; an UNKNOWN neighbour gives 127 + w and so UNKNOWN too.
     */
    private static int prev(byte[] padded, int i, int x, int y, int z, int dx, int dy, int dz, int w) {
        int nx = x + dx;
        int ny = y + dy;
        int nz = z + dz;
        if (nx < 0 || ny < 0 || nz < 0 || nx >= SPAN || ny >= SPAN || nz >= SPAN) {
            return UNKNOWN;
        }
        int nd = (padded[nz * SPAN * SPAN + ny * SPAN + nx] & 0xFF) + w;
        return nd > 126 ? UNKNOWN : nd;
    }

    /**
     * A 1-2-1 blur along x, then y, then z: each non-seed cell becomes (2c + a + b) / 4 with
     * integer floor, neighbours outside the window counting as UNKNOWN, while seeds stay 0 so void
     * blocks keep full strength. Example: c = 3 between a seed and a 6 gives (6 + 0 + 6) / 4 = 3.
     */
    private static void smooth3(byte[] padded) {
        byte[] tmp = scratchTmp();
        final int S1 = SPAN;
        final int S2 = SPAN * SPAN;
        for (int axis = 0; axis < 3; axis++) {
            for (int z = 0; z < SPAN; z++) {
                for (int y = 0; y < SPAN; y++) {
                    for (int x = 0; x < SPAN; x++) {
                        int i = z * S2 + y * S1 + x;
                        int c = padded[i] & 0xFF;
                        if (c == 0) {
                            tmp[i] = 0;
                            continue;
                        }
                        int a = UNKNOWN;
                        int b = UNKNOWN;
                        if (axis == 0) {
                            if (x > 0) {
                                a = padded[i - 1] & 0xFF;
                            }
                            if (x < SPAN - 1) {
                                b = padded[i + 1] & 0xFF;
                            }
                        } else if (axis == 1) {
                            if (y > 0) {
                                a = padded[i - S1] & 0xFF;
                            }
                            if (y < SPAN - 1) {
                                b = padded[i + S1] & 0xFF;
                            }
                        } else {
                            if (z > 0) {
                                a = padded[i - S2] & 0xFF;
                            }
                            if (z < SPAN - 1) {
                                b = padded[i + S2] & 0xFF;
                            }
                        }
                        int s = (c * 2 + Math.min(a, UNKNOWN) + Math.min(b, UNKNOWN)) / 4;
                        tmp[i] = (byte) Math.min(UNKNOWN, s);
                    }
                }
            }
            // Writing into tmp keeps each axis from reading its own partial output, and copying
            // back lets the next axis blur the result.
            System.arraycopy(tmp, 0, padded, 0, padded.length);
        }
    }
}
