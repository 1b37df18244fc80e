// Stand-in for Minecraft's net.minecraft.util.Mth.
package net.minecraft.util;

public class Mth {
    /**
     * Uses exact Math.sin and Math.cos, unlike Minecraft's Mth, whose sin and cos read a
     * precomputed lookup table and so differ slightly.
     */
    public static float m_14031_(float a) { return (float) Math.sin(a); }
    public static float m_14089_(float a) { return (float) Math.cos(a); }
    public static int m_14107_(double d) { return (int) Math.floor(d); }
    public static int m_14167_(float f) { return (int) Math.ceil(f); }
    public static int m_14045_(int v, int lo, int hi) { return Math.min(Math.max(v, lo), hi); }
    public static float m_14036_(float v, float lo, float hi) { return v < lo ? lo : Math.min(v, hi); }
    public static double m_14008_(double v, double lo, double hi) { return v < lo ? lo : Math.min(v, hi); }
    public static double m_14136_(double y, double x) { return Math.atan2(y, x); }
    public static float m_14179_(float d, float a, float b) { return a + d * (b - a); }
    public static double m_14139_(double d, double a, double b) { return a + d * (b - a); }

    public static float m_14177_(float a) {
        float f = a % 360.0F;
        if (f >= 180.0F) f -= 360.0F;
        if (f < -180.0F) f += 360.0F;
        return f;
    }

    public static float m_14189_(float d, float a, float b) { return a + d * m_14177_(b - a); }
}
