package com.weldelio.entity;

import software.bernie.geckolib.core.animation.RawAnimation;

/**
 * 执念·失序者 动画常量。
 *
 * 动画名全中文，须与动画 JSON 中的名称一致。
 *
 * 每个动画的语义：
 *   IDLE         — 待机循环
 *   WALK         — 走路循环
 *   SHOOT        — 射击单段（站桩发射时）
 *   SHOOT_MOVE   — 射击单段（移动中发射时）
 *   USE_ITEM     — 使用物品单段（站桩）
 *   USE_ITEM_MOVE— 使用物品单段（行走中）
 *   MELEE_DASH   — 近战冲刺循环
 *   MELEE_ATTACK — 近战冲刺命中瞬间的单段攻击
 *   FRENZY       — 狂舞单段
 */
public final class LostOneAnimations {

    /**
     * Holds constants only and cannot be instantiated.
     */
    private LostOneAnimations() {}

    /**
     * Each string must match the animation JSON name exactly. thenLoop entries repeat, and
     * thenPlay entries run once.
     */
    public static final RawAnimation IDLE         = RawAnimation.begin().thenLoop("待机");
    public static final RawAnimation WALK         = RawAnimation.begin().thenLoop("走路");
    public static final RawAnimation SHOOT        = RawAnimation.begin().thenPlay("射击");
    /**
     * The brackets are full-width characters and must stay that way to match the JSON.
     */
    public static final RawAnimation SHOOT_MOVE   = RawAnimation.begin().thenPlay("射击（移动）");
    public static final RawAnimation USE_ITEM     = RawAnimation.begin().thenPlay("使用物品（静止）");
    public static final RawAnimation USE_ITEM_MOVE= RawAnimation.begin().thenPlay("使用物品（行走）");
    public static final RawAnimation MELEE_DASH   = RawAnimation.begin().thenLoop("近战冲刺");
    public static final RawAnimation MELEE_ATTACK = RawAnimation.begin().thenPlay("近战冲刺攻击");
    public static final RawAnimation FRENZY       = RawAnimation.begin().thenPlay("狂舞");

    /** EON 攻击动画名. */
    public static final String EON_C124_ANIM = "EONC177ANIM";
}
