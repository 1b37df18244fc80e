/*
 * Pushes an entity out of the server world by several routes at once and answers whether it is
 * still listed. force (DISCARDED), forceKilled (KILLED) and banish (KILLED) each call the removal
 * API, write the reason through a reflected field, detach the entity from the chunk source and
 * send a remove packet to each player in the level. force and forceKilled also open a 30 s pursuit
 * window, which flushTick() enforces per tick. registered() and registeredDeep() check the level's
 * listing, and rawState() formats the reflected reason for logs.
 */
package com.weldelio.combat;

import com.weldelio.util.EonLog;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class EonHardRemove {

    private EonHardRemove() {}

    /** Entity 中 RemovalReason 类型的字段，反射找不到时为 null。 */
    private static volatile Field REASON_FIELD = null;
    private static volatile boolean searched = false;

    /**
     * Double-checked lazy lookup. The first run takes the first declared Entity field of type
     * RemovalReason that can be made accessible. searched is set even when no field is found, so
     * the scan runs once and later calls return the cached field or null.
     */
    private static Field reasonField() {
        if (searched) return REASON_FIELD;
        synchronized (EonHardRemove.class) {
            if (searched) return REASON_FIELD;
            try {
                for (Field f : net.minecraft.world.entity.Entity.class.getDeclaredFields()) {
                    if (f.getType() == net.minecraft.world.entity.Entity.RemovalReason.class) {
                        try {
                            f.setAccessible(true);
                            REASON_FIELD = f;
                            break;
                        } catch (Throwable ex) { /* 继续找下一处同型字段 */ }
                    }
                }
            } catch (Throwable ex) { REASON_FIELD = null; }
            searched = true;
            return REASON_FIELD;
        }
    }

    /**
     * Returns null when the field is missing, the entity is null or the read fails. Callers can't
     * tell these cases from an entity with no reason set.
     */
    public static net.minecraft.world.entity.Entity.RemovalReason rawReason(
            net.minecraft.world.entity.Entity e) {
        Field f = reasonField();
        if (f == null || e == null) return null;
        try {
            return (net.minecraft.world.entity.Entity.RemovalReason) f.get(e);
        } catch (Throwable ex) {
            return null;
        }
    }

    /**
     * Examples: no field found gives "-", a field holding null gives "null", and a field holding
     * KILLED gives "KILLED".
     */
    public static String rawState(net.minecraft.world.entity.Entity e) {
        net.minecraft.world.entity.Entity.RemovalReason r = rawReason(e);
        return reasonField() == null ? "-" : (r == null ? "null" : r.name());
    }

    /** 该实体是否仍在服务端实体表登记（用来区分“删掉了”与“只是标记了”）。 */
    public static boolean registered(net.minecraft.world.entity.Entity e) {
        if (e == null) return false;
        try {
            if (!(e.m_9236_() instanceof net.minecraft.server.level.ServerLevel sl)) return false;
            // Searches only the entity's own box grown by 0.5 blocks and matches by identity. Any
            // exception counts as not registered.
            net.minecraft.world.phys.AABB box = e.m_20191_().m_82400_(0.5D);
            for (net.minecraft.world.entity.Entity x
                    : sl.m_45976_(net.minecraft.world.entity.Entity.class, box)) {
                if (x == e) return true;
            }
        } catch (Throwable ex) { /* 诊断路径不抛 */ }
        return false;
    }

    /**
     * 全量版：位置框里找不到时，再遍历整个实体表查找，
     * 这样实体位移后也不会被误判为已移除。
     */
    public static boolean registeredDeep(net.minecraft.world.entity.Entity e) {
        if (registered(e)) return true;
        if (e == null) return false;
        try {
            if (!(e.m_9236_() instanceof net.minecraft.server.level.ServerLevel sl)) return false;
            // Full scan of every entity the level tracks, used when the spatial query misses.
            for (net.minecraft.world.entity.Entity x : sl.m_142646_().m_142273_()) {
                if (x == e) return true;
            }
        } catch (Throwable ex) { /* 诊断路径不抛 */ }
        return false;
    }

    /**
     * 以 KILLED 原因强制移除：先施加致命伤害，再标记、从区块源摘除、通知客户端，并登记追击窗口。
     * @return 原因字段是否已写入
     */
    public static boolean forceKilled(net.minecraft.world.entity.Entity e) {
        // Steps run in order: lethal hurt for living entities, the removal call with KILLED, the
        // reflected reason write, chunk-source detachment, one remove packet per player, then the
        // pursuit window. Each step has its own catch, so one failure doesn't skip the rest.
        if (e == null || e.m_9236_() == null || e.m_9236_().m_5776_()) return false;
        try {
            if (e instanceof net.minecraft.world.entity.LivingEntity le) {
                le.m_6469_(le.m_269291_().m_287172_(), Float.MAX_VALUE);
            }
        } catch (Throwable ex) { EonLog.swallow("EonHardRemove#killHurt", ex); }
        try { e.m_142467_(net.minecraft.world.entity.Entity.RemovalReason.KILLED); } catch (Throwable ex) {}
        Field f = reasonField();
        if (f != null) { try { f.set(e, net.minecraft.world.entity.Entity.RemovalReason.KILLED); } catch (Throwable ex) {} }
        try { if (e.m_9236_() instanceof net.minecraft.server.level.ServerLevel sl) sl.m_7726_().m_8443_(e); } catch (Throwable ex) {}
        try {
            if (e.m_9236_() instanceof net.minecraft.server.level.ServerLevel sl) {
                net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket pk =
                        new net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket(e.m_19879_());
                for (net.minecraft.server.level.ServerPlayer pl : sl.m_6907_()) {
                    try { pl.f_8906_.m_9829_(pk); } catch (Throwable ex) {}
                }
            }
        } catch (Throwable ex) {}
        // 登记追击窗口：期间每 tick 再移除一次。
        try {
            PENDING.put(e.m_20148_(), new java.lang.ref.WeakReference<>(e));
            PENDING_AT.put(e.m_20148_(), System.currentTimeMillis() + PENDING_MS);
        } catch (Throwable ex) {}
        // Reports whether the reflected field now holds a reason. If the field was never found,
        // this is false even when removal went through.
        return rawReason(e) != null;
    }

    /** 同一实体的“仍在实体表”日志 5 秒内只打一次，避免刷屏。 */
    private static final Map<UUID, Long> GONE_AT = new ConcurrentHashMap<>();
    /**
     * Pursuit window length, measured in wall-clock milliseconds rather than ticks.
     */
    private static final long PENDING_MS = 30_000L;
    private static void logStillThere(net.minecraft.world.entity.Entity e) {
        try {
            long now = System.currentTimeMillis();
            Long prev = GONE_AT.get(e.m_20148_());
            // Throttled per UUID. After a log at 0 s, a call at 3 s is skipped and a call at 6 s
            // logs again.
            if (prev != null && now - prev < 5_000L) return;
            GONE_AT.put(e.m_20148_(), now);
            // A value of -1 marks a non-living entity or a failed health read.
            float hp = -1.0F;
            if (e instanceof net.minecraft.world.entity.LivingEntity le) {
                try { hp = le.m_21223_(); } catch (Throwable ex) {}
            }
            EonLog.warn("EonHardRemove",
                "[hard] 仍在实体表 cls=" + e.getClass().getName()
                + " id=" + e.m_19879_() + " reason=" + rawState(e)
                + " hp=" + hp + " pos=" + e.m_20183_().m_123344_());
        } catch (Throwable ex) {}
    }

    /**
     * 以 DISCARDED 原因强制移除：标记、丢弃、从区块源摘除、通知客户端；
     * 仍在实体表时记一行日志，并登记追击窗口。
     *
     * @return 原因字段是否已写入
     */
    public static boolean force(net.minecraft.world.entity.Entity e) {
        // Unlike forceKilled, this marks the entity removed and discards it before the
        // reason-based removal, and it deals no damage.
        if (e == null || e.m_9236_().m_5776_()) return false;
        try { e.m_142687_(net.minecraft.world.entity.Entity.RemovalReason.DISCARDED); } catch (Throwable ex) {}
        try { e.m_146870_(); } catch (Throwable ex) {}
        try { e.m_142467_(net.minecraft.world.entity.Entity.RemovalReason.DISCARDED); } catch (Throwable ex) {}
        Field f = reasonField();
        if (f != null) { try { f.set(e, net.minecraft.world.entity.Entity.RemovalReason.DISCARDED); } catch (Throwable ex) {} }
        try { if (e.m_9236_() instanceof net.minecraft.server.level.ServerLevel sl) sl.m_7726_().m_8443_(e); } catch (Throwable ex) {}
        // 直接向客户端发删除包。
        try {
            if (e.m_9236_() instanceof net.minecraft.server.level.ServerLevel sl) {
                net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket pk =
                        new net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket(e.m_19879_());
                for (net.minecraft.server.level.ServerPlayer pl : sl.m_6907_()) {
                    try { pl.f_8906_.m_9829_(pk); } catch (Throwable ex) {}
                }
            }
        } catch (Throwable ex) {}
        // Logs only when the full scan still finds the entity after all the steps above.
        try { if (registeredDeep(e)) logStillThere(e); } catch (Throwable ex) {}
        // 登记追击窗口：期间每 tick 再移除一次。
        try {
            PENDING.put(e.m_20148_(), new java.lang.ref.WeakReference<>(e));
            PENDING_AT.put(e.m_20148_(), System.currentTimeMillis() + PENDING_MS);
        } catch (Throwable ex) {}
        return rawReason(e) != null;
    }

    /**
     * 以 KILLED 原因移除，但不施加伤害、不登记追击窗口。
     * @return 原因字段是否已写入
     */
    public static boolean banish(net.minecraft.world.entity.Entity e) {
        // Same steps as forceKilled without the lethal hurt and the pursuit window, so nothing
        // removes the entity again later.
        if (e == null || e.m_9236_() == null || e.m_9236_().m_5776_()) return false;
        try { e.m_142467_(net.minecraft.world.entity.Entity.RemovalReason.KILLED); } catch (Throwable ex) {}
        Field f = reasonField();
        if (f != null) { try { f.set(e, net.minecraft.world.entity.Entity.RemovalReason.KILLED); } catch (Throwable ex) {} }
        try { if (e.m_9236_() instanceof net.minecraft.server.level.ServerLevel sl) sl.m_7726_().m_8443_(e); } catch (Throwable ex) {}
        try {
            if (e.m_9236_() instanceof net.minecraft.server.level.ServerLevel sl) {
                net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket pk =
                        new net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket(e.m_19879_());
                for (net.minecraft.server.level.ServerPlayer pl : sl.m_6907_()) {
                    try { pl.f_8906_.m_9829_(pk); } catch (Throwable ex) {}
                }
            }
        } catch (Throwable ex) {}
        return rawReason(e) != null;
    }

    // ── 移除后追击窗口 ──────────────────────────────────────────────────
    private static final Map<UUID, java.lang.ref.WeakReference<net.minecraft.world.entity.Entity>> PENDING =
            new ConcurrentHashMap<>();
    private static final Map<UUID, Long> PENDING_AT = new ConcurrentHashMap<>();

    /** 实体仍处于追击窗口内时，每 tick 再丢弃并标记移除一次；窗口过期后注销。 */
    public static void flushTick(net.minecraft.world.entity.LivingEntity e) {
        // Returns early when no window is open. An expired window is dropped on the next call for
        // that entity. Entries leave PENDING and PENDING_AT only here.
        if (PENDING.isEmpty() || e == null) return;
        try {
            java.util.UUID id = e.m_20148_();
            Long until = PENDING_AT.get(id);
            if (until == null) return;
            long now = System.currentTimeMillis();
            if (now > until) { PENDING.remove(id); PENDING_AT.remove(id); return; }
            java.lang.ref.WeakReference<net.minecraft.world.entity.Entity> ref = PENDING.get(id);
            // 只处理登记时的同一个实体对象。
            if (ref == null || ref.get() != e) return;
            e.m_146870_();
            e.m_142687_(net.minecraft.world.entity.Entity.RemovalReason.DISCARDED);
        } catch (Throwable ex) { EonLog.swallow("EonHardRemove#flush", ex); }
    }

    /** 该实体是否登记在追击表中。 */
    public static boolean pending(net.minecraft.world.entity.Entity e) {
        // Checks membership only, not expiry. An entry past its 30 s window stays until
        // flushTick() sees it.
        return e != null && PENDING.containsKey(e.m_20148_());
    }
}
