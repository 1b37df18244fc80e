package com.weldelio.entity;

import software.bernie.geckolib.core.animation.RawAnimation;

/**
 * Animation names must match the ones in the model's animation file exactly. IDLE and WALK loop;
 * EXPLODE plays once.
 */
public final class JiranCreeperAnimations {

    private JiranCreeperAnimations() { }

    public static final RawAnimation IDLE = RawAnimation.begin().thenLoop("待机");
    public static final RawAnimation WALK = RawAnimation.begin().thenLoop("行走");
    public static final RawAnimation EXPLODE = RawAnimation.begin().thenPlay("自爆");
}
