package com.weldelio.combat.neodmg;

import com.weldelio.combat.EonHardRemove;
import com.weldelio.combat.ForceHealth;
import com.weldelio.util.EonLog;
import com.weldelio.util.vx.HealthLedger;
import com.weldelio.util.vx.Vy2;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;

/**
 * Locates health that a mod keeps outside the vanilla entity data: a map field
 * whose entry for this entity holds either a number or a component object with
 * a primitive field matching the reported health.
 *
 * Writes are calibrated per store: the stored value is raised by one unit, the
 * change in reported health is measured and the value restored, and the target
 * is then reached by scaling with that slope. If health does not follow, the
 * store is marked dead.
 *
 * Stores are cached per entity; a class without a store is skipped for
 * {@link #RESCAN_TICKS} before discovery runs again.
 */
public final class HealthStore {

    private HealthStore() {}

    public interface Store {
        String describe();
        float read(LivingEntity e);
        /** True = hp now equals target; false = write failed. */
        boolean write(LivingEntity e, float hp);
        /** True once this store stopped working and should be dropped. */
        default boolean dead() { return false; }
        default Object origin() { return null; }
    }

    private static final Store EMPTY = new Store() {
        public String describe() { return "none"; }
        public float read(LivingEntity e) { return -1; }
        public boolean write(LivingEntity e, float hp) { return false; }
    };

    /**
     * Weak keys let entities that are no longer referenced leave the cache.
     */
    private static final Map<LivingEntity, Store> CACHE =
            Collections.synchronizedMap(new WeakHashMap<>());
    /** Per entity class: tick until which discovery is skipped after a miss. */
    private static final Map<Class<?>, Long> NO_STORE_UNTIL = Collections.synchronizedMap(new HashMap<>());
    private static final Map<LivingEntity, Map<Object, Long>> REJECTED =
            Collections.synchronizedMap(new WeakHashMap<>());
    private static final Set<String> LOGGED = Collections.synchronizedSet(new HashSet<>());
    /**
     * Last recorded health per UUID, written back by {@link #reapply}. Kept as an
     * access-ordered map bounded to 512 entries.
     */
    private static final Map<UUID, Float> OVERRIDE = Collections.synchronizedMap(
            new LinkedHashMap<UUID, Float>(64, 0.75f, true) {
                // Access order means the least recently read or written UUID is evicted once there
                // are more than 512.
                @Override protected boolean removeEldestEntry(Map.Entry<UUID, Float> e) { return size() > 512; }
            });
    /** Ticks a class without a store is skipped before discovery runs again. */
    private static final long RESCAN_TICKS = 100;
    /** Ticks a rejected store origin stays excluded for an entity. */
    private static final long REJECT_TICKS = 400;

    private static final class NumberStore implements Store {
        private final Field field;          // map-typed field
        private Map<Object, Object> lastMap;
        private Object lastKey;
        private float slope;                // health delta per 1-unit value delta
        
        private boolean measured;
        private boolean dead;
        NumberStore(Field field, Map<Object, Object> m, Object key) {
            this.field = field; this.lastMap = m; this.lastKey = key;
        }
        public String describe() {
            return "number-map=" + field.getDeclaringClass().getSimpleName() + "." + field.getName()
                    + " slope=" + slope + (measured ? "" : "(unmeasured)");
        }
        public boolean dead() { return dead; }
        public Object origin() { return field; }
        public float read(LivingEntity e) {
            Map<Object, Object> m = HealthProbe.mapOf(field, e);
            if (m == null) return -1;
            Map.Entry<Object, Object> en = entryFor(m, e);
            if (en == null) return -1;
            Object v = en.getValue();
            return v instanceof Number n ? n.floatValue() : -1;
        }
        /**
         * Measure how much the reported health moves per unit of the map entry,
         * then restore the entry.
         */
        private void measure(LivingEntity e, Map<Object, Object> m, Object key, float reported) {
            // Set before any check, so a failed measurement is not retried and a dead store stays
            // dead.
            measured = true;
            Object cur = m.get(key);
            if (!(cur instanceof Number n)) { dead = true; return; }   // value is not numeric
            float v0 = n.floatValue();
            HealthProbe.writeEntry(m, key, coerce(cur, v0 + 1f));
            // Read right after the +1 write, so only this change is reflected in the difference.
            float h1 = e.m_21223_();
            HealthProbe.writeEntry(m, key, coerce(cur, v0));           // restore the original value
            // The slope is taken against the health read before the +1 probe. Since the entry is
            // restored afterwards, that reading stays the baseline for the first write.
            slope = h1 - reported;
            if (Math.abs(slope) < 0.001f) dead = true;                 // slope 0 -> health does not follow the map
        }
        public boolean write(LivingEntity e, float hp) {
            if (dead) return false;
            float reported = e.m_21223_();
            // Within 0.05 counts as reached. Nothing is measured or written, so calibration waits
            // for the first write that needs a change.
            if (Math.abs(reported - hp) <= 0.05f) return true;
            Map<Object, Object> m = HealthProbe.mapOf(field, e);
            if (m == null) { dead = true; return false; }
            Map.Entry<Object, Object> en = entryFor(m, e);
            if (en == null) { dead = true; return false; }
            Object key = en.getKey();
            lastMap = m; lastKey = key;
            if (!measured) measure(e, m, key, reported);
            if (dead) return false;
            Object cur = m.get(key);
            if (!(cur instanceof Number n)) { dead = true; return false; }
            float old = n.floatValue();
            // The step is the health gap divided by the slope. With a slope of 2, reported 20 and
            // target 14, the entry moves by (14 - 20) / 2 = -3. A negative slope flips the
            // direction by itself.
            HealthProbe.writeEntry(m, key, coerce(cur, old + (hp - reported) / slope));
            float after = e.m_21223_();
            // Integral entries can only land on whole units, so half a unit of health is accepted.
            float tol = (cur instanceof Integer || cur instanceof Long)
                    ? 0.05f + Math.abs(slope) / 2f : 0.05f;
            if (Math.abs(after - hp) <= tol) return true;
            // Health did not follow the entry: restore it and give up on this store
            HealthProbe.writeEntry(m, key, coerce(cur, old));
            EonLog.debug("EonTD", "[store] number-latch want=" + hp + " after=" + after
                    + " " + describe());
            dead = true;
            return false;
        }
    }

    /** Health kept in a primitive field of a component object found in a map entry; written with a measured slope. */
    private static final class FieldStore implements Store {
        private final Object comp;       // component instance
        private final Field field;       // float/double/int
        private float slope;             // health delta per 1-unit value delta
        private boolean measured, dead;

        FieldStore(Object comp, Field field) { this.comp = comp; this.field = field; }

        public String describe() {
            return "field=" + comp.getClass().getSimpleName() + "." + field.getName()
                    + " slope=" + slope;
        }
        public boolean dead() { return dead; }
        public Object origin() { return field; }

        public float read(LivingEntity e) { return HealthProbe.readNum(field, comp); }

        public boolean write(LivingEntity e, float hp) {
            if (dead) return false;
            float reported = e.m_21223_();
            if (Math.abs(reported - hp) <= 0.05f) return true;
            if (!measured) {
                measured = true;
                float v0 = HealthProbe.readNum(field, comp);
                // NaN from readNum means the field could not be read as a number.
                if (Float.isNaN(v0)) { dead = true; return false; }
                HealthProbe.writeNum(field, comp, v0 + 1f);
                float h1 = e.m_21223_();
                HealthProbe.writeNum(field, comp, v0);
                slope = h1 - reported;
                if (Math.abs(slope) < 0.001f) { dead = true; return false; }
            }
            float old = HealthProbe.readNum(field, comp);
            if (Float.isNaN(old)) { dead = true; return false; }
            HealthProbe.writeNum(field, comp, old + (hp - reported) / slope);
            float after = e.m_21223_();
            float tol = field.getType() == int.class ? 0.05f + Math.abs(slope) / 2f : 0.05f;
            if (Math.abs(after - hp) <= tol) return true;
            // Restore the previous value before marking dead, so a failed write leaves no partial
            // change.
            HealthProbe.writeNum(field, comp, old);
            dead = true;
            return false;
        }
    }

    // ============================================================ API

    public static Store of(LivingEntity e) {
        if (e == null || e.m_9236_() == null || e.m_9236_().m_5776_()) return null;
        long now = tickOf(e);
        Store s = CACHE.get(e);
        if (s != null && s != EMPTY) {
            if (!s.dead()) return s;
            // Cached store stopped working: drop it and exclude its origin for a while.
            CACHE.remove(e);
            // Excluded for REJECT_TICKS, so the discovery below cannot hand back the same field at
            // once.
            reject(e, s.origin());
        }
        // Skip discovery for this class until the rescan tick after a miss.
        Long hold = NO_STORE_UNTIL.get(e.getClass());
        // The hold is per class, so one miss suppresses discovery for every entity of that class
        // until the tick passes.
        if (hold != null && now < hold) return null;
        Store fresh = null;
        try {
            fresh = discover(e);
        } catch (Throwable t) {
            EonLog.swallow("HealthStore#of", t);
        }
        if (fresh == null) {
            // No store found: retry only after RESCAN_TICKS.
            NO_STORE_UNTIL.put(e.getClass(), now + RESCAN_TICKS);
            CACHE.remove(e);
        } else {
            // A hit clears the hold for the whole class.
            NO_STORE_UNTIL.remove(e.getClass());
            CACHE.put(e, fresh);
            // Logged once per entity class, not once per entity.
            logOnce("hit:" + e.getClass().getName(),
                    "store-hit cls=" + e.getClass().getName() + " " + fresh.describe());
        }
        return fresh;
    }

    /**
     * Clear the cached store, this entity's rejections and the class's negative
     * probe so the next access re-runs discovery.
     */
    public static void rearm(LivingEntity e) {
        if (e == null) return;
        CACHE.remove(e);
        synchronized (REJECTED) {
            REJECTED.remove(e);
        }
        NO_STORE_UNTIL.remove(e.getClass());
    }

    /**
     * Drop whatever this entity resolved to, reject its origin, and let the next
     * access probe afresh.
     */
    public static void invalidate(LivingEntity e) {
        if (e == null) return;
        Store old = CACHE.remove(e);
        // Only a real store has an origin to reject.
        if (old != null && old != EMPTY) {
            reject(e, old.origin());
        }
        NO_STORE_UNTIL.remove(e.getClass());
    }

    /** Runs discovery without touching the caches. */
    public static Store peek(LivingEntity e) {
        if (e == null || e.m_9236_() == null || e.m_9236_().m_5776_()) return null;
        // Every call builds a new unmeasured store. Exceptions give null, just as a miss does.
        try { return discover(e); } catch (Throwable t) { return null; }
    }

    public static String fingerprint(LivingEntity e) {
        if (e == null) return "null";
        float hp = -1, max = -1, raw = -1;
        // Each value is read on its own, so one failure leaves only that field at -1.
        try { hp = e.m_21223_(); } catch (Throwable ignored) {}
        try { max = e.m_21233_(); } catch (Throwable ignored) {}
        try { raw = ForceHealth.read(e); } catch (Throwable ignored) {}
        Store s = peek(e);
        return "cls=" + e.getClass().getSimpleName()
                + " id=" + e.m_19879_()
                + " hp=" + hp + "/" + max
                + " raw=" + raw
                + " store=" + (s == null ? "none" : s.describe())
                + " alive=" + e.m_6084_()
                + " removed=" + e.m_213877_()
                + " reason=" + EonHardRemove.rawState(e);
    }

    /** Record the health to reapply for this entity's UUID (never below 0). */
    public static void remember(LivingEntity e, float hp) {
        if (e == null) return;
        try { OVERRIDE.put(e.m_20148_(), Math.max(0f, hp)); } catch (Throwable ignored) {}
    }

    /** The recorded health, or null if not tracked. */
    public static Float overrideOf(UUID id) {
        return id == null ? null : OVERRIDE.get(id);
    }

    /** Drop the recorded health for this UUID. */
    public static void forget(UUID id) {
        if (id != null) OVERRIDE.remove(id);
    }

    /**
     * Write the recorded health back if the entity has drifted from it; at zero,
     * falls back to holding the entity at zero when the store write fails.
     */
    public static void reapply(LivingEntity e) {
        if (e == null || e.m_9236_() == null || e.m_9236_().m_5776_()) return;
        Float want = overrideOf(e.m_20148_());
        if (want == null) return;
        float v = want;
        try {
            if (HealthLedger.handles(e)) {
                if (Math.abs(HealthLedger.hp(e.m_20148_()) - v) > 0.05f) HealthLedger.setDirect(e.m_20148_(), v);
                // else: already at the target, leave it alone.
                return;
            }
            Store s = of(e);
            if (s == null) return;
            // The fallback runs only when the write failed and the target is effectively zero.
            if (!s.write(e, v) && v <= 0.01f) Vy2.holdAtZero(e);
        } catch (Throwable t) {
            EonLog.swallow("HealthStore#reapply", t);
        }
    }

    // ============================================================ discovery

    private static Store discover(LivingEntity e) {
        float reported = e.m_21223_();
        // A zero or negative reading would match any zeroed numeric field in the component scan,
        // so nothing is probed.
        if (reported <= 0f) return null;
        for (Field f : mapFields(e)) {
            if (rejected(e, f)) continue;
            // Entry value determines the path:
            //  - Number -> the map entry itself is the store;
            //  - other value object -> a primitive field in it holding the health.
            Map<Object, Object> m = HealthProbe.mapOf(f, e);
            if (m == null || m.isEmpty()) continue;
            Map.Entry<Object, Object> en = entryFor(m, e);
            if (en == null) continue;
            Object value = en.getValue();
            if (value == null) continue;
            // A numeric entry is accepted without comparing it to health. The slope measured on
            // the first write decides whether it really follows.
            if (value instanceof Number) return new NumberStore(f, m, en.getKey());
            Store cs = componentStore(e, value, reported);
            // The map field passed its own rejection check, but the component field is a separate
            // origin and may be excluded on its own.
            if (cs != null && !rejected(e, cs.origin())) return cs;
        }
        return null;
    }

    /**
     * Scan the component for a non-static float/double/int field whose current
     * value is within 0.05 of the reported health.
     */
    private static Store componentStore(LivingEntity e, Object comp, float reported) {
        Class<?> cc = comp.getClass();
        // Never write into vanilla classes.
        if (cc.getName().startsWith("net.minecraft.")) return null;
        for (Class<?> k = cc; k != null && k != Object.class; k = k.getSuperclass()) {
            Field[] fs;
            try { fs = k.getDeclaredFields(); } catch (Throwable t) { continue; }
            for (Field f : fs) {
                if (Modifier.isStatic(f.getModifiers())) continue;
                Class<?> t = f.getType();
                // Long, short and other primitive types are never considered.
                if (t != float.class && t != double.class && t != int.class) continue;
                float v = HealthProbe.readNum(f, comp);
                if (Float.isNaN(v)) continue;
                // The first field within 0.05 wins. Two fields holding the same value resolve to
                // whichever reflection lists first.
                if (Math.abs(v - reported) > 0.05f) continue;
                return new FieldStore(comp, f);
            }
        }
        return null;
    }

    /**
     * Map fields to probe, skipping vanilla classes:
     *  1. the entity's own class hierarchy;
     *  2. classes referenced by the entity's bytecode;
     *  3. only if nothing was found, a name-based jar scan.
     */
    private static List<Field> mapFields(LivingEntity e) {
        List<Field> out = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (Class<?> k = e.getClass(); k != null && k != Object.class; k = k.getSuperclass()) {
            collect(k, out, seen);
        }
        for (String owner : HealthAsm.referencedOwners(e.getClass())) {
            collect(ownerClass(owner, e), out, seen);
            // The 48 cap is checked after each referenced owner, so the last owner can push the
            // list past it.
            if (out.size() > 48) return out;
        }
        // The jar scan is the costly fallback and only runs when the hierarchy and references gave
        // no map fields. It is limited to 120 candidates.
        if (out.isEmpty()) {
            for (String cn : HealthJar.candidates(e.getClass(), 120)) {
                try {
                    // Loading with initialize=false means probing a candidate runs no static
                    // initializers.
                    collect(Class.forName(cn, false, e.getClass().getClassLoader()), out, seen);
                } catch (Throwable ignored) {}
            }
        }
        return out;
    }

    private static void collect(Class<?> c, List<Field> out, Set<String> seen) {
        if (c == null || c.getName().startsWith("net.minecraft.")) return;
        Field[] fs;
        try { fs = c.getDeclaredFields(); } catch (Throwable t) { return; }
        for (Field f : fs) {
            if (!Map.class.isAssignableFrom(f.getType())) continue;
            // The class#field key removes fields reached both through the hierarchy and through
            // referenced owners.
            if (!seen.add(c.getName() + "#" + f.getName())) continue;
            // Fields that cannot be made accessible are left out instead of failing later on read.
            try { f.setAccessible(true); } catch (Throwable ignored) { continue; }
            out.add(f);
            // Stops once the shared list exceeds 64. Each later call can still add one more field
            // before this check.
            if (out.size() > 64) return;
        }
    }

    /** Find the entry whose key matches the entity, giving up after 20000 entries. */
    private static Map.Entry<Object, Object> entryFor(Map<Object, Object> m, LivingEntity e) {
        int n = 0;
        try {
            for (Map.Entry<Object, Object> en : m.entrySet()) {
                // The cap bounds the scan on huge maps. Any exception while iterating also counts
                // as no match.
                if (++n > 20000) return null;
                if (HealthProbe.keyMatches(en.getKey(), e)) return en;
            }
        } catch (Throwable t) { return null; }
        return null;
    }

    private static Class<?> ownerClass(String owner, LivingEntity e) {
        if (owner == null) return null;
        try {
            return Class.forName(owner.replace('/', '.'), false, e.getClass().getClassLoader());
        } catch (Throwable t) { return null; }
    }

    // ============================================================ reject cache

    private static boolean rejected(LivingEntity e, Object origin) {
        if (origin == null) return false;
        Map<Object, Long> m = REJECTED.get(e);
        if (m == null) return false;
        Long until = m.get(origin);
        return until != null && tickOf(e) < until;
    }

    private static void reject(LivingEntity e, Object origin) {
        if (origin == null) return;
        Map<Object, Long> m;
        synchronized (REJECTED) {
            m = REJECTED.computeIfAbsent(e, k -> new HashMap<>());
        }
        // Expires at the current tick plus REJECT_TICKS. The inner map is created per entity and
        // dropped with it.
        m.put(origin, tickOf(e) + REJECT_TICKS);
    }

    private static long tickOf(LivingEntity e) {
        // A missing level or a failure yields tick 0, so holds and rejections are compared against
        // 0.
        try { return e.m_9236_() == null ? 0L : e.m_9236_().m_46467_(); }
        catch (Throwable t) { return 0L; }
    }

    private static void logOnce(String key, String msg) {
        if (LOGGED.add(key)) EonLog.debug("EonTD", "[store] " + msg);
    }

    private static Object coerce(Object old, float v) {
        // Keep the boxed type of the existing entry. Integer and Long round, so 7.6 becomes 8; the
        // check after the write allows for that half unit.
        if (old instanceof Double) return (double) v;
        if (old instanceof Integer) return Math.round(v);
        if (old instanceof Long) return (long) Math.round(v);
        return v;
    }
}
