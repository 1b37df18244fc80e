/*
 * Reflection helpers that return null instead of throwing, and log each failure at debug level
 * through EonLog.
 */
package com.weldelio.util;

import java.lang.reflect.Method;

/** 反射小工具：找不到或调用失败都给 null，不抛受检异常。 */
public final class EonReflect {
    private EonReflect() {}

    /** The no-argument method of that name on c or a superclass, or null when absent. */
    public static Method method(Class<?> c, String name) {
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            try {
                // getDeclaredMethod sees only methods declared on k itself, so a miss moves the
                // search up to the superclass.
                Method m = k.getDeclaredMethod(name);
                m.setAccessible(true);
                return m;
            } catch (NoSuchMethodException ignored) {
            } catch (Throwable t) {
                EonLog.swallow("EonReflect.method", t);
                return null;
            }
        }
        return null;
    }

    public static Object invoke(Method m, Object target) {
        if (m == null) return null;
        try {
            // An exception thrown here also gives null, so a null result cannot be told apart from
            // a method that returns null.
            return m.invoke(target);
        } catch (Throwable t) {
            EonLog.swallow("EonReflect.invoke", t);
            return null;
        }
    }
}
