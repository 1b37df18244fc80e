/*
 * Routes health reads and writes for arbitrary objects, with LivingEntity calls consulting
 * EonDeadMark and HealthLedger before the entity's own methods. getHealth takes the caller's class
 * name. When the sentinel switch is on, callers outside the engine, loader or com/weldelio
 * packages see EXTERNAL_SENTINEL for HealthLedger-handled entities, unless the entity opts out
 * through EonNoSentinel. Other objects go through public getter and setter lookups cached per
 * class, with MISSING recording a failed lookup so it is not retried.
 */
package com.weldelio.util.vx;

import com.weldelio.combat.EonNoSentinel;
import com.weldelio.combat.neodmg.EonDeadMark;
import com.weldelio.util.EonLog;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.LivingEntity;

public final class Vb1 {
    private Vb1() {}

    /**
     * findGet and findSet return MISSING rather than null, because computeIfAbsent stores nothing
     * for a null result and would repeat the lookup on every call.
     */
    private static final Map<Class<?>, Method> FALLBACK_GET = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Method> FALLBACK_SET = new ConcurrentHashMap<>();
    // Marker cached for classes that have no usable health accessor.
    private static final Method MISSING;

    static {
        Method m = null;
        // hashCode serves only as a non-null placeholder Method that no lookup here returns.
        try { m = Object.class.getMethod("hashCode"); } catch (Throwable ignored) {}
        MISSING = m;
    }

    // Callers from the engine, the loader or this mod always see the real value; a null owner counts as such.
    private static boolean isEngineCall(String owner) {
        if (owner == null) return true;
        return owner.startsWith("net/minecraft/")
            || owner.startsWith("net/minecraftforge/")
            || owner.startsWith("com/weldelio/");
    }

    // Value reported to foreign callers for entities whose health is managed by HealthLedger.
    public static final float EXTERNAL_SENTINEL = 1.0e9f;
    /**
     * On unless the system property eon.asm.sentinel equals false, ignoring case; it is read once
     * at class load.
     */
    private static final boolean SENTINEL =
        !"false".equalsIgnoreCase(System.getProperty("eon.asm.sentinel", "true"));

    /**
     * Order matters: a dead mark wins, then the HealthLedger value, then the entity's own accessors. Owner
     * is a slash-separated class name such as "net/minecraft/...".
     */
    public static float getHealth(Object o, String owner) {
        if (o instanceof LivingEntity le) {
            try {
                Float mark = EonDeadMark.value(le.m_20148_());
                // A negative mark reads as 0.
                if (mark != null) return Math.max(0f, mark);
                if (HealthLedger.handles(le)) {
                    // Engine, loader and mod callers, and entities that opt out, fall through to
                    // the HealthLedger value.
                    if (SENTINEL && !isEngineCall(owner) && !showsRealHealth(le)) {
                        return EXTERNAL_SENTINEL;
                    }
                    float v = HealthLedger.hp(le.m_20148_());
                    return v < 0 ? 0f : v;
                }
            } catch (Throwable ignored) {}
            // Any failure in the mark or ledger path lands here. If m_21223_() throws, m_21233_()
            // clamped at 0 is used, then 20 as a last resort.
            try { return le.m_21223_(); }
            catch (Throwable tFast) {
                try { return Math.max(0f, le.m_21233_()); }
                catch (Throwable tMax) { return 20f; }
            }
        }
        return fallbackGet(o);
    }

    /**
     * A null owner counts as an engine call, so this overload never returns the sentinel.
     */
    public static float getHealth(Object o) { return getHealth(o, null); }

    public static float getMaxHealth(Object o) {
        if (o instanceof LivingEntity le) {
            try {
                if (HealthLedger.handles(le)) {
                    float m = HealthLedger.max(le.m_20148_());
                    // A non-positive value from HealthLedger.max falls back to the entity's own value.
                    if (m > 0) return m;
                }
            } catch (Throwable ignored) {}
            return le.m_21233_();
        }
        return 20f;
    }

    /**
     * A dead mark decides on its own: 0 or below is dead, above 0 is alive, whatever m_21224_()
     * says.
     */
    public static boolean isDeadOrDying(Object o) {
        if (o instanceof LivingEntity le) {
            try {
                Float mark = EonDeadMark.value(le.m_20148_());
                if (mark != null) return mark <= 0f;
                if (HealthLedger.handles(le))
                    return HealthLedger.hp(le.m_20148_()) <= 0f;
            } catch (Throwable ignored) {}
            return le.m_21224_();
        }
        return false;
    }

    private static boolean showsRealHealth(LivingEntity le) {
        try {
            return le instanceof EonNoSentinel s
                && s.eonShowRealHealth();
        } catch (Throwable ignored) { return false; }
    }

    public static void setHealth(Object o, float value) {
        if (o instanceof LivingEntity le) {
            try {
                Float mark = EonDeadMark.value(le.m_20148_());
                // A dead-marked entity must not be raised above its mark.
                if (mark != null && value > mark + 0.01f) return;
                if (HealthLedger.handles(le) && !HealthLedger.gate()) {
                    le.m_21153_(value);
                    return;
                }
            } catch (Throwable ignored) {}
            le.m_21153_(value);
            return;
        }
        fallbackSet(o, value);
    }

    /**
     * Objects with no public float getHealth or m_21223_ method, and any invocation failure, read
     * as 0.
     */
    private static float fallbackGet(Object o) {
        if (o == null) return 0f;
        try {
            Method m = FALLBACK_GET.computeIfAbsent(o.getClass(), Vb1::findGet);
            if (m == null || m == MISSING) {
                EonLog.debug("AsmBridge", "[asm] fallback-miss cls=" + o.getClass().getName());
                return 0f;
            }
            Object r = m.invoke(o);
            // findGet requires a float return type, so a successful call yields a boxed Float.
            return r instanceof Float f ? f : 0f;
        } catch (Throwable ignored) {
            return 0f;
        }
    }

    private static void fallbackSet(Object o, float value) {
        if (o == null) return;
        try {
            Method m = FALLBACK_SET.computeIfAbsent(o.getClass(), Vb1::findSet);
            if (m != null && m != MISSING) m.invoke(o, value);
        } catch (Throwable ignored) {}
    }

    private static Method findGet(Class<?> cls) {
        // getMethod finds only public methods, including inherited ones; a getter with another
        // return type is skipped and the next name is tried.
        for (String name : new String[]{ "getHealth", "m_21223_" }) {
            try {
                Method m = cls.getMethod(name);
                if (m.getReturnType() != float.class) continue;
                m.setAccessible(true);
                return m;
            } catch (Throwable ignored) {}
        }
        return MISSING;
    }

    private static Method findSet(Class<?> cls) {
        for (String name : new String[]{ "setHealth", "m_21153_" }) {
            try {
                // The setter must take a single float parameter; its return type is not checked.
                Method m = cls.getMethod(name, float.class);
                m.setAccessible(true);
                return m;
            } catch (Throwable ignored) {}
        }
        return MISSING;
    }
}
