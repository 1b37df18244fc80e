/*
 * Models a server-only phantom with no world entity behind it. It keeps its own position, facing
 * and cooldown counters, mirrors its health from HealthLedger under its UUID, and drives a boss
 * bar from that health. Each tick, called by the manager, rereads health from the ledger and marks
 * the phantom removed at zero. Otherwise it chases the nearest living non-player within RANGE, or
 * strikes it through Vy2 once close. The hurt methods write damage into the ledger and refresh hp
 * and the bar at once, while shouldSync throttles network updates using a counter that tick
 * advances.
 */
package com.weldelio.phantom;

import com.weldelio.util.vx.HealthLedger;
import com.weldelio.util.vx.Vy2;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** 幻影：真实位置 + 1000 血量(HealthLedger) + 服务器端追击/攻击 + 血条。 */
public final class PhantomData {

    public static final int MAX_HP = 1000;
    public static final float ATTACK = 10.0f;
    public static final int ATTACK_CD = 20; // 1s
    public static final double RANGE = 8.0;
    public static final double SPEED = 0.12;

    public final UUID id;
    public final ServerLevel level;
    public final ServerBossEvent bar;
    public double x, y, z;
    public float yaw;
    /**
     * hp is the ceiling of the ledger value, so a ledger health of 0.3 still shows as 1, and the
     * phantom survives until the ledger reaches 0 or below.
     */
    public int hp, maxHp;
    public int hurtTime;
    public int attackCd;
    public int age;
    public UUID target;
    /**
     * Set when hp reaches 0 or by the manager; tick and the hurt methods return early once it is
     * true, and the manager drops the entry on its next tick pass.
     */
    public boolean removed;
    private int syncTick;

    public PhantomData(UUID id, ServerLevel level, double x, double y, double z) {
        this.id = id;
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
        this.maxHp = MAX_HP;
        this.hp = MAX_HP;
        this.bar = new ServerBossEvent(Component.m_237113_("测试幻影"), BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.PROGRESS);
        bar.m_142711_(1f);
        // Registers this id with HealthLedger at full health; tick and the hurt methods read hp back from
        // HealthLedger, so the field is only a rounded copy.
        HealthLedger.init(id, (float) MAX_HP, (float) MAX_HP);
    }

    public Vec3 pos() {
        return new Vec3(x, y, z);
    }

    public AABB box() {
        return new AABB(x - 0.35, y, z - 0.35, x + 0.35, y + 1.95, z + 0.35);
    }

    public double distSqr(double px, double py, double pz) {
        double dx = px - x, dy = py - y, dz = pz - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public void tick() {
        if (removed) return;
        age++;
        hp = (int) Math.ceil(HealthLedger.hp(id));
        // The bar fraction is hp/maxHp clamped to 0..1, with maxHp floored at 1 to avoid division
        // by zero; for example 250/1000 gives 0.25.
        bar.m_142711_(Math.max(0f, Math.min(1f, hp / (float) Math.max(1, maxHp))));
        if (hp <= 0) {
            removed = true;
            return;
        }
        if (hurtTime > 0) hurtTime--;
        if (attackCd > 0) attackCd--;

        LivingEntity t = resolveTarget();
        if (t != null) {
            // atan2(dz, dx) gives the heading in degrees from the +X axis, and subtracting 90
            // moves it to a yaw where 0 faces +Z: a target straight along +Z gives atan2(1, 0) =
            // 90, so yaw is 0.
            yaw = (float) Math.toDegrees(Math.atan2(t.m_20189_() - z, t.m_20185_() - x)) - 90.0f;
            double d = Math.sqrt(distSqr(t.m_20185_(), t.m_20186_(), t.m_20189_()));
            // Beyond 2.2 blocks it steps SPEED blocks per tick along the horizontal unit vector
            // toward the target and snaps y to the target's height. Within 2.2 it stays put and
            // attacks once per ATTACK_CD ticks. d cannot be zero in the division because d > 2.2.
            if (d > 2.2) {
                double nx = (t.m_20185_() - x) / d, nz = (t.m_20189_() - z) / d;
                x += nx * SPEED;
                z += nz * SPEED;
                y = t.m_20186_();
            } else if (attackCd <= 0) {
                attackCd = ATTACK_CD;
                Vy2.apply(t, ATTACK);
            }
        } else {
            target = null;
        }
        // syncTick advances only on ticks the phantom survives, so shouldSync fires on every
        // second surviving tick.
        syncTick++;
    }

    /** 每 2 tick 返回一次 true，用于节流同步。 */
    public boolean shouldSync() {
        if (syncTick >= 2) {
            syncTick = 0;
            return true;
        }
        return false;
    }

    private LivingEntity resolveTarget() {
        if (target != null) {
            Entity e = level.m_8791_(target);
            // A remembered target is kept only while it is alive, is not a player and is within
            // RANGE (compared squared, 64). Otherwise it is forgotten and a fresh search runs.
            if (e instanceof LivingEntity le && le.m_6084_() && !(le instanceof net.minecraft.world.entity.player.Player) && distSqr(le.m_20185_(), le.m_20186_(), le.m_20189_()) <= RANGE * RANGE) return le;
            target = null;
        }
        // The search box is the hitbox grown by RANGE, so candidates near its corners can be
        // farther than RANGE. The loop keeps the smallest squared distance and stores that
        // entity's UUID for later ticks.
        List<LivingEntity> list = level.m_6443_(LivingEntity.class, box().m_82400_(RANGE), e -> e.m_6084_() && !(e instanceof net.minecraft.world.entity.player.Player));
        LivingEntity best = null;
        double bd = Double.MAX_VALUE;
        for (LivingEntity e : list) {
            double d = distSqr(e.m_20185_(), e.m_20186_(), e.m_20189_());
            if (d < bd) {
                bd = d;
                best = e;
            }
        }
        if (best != null) target = best.m_20148_();
        return best;
    }

    /** 经 HealthLedger 结算的普通伤害。 */
    public void hurt(Player player, float amount) {
        if (removed || amount <= 0) return;
        HealthLedger.apply(id, amount, 0.2f, level.m_46467_());
        // hp and the bar are read back from the ledger rather than subtracted locally, so whatever
        // apply decides with the 0.2f factor and game time is what the phantom shows.
        hp = (int) Math.ceil(HealthLedger.hp(id));
        hurtTime = 10;
        bar.m_142711_(Math.max(0f, Math.min(1f, hp / (float) Math.max(1, maxHp))));
        if (hp <= 0) removed = true;
    }

    /** 通过 HealthLedger.force 强制扣血（湮灭专用）。 */
    public void hurtTrue(float amount) {
        if (removed || amount <= 0) return;
        // Uses HealthLedger.force without the 0.2f factor or game time; onPlayerAttack passes
        // maxHp here, so one call deducts the full 1000.
        HealthLedger.force(id, amount);
        hp = (int) Math.ceil(HealthLedger.hp(id));
        hurtTime = 10;
        bar.m_142711_(Math.max(0f, Math.min(1f, hp / (float) Math.max(1, maxHp))));
        if (hp <= 0) removed = true;
    }

    /**
     * Arrow hits from PhantomManager come here and are handled exactly like a normal hurt by the
     * shooter.
     */
    public void hurtByProjectile(Player owner, float amount) {
        hurt(owner, amount);
    }
}
