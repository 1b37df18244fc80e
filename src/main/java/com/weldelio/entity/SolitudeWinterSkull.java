/*
 * Provides a wither-skull projectile that holds a fixed speed, turns once toward the nearest valid
 * living target, and explodes on impact. The explosion breaks blocks, damages nearby creatures and
 * applies debuffs. The strong flag, set at construction, selects the speed, direct-hit damage,
 * blast radius and damage, block-breaking power and an extra effect. Every tick resets the speed;
 * on the server the skull then expires after MAX_LIFETIME ticks, emits trail particles, and
 * re-aims once at TURN_TICK. Entity hits and block hits both end in detonate(), and the detonated
 * flag limits the blast to one run per skull.
 */
package com.weldelio.entity;

import com.weldelio.combat.VoidCreature;
import com.weldelio.combat.VoidExplosion;
import com.weldelio.combat.VoidInfection;
import com.weldelio.registry.ModEffects;
import com.weldelio.registry.ModEntities;
import com.weldelio.util.vx.TrueDamageEntry;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.WitherSkull;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class SolitudeWinterSkull extends WitherSkull {

    private static final int TURN_TICK = 30;
    private static final double TURN_SCAN_RADIUS = 48.0;
    private static final int MAX_LIFETIME = 300;

    private static final double VOID_SPEED = 1.05;
    private static final double STRONG_SPEED = 1.3;

    private static final double VOID_RADIUS = 2.4;
    private static final float VOID_PHYS = 15.0f;
    private static final float VOID_TRUE = 3.0f;
    private static final double STRONG_RADIUS = 3.6;
    private static final float STRONG_PHYS = 20.0f;
    private static final float STRONG_TRUE = 5.0f;

    private static final float VOID_BLOCK_POWER = 0.6f;
    private static final float STRONG_BLOCK_POWER = 1.0f;
    private static final float BLOCK_RESIST_CAP = 0.8f;

    private static final int DEBUFF_TICKS = 400;
    private static final int WITHER_TICKS = 160;

    /**
     * Set once the single re-aim has run, so turnToNearest is called at most once per skull.
     */
    private boolean turned;
    private boolean detonated;

    public SolitudeWinterSkull(EntityType<? extends SolitudeWinterSkull> type, Level level) {
        super(type, level);
    }

    /**
     * The skull spawns at the shooter's x, y, z position, not at eye height, moving along
     * direction at the speed for its kind. If direction is near zero, the skull's current facing
     * is used instead.
     */
    public SolitudeWinterSkull(Level level, LivingEntity shooter, Vec3 direction, boolean strong) {
        this(ModEntities.SOLITUDE_WINTER_SKULL.get(), level);
        this.m_5602_(shooter);
        this.m_6034_(shooter.m_20185_(), shooter.m_20186_(), shooter.m_20189_());
        Vec3 dir = direction.m_82556_() > 1.0E-6 ? direction.m_82541_() : this.m_20154_();
        this.m_20256_(dir.m_82490_(speedFor(strong)));
        this.m_37629_(strong);
    }

    public static double speedFor(boolean strong) {
        return strong ? STRONG_SPEED : VOID_SPEED;
    }

    @Override
    protected float m_6884_() {
        return 1.0f;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // This runs on client and server. If the speed drifts more than 0.05 from its target it is
        // pulled back. Example: a normal skull at length 1.20 is scaled by 1.05/1.20 = 0.875. A
        // near-zero velocity is left alone so it is not divided by a tiny length.
        Vec3 vel = this.m_20184_();
        double len = vel.m_82553_();
        if (len > 1.0E-3) {
            double target = speedFor(this.m_37635_());
            if (Math.abs(len - target) > 0.05) {
                this.m_20256_(vel.m_82490_(target / len));
            }
        }

        if (this.m_9236_().f_46443_) return;

        // A skull that hits nothing for more than 300 ticks is removed without exploding.
        if (this.f_19797_ > MAX_LIFETIME) {
            this.m_146870_();
            return;
        }

        this.trailFx();

        if (!this.turned && this.f_19797_ >= TURN_TICK) {
            this.turned = true;
            this.turnToNearest();
        }
    }

    private void trailFx() {
        if (!(this.m_9236_() instanceof ServerLevel server)) return;
        server.m_8767_(ParticleTypes.f_123760_, this.m_20185_(), this.m_20186_() + 0.1D, this.m_20189_(), 2, 0.05D, 0.05D, 0.05D, 0.0D);
        if (this.f_19797_ % 3 == 0) {
            server.m_8767_(ParticleTypes.f_123745_, this.m_20185_(), this.m_20186_() + 0.1D, this.m_20189_(), 1, 0.02D, 0.02D, 0.02D, 0.0D);
        }
    }

    private void turnToNearest() {
        LivingEntity best = null;
        double bestD = Double.MAX_VALUE;
        // The search box is grown by 48 on every side, so its corners reach past 48 blocks. The
        // closest target by squared distance wins.
        for (LivingEntity e : this.m_9236_().m_6443_(LivingEntity.class,
                this.m_20191_().m_82400_(TURN_SCAN_RADIUS), this::validTarget)) {
            double d = this.m_20280_(e);
            if (d < bestD) {
                bestD = d;
                best = e;
            }
        }
        if (best == null) return;
        // The skull aims at the target's mid-height. If it is already at that point, it keeps its
        // current velocity.
        Vec3 aim = best.m_20182_().m_82520_(0.0, best.m_20206_() * 0.5, 0.0).m_82546_(this.m_20182_());
        if (aim.m_82556_() < 1.0E-4) return;
        double speed = speedFor(this.m_37635_());
        this.m_20256_(aim.m_82541_().m_82490_(speed));
    }

    private boolean validTarget(LivingEntity e) {
        if (!e.m_6084_()) return false;
        if (e == this.m_19749_()) return false;
        if (VoidCreature.isVoid(e)) return false;
        // Creative and spectator players are excluded; other players and all non-void living
        // entities qualify.
        if (e instanceof Player p) return !p.m_7500_() && !p.m_5833_();
        return true;
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        if (!this.m_9236_().f_46443_) {
            Entity hit = result.m_82443_();
            if (hit instanceof LivingEntity living && !VoidCreature.isVoid(living)
                    && !(living instanceof Player p && (p.m_7500_() || p.m_5833_()))) {
                // On a direct hit a strong skull deals VOID_PHYS and VOID_TRUE (15 and 3), while a
                // normal skull deals 10 and 2. The blast from detonate() then adds area damage on
                // top.
                boolean strong = this.m_37635_();
                Entity owner = this.m_19749_();
                // Clearing the invulnerability timer lets both the direct hit and the blast that
                // follows land in the same tick.
                living.f_19802_ = 0;
                // With a living owner the hit is credited to that owner. Without one, a damage
                // source from the skull itself is used.
                if (owner instanceof LivingEntity le) {
                    living.m_6469_(le.m_269291_().m_269333_(le), strong ? VOID_PHYS : 10.0f);
                    TrueDamageEntry.applyFrom(le, living, strong ? VOID_TRUE : 2.0f);
                } else {
                    living.m_6469_(this.m_269291_().m_269264_(), strong ? VOID_PHYS : 10.0f);
                    TrueDamageEntry.apply(living, strong ? VOID_TRUE : 2.0f);
                }
                // Kill credit goes only to a SolitudeWinter owner.
                if (living.m_21224_() && owner instanceof SolitudeWinter winter) winter.onKillCredit();
            }
        }
        // This runs even when the hit entity was skipped, so immune targets still set off the
        // blast.
        this.detonate();
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        this.detonate();
    }

    @Override
    protected void m_6532_(HitResult result) {
        // Sends hits to the handlers above, so only detonate() produces the blast.
        HitResult.Type type = result.m_6662_();
        if (type == HitResult.Type.ENTITY) {
            this.m_5790_((EntityHitResult) result);
        } else if (type == HitResult.Type.BLOCK) {
            this.m_8060_((BlockHitResult) result);
        }
    }

    private void detonate() {
        // This guard keeps a second impact in the same tick from breaking blocks and dealing
        // damage again.
        if (this.detonated) return;
        this.detonated = true;
        // On the client the skull is only removed; all blast effects come from the server.
        if (!(this.m_9236_() instanceof ServerLevel server)) {
            this.m_146870_();
            return;
        }
        boolean strong = this.m_37635_();
        double x = this.m_20185_();
        double y = this.m_20186_();
        double z = this.m_20189_();

        VoidExplosion.breakBlocks(server, x, y, z,
                strong ? STRONG_BLOCK_POWER : VOID_BLOCK_POWER, BLOCK_RESIST_CAP);

        double radius = strong ? STRONG_RADIUS : VOID_RADIUS;
        float phys = strong ? STRONG_PHYS : VOID_PHYS;
        float pierce = strong ? STRONG_TRUE : VOID_TRUE;
        Entity ownerEntity = this.m_19749_();
        LivingEntity owner = (ownerEntity instanceof LivingEntity le) ? le : null;

        // The search box is radius + 1 in size, and the exact check below trims it. Example: a
        // strong skull searches within 4.6 but keeps only entities at squared distance 12.96
        // (3.6²) or less. The owner is never hit by its own blast.
        for (LivingEntity e : server.m_6443_(LivingEntity.class,
                this.m_20191_().m_82400_(radius + 1.0), LivingEntity::m_6084_)) {
            if (e == owner) continue;
            if (VoidCreature.isVoid(e)) continue;
            if (e instanceof Player p && (p.m_7500_() || p.m_5833_())) continue;
            if (this.m_20280_(e) > radius * radius) continue;
            e.f_19802_ = 0;
            if (owner != null) {
                e.m_6469_(owner.m_269291_().m_269333_(owner), phys);
                TrueDamageEntry.applyFrom(owner, e, pierce);
            } else {
                e.m_6469_(this.m_269291_().m_269264_(), phys);
                TrueDamageEntry.apply(e, pierce);
            }
            // Effect levels count from zero, so strong skulls give level III and normal skulls
            // level II. Wither is always level II, and strong skulls add a second effect for the
            // same 160 ticks.
            e.m_7292_(new MobEffectInstance(ModEffects.DARKNESS_EMBRACE.get(), DEBUFF_TICKS,
                    strong ? 2 : 1, false, true, true));
            VoidInfection.apply(e, strong ? 3 : 2, DEBUFF_TICKS);
            e.m_7292_(new MobEffectInstance(MobEffects.f_19615_, WITHER_TICKS, 1, false, true, true));
            if (strong) {
                e.m_7292_(new MobEffectInstance(MobEffects.f_19613_, WITHER_TICKS, 1, false, true, true));
            }
            if (e.m_21224_() && owner instanceof SolitudeWinter winter) winter.onKillCredit();
        }
        VoidExplosion.spawnExplosionFx(server, x, y, z, strong);
        this.m_146870_();
    }
}
