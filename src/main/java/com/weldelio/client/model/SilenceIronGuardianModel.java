/*
 * Aims the guardian's head bone at its current target each frame, clamped to ±45° yaw and ±30°
 * pitch, and writes zero rotation when there is no target. The bone is fetched and rotated through
 * reflection. Every failure is passed to EonLog.swallow instead of being thrown, so a missing bone
 * or method simply leaves the head as it was.
 */
package com.weldelio.client.model;

import com.weldelio.entity.SilenceIronGuardian;
import com.weldelio.util.EonLog;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class SilenceIronGuardianModel extends GeoModel<SilenceIronGuardian> {
	public static final String EON_C195_SIGM = "EONC177SIGM";

	private static final ResourceLocation MODEL = new ResourceLocation("echo_of_nothingness", "geo/eon_iron_guard.geo.json");
	private static final ResourceLocation TEXTURE = new ResourceLocation("echo_of_nothingness", "textures/entity/eon_iron_guard.png");
	private static final ResourceLocation ANIMATION = new ResourceLocation("echo_of_nothingness", "animations/eon_iron_guard.animation.json");

	@Override
	public ResourceLocation getModelResource(SilenceIronGuardian animatable) {
		return MODEL;
	}

	@Override
	public ResourceLocation getTextureResource(SilenceIronGuardian animatable) {
		return TEXTURE;
	}

	@Override
	public ResourceLocation getAnimationResource(SilenceIronGuardian animatable) {
		return ANIMATION;
	}

	@Override
	public void setCustomAnimations(SilenceIronGuardian animatable, long instanceId, AnimationState<SilenceIronGuardian> animationState) {
		try {
			var processor = this.getAnimationProcessor();
			if (processor == null) return;

			// Bone lookup via reflection; getBone may return the bone itself or an Optional
			Object bone = null;
			// A failed lookup leaves bone null, and the method then returns without touching the
			// head.
			try {
				bone = processor.getClass().getMethod("getBone", String.class).invoke(processor, "头部");
			} catch (Exception e) {
				EonLog.swallow("SilenceIronGuardianModel#3", e);
			}

			if (bone instanceof Optional<?> op) {
				bone = op.orElse(null);
			}
			if (bone == null) return;

			float yaw = 0;
			float pitch = 0;

			LivingEntity target = animatable.m_5448_();
			if (target != null) {
				double dx = target.m_20185_() - animatable.m_20185_();
				double dz = target.m_20189_() - animatable.m_20189_();
				// Example: dx = 0 and dz = 1 give atan2 = 90°, and subtracting 90 gives 0. The yaw
				// is then the negative of m_146908_ before Mth.m_14177_ is applied.
				yaw = Mth.m_14177_((float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0 - animatable.m_146908_()));

				double dy = target.m_20188_() - animatable.m_20188_();
				double dh = Math.sqrt(dx * dx + dz * dz);
				// Example: dy = 1 and dh = 1 give 45°, which is negated to -45 and then clamped
				// below to -30.
				pitch = (float) (-Math.toDegrees(Math.atan2(dy, dh)));
			}

			if (yaw > 45) yaw = 45;
			if (yaw < -45) yaw = -45;
			if (pitch > 30) pitch = 30;
			if (pitch < -30) pitch = -30;

			// Each rotation call has its own try block, so a failing setRotY does not stop setRotX
			// from being attempted.
			try {
				bone.getClass().getMethod("setRotY", float.class).invoke(bone, (float) Math.toRadians(yaw));
			} catch (Exception e) {
				EonLog.swallow("SilenceIronGuardianModel#2", e);
			}

			try {
				bone.getClass().getMethod("setRotX", float.class).invoke(bone, (float) Math.toRadians(pitch));
			} catch (Exception e) {
				EonLog.swallow("SilenceIronGuardianModel#1", e);
			}
		} catch (Exception e) {
			EonLog.swallow("SilenceIronGuardianModel#4", e);
		}
	}
}
