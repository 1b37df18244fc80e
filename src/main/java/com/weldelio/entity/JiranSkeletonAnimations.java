package com.weldelio.entity;

import software.bernie.geckolib.core.animation.RawAnimation;

/**
 * GeckoLib {@link RawAnimation} handles for the JiranSkeleton body clips.
 *
 * <ul>
 *   <li><b>WALK ⟲</b>    looped walk</li>
 *   <li><b>IDLE ⟲</b>    looped idle</li>
 *   <li><b>SNIPE ▸</b>   one-shot snipe</li>
 *   <li><b>RETREAT ⟲</b> looped while retreat fire is active</li>
 *   <li><b>MELEE ▸</b>   one-shot knockback strike</li>
 * </ul>
 */
public final class JiranSkeletonAnimations {

    /** Animation clip ids. */
    public static final String WALK_NAME = "walk";
    public static final String IDLE_NAME = "idle";
    /**
     * Clip ids must match the animation names in the model's animation file. The constant names
     * differ, e.g. SNIPE plays sniper_shot.
     */
    public static final String SNIPE_NAME = "sniper_shot";
    public static final String RETREAT_NAME = "retreat_suppress";
    public static final String MELEE_NAME = "knockback";

    /**
     * Holds constants only and cannot be instantiated.
     */
    private JiranSkeletonAnimations() {}

    /** ⟲ walk, looped. */
    public static final RawAnimation WALK = RawAnimation.begin().thenLoop(WALK_NAME);

    /** ⟲ idle, looped. */
    public static final RawAnimation IDLE = RawAnimation.begin().thenLoop(IDLE_NAME);

    /** ▸ one-shot sniper_shot. */
    public static final RawAnimation SNIPE = RawAnimation.begin().thenPlay(SNIPE_NAME);

    /** ⟲ retreat-suppress, looped while retreat fire is engaged. */
    public static final RawAnimation RETREAT = RawAnimation.begin().thenLoop(RETREAT_NAME);

    /** ▸ one-shot knockback strike. */
    public static final RawAnimation MELEE = RawAnimation.begin().thenPlay(MELEE_NAME);
}
