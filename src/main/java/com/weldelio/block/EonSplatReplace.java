package com.weldelio.block;

import com.weldelio.util.EonLog;

import net.minecraft.world.level.block.state.BlockState;

/**
 * Tells whether a block state is a splat block, judged by its block class name.
 */
public final class EonSplatReplace {
    public static final String EON_C192_SPLAT = "EONC177SPLAT";
    private EonSplatReplace() {}

    public static boolean eonReplaceSplat(BlockState state) {
        if (state == null) return false;
        try {
            // The match is a class-name substring, so renaming a splat class away from
            // "JiranSplat" or "EonSplat" changes the result. Null or an exception gives false.
            String eonCn = state.m_60734_().getClass().getName();
            return eonCn.contains("JiranSplat") || eonCn.contains("EonSplat");
        } catch (Exception ignored) {
            EonLog.swallow("EonSplatReplace#1", ignored);
        }
        return false;
    }
}
