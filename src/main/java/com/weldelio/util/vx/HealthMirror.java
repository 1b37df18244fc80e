/*
 * Keeps a bounded table of non-player entities whose forced value from ForceHealth.read sits more
 * than 1 below their m_21223_() reading, and on each tick pushes a reflected field on them down so
 * the two agree. bind looks for that field among name-matched fields, then classes listed by
 * HealthAsm.referencedOwners, then HealthProbe.of. When nothing is found, it records a per-class
 * cooldown. tick drops entries whose entity is gone or whose budget is spent, and calls write,
 * which scales the gap by the channel's slope.
 */
package com.weldelio.util.vx;

import com.weldelio.combat.ForceHealth;
import com.weldelio.combat.neodmg.HealthAsm;
import com.weldelio.combat.neodmg.HealthProbe;
import com.weldelio.util.EonLog;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class HealthMirror {
    private HealthMirror() {}

    /**
     * Each bind is serviced for at most 600 tick calls, then removed even if the values still
     * differ.
     */
    private static final int BUDGET_TICKS = 600;
    /**
     * Once this many entries exist, bind returns silently until tick frees a slot.
     */
    private static final int MAX_BINDS = 64;

    /**
     * A weak reference so the table never keeps an entity alive, the channel to write, the ticks
     * remaining, and a count of writes that reported success.
     */
    private static final class Bind {
        final WeakReference<LivingEntity> ref;
        final HealthProbe.Channel ch;
        int left = BUDGET_TICKS;
        int writes;
        Bind(LivingEntity e, HealthProbe.Channel ch) {
            this.ref = new WeakReference<>(e);
            this.ch = ch;
        }
    }

    /**
     * Keyed by m_20148_(), so a second bind for the same entity replaces its entry and restarts
     * its budget.
     */
    private static final java.util.Map<UUID, Bind> BINDS = new ConcurrentHashMap<>();

    // Classes without a detectable health field are not rescanned until this game time.
    private static final java.util.Map<Class<?>, Long> NO_CHANNEL_UNTIL = new ConcurrentHashMap<>();
    private static final long RESCAN_TICKS = 400L;

    public static void bind(LivingEntity e) {
        // Nothing is bound for a null entity or level, for players, for entities HealthLedger handles, or
        // when the table is full.
        if (e == null || e.m_9236_() == null || e.m_9236_().m_5776_()) return;
        if (e instanceof Player) return;
        if (HealthLedger.handles(e)) return;
        if (BINDS.size() >= MAX_BINDS) return;
        float ext = ForceHealth.read(e);
        // A negative read means there is no forced value. The internal reading must also exceed it
        // by more than 1: with internal 20, forced 18.5 binds but 19.2 does not.
        if (ext < 0f) return;
        float internal = e.m_21223_();
        if (internal - ext <= 1.0f) return;

        Class<?> c = e.getClass();
        Long until = NO_CHANNEL_UNTIL.get(c);
        long now = e.m_9236_().m_46467_();
        // Example: a miss at game time 1000 blocks rescans of that class until 1400.
        if (until != null && now < until) return;
        try {
            HealthProbe.Channel ch = find(e);
            if (ch == null) { NO_CHANNEL_UNTIL.put(c, now + RESCAN_TICKS); return; }
            BINDS.put(e.m_20148_(), new Bind(e, ch));
            EonLog.warn("HealthMirror", "[mirror] 绑定 cls=" + c.getName() + " ch=" + ch);
        } catch (Throwable t) {
            EonLog.swallow("HealthMirror#bind", t);
        }
    }

    public static boolean bound(LivingEntity e) {
        return e != null && BINDS.containsKey(e.m_20148_());
    }

    public static int size() { return BINDS.size(); }

    public static void tick() {
        if (BINDS.isEmpty()) return;
        try {
            Iterator<java.util.Map.Entry<UUID, Bind>> it = BINDS.entrySet().iterator();
            while (it.hasNext()) {
                java.util.Map.Entry<UUID, Bind> en = it.next();
                Bind b = en.getValue();
                LivingEntity e = b.ref.get();
                // ConcurrentHashMap iterators are weakly consistent, so removing through the
                // iterator is fine while bind adds entries elsewhere.
                if (e == null || e.m_213877_()) { it.remove(); continue; }
                // Pre-decrement: an entry starting at 600 is removed on its 600th call, before
                // that call writes anything.
                if (--b.left <= 0) { it.remove(); continue; }
                float ext = ForceHealth.read(e);
                // With no forced value this tick, the entry stays but still spends budget.
                if (ext < 0f) continue;
                float internal = e.m_21223_();
                // Only push the entity's own field down towards the forced value.
                if (ext >= internal - 1e-2f) continue;
                // A successful write does not remove the entry; it keeps correcting until its
                // budget runs out or the entity is gone.
                if (write(b.ch, e, ext)) b.writes++;
            }
        } catch (Throwable t) {
            EonLog.swallow("HealthMirror#tick", t);
        }
    }

    // Tries name-matched fields of the class, then of classes its bytecode references, then a generic probe.
    private static HealthProbe.Channel find(LivingEntity e) {
        HealthProbe.Channel ch = scanByName(e, e.getClass());
        if (ch != null) return ch;
        try {
            for (String owner : HealthAsm.referencedOwners(e.getClass())) {
                Class<?> c = classOf(owner, e);
                // Engine classes are skipped here and again in scanByName; classOf yields null for
                // names the entity's loader cannot resolve.
                if (c == null || c.getName().startsWith("net.minecraft.")) continue;
                ch = scanByName(e, c);
                if (ch != null) return ch;
            }
        } catch (Throwable t) {
            EonLog.swallow("HealthMirror#asm", t);
        }
        try {
            HealthProbe.Profile p = HealthProbe.of(e);
            // Only the first channel of the profile is used.
            if (p != null && p.channels.length > 0) return p.channels[0];
        } catch (Throwable t) {
            EonLog.swallow("HealthMirror#probe", t);
        }
        return null;
    }

    /**
     * Matched as lower-case substrings, so names like maxHealth or lifetime also hit; verifyField
     * decides whether a candidate is real.
     */
    private static final String[] NAME_HINTS = {
        "health", "hp", "life", "hitpoint", "lifepoint",
        "currenthealth", "curhealth", "healthvalue", "healthpoint",
        "currenthp", "currenthpvalue", "blood" };

    /**
     * Walks owner and its superclasses up to Object, testing non-static float, double or int
     * fields whose names hit. Once 24 candidates have been tried across the whole walk, it gives
     * up with null, which caps the cost of verifyField.
     */
    private static HealthProbe.Channel scanByName(LivingEntity e, Class<?> owner) {
        if (owner == null || owner.getName().startsWith("net.minecraft.")) return null;
        int tested = 0;
        for (Class<?> c = owner; c != null && c != Object.class; c = c.getSuperclass()) {
            Field[] fs;
            // A class whose fields cannot be listed is skipped rather than ending the walk.
            try { fs = c.getDeclaredFields(); } catch (Throwable t) { continue; }
            for (Field f : fs) {
                if (!nameHits(f.getName())) continue;
                if (Modifier.isStatic(f.getModifiers())) continue;
                Class<?> t = f.getType();
                if (t != float.class && t != double.class && t != int.class) continue;
                if (++tested > 24) return null;
                HealthProbe.Channel ch = HealthProbe.verifyField(e, f);
                if (ch != null) return ch;
            }
        }
        return null;
    }

    /**
     * Returns true when the gap is already within 0.01, which tick counts as a write. Otherwise it
     * reads the field and writes back old + delta / slope. Example: internal 20, forced 10, slope
     * 2 writes old - 5.
     */
    private static boolean write(HealthProbe.Channel ch, LivingEntity e, float ext) {
        // A slope near zero would make delta / slope explode, so such channels are never written.
        if (ch == null || Math.abs(ch.slope) < 1e-3f) return false;
        try {
            float internal = e.m_21223_();
            float delta = ext - internal;
            if (Math.abs(delta) <= 1e-2f) return true;
            // Scale the health difference into the field's own units.
            if (ch.map) {
                float old = HealthProbe.mapValue(ch.field, e);
                if (Float.isNaN(old)) return false;
                return HealthProbe.putMapValue(ch.field, e, old + delta / ch.slope);
            }
            float old = HealthProbe.readNum(ch.field, e);
            if (Float.isNaN(old)) return false;
            return HealthProbe.writeNum(ch.field, e, old + delta / ch.slope);
        } catch (Throwable t) {
            EonLog.swallow("HealthMirror#write", t);
            return false;
        }
    }

    private static boolean nameHits(String name) {
        if (name == null) return false;
        String s = name.toLowerCase(Locale.ROOT);
        for (String h : NAME_HINTS) if (s.contains(h)) return true;
        return false;
    }

    /**
     * Loads without initialising the class, using the entity's own class loader; slash-separated
     * names are converted to dots first.
     */
    private static Class<?> classOf(String owner, LivingEntity e) {
        if (owner == null) return null;
        try {
            return Class.forName(owner.replace('/', '.'), false, e.getClass().getClassLoader());
        } catch (Throwable t) {
            return null;
        }
    }
}
