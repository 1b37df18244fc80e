/*
 * Turns a JiranSkeleton's head bone by per-entity yaw and pitch offsets after the base animation
 * pass. Offsets are sampled once per f_19797_ value into a per-entity cache and blended each frame
 * between the last two samples using partial. The result then either replaces or adds to the
 * bone's rotation, depending on the animation state.
 */
package com.weldelio.client.model;

import com.weldelio.entity.JiranSkeleton;
import com.weldelio.util.EonLog;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class JiranSkeletonModel extends GeoModel<JiranSkeleton> {
	private static final ResourceLocation MODEL = new ResourceLocation("echo_of_nothingness",
			"geo/entity/jiran_skeleton.geo.json");
	private static final ResourceLocation TEXTURE = new ResourceLocation("echo_of_nothingness",
			"textures/entity/jiran_skeleton.png");
	private static final ResourceLocation ANIMATIONS = new ResourceLocation("echo_of_nothingness",
			"animations/entity/jiran_skeleton.animation.json");

	private static final String HEAD_BONE = "\u5934";
	/**
	 * Both signs are 1.0, so offsets pass through unchanged. Setting one to -1.0 flips that axis.
	 */
	private static final float HEAD_YAW_SIGN = 1.0F;
	private static final float HEAD_PITCH_SIGN = 1.0F;

	/**
	 * With weak keys, entries for entities that are no longer referenced elsewhere can be dropped
	 * without explicit removal.
	 */
	private final Map<JiranSkeleton, float[]> headCache = new WeakHashMap<>();
	/**
	 * This flag belongs to the model instance, not to each entity, so the missing-bone message is
	 * logged at most once for all skeletons sharing this model.
	 */
	private boolean warnedHeadBone;

	@Override
	public ResourceLocation getModelResource(JiranSkeleton animatable) { return MODEL; }

	@Override
	public ResourceLocation getTextureResource(JiranSkeleton animatable) { return TEXTURE; }

	@Override
	public ResourceLocation getAnimationResource(JiranSkeleton animatable) { return ANIMATIONS; }

	@Override
	public void setCustomAnimations(JiranSkeleton animatable, long instanceId, AnimationState<JiranSkeleton> animationState) {
		super.setCustomAnimations(animatable, instanceId, animationState);

		CoreGeoBone head = this.getAnimationProcessor().getBone(HEAD_BONE);
		if (head == null) {
			if (!warnedHeadBone) {
				warnedHeadBone = true;
				EonLog.debug("JiranSkeletonModel", "[JiranSkeleton] head bone not found: " + HEAD_BONE);
			}
			return;
		}

		float partial = Minecraft.m_91087_().m_91296_();
		// [0..1] previous/current yaw, [2..3] previous/current pitch, [4] tick of the last sample
		float[] cache = this.headCache.computeIfAbsent(animatable, k -> new float[] { 0F, 0F, 0F, 0F, -1F });
		// Current values shift into the previous slots only when f_19797_ changes. On the first
		// sample the previous slots still hold 0, so blending starts from 0 toward the new
		// offsets.
		if (cache[4] != (float) animatable.f_19797_) {
			cache[4] = (float) animatable.f_19797_;
			cache[0] = cache[1];
			cache[1] = animatable.getHeadYawOffset();
			cache[2] = cache[3];
			cache[3] = animatable.getHeadPitchOffset();
		}

		float yawRad = (float) Math.toRadians(Mth.m_14189_(partial, cache[0], cache[1]) * HEAD_YAW_SIGN);
		float pitchRad = (float) Math.toRadians(Mth.m_14179_(partial, cache[2], cache[3]) * HEAD_PITCH_SIGN);

		// In state 3 the offsets replace the head's rotation outright. In every other state they
		// are added on top of whatever rotation the bone already has.
		if (animatable.getAnimState() == 3) {
			head.setRotY(yawRad);
			head.setRotX(pitchRad);
			return;
		}

		head.setRotY(head.getRotY() + yawRad);
		head.setRotX(head.getRotX() + pitchRad);
	}
}
