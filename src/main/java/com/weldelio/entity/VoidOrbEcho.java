/*
 * Defines a short-lived visual echo entity driven by GeckoLib. The constructor sets its flags,
 * each update counts toward removal on the server, and a single looping controller keeps replaying
 * the same animation.
 */
package com.weldelio.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * 虚空聚能球的残影实体。无物理碰撞、不可拾取、无重力，循环播放"移动"动画；
 * 存在 8 tick 后由服务端移除。
 */
public class VoidOrbEcho extends Entity implements GeoEntity {
    public static final String EON_C202_ECHO = "EONC177ECHO";
    /**
     * Removal happens on the first update where the counter exceeds this value, so with 8 the echo
     * goes when the counter reaches 9.
     */
    public static final int EON_LIFE = 8;

    private static final RawAnimation A_MOVE = RawAnimation.begin().thenLoop("\u79fb\u52a8");

    private final AnimatableInstanceCache eonCache = GeckoLibUtil.createInstanceCache(this);

    public VoidOrbEcho(EntityType<?> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        m_20242_(true);
    }

    @Override protected void m_8097_() {}
    /**
     * Both tag handlers leave the tag untouched, so the entity writes and reads no extra state.
     */
    @Override protected void m_7378_(CompoundTag t) {}
    @Override protected void m_7380_(CompoundTag t) {}
    @Override public boolean m_6087_() { return false; }
    @Override public boolean m_6783_(double d) { return d < 16384.0; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Skips the lifetime check on the client side, so only the server removes the echo.
        if (this.m_9236_().m_5776_()) return;
        if (this.f_19797_ > EON_LIFE) this.m_146870_();
    }

    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return eonCache; }
    @Override public void registerControllers(AnimatableManager.ControllerRegistrar c) {
        // Zero transition ticks means the animation starts without blending.
        c.add(new AnimationController<>(this, "main", 0, this::eonPred));
    }
    private PlayState eonPred(AnimationState<VoidOrbEcho> st) {
        // Any error from setting the animation is swallowed, and CONTINUE is still returned, so
        // the controller keeps running.
        try { st.getController().setAnimation(A_MOVE); } catch (Throwable ignored) {}
        return PlayState.CONTINUE;
    }
}
