package com.weldelio.entity;

import com.weldelio.EchoConfig;
import com.weldelio.combat.ConstructConfig;
import com.weldelio.combat.VoidCreature;
import com.weldelio.combat.VoidInfection;
import com.weldelio.combat.VoidTier;
import com.weldelio.registry.EonIchorContent;
import com.weldelio.registry.HushrotCowContent;
import com.weldelio.registry.HushrotSheepContent;
import com.weldelio.registry.ModEffects;
import com.weldelio.registry.ModEntities;
import com.weldelio.util.EonLog;
import com.weldelio.util.vx.Vt5;
import com.weldelio.util.vx.TrueDamageEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Cystoid - a void egg that either falls or is launched on an arc, then
 * incubates on the ground, bursts and releases its contents. Uses GeckoLib
 * with a single "hatch" clip.
 */
public class Cystoid extends PathfinderMob implements VoidCreature, GeoEntity {
    /**
     * Removal is skipped entirely whenever this check returns true; otherwise the normal removal
     * runs.
     */
    @Override public void m_142687_(Entity.RemovalReason __eonReason89) { if (Vt5.aegisBlockRemove(this, __eonReason89)) return; super.m_142687_(__eonReason89); }
    /** Despawns in peaceful only while the peaceful backdoor is off. */
    @Override public boolean m_8028_() { return super.m_8028_() && !EchoConfig.PEACEFUL_BACKDOOR.get(); }

    // ONE consolidated animation (opens the egg shell).
    private static final RawAnimation ANIM_HATCH = RawAnimation.begin().thenPlay("hatch");

    // Fallback: if the egg never touches ground (e.g. just over a cliff edge) it
    // still hatches after this many ticks instead of stranding mid-air forever.
    private static final int MAX_FALL_TICKS = 100;

    // Persistent-data keys for the owning stalk UUID and the hollow flag.
    private static final String KEY_STALK_M = "EonStalkM";
    private static final String KEY_STALK_L = "EonStalkL";
    private static final String KEY_EMPTY = "EonEmpty";

    /**
     * Synced to clients because the hatch timer runs only on the server and the animation
     * predicate needs to know when incubation has begun.
     */
    private static final EntityDataAccessor<Boolean> DATA_HATCHING =
            SynchedEntityData.m_135353_(Cystoid.class, EntityDataSerializers.f_135035_);

    private final AnimatableInstanceCache animCache = GeckoLibUtil.createInstanceCache(this);

    private int fallTicks = 0;   // ticks spent falling (airborne)
    private int hatchTicks = -1; // set when landed (grounded)
    private boolean burstDone = false;
    private boolean contentsDone = false;

    // Ballistic flight state. While flying the cystoid has no gravity and
    // follows a quadratic-Bezier arc from (sx,sy,sz) to (ex,ey,ez) with control
    // point (cx,cy,cz); at flightTick>=flightTotal it drops and starts hatching.
    private boolean flying = false;
    private int flightTick = 0;
    private int flightTotal = 20;
    private double sx, sy, sz, cx, cy, cz, ex, ey, ez;

    /**
     * The egg has no AI goals of its own: both goal lists are cleared with an accept-all filter.
     */
    public Cystoid(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.f_21345_.m_262460_(g -> true);
        this.f_21346_.m_262460_(g -> true);
        this.f_21364_ = 3;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 15.0)
                .m_22268_(Attributes.f_22284_, 0.0)
                .m_22268_(Attributes.f_22281_, 0.0)
                .m_22268_(Attributes.f_22279_, 0.0)
                .m_22268_(Attributes.f_22277_, 8.0)
                .m_22268_(Attributes.f_22278_, 1.0);
    }

    @Override public VoidTier getVoidTier() { return VoidTier.BASIC; }
    @Override public int getPhaseInvulnTicksRemaining() { return 0; }
    @Override public void setPhaseInvulnTicksRemaining(int __eonTicks) { /* no phase mechanic */ }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_HATCHING, false);
    }

    @Override
    public void m_147240_(double d, double e, double f) {
        // never gets knocked back
    }

    @Override public boolean m_6094_() { return false; }
    @Override public boolean m_6063_() { return false; }
    @Override public boolean m_6785_(double dist) { return false; }
    @Override public boolean m_142535_(float dist, float mult, DamageSource src) { return false; }

    /** True when this cystoid was marked hollow: it still bursts, but leaves no cloud and releases no creatures. */
    public boolean isEmptyCystoid() {
        // The literal must stay equal to KEY_EMPTY, which launchTo writes; renaming one without
        // the other makes every egg read as full.
        return this.getPersistentData().m_128471_("EonEmpty");
    }

    /** Stores the owning stalk's UUID so released creatures can be registered with it. */
    public void tagStalk(CytokinesisStalk __s) {
        if (__s == null) return;
        this.getPersistentData().m_128356_(KEY_STALK_M, __s.m_20148_().getMostSignificantBits());
        this.getPersistentData().m_128356_(KEY_STALK_L, __s.m_20148_().getLeastSignificantBits());
    }

    /**
     * Launches this cystoid on a ballistic arc from {@code startPos} to
     * {@code target}; {@code releaseEmpty} marks it hollow.
     */
    public void launchTo(Vec3 startPos, Vec3 target, boolean releaseEmpty) {
        // Spawn at the start point without gravity; the arc is driven in tickFlight.
        this.m_6034_(startPos.f_82479_, startPos.f_82480_, startPos.f_82481_);
        this.m_20334_(0, 0, 0);
        this.m_20242_(true);
        this.flying = true;
        this.flightTick = 0;
        // Flight time scales with the straight-line distance (12..40 ticks).
        double spRange = Math.sqrt(startPos.m_82557_(target));
        // Example: 10 blocks gives round(12) + 12 = 24 ticks; from about 23.3 blocks on it is
        // capped at 40, and a zero distance still takes 12.
        this.flightTotal = Mth.m_14045_((int)Math.round(spRange * 1.2) + 12, 12, 40);
        this.sx = startPos.f_82479_; this.sy = startPos.f_82480_; this.sz = startPos.f_82481_;
        this.ex = target.f_82479_;  this.ey = target.f_82480_;  this.ez = target.f_82481_;
        // Control point sits midway, lifted above the higher endpoint by a
        // distance-scaled amount (1.5..12 blocks).
        this.cx = (startPos.f_82479_ + target.f_82479_) * 0.5;
        this.cz = (startPos.f_82481_ + target.f_82481_) * 0.5;
        // Example: 10 blocks gives 1.5 + 3.5 = 5.0. The curve only reaches half the lift, so with
        // level endpoints the apex is 2.5 blocks above them.
        double apexLift = Mth.m_14008_(1.5 + spRange * 0.35, 1.5, 12.0);
        this.cy = Math.max(startPos.f_82480_, target.f_82480_) + apexLift;
        // The hollow flag is stored in persistent data so it is readable later from
        // isEmptyCystoid, burst and releaseContents.
        this.getPersistentData().m_128379_(KEY_EMPTY, releaseEmpty);
        this.m_21530_();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // All hatch, flight and burst logic is server-only; clients just animate from
        // DATA_HATCHING.
        if (this.m_9236_().m_5776_()) return;
        if (burstDone) return; // already popped - waiting to be removed
        // The block-escape step is skipped while flying, so the arc may pass through blocks.
        if (flying) { tickFlight(); return; } // kinematic arc; no gravity/ground logic

        // Push the egg out if it is stuck inside blocks.
        eonEscape();
        // hatchTicks below zero means "not landed yet". A configured hatch time must be zero or
        // more, or this branch runs again every tick.
        if (this.hatchTicks < 0) {
            this.fallTicks++;
            // Landing, a wall hit or 100 ticks (5 s) of waiting all start the countdown, so an egg
            // on a ledge or against a wall still hatches.
            if (this.m_20096_() || this.f_19863_ || this.fallTicks >= MAX_FALL_TICKS) {
                this.hatchTicks = ConstructConfig.num(EchoConfig.CONSTRUCT_CYSTOID_HATCH_TICKS, 30);
                this.m_20334_(0, 0, 0);
                // Egg stays upright; the one "hatch" clip opens the shell.
                this.f_19804_.m_135381_(DATA_HATCHING, true);
            }
            return;
        }
        // Pre-decrement: a value of 30 bursts on the 30th tick after landing; a value of 0 bursts
        // on the next tick.
        if (--this.hatchTicks <= 0) {
            this.burst();
        }
    }

    /** Moves the egg up one block at a time (at most 5) until its block and the one above have no collision. */
    private void eonEscape() {
        // The egg counts as free only when both its own block and the one above have empty
        // collision. After 5 steps it gives up wherever it is.
        for (int __eonI171 = 0; __eonI171 < 5; __eonI171++) { BlockPos __eonP = this.m_20183_(); if (this.m_9236_().m_8055_(__eonP).m_60812_(this.m_9236_(), __eonP).m_83281_() && this.m_9236_().m_8055_(__eonP.m_7494_()).m_60812_(this.m_9236_(), __eonP.m_7494_()).m_83281_()) return; this.m_6034_(this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_()); }
    }

    /** Advances the quadratic-Bezier arc (start -> control -> target); on arrival
     *  it re-enables gravity and starts the hatch timer. */
    private void tickFlight() {
        // Velocity is zeroed every tick so nothing but the Bezier formula moves the egg while it
        // flies.
        this.m_20334_(0, 0, 0);
        this.flightTick++;
        // flightTick is incremented first, so the first position is at t = 1/flightTotal and the
        // exact target is only set on arrival. The <= 0 guard avoids dividing by zero.
        double t = this.flightTotal <= 0 ? 1.0 : (double) this.flightTick / (double) this.flightTotal;
        if (t >= 1.0) {
            // Reached the target -> drop under gravity, hatch on the floor.
            this.m_6034_(ex, ey, ez);
            // A small downward push starts the fall at once now that gravity is back on.
            this.m_20334_(0, -0.05, 0);
            this.m_20242_(false);
            this.flying = false;
            this.hatchTicks = ConstructConfig.num(EchoConfig.CONSTRUCT_CYSTOID_HATCH_TICKS, 30);
            this.f_19804_.m_135381_(DATA_HATCHING, true);
            if (this.m_9236_() instanceof ServerLevel sl) {
                sl.m_8767_(ParticleTypes.f_123759_, this.m_20185_(), this.m_20186_() + 0.2, this.m_20189_(), 10, 0.25, 0.15, 0.25, 0.02);
            }
            return;
        }
        double u = 1 - t;
        double x = u * u * sx + 2 * u * t * cx + t * t * ex;
        double y = u * u * sy + 2 * u * t * cy + t * t * ey;
        double z = u * u * sz + 2 * u * t * cz + t * t * ez;
        this.m_6034_(x, y, z);
        // Trail particles are spawned every second tick only.
        if (this.m_9236_() instanceof ServerLevel sl && (this.flightTick % 2) == 0) {
            sl.m_8767_(ParticleTypes.f_123760_, x, y, z, 3, 0.08, 0.08, 0.08, 0.01);
        }
    }

    /** Killed before it burst: still release its contents so melee never fully negates it. */
    @Override
    public void m_6667_(DamageSource source) {
        // releaseContents is latched, so a kill followed by a burst, or the reverse, spawns the
        // contents only once. A killed egg skips burst, so it deals no damage and leaves no cloud
        // or ichor.
        if (!this.m_9236_().m_5776_()) {
            this.releaseContents();
            this.burstDone = true; // a killed egg never bursts during its death animation
        }
        super.m_6667_(source);
    }

    private void burst() {
        if (burstDone) return; // latch: never run the pop/cloud/swarm twice
        burstDone = true;
        // Burst damage in radius, then either a lingering void-infection cloud
        // OR (hollow egg) venting particles only.
        if (m_9236_() instanceof ServerLevel sl) {
            double radius = ConstructConfig.num(EchoConfig.CONSTRUCT_CYSTOID_BURST_RADIUS, 5.0);
            float dmg; float tru;
            if (this.isEmptyCystoid()) {
                dmg = (float) ConstructConfig.num(EchoConfig.CONSTRUCT_CYSTOID_EMPTY_DAMAGE, 8.0);
                tru = (float) ConstructConfig.num(EchoConfig.CONSTRUCT_CYSTOID_EMPTY_TRUE, 1.0);
            } else {
                dmg = (float) ConstructConfig.num(EchoConfig.CONSTRUCT_CYSTOID_BURST_DAMAGE, 8.0);
                tru = (float) ConstructConfig.num(EchoConfig.CONSTRUCT_CYSTOID_BURST_TRUE, 1.0);
            }
            // The search box is the bounding box grown by the radius; the squared-distance check
            // below trims it to a sphere.
            List<LivingEntity> victims = sl.m_6443_(LivingEntity.class, this.m_20191_().m_82400_(radius),
                    e -> e.m_6084_() && e != this && !VoidCreature.isVoid(e));
            // Scale by the light-attack multiplier.
            float lm = VoidTier.lightAttackMultiplier(this);
            // Both the normal and the extra damage are scaled by the same multiplier before any
            // victim is hit.
            dmg *= lm; tru *= lm;
            for (LivingEntity v : victims) {
                if (v.m_20280_(this) > radius * radius) continue;   // keep it a sphere, not the search box
                v.f_19802_ = 0; // reset invulnerability frames so the burst always lands
                if (dmg > 0) v.m_6469_(this.m_269291_().m_269333_(this), dmg);
                if (tru > 0) TrueDamageEntry.applyFrom(this, v, tru);
                // Only hollow eggs infect directly, since they leave no cloud to do it.
                if (this.isEmptyCystoid()) VoidInfection.apply(v, 1, 200);
            }
            if (this.isEmptyCystoid()) {
                // No cloud - just a venting puff + void dust.
                sl.m_8767_(ParticleTypes.f_123759_, this.m_20185_(), this.m_20186_() + 0.3, this.m_20189_(),
                        16, 0.35, 0.2, 0.35, 0.03);
                sl.m_8767_(ParticleTypes.f_235898_, this.m_20185_(), this.m_20186_() + 0.4, this.m_20189_(),
                        8, 0.25, 0.15, 0.25, 0.01);
            } else {
                int seconds = ConstructConfig.num(EchoConfig.CONSTRUCT_CYSTOID_CLOUD_SECONDS, 15);
                AreaEffectCloud cloud = new AreaEffectCloud(sl, this.m_20185_(), this.m_20186_() + 0.2, this.m_20189_());
                cloud.m_19712_((float) ConstructConfig.num(EchoConfig.CONSTRUCT_CYSTOID_CLOUD_RADIUS, 3.5));
                // Default 15 s gives 300 ticks for both the cloud and its effect.
                cloud.m_19734_(seconds * 20);
                cloud.m_19740_(0);
                cloud.m_19738_(0.0F);
                cloud.m_19716_(new MobEffectInstance(ModEffects.VOID_INFECTION.get(), seconds * 20, 0));
                sl.m_7967_(cloud);
                sl.m_8767_(ParticleTypes.f_123799_, this.m_20185_(), this.m_20186_() + 0.3, this.m_20189_(),
                        40, 0.6, 0.3, 0.6, 0.05);
            }
        }
        // Scatter 4-5 ichor droplets.
        if (m_9236_() instanceof ServerLevel __eonSl && EonIchorContent.TYPE != null) { int __eonN = 4 + __eonSl.f_46441_.m_188503_(2); for (int __eonI176 = 0; __eonI176 < __eonN; __eonI176++) { EonIchorEntity __eonIe = new EonIchorEntity(EonIchorContent.TYPE, __eonSl); __eonIe.eonSetKind(0); __eonIe.m_6034_(this.m_20185_(), this.m_20186_() + 0.4, this.m_20189_()); double __eonAng = __eonSl.f_46441_.m_188500_() * Math.PI * 2; double __eonH = 0.35 + __eonSl.f_46441_.m_188500_() * 0.35; double __eonV = 0.3 + __eonSl.f_46441_.m_188500_() * 0.25; __eonIe.m_20334_(Math.cos(__eonAng) * __eonH, __eonV, Math.sin(__eonAng) * __eonH); __eonIe.f_19812_ = true; __eonSl.m_7967_(__eonIe); } }
        // Contents are released after the ichor is thrown and before the shell is removed.
        this.releaseContents();
        // Egg breaks; the shell removes itself.
        this.m_146870_();
    }

    /** Spawns the cystoid's contents next to it, once. Hollow eggs
     *  ({@link #isEmptyCystoid}) release nothing. */
    private void releaseContents() {
        // The latch is set before the level and hollow checks, so even a call that spawns nothing
        // uses up the one release.
        if (contentsDone) return;
        contentsDone = true;
        if (!(m_9236_() instanceof ServerLevel sl)) return;
        if (this.isEmptyCystoid()) return; // hollow eggs vent only; nothing spawns
        // Released creatures are registered with the owning stalk, if it is still alive.
        CytokinesisStalk parent = this.findStalk(sl);
        // Half the time two void mites; otherwise one creature from a weighted
        // pool (phantoms only under open sky).
        if (this.f_19796_.m_188499_()) {
            for (int i = 0; i < 2; i++) {
                VoidMite mite = ModEntities.VOID_MITE.get().m_20615_(sl);
                if (mite != null) {
                    // Each mite is offset by up to ±0.5 blocks on X and Z so the two do not stack.
                    double ox = (this.f_19796_.m_188500_() - 0.5) * 1.0;
                    double oz = (this.f_19796_.m_188500_() - 0.5) * 1.0;
                    mite.m_7678_(this.m_20185_() + ox, this.m_20186_(), this.m_20189_() + oz,
                        this.f_19796_.m_188501_() * 360.0F, 0.0F);
                    mite.m_21530_();
                    sl.m_7967_(mite);
                    if (parent != null && parent.m_6084_()) parent.registerSummon(mite, VoidTier.BASIC);
                }
            }
        } else {
            EntityType<?>[] pool = new EntityType<?>[] {
                ModEntities.EMPTY_SHELL_ZOMBIE.get(), ModEntities.JIRAN_SKELETON.get(),
                ModEntities.JIRAN_CREEPER.get(), HushrotCowContent.TYPE,
                HushrotSheepContent.TYPE, ModEntities.HUSHROT_PIG.get(),
                ModEntities.HUSHROT_CHICKEN.get()
            };
            List<EntityType<?>> poolWeighted = new ArrayList<>();
            // Each non-null type is added twice and the ant once. That gives 14 + 1 = 15 entries,
            // or 17 with two phantom entries, so under open sky a phantom is drawn 2 times in 17.
            for (int pi = 0; pi < pool.length; pi++) { EntityType<?> pe = pool[pi]; if (pe != null) { poolWeighted.add(pe); poolWeighted.add(pe); } }
            poolWeighted.add(ModEntities.VOID_ANT.get());
            if (eonSkyClear30(sl, this.m_20183_())) { poolWeighted.add(ModEntities.JIRAN_PHANTOM.get()); poolWeighted.add(ModEntities.JIRAN_PHANTOM.get()); }
            EntityType<?> type = null;
            Entity created = null;
            // Up to 8 draws; a draw whose type cannot create an entity is retried, and after 8
            // failures nothing spawns.
            for (int eonTry = 0; eonTry < 8 && created == null; eonTry++) { type = poolWeighted.get(this.f_19796_.m_188503_(poolWeighted.size())); created = type != null ? type.m_20615_(sl) : null; }
            if (created != null) {
                created.m_7678_(this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    this.f_19796_.m_188501_() * 360.0F, 0.0F);
                if (created instanceof Mob m) m.m_21530_();
                sl.m_7967_(created);
                // Registered with the stalk at LOW tier.
                if (parent != null && parent.m_6084_()) parent.registerSummon(created, VoidTier.LOW);
            }
        }
        sl.m_8767_(ParticleTypes.f_235898_, this.m_20185_(), this.m_20186_() + 0.3, this.m_20189_(),
                20, 0.4, 0.2, 0.4, 0.02);
    }

    /** Resolve the spawning stalk back-reference (null when none / despawned). */
    private CytokinesisStalk findStalk(ServerLevel sl) {
        // Only the high half is checked; tagStalk always writes both halves together.
        if (!this.getPersistentData().m_128441_(KEY_STALK_M)) return null;
        UUID id = new UUID(this.getPersistentData().m_128454_(KEY_STALK_M),
            this.getPersistentData().m_128454_(KEY_STALK_L));
        // Returns null when the stalk is unloaded, gone, or the UUID now belongs to something
        // other than a stalk.
        Entity e = sl.m_8791_(id);
        return (e instanceof CytokinesisStalk s) ? s : null;
    }

    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return animCache; }

    @Override public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The 2 is the controller's transition length in ticks.
        controllers.add(new AnimationController<>(this, "main", 2, this::animationPredicate));
    }

    private PlayState animationPredicate(AnimationState<Cystoid> state) {
        // Play the "hatch" clip once incubation has started.
        if (this.f_19804_.m_135370_(DATA_HATCHING)) { state.getController().setAnimation(ANIM_HATCH); return PlayState.CONTINUE; }
        return PlayState.STOP;
    }

    /** True when the 30 blocks above {@code __p} are all air. */
    private static boolean eonSkyClear30(ServerLevel __sl, BlockPos __p) { try { for (int __i = 1; __i <= 30; __i++) if (!__sl.m_8055_(__p.m_6630_(__i)).m_60795_()) return false; return true; } catch (Exception __ig) { EonLog.swallow("Cystoid#1", __ig); return false; } }

}
