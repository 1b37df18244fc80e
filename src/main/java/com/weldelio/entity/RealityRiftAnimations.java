/*
 * Holds the three GeckoLib animations that the rift's controller switches between by rift state:
 * open and close play once, and idle loops.
 */
package com.weldelio.entity;

import software.bernie.geckolib.core.animation.RawAnimation;

public final class RealityRiftAnimations {
    public static final String EONRIFT_ANIM = "EONRIFT_ANIM";

    /* ===== RAW ANIMATION ===== */

    public static final RawAnimation OPEN = RawAnimation.begin().thenPlay("rift_open");
    public static final RawAnimation IDLE = RawAnimation.begin().thenLoop("rift_idle");
    public static final RawAnimation CLOSE = RawAnimation.begin().thenPlay("rift_close");

    private RealityRiftAnimations() {
    }
}
