package com.weldelio.util;

import com.mojang.logging.LogUtils;
import org.slf4j.Logger;

/** 统一日志出口：静态、无返回值、从不抛出。 */
public final class EonLog {
    private static final Logger LOGGER = LogUtils.getLogger();

    private EonLog() {}

    /** Records a failure that the caller chose to survive; site names where it happened. */
    public static void swallow(String site, Throwable t) {
        try { LOGGER.debug("[EoN] swallowed at {}: {}", site, String.valueOf(t)); } catch (Throwable ignored) {}
    }

    public static void debug(String tag, String msg) {
        try { LOGGER.debug("[{}] {}", tag, msg); } catch (Throwable ignored) {}
    }

    public static void warn(String tag, String msg) {
        try { LOGGER.warn("[{}] {}", tag, msg); } catch (Throwable ignored) {}
    }
}
