/*
 * Implements a short-lived expanding ring whose lifetime and maximum radius are synced entity
 * data, set by the spawn helpers before the entity is added. eonRadius and eonAlpha turn age into
 * a radius that grows over the first 60% of the lifetime and an alpha that fades over the last
 * 40%. The tick removes the wave once its age passes the duration. A wave made by eonSpawnJudge
 * also has judgeRadius above zero, and on the server it damages, infects and knocks back eligible
 * living entities inside the current radius every fourth tick. The judge settings exist only in
 * this server-side object.
 */
package com.weldelio.entity;

import com.weldelio.combat.VoidCreature;
import com.weldelio.combat.VoidInfection;
import com.weldelio.registry.ModEntities;
import com.weldelio.util.vx.TrueDamageEntry;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * EONM481 Shockwave472: short-lived expanding wave.
 * <p>
 * Cosmetic unless spawned as a judge impact, which damages nearby entities.
 * Rendering uses the canonical selector: eonRadius(pt).
 */
public class EonShockwave extends Entity implements GeoEntity {

    // EONM481WAVE
    public static final String EONM481 = "EONM481WAVE";

    /**
     * Lifetime in ticks. The spawn helpers enforce at least 10, and the wave removes itself once
     * its age passes this. Synced, with the radius, so the client copy has the server's values.
     */
    private static final EntityDataAccessor<Integer> DURATION = SynchedEntityData.m_135353_(EonShockwave.class, EntityDataSerializers.f_135028_); // ticks

    public EonShockwave(EntityType<?> t, Level level) {
        super((EntityType) t, level);
        // no collision, no gravity, invulnerable
        this.f_19794_ = true;
        this.m_20242_(true);
        this.m_20331_(true);
    }


    /** Spawn helper for EONM481. */
    public static void eonSpawn(ServerLevel level, double x, double y, double z, double maxR, int durationTicks) {
        // Values are written to synced data before the entity is added to the level, so clients
        // receive them from the start; a null creation spawns nothing.
        EonShockwave e = (EonShockwave) ((EntityType)ModEntities.EON_SHOCKWAVE.get()).m_20615_(level);
        if (e == null) return;
        e.m_7678_(x,y,z,0f,0f);
        e.f_19804_.m_135381_(MAX_RADIUS, (float) maxR);
        e.f_19804_.m_135381_(DURATION, Math.max(10, durationTicks));
        level.m_7967_(e);
    }

    /**
     * Maximum radius in blocks, narrowed to float by the spawn helpers; m_8097_ gives it a default
     * of 9.
     */
    private static final EntityDataAccessor<Float> MAX_RADIUS = SynchedEntityData.m_135353_(EonShockwave.class, EntityDataSerializers.f_135029_);


    public double maxRadius() { return this.f_19804_.m_135370_(MAX_RADIUS); }


    // ---- AoE judge damage ----
    private double judgeRadius = 0.0;
    /**
     * Physical amount per pulse, dealt through a damage source.
     */
    private float judgePhys = 0f;
    /**
     * True-damage amount per pulse, handed to TrueDamageEntry.
     */
    private float judgeTrue = 0f;

    /**
     * Starts at 0, so the first judge tick pre-decrements it to -1 and pulses at once, then waits
     * four ticks between pulses.
     */
    private int judgeHitCd = 0;

    /** Spawn server-side judge impact that damages nearby non-void entities. */
    public static void eonSpawnJudge(ServerLevel level, double x, double y, double z,
                                     double radius, float phys, float tru, int maxTicks) {
        // judgeRadius above zero is what turns on damage. The same radius is also the visual
        // maximum, and each pulse uses the growing eonRadius rather than this value directly.
        EonShockwave e = (EonShockwave) ((EntityType)ModEntities.EON_SHOCKWAVE.get()).m_20615_(level);
        if (e == null) return;
        e.m_7678_(x,y,z,0f,0f);
        e.f_19804_.m_135381_(MAX_RADIUS, (float) radius);
        e.f_19804_.m_135381_(DURATION, Math.max(10, maxTicks));
        e.judgeRadius = radius;
        e.judgePhys = phys;
        e.judgeTrue = tru;
        level.m_7967_(e);
    }


    /** Duration in ticks. */
    public int durationTicks() { return this.f_19804_.m_135370_(DURATION); }

    /** Canonical selector used by renderer. */
    public double eonRadius(float pt) {
        // t is the fraction of the lifetime used, with the partial tick added. For duration 80,
        // age 24 and pt 0, t is 0.3, u is 0.5 and the radius is 4.5 of a maximum of 9. The radius
        // never goes below 0.3.
        double t = ((double) f_19797_ + (double) pt) / (double) durationTicks();
        if (t >= 1.0) return maxRadius();
        double u = Math.min(1.0, t / 0.6);
        return Math.max(0.3, maxRadius() * u);
    }

    public float eonAlpha(float pt) {
        double t = ((double) f_19797_ + (double) pt) / (double) durationTicks();
        // Alpha stays at 0.85 up to 60% of the lifetime, then falls linearly to 0. For duration 80
        // at age 64, t is 0.8 and the alpha is 0.85 × 0.5 = 0.425.
        if (t <= 0.6) return 0.85f;
        double a = 0.85 * Math.max(0.0, 1.0 - (t - 0.6) / 0.4);
        return (float) a;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The check is strictly greater, so with duration 80 the wave still ticks at age 80 and is
        // removed at age 81.
        if (f_19797_ > durationTicks()) {
            m_146870_();
            return;
        }

        // Server-side judge damage, every 4 ticks
        if (judgeRadius > 0.0 && m_9236_() instanceof ServerLevel) {
            if (--judgeHitCd <= 0) {
                judgeHitCd = 4;
                // A partial tick of 1 uses the radius at the end of this tick.
                double r = eonRadius(1f);
                AABB box = new AABB(
                        m_20185_() - r, m_20186_() - r, m_20189_() - r,
                        m_20185_() + r, m_20186_() + r, m_20189_() + r);
                // The box is a cube; the distance check below trims it to a sphere of radius r.
                for (LivingEntity le : m_9236_().m_45976_(LivingEntity.class, box)) {
                    if (VoidCreature.isVoid(le)) continue;
                    // Players in creative or spectator mode are skipped.
                    if (le instanceof Player pl && (pl.m_7500_() || pl.m_5833_())) continue;
                    double dist = Math.sqrt(le.m_20275_(m_20185_(), m_20186_(), m_20189_()));
                    if (dist > r) continue;
                    // Shield gate
                    if (AbyssalWalker.eonShieldAbsorb(le, this.judgePhys, this.judgeTrue)) continue;
                    // phys via damage source, true via TrueDamageEntry
                    le.m_6469_(this.m_269291_().m_269036_(this, null), this.judgePhys);
                    TrueDamageEntry.apply(le, this.judgeTrue);
                    // light inf stack after impact
                    VoidInfection.apply(null, le, 2, 20 * 20);
                    if (this.f_19796_.m_188501_() < 0.4f) {
                        VoidInfection.apply(null, le, 3, 20 * 20);
                    }
                    // The push goes horizontally away from the centre, normalised and scaled to
                    // 0.6, with a fixed upward 0.35.
                    Vec3 k = le.m_20182_().m_82492_(m_20185_(), m_20186_(), m_20189_()).m_82541_().m_82490_(0.6);
                    le.m_5997_(k.f_82479_, 0.35, k.f_82481_);
                }
            }
        }
    }

    @Override
    protected void m_8097_() {
        // Defaults used when the spawn helpers do not set values: 80 ticks and a radius of 9.
        this.f_19804_.m_135372_(DURATION, 80);
        this.f_19804_.m_135372_(MAX_RADIUS, 9.0f);
    }

    /**
     * Nothing is read or written here, so a wave restored from save uses the defaults and has no
     * judge damage.
     */
    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    @Override
    public boolean m_6087_() { return false; }
    @Override
    public boolean m_6097_() { return false; }

    /**
     * One animation cache per wave; registerControllers adds no controllers, so nothing animates.
     */
    private final AnimatableInstanceCache EON_CACHE = GeckoLibUtil.createInstanceCache(this);

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return EON_CACHE; }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // no animations
    }

}
