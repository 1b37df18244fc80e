package com.weldelio.util;

/** 诊断文件（logs/ 下）的总开关；缺省关闭。 */
public final class EonDiagLog {
    private static final String PROP = "eon.diag";

    private EonDiagLog() {}

    /** Only "true" in any case switches the diagnostic files on. */
    public static boolean enabled() {
        return "true".equalsIgnoreCase(System.getProperty(PROP, "false"));
    }
}
