package com.weldelio.entity;

import software.bernie.geckolib.core.animation.RawAnimation;

/** Raw GeckoLib animation constants for VoidMite: the same keys as its sibling VoidAnt. */
public final class VoidMiteAnimations {

    private VoidMiteAnimations() {}

    public static final RawAnimation WALK = VoidAntAnimations.WALK;
    public static final RawAnimation IDLE = VoidAntAnimations.IDLE;
    public static final RawAnimation LEAP = VoidAntAnimations.LEAP;
    public static final RawAnimation LEAP_LAND = VoidAntAnimations.LEAP_LAND;
    public static final RawAnimation BITE = VoidAntAnimations.BITE;
}
