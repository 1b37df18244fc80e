package com.weldelio.combat.neodmg;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.LivingEntity;

/** Health forced onto a living entity's reads for a while (Vb1); expiry by wall clock, keyed by UUID only. */
public final class EonDeadMark {
    private EonDeadMark() {}

    private static final Map<UUID, long[]> MARKS = new ConcurrentHashMap<>();

    /** ticks are counted at 50 ms each. */
    public static void mark(LivingEntity e, float value, int ticks) {
        if (e == null || ticks <= 0) return;
        MARKS.put(e.m_20148_(), new long[] { Float.floatToRawIntBits(value), System.currentTimeMillis() + ticks * 50L });
    }

    public static Float value(UUID id) {
        if (id == null || MARKS.isEmpty()) return null;
        long[] m = MARKS.get(id);
        if (m == null) return null;
        if (System.currentTimeMillis() > m[1]) { MARKS.remove(id, m); return null; }
        return Float.intBitsToFloat((int) m[0]);
    }

    public static void clear(UUID id) {
        if (id != null) MARKS.remove(id);
    }
}
