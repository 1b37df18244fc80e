/*
 * Chases the VoidMite's m_5448_ entity while that entity is non-null and its m_6084_ returns true,
 * and starts a bite when the mite is close and can see the target. Each m_8037_ call first looks
 * at the target and then takes one branch. Navigation is cleared while isLeapAirborne, pursuit
 * runs at half speed while isBitingState, a bite starts when in range, and otherwise pursuit runs
 * at full speed. pursue caches the last path target, its position and a tick deadline to limit
 * calls to m_5624_, and m_8041_ clears that cache.
 */
package com.weldelio.entity.ai;

import com.weldelio.entity.VoidMite;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.phys.Vec3;

/** 追击目标，贴近且能看见时开始撕咬；跃起在空中时停止寻路。 */
public class VoidMiteAttackGoal extends Goal {
	private final VoidMite mite;
	private final double speed;
	private LivingEntity pathTarget;
	private Vec3 destination;
	private int nextPathTick;

	public VoidMiteAttackGoal(VoidMite mite, double speed) {
		this.mite = mite;
		this.speed = speed;
		this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
	}

	@Override
	public boolean m_8036_() {
		LivingEntity target = this.mite.m_5448_();
		return target != null && target.m_6084_();
	}

	@Override
	public boolean m_8045_() {
		LivingEntity target = this.mite.m_5448_();
		return target != null && target.m_6084_();
	}

	@Override
	public void m_8037_() {
		LivingEntity target = this.mite.m_5448_();
		if (target == null) {
			return;
		}
		this.mite.m_21563_().m_24960_(target, 30.0F, 30.0F);
		if (this.mite.isLeapAirborne()) {
			this.mite.m_21573_().m_26573_();
			return;
		}
		if (this.mite.isBitingState()) {
			this.pursue(target, this.speed * 0.5D);
			return;
		}
		// All three checks must pass; the cheap m_20280_ distance test runs before canStartBite
		// and the m_148306_ sight check.
		if (this.mite.m_20280_(target) <= 2.25D && this.mite.canStartBite() && this.mite.m_21574_().m_148306_(target)) {
			this.mite.startBite();
		} else {
			this.pursue(target, this.speed);
		}
	}

	private void pursue(LivingEntity target, double desiredSpeed) {
		PathNavigation navigation = this.mite.m_21573_();
		navigation.m_26517_(desiredSpeed);
		// Within the cooldown for the same target, only the speed set just above changes.
		if (this.pathTarget == target && this.mite.f_19797_ < this.nextPathTick) {
			return;
		}
		// 目标没怎么动且路径还在走，就不重新寻路
		if (this.pathTarget == target && !navigation.m_26571_() && this.destination.m_82557_(target.m_20182_()) < 1.0D) {
			return;
		}
		// pathTarget and destination are set together here and cleared together in m_8041_, so
		// destination is non-null whenever pathTarget matches.
		this.pathTarget = target;
		this.destination = target.m_20182_();
		// A successful m_5624_ waits 5 ticks before the next path attempt, a failed one 12. For
		// example, success at tick 100 gives nextPathTick 105.
		this.nextPathTick = this.mite.f_19797_ + (navigation.m_5624_(target, desiredSpeed) ? 5 : 12);
	}

	@Override
	public void m_8041_() {
		this.pathTarget = null;
		this.destination = null;
		this.nextPathTick = 0;
		this.mite.m_21573_().m_26573_();
	}
}
