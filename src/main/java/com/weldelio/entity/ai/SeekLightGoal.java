/*
 * Drives a mob toward a nearby block whose m_60791_ value is positive and whose hardness sits in a
 * set window. When the mob is close enough, it passes that block to the mob's VoidBlockBreaker.
 * m_8036_ spreads the block search over several calls through a LoadedBlockSearch kept in a field,
 * and stores what it finds in targetPos. m_8045_ rechecks that block on every call, m_8037_ steers
 * toward it and breaks it, and m_8041_ clears the target and calls m_26573_ on the navigation.
 * m_8036_ and m_8045_ both return false while m_5448_ returns a non-null value.
 */
package com.weldelio.entity.ai;

import com.weldelio.combat.VoidBlockBreaker;
import com.weldelio.util.LoadedBlockSearch;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** 寻找附近会发光且能破坏的方块，走过去破坏掉；有攻击目标时不启用。 */
public class SeekLightGoal extends Goal {
	/** 扫描间隔（tick） */
	private static final int SCAN_INTERVAL = 40;
	/**
	 * Horizontal and vertical extents handed to LoadedBlockSearch around the mob's m_20183_
	 * position.
	 */
	private static final int HORIZONTAL_RANGE = 16;
	private static final int VERTICAL_RANGE = 4;
	/** 离方块中心这么近就算够得着（平方） */
	private static final double REACH_DIST_SQR = 4.0;
	/** 寻路结束后重试的最大次数，之后放弃这个目标 */
	private static final int MAX_PATH_RETRIES = 3;

	private final Mob mob;
	private final double speed;
	private final float maxBreakHardness;
	/**
	 * Set only when a scan in m_8036_ completes. It is nulled after a break, when retries run out,
	 * or in m_8041_, and m_8045_ returns false once it is null.
	 */
	private BlockPos targetPos;
	/**
	 * Kept across m_8036_ calls so one scan can continue over several calls. It is replaced when
	 * near(origin) is false, and dropped once a scan completes.
	 */
	private LoadedBlockSearch search;
	/**
	 * Counts down on each m_8036_ call that passes the m_5448_ check. While a scan is in progress
	 * it keeps falling below zero and is only reassigned when the scan completes.
	 */
	private int scanCooldown;
	/**
	 * Counts how often navigation reported m_26571_ true before the block was reached; it is reset
	 * in m_8056_.
	 */
	private int pathRetries;

	public SeekLightGoal(Mob mob, double speed, float maxBreakHardness) {
		this.mob = mob;
		this.speed = speed;
		this.maxBreakHardness = maxBreakHardness;
		this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
	}

	@Override
	public boolean m_8036_() {
		if (this.mob.m_5448_() != null) {
			return false;
		}
		// Post-decrement: with a cooldown of 40, this returns false 40 times, and the scan resumes
		// on the 41st call.
		if (this.scanCooldown-- > 0) {
			return false;
		}

		BlockPos origin = this.mob.m_20183_();
		if (this.search == null || !this.search.near(origin)) {
			this.search = new LoadedBlockSearch(origin, HORIZONTAL_RANGE, VERTICAL_RANGE);
		}
		// 分批扫描，扫完之前返回 false
		if (!this.search.advance(this.mob.m_9236_(), 384, state -> state.m_60791_() > 0, (pos, state) -> {
			// Runs for each candidate that passes the first predicate. Hardness must be
			// non-negative and strictly below maxBreakHardness, so negative hardness is never
			// chosen.
			float hardness = state.m_60800_(this.mob.m_9236_(), pos);
			return hardness >= 0.0F && hardness < this.maxBreakHardness;
		})) {
			return false;
		}
		// Nulling search makes the next scan start fresh around wherever the mob stands then.
		this.targetPos = search.result();
		this.search = null;
		// 没找到时额外加一段随机冷却
		this.scanCooldown = this.targetPos == null ? SCAN_INTERVAL + this.mob.m_217043_().m_188503_(20) : SCAN_INTERVAL;
		return this.targetPos != null;
	}

	@Override
	public boolean m_8045_() {
		if (this.mob.m_5448_() != null) {
			return false;
		}
		if (this.targetPos == null) {
			return false;
		}
		// Re-reads the block on every call, so the goal ends once the block is air (m_60795_),
		// loses its positive m_60791_, or leaves the hardness window that the scan used.
		BlockState state = this.mob.m_9236_().m_8055_(this.targetPos);
		if (state.m_60795_()) {
			return false;
		}
		if (state.m_60791_() <= 0) {
			return false;
		}
		float hardness = state.m_60800_(this.mob.m_9236_(), this.targetPos);
		return hardness >= 0.0F && hardness < this.maxBreakHardness;
	}

	@Override
	public void m_8056_() {
		// Reset before the first move, so each new target gets its own MAX_PATH_RETRIES re-paths.
		this.pathRetries = 0;
		this.moveToTarget();
	}

	@Override
	public void m_8037_() {
		if (this.targetPos == null) {
			return;
		}
		this.mob.m_21563_().m_24946_(
				this.targetPos.m_123341_() + 0.5,
				this.targetPos.m_123342_() + 0.5,
				this.targetPos.m_123343_() + 0.5);

		// Distance is measured to the block's centre from m_82512_, while moveToTarget aims at the
		// block's base y with no +0.5.
		double distSqr = this.mob.m_20238_(Vec3.m_82512_(this.targetPos));
		if (distSqr <= REACH_DIST_SQR) {
			this.breakTarget();
			// 破坏后清空目标，等下一轮扫描
			this.targetPos = null;
			return;
		}

		PathNavigation nav = this.mob.m_21573_();
		if (nav.m_26571_()) {
			// Post-increment: counts 0, 1 and 2 re-path. The fourth time m_26571_ is true, the
			// count is 3 and the target is dropped, which makes m_8045_ return false.
			if (this.pathRetries++ >= MAX_PATH_RETRIES) {
				this.targetPos = null;
			} else {
				this.moveToTarget();
			}
		}
	}

	@Override
	public void m_8041_() {
		this.targetPos = null;
		this.mob.m_21573_().m_26573_();
	}

	private void breakTarget() {
		// Only a mob implementing VoidBlockBreaker breaks anything; for any other mob, m_8037_
		// still clears the target.
		if (this.mob instanceof VoidBlockBreaker breaker && this.targetPos != null) {
			breaker.tryBreakBlock(this.targetPos);
		}
	}

	private void moveToTarget() {
		if (this.targetPos == null) {
			return;
		}
		this.mob.m_21573_().m_26519_(this.targetPos.m_123341_() + 0.5, this.targetPos.m_123342_(), this.targetPos.m_123343_() + 0.5, this.speed);
	}
}
