/*
 * Supplies two item property functions that animate the faulty diamond from the level's m_46467_()
 * count and the stack's hash.
 */
package com.weldelio.client;

import javax.annotation.Nullable;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.ItemPropertyFunction;
import net.minecraft.world.item.ItemStack;

/**
 * 瑕钻的帧动画属性：按物品 hash 错开，每颗瑕钻各自在 20..60 刻的周期内
 * 播放一次七帧×2 刻的动画（值 1..7），其余时间为 0。{@link #FRAME_HI} 为反向帧值。
 */
public final class FaultyDiamondProperty {
    /** 魔术字：EON_C119_FAULTY */
    public static final String EON_C119_FAULTY = "EONC177FAULTY";

    public static final int FRAMES = 7;
    private static final int FRAME_TICKS = 2;
    private static final int MIN_GAP = 20;
    private static final int GAP_SPAN = 41; // 周期 20..60

    private FaultyDiamondProperty() {}

    public static final ItemPropertyFunction FRAME =
            (stack, level, entity, seed) -> value(stack, level);

    /**
     * Maps frames 1..7 to 7..1 so a model can play the animation backwards; the idle value 0
     * becomes 8.
     */
    public static final ItemPropertyFunction FRAME_HI =
            (stack, level, entity, seed) -> FRAMES + 1 - value(stack, level);

    private static float value(@Nullable ItemStack stack, @Nullable ClientLevel level) {
        if (level == null) return 0.0f;
        // Masking the sign bit keeps h non-negative, so s lands in 0..40. A null stack uses h = 0,
        // which gives a 20-tick cycle.
        int h = stack == null ? 0 : stack.hashCode() & 0x7fff_ffff;
        int s = h % GAP_SPAN;
        long t = level.m_46467_();
        int cycle = MIN_GAP + s;
        // Adding s shifts each stack's phase. For example, h = 100 gives s = 18 and a cycle of 38.
        // At t = 975, the phase is 993 mod 38 = 5, which is inside the 14-tick window, so the
        // frame is 5 / 2 + 1 = 3. At t = 1000, the phase is 30 and the value is 0.
        long phase = Math.floorMod(t + s, (long) cycle);
        long total = (long) FRAMES * FRAME_TICKS;
        if (phase < total) {
            int k = (int) (phase / FRAME_TICKS) + 1;
            return k;
        }
        return 0.0f;
    }
}
