package com.weldelio.world;

import com.weldelio.combat.VoidCreature;
import com.weldelio.registry.DreamstillParticles;
import com.weldelio.registry.ModEffects;
import com.weldelio.util.EonLog;
import com.weldelio.util.vx.HealthLedger;
import com.weldelio.util.vx.TrueDamageEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Smoke aura around a Dreamstill flower. A burst ignites when a non-Void
 * living entity stands within {@link #TRIGGER_RADIUS} of the flower; it
 * lasts {@link #BASE_SECONDS} plus one second per phase, after which the
 * flower rests for {@link #COOLDOWN_TICKS} before it may ignite again.
 *
 * On every flower tick while a burst is active, each living entity within
 * {@link #EFFECT_RADIUS} is affected: Void creatures are buffed and
 * healed, everything else is debuffed, damaged and frozen in windows.
 * Particles are only emitted while a player is nearby.
 *
 * EONM712DREAMSTILL
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness")
public final class DreamstillSmoke {

    /** Marker EONM712DREAMSTILL. */
    public static final String EONM = "EONM712DREAMSTILL";

    /** Radius within which a non-Void entity ignites a burst ({@code <} 4.0). */
    public static final double TRIGGER_RADIUS = 4.0;
    /** Aura and particle reach ({@code <=} 4.5). */
    public static final double EFFECT_RADIUS = 4.5;
    /** Burst duration in seconds at phase 0; each phase adds one second. */
    public static final int BASE_SECONDS = 10;
    /** Ticks after a burst ends before a new one may ignite. */
    public static final int COOLDOWN_TICKS = 300;
    /** Ticks between flower updates. */
    public static final int TICK_INTERVAL = 20;
    /** Motes emitted per flower tick while a player is near. */
    public static final int PARTICLES_PER_SECOND = 6;
    /** Motes for the burst that opens a new lifetime. */
    public static final int BURST_PARTICLES = 14;

    /** Duration in ticks of every aura effect. */
    private static final int BUFF_DURATION = 200;
    /** Re-apply only when within this many ticks of expiry (else churn). */
    private static final int BUFF_REFRESH = 40;
    /** Absolute freeze horizon: ~5 s, so a frozen mob reliably thaws. */
    private static final int AI_RESTORE_DELAY = 100;
    /** Ticks mobs stay frozen in each cycle below phase 7. */
    public static final int AI_FREEZE_WINDOW = 40;
    /** Ticks mobs are released in each cycle below phase 7. */
    public static final int AI_RELEASE_WINDOW = 40;

    /**
     * One flower's burst timing. A burst is active while t < expiry, and once a burst has started,
     * readyAt is always expiry + COOLDOWN_TICKS.
     */
    private static final class SmokeState {
        /** Game tick the current burst dies down. */
        long expiry = Long.MIN_VALUE;
        /** Earliest tick a new burst may ignite. */
        long readyAt = Long.MIN_VALUE;
    }

    /** Per-level state. */
    private static final class Lane {
        /**
         * Keyed by pos.m_121878_() of the flower. Entries leave only through the periodic cleanup
         * in tick or through forget.
         */
        final Map<Long, SmokeState> flowers = new HashMap<>();
        long lastCleanup;
        /** Per-lane phase memo: one WorldInfectionData read per lane per
         * game tick instead of per flower. */
        long phaseTick = Long.MIN_VALUE;
        /**
         * Meaningful only while phaseTick equals the current level time.
         */
        int phase;
    }

    /** Cleanup cadence for flower states whose cooldown has passed. */
    private static final long CLEANUP_INTERVAL = 256L;

    /**
     * Lanes are created on demand by phaseOf and tick and removed only by onUnload. Without that
     * removal the map would keep unloaded levels and their flower states reachable.
     */
    private static final Map<ServerLevel, Lane> STATE = new HashMap<>();

    /** World-unload evicts the whole lane. */
    @SubscribeEvent
    public static void onUnload(LevelEvent.Unload e) {
        if (e.getLevel() instanceof ServerLevel sl) STATE.remove(sl);
    }

    private DreamstillSmoke() {}

    /** Infection phase clamped to 0..10 (cached per lane per game tick). */
    public static int phaseOf(ServerLevel level) {
        // Any exception yields phase 0 without updating phaseTick, so the next call reads the data
        // again.
        try {
            long t = level.m_46467_();
            Lane lane = STATE.computeIfAbsent(level, l -> new Lane());
            // phaseTick starts at Long.MIN_VALUE, so the first call on a new lane always reads the
            // data.
            if (t != lane.phaseTick) {
                WorldInfectionData d = WorldInfectionData.get(level);
                // Missing infection data counts as phase 0.
                lane.phase = d == null ? 0 : Mth.m_14045_(d.getPhase(), 0, 10);
                lane.phaseTick = t;
            }
            return lane.phase;
        } catch (Exception ignored) { EonLog.swallow("DreamstillSmoke#3", ignored); return 0; }
    }

    /** True if any player is within 32 blocks of the flower. */
    private static boolean hasNearbyPlayer(ServerLevel level, BlockPos pos) {
        double cx = pos.m_123341_() + 0.5, cy = pos.m_123342_() + 0.5, cz = pos.m_123343_() + 0.5;
        // 1024 is 32 squared.
        double sd = 1024.0;
        for (Player p : level.m_6907_()) {
            if (p.m_20275_(cx, cy, cz) <= sd) return true;
        }
        return false;
    }

    /**
     * Per-flower tick. Starts a burst when one may ignite, emits smoke
     * while a player is near, applies the aura, and periodically drops
     * expired entries.
     */
    public static void tick(ServerLevel level, BlockPos pos, int phase) {
        long t = level.m_46467_();
        Lane lane = STATE.computeIfAbsent(level, l -> new Lane());
        // Runs at most once per 256 ticks per lane, over every flower in it. An entry whose
        // readyAt has passed is both expired and ready, so it behaves exactly like an absent one,
        // and dropping it changes no outcome.
        if (t - lane.lastCleanup >= CLEANUP_INTERVAL) {
            lane.lastCleanup = t;
            lane.flowers.values().removeIf(st -> st.readyAt <= t);
        }
        long key = pos.m_121878_();
        SmokeState st = lane.flowers.get(key);
        boolean playerNear = hasNearbyPlayer(level, pos);
        // Absent or expired means try to ignite. While the flower cools down, or while no non-Void
        // entity is close enough, the call returns before any smoke or aura.
        if (st == null || st.expiry <= t) {
            // No re-ignition while the flower rests after a burst.
            if (st != null && t < st.readyAt) return;
            // Ignition needs an entity strictly within 4.0, while the aura then reaches 4.5.
            if (!hasNonVoidNear(level, pos, TRIGGER_RADIUS)) return;
            if (st == null) { st = new SmokeState(); lane.flowers.put(key, st); }
            // Example: phase 3 at t gives expiry t + (10 + 3) * 20 = t + 260 and readyAt t + 560.
            // The long literal keeps the product in long arithmetic.
            st.expiry = t + (BASE_SECONDS + phase) * 20L;
            st.readyAt = st.expiry + COOLDOWN_TICKS;
            if (playerNear) emitBurst(level, pos);
        }
        if (playerNear) emitSmoke(level, pos);
        // Runs on every call while a burst is active, including the call that ignites it.
        applyAura(level, pos, phase, t);
    }

    /**
     * Forgets the flower's burst state and thaws every mob within reach.
     */
    public static void forget(ServerLevel level, BlockPos pos) {
        Lane lane = STATE.get(level);
        if (lane != null) lane.flowers.remove(pos.m_121878_());
        // Runs even when the level has no lane. It thaws every mob in reach, whether or not this
        // flower froze it, so a mob frozen by another flower nearby stays thawed until that
        // flower's next tick.
        for (LivingEntity e : nearby(level, pos, EFFECT_RADIUS, false)) {
            if (e instanceof Mob m) release(m);
        }
    }

    /**
     * Aura for every creature inside reach. Void creatures are buffed and
     * healed; everything else is debuffed (creative players excepted),
     * takes magic and truth damage, and is frozen or released.
     */
    private static void applyAura(ServerLevel level, BlockPos pos, int phase, long t) {
        for (LivingEntity e : nearby(level, pos, EFFECT_RADIUS, false)) {
            // The continue skips the freeze step, so this aura never freezes a Void creature.
            if (VoidCreature.isVoid(e)) {
                applyVoidBuffs(e, phase);
                // Amount 0.5 + 0.2 per phase: 1.5 at phase 5, 2.5 at phase 10.
                e.m_5634_(0.5f + 0.2f * phase);
                continue;
            } else {
                // Creative players skip the debuffs but still take both kinds of damage.
                if (!isCreativePlayer(e)) {
                    applyNonVoidBuffs(e, phase);
                }
                // Per call at phase 10 this is 3.6 magic and 1.2 truth damage.
                hurtMagicAndTruth(e, level, 0.6f + 0.3f * phase, 0.2f + 0.1f * phase);
            }
            if (freezeWindow(phase, t)) {
                freeze(e, t);
            } else {
                release(e);
            }
        }
    }

    /** Always freeze from phase 7 up; below that, alternate freeze and
     *  release windows. */
    private static boolean freezeWindow(int phase, long t) {
        // Below phase 7 the cycle is 80 ticks: t mod 80 in 0..39 freezes and 40..79 releases.
        // floorMod keeps this true for negative t.
        if (phase >= 7) return true;
        long cycle = AI_FREEZE_WINDOW + AI_RELEASE_WINDOW;
        return Math.floorMod(t, cycle) < AI_FREEZE_WINDOW;
    }

    /**
     * Phases 0-2, 3-4, 5-6, 7-8 and 9 up map to bands 0..4. Negative phases fall into band 0 and
     * anything above 8 into band 4, so the index always fits the five-entry tables.
     */
    private static int band(int phase) {                 // 0..4
        if (phase <= 2) return 0;
        if (phase <= 4) return 1;
        if (phase <= 6) return 2;
        if (phase <= 8) return 3;
        return 4;
    }

    /** Debuffs for non-Void entities, scaled by phase band. Table values
     *  are effect levels (amplifier + 1); 0 means none. */
    private static void applyNonVoidBuffs(LivingEntity e, int phase) {
        // Example at phase 9 (band 4): infection amplifier 3, slowness and weakness 4, darkness 3,
        // unstable 2.
        int b = band(phase);
        int    infection   = new int[]{1, 2, 3, 3, 4}[b];
        int    slowness    = new int[]{1, 2, 3, 3, 5}[b];
        int    weakness    = new int[]{1, 2, 3, 3, 5}[b];
        int    darkness    = new int[]{0, 0, 1, 2, 4}[b];
        int    unstable    = new int[]{0, 0, 0, 1, 3}[b];
        ensure(e, ModEffects.VOID_INFECTION.get(),   infection - 1);
        ensure(e, MobEffects.f_19597_,               slowness - 1);
        ensure(e, MobEffects.f_19613_,               weakness - 1);
        if (darkness > 0) ensure(e, ModEffects.DARKNESS_EMBRACE.get(), darkness - 1);
        if (unstable > 0) ensure(e, ModEffects.UNSTABLE.get(),         unstable - 1);
    }

    /** Buffs for Void creatures, scaled by phase band. Table values are
     *  effect levels (amplifier + 1); 0 means none. */
    private static void applyVoidBuffs(LivingEntity e, int phase) {
        // Example at phase 3 (band 1): darkness amplifier 0, strength 1, speed 0, resistance 0, no
        // unstable.
        int b = band(phase);
        int darkness   = new int[]{1, 1, 2, 3, 4}[b];
        int strength   = new int[]{1, 2, 2, 3, 3}[b];
        int speed      = new int[]{0, 1, 2, 2, 2}[b];
        int resistance = new int[]{0, 1, 2, 2, 2}[b];
        int unstable   = new int[]{0, 0, 0, 1, 2}[b];
        ensure(e, ModEffects.DARKNESS_EMBRACE.get(), darkness - 1);
        ensure(e, MobEffects.f_19600_,               strength - 1);
        if (speed > 0) ensure(e, MobEffects.f_19596_, speed - 1);
        if (resistance > 0) ensure(e, MobEffects.f_19606_, resistance - 1);
        if (unstable > 0) ensure(e, ModEffects.UNSTABLE.get(), unstable - 1);
    }

    /** Apply only when the effect would be an upgrade: absent, lesser
     *  amplifier, or same amplifier close to expiry. Never overwrites a
     *  stronger effect. */
    private static void ensure(LivingEntity e, MobEffect eff,
                               int amplifier) {
        // A null effect, or the amplifier -1 that comes from a table value of 0, makes this a
        // no-op.
        if (eff == null || amplifier < 0) return;
        MobEffectInstance cur = e.m_21124_(eff);
        if (cur != null) {
            // A stronger effect is kept however little time it has left.
            if (cur.m_19564_() > amplifier) return;
            // With BUFF_DURATION 200 and BUFF_REFRESH 40, a same-level effect is renewed only in
            // its last 40 ticks rather than on every call.
            if (cur.m_19564_() == amplifier && cur.m_19557_() > BUFF_REFRESH) return;
        }
        e.m_7292_(new MobEffectInstance(eff, BUFF_DURATION, amplifier, false, false, true));
    }

    /** Magic damage with the invulnerability frames cleared first, then
     *  truth damage through TrueDamageEntry if the entity is still present. */
    private static void hurtMagicAndTruth(LivingEntity e, ServerLevel level, float magic, float truth) {
        if (magic > 0.0f) {
            // Cleared so that frames left from another recent hit do not absorb the magic hit.
            e.f_19802_ = 0;
            e.m_6469_(level.m_269111_().m_269425_(), magic);
        }
        // The magic hit may already have removed the entity; truth damage is skipped then.
        if (truth > 0.0f && !e.m_213877_()) {
            TrueDamageEntry.applyWithSource(e, truth, level.m_269111_().m_269425_());
        }
    }

    /** Freezes a mob's AI until the restore horizon, unless HealthLedger handles it. */
    private static void freeze(LivingEntity e, long t) {
        // Only Mob instances are frozen, so players and other living entities pass unchanged. Each
        // call moves the stored horizon to t + 100.
        if (e instanceof Mob m && !HealthLedger.handles(m)) {
            ((DreamstillFreeze) m).eon$dreamstillUntil(t + AI_RESTORE_DELAY);
        }
    }

    private static void release(LivingEntity e) {
        // Writing 0 clears any horizon. Unlike freeze, this does not consult HealthLedger.handles.
        if (e instanceof Mob m) {
            ((DreamstillFreeze) m).eon$dreamstillUntil(0L);
        }
    }

    private static void emitSmoke(ServerLevel level, BlockPos pos) {
        // Six motes per call, each with zero spread.
        for (int i = 0; i < PARTICLES_PER_SECOND; i++) {
            double[] p = randomPoint(level, pos);
            double speed = 0.004 + level.f_46441_.m_188500_() * 0.02;
            level.m_8767_(DreamstillParticles.DREAMSTILL_SMOKE.get(), p[0], p[1], p[2], 1, 0.0,
                    0.0, 0.0, speed);
        }
    }

    /** Burst of motes when a new lifetime ignites. */
    private static void emitBurst(ServerLevel level, BlockPos pos) {
        // Fourteen motes, with a higher base and random speed than the regular smoke.
        for (int i = 0; i < BURST_PARTICLES; i++) {
            double[] p = randomPoint(level, pos);
            double speed = 0.008 + level.f_46441_.m_188500_() * 0.028;
            level.m_8767_(DreamstillParticles.DREAMSTILL_SMOKE.get(), p[0], p[1], p[2], 1, 0.0,
                    0.0, 0.0, speed);
        }
    }

    /** Random point in the upper half of a sphere of {@link #EFFECT_RADIUS}
     *  around the flower, uniform by volume. */
    private static double[] randomPoint(ServerLevel level, BlockPos pos) {
        double u = level.f_46441_.m_188500_();
        double theta = level.f_46441_.m_188500_() * Math.PI * 2.0;
        // Drawing cos φ uniformly spreads the directions evenly over the upper hemisphere.
        double cosPhi = level.f_46441_.m_188500_();
        double sinPhi = Math.sqrt(1.0 - cosPhi * cosPhi);
        // The cube root makes the density uniform by volume: half the motes fall beyond 4.5 *
        // cbrt(0.5) ≈ 3.57.
        double r = EFFECT_RADIUS * Math.cbrt(u);
        double x = pos.m_123341_() + 0.5 + Math.cos(theta) * sinPhi * r;
        double z = pos.m_123343_() + 0.5 + Math.sin(theta) * sinPhi * r;
        // Centred 0.35 above the block, slightly lower than the 0.5 centre used for reach checks.
        double y = pos.m_123342_() + 0.35 + cosPhi * r;
        return new double[]{x, y, z};
    }

    /** True once at least one non-Void creature stands strictly within reach. */
    private static boolean hasNonVoidNear(ServerLevel level, BlockPos pos, double radius) {
        // Returns at the first non-Void entity found.
        for (LivingEntity e : nearby(level, pos, radius, true)) {
            if (!VoidCreature.isVoid(e)) return true;
        }
        return false;
    }

    /** Affectable living entities whose body centre lies within the
     *  sphere around the flower; strict excludes the boundary. */
    private static List<LivingEntity> nearby(ServerLevel level, BlockPos pos, double radius, boolean strict) {
        double cx = pos.m_123341_() + 0.5;
        double cy = pos.m_123342_() + 0.5;
        double cz = pos.m_123343_() + 0.5;
        // The cube only prefilters; the predicate cuts it down to the sphere.
        AABB box = new AABB(cx - radius, cy - radius, cz - radius, cx + radius, cy + radius, cz + radius);
        double radiusSq = radius * radius;
        try {
            return level.m_6443_(LivingEntity.class, box, e -> {
                if (!affectable(e)) return false;
                double dx = e.m_20185_() - cx;
                // Vertical distance is measured to the entity's mid-height, not its feet.
                double dy = e.m_20186_() + e.m_20206_() * 0.5 - cy;
                double dz = e.m_20189_() - cz;
                double distSq = dx * dx + dy * dy + dz * dz;
                return strict ? distSq < radiusSq : distSq <= radiusSq;
            });
        } catch (Throwable ignored) {
            // Any failure yields an empty list, so that call neither ignites a burst nor applies
            // the aura.
            return new ArrayList<>();
        }
    }

    private static boolean isCreativePlayer(LivingEntity e) {
        if (e instanceof Player p) {
            try {
                // On failure the player counts as non-creative and is debuffed.
                return p.m_7500_();
            } catch (Exception ignored) { EonLog.swallow("DreamstillSmoke#2", ignored); return false; }
        }
        return false;
    }

    /** Alive, and not a spectating player. */
    private static boolean affectable(LivingEntity e) {
        if (e == null || !e.m_6084_()) return false;
        if (e instanceof Player p) {
            try {
                // On failure the player is excluded from every effect.
                return !p.m_5833_();
            } catch (Exception ignored) { EonLog.swallow("DreamstillSmoke#1", ignored); return false; }
        }
        return true;
    }
}
