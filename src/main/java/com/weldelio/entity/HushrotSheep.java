/*
 * Drives a GeckoLib-animated void sheep entirely from m_8119_, which runs on the server and picks
 * one activity per call in a fixed priority: an active graze, walking to a graze block, a
 * low-health graze search, then target acquisition and melee, else idle grazing and random
 * wandering. Movement goes through eonWalk and eonFace, which steer by setting velocity and yaw
 * directly, and through eonStepAssist for climbing when eonInitStep found no step-height route by
 * reflection. Grazing chews one block, heals and buffs the sheep and starts a cooldown scaled by
 * ambient light. The chosen activity is written to the synced DATA_ANIM byte, which eonPred reads
 * to pick the looping animation.
 */
package com.weldelio.entity;

import com.weldelio.EchoConfig;
import com.weldelio.combat.TrueDamage;
import com.weldelio.combat.VoidBiomass;
import com.weldelio.combat.VoidCreature;
import com.weldelio.combat.VoidInfection;
import com.weldelio.combat.VoidTier;
import com.weldelio.registry.JiranSplatContent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Low-tier void sheep. Attacks nearby non-void creatures in melee and, when hurt or idle,
 * walks to grass, plants or splat blocks to graze: the block is chewed away and the sheep
 * heals, gains buffs and adds void biomass.
 */
public class HushrotSheep extends PathfinderMob implements VoidCreature, GeoEntity {

    public static final String EON_C176_SHEEP = "EONC177SHEEP";
    public static final String EON_C176_GRZ = "EONC177GRZ";

    /**
     * Synced countdown behind the phase invulnerability getter and setter; m_8119_ lowers it by
     * one per call and grazing holds it at 5 or more.
     */
    private static final EntityDataAccessor<Integer> DATA_PHASE_INVULN =
            SynchedEntityData.m_135353_(HushrotSheep.class, EntityDataSerializers.f_135028_);

    /**
     * Synced activity code from 0 to 3, written by eonSyncAnim on the server and read by eonPred
     * to choose the animation.
     */
    private static final EntityDataAccessor<Byte> DATA_ANIM =
            SynchedEntityData.m_135353_(HushrotSheep.class, EntityDataSerializers.f_135027_);

    private static final RawAnimation ANIM_IDLE = RawAnimation.begin().thenLoop("待机");
    private static final RawAnimation ANIM_RUN = RawAnimation.begin().thenLoop("奔跑");
    private static final RawAnimation ANIM_RUN_ATK = RawAnimation.begin().thenLoop("奔跑攻击");
    private static final RawAnimation ANIM_GRAZE = RawAnimation.begin().thenLoop("吃草");

    private static final int EON_ATK_TICKS = 20;
    private static final int EON_ATK_HIT = 15;    // attack tick on which the hit lands
    private static final double EON_RUN = 0.20D;
    private static final int EON_GRAZE_TICKS = 25;
    private static final int EON_GRAZE_CD = 200;
    private static final int EON_APPROACH_TICKS = 200; // an approach not reached by then is given up

    /**
     * Shared by all sheep and looked up once by eonInitBlocks; any of them may stay null if the
     * lookup fails, so every use checks for null or has a fallback.
     */
    private static Block EON_GRASS, EON_DIRT, EON_SHADOW;
    /**
     * Set before the first lookup, so later sheep skip it even when the lookups returned null.
     */
    private static boolean EON_BLK_TRIED = false;
    private final AnimatableInstanceCache eonCache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Attack countdown: 0 means no swing, EON_ATK_TICKS starts one, and eonTickBattle decrements
     * it.
     */
    private int eonAtk = 0;
    /**
     * Countdown between target scans while the sheep has no target.
     */
    private int eonScan = 0;
    /**
     * Graze cooldown, lowered once per m_8119_ call; both graze searches require it to be 0 or
     * below.
     */
    private int eonGrazeCd = 0;
    /**
     * Remaining graze calls; while positive, grazing overrides every other behavior.
     */
    private int eonGrazeTicks = 0;
    /**
     * Block being walked to or grazed, or null when there is none.
     */
    private BlockPos eonGrazePos = null;
    /**
     * Calls left before an unreached approach is abandoned.
     */
    private int eonApproachT = 0;
    /**
     * Calls until a new wander point is picked.
     */
    private int eonWan = 0;
    /**
     * Wander target; both coordinates at zero mean there is no target.
     */
    private double eonWx = 0D, eonWz = 0D;
    /**
     * Route chosen by eonInitStep: 1 is a setter method, 2 is a field matched by name, 3 is a
     * field matched by its value.
     */
    private int eonStepMode = 0;
    /**
     * Caps the step-assist log lines at six per sheep.
     */
    private int eonStepLogs = 0;

    public HushrotSheep(EntityType<? extends PathfinderMob> t, Level l) {
        super(t, l);
        // Each goal selector is handed a predicate that accepts every entry; all movement and
        // targeting shown here comes from the hand-written logic in m_8119_.
        this.f_21345_.m_262460_(g -> true);
        this.f_21346_.m_262460_(g -> true);
        this.f_21364_ = 5;
        // Step height is set per instance, but the block lookup that follows runs only for the
        // first sheep.
        eonInitStep();
        eonInitBlocks();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 25D)
                .m_22268_(Attributes.f_22284_, 5D)
                .m_22268_(Attributes.f_22281_, 4D)
                .m_22268_(Attributes.f_22279_, 0.24D)
                .m_22268_(Attributes.f_22277_, 32D)
                .m_22268_(Attributes.f_22278_, 0.3D);
    }

    @Override public VoidTier getVoidTier() { return VoidTier.LOW; }

    @Override
    public int getPhaseInvulnTicksRemaining() { return this.f_19804_.m_135370_(DATA_PHASE_INVULN); }

    @Override
    public void setPhaseInvulnTicksRemaining(int ticks) {
        // Negative input is clamped to 0, so callers may pass any count.
        this.f_19804_.m_135381_(DATA_PHASE_INVULN, Math.max(0, ticks));
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Both synced values start at 0, meaning no invulnerability and the idle animation.
        this.f_19804_.m_135372_(DATA_PHASE_INVULN, 0);
        this.f_19804_.m_135372_(DATA_ANIM, (byte) 0);
    }

    /* peaceful despawn is skipped while the PEACEFUL_BACKDOOR config is on */
    @Override
    public boolean m_8028_() {
        return super.m_8028_() && !EchoConfig.PEACEFUL_BACKDOOR.get();
    }

    @Override protected SoundEvent m_7515_() { return SoundEvents.f_12341_; }
    @Override protected SoundEvent m_7975_(DamageSource src) { return SoundEvents.f_12343_; }
    @Override protected SoundEvent m_5592_() { return SoundEvents.f_12342_; }
    @Override public float m_6100_() { return 0.7F; }

    /* ================= block lookup =========================================== */
    private static Block eonReg(String path) {
        // Looks the path up under the mod's namespace; any exception yields null, which callers
        // treat as the block being absent.
        try {
            return ForgeRegistries.BLOCKS.getValue(new ResourceLocation("echo_of_nothingness", path));
        } catch (Throwable ignored) {
            return null;
        }
    }

    private void eonInitBlocks() {
        // Although called from every constructor, the lookups and the log line happen only on the
        // first call in the class's lifetime.
        if (EON_BLK_TRIED) return;
        EON_BLK_TRIED = true;
        EON_GRASS = eonReg("jiran_grass_block");
        EON_DIRT = eonReg("jiran_dirt");
        EON_SHADOW = eonReg("shadow_devourer_grass");
        try { System.out.println("[EoN-C176] sheep blocks grass=" + EON_GRASS + " dirt=" + EON_DIRT
                + " shadow=" + EON_SHADOW); } catch (Throwable ignored) { }
    }

    /* ================= step-height assist ===================================== */
    private void eonInitStep() {
        // Tries three routes in turn to raise the step height to 1.5, each walking the class chain
        // from HushrotSheep upward, and skips the later routes once one succeeds.
        if (eonStepMode == 4) return;
        int mode = 0;
        try {
            // Route 1: the first of these names found as a declared single-float method is invoked
            // with 1.5; a missing method or a failed call is swallowed and the search goes on.
            String[] names = {"setMaxUpStep", "setStepHeight"};
            for (int i = 0; i < names.length && mode == 0; i++) {
                for (Class<?> c = HushrotSheep.class; c != null && mode == 0; c = c.getSuperclass()) {
                    try {
                        Method m = c.getDeclaredMethod(names[i], float.class);
                        m.setAccessible(true);
                        m.invoke(this, 1.5F);
                        mode = 1;
                    } catch (Throwable ignored) { }
                }
            }
        } catch (Throwable ignored) { }
        // Route 2: in the first class that has one, every non-static, non-final float field whose
        // lowercase name contains "step" or "up" is set to 1.5.
        if (mode == 0) {
            try {
                for (Class<?> c = HushrotSheep.class; c != null && mode == 0; c = c.getSuperclass()) {
                    Field[] fs = c.getDeclaredFields();
                    for (int i = 0; i < fs.length; i++) {
                        Field f = fs[i];
                        if (f.getType() != float.class) continue;
                        int mod = f.getModifiers();
                        if (Modifier.isStatic(mod) || Modifier.isFinal(mod)) continue;
                        String nm = f.getName().toLowerCase();
                        if (nm.contains("step") || nm.contains("up")) {
                            f.setAccessible(true);
                            f.setFloat(this, 1.5F);
                            mode = 2;
                        }
                    }
                }
            } catch (Throwable ignored) { }
        }
        // Route 3: in the first class that has one, every non-static, non-final float field
        // currently holding a value from 0.55 to 0.65 is set to 1.5.
        if (mode == 0) {
            try {
                for (Class<?> c = HushrotSheep.class; c != null && mode == 0; c = c.getSuperclass()) {
                    Field[] fs = c.getDeclaredFields();
                    for (int i = 0; i < fs.length; i++) {
                        Field f = fs[i];
                        if (f.getType() != float.class) continue;
                        int mod = f.getModifiers();
                        if (Modifier.isStatic(mod) || Modifier.isFinal(mod)) continue;
                        f.setAccessible(true);
                        float cur = f.getFloat(this);
                        if (cur >= 0.55F && cur <= 0.65F) {
                            f.setFloat(this, 1.5F);
                            mode = 3;
                        }
                    }
                }
            } catch (Throwable ignored) { }
        }
        // Mode 0 means no route worked and eonStepAssist does the climbing; modes 1 to 3 record
        // which route succeeded.
        eonStepMode = mode;
        System.out.println("[EoN-C176] sheep stepApi mode=" + mode);
    }

    /**
     * Climbs by teleporting when blocked. Given a unit heading, it probes a box 0.35 blocks ahead
     * and returns true only if it moved the sheep up, which tells eonWalk to skip its sidestep.
     */
    private boolean eonStepAssist(double ux, double uz) {
        try {
            // Manual stepping is used only when none of the three reflection routes in
            // eonInitStep set a step height.
            if (eonStepMode > 0) return false; // engine API handles it
            if (!this.m_20096_()) return false;
            double ax = ux * 0.35D, az = uz * 0.35D;
            AABB now = this.m_20191_();
            // If the box shifted ahead at the current height passes m_45756_, the way is open at
            // foot level and no lift is tried.
            if (this.m_9236_().m_45756_(this, now.m_82386_(ax, 0.0D, az))) return false;
            // Heights are tried lowest first, so the smallest lift whose raised box passes the
            // same check is used, up to 1.5.
            double[] hs = {0.5D, 0.75D, 1.0D, 1.25D, 1.5D};
            for (int i = 0; i < hs.length; i++) {
                double hh = hs[i];
                AABB to = now.m_82386_(ax, hh, az);
                if (this.m_9236_().m_45756_(this, to)) {
                    double tx = this.m_20185_() + ax, tz = this.m_20189_() + az;
                    BlockPos bp = BlockPos.m_274561_(tx, this.m_20186_() + 0.1D, tz);
                    BlockState bs = this.m_9236_().m_8055_(bp);
                    // The lift happens only when the block just ahead at foot level is non-air
                    // with a non-empty collision shape, so an open gap never triggers a teleport.
                    if (!bs.m_60795_() && !bs.m_60812_(this.m_9236_(), bp).m_83281_()) {
                        this.m_6034_(tx, this.m_20186_() + hh, tz);
                        if (eonStepLogs < 6) {
                            eonStepLogs++;
                            System.out.println("[EoN-C176] sheep step-assist dy=" + hh);
                        }
                        return true;
                    }
                }
            }
        } catch (Throwable ignored) { }
        return false;
    }

    /* ================= light-based speed/attack/cooldown scaling ============== */
    private double eonSpdMul() {
        // The speed multiplier falls linearly with ambient light: light 0 gives 1.0, light 7 about
        // 0.79 and light 15 gives 0.55. The floor only takes effect above 15, and any error gives
        // 1.0.
        try {
            int lvl = VoidTier.ambientLight(this);
            double m = 1.0D - 0.45D * ((double) lvl / 15.0D);
            if (m < 0.55D) m = 0.55D;
            return m;
        } catch (Throwable ignored) {
            return 1.0D;
        }
    }

    /** Graze cooldown multiplier: 1.0 in darkness up to 2.0 at full light. */
    private double eonLightMul() {
        try {
            int lvl = VoidTier.ambientLight(this);
            // Light 7 gives about 1.47, which turns the 200-call cooldown into 293 calls; light
            // above 15 is capped at 2.0.
            return 1.0D + Math.min(1.0D, (double) lvl / 15.0D);
        } catch (Throwable ignored) {
            return 1.0D;
        }
    }

    /** @return attack multiplier from the tier's light penalty, floored at 0.2. */
    private float eonAtkMul() {
        try {
            // The tier supplies both the penalty levels and the per-level step; for example, 3
            // levels at 0.1 each give 0.7, and large penalties stop at 0.2. The result scales both
            // damage values in eonHit.
            int lvl = VoidTier.ambientLight(this);
            int pen = getVoidTier().lightPenaltyLevels(lvl);
            double m = 1.0D - pen * getVoidTier().getSpeedAttackPenaltyPerLevel();
            if (m < 0.2D) m = 0.2D;
            return (float) m;
        } catch (Throwable ignored) {
            return 1.0F;
        }
    }

    /* ================= movement helpers ======================================= */
    private void eonFace(double tx, double tz, float speed) {
        // Turns the yaw toward the point by at most speed degrees per call. The wanted yaw is
        // atan2(dz, dx) in degrees minus 90, and the wrapped difference is clamped; for a target
        // along +x at yaw 0, want is -90 and a speed of 20 turns the sheep to -20.
        try {
            double dx = tx - this.m_20185_(), dz = tz - this.m_20189_();
            // A point practically on top of the sheep has no usable angle, so the yaw is left
            // alone.
            if (dx * dx + dz * dz < 1.0E-6D) return;
            float want = (float) (Mth.m_14136_(dz, dx) * 180.0D / Math.PI) - 90.0F;
            float cur = this.m_146908_();
            float d = Mth.m_14177_(want - cur);
            if (d > speed) d = speed;
            if (d < -speed) d = -speed;
            float ny = cur + d;
            this.m_146922_(ny);
            // The same yaw is written to all three so they stay in step.
            this.m_5616_(ny);
            this.f_20883_ = ny;
            try { this.m_21563_().m_24946_(tx, this.m_20188_(), tz); } catch (Throwable ignored2) { }
        } catch (Throwable ignored) { }
    }

    /**
     * Steers by setting velocity directly rather than through navigation. It faces one block along
     * the unit heading at up to 20 degrees per call, then pushes at baseSpd times eonSpdMul; at
     * light 15, EON_RUN 0.20 becomes 0.11.
     */
    private void eonWalk(double tx, double tz, double baseSpd) {
        try {
            double sp = baseSpd * eonSpdMul();
            double dx = tx - this.m_20185_(), dz = tz - this.m_20189_();
            double len = Math.sqrt(dx * dx + dz * dz);
            if (len < 0.001D) return;
            double ux = dx / len, uz = dz / len;
            eonFace(this.m_20185_() + ux, this.m_20189_() + uz, 20.0F);
            // While m_20096_ is false the sheep only turns, with no push.
            if (!this.m_20096_()) return;
            if (this.f_19862_) {
                // A successful climb replaces this call's move and zeroes the vertical velocity
                // after the teleport.
                if (eonStepAssist(ux, uz)) {
                    this.m_20334_(ux * sp, 0.0D, uz * sp);
                    this.f_19864_ = true;
                    return;
                }
                // Otherwise it sidesteps, always to the same side for a given sheep. Heading (1,0)
                // with lat +1 mixes to (0.45, 0.85) and normalizes to about (0.47, 0.88).
                double lat = ((this.m_20148_().hashCode() & 1) == 0) ? 1.0D : -1.0D;
                double lx = -uz * lat, lz = ux * lat;
                ux = ux * 0.45D + lx * 0.85D;
                uz = uz * 0.45D + lz * 0.85D;
                double l2 = Math.sqrt(ux * ux + uz * uz);
                if (l2 > 0.001D) {
                    ux /= l2;
                    uz /= l2;
                }
            }
            Vec3 m = this.m_20184_();
            // Vertical velocity is kept, so falling continues while steering.
            this.m_20334_(ux * sp, m.f_82480_, uz * sp);
            this.f_19864_ = true;
        } catch (Throwable ignored) { }
    }

    /* ================= acquisition (skips creative/spectator/invulnerable) ==== */
    private LivingEntity eonAcquire() {
        // Picks the nearest living entity in the box that is not this sheep, not dead, not void,
        // not a creative or spectator player and not m_20147_. Ties keep the earlier list entry,
        // and any error returns null.
        try {
            LivingEntity best = null;
            double bd = Double.MAX_VALUE;
            List<LivingEntity> list = this.m_9236_().m_45976_(
                    LivingEntity.class, this.m_20191_().m_82400_(32.0D));
            for (int i = 0; i < list.size(); i++) {
                LivingEntity e = list.get(i);
                if (e == this || !e.m_6084_() || VoidCreature.isVoid(e)) continue;
                if (e instanceof Player) {
                    Player pl = (Player) e;
                    if (pl.m_7500_() || pl.m_5833_()) continue;
                }
                if (e.m_20147_()) continue;
                double dd = this.m_20280_(e);
                // Distances are squared, so both limits compare against the square of the block
                // count.
                if (dd > 1024.0D) continue;               // 32 blocks
                if (dd > 64.0D && !this.m_142582_(e)) continue; // line of sight needed beyond 8 blocks
                if (dd < bd) { bd = dd; best = e; }
            }
            return best;
        } catch (Throwable ignored) {
            return null;
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().m_5776_()) return; // all AI server-side

        // The invulnerability countdown and the graze cooldown advance before any early return, so
        // they keep counting while the sheep grazes or approaches.
        int invuln = this.getPhaseInvulnTicksRemaining();
        if (invuln > 0) this.setPhaseInvulnTicksRemaining(invuln - 1);

        if (eonGrazeCd > 0) eonGrazeCd--;

        LivingEntity t = this.m_5448_();
        // A dead or removed target is dropped here, so nothing below acts on it.
        if (t != null && (!t.m_6084_() || t.m_213877_())) {
            this.m_6710_(null);
            t = null;
        }

        /* grazing takes priority over everything else */
        if (eonGrazeTicks > 0) {
            eonTickGraze();
            eonSyncAnim();
            return;
        }
        // Walking to a graze block also overrides combat, until it is reached or given up; the
        // target was cleared when the approach began.
        if (eonGrazePos != null) {
            eonTickApproach();
            eonSyncAnim();
            return;
        }

        /* below half health and off cooldown: look for grazing every 10 ticks */
        if (((this.f_19797_ % 10) == 0) && this.m_21223_() < this.m_21233_() * 0.5F
                && eonGrazeCd <= 0) {
            // A found block also clears the target, and because the approach branch returns early,
            // combat cannot resume until the graze ends or is abandoned.
            BlockPos gp = eonFindGraze(8);
            if (gp != null) {
                this.m_6710_(null);
                eonStartApproach(gp);
                eonSyncAnim();
                return;
            }
        }

        /* acquisition, staggered every 10 ticks while without a target */
        if (t == null) {
            // eonScan starts at 0, so the first scan runs on the first call without a target, and
            // later scans run every 10 calls.
            if (--eonScan <= 0) {
                eonScan = 10;
                t = eonAcquire();
                if (t != null) this.m_6710_(t);
            }
        }

        if (t != null) {
            double d = Math.sqrt(this.m_20280_(t));
            try { this.m_21563_().m_24960_(t, 30.0F, 30.0F); } catch (Throwable ignored) { }
            // A swing in progress always continues through eonTickBattle, even if the target has
            // moved out of reach.
            if (eonAtk > 0) {
                eonTickBattle(t);
            } else if (d <= 2.1D) {
                // The swing starts next tick, when eonTickBattle first decrements the counter.
                eonAtk = EON_ATK_TICKS;
            } else {
                eonWalk(t.m_20185_(), t.m_20189_(), EON_RUN);
            }
        } else {
            /* idle: occasional graze scan, else a slow random wander */
            if (eonGrazeCd <= 0 && (this.f_19797_ % 60) == 0
                    && this.f_19796_.m_188501_() < 0.35F) {
                // Idle grazing is tried only on every 60th tick and then with a 35 percent chance,
                // and it ignores health.
                BlockPos gp = eonFindGraze(8);
                if (gp != null) {
                    eonStartApproach(gp);
                    eonSyncAnim();
                    return;
                }
            }
            // A new point 8 blocks away in a random direction is picked every 60 to 139 calls,
            // whether or not the old one was reached.
            if (--eonWan <= 0) {
                eonWan = 60 + this.f_19796_.m_188503_(80);
                double ang = this.f_19796_.m_188500_() * Math.PI * 2.0D;
                eonWx = this.m_20185_() + Math.cos(ang) * 8.0D;
                eonWz = this.m_20189_() + Math.sin(ang) * 8.0D;
            }
            if (eonWx != 0D || eonWz != 0D) {
                // Within 2 blocks (4 squared) the point is cleared, and the sheep stands until the
                // next pick.
                if (this.m_20275_(eonWx, this.m_20186_(), eonWz) < 4.0D) {
                    eonWx = 0D;
                    eonWz = 0D;
                } else {
                    eonWalk(eonWx, eonWz, 0.13999999999999999D);
                }
            }
        }
        eonSyncAnim();
    }

    /**
     * Runs once per call during a 20-call swing. eonAtk counts down from 20, and the hit comes
     * when it reaches 15, on the fifth call, only if the target is alive and within 2.3 blocks.
     */
    private void eonTickBattle(LivingEntity t) {
        eonAtk--;
        eonFace(t.m_20185_(), t.m_20189_(), 30.0F);
        double d = Math.sqrt(this.m_20280_(t));
        // The sheep keeps charging while the target is beyond 2.1 blocks; otherwise horizontal
        // velocity is halved to hold position.
        if (d > 2.1D) {
            eonWalk(t.m_20185_(), t.m_20189_(), EON_RUN); // the charge
        } else {
            Vec3 m = this.m_20184_();
            this.m_20334_(m.f_82479_ * 0.5D, m.f_82480_, m.f_82481_ * 0.5D);
        }
        if (eonAtk == EON_ATK_HIT && t.m_6084_()
                && Math.sqrt(this.m_20280_(t)) <= 2.3D) {
            eonHit(t);
        }
        // At the end of a swing, a new one starts at once if the target is alive and within 2.1
        // blocks (4.41 squared); otherwise m_8119_ goes back to chasing.
        if (eonAtk <= 0) {
            eonAtk = 0;
            if (t.m_6084_() && this.m_20280_(t) <= 4.41D) eonAtk = EON_ATK_TICKS;
        }
    }

    private void eonHit(LivingEntity t) {
        // Deals 4 regular damage plus 0.5 true damage, both scaled by eonAtkMul, and half the hits
        // also apply void infection with the arguments 1 and 200.
        try {
            // Void targets are never damaged, matching the filter in eonAcquire.
            if (VoidCreature.isVoid(t)) return;
            float mul = eonAtkMul();
            t.f_19802_ = 0; // reset the hurt cooldown so the hit lands
            t.m_6469_(this.m_269291_().m_269333_(this), 4.0F * mul);
            try { TrueDamage.apply(t, 0.5F * mul); } catch (Throwable ignored0) { }
            if (this.f_19796_.m_188501_() < 0.5F) {
                try { VoidInfection.apply(t, 1, 200); } catch (Throwable ignored0) { }
            }
        } catch (Throwable ignored) { }
    }

    /* ================= grazing ================================================ */
    private void eonTickGraze() {
        // Each call lowers the counter from 25 and holds invulnerability at 5 or more, so it lasts
        // a few calls past the graze. It also damps horizontal velocity to 40 percent and spawns
        // particles every fifth tick.
        try {
            eonGrazeTicks--;
            this.setPhaseInvulnTicksRemaining(Math.max(this.getPhaseInvulnTicksRemaining(), 5));
            this.m_20334_(this.m_20184_().f_82479_ * 0.4D,
                    this.m_20184_().f_82480_, this.m_20184_().f_82481_ * 0.4D);
            if (eonGrazePos != null) {
                try { this.m_21563_().m_24946_(eonGrazePos.m_123341_() + 0.5D,
                        eonGrazePos.m_123342_() + 0.3D, eonGrazePos.m_123343_() + 0.5D); } catch (Throwable ignored) { }
            }
            if ((this.f_19797_ % 5) == 0 && this.m_9236_() instanceof ServerLevel) {
                ((ServerLevel) this.m_9236_()).m_8767_(ParticleTypes.f_235898_,
                        this.m_20185_(), this.m_20186_() + 1.0D, this.m_20189_(), 2, 0.25D, 0.3D, 0.25D, 0.01D);
            }
            // The block is chewed and the rewards are given only when the counter reaches 0.
            if (eonGrazeTicks <= 0) eonFinishGraze();
        } catch (Throwable ignored) { }
    }

    private void eonTickApproach() {
        // Walks toward the block center at 0.18 until within 1.8 blocks, then starts the 25-call
        // graze and stops navigation; eonGrazePos is kept so eonFinishGraze can include the
        // target.
        try {
            BlockPos gp = eonGrazePos;
            if (gp == null) return;
            // A block that stopped being grazeable ends the approach without any cooldown, so
            // another search can start soon after.
            if (!eonIsGrassBlock(gp) && !eonIsChew(gp) && !eonIsSplat(gp)) { eonGrazePos = null; return; } // gone
            double d = Math.sqrt(this.m_20275_(gp.m_123341_() + 0.5D, gp.m_123342_() + 0.5D, gp.m_123343_() + 0.5D));
            if (d <= 1.8D) {
                eonGrazeTicks = EON_GRAZE_TICKS;
                try { this.m_21573_().m_26573_(); } catch (Throwable ignored) { }
                return;
            }
            // A block the sheep cannot get near (on a ledge, in a pit) is given up with the
            // normal cooldown, so combat and wandering resume.
            if (--eonApproachT <= 0) {
                eonGrazePos = null;
                // At light 15 this cooldown is 400 calls.
                eonGrazeCd = Math.max(EON_GRAZE_CD, (int) Math.round(EON_GRAZE_CD * eonLightMul()));
                return;
            }
            eonWalk(gp.m_123341_() + 0.5D, gp.m_123343_() + 0.5D, 0.18000000000000002D); // slower approach
        } catch (Throwable ignored) { }
    }

    private void eonStartApproach(BlockPos p) {
        // Resets the 200-call timeout, cancels any swing and wander target, stops navigation and
        // stores the value from m_7949_.
        try {
            eonGrazePos = p.m_7949_();
            eonApproachT = EON_APPROACH_TICKS;
            eonAtk = 0;
            eonWx = 0D;
            eonWz = 0D;
            try { this.m_21573_().m_26573_(); } catch (Throwable ignored) { }
        } catch (Throwable ignored) { }
    }

    private void eonFinishGraze() {
        // Ends a graze: chews one random grazeable block among the 27 around the feet plus the
        // target, heals 5, applies three 300-tick effects at amplifier 0, adds 1 biomass and sets
        // the light-scaled cooldown. eonGrazePos is cleared even if a step throws.
        try {
            /* chew one random block from the 3x3x3 cube around the feet (plus the graze target) */
            List<BlockPos> cube = new ArrayList<BlockPos>();
            BlockPos c = this.m_20183_();
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        BlockPos p = c.m_7918_(dx, dy, dz);
                        // Positions failing m_46805_ are skipped, as they are in eonChew and
                        // eonFindGraze.
                        if (!this.m_9236_().m_46805_(p)) continue;
                        if (eonIsGrassBlock(p) || eonIsChew(p) || eonIsSplat(p)) cube.add(p);
                    }
                }
            }
            // The target is added only if it is still grazeable and not already in the list, so it
            // never gets two chances to be picked.
            if (eonGrazePos != null && (eonIsGrassBlock(eonGrazePos)
                    || eonIsChew(eonGrazePos) || eonIsSplat(eonGrazePos))
                    && !cube.contains(eonGrazePos)) cube.add(eonGrazePos);
            // With an empty list nothing is chewed, but the heal, buffs and cooldown still apply.
            if (!cube.isEmpty()) eonChew(cube.get(this.f_19796_.m_188503_(cube.size())));

            this.m_5634_(5.0F);
            this.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 300, 0, false, true));
            this.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 300, 0, false, true));
            this.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 300, 0, false, true));
            this.m_5496_(SoundEvents.f_11912_, 1.0F, 0.9F);
            try { VoidBiomass.add(this, 1.0F); } catch (Throwable ignored) { }
            // At light 15 the cooldown is 400; the floor keeps it at 200 or more.
            int recharge = (int) Math.round(EON_GRAZE_CD * eonLightMul());
            if (recharge < EON_GRAZE_CD) recharge = EON_GRAZE_CD;
            eonGrazeCd = recharge;
        } catch (Throwable ignored) { }
        eonGrazePos = null;
    }

    /* grass turns to dirt; plants and splat blocks are removed */
    private void eonChew(BlockPos p) {
        // Grass is converted rather than removed, and the grass test comes first, so a block that
        // also passes another test becomes dirt.
        try {
            if (!this.m_9236_().m_46805_(p)) return;
            BlockState s = this.m_9236_().m_8055_(p);
            if (s.m_60795_()) return;
            if (eonIsGrassBlock(p)) {
                // If the looked-up dirt is missing, the vanilla block takes its place.
                Block dirt = EON_DIRT != null ? EON_DIRT : Blocks.f_50493_;
                this.m_9236_().m_46597_(p, dirt.m_49966_());
                eonFx(p, s);
                return;
            }
            if (eonIsChew(p) || eonIsSplat(p)) {
                // The particles use the state read before the change, so they show the chewed
                // block.
                eonFx(p, s);
                this.m_9236_().m_46953_(p, false, this); // no drop
            }
        } catch (Throwable ignored) { }
    }

    private void eonFx(BlockPos p, BlockState s) {
        // Spawns 10 block particles of the given state just above the block center, only when the
        // level is a ServerLevel.
        try {
            if (this.m_9236_() instanceof ServerLevel) {
                ((ServerLevel) this.m_9236_()).m_8767_(
                        new BlockParticleOption(ParticleTypes.f_123794_, s),
                        p.m_123341_() + 0.5D, p.m_123342_() + 0.8D, p.m_123343_() + 0.5D,
                        10, 0.3D, 0.3D, 0.3D, 0.05D);
            }
        } catch (Throwable ignored) { }
    }

    private BlockPos eonFindGraze(int radius) {
        // Scans radius blocks horizontally and 3 vertically around the feet, 17 by 17 by 7 = 2023
        // positions for radius 8, and returns the nearest by squared distance. Splat blocks are
        // searched only when no grass or plant is found, and ties keep the first found, lowest
        // layer first.
        BlockPos best = null;
        try {
            BlockPos c = this.m_20183_();
            double bd = Double.MAX_VALUE;
            /* pass 1: grass blocks and chewable plants */
            for (int dy = -3; dy <= 3; dy++) {
                for (int dx = -radius; dx <= radius; dx++) {
                    for (int dz = -radius; dz <= radius; dz++) {
                        BlockPos p = c.m_7918_(dx, dy, dz);
                        if (!this.m_9236_().m_46805_(p)) continue;
                        if (!eonIsGrassBlock(p) && !eonIsChew(p)) continue;
                        double d = p.m_123331_(c);
                        if (d < bd) { bd = d; best = p; }
                    }
                }
            }
            if (best != null) return best;
            /* pass 2: splat blocks */
            bd = Double.MAX_VALUE;
            for (int dy = -3; dy <= 3; dy++) {
                for (int dx = -radius; dx <= radius; dx++) {
                    for (int dz = -radius; dz <= radius; dz++) {
                        BlockPos p = c.m_7918_(dx, dy, dz);
                        if (!this.m_9236_().m_46805_(p)) continue;
                        if (!eonIsSplat(p)) continue;
                        double d = p.m_123331_(c);
                        if (d < bd) { bd = d; best = p; }
                    }
                }
            }
        } catch (Throwable ignored) { }
        return best;
    }

    private boolean eonIsGrassBlock(BlockPos p) {
        // Matches the vanilla grass, the looked-up EON_GRASS, or any block whose registry path
        // contains "jiran_grass", which still works when the lookup returned null.
        try {
            BlockState s = this.m_9236_().m_8055_(p);
            if (s.m_60795_()) return false;
            if (s.m_60713_(Blocks.f_50440_)) return true;
            if (EON_GRASS != null && s.m_60713_(EON_GRASS)) return true;
            ResourceLocation id = ForgeRegistries.BLOCKS.getKey(s.m_60734_());
            return id != null && id.m_135815_() != null && id.m_135815_().contains("jiran_grass");
        } catch (Throwable ignored) {
            return false;
        }
    }

    private boolean eonIsChew(BlockPos p) {
        // Plants: four vanilla blocks plus EON_SHADOW when it was found; unlike the other two
        // tests, there is no fallback by name.
        try {
            BlockState s = this.m_9236_().m_8055_(p);
            if (s.m_60795_()) return false;
            Block b = s.m_60734_();
            if (b == Blocks.f_50034_) return true;
            if (b == Blocks.f_50359_) return true;
            if (b == Blocks.f_50035_) return true;
            if (b == Blocks.f_50360_) return true;
            if (EON_SHADOW != null && b == EON_SHADOW) return true;
            return false;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private boolean eonIsSplat(BlockPos p) {
        // Checks the four JiranSplatContent fields first, then any registry path containing
        // "jiran_splat"; air fails this test and the other two.
        try {
            BlockState s = this.m_9236_().m_8055_(p);
            if (s.m_60795_()) return false;
            Block b = s.m_60734_();
            if (b == JiranSplatContent.SPLAT_GROUND) return true;
            if (b == JiranSplatContent.SPLAT_WALL) return true;
            if (b == JiranSplatContent.SPLAT_GROUND_2) return true;
            if (b == JiranSplatContent.SPLAT_WALL_2) return true;
            ResourceLocation id = ForgeRegistries.BLOCKS.getKey(b);
            if (id == null || id.m_135815_() == null) return false;
            return id.m_135815_().contains("jiran_splat");
        } catch (Throwable ignored) {
            return false;
        }
    }

    /* ================= animation ============================================== */
    private void eonSyncAnim() {
        try {
            byte st = 0;
            // The priority is graze 3, attack 2, moving 1, idle 0, and eonPred maps the same
            // codes to animations.
            if (eonGrazeTicks > 0) st = 3;
            else if (eonAtk > 0) st = 2;
            else if (this.m_20184_().m_165925_() > 1.0E-4D) st = 1;
            // The synced value is written only when it changes.
            if (this.f_19804_.m_135370_(DATA_ANIM) != st) this.f_19804_.m_135381_(DATA_ANIM, st);
        } catch (Throwable ignored) { }
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return eonCache;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar c) {
        // A single controller with a 2-tick transition, whose predicate picks the loop from
        // DATA_ANIM each time it runs.
        c.add(new AnimationController<HushrotSheep>(this, "main", 2, this::eonPred));
    }

    private PlayState eonPred(AnimationState<HushrotSheep> ev) {
        // Reads the synced code, so the client's animation follows the server's choice; any code
        // other than 1 to 3 plays idle.
        try {
            byte st = this.f_19804_.m_135370_(DATA_ANIM);
            if (st == 3) { ev.getController().setAnimation(ANIM_GRAZE); return PlayState.CONTINUE; }
            if (st == 2) { ev.getController().setAnimation(ANIM_RUN_ATK); return PlayState.CONTINUE; }
            if (st == 1) { ev.getController().setAnimation(ANIM_RUN); return PlayState.CONTINUE; }
            ev.getController().setAnimation(ANIM_IDLE);
        } catch (Throwable ignored) { }
        return PlayState.CONTINUE;
    }
}
