/*
 * Server-side logic for a homing orb: it steers toward a point one tick behind its owner's mob
 * target and bursts on contact, when it ends up inside a solid block after 120 ticks, or at age
 * 400. eonStartBoom switches the synced state to ST_BOOM, and from then on each tick goes to
 * eonBoomTick instead of homing. eonBoomTick runs a fixed timeline: pull, blast, then a ring that
 * grows and shrinks while it damages entities and breaks blocks. On the client, the tick only
 * records trail samples, and the animation controller picks its clip from the synced state. The
 * owner is kept as a UUID plus a cached reference, and every damage and infection call is credited
 * to that owner.
 */
package com.weldelio.entity;

import com.weldelio.block.JiranVeinBlock;
import com.weldelio.combat.VoidCreature;
import com.weldelio.combat.VoidInfection;
import com.weldelio.combat.VoidTier;
import com.weldelio.effect.FuryBuff;
import com.weldelio.registry.ModBlockTags;
import com.weldelio.registry.VoidOrbContent;
import com.weldelio.util.EonLog;
import com.weldelio.util.vx.TrueDamageEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Void orb. Homes on a delayed position of its owner's target and collapses
 * in three phases: pull -> burst -> contract.
 * The owner is stored as a UUID.
 */
@SuppressWarnings("unused")
public class VoidOrb extends Entity implements GeoEntity {

    public static final String EON_C194_ORB = "EONC177ORB";
    public static final byte ST_FLY = 0;
    public static final byte ST_BOOM = 1;

    /**
     * Looping flight clip, and the one-shot collapse clip played once the state becomes ST_BOOM.
     */
    private static final RawAnimation A_MOVE = RawAnimation.begin().thenLoop("move");
    private static final RawAnimation A_BOOM = RawAnimation.begin().thenPlay("collapse_boom");
    /**
     * Synced byte holding ST_FLY or ST_BOOM, so client animation follows the server's phase.
     */
    private static final EntityDataAccessor<Byte> DATA_STATE =
            SynchedEntityData.m_135353_(VoidOrb.class, EntityDataSerializers.f_135027_);

    public static final SoundEvent EON_SND_BOOM = SoundEvent.m_262824_(
            new ResourceLocation("echo_of_nothingness", "entity/void_orb_collapse"));

    private final AnimatableInstanceCache eonCache = GeckoLibUtil.createInstanceCache(this);
    private final List<TrailSample> eonTrail = new ArrayList<>();
    /**
     * Ring buffer of the target's last three aim points; eonHIdx is the next slot to write and
     * eonHN counts filled slots, up to 3.
     */
    private final double[] eonHX = new double[3], eonHY = new double[3], eonHZ = new double[3];
    private int eonHIdx = 0, eonHN = 0;
    /**
     * Unit flight direction, defaulting to +Z until a heading is set.
     */
    private double eonDirX = 0, eonDirY = 0, eonDirZ = 1;
    private UUID eonOwnerId = null;
    /**
     * Cached owner reference; it is not saved, so after loading only eonOwnerId remains and
     * eonOwner looks it up again.
     */
    private LivingEntity eonOwnerCache = null;
    private int eonAge = 0, eonBoomT = 0;
    /**
     * Ring radius from the previous eonBreakRing call, so the next call only breaks the newly
     * covered shell.
     */
    private double eonLastR = 0;

    /** A single position sample for rendering the void trail. */
    public static final class TrailSample {
        public final double x, y, z;
        public final float yaw;
        public final long time;

        public TrailSample(double x, double y, double z, float yaw, long time) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.yaw = yaw;
            this.time = time;
        }
    }

    /**
     * Sets the no-collision flag and disables gravity, so movement is driven only by the explicit
     * position updates in the tick.
     */
    public VoidOrb(EntityType<?> type, Level level) {
        super((EntityType) type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    public List<TrailSample> eonTrailSamples() {
        return eonTrail;
    }

    public void eonSetOwner(LivingEntity owner) {
        if (owner != null) {
            eonOwnerId = owner.m_20148_();
            eonOwnerCache = owner;
        }
    }

    /**
     * Reads the synced state, falling back to ST_FLY if the read throws.
     */
    public byte eonSt209() {
        try {
            return f_19804_.m_135370_(DATA_STATE);
        } catch (Exception ignored) {
            EonLog.swallow("VoidOrb#2", ignored);
            return ST_FLY;
        }
    }

    /** Multiplier for the vortex shove and the blast knockback. */
    private static final double PULL_BOOST = 1.3;

    private static void eonPullBoost(Entity target, double x, double y, double z) {
        target.m_5997_(x * PULL_BOOST, y * PULL_BOOST, z * PULL_BOOST);
    }

    /**
     * Resistance 0.6 gives scale 0.4 and factor 1.3 / 0.4 = 3.25. Full resistance is clamped to
     * 0.15, giving a factor of about 8.67. Non-living targets get no knockback at all.
     */
    private static void eonKnockBoost(Entity target, double strength, double x, double z) {
        // Divide by the remaining knockback share so resistance is largely cancelled.
        double factor = PULL_BOOST;
        if (target instanceof LivingEntity living) {
            double scale = 1.0 - living.m_21133_(Attributes.f_22278_);
            if (scale < 0.15) scale = 0.15;
            factor = PULL_BOOST / scale;
            living.m_147240_(strength * factor, x, z);
        }
    }

    /**
     * Spawns an orb at the given point heading along (dx, dy, dz) at speed 0.6. A direction
     * shorter than 0.001 keeps the default +Z heading. Returns null if there is no level or type,
     * or if creation fails.
     */
    public static VoidOrb eonFire(ServerLevel level, LivingEntity owner, double x, double y, double z, double dx, double dy, double dz) {
        try {
            if (level == null || VoidOrbContent.TYPE == null) return null;
            VoidOrb o = VoidOrbContent.TYPE.m_20615_(level);
            if (o == null) return null;
            o.m_7678_(x, y, z, 0, 0);
            o.eonSetOwner(owner);
            // Normalizes the direction; for example (3, 0, 4) has length 5 and becomes (0.6, 0,
            // 0.8).
            double l = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (l > 0.001) {
                o.eonDirX = dx / l;
                o.eonDirY = dy / l;
                o.eonDirZ = dz / l;
            }
            o.m_20334_(o.eonDirX * 0.6, o.eonDirY * 0.6, o.eonDirZ * 0.6);
            level.m_7967_(o);
            return o;
        } catch (Exception ignored) {
            EonLog.swallow("VoidOrb#1", ignored);
            return null;
        }
    }

    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(DATA_STATE, ST_FLY);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Keys that are absent read as 0, so an orb saved without them resumes at age 0 in flight.
        eonAge = tag.m_128451_("OrbAge");
        eonBoomT = tag.m_128451_("OrbBoomT");
        // The flight direction is taken from the motion restored by the base entity.
        double mx = m_20184_().f_82479_, my = m_20184_().f_82480_, mz = m_20184_().f_82481_;
        double ml = Math.sqrt(mx * mx + my * my + mz * mz);
        if (ml > 0.001) {
            eonDirX = mx / ml;
            eonDirY = my / ml;
            eonDirZ = mz / ml;
        }
        if (tag.m_128403_("OrbOwner")) eonOwnerId = tag.m_128342_("OrbOwner");
        // Restoring the state means an orb saved mid-collapse keeps collapsing, with eonBoomT
        // continuing its timeline.
        f_19804_.m_135381_(DATA_STATE, tag.m_128445_("OrbState"));
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("OrbAge", eonAge);
        tag.m_128405_("OrbBoomT", eonBoomT);
        if (eonOwnerId != null) tag.m_128362_("OrbOwner", eonOwnerId);
        tag.m_128344_("OrbState", f_19804_.m_135370_(DATA_STATE));
    }

    @Override
    public boolean m_6783_(double d) {
        // Renders up to 128 blocks away; the argument is a squared distance.
        return d < 128.0 * 128.0;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // Clients only sample the trail; all movement, damage and block breaking happen on the
        // server.
        if (m_9236_().m_5776_()) {
            eonTrailTick();
            return;
        }

        // Reapplied every tick so the orb keeps passing through blocks.
        this.f_19794_ = true;

        if (f_19804_.m_135370_(DATA_STATE) == ST_BOOM) {
            eonBoomTick();
            return;
        }

        eonAge++;

        // Record the target's position into a three-tick history for a lagging aim point.
        LivingEntity tgt = eonTarget();
        if (tgt != null) {
            eonHX[eonHIdx] = tgt.m_20185_();
            eonHY[eonHIdx] = tgt.m_20186_() + tgt.m_20206_() * 0.5;
            eonHZ[eonHIdx] = tgt.m_20189_();
            eonHIdx = (eonHIdx + 1) % 3;
            if (eonHN < 3) eonHN++;
        }

        double tx = m_20185_(), ty = m_20186_(), tz = m_20189_();
        // Aims at the second-newest sample once three are stored. For example, with writes at
        // ticks 1, 2 and 3 into slots 0, 1 and 2, eonHIdx is 0 and i = 1, which is the tick-2
        // position. Until then, or with no target, the aim point is the orb itself, so dl is 0 and
        // the heading stays unchanged.
        if (eonHN >= 3) {
            int i = (eonHIdx + 1) % 3;
            tx = eonHX[i];
            ty = eonHY[i];
            tz = eonHZ[i];
        }

        double dx = tx - m_20185_(), dy = ty - m_20186_(), dz = tz - m_20189_();
        double dl = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (dl > 0.001) {
            eonDirX = dx / dl;
            eonDirY = dy / dl;
            eonDirZ = dz / dl;
        }

        // Velocity easing gives smoother, guided curves.
        double ease = 0.35;
        double vx = m_20184_().f_82479_, vy = m_20184_().f_82480_, vz = m_20184_().f_82481_;
        // Moves 35% of the way toward the target velocity each tick; starting from rest along +X,
        // vx goes 0.21, then 0.3465, approaching 0.6.
        vx += (eonDirX * 0.6 - vx) * ease;
        vy += (eonDirY * 0.6 - vy) * ease;
        vz += (eonDirZ * 0.6 - vz) * ease;
        m_20334_(vx, vy, vz);
        // Marks the entity as moved so the new velocity is sent to clients.
        this.f_19812_ = true;

        m_6034_(m_20185_() + vx, m_20186_() + vy, m_20189_() + vz);

        // Touching the target (within 0.4) -> explode.
        if (tgt != null && m_20191_().m_82400_(0.4).m_82381_(tgt.m_20191_())) {
            eonStartBoom();
            return;
        }

        // Inside a solid block after 120 ticks -> explode.
        if (eonAge > 120) {
            BlockPos bp = m_20183_();
            BlockState bs = m_9236_().m_8055_(bp);
            // Not air and a non-empty collision shape means the orb sits inside a solid block;
            // this is only checked after 120 ticks.
            if (!bs.m_60795_() && !bs.m_60812_(m_9236_(), bp).m_83281_()) {
                eonStartBoom();
                return;
            }
        }

        // Auto-explode after 400 ticks.
        if (eonAge >= 400) {
            eonStartBoom();
        }
    }

    /** Client trail samples, taken whenever the orb has moved more than 0.05 blocks. */
    private double eonTrailLX = Double.NaN, eonTrailLY, eonTrailLZ;

    private void eonTrailTick() {
        if (Double.isNaN(eonTrailLX)) {
            eonTrailLX = m_20185_();
            eonTrailLY = m_20186_();
            eonTrailLZ = m_20189_();
        }
        double dx = m_20185_() - eonTrailLX, dy = m_20186_() - eonTrailLY, dz = m_20189_() - eonTrailLZ;
        // 0.0025 is 0.05 squared. The list keeps the newest 7 samples, stamped with wall-clock
        // milliseconds.
        if (dx * dx + dy * dy + dz * dz > 0.0025) {
            eonTrailLX = m_20185_();
            eonTrailLY = m_20186_();
            eonTrailLZ = m_20189_();
            eonTrail.add(new TrailSample(m_20185_(), m_20186_(), m_20189_(), m_146908_(), System.currentTimeMillis()));
            while (eonTrail.size() > 7) eonTrail.remove(0);
        }
    }

    private LivingEntity eonOwner() {
        // The cache is used only while its entity is alive and not removed. Otherwise the UUID is
        // looked up again on the server and the result replaces the cache.
        if (eonOwnerCache != null && eonOwnerCache.m_6084_() && !eonOwnerCache.m_213877_())
            return eonOwnerCache;
        if (eonOwnerId != null && m_9236_() instanceof ServerLevel sl) {
            Entity e = sl.m_8791_(eonOwnerId);
            if (e instanceof LivingEntity le) {
                eonOwnerCache = le;
                return le;
            }
        }
        return null;
    }

    /**
     * Only a Mob owner has a target; for any other owner, or with no live target, this returns
     * null and the orb keeps its current heading.
     */
    private LivingEntity eonTarget() {
        LivingEntity o = eonOwner();
        if (o instanceof Mob m) {
            LivingEntity t = m.m_5448_();
            if (t != null && t.m_6084_() && !t.m_213877_()) return t;
        }
        return null;
    }

    private void eonStartBoom() {
        // Safe to call more than once: a second call does not restart the timeline.
        if (f_19804_.m_135370_(DATA_STATE) == ST_BOOM) return;
        f_19804_.m_135381_(DATA_STATE, ST_BOOM);
        eonBoomT = 0;
        eonLastR = 0;
        // Stops the orb so the collapse happens where it triggered, and marks it so clients get
        // the zero velocity.
        m_20334_(0, 0, 0);
        this.f_19864_ = true;
    }

    /** Collapse: pull until tick 31, burst at 38, ring grows to 84 and shrinks until 115, removed at 116. */
    private void eonBoomTick() {
        eonBoomT++;
        int t = eonBoomT;

        // Ticks 1 to 31 pull, ticks 32 to 37 do nothing, and tick 38 blasts.
        if (t <= 31) {
            eonPull();
        }
        if (t == 38) {
            eonExplode();
        }

        double r = 0;
        // Radius grows linearly from 3.5 at tick 38 to 7 at tick 84 (5.25 at tick 61), then
        // shrinks to 0 at tick 115 (about 3.39 at tick 100).
        if (t >= 38 && t <= 84) {
            r = 3.5 + 3.5 * ((t - 38) / 46.0);
        } else if (t > 84 && t <= 115) {
            r = 7.0 * (1.0 - (t - 84) / 31.0);
        }

        // Contact damage starts the tick after the blast, and block breaking runs on even ticks
        // only.
        if (t > 38 && t <= 115) {
            eonContactDamage(r);
            if (t % 2 == 0) eonBreakRing(r);
        }

        if (t >= 116) m_146870_();
    }

    /** Server-side pull so nearby targets are actually moved toward the orb. */
    private void eonPull() {
        List<LivingEntity> list = m_9236_().m_45976_(LivingEntity.class, m_20191_().m_82400_(8));
        for (int i = 0; i < list.size(); i++) {
            LivingEntity v = list.get(i);
            if (!v.m_6084_() || VoidCreature.isVoid(v)) continue;
            double dx = m_20185_() - v.m_20185_(), dy = m_20186_() - v.m_20186_(), dz = m_20189_() - v.m_20189_();
            double l = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // Skips victims closer than 0.4 so the direction never divides by a near-zero length.
            if (l < 0.4 || l > 8) continue;
            // After the 1.3 boost this adds 0.13 horizontally and 0.065 vertically per tick toward
            // the orb.
            eonPullBoost(v, dx / l * 0.10, dy / l * 0.05, dz / l * 0.10);
            // Forces the changed motion to be sent to clients, which player movement needs.
            v.f_19864_ = true;
        }
    }

    private void eonExplode() {
        m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(), EON_SND_BOOM, SoundSource.HOSTILE, 3.6F, 1.0F);
        eonBoomBurst();
        if (m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123812_, m_20185_(), m_20186_(), m_20189_(), 1, 0, 0, 0, 0);
            sl.m_8767_(ParticleTypes.f_235898_, m_20185_(), m_20186_(), m_20189_(), 40, 1.0, 1.0, 1.0, 0.08);
        }
        List<LivingEntity> list = m_9236_().m_45976_(LivingEntity.class, m_20191_().m_82400_(4.5));
        for (int i = 0; i < list.size(); i++) {
            LivingEntity v = list.get(i);
            if (!v.m_6084_() || VoidCreature.isVoid(v)) continue;
            // The 4.5 box is only a coarse search; the real blast radius is 3 blocks from the orb.
            if (m_20270_(v) > 3.0) continue;
            // Blast hit: 25 physical damage, 3 true damage, and infection level 3 for 120 ticks.
            eonHit(v, 25, 3, 3, 120);
            // Runs after the hit, so whatever motion the hit left is cut to 35%.
            v.m_20256_(v.m_20184_().m_82490_(0.35));
            v.f_19864_ = true;
        }
    }

    /** Ring contact: damage, infection, weakness and slowness, with small chances of stronger infection and debuffs. */
    private void eonContactDamage(double r) {
        if (r <= 0) return;
        // Searches a box one block larger than r, then filters by true distance.
        List<LivingEntity> list = m_9236_().m_45976_(LivingEntity.class, m_20191_().m_82400_(r + 1));
        for (int i = 0; i < list.size(); i++) {
            LivingEntity v = list.get(i);
            if (!v.m_6084_() || VoidCreature.isVoid(v)) continue;
            if (m_20270_(v) > r) continue;
            // Every tick a victim stays inside the ring it takes 2 physical damage, 0.5 true
            // damage and level-1 infection for 200 ticks, because eonHit resets the damage
            // cooldown.
            eonHit(v, 2.0F, 0.5F, 1, 200);
            v.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 240, 0, false, true, true));
            v.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 240, 0, false, true, true));
            // Each roll is independent per victim per tick: 10% for level-2 infection, and 5% for
            // level-4 versions of both effects for 120 ticks.
            if (f_19796_.m_188501_() < 0.10F) eonPollute(v, 2, 240);
            if (f_19796_.m_188501_() < 0.05F) {
                v.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 120, 4, false, true, true));
                v.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 120, 4, false, true, true));
            }
        }
    }

    /** Breaks breakable blocks in the shell between the previous and the current radius, up to 320 per call. */
    private void eonBreakRing(double r) {
        int cx = (int) Math.floor(m_20185_()), cy = (int) Math.floor(m_20186_()), cz = (int) Math.floor(m_20189_());
        int ri = (int) Math.ceil(r);
        int budget = 320;
        // While the ring grows, the lower bound is the previous radius, so only the new shell is
        // scanned. While it shrinks, the bound is the current radius, so only blocks near r are
        // hit. After eonStartBoom resets eonLastR to 0, the first call covers the whole sphere.
        double minR = Math.min(r, eonLastR);
        for (int dx = -ri; dx <= ri; dx++)
            for (int dy = -ri; dy <= ri; dy++)
                for (int dz = -ri; dz <= ri; dz++) {
                    double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
                    if (d > r + 0.5 || d < minR - 0.5) continue;
                    BlockPos bp = new BlockPos(cx + dx, cy + dy, cz + dz);
                    BlockState st = m_9236_().m_8055_(bp);
                    // Air and blocks tagged VOID are left alone.
                    if (st.m_60795_() || st.m_204336_(ModBlockTags.VOID)) continue;
                    float h = st.m_60800_(m_9236_(), bp);
                    // Negative hardness, used for unbreakable blocks, and anything harder than 8
                    // are skipped.
                    if (h < 0 || h > 8) continue;
                    // Remember state before breaking so it can be passed on to the vein block.
                    BlockState pre = st;
                    // Destroys without drops, crediting this orb as the breaker.
                    m_9236_().m_46953_(bp, false, this);
                    JiranVeinBlock.placeAfterBreak(m_9236_(), bp, pre);
                    // When the budget runs out, eonLastR still advances, so the unvisited part of
                    // this shell is not revisited while the ring keeps growing.
                    if (--budget <= 0) {
                        eonLastR = r;
                        return;
                    }
                }
        eonLastR = r;
    }

    /** Apply void infection from this orb's owner if available; without a source otherwise. */
    private void eonPollute(LivingEntity v, int lv, int ticks) {
        LivingEntity src = eonOwner();
        if (src != null) {
            VoidInfection.apply(src, v, lv, ticks);
        } else {
            VoidInfection.apply(v, lv, ticks);
        }
    }

    // ===================== INTERNAL HELPER =====================

    private float eonLightMul(LivingEntity src) {
        try {
            if (src == null) return 1.0F;
            int light = VoidTier.ambientLight(src);
            // Only VoidCreature owners are penalized. The multiplier is 1 minus levels times the
            // per-level penalty, floored at 0.2; for example, 2 levels at 0.15 gives 0.7. Any
            // exception yields 1.
            if (!(src instanceof VoidCreature vc)) return 1.0F;
            int lv = vc.getVoidTier().lightPenaltyLevels(light);
            double pen = lv * vc.getVoidTier().getSpeedAttackPenaltyPerLevel();
            double m = 1.0 - pen;
            if (m < 0.2) m = 0.2;
            return (float) m;
        } catch (Throwable ignored) {
            return 1.0F;
        }
    }

    /**
     * Applies physical damage, true damage and infection, scaled by the owner's
     * light penalty and {@link FuryBuff} multiplier when the owner still exists.
     */
    private void eonHit(LivingEntity v, float phys, float tru, int infLv, int infT) {
        if (v == null || !v.m_6084_() || VoidCreature.isVoid(v)) return;
        // Creative and spectator players are never hit.
        if (v instanceof Player p && (p.m_7500_() || p.m_5833_())) return;
        LivingEntity src = eonOwner();
        float lm = eonLightMul(src);
        // Clearing the hurt cooldown lets repeated contact ticks and the blast each deal damage.
        v.f_19802_ = 0;
        if (phys > 0) {
            float amt = phys * lm;
            if (src != null) amt *= FuryBuff.dmgMul(src);
            // With a live owner, the damage is a mob attack credited to that owner; otherwise it
            // uses a source from the orb's own damage sources, with no attacker.
            if (src != null) v.m_6469_(src.m_269291_().m_269333_(src), amt);
            else v.m_6469_(this.m_269291_().m_269264_(), amt);
        }
        if (tru > 0) {
            float amt = tru * lm;
            if (src != null) TrueDamageEntry.applyFrom(src, v, amt);
            else TrueDamageEntry.apply(v, amt);
        }
        if (infLv > 0 && infT > 0) {
            eonPollute(v, infLv, infT);
        }
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return eonCache;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar c) {
        // Transition time 0, so the clip switches instantly when the state changes.
        c.add(new AnimationController<>(this, "main", 0, this::eonPred));
    }

    private PlayState eonPred(AnimationState<VoidOrb> st) {
        if (f_19804_.m_135370_(DATA_STATE) == ST_BOOM) {
            st.getController().setAnimation(A_BOOM);
        } else {
            st.getController().setAnimation(A_MOVE);
        }
        return PlayState.CONTINUE;
    }

    /** One-shot server-side particle burst: expanding rings plus dense clouds at the center. */
    private void eonBoomBurst() {
        if (m_9236_().m_5776_()) return;
        ServerLevel level = (ServerLevel) m_9236_();
        double cx = m_20185_(), cy = m_20186_() + 0.3, cz = m_20189_();
        // Outward expanding rings.
        for (int ring = 0; ring < 6; ring++) {
            double radius = (ring + 1) * 1.15;
            int count = 14 + ring * 4;
            for (int j = 0; j < count; j++) {
                double angle = (double) j / count * Math.PI * 2 + ring * 0.27;
                level.m_8767_(ParticleTypes.f_123771_,
                        cx + Math.cos(angle) * radius, cy + 0.05, cz + Math.sin(angle) * radius,
                        1, 0.02, 0.05, 0.02, 0.02);
            }
        }
        level.m_8767_(ParticleTypes.f_123771_, cx, cy, cz, 140, 1.6, 1.1, 1.6, 0.30);
        level.m_8767_(ParticleTypes.f_123760_, cx, cy, cz, 70, 1.2, 0.9, 1.2, 0.45);
        level.m_8767_(ParticleTypes.f_123799_, cx, cy, cz, 50, 1.0, 0.8, 1.0, 0.22);
    }
}
