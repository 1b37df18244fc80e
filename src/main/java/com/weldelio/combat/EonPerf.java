package com.weldelio.combat;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * [EONM810PERF] Performance helpers.
 *
 *  - {@link #nearPlayer}: whether any non-spectator player is within range of an entity.
 *  - {@link #staggered}: true once per {@code period} ticks for a given entity, spreading work
 *    across ticks.
 *  - {@link #budget}: a per-level, per-key cap on how often something may run in one game tick.
 *
 * {@link #ENABLED} turns everything into a passthrough (all checks return true).
 */
public final class EonPerf {

    /** Marker: perf governor. */
    public static final String EONM810 = "EONM810PERF";

    /** Master switch. false = pure passthrough. */
    public static boolean ENABLED = true;

    /** Entities with no player within this many blocks are "inactive". */
    public static double ACTIVE_RANGE = 128.0D;

    /** FX is relevant to a player within this range. */
    public static double FX_RANGE = 64.0D;

    private EonPerf() {}

    // ------------------------------------------------------------------ activity
    /** True if any (non-spectator) player is within {@code range} blocks of {@code e}. */
    public static boolean nearPlayer(Entity e, double range) {
        if (!ENABLED || e == null) return true; // fail-open
        try {
            Level lvl = e.m_9236_();
            if (lvl.m_5776_()) return true;
            // Compares squared distances to skip a square root. For example, range 64 gives r2 of
            // 4096.
            double r2 = range * range;
            for (Player p : lvl.m_6907_()) {
                // Spectators never count as nearby.
                if (p.m_5833_()) continue;
                if (p.m_20280_(e) <= r2) return true;
            }
            return false;
        } catch (Throwable ignored) {
            // Errors count as near, matching the fail-open rule above.
            return true;
        }
    }

    /** True if the entity is within {@link #ACTIVE_RANGE} of any player. */
    public static boolean active(Entity e) {
        return nearPlayer(e, ACTIVE_RANGE);
    }

    // ------------------------------------------------------------------ FX relevance
    /** True if a player is within {@link #FX_RANGE} of e. */
    public static boolean fxVisible(Entity e) {
        return nearPlayer(e, FX_RANGE);
    }

    // ------------------------------------------------------------------ staggered tick
    /**
     * Stagger test: true once per {@code period} ticks for this entity, offset by its id so
     * that different entities do their work on different ticks.
     */
    public static boolean staggered(Entity e, int period) {
        // A period of zero or less disables staggering instead of dividing by zero.
        if (!ENABLED || e == null || period <= 0) return true;
        // True when (f_19797_ + id) % period is 0. With period 20 and id 7 this holds at 13, 33,
        // 53 and so on. Ids that differ by a multiple of the period fire on the same tick.
        return ((e.f_19797_ + e.m_19879_()) % period) == 0;
    }

    // ------------------------------------------------------------------ budget
    /** Usage count for one key within one game tick. */
    private static final class Budget {
        /**
         * tick is fixed at creation. A new game time replaces the whole Budget instead of
         * resetting used.
         */
        final long tick;
        int used;

        Budget(long t) {
            this.tick = t;
        }
    }

    /** Per-level, per-key budget map. */
    private static final Map<Level, Map<String, Budget>> BUDGETS = new WeakHashMap<>();

    /**
     * True if {@code tag} may still be used this game tick (capped at {@code perTick}).
     * Resets when the game time advances.
     */
    public static boolean budget(Level lvl, String tag, int perTick) {
        // Missing inputs or a non-positive cap mean unlimited, not blocked.
        if (!ENABLED || lvl == null || tag == null || perTick <= 0) return true;
        try {
            Map<String, Budget> m;
            // Creating a level's inner map is done under the lock so only one map is installed per
            // level. The inner map itself is concurrent.
            synchronized (BUDGETS) {
                m = BUDGETS.get(lvl);
                if (m == null) {
                    m = new ConcurrentHashMap<>();
                    BUDGETS.put(lvl, m);
                }
            }
            Budget b = m.get(tag);
            long now = lvl.m_46467_();
            // Any change in game time, forward or back, starts a fresh count.
            if (b == null || b.tick != now) {
                b = new Budget(now);
                m.put(tag, b);
            }
            // With perTick 3, the first three calls at one game time return true and later ones
            // return false until the time changes.
            if (b.used >= perTick) return false;
            b.used++;
            return true;
        } catch (Throwable ignored) {
            // Errors allow the work, in keeping with the fail-open passthrough.
            return true;
        }
    }

    /** Drop a level's budget rows. */
    public static void clear(ServerLevel lvl) {
        synchronized (BUDGETS) {
            // Levels are held weakly anyway, so this only frees their rows early.
            BUDGETS.remove(lvl);
        }
    }
}
