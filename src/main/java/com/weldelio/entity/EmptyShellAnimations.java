/*
 * Names the empty shell's GeckoLib clips once and builds reusable animations from them; the
 * one-shot raise and attack clips each go on to loop the armed stand, so that pose holds after
 * they finish.
 */
package com.weldelio.entity;

import software.bernie.geckolib.core.animation.RawAnimation;

/** Raw GeckoLib animation references for the empty shell. */
public final class EmptyShellAnimations {
    private EmptyShellAnimations() {}

    public static final String IDLE_NAME = "idle";
    public static final String RAISE_NAME = "raise_arms";
    public static final String ARMED_STAND_NAME = "armed_stand";
    public static final String WALK_ARMED_NAME = "walk_armed";
    public static final String ATTACK_NAME = "attack";

    /**
     * Idle, armed stand and armed walk loop with no ending clip.
     */
    public static final RawAnimation IDLE = RawAnimation.begin().thenLoop(IDLE_NAME);
    public static final RawAnimation RAISE =
            RawAnimation.begin().thenPlay(RAISE_NAME).thenLoop(ARMED_STAND_NAME);
    public static final RawAnimation ARMED_STAND = RawAnimation.begin().thenLoop(ARMED_STAND_NAME);
    public static final RawAnimation WALK_ARMED = RawAnimation.begin().thenLoop(WALK_ARMED_NAME);
    public static final RawAnimation ATTACK =
            RawAnimation.begin().thenPlay(ATTACK_NAME).thenLoop(ARMED_STAND_NAME);
}
