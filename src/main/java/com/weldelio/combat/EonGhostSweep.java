/*
 * Tracks server-side entities that should be gone and escalates while they remain in the level's
 * entity lookup. watch() stores a weak reference and a WATCH_TICKS countdown per UUID. tick(), run
 * each tick, drops entries whose entity was collected or is no longer registered, purges every 10
 * ticks and forces one kill halfway through. When the countdown ends, finish() bans, kills,
 * scrubs, moves the entity far along X and logs it. clearTargets() makes nearby mobs stop
 * targeting the entity.
 */
package com.weldelio.combat;

import com.weldelio.combat.neodmg.EonDeadMark;
import com.weldelio.util.EonLog;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.Entity;

/** 鬼影清扫：观察 {@link #WATCH_TICKS} tick 后仍在实体表里的实体 → 封禁并挪走。 */
public final class EonGhostSweep {

    public static final int WATCH_TICKS = 60;
    // 挪走时在 X 方向上加的偏移量，远在世界边界之外。
    private static final double FAR     = 2.0e7D;

    private EonGhostSweep() {}

    /**
     * Per-entity countdown. The weak reference keeps the map from holding a collected entity
     * alive, and killed limits the forced kill in tick() to once.
     */
    private static final class Watch {
        final java.lang.ref.WeakReference<Entity> ref;
        int left = WATCH_TICKS;
        boolean killed;
        Watch(Entity e) { this.ref = new java.lang.ref.WeakReference<>(e); }
    }

    private static final Map<UUID, Watch> WATCH = new ConcurrentHashMap<>();

    /**
     * Client-side entities and entities without a level are ignored. Watching the same UUID again
     * replaces the entry, which restarts the countdown at WATCH_TICKS.
     */
    public static void watch(Entity e) {
        if (e == null || e.m_9236_() == null || e.m_9236_().m_5776_()) return;
        try {
            WATCH.put(e.m_20148_(), new Watch(e));
        } catch (Throwable ex) {
            EonLog.swallow("EonGhostSweep#watch", ex);
        }
    }

    public static void tick() {
        if (WATCH.isEmpty()) return;
        try {
            // Iterates a copy of the entries so removals inside the loop don't disturb the pass.
            java.util.ArrayList<java.util.Map.Entry<UUID, Watch>> snap =
                    new java.util.ArrayList<>(WATCH.entrySet());
            for (java.util.Map.Entry<UUID, Watch> en : snap) {
                Watch w = en.getValue();
                Entity e = w.ref.get();
                if (e == null) { WATCH.remove(en.getKey()); continue; }
                if (!EonHardRemove.registered(e)) {
                    WATCH.remove(en.getKey());
                    // 已干净退场：同时清掉死亡标记。
                    EonDeadMark.clear(en.getKey());
                    continue;
                }
                // Trace from 60: purges run at left 50, 40, 30, 20 and 10. The single forced kill
                // happens at 30, the first purge tick with left <= 30. finish() runs on the tick
                // left reaches 0, the 60th tick after watch() if the entity is still registered.
                if (--w.left <= 0) { WATCH.remove(en.getKey()); finish(e); continue; }
                // 每 10 tick 补刀一次：清理、移除，并让周围怪物放弃以它为目标。
                if (w.left % 10 != 0) continue;
                try {
                    // 观察过半仍在册：强制击杀一次。
                    if (!w.killed && w.left <= WATCH_TICKS - 30) {
                        w.killed = true;
                        EonHardRemove.forceKilled(e);
                    }
                    EonDeepPurge.scrub(e);
                    e.m_142467_(Entity.RemovalReason.DISCARDED);
                } catch (Throwable ex) { EonLog.swallow("EonGhostSweep#purge", ex); }
                // Runs on every purge tick, even when the purge above threw.
                clearTargets(e);
            }
        } catch (Throwable ex) {
            EonLog.swallow("EonGhostSweep#tick", ex);
        }
    }

    private static void finish(Entity e) {
        try {
            EonEntityBan.ban(e);
            EonHardRemove.forceKilled(e);
            EonDeepPurge.scrub(e);
            clearTargets(e);
            // Only X is shifted by FAR. Zeroing velocity next keeps the entity from moving on from
            // the new position.
            e.m_6034_(e.m_20185_() + FAR, e.m_20186_(), e.m_20189_());
            e.m_20334_(0, 0, 0);
            // 删不掉也留一行日志，区分“删掉了”和“封掉了”。
            EonLog.warn("EonGhostSweep",
                    "[ghost] 3 秒清不掉，已封禁 60s 并挪走 cls=" + e.getClass().getName() + " id=" + e.m_19879_()
                            + " reason=" + EonHardRemove.rawState(e)
                            + " stillListed=" + EonHardRemove.registeredDeep(e));
        } catch (Throwable ex) {
            EonLog.swallow("EonGhostSweep#finish", ex);
        }
    }

    /**
     * Scans living entities within 64 blocks of the ghost's box. Any mob whose target is the ghost
     * has that target and its m_6703_ reference set to null. A mob whose target can't be read is
     * skipped.
     */
    private static void clearTargets(Entity ghost) {
        try {
            if (!(ghost.m_9236_() instanceof net.minecraft.server.level.ServerLevel sl)) return;
            net.minecraft.world.phys.AABB box =
                    ghost.m_20191_().m_82400_(64.0D);
            for (net.minecraft.world.entity.LivingEntity le
                    : sl.m_45976_(net.minecraft.world.entity.LivingEntity.class, box)) {
                if (le == ghost || le.m_213877_()) continue;
                if (le instanceof net.minecraft.world.entity.Mob mob) {
                    boolean loose;
                    try {
                        loose = mob.m_5448_() == ghost;
                    } catch (Throwable ex) { continue; }
                    if (loose) {
                        try {
                            mob.m_6710_(null);
                            le.m_6703_(null);
                        } catch (Throwable ex) { EonLog.swallow("EonGhostSweep#loose", ex); }
                    }
                }
            }
        } catch (Throwable ex) {
            EonLog.swallow("EonGhostSweep#targets", ex);
        }
    }
}
