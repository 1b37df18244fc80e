/*
 * Holds reusable GeckoLib animation constants whose string names must match animations defined in
 * the entity's loaded animation resource.
 */
package com.weldelio.entity;

import software.bernie.geckolib.core.animation.RawAnimation;

public final class GiantJiranCreeperAnimations {

    private GiantJiranCreeperAnimations() { }

    public static final RawAnimation IDLE =
            RawAnimation.begin().thenLoop("待机");

    public static final RawAnimation WALK =
            RawAnimation.begin().thenLoop("行走");

    /**
     * Built with thenPlay rather than thenLoop, so this one and the next run once instead of
     * repeating.
     */
    public static final RawAnimation BOOM =
            RawAnimation.begin().thenPlay("自爆");

    public static final RawAnimation DEATH_BOOM =
            RawAnimation.begin().thenPlay("亡语自爆");
}
