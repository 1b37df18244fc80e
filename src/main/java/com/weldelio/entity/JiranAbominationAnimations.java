package com.weldelio.entity;

import software.bernie.geckolib.core.animation.RawAnimation;

/**
 * Animation names must match the ones in the model's animation file exactly. WALK, IDLE and
 * CHARGE loop; the others play once.
 */
public final class JiranAbominationAnimations {

    private JiranAbominationAnimations() { }

    public static final RawAnimation IDLE = RawAnimation.begin().thenLoop("待机");
    public static final RawAnimation WALK = RawAnimation.begin().thenLoop("行走");
    public static final RawAnimation ATTACK = RawAnimation.begin().thenPlay("攻击");
    public static final RawAnimation SLAM = RawAnimation.begin().thenPlay("猛砸");
    public static final RawAnimation CHARGE_PREP = RawAnimation.begin().thenPlay("冲锋准备");
    public static final RawAnimation CHARGE = RawAnimation.begin().thenLoop("冲锋");
    public static final RawAnimation LEAP = RawAnimation.begin().thenPlay("跳跃");
    public static final RawAnimation LEAP_LAND = RawAnimation.begin().thenPlay("落地");
}
