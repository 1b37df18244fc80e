package com.weldelio.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/**
 * Light-based scaling.
 * factor = 1.0 + light*(2/15).
 * Safe: any failure returns neutral factor 1.0.
 */
public final class EonLightScale {
    private EonLightScale() {}

    /**
     * Light is clamped to 0–15, so the factor runs from 1.0 in darkness to 3.0 at light 15. Light
     * 6 gives 1.8.
     */
    public static double factor(Level level, BlockPos pos) {
        try {
            int light = level.m_46803_(pos);
            if (light < 0) light = 0;
            if (light > 15) light = 15;
            return 1.0 + (light * 2.0) / 15.0;
        } catch (Throwable t) {
            return 1.0;
        }
    }

    /** Convenience: effective chance at position (1 / factor, 1.0 at dark). */
    public static float chance(Level level, BlockPos pos) {
        try {
            double f = factor(level, pos);
            // The chance is 1/factor: 1.0 in darkness, 0.6 at light 5, about 0.33 at light 15.
            if (f <= 1.0) return 1.0f;
            return (float) (1.0 / f);
        } catch (Throwable t) {
            return 1.0f;
        }
    }
}
