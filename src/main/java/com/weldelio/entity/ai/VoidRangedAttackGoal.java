package com.weldelio.entity.ai;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Ranged attack for Void archers: the mob keeps looking at its target and
 * fires an arrow whenever its attack cooldown elapses and the target is in
 * line of sight.
 *
 * <p>While the target is too close it backs away in steps of up to 10 blocks
 * (retreat trigger ≤ 12, stop at ≥ 16), still firing in transit; otherwise it
 * stands still to shoot. Each arrow leads the target's current motion and is
 * tagged with {@link #ARROW_NBT} in its persistent data.
 */
public class VoidRangedAttackGoal extends Goal
{
    /**
     * The distance from the tick is compared directly with these two, so they share its units.
     * Between 12 and 16 the mob keeps whatever state it was already in.
     */
    private static final double RETREAT_TRIGGER_DISTANCE = 12.0;
    private static final double RETREAT_STOP_DISTANCE = 16.0;

    /**
     * At 50 ticks, the mob fires at most one arrow every 2.5 seconds.
     */
    private static final int ATTACK_INTERVAL_TICKS = 50;

    private static final double ARROW_SPEED = 2.4;
    private static final float ARROW_INACCURACY = 0.0F; // perfectly accurate

    private static final double ARROW_BASE_DAMAGE = 2.0;
    private static final double GRAVITY_PER_TICK_SQ = 0.05;          // arrow gravity per tick
    private static final double GRAVITY_COMPENSATION = 1.0;          // aim-up fraction of gravity drop
    private static final double LEAD_FACTOR = 0.85;                  // fraction of the target motion to lead by

    private static final String ARROW_NBT = "VoidArrow";

    private static final int REPATH_INTERVAL = 10;
    private static final double RETREAT_STEP = 10.0;

    private final Mob mob;
    private final double moveSpeed;
    private final double retreatTrigger;
    private final double retreatStop;
    private final int attackInterval;

    /**
     * The first shot comes 20 ticks after the goal starts, not a full interval later.
     */
    private int attackCooldown = 20;
    private int repathCooldown;
    private boolean retreating;

    public VoidRangedAttackGoal(Mob mob, double moveSpeed)
    {
        this(mob, moveSpeed, ATTACK_INTERVAL_TICKS);
    }

    public VoidRangedAttackGoal(Mob mob, double moveSpeed, int attackInterval)
    {
        this(mob, moveSpeed, RETREAT_TRIGGER_DISTANCE, RETREAT_STOP_DISTANCE, attackInterval);
    }

    public VoidRangedAttackGoal(Mob mob, double moveSpeed, double retreatTrigger, double retreatStop)
    {
        this(mob, moveSpeed, retreatTrigger, retreatStop, ATTACK_INTERVAL_TICKS);
    }

    public VoidRangedAttackGoal(Mob mob, double moveSpeed, double retreatTrigger, double retreatStop, int attackInterval)
    {
        this.mob = mob;
        this.moveSpeed = moveSpeed;
        this.retreatTrigger = retreatTrigger;
        this.retreatStop = retreatStop;
        this.attackInterval = attackInterval;
        // MOVE and LOOK are claimed because this goal both steers the path and turns the head.
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_()
    {
        LivingEntity target = this.mob.m_5448_();
        return target != null && target.m_6084_();
    }

    @Override
    public boolean m_8045_()
    {
        LivingEntity target = this.mob.m_5448_();
        return target != null && target.m_6084_();
    }

    @Override
    public boolean m_183429_()
    {
        return true;
    }

    @Override
    public void m_8056_()
    {
        // These are reset on every start, so an earlier engagement leaves no cooldown or retreat
        // state behind.
        this.attackCooldown = 20;
        this.repathCooldown = 0;
        this.retreating = false;
    }

    @Override
    public void m_8041_()
    {
        this.retreating = false;
        // Any retreat path still in progress is stopped, so the mob does not keep walking after it
        // loses its target.
        this.mob.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_()
    {
        LivingEntity target = this.mob.m_5448_();
        if (target == null) return;

        // This value is compared against retreatTrigger and retreatStop as it is, without squaring
        // those limits.
        double distSq = this.mob.m_20270_(target);

        // Hysteresis: close in → backpedal; fall out beyond the stop distance → re-engage.
        if (this.retreating)
        {
            if (distSq >= this.retreatStop) this.retreating = false;
        }
        else if (distSq <= this.retreatTrigger)
        {
            this.retreating = true;
            // Setting this to zero makes the next decrement go to -1, so the first retreat step is
            // planned on this same tick.
            this.repathCooldown = 0;
        }

        if (this.retreating)
        {
            if (--this.repathCooldown <= 0)
            {
                this.repathCooldown = REPATH_INTERVAL;
                // A new step is chosen at most every 10 ticks, and only once the previous path has
                // finished. A step in progress is never cut short.
                if (this.mob.m_21573_().m_26571_()) this.retreatStep(target);
            }
        }
        else if (!this.mob.m_21573_().m_26571_())
        {
            // Outside the retreat zone the mob stops moving so it can shoot from where it stands.
            this.mob.m_21573_().m_26573_();
        }

        this.mob.m_21563_().m_24960_(target, 30.0F, 30.0F);

        // The cooldown counts down even while the target is hidden. A tick without line of sight
        // uses up the shot, and the mob waits a full interval again.
        if (--this.attackCooldown <= 0)
        {
            this.attackCooldown = this.attackInterval;
            if (this.mob.m_142582_(target)) this.fireAt(target);
        }
    }

    /**
     * Moves roughly {@link #RETREAT_STEP} blocks directly away from the target
     * along the horizontal axis. Shrinks the step if the ideal ground spot is
     * not walkable, and does nothing if no walkable spot is found.
     */
    private void retreatStep(LivingEntity target)
    {
        Vec3 away = this.mob.m_20182_().m_82546_(target.m_20182_());
        double horizontal = Math.sqrt(away.f_82479_ * away.f_82479_ + away.f_82481_ * away.f_82481_);
        Vec3 dir;
        // Below 0.01 the direction cannot be normalised safely, so the mob's yaw is used instead.
        if (horizontal < 0.01)
        {
            // Target is effectively on top of us — step straight back along our facing.
            float yaw = (float)Math.toRadians(this.mob.m_146908_());
            dir = new Vec3(-Math.sin(yaw), 0.0, Math.cos(yaw));
        }
        else
        {
            dir = new Vec3(away.f_82479_ / horizontal, 0.0, away.f_82481_ / horizontal);
        }

        Level level = this.mob.m_9236_();
        BlockPos best = null;
        // Step lengths of 10, 8, 6 and 4 are tried in that order. The longest one that is walkable
        // wins.
        for (double step = RETREAT_STEP; step >= 4.0; step -= 2.0)
        {
            BlockPos base = BlockPos.m_274561_(this.mob.m_20185_() + dir.f_82479_ * step, this.mob.m_20186_(), this.mob.m_20189_() + dir.f_82481_ * step);
            // Tolerate a one-block step up/down around the candidate column.
            for (int dy = -1; dy <= 1; dy++)
            {
                BlockPos candidate = base.m_7918_(0, dy, 0);
                if (isWalkable(level, candidate))
                {
                    best = candidate;
                    break;
                }
            }
            if (best != null) break;
        }
        if (best == null) return;

        this.mob.m_21573_().m_26519_(best.m_123341_() + 0.5, best.m_123342_(), best.m_123343_() + 0.5, this.moveSpeed);
    }

    /**
     * A spot is walkable when it and the block above it are air, giving two blocks of headroom.
     * The block below must also have a non-empty collision shape to stand on.
     */
    private static boolean isWalkable(Level level, BlockPos pos)
    {
        return level.m_8055_(pos).m_60795_()
            && level.m_8055_(pos.m_7494_()).m_60795_()
            && !level.m_8055_(pos.m_7495_()).m_60812_(level, pos.m_7495_()).m_83281_();
    }

    private void fireAt(LivingEntity target)
    {
        Level level = this.mob.m_9236_();
        Arrow arrow = new Arrow(level, this.mob);

        double sx = this.mob.m_20185_();
        // The arrow starts just below eye level.
        double sy = this.mob.m_20188_() - 0.1;
        double sz = this.mob.m_20189_();

        // Lead the target: linear intercept using its motion, then bias upward
        // to counter the gravity drop over the flight time.
        double dist = Math.sqrt(this.mob.m_20280_(target));
        // For example, at 24 blocks this gives 10 ticks of flight. The aim then leads the target
        // by 8.5 ticks of its current motion.
        double flightTicks = dist / ARROW_SPEED;
        Vec3 aim = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0).m_82549_(target.m_20184_().m_82490_(flightTicks * LEAD_FACTOR));

        double dx = aim.f_82479_ - sx;
        double dy = aim.f_82480_ - sy;
        double dz = aim.f_82481_ - sz;
        // With 10 flight ticks, this raises the aim by 0.5 × 0.05 × 100 = 2.5 blocks.
        dy += 0.5 * GRAVITY_PER_TICK_SQ * flightTicks * flightTicks * GRAVITY_COMPENSATION;

        arrow.m_7678_(sx, sy, sz, this.mob.m_146908_(), this.mob.m_146909_());
        arrow.m_6686_(dx, dy, dz, (float)ARROW_SPEED, ARROW_INACCURACY);
        arrow.m_36781_(ARROW_BASE_DAMAGE);
        arrow.m_36745_(this.mob, 1.0F);
        arrow.m_36762_(false);                // no crit
        arrow.getPersistentData().m_128379_(ARROW_NBT, true);
        level.m_7967_(arrow);

        level.m_6263_(null, sx, sy, sz, SoundEvents.f_12382_, this.mob.m_5720_(), 1.0F,
            1.0F / (this.mob.m_217043_().m_188501_() * 0.4F + 0.8F));
    }
}
