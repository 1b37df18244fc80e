/*
 * Supplies GeckoLib resources for EnderHerald and layers an extra head turn over the played
 * animation. setCustomAnimations runs the base logic, then finds the head bone by trying
 * HEAD_BONES in order. Per entity, it keeps the previous and current head yaw and pitch offsets in
 * headCache, advancing them once per tick. It blends each pair with partial and adds the result,
 * converted to radians, to the bone's rotation.
 */
package com.weldelio.client.model;

import com.weldelio.entity.EnderHerald;
import com.weldelio.util.EonLog;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class EnderHeraldModel extends GeoModel<EnderHerald> {

    private static final ResourceLocation MODEL =
            new ResourceLocation("echo_of_nothingness", "geo/entity/ender_herald.geo.json");
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("echo_of_nothingness", "textures/entity/ender_herald.png");
    private static final ResourceLocation ANIMATIONS =
            new ResourceLocation("echo_of_nothingness", "animations/entity/ender_herald.animation.json");

    /**
     * Lookup tries these names in array order, and the first name that the animation processor
     * resolves is used.
     */
    private static final String[] HEAD_BONES = new String[]{"头部（总体）", "头部", "head", "Head"};

    private static final float HEAD_YAW_SIGN = 1.0f;
    private static final float HEAD_PITCH_SIGN = 1.0f;

    /**
     * Weak keys drop an entity's cached offsets once the entity is otherwise unreachable.
     */
    private final Map<EnderHerald, float[]> headCache = new WeakHashMap<>();
    /**
     * Set on the first failed lookup, so the debug message is written once per model instance.
     */
    private boolean warnedHeadBone = false;

    @Override
    public ResourceLocation getModelResource(EnderHerald animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(EnderHerald animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(EnderHerald animatable) {
        return ANIMATIONS;
    }

    @Override
    public void setCustomAnimations(EnderHerald animatable, long instanceId, AnimationState<EnderHerald> animationState) {
        super.setCustomAnimations(animatable, instanceId, animationState);
        CoreGeoBone head = getAnimationProcessor().getBone(HEAD_BONES[0]);
        if (head == null) head = getAnimationProcessor().getBone(HEAD_BONES[1]);
        if (head == null) head = getAnimationProcessor().getBone(HEAD_BONES[2]);
        if (head == null) head = getAnimationProcessor().getBone(HEAD_BONES[3]);
        if (head == null) {
            if (!warnedHeadBone) {
                warnedHeadBone = true;
                EonLog.debug("EnderHeraldModel", "[EnderHerald] 未找到头部骨骼（头部（总体）/头部/head）");
            }
            return;
        }
        float partial = Minecraft.m_91087_().m_91296_();
        // Slots 0 and 1 hold the previous and current yaw, 2 and 3 the previous and current pitch,
        // and 4 the last tick seen. Its -1 start makes the first call shift.
        float[] cache = headCache.computeIfAbsent(animatable, k -> new float[]{0.0f, 0.0f, 0.0f, 0.0f, -1.0f});
        EnderHerald entity = animatable;
        float targetYaw = entity.getHeadYawOffset();
        float targetPitch = entity.getHeadPitchOffset();
        // With yaw 20 at tick 5 and yaw 26 at tick 6, tick 6 leaves slot 0 at 20 and slot 1 at 26.
        // A partial of 0.5 then blends between them.
        if (cache[4] != entity.f_19797_) {
            cache[4] = entity.f_19797_;
            cache[0] = cache[1];
            cache[1] = targetYaw;
            cache[2] = cache[3];
            cache[3] = targetPitch;
        }
        float yaw = Mth.m_14189_(partial, cache[0], cache[1]);
        float pitch = Mth.m_14179_(partial, cache[2], cache[3]);
        // The turn is added to whatever rotation the animation set this frame, so both effects
        // combine.
        head.setRotY(head.getRotY() + (float) Math.toRadians(yaw * HEAD_YAW_SIGN));
        head.setRotX(head.getRotX() + (float) Math.toRadians(pitch * HEAD_PITCH_SIGN));
    }
}
