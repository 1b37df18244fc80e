/*
 * Keeps per-level saved state for conduit placement: a first-conduit flag, a cooldown time, the
 * last root position and recently placed wood positions mapped to expiry times. placed records a
 * position until 4800 game ticks after now, removed drops it, and youngNear reports whether any
 * unexpired entry lies near a point. get fetches or creates the instance through the level's data
 * storage, and load and m_7176_ round-trip every field through NBT.
 */
package com.weldelio.world;

import com.weldelio.util.EonLog;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Per-level saved data: first-conduit flag, cooldown, last root, and recently placed wood
 * positions with a game-time expiry, pruned lazily to keep placement checks small.
 */
public class EonWorldData extends SavedData {
    public static final String EONM299 = "EONM299SAVE";
    public static final String NAME = "eon_world_data299";

    public boolean firstConduitPlaced = false;
    public long coolUntil;
    public BlockPos lastRoot;

    // recently placed wood: packed BlockPos -> game-time expiry.
    private final Map<Long, Long> youngWood = new HashMap<>();
    /**
     * Game time before which prune does nothing; it is not saved, so it starts at 0 after loading
     * and the first prune call then always runs.
     */
    private long nextPrune;

    public void placed(BlockPos pos, long now) {
        prune(now);
        // Keys are positions packed into one long; now = 1000 gives an expiry of 5800, and placing
        // the same position again replaces the older expiry.
        youngWood.put(pos.m_121878_(), now + 4800L);
        m_77762_();
    }

    public void removed(BlockPos pos) {
        if (youngWood.remove(pos.m_121878_()) != null) m_77762_();
    }

    public void prune(long now) {
        // Pruning runs at most once per 200 ticks, so expired entries can stay in the map until
        // then; youngNear skips them itself.
        if (now < nextPrune) return;
        if (youngWood.values().removeIf(until -> until <= now)) m_77762_();
        nextPrune = now + 200L;
    }

    public boolean youngNear(BlockPos center, int radius, long now) {
        for (Map.Entry<Long, Long> e : youngWood.entrySet()) {
            if (e.getValue() <= now) continue;
            long p = e.getKey();
            int dx = BlockPos.m_121983_(p) - center.m_123341_();
            int dy = BlockPos.m_122008_(p) - center.m_123342_();
            int dz = BlockPos.m_122015_(p) - center.m_123343_();
            // The vertical window is fixed at 8 whatever radius is passed, and all bounds are
            // inclusive, so with radius 4 a block at dx = 4, dy = -8 counts.
            if (Math.abs(dx) <= radius && Math.abs(dy) <= 8 && Math.abs(dz) <= radius) return true;
        }
        return false;
    }

    public static EonWorldData get(Level level) {
        // Returns null for any level that is not a ServerLevel and when the storage lookup throws,
        // so callers must handle null.
        if (!(level instanceof ServerLevel sl)) return null;
        try {
            return sl.m_8895_().m_164861_(EonWorldData::load, EonWorldData::new,
                    NAME);
        } catch (Exception t) {
            EonLog.swallow("EonWorldData#1", t);
            return null;
        }
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128379_("firstConduit", firstConduitPlaced);
        tag.m_128356_("coolUntil", coolUntil);
        if (lastRoot != null) tag.m_128356_("lastRoot", lastRoot.m_121878_());
        // Saved as a flat array of key and expiry pairs, twice the map size in length.
        long[] pairs = new long[youngWood.size() * 2];
        int i = 0;
        for (Map.Entry<Long, Long> e : youngWood.entrySet()) {
            pairs[i++] = e.getKey();
            pairs[i++] = e.getValue();
        }
        tag.m_128388_("youngWood", pairs);
        return tag;
    }

    public static EonWorldData load(CompoundTag tag) {
        EonWorldData d = new EonWorldData();
        d.firstConduitPlaced = tag.m_128471_("firstConduit");
        d.coolUntil = tag.m_128454_("coolUntil");
        if (tag.m_128441_("lastRoot")) d.lastRoot = BlockPos.m_122022_(tag.m_128454_("lastRoot"));
        long[] pairs = tag.m_128467_("youngWood");
        // Starting at 1 and stepping by 2 reads each pair; with an odd-length array the last value
        // is left unread.
        for (int i = 1; i < pairs.length; i += 2) d.youngWood.put(pairs[i - 1], pairs[i]);
        return d;
    }
}
