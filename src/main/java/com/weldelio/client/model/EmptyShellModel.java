/*
 * Supplies GeckoLib resources for EmptyShellZombie and adds a smoothed head turn on top of the
 * played animation. setCustomAnimations first runs the base logic and then looks up the head bone
 * under four names. It reads the entity's head yaw and pitch offsets and keeps the last two of
 * each per entity in headCache. The interpolated result, in radians, is added to the bone's
 * existing rotation.
 */
package com.weldelio.client.model;

import com.weldelio.entity.EmptyShellZombie;
import com.weldelio.util.EonLog;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class EmptyShellModel extends GeoModel<EmptyShellZombie> {

    private static final ResourceLocation MODEL =
            new ResourceLocation("echo_of_nothingness", "geo/entity/empty_shell.geo.json");
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("echo_of_nothingness", "textures/entity/empty_shell.png");
    private static final ResourceLocation ANIMATIONS =
            new ResourceLocation("echo_of_nothingness", "animations/entity/empty_shell.animation.json");

    // 头部骨骼的候选名称
    private static final String[] HEAD_BONES = new String[]{"头", "头部", "head", "Head"};

    // 头部旋转方向系数
    private static final float HEAD_YAW_SIGN = 1.0f;
    private static final float HEAD_PITCH_SIGN = 1.0f;

    // 插值缓存：记录上一 tick 与当前 tick 的偏移值，用于 partial ticks 插值
    private final Map<EmptyShellZombie, float[]> headCache = new WeakHashMap<>();
    /**
     * Kept per model instance, so the missing-bone debug line is logged once rather than on every
     * call.
     */
    private boolean warnedHeadBone = false;

    @Override
    public ResourceLocation getModelResource(EmptyShellZombie animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(EmptyShellZombie animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(EmptyShellZombie animatable) {
        return ANIMATIONS;
    }

    @Override
    public void setCustomAnimations(EmptyShellZombie animatable, long instanceId, AnimationState<EmptyShellZombie> animationState) {
        super.setCustomAnimations(animatable, instanceId, animationState);
        CoreGeoBone head = getAnimationProcessor().getBone("头");
        if (head == null) head = getAnimationProcessor().getBone("头部");
        if (head == null) head = getAnimationProcessor().getBone("head");
        if (head == null) head = getAnimationProcessor().getBone("Head");
        // Without a head bone the base animation still applies; only the extra head turn is
        // skipped.
        if (head == null) {
            if (!warnedHeadBone) {
                warnedHeadBone = true;
                EonLog.debug("EmptyShellModel", "[EmptyShell] 未找到头部骨骼，候选名: 头/头部/head/Head");
            }
            return;
        }
        float partial = Minecraft.m_91087_().m_91296_();
        // Cache layout: [0] previous yaw, [1] current yaw, [2] previous pitch, [3] current pitch,
        // [4] tick of the last shift. The starting -1 forces a shift on first use.
        float[] cache = headCache.computeIfAbsent(animatable, k -> new float[]{0.0f, 0.0f, 0.0f, 0.0f, -1.0f});
        EmptyShellZombie entity = animatable;
        float targetYaw = entity.getHeadYawOffset();
        float targetPitch = entity.getHeadPitchOffset();
        // The values shift only when f_19797_ changes, so repeated calls within one tick reuse the
        // same pair. First seen at tick 10 with yaw 20, the pair becomes 0 and 20; at tick 11 with
        // yaw 30, it becomes 20 and 30.
        if (cache[4] != entity.f_19797_) {
            cache[4] = entity.f_19797_;
            cache[0] = cache[1];
            cache[1] = targetYaw;
            cache[2] = cache[3];
            cache[3] = targetPitch;
        }
        // Yaw and pitch use different Mth helpers, both with partial as the factor between the
        // previous and current values.
        float yaw = Mth.m_14189_(partial, cache[0], cache[1]);
        float pitch = Mth.m_14179_(partial, cache[2], cache[3]);
        // Adds to the rotation the animation already gave the bone instead of replacing it. A 30
        // degree offset adds about 0.524 radians.
        head.setRotY(head.getRotY() + (float) Math.toRadians(yaw * HEAD_YAW_SIGN));
        head.setRotX(head.getRotX() + (float) Math.toRadians(pitch * HEAD_PITCH_SIGN));
    }
}
