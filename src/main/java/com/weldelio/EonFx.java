/*
 * Holds mutable global switches for visual effects and one string constant; the class cannot be
 * instantiated.
 */
package com.weldelio;

public final class EonFx {
    public static final String EON_C156_FX = "EONC177FX";

    // Visual effect toggles.
    public static boolean EON_FX_SHELL = true;
    public static boolean EON_FX_GLOW = true;
    public static boolean EON_FX_SWEEP = true;
    public static boolean EON_FX_ARROW_TRAIL = true;
    public static boolean EON_FX_ITEM = true;

    private EonFx() {}
}
