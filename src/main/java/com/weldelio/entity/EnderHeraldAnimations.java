package com.weldelio.entity;

import software.bernie.geckolib.core.animation.RawAnimation;

/**
 * Animation names must match the ones in the model's animation file exactly. IDLE and RUN loop;
 * the others play once.
 */
public final class EnderHeraldAnimations {

    private EnderHeraldAnimations() { }

    public static final RawAnimation IDLE = RawAnimation.begin().thenLoop("待机");
    public static final RawAnimation RUN = RawAnimation.begin().thenLoop("奔跑");
    public static final RawAnimation ATTACK = RawAnimation.begin().thenPlay("攻击");
    public static final RawAnimation THROW_BLOCK = RawAnimation.begin().thenPlay("投掷方块");
    public static final RawAnimation HURT = RawAnimation.begin().thenPlay("受伤");
}
