package com.weldelio.entity;

import software.bernie.geckolib.core.animation.RawAnimation;

/** Raw GeckoLib animation constants for VoidLarva. */
public final class VoidLarvaAnimations {

    private VoidLarvaAnimations() {}

    /**
     * This name must match the animation key in the model's animation file.
     */
    public static final RawAnimation SQUIRM = RawAnimation.begin().thenLoop("squirm");
}
