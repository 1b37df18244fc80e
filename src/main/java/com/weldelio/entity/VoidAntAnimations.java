/*
 * Static GeckoLib animation definitions for VoidAnt, built once and shared; WALK and IDLE repeat
 * until replaced, while the other three play through a single time.
 */
package com.weldelio.entity;

import software.bernie.geckolib.core.animation.RawAnimation;

/** Raw GeckoLib animation constants for VoidAnt. */
public final class VoidAntAnimations {

    /**
     * The private constructor blocks instantiation, since the class only holds constants.
     */
    private VoidAntAnimations() {}

    public static final RawAnimation WALK = RawAnimation.begin().thenLoop("\u884C\u8D70");
    public static final RawAnimation IDLE = RawAnimation.begin().thenLoop("\u5F85\u673A");
    /**
     * thenPlay runs the named animation once, unlike the looping thenLoop.
     */
    public static final RawAnimation LEAP = RawAnimation.begin().thenPlay("\u98DE\u6251");
    public static final RawAnimation LEAP_LAND = RawAnimation.begin().thenPlay("\u98DE\u6251\u3002\u843D\u5730");
    public static final RawAnimation BITE = RawAnimation.begin().thenPlay("\u6495\u54AC");
}
