/*
 * A server-driven homing arrow that flies with reduced gravity and steers toward nearby hostile
 * targets. It is discarded on any block or entity hit, on landing, or when its tick lifetime runs
 * out. Firing records the launch speed, and each server tick reuses that speed while turning the
 * velocity toward a target picked by eonFindTarget. An entity hit can add extra true damage on top
 * of the normal arrow damage. The configured fields are written to and read back from saved data,
 * and the extra flag is also synced to clients.
 */
package com.weldelio.entity;

import com.weldelio.combat.VoidCreature;
import com.weldelio.util.vx.TrueDamageEntry;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public class VoidFangArrow extends Arrow {
    public static final String EONM786_ARROW = "EONM786VFA";

    /**
     * Synced copy of the extra flag, so clients can read eonExtra() even though eonMarkExtra only
     * runs where it is called.
     */
    private static final EntityDataAccessor<Boolean> DATA_EXTRA =
            SynchedEntityData.m_135353_(VoidFangArrow.class, EntityDataSerializers.f_135035_);

    /**
     * With gravity turned off, tick subtracts 0.05 * 0.4 = 0.02 from vertical velocity each tick.
     */
    private static final double GRAVITY_SCALE = 0.4;

    private boolean eonTracking;
    private float eonPull;
    private float eonTrueDamage;
    private int eonHomingStart = 3;
    /**
     * -1 means no launch speed has been recorded yet; steering then falls back to a speed of 0.1
     * when the arrow has almost stopped.
     */
    private double eonFlightSpeed = -1;
    private boolean eonExtra;
    /**
     * Lifetime in ticks before the server discards the arrow: 1200 normally, 30 once marked extra.
     */
    private int eonMaxLife = 1200;

    /**
     * Pickup is disallowed and entity gravity is turned off, because tick applies its own scaled
     * gravity.
     */
    public VoidFangArrow(EntityType<? extends VoidFangArrow> type, Level level) {
        super(type, level);
        this.f_36705_ = Pickup.DISALLOWED;
        this.m_20242_(true);
    }

    /**
     * Pull is clamped to [0, 1] and true damage to at least 0, so negative input yields zero extra
     * damage. Pickup is disallowed again here.
     */
    public void eonConfigure(boolean tracking, float pull, float trueDamage) {
        this.eonTracking = tracking;
        this.eonPull = Mth.m_14036_(pull, 0.0F, 1.0F);
        this.eonTrueDamage = Math.max(0.0F, trueDamage);
        this.f_36705_ = Pickup.DISALLOWED;
    }

    /**
     * Shortens the lifetime to 30 ticks and pushes the flag to clients through DATA_EXTRA.
     */
    public void eonMarkExtra() {
        this.eonExtra = true;
        this.eonMaxLife = 30;
        this.f_19804_.m_135381_(DATA_EXTRA, true);
    }

    public boolean eonExtra() { return this.f_19804_.m_135370_(DATA_EXTRA); }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_EXTRA, false);
    }

    /**
     * After the base launch sets velocity, its length is kept as the cruise speed. A near-zero
     * launch of 1e-6 or less keeps the previous value.
     */
    @Override
    public void m_6686_(double dx, double dy, double dz, float velocity, float inaccuracy) {
        super.m_6686_(dx, dy, dz, velocity, inaccuracy);
        Vec3 movement = this.m_20184_();
        double length = movement.m_82553_();
        if (length > 1.0E-6) this.eonFlightSpeed = length;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Gravity is disabled on the entity; apply a reduced share of normal arrow gravity here.
        if (!this.m_213877_()) {
            // Skipped once the arrow is removed, so a discarded arrow is not given more motion.
            this.m_20256_(this.m_20184_().m_82520_(0.0, -0.05 * GRAVITY_SCALE, 0.0));
        }
        // Lifetime, ground checks and steering run only on the server; clients just get the base
        // tick and the gravity.
        if (this.m_9236_().f_46443_) return;
        if (this.f_19797_ > this.eonMaxLife) {
            this.m_146870_();
            return;
        }
        // An arrow that has landed is discarded instead of lying in the block.
        if (this.f_36703_) {
            this.m_146870_();
            return;
        }
        if (!this.eonTracking) return;
        // Homing waits until tick 3, so the first ticks follow the launch direction.
        if (this.f_19797_ < this.eonHomingStart) return;

        LivingEntity target = this.eonFindTarget();
        if (target == null) return;

        Vec3 aim = target.m_20191_().m_82399_();
        Vec3 direction = aim.m_82546_(this.m_20182_());
        // A target whose centre coincides with the arrow gives no direction to normalize.
        if (direction.m_82556_() < 1.0E-8) return;

        Vec3 current = this.m_20184_();
        double speed = current.m_82553_();
        // Keeps the turn from producing a zero velocity when the arrow has nearly stopped: it uses
        // the recorded launch speed, else 0.1.
        if (speed < 1.0E-4) speed = this.eonFlightSpeed > 0 ? this.eonFlightSpeed : 0.1;

        Vec3 want = direction.m_82541_();
        Vec3 have = current.m_82541_();
        if (have.m_82556_() < 1.0E-8) have = want;

        // Turn toward the target by at most maxTurn per tick; when pointing straight away, sidestep first.
        double angle = Math.acos(Mth.m_14008_(have.m_82526_(want), -1.0, 1.0));
        double maxTurn = Math.toRadians(90.0);
        Vec3 next;
        // Within 1e-4 rad of 180° the two directions are nearly opposite, so blending them would
        // pass through almost zero. The arrow turns to a perpendicular side direction instead.
        if (angle > Math.PI - 1.0E-4) {
            Vec3 side = have.m_82537_(new Vec3(0, 1, 0));
            // The cross product with up vanishes for straight vertical flight, so the X axis is
            // used then.
            if (side.m_82556_() < 1.0E-8) side = have.m_82537_(new Vec3(1, 0, 0));
            next = side.m_82556_() < 1.0E-8 ? want : side.m_82541_();
        } else if (angle <= maxTurn) {
            next = want;
        } else {
            // The blend weight is maxTurn/angle, for example 90°/135° = 2/3 toward the target. The
            // result is renormalized because a blend of unit vectors is shorter than 1.
            next = have.m_165921_(want, maxTurn / angle).m_82541_();
        }
        if (next.m_82556_() < 1.0E-8) next = want;

        // The new direction is scaled back to the previous speed, so steering changes heading but
        // not pace.
        this.m_20256_(next.m_82490_(speed));
        // Flags the velocity change for syncing, and copies the current rotation into the
        // previous-rotation fields before the new yaw and pitch are set.
        this.f_19812_ = true;
        this.f_19859_ = this.m_146908_();
        this.f_19860_ = this.m_146909_();
        // Yaw is atan2(x, z) and pitch is atan2(y, horizontal length), both converted to degrees,
        // so the model faces the new heading.
        this.m_146922_((float) (Mth.m_14136_(next.f_82479_, next.f_82481_) * (180.0 / Math.PI)));
        this.m_146926_((float) (Mth.m_14136_(next.f_82480_,
                Math.sqrt(next.f_82479_ * next.f_82479_ + next.f_82481_ * next.f_82481_)) * (180.0 / Math.PI)));
    }

    // Nearest void creature within range wins; otherwise the nearest other hostile.
    private LivingEntity eonFindTarget() {
        // Search box reaching 8 blocks around the arrow's bounds.
        AABB box = this.m_20191_().m_82400_(8.0);
        LivingEntity bestVoid = null;
        LivingEntity bestOther = null;
        double bestVoidDistance = Double.MAX_VALUE;
        double bestOtherDistance = Double.MAX_VALUE;
        for (LivingEntity candidate : this.m_9236_().m_45976_(LivingEntity.class, box)) {
            if (candidate == this.m_19749_()) continue;
            if (candidate instanceof Player) continue;
            if (!candidate.m_6084_() || candidate.m_5833_()) continue;
            if (!VoidCreature.isVoid(candidate) && !(candidate instanceof Enemy)) continue;
            double distance = candidate.m_20280_(this);
            // Squared distance, so 64 limits candidates to 8 blocks and drops those found only in
            // the box corners.
            if (distance > 64.0) continue;
            if (VoidCreature.isVoid(candidate)) {
                if (distance < bestVoidDistance) { bestVoidDistance = distance; bestVoid = candidate; }
            } else {
                if (distance < bestOtherDistance) { bestOtherDistance = distance; bestOther = candidate; }
            }
        }
        // A void creature is chosen even when a non-void hostile is closer.
        return bestVoid != null ? bestVoid : bestOther;
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        // The base block-hit handling runs first, then the server discards the arrow so it never
        // sticks.
        super.m_8060_(result);
        if (!this.m_9236_().f_46443_) this.m_146870_();
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        Entity hit = result.m_82443_();
        if (!this.m_9236_().f_46443_ && hit instanceof LivingEntity beforeHit) {
            // Clearing the target's invulnerability ticks before the base hit keeps the arrow
            // damage from being ignored during a recent-hurt window.
            beforeHit.f_19802_ = 0;
        }
        super.m_5790_(result);
        if (!this.m_9236_().f_46443_ && hit instanceof LivingEntity living
                && living.m_6084_() && !living.m_213877_() && living != this.m_19749_()) {
            // True damage is applied only to a target still alive, not removed and not the owner,
            // using an arrow damage source tied to this arrow and its owner.
            if (this.eonTrueDamage > 0.0F) {
                TrueDamageEntry.applyWithSource(living, this.eonTrueDamage,
                        this.m_269291_().m_269418_(this, this.m_19749_()));
            }
        }
        // Discarded after any entity hit, including non-living ones, so it neither bounces nor
        // pierces.
        if (!this.m_9236_().f_46443_) this.m_146870_();
    }

    public boolean eonTrackingMode() { return this.eonTracking; }
    public float eonPull() { return this.eonPull; }
    public float eonTrueDamage() { return this.eonTrueDamage; }

    @Override
    public void m_7380_(CompoundTag tag) {
        // These keys must match those read back in the next method.
        super.m_7380_(tag);
        tag.m_128379_("EonVoidFangTracking", this.eonTracking);
        tag.m_128350_("EonVoidFangPull", this.eonPull);
        tag.m_128350_("EonVoidFangTrue", this.eonTrueDamage);
        tag.m_128347_("EonVoidFangFlightSpeed", this.eonFlightSpeed);
        tag.m_128379_("EonVoidFangExtra", this.eonExtra);
        tag.m_128405_("EonVoidFangMaxLife", this.eonMaxLife);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.eonTracking = tag.m_128471_("EonVoidFangTracking");
        this.eonPull = tag.m_128457_("EonVoidFangPull");
        this.eonTrueDamage = tag.m_128457_("EonVoidFangTrue");
        this.eonFlightSpeed = tag.m_128459_("EonVoidFangFlightSpeed");
        this.eonExtra = tag.m_128471_("EonVoidFangExtra");
        // Older data without a lifetime falls back to 1200. A missing flight speed reads as 0,
        // which tick treats like an unrecorded speed.
        this.eonMaxLife = tag.m_128441_("EonVoidFangMaxLife") ? tag.m_128451_("EonVoidFangMaxLife") : 1200;
        // Restores the synced flag and reapplies pickup and gravity settings, because loading can
        // overwrite the base fields.
        this.f_19804_.m_135381_(DATA_EXTRA, this.eonExtra);
        this.f_36705_ = Pickup.DISALLOWED;
        this.m_20242_(true);
    }
}
