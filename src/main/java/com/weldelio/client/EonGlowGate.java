/*
 * Reads an object's glow state by calling its public no-argument isCurrentlyGlowing method through
 * reflection. The lookup result is cached per runtime class, so each class pays the reflection
 * lookup only once. Any failure yields false.
 */
package com.weldelio.client;

import com.weldelio.util.EonLog;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 发光状态的安全读取：通过反射调用 {@code isCurrentlyGlowing()}，
 * 按类缓存查找结果（找不到方法时缓存为 {@code false}）；出现异常时记录并返回 {@code false}。
 */
public final class EonGlowGate {

    /** 魔术字：EONM269_GLOWGATE */
    public static final String EONM269_GLOWGATE = "EONM269GLOWGATE";

    /**
     * Holds either the found Method or Boolean.FALSE for each class. A null from get therefore
     * always means the class has not been looked up yet.
     */
    private static final Map<Class<?>, Object> CACHE = new HashMap<>();

    private EonGlowGate() {}

    public static boolean glowing(Object e) {
        try {
            if (e == null) {
                return false;
            }

            Class<?> c = e.getClass();
            Object m = CACHE.get(c);
            if (m == null) {
                Method mm = null;
                try {
                    // getMethod finds only public methods, including inherited ones; a class with
                    // only a non-public isCurrentlyGlowing falls into the not-found case.
                    mm = c.getMethod("isCurrentlyGlowing");
                } catch (Throwable t0) {
                    mm = null;
                }
                // Storing Boolean.FALSE rather than null marks the class as known to lack the
                // method, so later calls for it return false without retrying the lookup.
                CACHE.put(c, mm == null ? Boolean.FALSE : mm);
                m = CACHE.get(c);
            }

            if (!(m instanceof Method)) {
                return false;
            }

            Object r = ((Method) m).invoke(e);
            // A return value that is not a Boolean, including null, counts as not glowing.
            return (r instanceof Boolean) && ((Boolean) r);
        } catch (Exception t) {
            // Exceptions thrown while invoking the method are handed to EonLog.swallow with a
            // fixed tag, and the caller sees false.
            EonLog.swallow("EonGlowGate#1", t);
            return false;
        }
    }
}
