/*
 * Applies damage that goes around normal health handling, and keeps forcing kills on entities that
 * recover. breach cuts health straight to a target value through EonLedger and TrueDamageEntry,
 * and calls EonKill when the result would be zero or below. A per-entity Drain, created or merged
 * by scheduleDrain, is advanced once per server tick by onServerTick through tickDrain. tickDrain
 * chips health with microBurst, speeds up when health comes back, and hands off to attemptKill,
 * which then waits through a dying window and re-arms through resurrect if the target revives. The
 * state is static and shared: two weak maps keyed by entity, capped log counters, and a cached
 * reflective removal-reason field.
 */
package com.weldelio.combat;

import com.weldelio.EchoConfig;
import com.weldelio.util.EonLog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.StandardOpenOption;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;

/**
 * Registered on the Forge bus so the static onServerTick handler receives server tick events; the
 * private constructor leaves the class as a holder of static state only.
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class Eradication {
    private Eradication() {}

    public static final String EON_C84_ERADICATION = "EONC177ERADICATION";

    /**
     * cacheValue and cacheLeft let previousOn reuse one config read across many calls, firstLog
     * limits the mode line to a single output, and tickCounter counts END-phase server ticks for
     * the heartbeat.
     */
    private static boolean cacheValue = false;
    private static int cacheLeft = 0;
    private static boolean firstLog = true;
    private static long tickCounter = 0L;

    /**
     * When non-null, this override wins over both EonCodeStrength in on() and the config in
     * previousOn(); null restores the normal lookups.
     */
    private static Boolean RUNTIME = null;

    public static void setRuntime(Boolean v) { RUNTIME = v; }

    /**
     * Asks EonCodeStrength on every call unless the override is set; any exception is logged
     * through swallow and reads as off.
     */
    public static boolean on() {
        if (RUNTIME != null) return RUNTIME;
        try { return EonCodeStrength.isEradication(); }
        catch (Exception ex) { EonLog.swallow("Eradication#19", ex); return false; }
    }

    /**
     * Re-reads the config only once per 101 calls: the first call reads and sets cacheLeft to 100,
     * the next 100 calls count it down to 0 and return the cached value, and the 102nd reads
     * again. A failed read caches false for the same span.
     */
    public static boolean previousOn() {
        if (RUNTIME != null) return RUNTIME;
        if (cacheLeft > 0) { cacheLeft--; return cacheValue; }
        try {
            cacheValue = EchoConfig.ERADICATION_MODE.get();
            if (firstLog) {
                firstLog = false;
                diag("[EoN-C91] eradication mode = " + cacheValue);
            }
        } catch (Throwable ignored) {
            cacheValue = false;
        }
        cacheLeft = 100;
        return cacheValue;
    }

    /**
     * Per-category counters that cap how many diagnostic lines each event type may emit; atomic so
     * concurrent callers still get distinct counts.
     */
    private static final java.util.concurrent.atomic.AtomicInteger DIAG_LOGS = new java.util.concurrent.atomic.AtomicInteger();
    private static final java.util.concurrent.atomic.AtomicInteger BREACH_LOGS = new java.util.concurrent.atomic.AtomicInteger();
    private static final java.util.concurrent.atomic.AtomicInteger RESTORE_LOGS = new java.util.concurrent.atomic.AtomicInteger();
    private static final java.util.concurrent.atomic.AtomicInteger KILL_LOGS = new java.util.concurrent.atomic.AtomicInteger();
    private static final java.util.concurrent.atomic.AtomicInteger AEGIS_REFRESH_LOGS = new java.util.concurrent.atomic.AtomicInteger();
    private static final java.util.concurrent.atomic.AtomicInteger AEGIS_REFLECT_LOGS = new java.util.concurrent.atomic.AtomicInteger();

    public static void log(String msg){diag(msg);}

    /**
     * Null messages are dropped before counting; after 15000 counted calls nothing more is written
     * anywhere. Each accepted line goes to EonLog.debug and, only while EonDiagLog is enabled, is
     * appended to logs/eon_c91.log under the working directory, creating the folder and file if
     * needed. Write errors are swallowed, so logging never throws to the caller.
     */
    public static void diag(String msg) {
        if (msg == null) return;
        if (DIAG_LOGS.incrementAndGet() > 15000) return;
        EonLog.debug("Eradication", msg);
        try {
            if (!com.weldelio.util.EonDiagLog.enabled()) return;
            java.io.File f = new java.io.File("logs/eon_c91.log");
            java.io.File p = f.getParentFile();
            if (p != null && !p.exists()) p.mkdirs();
            String line = "[" + java.time.LocalTime.now() + "] " + msg + System.lineSeparator();
            java.nio.file.Files.write(f.toPath(), line.getBytes(java.nio.charset.StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (Exception ignored) { EonLog.swallow("Eradication#18", ignored); };
    }

    /**
     * SANCTIONS maps an entity to the last tick its sanction holds; DRAINS holds each entity's
     * running drain. Both are weak-keyed, so an entity that is no longer referenced elsewhere
     * drops out without explicit removal.
     */
    private static final Map<LivingEntity, Long> SANCTIONS = new WeakHashMap<>();
    private static final Map<LivingEntity, Drain> DRAINS = new WeakHashMap<>();

    /**
     * Tolerance for every health comparison here, so readings within 0.01 of a target count as
     * reached.
     */
    private static final float EPS = 0.01f;
    private static final int DRAIN_MAX_TICKS = 1200;

    /**
     * Limits for the kill loop: at most 36 counted attempts per drain, 20 ticks between them, step
     * growth stopped at 1e9, and the removal fallback needing at least 12 attempts and 8 revivals.
     */
    private static final int   MAX_KILL_ATTEMPTS = 36;
    private static final int   KILL_COOLDOWN     = 20;
    private static final float STEP_CAP          = 1e9f;
    private static final int   CESSATION_MIN_ATTEMPTS = 12;
    private static final int   CESSATION_MIN_REVIVES  = 8;

    /**
     * Marks the entity until 60 ticks past the current level time; a repeat call resets the window
     * from the new time rather than adding to it.
     */
    public static void sanction(LivingEntity entity) {
        if (entity == null) return;
        long now = 0L;
        now = entity.m_9236_().m_46467_();
        SANCTIONS.put(entity, now + 60L);
    }

    /**
     * The window is inclusive: sanctioned at tick 1000 means true through 1060 and false from
     * 1061, when the stale entry is also removed.
     */
    public static boolean isSanctioned(LivingEntity entity) {
        if (entity == null) return false;
        Long until = SANCTIONS.get(entity);
        if (until == null) return false;
        long now = 0L;
        now = entity.m_9236_().m_46467_();
        if (now <= until) return true;
        SANCTIONS.remove(entity);
        return false;
    }

    public static void clearSanction(LivingEntity entity) {
        if (entity != null) SANCTIONS.remove(entity);
    }

    /**
     * Cached lookup result; the tried flag makes the search run once even if it found nothing, so
     * a null result is also cached.
     */
    private static Field removalField = null;
    private static boolean removalFieldTried = false;

    /**
     * Drain progress for one entity, living only in DRAINS and mutated only by the tick path and
     * scheduleDrain.
     */
    private static final class Drain {
        /**
         * Upper bound that remaining is clamped to; never below EPS.
         */
        float        goal;
        /**
         * Health still to be taken; grows when health comes back and shrinks by each measured
         * drop.
         */
        float        remaining;
        /**
         * Amount microBurst tries to remove per tick; grows as 2s+1 on restore or no progress, up
         * to STEP_CAP.
         */
        float        step;
        /**
         * Level time after which the drain is dropped; only ever moved later.
         */
        long         deadline;
        int          restoreTicks;
        int          zeroStreak;
        /**
         * Consecutive ticks where microBurst removed nothing.
         */
        int          noProg;
        /**
         * Counted kill attempts; attempts that EonForce reports as forced do not add to it.
         */
        int          attempts;
        int          killCooldown;
        /**
         * Ticks left in the post-kill watch window; while positive, tickDrain only checks for
         * removal or revival.
         */
        int          dyingWait;
        int          revivals;
        /**
         * Once true the drain stops chipping and only calls attemptKill; set by a lethal schedule
         * or by resurrect.
         */
        boolean      exec;
        boolean      lethal;
        /**
         * Reading after the previous tick's burst; -1 means no tick has run yet, which disables
         * the restore check.
         */
        float        lastAfter = -1f;
        DamageSource source;
    }

    /**
     * Reads m_21223_(), turning negative values into 0 and any throw into 0.
     */
    private static float probe(LivingEntity target) {
        try {
            float reported = target.m_21223_();
            return reported < 0f ? 0f : reported;
        } catch (Throwable ignored) { return 0f; }
    }

    /**
     * Uses -1 to signal a failed read so truth can fall back; any negative ForceHealth reading
     * also falls back.
     */
    private static float dataProbe(LivingEntity target) {
        try { return ForceHealth.read(target); }
        catch (Throwable ignored) { return -1f; }
    }

    /**
     * Prefers the ForceHealth reading when it is zero or above, otherwise the clamped probe value.
     */
    private static float truth(LivingEntity target) {
        float d = dataProbe(target);
        if (d >= 0f) return d;
        return probe(target);
    }

    /**
     * Example with want 10: a reading of 10.005 counts as done, 10.02 does not.
     */
    private static boolean done(float nowHp, float want) {
        return nowHp <= want + EPS;
    }

    /**
     * True for NaN, infinite, at least one million, or at least 50 times m_21233_(). When that
     * value is 0.001 or less, 20 is used, so the threshold becomes 1000; with 40 it is 2000.
     */
    public static boolean isClearAmount(LivingEntity target, float amount) {
        if (Float.isNaN(amount))      return true;
        if (Float.isInfinite(amount)) return true;
        if (amount >= 1e6f) return true;
        float max = 20f;
        float m = target.m_21233_();
        if (m > 0.001f) max = m;
        if (amount >= max * 50f) return true;
        return false;
    }

    /**
     * Clamps the value to m_21233_() when that is positive, then raises it to at least 1, so a
     * maximum below 1 still yields 1. ForceHealth.write is tried only when m_21223_() stays more
     * than EPS below the value after m_21153_.
     */
    public static void capRestoreGuarded(LivingEntity entity, float hp, String why) {
        try {
            float v = hp;
            float max = entity.m_21233_();
            if (max > 0.001f && v > max) v = max;
            if (v < 1.0f) v = 1.0f;
            entity.m_21153_(v);
            try { if (entity.m_21223_() + EPS < v) ForceHealth.write(entity, v); } catch (Exception ignored) { EonLog.swallow("Eradication#16", ignored); }
            clearDeadFlag(entity);
            entity.f_20916_      = 0;
            entity.f_19802_      = Math.max(entity.f_19802_, 10);
            gateSpark(entity);
        } catch (Exception ignored) { EonLog.swallow("Eradication#17", ignored); }
    }

    /**
     * Forwards only while EonCodeStrength reports eradication; an exception there is logged and
     * nothing is restored.
     */
    public static void fullRestoreGuarded(LivingEntity entity, String why) {
        try {
            if (!EonCodeStrength.isEradication()) return;
        } catch (Exception ex) { EonLog.swallow("Eradication#15", ex); return; }
        fullRestore(entity, why);
    }

    public static void fullRestore(LivingEntity entity, String why) {
    }

    /**
     * Returns early for a missing or identical pair, an attacker whose level reports m_5776_(), an
     * attacker failing m_6084_(), or a void creature. The amount is clamped to 5–300, so 2 becomes
     * 5 and 1000 becomes 300.
     */
    public static void reflectAt(LivingEntity victim, LivingEntity attacker,
                                 float amount, String why) {
        if (victim == null || attacker == null)        return;
        if (victim == attacker)                        return;
        if (attacker.m_9236_().m_5776_())               return;
        if (!attacker.m_6084_())                        return;
        if (VoidCreature.isVoid(attacker))            return;

        float amt = amount;
        if (amt < 5.0f)   amt = 5.0f;
        if (amt > 300.0f) amt = 300.0f;

        com.weldelio.util.vx.TrueDamageEntry.applyFrom(victim, attacker, amt);

        // Knock the attacker back horizontally, away from the victim.
        double dx = attacker.m_20185_() - victim.m_20185_();
        double dz = attacker.m_20189_() - victim.m_20189_();
        double len = Math.sqrt(dx * dx + dz * dz);
        // With both entities at the same horizontal spot there is no direction, so the push goes
        // along +x; for dx 3, dz 4 the length is 5 and the push is (0.72, 0.35, 0.96).
        if (len < 0.001D) { dx = 1.0D; dz = 0.0D; len = 1.0D; }
        attacker.m_5997_(dx / len * 1.20D, 0.35D, dz / len * 1.20D);
        attacker.f_19864_ = true;

        // Particles are spawned only on a server level; the sound call runs on any level.
        if (victim.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_235898_,
                    victim.m_20185_(), victim.m_20186_() + victim.m_20206_() * 0.5D, victim.m_20189_(),
                    30, 0.6, 0.6, 0.6, 0.030);
            sl.m_8767_(ParticleTypes.f_123808_,
                    attacker.m_20185_(), attacker.m_20186_() + attacker.m_20206_() * 0.6D, attacker.m_20189_(),
                    24, 0.4, 0.4, 0.4, 0.060);
        }
        victim.m_9236_().m_6263_(null, victim.m_20185_(), victim.m_20186_(), victim.m_20189_(),
                SoundEvents.f_12346_, victim.m_5720_(), 1.0f, 0.7f);

        // The first 120 reflects log full class names; after that only every 50th is logged, such
        // as numbers 150 and 200.
        int r = AEGIS_REFLECT_LOGS.incrementAndGet();
        if (r <= 120) {
            diag("[EoN-C91] aegis-reflect cls=" + victim.getClass().getName()
                    + " atk=" + attacker.getClass().getName()
                    + " amt=" + amt + " why=" + why);
        } else if (r % 50 == 0) {
            diag("[EoN-C91] aegis-reflect# n=" + r + " amt=" + amt + " why=" + why);
        }
    }

    /**
     * Looks the field up by name through Forge's reflection helper first, then falls back to the
     * first declared Entity field whose type name contains RemovalReason.
     */
    private static Field removalField() {
        if (removalFieldTried) return removalField;
        removalFieldTried = true;
        try {
            Field f = ObfuscationReflectionHelper.findField(Entity.class, "removalReason");
            if (f != null) { f.setAccessible(true); removalField = f; return removalField; }
        } catch (Exception ignored) { EonLog.swallow("Eradication#13", ignored); }
        try {
            for (Field f : Entity.class.getDeclaredFields()) {
                String tn = f.getType().getName();
                if (tn.contains("RemovalReason")) { f.setAccessible(true); removalField = f; break; }
            }
        } catch (Exception ignored) { EonLog.swallow("Eradication#12", ignored); }
        return removalField;
    }

    /**
     * Returns "?" when there is no entity, no field or a failed read, and the text "null" when the
     * field is unset.
     */
    public static String removalReasonName(Entity entity) {
        if (entity == null) return "?";
        Field f = removalField();
        if (f == null) return "?";
        try { Object v = f.get(entity); return v == null ? "null" : String.valueOf(v); }
        catch (Throwable ignored) { return "?"; }
    }

    /**
     * Returns true only when the write of null succeeded.
     */
    public static boolean clearRemovalReason(Entity entity) {
        if (entity == null) return false;
        Field f = removalField();
        if (f == null) return false;
        try { f.set(entity, null); return true; }
        catch (Exception ignored) { EonLog.swallow("Eradication#11", ignored); return false; }
    }

    /**
     * Only players are exempt, and only when m_7500_() or m_5833_() is true.
     */
    private static boolean isCreativeSafe(LivingEntity e) {
        if (e instanceof Player p) {
            return p.m_7500_() || p.m_5833_();
        }
        return false;
    }

    /**
     * Skips non-positive amounts, levels reporting m_5776_(), entities that are already removed
     * and exempt players. A null source becomes the m_287172_() source.
     */
    public static void breach(LivingEntity target, float amount, DamageSource source) {
        if (target == null || amount <= 0) return;
        if (target.m_9236_().m_5776_()) return;
        if (target.m_213877_()) return;
        if (isCreativeSafe(target)) return;

        DamageSource src = (source == null) ? target.m_269291_().m_287172_() : source;
        // begin and end bracket all work, and end sits in finally so it also runs on the early
        // returns.
        EonTrueTag.begin(amount);
        try {
            float before = com.weldelio.util.vx.TrueDamageEntry.truth(target);
            // Example: health 30 and amount 12 give want 18 and the non-lethal path; amount 40
            // gives want -10 and the kill path.
            if (before <= 0.0f) return;

            float want = before - amount;
            if (want > 0.0f) {
            EonLedger.set(target, want);
            float cur = com.weldelio.util.vx.TrueDamageEntry.truth(target);
            // m_21153_ is used only to lower health, never to raise it toward want.
            if (want < cur) target.m_21153_(want);
            com.weldelio.util.vx.TrueDamageEntry.authorize(target, want);
            float afterHp = com.weldelio.util.vx.TrueDamageEntry.truth(target);
            // Escalates only when authorize left health more than EPS above want: first a
            // reflective write, then the ledger is set again if even that did not hold.
            if (afterHp > want + EPS) {
                com.weldelio.util.vx.TrueDamageEntry.writeHealthReflect(target, want);
                if (com.weldelio.util.vx.TrueDamageEntry.truth(target) > want + EPS) {
                    EonLedger.set(target, want);
                }
            }
                // Reports what was actually removed, measured again after all writes and never
                // negative.
                com.weldelio.util.vx.Vt5.notePiercing(target,
                        Math.max(0f, before - com.weldelio.util.vx.TrueDamageEntry.truth(target)));
                return;
            }

        // The lethal path zeros the ledger before EonKill runs.
        EonLedger.set(target, 0f);

            EonKill.killOnce(target, src);
            com.weldelio.util.vx.Vt5.notePiercing(target,
                    Math.max(0f, before - com.weldelio.util.vx.TrueDamageEntry.truth(target)));
        } finally {
            EonTrueTag.end();
        }
    }

    /**
     * Ticks a drain may live past its last scheduling, and the number of write rounds microBurst
     * tries each tick.
     */
    private static final int   DRAIN_LIFETIME_TICKS = 1200;
    private static final int   MICRO_BURST_ROUNDS   = 8;

    /**
     * A new drain starts with step max(0.5, goal/4), so goal 40 gives 10 and goal 1 gives 0.5, and
     * with exec equal to lethal. Merging only adds to remaining, extends the deadline, swaps in a
     * non-null source and sets lethal, never clears it.
     */
    private static void scheduleDrain(LivingEntity target, DamageSource src,
                                      float deficit, boolean lethal, float goalInit) {
        Drain d = DRAINS.get(target);
        long now = 0L;
        now = target.m_9236_().m_46467_();

        if (d == null) {
            d = new Drain();
            d.lethal    = lethal;
            d.exec      = lethal;
            d.goal      = Math.max(goalInit, EPS);
            d.remaining = Math.max(deficit, 0f);
            d.step      = Math.max(0.5f, d.goal * 0.25f);
            d.deadline  = now + DRAIN_LIFETIME_TICKS;
            d.source    = src;
            DRAINS.put(target, d);
        } else {
            d.remaining += Math.max(deficit, 0f);
            // Uses the old goal, because the raise comes later: goal 20, remaining 15, deficit 10
            // and goalInit 50 leave remaining 20 and goal 50.
            if (d.remaining > d.goal) d.remaining = d.goal;
            long dl = now + DRAIN_LIFETIME_TICKS; if (dl > d.deadline) d.deadline = dl;
            if (src != null) d.source = src;
            if (lethal) { d.lethal = true; d.exec = true; }
            if (goalInit > d.goal) d.goal = goalInit;
        }
    }

    /**
     * Acts only on the END phase. Every 600th tick logs a heartbeat, even with no drains.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (++tickCounter % 600L == 0L) {
            diag("[EoN-C91] heart mode=" + on()
                    + " drains=" + DRAINS.size() + " sanct=" + SANCTIONS.size());
        }
        if (DRAINS.isEmpty()) return;

        // Removals go through the iterator, including the one passed to tickDrain, because
        // removing through the map while iterating would throw ConcurrentModificationException.
        Iterator<Map.Entry<LivingEntity, Drain>> it = DRAINS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<LivingEntity, Drain> entry = it.next();
            LivingEntity target = entry.getKey();
            Drain d = entry.getValue();
            if (target == null || target.m_213877_()) { it.remove(); continue; }
            tickDrain(target, d, it);
        }
    }

    /**
     * Checks run in a fixed order: the dying watch, then removal or deadline, then exec mode, then
     * zero health, then restore detection and chipping, and last the finisher and completion
     * checks.
     */
    private static void tickDrain(LivingEntity target, Drain d,
                                  Iterator<Map.Entry<LivingEntity, Drain>> it) {
        long now = 0L;
        now = target.m_9236_().m_46467_();

        // The watch counts down every tick and always ends the tick. Removal finishes the drain;
        // health above EPS counts as a revival, with rescue clearing a dying state first so
        // resurrect can re-arm. Health at or below EPS just keeps waiting.
        if (d.dyingWait > 0) {
            d.dyingWait--;
            if (target.m_213877_()) {
                it.remove();
                int kk = KILL_LOGS.incrementAndGet();
                if (kk <= 200)
                    diag("[EoN-C91] kill-done cls=" + target.getClass().getName()
                            + " attempts=" + d.attempts + " revivals=" + d.revivals);
                return;
            }
            float hpNow = truth(target);
            if (hpNow > EPS) {
        if (target.m_21224_()) rescue(target, hpNow, "dying");
        if (!target.m_21224_()) resurrect(target, d, it);
        return;
            }
            return;
        }
        if (target.m_213877_()) { it.remove(); return; }
        // Strict comparison, so the drain still runs on the deadline tick itself.
        if (now > d.deadline) {
            it.remove();
            diag("[EoN-C91] drain-timeout cls=" + target.getClass().getName()
                    + " remain=" + d.remaining + " restore=" + d.restoreTicks
                    + " attempts=" + d.attempts + " revivals=" + d.revivals);
            return;
        }
        // While m_6084_() is false, only the checks above run, so the cooldown does not count down
        // either.
        if (!target.m_6084_()) return;
        if (d.killCooldown > 0) d.killCooldown--;

        // Exec drains never chip again; they call attemptKill whenever the cooldown is out, until
        // 36 counted attempts have been made.
        if (d.exec) {
            if (d.attempts >= MAX_KILL_ATTEMPTS) {
                it.remove();
                diag("[EoN-C91] erosion-blocked cls=" + target.getClass().getName()
                        + " attempts=" + d.attempts + " revivals=" + d.revivals + " reason=revives");
                return;
            }
            if (d.killCooldown <= 0) attemptKill(target, d);
            return;
        }

        float before = truth(target);
        if (before <= EPS) {
            if (d.attempts >= MAX_KILL_ATTEMPTS) {
                it.remove();
                diag("[EoN-C91] erosion-blocked cls=" + target.getClass().getName()
                        + " attempts=" + d.attempts + " reason=zero");
                return;
            }
            if (d.killCooldown <= 0) attemptKill(target, d);
            return;
        }
        // Health went back up since the last tick: count the restore and escalate the step.
        if (d.lastAfter >= 0f && before > d.lastAfter + EPS) {
            // Example: lastAfter 10 and before 16 add 6 to remaining, capped at goal, and raise
            // step from 4 to 9.
            float back = before - d.lastAfter;
            d.restoreTicks++;
            d.remaining += back;
            if (d.remaining > d.goal) d.remaining = d.goal;
            d.step = Math.min(d.step * 2.0f + 1.0f, STEP_CAP);
            int rr = RESTORE_LOGS.incrementAndGet();
            if (rr <= 200)
                diag("[EoN-C91] restore +" + back + " cls=" + target.getClass().getName()
                        + " step=" + d.step + " n=" + d.restoreTicks);
        }

        // Floors the burst at 0.5 even if step was scheduled smaller.
        float step = d.step < 0.5f ? 0.5f : d.step;
        // microBurst returns the lowest reading it saw, so a rise later in the same tick is caught
        // by the restore check on the next tick.
        float after = microBurst(target, d.source, step, MICRO_BURST_ROUNDS);
        float removed = before - after;
        if (removed > EPS) {
            d.remaining -= removed;
            if (d.remaining < 0f) d.remaining = 0f;
            d.noProg = 0;
            // Progress renews the 60-tick sanction and resets the no-progress streak.
            sanction(target);
            com.weldelio.util.vx.Vt5.notePiercing(target, removed);
            target.f_20916_ = Math.max(target.f_20916_, 8);
        } else {
            d.noProg++;
            // Failed ticks grow step as 2s+1; from 10 it takes 27 such increases to pass 0.9 ×
            // STEP_CAP, the finisher threshold below.
            d.step = Math.min(d.step * 2.0f + 1.0f, STEP_CAP);
        }
        d.lastAfter = after;

        if (after <= EPS) d.zeroStreak++; else d.zeroStreak = 0;
        // A single tick ending at or below EPS is enough to go to a kill attempt.
        if (d.zeroStreak >= 1) {
            if (d.attempts >= MAX_KILL_ATTEMPTS) {
                it.remove();
                diag("[EoN-C91] erosion-blocked cls=" + target.getClass().getName()
                        + " attempts=" + d.attempts + " reason=zero2");
                return;
            }
            if (d.killCooldown <= 0) attemptKill(target, d);
            return;
        }
        boolean wantFinisher = false;
        // Both finisher triggers need step near its cap (at least 9e8), plus either three restores
        // or five ticks without progress.
        if (d.restoreTicks >= 3 && d.step >= STEP_CAP * 0.9f) wantFinisher = true;
        if (d.noProg >= 5 && d.step >= STEP_CAP * 0.9f) wantFinisher = true;
        if (wantFinisher && d.killCooldown <= 0) {
            if (d.attempts >= MAX_KILL_ATTEMPTS) {
                it.remove();
                diag("[EoN-C91] erosion-blocked cls=" + target.getClass().getName()
                        + " attempts=" + d.attempts + " reason=finisher");
                return;
            }
            attemptKill(target, d);
            return;
        }

        // Completion only drops the drain; it does not kill the entity.
        if (d.remaining <= EPS) {
            it.remove();
            int kk = KILL_LOGS.incrementAndGet();
            if (kk <= 200)
                diag("[EoN-C91] drain-complete cls=" + target.getClass().getName()
                        + " restores=" + d.restoreTicks);
        }
    }

    /**
     * Counts the revival and switches the drain to exec mode before the attempt-limit check, so
     * even a blocked drain records the revival.
     */
    private static void resurrect(LivingEntity target, Drain d,
                                   Iterator<Map.Entry<LivingEntity, Drain>> it) {
        d.revivals++;
        d.exec = true;
        if (d.attempts >= MAX_KILL_ATTEMPTS) {
            it.remove();
            diag("[EoN-C91] erosion-blocked cls=" + target.getClass().getName()
                    + " attempts=" + d.attempts + " revivals=" + d.revivals + " reason=revives");
            return;
        }
        long now = 0L;
        now = target.m_9236_().m_46467_();
        long nd = now + DRAIN_LIFETIME_TICKS;
    if (nd > d.deadline) d.deadline = nd;
        d.dyingWait = 0;
        // From the sixth revival on, the gap before the next attempt shrinks from 30 ticks to 12;
        // the streak is logged once, at exactly 8.
        d.killCooldown = (d.revivals >= 6) ? 12 : 30;
        if (d.revivals == 8)
            diag("[EoN-C91] revive-streak cls=" + target.getClass().getName()
                    + " revivals=" + d.revivals + " attempts=" + d.attempts);
        int kk = KILL_LOGS.incrementAndGet();
        if (kk <= 200)
            diag("[EoN-C91] resurrect cls=" + target.getClass().getName()
                    + " attempts=" + d.attempts + " revivals=" + d.revivals + " hp=" + truth(target));
    }

    /**
     * A forced terminate opens a 20-tick watch without counting an attempt. Otherwise the attempt
     * is counted, the 20-tick cooldown starts and a 40-tick watch opens. Callers in tickDrain
     * always pass a drain.
     */
    private static void attemptKill(LivingEntity target, Drain d) {
        boolean forced = EonForce.forceTerminate(
                target, d == null ? null : d.source, "exec");
        if (forced) {
            if (d != null) d.dyingWait = 20;
            int kk = KILL_LOGS.incrementAndGet();
            if (kk <= 200)
                diag("[EoN-C91] exec true-remove cls=" + target.getClass().getName());
            return;
        }

        d.attempts++;
        d.killCooldown = KILL_COOLDOWN;
        d.dyingWait = 40;

        sanction(target);
        finisherFx(target);
        target.f_19802_ = 0;
        target.f_20916_ = 0;
        if (!(target instanceof Player) && target.m_20147_()) target.m_20331_(false);

        // Zeroing rounds grow with persistence: 16, then 24 from the fourth attempt and 32 from
        // the eighth. The loop stops once health reads at or below EPS.
        int rounds = 16;
        if (d.attempts >= 4) rounds = 24;
        if (d.attempts >= 8) rounds = 32;
        for (int i = 0; i < rounds; i++) {
            float cur = truth(target);
            if (cur <= EPS) break;
            try { ForceHealth.write(target, 0f); } catch (Exception ignored) { EonLog.swallow("Eradication#10", ignored); }
            target.m_21153_(0f);
        }

        // The hit is one million per attempt or 100 times m_21233_(), whichever is larger, kept
        // within 1000 to 1e9: attempt 3 with 40 gives 3e6, and 2e7 gives the 1e9 cap.
        float strike = 1_000_000f * d.attempts;
        float mh = target.m_21233_();
        if (mh * 100f > strike) strike = mh * 100f;
        if (strike > 1_000_000_000f) strike = 1_000_000_000f;
        if (strike < 1_000f) strike = 1_000f;

        // Rotate the damage source between attempts.
        int mode = (d.attempts - 1) % 3;
        // Attempts 1, 4, 7 use mode 0 (the stored source), 2, 5, 8 use mode 1, and 3, 6, 9 use
        // mode 2.
        DamageSource source2 = vehicle(target, d, mode);

        target.f_19802_ = 0;
        target.f_20916_ = 0;
        target.m_6469_(source2, strike);

        try { ForceHealth.write(target, 0f); } catch (Exception ignored) { EonLog.swallow("Eradication#9", ignored); }
        target.m_21153_(0f);
        // m_6667_ runs only if the target still passes m_6084_() and does not report m_21224_()
        // after health was zeroed.
        if (target.m_6084_() && !target.m_21224_()) {
            target.m_6667_(source2);
        }

        // Forced removal is reserved for non-players that are not yet removed and have reached 8
        // revivals and 12 attempts.
        boolean cess = false;
        if (!(target instanceof Player)
                && d.revivals >= CESSATION_MIN_REVIVES
                && d.attempts >= CESSATION_MIN_ATTEMPTS
                && !target.m_213877_()) {
            EonForce.trueRemoveGuarded(
                    target, Entity.RemovalReason.KILLED);
            cess = true;
        }
        if (cess) {
            diag("[EoN-C91] cessation cls=" + target.getClass().getName()
                    + " attempts=" + d.attempts + " revivals=" + d.revivals);
        }

        int kk = KILL_LOGS.incrementAndGet();
        if (kk <= 200) {
            diag("[EoN-C91] kill-attempt#" + d.attempts
                    + " cls=" + target.getClass().getName()
                    + " zeroStreak=" + d.zeroStreak
                    + " restore=" + d.restoreTicks
                    + " revivals=" + d.revivals
                    + " strike=" + strike + " src=" + mode
                    + " cess=" + cess);
        }
    }

    /**
     * Modes 1 and 2 take fixed sources from m_269291_(); any other mode uses the drain's source,
     * falling back to m_287172_() when that is null.
     */
    private static DamageSource vehicle(LivingEntity target, Drain d, int mode) {
        if (mode == 1) return target.m_269291_().m_287172_();
        if (mode == 2) return target.m_269291_().m_269341_();
        DamageSource s = (d != null) ? d.source : null;
        if (s == null) s = target.m_269291_().m_287172_();
        return s;
    }

    /**
     * Aims for want = max(before − step, 0); before 30 and step 10 aim at 20. Each round tries a
     * ForceHealth write, then m_21153_ with the ledger, stopping once a reading is within EPS. If
     * no round reached it, one m_6469_ hit of at least 0.05 covers the gap; EonForce is the last
     * resort, and a negative return from it is ignored.
     */
    private static float microBurst(LivingEntity target, DamageSource src,
                                    float step, int rounds) {
        float before = truth(target);
        float want = Math.max(before - step, 0f);
        float best = before;
        boolean ok = false;

        for (int i = 0; i < rounds; i++) {
            try { ForceHealth.write(target, want); } catch (Exception ignored) { EonLog.swallow("Eradication#8", ignored); }
            float now = truth(target);
            if (now < best) best = now;
            if (done(now, want)) { ok = true; break; }

            target.m_21153_(want);
            EonLedger.set(target, want);
            now = truth(target);
            if (now < best) best = now;
            if (done(now, want)) { ok = true; break; }
        }

        if (!ok) {
            target.f_19802_ = 0;
            target.f_20916_ = 0;
            if (!(target instanceof Player) && target.m_20147_())
                target.m_20331_(false);
            float gap = Math.max(truth(target) - want, 0.05f);
            target.m_6469_(src, gap);
            float last = truth(target);
            if (last < best) best = last;
        }
        if (!done(best, want)) {
            float forcedHealth = EonForce.forceSetHealthReturn(target, want);
            if (forcedHealth >= 0.0f && forcedHealth < best) best = forcedHealth;
        }
        // Returns the lowest reading seen, not the final health.
        return best;
    }

    /**
     * Health is at least 0.5. For any reason other than "dying", it is also raised to 5% of
     * m_21233_(): health 1 with 40 becomes 2 and is marked floored. A null reason skips that
     * raise.
     */
    public static void rescue(LivingEntity entity, float health, String why) {
        if (entity == null) return;
        if (entity.m_9236_().m_5776_()) return;
        if (entity.m_213877_()) return;
        float hp = (health < 0.5f) ? 0.5f : health;
        boolean floored = false;
        if (why != null && !why.equals("dying")) {
            float mh = entity.m_21233_();
            float f = mh * 0.05f;
            if (f > hp) { hp = f; floored = true; }
        }
        boolean wasDying = false;
        wasDying = entity.m_21224_();
    entity.m_21153_(hp);
        // Only an entity that was dying has its dead flag and deathTime cleared, gets health set
        // again and is logged.
        if (wasDying) {
            boolean cleared = clearDeadFlag(entity);
            try {
                Field deathTimeField = findFieldX(LivingEntity.class, "deathTime");
                if (deathTimeField != null) { deathTimeField.setAccessible(true); deathTimeField.setInt(entity, 0); }
            } catch (Exception ignored) { EonLog.swallow("Eradication#7", ignored); }
            entity.f_20916_ = 0;
            entity.m_21153_(hp);
            boolean stillDying = false;
            stillDying = entity.m_21224_();
            diag("[EoN-C91] rescue(" + why + ") " + entity.getClass().getName()
                    + " hp=" + hp + " floor=" + floored + " cleared=" + cleared + " dying=" + stillDying);
        }
    }

    /**
     * Tries the reflection helper by name, then the class's own declared field, then each
     * superclass up to Object; returns null if none match.
     */
    private static Field findFieldX(Class<?> clazz, String devName) {
        Field f = ObfuscationReflectionHelper.findField(clazz, devName);
        if (f != null) return f;
        try {
            Field f1 = clazz.getDeclaredField(devName);
            if (f1 != null) return f1;
        } catch (Exception ignored) { EonLog.swallow("Eradication#6", ignored); }
        try {
            Class<?> c = clazz.getSuperclass();
            while (c != null && c != Object.class) {
                try { Field f1 = c.getDeclaredField(devName); return f1; }
                catch (Exception ignored) { EonLog.swallow("Eradication#4", ignored); }
                c = c.getSuperclass();
            }
        } catch (Exception ignored) { EonLog.swallow("Eradication#5", ignored); }
        return null;
    }

    /**
     * Uses a field named dead when one is found; otherwise scans for it as below.
     */
    private static boolean clearDeadFlag(LivingEntity entity) {
        try {
            Field fd = findFieldX(LivingEntity.class, "dead");
            if (fd == null) fd = findFieldX(Entity.class, "dead");
            if (fd != null) { fd.setAccessible(true); fd.setBoolean(entity, false); return true; }
        } catch (Exception ignored) { EonLog.swallow("Eradication#3", ignored); }
        // Fallback: flip each set instance boolean and keep the change only if the entity stops reporting dead.
        try {
            // The scan starts at LivingEntity and walks upward through Entity. A throw from
            // m_21224_() counts as still dying, and that field is
            // restored.
            for (Class<?> c = LivingEntity.class; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field boolField : c.getDeclaredFields()) {
                    if (boolField.getType() != boolean.class) continue;
                    if (Modifier.isStatic(boolField.getModifiers())) continue;
                    try {
                        boolField.setAccessible(true);
                        // Only fields that are currently true are tried, and each is set back
                        // unless clearing it ends the dying state, so at most one field stays
                        // changed.
                        if (boolField.getBoolean(entity)) {
                            boolField.setBoolean(entity, false);
                            boolean still = false;
                            try { still = entity.m_21224_(); } catch (Throwable ignored) { still = true; }
                            if (!still) return true;
                            boolField.setBoolean(entity, true);
                        }
                    } catch (Exception ignored) { EonLog.swallow("Eradication#1", ignored); }
                }
            }
            return false;
        } catch (Exception ignored) { EonLog.swallow("Eradication#2", ignored); return false; }
    }

    /**
     * Server-only burst of 24 particles at mid-height; it does nothing on other levels.
     */
    public static void finisherFx(LivingEntity target) {
        if (target == null) return;
        if (target.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_235898_,
                    target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5,
                    target.m_20189_(), 24, 0.5, 0.6, 0.5, 0.020);
        }
    }

    /**
     * Server-only burst of 16 particles at 60% of height, spawned after capRestoreGuarded restores
     * health.
     */
    public static void gateSpark(LivingEntity entity) {
        if (entity == null) return;
        if (entity.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123808_,
                    entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.6,
                    entity.m_20189_(), 16, 0.4, 0.4, 0.4, 0.05);
        }
    }
}
