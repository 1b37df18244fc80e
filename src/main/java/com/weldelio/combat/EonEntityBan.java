/*
 * Keeps a time-limited blacklist of entity UUIDs. ban records an expiry 60 seconds ahead, and
 * banned reports whether an entity is still listed. onJoin refuses listed entities as they enter a
 * server level. onServerTick periodically finds listed entities already present in any level and
 * passes each to EonHardRemove.banish and then EonDeepPurge.scrub. Expiry is enforced lazily in
 * banned and in bulk on every sweep.
 */
package com.weldelio.combat;

import com.weldelio.util.EonLog;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 永灭封禁表——被拔除的目标按 UUID 拉黑 60 秒。
 * 此后同 UUID 的实体再进世界即被拒绝；服务器 tick 每 10 tick 扫描各维实体，命中即拔除并清深层引用。
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class EonEntityBan {
    private EonEntityBan() {}

    /** 封禁时长：一分钟。 */
    private static final long BAN_MS = 60_000L;
    private static final int PURGE_INTERVAL = 10; // 服务器 tick 间隔
    private static final class Ban { final long until; final String cls; Ban(long u, String c) { until = u; cls = c; } }
    /**
     * Keyed by UUID, so any later entity carrying the same UUID is treated as banned until the
     * entry expires.
     */
    private static final Map<UUID, Ban> BANNED = new ConcurrentHashMap<>();

    /** 立即封禁实体 60s。 */
    public static void ban(net.minecraft.world.entity.Entity e) {
        if (e == null) return;
        try {
            // Banning an already listed UUID replaces its entry, restarting the full 60 seconds.
            BANNED.put(e.m_20148_(), new Ban(System.currentTimeMillis() + BAN_MS, e.getClass().getName()));
            EonLog.warn("EonBan", "[ban] 拔除 60s cls=" + e.getClass().getName() + " id=" + e.m_19879_()
                    + " 封禁表=" + BANNED.size());
        } catch (Throwable ig) { EonLog.swallow("EonBan#ban", ig); }
    }

    /** 实体是否仍在封禁期内；过期条目顺手移除。 */
    public static boolean banned(net.minecraft.world.entity.Entity e) {
        if (e == null || BANNED.isEmpty()) return false;
        Ban b = BANNED.get(e.m_20148_());
        if (b == null) return false;
        // Expiry is strict: an entity banned at time t is still banned at exactly t + 60000 ms and
        // released one millisecond later.
        if (System.currentTimeMillis() > b.until) { BANNED.remove(e.m_20148_()); return false; }
        return true;
    }

    /** 服务端进世界时拔除封禁实体（拒绝其进入）。 */
    @SubscribeEvent
    public static void onJoin(net.minecraftforge.event.entity.EntityJoinLevelEvent event) {
        if (event == null || event.getLevel() == null || event.getEntity() == null) return;
        if (event.getLevel().m_5776_()) return;
        if (BANNED.isEmpty()) return;
        net.minecraft.world.entity.Entity e = event.getEntity();
        if (!banned(e)) return;
        try {
            // Cancelling keeps the entity out of the level; forceKilled is then applied to the
            // same object.
            event.setCanceled(true);
            EonHardRemove.forceKilled(e);
            EonLog.warn("EonBan", "[ban] 拒绝重新进世界 cls=" + e.getClass().getName() + " id=" + e.m_19879_());
        } catch (Throwable ig) { EonLog.swallow("EonBan#join", ig); }
    }

    /** 每 10 服务器 tick：扫各维实体，命中封禁 UUID 即拔除并清深层引用。 */
    @SubscribeEvent(priority = net.minecraftforge.eventbus.api.EventPriority.LOWEST)
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (BANNED.isEmpty()) return;
        long nowMs = System.currentTimeMillis();
        int tick;
        try { tick = event.getServer().m_129921_(); } catch (Throwable ig) { return; }
        // Uses the server tick count, so the sweep runs on ticks 0, 10, 20 and so on. If reading
        // the count throws, this tick is skipped.
        if (tick % PURGE_INTERVAL != 0) return;
        try { BANNED.entrySet().removeIf(en -> nowMs > en.getValue().until); }
        catch (Throwable ig) { EonLog.swallow("EonBan#expire", ig); }
        if (BANNED.isEmpty()) return;
        try {
            for (net.minecraft.server.level.ServerLevel sl : event.getServer().m_129785_()) {
                // Matches are gathered first and removed afterwards, so banishing never happens
                // while the level's entity view is being iterated.
                java.util.List<net.minecraft.world.entity.Entity> hit = new java.util.ArrayList<>();
                for (net.minecraft.world.entity.Entity e : sl.m_142646_().m_142273_()) {
                    if (e != null && banned(e)) hit.add(e);
                }
                for (net.minecraft.world.entity.Entity e : hit) {
                    EonHardRemove.banish(e);
                    EonDeepPurge.scrub(e);
                }
            }
        } catch (Throwable ig) { EonLog.swallow("EonBan#sweep", ig); }
    }
}
