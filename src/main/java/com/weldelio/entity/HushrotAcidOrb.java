/*
 * A hovering acid orb that homes on the nearest living target, swerves around blocks, and ends by
 * bursting or being popped. On the server, each tick it ages, checks for nearby player arrows,
 * steers toward the target with a capped turn, tests the next step with a ray and tries detours,
 * then moves and checks for contact with living entities. Every ending goes through burst254,
 * which plays a sound, may spawn a cloud and shows particles, or through popByPlayer. On the
 * client it only paces the bubble trail. The life, dmg254 and noCloud fields are saved to NBT, and
 * dmg254 also scales the cloud.
 */
package com.weldelio.entity;

import com.weldelio.combat.VoidCreature;
import com.weldelio.registry.ModEntities;
import com.weldelio.util.vx.TrueDamageEntry;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * EONM254: "酸液泡" — 远程投射物。
 *
 * 酸液泡是<b>真正飞行的实体</b>：追踪附近最近的目标飞行 (~6.5m/s)，
 * 并主动回避障碍 (直行被方块挡住→扫描找绕道方向)。命中生物/撞到方块/或飞太久后
 * 破裂并生成酸云。被玩家或玩家射出的箭矢打破时不生成酸云。
 */
public class HushrotAcidOrb extends Projectile {

    /**
     * Damage multiplier, read at contact and at burst time, so changing it mid-flight affects
     * later hits and the cloud.
     */
    private float dmg254 = 1.0f;
    /**
     * Server tick count. Once it passes 400, which is 20 seconds at 20 ticks per second, the orb
     * bursts in place.
     */
    private int life = 0;
    /**
     * Client-only counter that paces the trail effect.
     */
    private int trail = 0;

    public static final String EONM254_ORB = "EONM254ORB";
    public static final String EONM259_ORB = "EONM259ORB";

    /** 追踪时朝目标方向叠加的转向增量。 */
    private static final double EONM259_GAIN = 0.05;
    /** 每tick追踪转向上限: 4.5°/tick@20tps ≈ 90°/s。 */
    private static final double EONM259_TURN_DEG = 4.5;
    /** 玩家箭矢检测半径(方块)。 */
    private static final double EONM259_SHOOT_R = 1.35;
    /** 为true时破裂不生成酸云 (被玩家打破时设置)。 */
    private boolean noCloud = false;

    /**
     * Distance moved per tick by setPos, and also the length of each collision ray.
     */
    public static final double EONM254_SPEED   = 0.325;   // ~6.5m/s
    private static final int    EONM254_LIFE    = 400;
    /**
     * Its square is the starting best distance, so only entities strictly closer than 32 blocks
     * qualify, even though the search box's corners reach farther.
     */
    private static final double EONM254_HOMING  = 32.0;    // 追踪检测半径


    /**
     * Factory constructor. No owner is set, so the owner checks compare against whatever getOwner
     * returns.
     */
    public HushrotAcidOrb(EntityType<? extends HushrotAcidOrb> t, Level level) {
        super(t, level);
        this.f_19794_ = true;   // 无物理碰撞、无重力
        this.setNoGravity(true);
    }

    /**
     * The shooter becomes the owner, so it is excluded from targeting and contact and is credited
     * with the extra damage.
     */
    public HushrotAcidOrb(Level level, LivingEntity shooter) {
        super(ModEntities.HUSHROT_ACID_ORB.get(), level);
        this.setOwner(shooter);
        this.f_19794_ = true;   // 无物理碰撞、无重力
        this.setNoGravity(true);
    }

    public void setDmgMul(float m) { this.dmg254 = m; }
    public float getDmgMul() { return dmg254; }

    @Override protected void defineSynchedData() { }

    /**
     * A missing key reads as 0 or false, so an orb loaded without EonMul254 has multiplier 0.
     */
    @Override protected void readAdditionalSaveData(CompoundTag t) {
        life = t.getInt("EonLife254"); dmg254 = t.getFloat("EonMul254");
        noCloud = t.getBoolean("EonNoCloud259");
    }
    @Override protected void addAdditionalSaveData(CompoundTag t) { t.putInt("EonLife254", life); t.putFloat("EonMul254", dmg254); t.putBoolean("EonNoCloud259", noCloud); }

    /**
     * Being pickable and attackable lets player attacks reach hurt().
     */
    @Override public boolean isPickable() { return true; }
    @Override public boolean isAttackable() { return true; }
    public boolean m_271807_() { return true; }
    @Override public Packet<ClientGamePacketListener> getAddEntityPacket() { return new ClientboundAddEntityPacket(this); }

    /** 被玩家/箭打破: 播放破裂音效与粒子后移除，不生成酸云。hurt()与"附近有箭"扫描都走它。 */
    public void popByPlayer() {
        // The flag is saved, but this path discards directly without calling burst254, so no cloud
        // results here.
        this.noCloud = true;
        if (!this.level().isClientSide && this.level() instanceof net.minecraft.server.level.ServerLevel sl) {
            sl.playSound(null, this.getX(), this.getY(), this.getZ(), HushrotFusionBeast.SND_BURST, net.minecraft.sounds.SoundSource.PLAYERS, 0.8f, 1.5f);
            sl.sendParticles(net.minecraft.core.particles.ParticleTypes.f_123759_, this.getX(), this.getY(), this.getZ(), 12, 0.3, 0.3, 0.3, 0.02);
        }
        this.discard();
    }

    /** 只有玩家或玩家射出的箭矢能打破酸液泡。 */
    @Override
    public boolean hurt(net.minecraft.world.damagesource.DamageSource src, float amt) {
        try {
            // A null source is tolerated and gives no breaker, so the method returns false.
            Entity d = src == null ? null : src.getDirectEntity();
            Entity o = src == null ? null : src.getEntity();
            // Example: an arrow shot by a skeleton has a non-player owner, so the orb ignores it
            // and stays intact.
            boolean byPlayer = d instanceof Player || o instanceof Player
                    || (d instanceof net.minecraft.world.entity.projectile.AbstractArrow a && a.getOwner() instanceof Player);
            if (!byPlayer) return false;
            popByPlayer();
            return true;
        } catch (Exception e) {
            com.weldelio.util.EonLog.swallow("HushrotAcidOrb#3", e);
        }
        return false;
    }

    /** 检测半径内有玩家射出的箭矢 → 视为被击落。 */
    private boolean shotDown() {
        // Any player-owned arrow within 1.35 blocks of the box counts, whether or not it is flying
        // toward the orb.
        for (net.minecraft.world.entity.projectile.Projectile p : this.level().getEntitiesOfClass(
                net.minecraft.world.entity.projectile.Projectile.class,
                this.getBoundingBox().inflate(EONM259_SHOOT_R))) {
            if (p == this) continue;
            if (p instanceof net.minecraft.world.entity.projectile.AbstractArrow) {
                net.minecraft.world.entity.Entity own = p.getOwner();
                if (own instanceof Player) return true;
            }
        }
        return false;
    }

    /** 限速转向: 从当前方向朝目标方向旋转，转角超过上限时按上限夹逼 (归一化线性插值)。 */
    private Vec3 turn(Vec3 curDir, Vec3 desDir) {
        try {
            Vec3 a = curDir.normalize();
            Vec3 b = desDir.normalize();
            // Clamping keeps rounding from pushing the dot product outside [-1,1], where acos
            // would return NaN.
            double cos = Math.max(-1.0, Math.min(1.0, a.dot(b)));
            double ang = Math.acos(cos);
            double max = Math.toRadians(EONM259_TURN_DEG);
            if (ang < 1.0E-4 || ang <= max) return b;        // 转角已在上限内(或近平行)→直接贴目标
            // Example: a 9° gap with a 4.5° cap gives t = 0.5, and the normalized blend lands on
            // the bisector, 4.5° from the current direction.
            double t = max / ang;                            // 只走插值的 t 占比
            Vec3 r = a.scale(1.0 - t).add(b.scale(t));       // nlerp
            // Prevents normalizing a near-zero vector.
            if (r.lengthSqr() < 1.0E-8) return b;
            return r.normalize();
        } catch (Exception ex) {
            com.weldelio.util.EonLog.swallow("HushrotAcidOrb#2", ex);
            // On failure, the orb keeps flying straight.
            return curDir;
        }
    }

    @Override
    public void tick() {
        super.tick();
        life++;
        if (this.level().isClientSide) { trail++; if (trail % 6 == 0) com.weldelio.client.fx.FusionFx.bubble(this.getX(), this.getY(), this.getZ()); return; }

        // Age is checked first, so an expired orb bursts even if an arrow is nearby.
        if (life > EONM254_LIFE) { burst254(this.position()); return; }
        // 每tick检查身边是否有玩家箭矢→有则击碎
        if (shotDown()) { popByPlayer(); return; }

        LivingEntity target = findTarget();
        // 当前速度方向作为基准(飞行中保持惯性)
        Vec3 cur = this.getDeltaMovement();
        double csp = cur.length();
        // With no velocity, for example just after spawning, it falls back to the look direction,
        // and setting csp to 1 keeps the division safe.
        if (csp < 1.0E-5) { cur = this.getLookAngle(); csp = 1.0; }
        Vec3 dir = new Vec3(cur.x / csp, cur.y / csp, cur.z / csp);
        if (target != null) {
            // Aims at the target's mid-height, not its feet.
            Vec3 toT = new Vec3(target.getX() - this.getX(), target.getY() + target.getBbHeight() * 0.5 - this.getY(), target.getZ() - this.getZ());
            double d = toT.length();
            if (d > 1.0E-5) {
                // 朝目标叠加转向增量, 再按每tick转角上限平滑转弯
                Vec3 dWant = new Vec3(toT.x / d, toT.y / d, toT.z / d);
                // Adding 0.05 of a unit vector can tilt dir by at most atan(0.05), about 2.86°.
                // That is under the 4.5° cap, so turn() here returns steer unchanged.
                Vec3 steer = dir.add(dWant.scale(EONM259_GAIN)).normalize();
                dir = turn(dir, steer);
            }
        }
        Vec3 next = this.position().add(dir.scale(EONM254_SPEED));
        // 视线检测下一步是否撞墙 → 回避绕行
        BlockHitResult hit = this.level().clip(new ClipContext(this.position(), next, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.getType() != HitResult.Type.MISS) {
            Vec3 alt = avoid(dir);
            // The full 0.325 step is tested again along the detour, because avoid() only probes
            // from the current position.
            if (alt != null) { dir = alt; next = this.position().add(dir.scale(EONM254_SPEED)); hit = this.level().clip(new ClipContext(this.position(), next, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)); }
            // If there is no detour or the detour is still blocked, the orb bursts at the hit
            // point rather than passing through.
            if (hit.getType() != HitResult.Type.MISS) { burst254(hit.getLocation()); return; }
        }

        // Position is set by hand. The stored velocity becomes next tick's base direction, which
        // gives the inertia.
        this.setPos(next.x, next.y, next.z);
        // 按飞行方向匀速设速度
        this.setDeltaMovement(dir.scale(EONM254_SPEED));
        this.f_19812_ = true;

        // 命中生物 → 造成伤害并破裂
        for (LivingEntity e : this.level().getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().inflate(0.6))) {
            if (e != this.getOwner() && e.isAlive() && !VoidCreature.isVoid(e) && !(e instanceof Player p && (p.isCreative() || p.isSpectator()))) {
                e.f_19802_ = 0;
                // Example: a multiplier of 2 gives 30 here plus 6 through TrueDamageEntry.
                e.m_6469_(this.damageSources().m_269104_(this, this.getOwner()), 15.0f * dmg254);
                // A living owner is credited through applyFrom, otherwise the extra damage is
                // applied without a source.
                if (this.getOwner() instanceof LivingEntity le) TrueDamageEntry.applyFrom(le, e, 3.0f * dmg254);
                else TrueDamageEntry.apply(e, 3.0f * dmg254);
                burst254(this.position());
                return;
            }
        }
    }

    private LivingEntity findTarget() {
        try {
            // A strict less-than means ties keep the entity found first.
            LivingEntity best = null; double bd = EONM254_HOMING * EONM254_HOMING;
            for (LivingEntity e : this.level().getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().inflate(EONM254_HOMING))) {
                if (e == this.getOwner() || !e.isAlive() || VoidCreature.isVoid(e) || (e instanceof Player p && (p.isCreative() || p.isSpectator()))) continue;
                double d = this.distanceToSqr(e);
                if (d < bd) { bd = d; best = e; }
            }
            return best;
        } catch (Exception ex) {
            com.weldelio.util.EonLog.swallow("HushrotAcidOrb#1", ex);
            return null;
        }
    }

    /** 直行被方块挡住 → 扫描找绕道方向 (左右/斜向上)。找不到返回null(就地爆)。 */
    private Vec3 avoid(Vec3 dir) {
        // Pairs of yaw offset and elevation in degrees. Mirrored sides are tried from narrow to
        // wide, then upward angles, and the first clear direction wins.
        double[][] tries = {{35, 0}, {-35, 0}, {70, 0}, {-70, 0}, {90, 12}, {-90, 12}, {45, 30}, {-45, 30}};
        Vec3 o = this.position();
        for (double[] t : tries) {
            Vec3 d = dir.yRot((float) Math.toRadians(t[0]));
            // 添加仰角
            double up = Math.tan(Math.toRadians(t[1]));
            d = new Vec3(d.x, d.y + up, d.z).normalize();
            // The probe reaches 1.8 blocks, well beyond one 0.325 step, so a chosen detour has
            // clearance for several ticks.
            Vec3 probe = o.add(d.scale(1.8));
            BlockHitResult h = this.level().clip(new ClipContext(o, probe, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
            if (h.getType() == HitResult.Type.MISS) return d;
        }
        return null;
    }

    private void burst254(Vec3 at) {
        // The client discards without effects, which come from the server.
        if (this.level().isClientSide) { this.discard(); return; }
        if (this.level() instanceof net.minecraft.server.level.ServerLevel sl) {
            sl.playSound(null, at.x, at.y, at.z, HushrotFusionBeast.SND_BURST, net.minecraft.sounds.SoundSource.HOSTILE, 1.4f, 1.0f);
            if (!this.noCloud) { // 被玩家打破时不生成酸云
                HushrotAcidCloud cloud = ModEntities.HUSHROT_ACID_CLOUD.get().m_20615_(sl);
                // The cloud inherits the orb's multiplier and is added only if creation succeeded.
                if (cloud != null) { cloud.m_6027_(at.x, at.y, at.z); cloud.setDmgMul(dmg254); sl.addFreshEntity(cloud); }
            }
            sl.sendParticles(net.minecraft.core.particles.ParticleTypes.f_123759_, at.x, at.y, at.z, 14, 0.5, 0.4, 0.5, 0.03);
        }
        this.discard();
    }
}
