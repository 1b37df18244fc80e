/*
 * Spawns an afterimage entity copied from a source entity, finding at runtime, by reflection, how
 * the EonAfterimage class can be built. On the first spawn call, init picks mode 1 (a static
 * factory whose parameters can all be bound) or mode 2 (a public static EntityType field plus its
 * create(Level) method), and stores the result in static fields. Each later spawn goes through
 * viaFac or viaType, which build the entity, pass it to tune to copy source data and then to add
 * to place it in the level. Every failure is caught and written to a capped debug log, and spawn
 * then returns false instead of throwing.
 */
package com.weldelio.combat;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/**
 * EonAfterimage 잔상 엔티티 생성기.
 * 리플렉션으로 EonAfterimage의 static 팩토리(mode 1) 또는 EntityType 필드의 create(Level)(mode 2)를 찾아 사용한다.
 * 클래스/메서드가 없으면 아무것도 하지 않고 false를 돌려준다.
 * 디버그 로그: logs/eon_trail203.log (80줄 상한).
 */
public final class EonTrail {

    public static final String EON_TRAIL203 = "EON_TRAIL203";

    private EonTrail() {}

    /**
     * Returns true only when the chosen mode produced an entity or the factory call went through;
     * null arguments, a true level.m_5776_() or mode 0 all give false.
     */
    public static boolean spawn(Level level, Entity src,
                                int life, float alpha) {
        try {
            if (level == null || src == null || level.m_5776_()) return false;
            // The flag is set before init runs, so a scan that finds nothing, or throws, is never
            // repeated on later calls.
            if (!inited) { inited = true; init(); }
            if (mode == 1 && fac != null) return viaFac(level, src, life, alpha);
            if (mode == 2 && typeObj != null && createM != null)
                return viaType(level, src, life, alpha);
            return false;
        } catch (Throwable t) { log("spawn-exc " + t); return false; }
    }

    // mode1: static 팩토리(인자 자동 바인딩: level/src/int→life/float→alpha/bool→true)
    private static boolean viaFac(Level level, Entity src,
                                  int life, float alpha) {
        try {
            // Arguments follow the kind codes found by init, for example facK {0,1,2,3} gives
            // (level, src, life, alpha), and facK {0,4} gives (level, true).
            Object[] args = new Object[facK.length];
            for (int i = 0; i < facK.length; i++) {
                int k = facK[i];
                if (k == 0) {
                    if (!facPs[i].isInstance(level)) { log("fac-miss-level " + facPs[i].getName()); return false; }
                    args[i] = level;
                } else if (k == 1) {
                    if (!facPs[i].isInstance(src)) { log("fac-miss-src " + facPs[i].getName()); return false; }
                    args[i] = src;
                } else if (k == 2) args[i] = life;
                else if (k == 3) args[i] = alpha;
                else args[i] = Boolean.TRUE;
            }
            // A void or non-Entity result still counts as success, but then tune and add are not
            // applied.
            Object o = fac.invoke(null, args);
            if (o instanceof Entity g) { tune(g, src, life, alpha); add(level, g); }
            log("fac-ok " + fac.getName() + "/" + facPs.length);
            return true;
        } catch (Throwable t) { log("fac-exc " + t); return false; }
    }

    // mode2: EntityType 필드의 create(Level)
    private static boolean viaType(Level level, Entity src,
                                   int life, float alpha) {
        try {
            // The new entity is placed at the source's coordinates and angles read through src's
            // getters, and a failure there is ignored so the entity still gets tuned and added.
            Object o = createM.invoke(typeObj, level);
            if (!(o instanceof Entity g)) return false;
            try { g.m_7678_(src.m_20185_(), src.m_20186_(), src.m_20189_(),
                src.m_146908_(), src.m_146909_()); } catch (Throwable ig) {}
            tune(g, src, life, alpha);
            add(level, g);
            log("type-ok");
            return true;
        } catch (Throwable t) { log("type-exc " + t); return false; }
    }

    private static void add(Level level, Entity g) {
        // A failed add is only logged, so the caller still receives true.
        try { level.m_7967_(g); } catch (Throwable t) { log("add-exc " + t); }
    }

    /** 감지된 설정 메서드로 잔상 데이터 주입(있으면), 없어도 안전 */
    private static void tune(Entity g, Entity src,
                             int life, float alpha) {
        try {
            // Only the first public instance method with 1 to 4 parameters, a name containing one
            // of the keywords and bindable parameter types that invokes without throwing is used,
            // for example setup(Entity, int) gets (src, life); getMethods has no fixed order, so
            // when several match, which one runs is not fixed.
            Method[] ms = g.getClass().getMethods();
            for (Method m : ms) {
                if (Modifier.isStatic(m.getModifiers())) continue;
                Class<?>[] ps = m.getParameterTypes();
                if (ps.length < 1 || ps.length > 4) continue;
                String n = m.getName().toLowerCase(Locale.ROOT);
                boolean named = n.indexOf("setup") >= 0 || n.indexOf("init") >= 0
                    || n.indexOf("source") >= 0 || n.indexOf("owner") >= 0
                    || n.indexOf("mimic") >= 0 || n.indexOf("copy") >= 0
                    || n.indexOf("afterimage") >= 0 || n.indexOf("target") >= 0;
                if (!named) continue;
                Object[] args = new Object[ps.length];
                boolean ok = true;
                for (int j = 0; j < ps.length; j++) {
                    Class<?> p = ps[j];
                    // The instance test comes first, so an Object or Entity parameter receives src
                    // before the number and boolean cases are tried.
                    if (p.isInstance(src)) args[j] = src;
                    else if (p == int.class || p == Integer.class
                          || p == long.class || p == Long.class) args[j] = life;
                    else if (p == float.class || p == Float.class
                          || p == double.class || p == Double.class) args[j] = alpha;
                    else if (p == boolean.class || p == Boolean.class) args[j] = Boolean.TRUE;
                    else { ok = false; break; }
                }
                if (!ok) continue;
                try { m.invoke(g, args); log("tune-ok " + m.getName() + "/" + ps.length); return; }
                catch (Throwable ign) {}
            }
            log("tune-none");
        } catch (Throwable t) { log("tune-exc " + t); }
    }

    // ---- 팩토리 감지 ----
    private static boolean inited = false;
    /**
     * 0 means nothing usable was found, 1 means fac, facPs and facK are set, 2 means typeObj and
     * createM are set.
     */
    private static int mode = 0;
    private static java.lang.reflect.Method fac = null;
    private static Class<?>[] facPs = null;
    private static int[] facK = null;       // 0 level /1 src /2 int /3 float /4 bool
    private static Object typeObj = null;
    private static java.lang.reflect.Method createM = null;

    /**
     * Loads the class by name, logs up to 14 of its public methods, then runs pass 1 and, only if
     * no factory was taken, pass 2.
     */
    private static void init() {
        Class<?> cls = null;
        try { cls = Class.forName("com.weldelio.entity.EonAfterimage"); }
        catch (Throwable t) { log("no-class"); return; }
        // 진단: 공개 메서드 상위 14개 덤프(static/instance/이름/#p)
        try {
            java.lang.reflect.Method[] all = cls.getMethods();
            int n = 0;
            for (java.lang.reflect.Method m : all) {
                // The counter rises before each log line, so at most 14 lines are written.
                if (n >= 14) break; n++;
                log("api " + (Modifier.isStatic(m.getModifiers()) ? "S" : "I")
                    + " " + m.getName() + "/" + m.getParameterCount()
                    + " ret=" + m.getReturnType().getSimpleName());
            }
        } catch (Throwable ig) {}
        // pass 1: static 팩토리 (void 또는 Entity 계열 반환, 모든 인자가 Level/Entity/기본형)
        try {
            for (java.lang.reflect.Method m : cls.getMethods()) {
                if (!Modifier.isStatic(m.getModifiers())) continue;
                Class<?> rt = m.getReturnType();
                // A void return is accepted because the factory may add the entity itself, and
                // viaFac then skips tune and add.
                boolean rOk = rt == void.class
                    || net.minecraft.world.entity.Entity.class.isAssignableFrom(rt);
                if (!rOk) continue;
                Class<?>[] ps = m.getParameterTypes();
                if (ps.length < 1 || ps.length > 6) continue;
                int[] ks = new int[ps.length];
                boolean ok = true;
                for (int j = 0; j < ps.length; j++) {
                    Class<?> p = ps[j];
                    // Level is tested before Entity, so each parameter gets exactly one kind code;
                    // any other type rejects the whole method.
                    if (net.minecraft.world.level.Level.class.isAssignableFrom(p)) ks[j] = 0;
                    else if (net.minecraft.world.entity.Entity.class.isAssignableFrom(p)) ks[j] = 1;
                    else if (p == int.class || p == Integer.class
                          || p == long.class || p == Long.class) ks[j] = 2;
                    else if (p == float.class || p == Float.class
                          || p == double.class || p == Double.class) ks[j] = 3;
                    else if (p == boolean.class || p == Boolean.class) ks[j] = 4;
                    else { ok = false; break; }
                }
                if (!ok) continue;
                // The first acceptable method wins, and the return skips pass 2 entirely.
                fac = m; facPs = ps; facK = ks; mode = 1;
                log("mode=1 " + m.getName() + "/" + ps.length);
                return;
            }
            log("no-fac");
        } catch (Throwable t) { log("scan-fac-exc " + t); }
        // pass 2: EntityType 필드 + create(Level)
        try {
            // The entity class is searched first, then the registry class, whose absence is
            // ignored.
            typeObj = findType(cls);
            if (typeObj == null) {
                try { typeObj = findType(Class.forName(
                    "com.weldelio.registry.EonAfterimageContent")); }
                catch (Throwable ig) {}
            }
            if (typeObj != null) {
                // If no create(Level) exists, the exception is logged and createM stays null, so
                // spawn refuses mode 2 even though typeObj is set.
                createM = typeObj.getClass().getMethod("create",
                    net.minecraft.world.level.Level.class);
                mode = 2;
                log("mode=2 type-ok");
            } else log("no-type");
        } catch (Throwable t) { log("scan-type-exc " + t); }
    }

    /**
     * Returns the non-null value of the first public static field whose declared type name is
     * EntityType, or null; the type is compared by name, so no EntityType class reference is
     * needed.
     */
    private static Object findType(Class<?> c) {
        try {
            for (Field f : c.getFields()) {
                if (!Modifier.isStatic(f.getModifiers())) continue;
                if (!f.getType().getName().equals("net.minecraft.world.entity.EntityType")) continue;
                Object o = f.get(null);
                if (o != null) { log("type=" + c.getSimpleName() + "." + f.getName()); return o; }
            }
        } catch (Throwable ig) {}
        return null;
    }

    // ---- log (80상한) ----
    private static final AtomicInteger LOGN = new AtomicInteger();
    private static void log(String m) {
        // The counter rises on every call, even past the cap, so after 80 messages logging stops
        // for the life of the class.
        if (LOGN.incrementAndGet() > 80) return;
        try {
            // The path is relative to the process working directory, and each message opens,
            // appends to and closes the file.
            File f = new File("logs/eon_trail203.log");
            File p = f.getParentFile();
            if (p != null && !p.exists()) p.mkdirs();
            Files.write(f.toPath(),
                ("[trail203] " + m + System.lineSeparator()).getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (Throwable ig) {}
    }
}
