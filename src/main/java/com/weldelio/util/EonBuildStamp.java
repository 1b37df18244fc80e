/*
 * Writes a fixed build stamp and the state of the ASM launch plugin to the log at info level.
 */
package com.weldelio.util;

import com.mojang.logging.LogUtils;
import com.weldelio.combat.asm.EonLaunchPlugin;

/** 构建标记与 ASM 改道状态日志（WeldeLio 构造时调用）。 */
public final class EonBuildStamp {
    private static final String BUILD = "278";

    private EonBuildStamp() {}

    public static void log() {
        LogUtils.getLogger().info("[EoN-BUILD] stamp {}", BUILD);
    }

    /**
     * Reports in one line whether the plugin is enabled and installed, and any failure it
     * recorded.
     */
    public static void logAsm() {
        LogUtils.getLogger().info("[EoN-ASM] enabled={} installed={} failure={}",
                EonLaunchPlugin.enabled(), EonLaunchPlugin.installed(), EonLaunchPlugin.failure());
    }
}
