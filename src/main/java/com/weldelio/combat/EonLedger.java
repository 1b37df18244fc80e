/*
 * Keeps a per-UUID health value plus a ceiling fixed when the entry is first created.
 * clampHealth() caps the entity's actual health at that ceiling, and clear() drops both so the
 * next ensure() starts fresh.
 */
package com.weldelio.combat;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;

public final class EonLedger {
    public static final String EONM554 = "EONM554LEDGER";
    private static final Map<UUID, float[]> LEDGER = new HashMap<>();
    /** 首次建账时记下的血量上限。 */
    private static final Map<UUID, Float> CEILING = new HashMap<>();

    private EonLedger() {}

    /**
     * Seeds from current health, then max health, then 1. Health 0 with max 20 gives 20, and both
     * at 0 gives 1. Returns 0 if anything throws.
     */
    public static float ensure(LivingEntity e) {
        try {
            float[] cur = LEDGER.get(e.m_20148_());
            if (cur != null) return cur[0];
            float reported = 0;
            reported = e.m_21223_();
            float max = 0;
            max = e.m_21233_();
            float seed = reported > 0 ? reported : max;
            if (seed <= 0) seed = 1f;
            LEDGER.put(e.m_20148_(), new float[]{seed});
            // 上限只在首次见到时确定。
            if (!CEILING.containsKey(e.m_20148_()))
                CEILING.put(e.m_20148_(), max > 0 ? max : reported);
            return seed;
        } catch (Throwable ex) { return 0; }
    }

    public static void set(LivingEntity e, float value) {
        // Negative values become 0. The ceiling is untouched, and an entry created here has no
        // ceiling.
        LEDGER.put(e.m_20148_(), new float[]{Math.max(value, 0f)});
    }

    /** 当前账本值（无条目 = -1）。 */
    public static float peek(java.util.UUID id) {
        try { float[] cur = LEDGER.get(id); return cur == null ? -1f : cur[0]; }
        catch (Throwable ex) { return -1f; }
    }

    public static void clampHealth(LivingEntity e) {
        float[] cur = LEDGER.get(e.m_20148_());
        if (cur == null) return;
        // 钳到首次记录的上限；没有上限时用账本值。
        Float ceil = CEILING.get(e.m_20148_());
        float cap = ceil != null ? ceil : cur[0];
        if (cap <= 0) return;
        float hp = e.m_21223_();
        // The 0.01 margin ignores float noise. With cap 20, health 20.005 stays and 24 becomes 20.
        if (hp > cap + 0.01f) e.m_21153_(cap);
    }

    public static void clear(LivingEntity e) {
        LEDGER.remove(e.m_20148_());
        CEILING.remove(e.m_20148_());
    }
}
