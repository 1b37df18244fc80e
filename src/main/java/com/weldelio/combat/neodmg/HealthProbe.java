package com.weldelio.combat.neodmg;

import com.weldelio.combat.ForceHealth;
import com.weldelio.util.EonLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class HealthProbe {

    public static final class Channel {
        public final Field field;
        public final boolean map;
        public final float slope;
        Channel(Field field, boolean map, float slope) {
            this.field = field; this.map = map; this.slope = slope;
        }
        @Override public String toString() {
            return (map ? "MAP:" : "FIELD:") + field.getDeclaringClass().getSimpleName()
                    + "." + field.getName() + " slope=" + slope;
        }
    }

    /** Nudges a single numeric field by +1 and returns a channel if reported health follows it. */
    public static Channel verifyField(LivingEntity e, Field f) {
        try {
            if (e == null || f == null) return null;
            float v0 = readNum(f, e);
            if (Float.isNaN(v0) || Math.abs(v0) > 1e7f) return null;
            float before = e.m_21223_();
            if (!writeNum(f, e, v0 + 1f)) return null;
            float after = e.m_21223_();
            writeNum(f, e, v0);
            float slope = after - before;
            if (Math.abs(slope) < 0.001f) return null;
            return new Channel(f, false, slope);
        } catch (Throwable ignored) {
            return null;
        }
    }

    public static final class Profile {
        public final Channel[] channels;
        public final boolean vanilla;
        public final boolean lie;
        Profile(Channel[] channels, boolean vanilla, boolean lie) {
            this.channels = channels; this.vanilla = vanilla; this.lie = lie;
        }
    }

    private static final Profile VANILLA = new Profile(new Channel[0], true, false);
    private static final Profile NONE = new Profile(new Channel[0], false, false);
    private static final Map<Class<?>, Profile> CACHE = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Profile> STALE = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Long> REPROBE_AT = new ConcurrentHashMap<>();

    private static final long REPROBE_COOLDOWN = 10L;

    private HealthProbe() {}

    private static long tick(LivingEntity e) {
        try {
            // Returns 0 when there is no level or the call throws.
            return e.m_9236_() == null ? 0L : e.m_9236_().m_46467_();
        } catch (Throwable ignored) {
            return 0L;
        }
    }

    /**
     * Only a class that has a cached profile is moved to STALE; reprobing waits REPROBE_COOLDOWN
     * ticks from now.
     */
    public static void invalidate(LivingEntity e) {
        if (e == null) return;
        Class<?> c = e.getClass();
        Profile p = CACHE.remove(c);
        if (p == null) return;
        STALE.put(c, p);
        REPROBE_AT.put(c, tick(e) + REPROBE_COOLDOWN);
    }

    /**
     * Drops every record for the class, so the next call to of probes at once.
     */
    public static void rearm(LivingEntity e) {
        if (e == null) return;
        Class<?> c = e.getClass();
        CACHE.remove(c); STALE.remove(c); REPROBE_AT.remove(c);
    }

    public static Profile of(LivingEntity e) {
        if (e == null) return VANILLA;
        // Players are never probed and always count as vanilla.
        if (e instanceof Player) return VANILLA;
        Class<?> c = e.getClass();
        Profile p = CACHE.get(c);
        if (p != null) return p;
        Long until = REPROBE_AT.get(c);
        // During the cooldown after invalidate the old profile is returned instead of probing
        // again; if tick keeps returning 0 this lasts until rearm.
        if (until != null && tick(e) < until) {
            Profile old = STALE.get(c);
            if (old != null) return old;
        }
        try {
            p = probe(e);
        } catch (Throwable ignored) {
            EonLog.swallow("HealthProbe#of", ignored);
            // A failed probe caches NONE, so this class is not probed again until invalidate or
            // rearm.
            p = NONE;
        }
        CACHE.put(c, p);
        return p;
    }

    private static Profile probe(LivingEntity e) {
        float reported = e.m_21223_();
        float raw = -1f;
        try { raw = ForceHealth.read(e); } catch (Throwable ignored) {}
        // A negative raw value means ForceHealth could not read one; lie is only set when raw
        // exists and differs from the reported value by more than 0.01.
        boolean lie = raw >= 0f && Math.abs(raw - reported) > 0.01f;

        if (raw >= 0f) {
            try {
                // Probe writes one below the reported value, clamped at zero (reported 0.5 writes
                // 0), and the raw value is written back before deciding, so the entity keeps its
                // health either way.
                float probe = Math.max(0f, reported - 1f);
                ForceHealth.write(e, probe);
                // A 0.05 tolerance lets rounding pass; if m_21223_ follows the forced write, no
                // channel scan is needed and the profile is vanilla.
                boolean vanilla = Math.abs(e.m_21223_() - probe) <= 0.05f;
                ForceHealth.write(e, raw);
                if (vanilla) return new Profile(new Channel[0], true, lie);
            } catch (Throwable ignored) { }
        }

        List<Channel> out = new ArrayList<>();
        for (Class<?> c = e.getClass(); c != null && c != LivingEntity.class && c != Object.class;
             c = c.getSuperclass()) {
            // Vanilla classes are skipped; the loop also stops at LivingEntity, so only subclass
            // fields are scanned.
            if (c.getName().startsWith("net.minecraft.")) continue;
            Field[] fs;
            try { fs = c.getDeclaredFields(); } catch (Throwable ignored) { continue; }
            for (Field f : fs) {
                // Static fields are shared by every instance and final fields are skipped, so only
                // per-entity mutable numbers are nudged.
                if (Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) continue;
                Class<?> t = f.getType();
                if (t != float.class && t != double.class && t != int.class) continue;
                float v0 = readNum(f, e);
                // The 1e7 bound keeps the +1 nudge visible: float holds every integer exactly only
                // up to 16,777,216, and above that v0 + 1f can round back to v0.
                if (Float.isNaN(v0) || Float.isInfinite(v0) || Math.abs(v0) > 1e7f) continue;
                if (!writeNum(f, e, v0 + 1f)) continue;
                float h1 = e.m_21223_();
                writeNum(f, e, v0);
                // Slope is reported change per +1 of the field; a field that moves health from 20
                // to 22 gives slope 2.
                float slope = h1 - reported;
                if (Math.abs(slope) > 0.001f) out.add(new Channel(f, false, slope));
            }
        }

        collectMaps(e, e.getClass(), out);

        int asm = 0;
        try {
            for (String owner : HealthAsm.referencedOwners(e.getClass())) {
                asm++;
                collectMaps(e, ownerClass(owner, e), out);
                // Scanning ends once more than 8 channels are found, so at most a few over eight
                // are kept.
                if (out.size() > 8) break;
            }
        } catch (Throwable ignored) { }

        try {
            for (String cn : HealthJar.candidates(e.getClass(), 200)) {
                if (out.size() > 8) break;
                try { collectMaps(e, Class.forName(cn, false, e.getClass().getClassLoader()), out); }
                catch (Throwable ignored) { /* not loadable, skip */ }
            }
        } catch (Throwable ignored) { }

        return new Profile(out.toArray(new Channel[0]), false, lie);
    }

    private static void collectMaps(LivingEntity e, Class<?> owner, List<Channel> out) {
        if (owner == null) return;
        if (owner.getName().startsWith("net.minecraft.")) return;
        Field[] fs;
        try { fs = owner.getDeclaredFields(); } catch (Throwable ignored) { return; }
        for (Field f : fs) {
            if (!Map.class.isAssignableFrom(f.getType())) continue;
            boolean isStatic = Modifier.isStatic(f.getModifiers());
            Map<Object, Object> m = mapOf(f, e);
            if (m == null || m.isEmpty()) continue;
            for (Map.Entry<Object, Object> en : m.entrySet()) {
                if (!keyMatches(en.getKey(), e)) continue;
                if (!(en.getValue() instanceof Number num)) continue;
                float v0 = num.floatValue();
                Object old = en.getValue();
                writeEntry(m, en.getKey(), coerce(old, v0 + 1f));
                float h1 = e.m_21223_();
                writeEntry(m, en.getKey(), old);
                float slope = h1 - e.m_21223_();
                if (Math.abs(slope) > 0.001f) out.add(new Channel(f, true, slope));
                // Only the first matching numeric entry of each map is tried.
                break;
            }
            // Only static maps get a trial insert; instance maps are left untouched.
            if (!isStatic) continue;
            // Static maps keyed by entity: try a temporary insert and see if reported health follows.
            Class<?> kt = mapType(f, 0), vt = mapType(f, 1);
            if (kt == null || !kt.isAssignableFrom(e.getClass()) || !numericLike(vt)) continue;
            // The insert is tried only when the entity is absent, and the finally block always
            // removes it again, so the map ends without the entity as a key.
            if (!m.containsKey(e)) {
                float before = e.m_21223_();
                try {
                    m.put(e, coerceValue(vt, Math.max(0f, before - 1f)));
                    float after = e.m_21223_();
                    if (Math.abs(after - before) > 0.001f) out.add(new Channel(f, true, before - after));
                } catch (Throwable ignored) { EonLog.swallow("HealthProbe#insert", ignored); }
                finally { try { m.remove(e); } catch (Throwable ignored) { } }
            }
        }
    }

    private static Class<?> ownerClass(String owner, LivingEntity e) {
        if (owner == null) return null;
        String n = owner.replace('/', '.');
        try { return Class.forName(n, false, e.getClass().getClassLoader()); }
        catch (Throwable ignored) {}
        try { return Class.forName(owner.replace('.', '/'), false, e.getClass().getClassLoader()); }
        catch (Throwable ignored) {}
        return null;
    }

    private static Class<?> mapType(Field f, int idx) {
        Type g = f.getGenericType();
        if (!(g instanceof ParameterizedType pt)) return null;
        Type[] args = pt.getActualTypeArguments();
        if (args.length <= idx) return null;
        Type t = args[idx];
        if (t instanceof Class<?> c) return c;
        // A wildcard such as ? extends Foo resolves to Foo; raw types and type variables give
        // null, which blocks inserts.
        if (t instanceof WildcardType wt) {
            Type[] ub = wt.getUpperBounds();
            if (ub.length == 1 && ub[0] instanceof Class<?> c) return c;
        }
        return null;
    }

    private static boolean numericLike(Class<?> t) {
        if (t == null) return false;
        if (Number.class.isAssignableFrom(t)) return true;
        return t == float.class || t == double.class || t == int.class || t == long.class;
    }

    private static Object coerce(Object old, float v) {
        // Keeps the boxed type of the old value, so an Integer entry gets an Integer back (20.6
        // becomes 21).
        if (old instanceof Double) return (double) v;
        if (old instanceof Integer) return Math.round(v);
        if (old instanceof Long) return (long) Math.round(v);
        return v;
    }

    private static Object coerceValue(Class<?> t, float v) {
        if (t == Double.class || t == double.class) return (double) v;
        if (t == Integer.class || t == int.class) return Math.round(v);
        if (t == Long.class || t == long.class) return (long) Math.round(v);
        return v;
    }

    private static volatile boolean unsafeTried = false;
    private static Object UNSAFE;
    private static Method U_OFFSET;
    private static Method U_PUT_FLOAT, U_PUT_DOUBLE, U_PUT_INT, U_PUT_OBJECT;

    private static final Map<Field, Long> FIELD_OFFSETS = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Long> ENTRY_OFFSETS = new ConcurrentHashMap<>();

    private static synchronized void initUnsafe() {
        if (unsafeTried) return;
        // Set before the lookup, so a failed lookup is not retried; UNSAFE stays null and writers
        // fall back to reflection.
        unsafeTried = true;
        try {
            Class<?> uc = Class.forName("sun.misc.Unsafe");
            Field uf = uc.getDeclaredField("theUnsafe");
            uf.setAccessible(true);
            UNSAFE = uf.get(null);
            U_OFFSET = uc.getMethod("objectFieldOffset", Field.class);
            U_PUT_FLOAT = uc.getMethod("putFloat", Object.class, long.class, float.class);
            U_PUT_DOUBLE = uc.getMethod("putDouble", Object.class, long.class, double.class);
            U_PUT_INT = uc.getMethod("putInt", Object.class, long.class, int.class);
            U_PUT_OBJECT = uc.getMethod("putObject", Object.class, long.class, Object.class);
        } catch (Throwable ignored) {
            UNSAFE = null;
        }
    }

    private static long offsetOf(Field f) {
        Long cached = FIELD_OFFSETS.get(f);
        if (cached != null) return cached;
        long off = -1L;
        try {
            f.setAccessible(true);
            off = (Long) U_OFFSET.invoke(UNSAFE, f);
        } catch (Throwable ignored) { }
        // A failed lookup caches -1, which makes writeNum use the reflective path for this field
        // from then on.
        FIELD_OFFSETS.put(f, off);
        return off;
    }

    private static long entryValueOffset(Class<?> entryClass) {
        Long cached = ENTRY_OFFSETS.get(entryClass);
        if (cached != null) return cached;
        long off = -1L;
        // The inner break only leaves the field loop; off >= 0 ends the superclass walk.
        for (Class<?> k = entryClass; k != null && k != Object.class && off < 0; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) continue;
                String n = f.getName();
                // Link and key fields are passed over; the first other non-static field of object,
                // Number or primitive type is taken as the value slot.
                if ("key".equals(n) || "next".equals(n) || "hash".equals(n)
                        || "prev".equals(n) || "left".equals(n) || "right".equals(n)) continue;
                Class<?> t = f.getType();
                if (t == Object.class || Number.class.isAssignableFrom(t) || t.isPrimitive()) {
                    off = offsetOf(f); break;
                }
            }
        }
        ENTRY_OFFSETS.put(entryClass, off);
        return off;
    }

    public static float readNum(Field f, Object owner) {
        try {
            f.setAccessible(true);
            Class<?> t = f.getType();
            if (t == float.class) return f.getFloat(owner);
            if (t == double.class) return (float) f.getDouble(owner);
            if (t == int.class) return (float) f.getInt(owner);
            // Types other than float, double and int read as NaN, which callers treat as unusable.
            return Float.NaN;
        } catch (Throwable ignored) { EonLog.swallow("HealthProbe#readNum", ignored); return Float.NaN; }
    }

    public static boolean writeNum(Field f, Object owner, float value) {
        initUnsafe();
        if (UNSAFE != null) {
            try {
                long off = offsetOf(f);
                Class<?> t = f.getType();
                if (off >= 0) {
                    if (t == float.class)  { U_PUT_FLOAT.invoke(UNSAFE, owner, off, value); return true; }
                    if (t == double.class) { U_PUT_DOUBLE.invoke(UNSAFE, owner, off, (double) value); return true; }
                    // Int fields are rounded, so 20.5 is stored as 21.
                    if (t == int.class)    { U_PUT_INT.invoke(UNSAFE, owner, off, Math.round(value)); return true; }
                }
            } catch (Throwable ignored) { }
        }
        try {
            f.setAccessible(true);
            Class<?> t = f.getType();
            if (t == float.class)  { f.setFloat(owner, value); return true; }
            if (t == double.class) { f.setDouble(owner, value); return true; }
            if (t == int.class)    { f.setInt(owner, Math.round(value)); return true; }
            return false;
        } catch (Throwable ignored) { EonLog.swallow("HealthProbe#writeNum", ignored); return false; }
    }

    @SuppressWarnings("unchecked")
    public static Map<Object, Object> mapOf(Field f, Object owner) {
        try {
            f.setAccessible(true);
            // Static maps are read with a null receiver.
            Object o = f.get(Modifier.isStatic(f.getModifiers()) ? null : owner);
            if (!(o instanceof Map)) return null;
            return (Map<Object, Object>) o;
        } catch (Throwable ignored) { return null; }
    }

    public static float mapValue(Field f, LivingEntity e) {
        Map<Object, Object> m = mapOf(f, e);
        if (m == null) return Float.NaN;
        for (Map.Entry<Object, Object> en : m.entrySet()) {
            if (!keyMatches(en.getKey(), e)) continue;
            if (!(en.getValue() instanceof Number num)) continue;
            return num.floatValue();
        }
        return Float.NaN;
    }

    public static boolean putMapValue(Field f, LivingEntity e, float value) {
        Map<Object, Object> m = mapOf(f, e);
        if (m == null) return false;
        for (Map.Entry<Object, Object> en : m.entrySet()) {
            if (!keyMatches(en.getKey(), e)) continue;
            if (!(en.getValue() instanceof Number)) continue;
            return writeEntry(m, en.getKey(), coerce(en.getValue(), value));
        }
        // With no matching entry, a new one is added only when the declared key type accepts this
        // entity and the value type is numeric.
        Class<?> kt = mapType(f, 0), vt = mapType(f, 1);
        if (kt == null || !kt.isAssignableFrom(e.getClass()) || !numericLike(vt)) return false;
        try { m.put(e, coerceValue(vt, value)); return true; }
        catch (Throwable ignored) { return false; }
    }

    /**
     * Three attempts in order: put, then setValue on the matching entry, then a direct store into
     * the entry object; each counts only if reading the key back gives the value.
     */
    public static boolean writeEntry(Map<Object, Object> m, Object key, Object value) {
        if (m == null || key == null) return false;
        try {
            m.put(key, value);
            if (same(m.get(key), value)) return true;
        } catch (Throwable ignored) { }

        try {
            for (Map.Entry<Object, Object> en : m.entrySet()) {
                if (!same(en.getKey(), key)) continue;
                en.setValue(value);
                if (same(m.get(key), value)) return true;
                break;
            }
        } catch (Throwable ignored) { }

        try {
            initUnsafe();
            if (UNSAFE == null) return false;
            for (Map.Entry<Object, Object> en : m.entrySet()) {
                if (!same(en.getKey(), key)) continue;
                long off = entryValueOffset(en.getClass());
                if (off < 0) return false;
                U_PUT_OBJECT.invoke(UNSAFE, en, off, value);
                return same(m.get(key), value);
            }
            return false;
        } catch (Throwable ignored) { return false; }
    }

    private static boolean same(Object a, Object b) {
        return a == b || Objects.equals(a, b);
    }

    public static boolean keyMatches(Object key, LivingEntity e) {
        if (key == null) return false;
        // A UUID key only matches this entity's UUID; integer and long keys compare with m_19879_.
        if (key instanceof UUID u) return u.equals(e.m_20148_());
        if (key == e) return true;
        if (key instanceof Integer i) return i == e.m_19879_();
        if (key instanceof Long l) return l == e.m_19879_();
        if (key instanceof String s)
            return s.equalsIgnoreCase(e.m_20149_()) || s.equals(e.m_7755_().getString());
        return false;
    }
}
