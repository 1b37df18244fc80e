package com.weldelio.util;

import java.util.Locale;

/** 日志里的短数字。 */
public final class EonFmt {
    private EonFmt() {}

    /** Two decimals at most, trailing zeros dropped: 20.0 gives "20", 0.125 gives "0.13". */
    public static String f(float v) {
        if (Float.isNaN(v) || Float.isInfinite(v)) return String.valueOf(v);
        String s = String.format(Locale.ROOT, "%.2f", v);
        if (s.indexOf('.') >= 0) s = s.replaceAll("0+$", "").replaceAll("\\.$", "");
        return s.equals("-0") ? "0" : s;
    }
}
