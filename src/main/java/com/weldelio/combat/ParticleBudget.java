/*
 * Throttles an effect per kind and per entity. Each lane maps an entity UUID to a pair: the next
 * allowed tick and the last seen tick. A grant pushes the next tick out by baseInterval times
 * ceil(active/4), where active counts lane entries seen within 200 ticks. With more than 32
 * active, every fresh request is denied for baseInterval. Every 64th tick, entries unseen for over
 * 400 ticks are pruned. Exceptions are logged and treated as a grant.
 */
package com.weldelio.combat;

import com.weldelio.util.EonLog;

public final class ParticleBudget {
    private ParticleBudget() {} public static final String EONM684 = "EONM684PARTBUDGET";
    /**
     * For example, 9 active entries give tier ceil(9/4) = 3, so the next allowed tick is now + 3 ×
     * baseInterval.
     */
    private static final int GROUP = 4; private static final int MAX_ACTIVE = 32; private static final long ACTIVE_TTL = 200L;
    private static final java.util.Map<String, java.util.Map<java.util.UUID, long[]>> LANES = new java.util.concurrent.ConcurrentHashMap<>();

    // Per-kind throttle: each entity's next allowed tick grows with the number of recently active entities in the lane.
    public static boolean claim(String kind, net.minecraft.world.entity.LivingEntity e, long now, int baseInterval) { try { if (e == null || baseInterval <= 0) return false; java.util.Map<java.util.UUID, long[]> lane = LANES.computeIfAbsent(kind, k -> new java.util.concurrent.ConcurrentHashMap<>()); if ((now & 0x3F) == 0L) prune(lane, now); java.util.UUID id = e.m_20148_(); long[] slot = lane.get(id); if (slot != null && now < slot[0]) { slot[1] = now; return false; } int active = 0; for (long[] v : lane.values()) if (now - v[1] <= ACTIVE_TTL) active++; if (active > MAX_ACTIVE) { if (slot == null) lane.put(id, new long[]{now + baseInterval, now}); else { slot[0] = now + baseInterval; slot[1] = now; } return false; } int tier = Math.max(1, (active + GROUP - 1) / GROUP); long next = now + (long) baseInterval * tier; if (slot == null) lane.put(id, new long[]{next, now}); else { slot[0] = next; slot[1] = now; } return true; } catch (Exception ex) { EonLog.swallow("ParticleBudget#1", ex); return true; } }

    private static void prune(java.util.Map<java.util.UUID, long[]> lane, long now) { lane.entrySet().removeIf(en -> now - en.getValue()[1] > ACTIVE_TTL * 2); }
}
