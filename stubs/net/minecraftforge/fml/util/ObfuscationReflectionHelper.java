// Stand-in for Forge's net.minecraftforge.fml.util.ObfuscationReflectionHelper (names are not remapped here).
package net.minecraftforge.fml.util;

import java.lang.reflect.Field;

public class ObfuscationReflectionHelper {
    public static <T> Field findField(Class<? super T> clazz, String fieldName) {
        try {
            Field f = clazz.getDeclaredField(fieldName);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            // Forge throws its own UnableToFindFieldException here, but this stub throws a plain
            // RuntimeException.
            throw new RuntimeException("Unable to find field " + fieldName + " on " + clazz.getName(), e);
        }
    }
}
