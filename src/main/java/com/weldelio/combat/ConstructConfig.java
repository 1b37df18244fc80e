package com.weldelio.combat;

import com.weldelio.EchoConfig;
import com.weldelio.util.EonLog;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Фасад чтения конфига: пока спека не загружена или чтение упало,
 * отдаются дефолты.
 */
public final class ConstructConfig {

    /**
     * Getters read the config spec only when loaded() is true. Any exception from the spec check
     * counts as not loaded.
     */
    private ConstructConfig() {}

    /** Конфиг реально прочитан (спеку успели загрузить). До этого все getter-ы
     *  отдают дефолты; значения не кэшируются — каждый раз проверяем loaded(). */
    private static boolean loaded() {
        try {
            return EchoConfig.SPEC.isLoaded();
        } catch (Exception ignored) {
            EonLog.swallow("ConstructConfig#4", ignored);
            return false;
        }
    }

    /**
     * All three getters give the same result: dflt while the spec is unloaded or when reading v
     * throws. The exception is logged and never rethrown.
     */
    public static boolean flag(ForgeConfigSpec.BooleanValue v, boolean dflt) {
        try { return loaded() ? v.get() : dflt; } catch (Exception ignored) { EonLog.swallow("ConstructConfig#3", ignored); return dflt; }
    }

    public static double num(ForgeConfigSpec.DoubleValue v, double dflt) {
        try { return loaded() ? v.get() : dflt; } catch (Exception ignored) { EonLog.swallow("ConstructConfig#2", ignored); return dflt; }
    }

    public static int num(ForgeConfigSpec.IntValue v, int dflt) {
        try { return loaded() ? v.get() : dflt; } catch (Exception ignored) { EonLog.swallow("ConstructConfig#1", ignored); return dflt; }
    }
}
