/*
 * Lowers entity health directly by a fixed amount instead of going through normal damage handling,
 * then follows up until the lowered value sticks. strike works out the wanted health from a
 * resistance multiplier and tries a chain of writes through HealthStore and HealthLedger. If those
 * fail, it steps health down in pump and defers the rest to per-tick jobs. Non-living entities are
 * removed through voidOut instead. onServerTick drives three shared maps: TRACES watch a struck
 * entity for a few ticks, HOLDS press health back down when it rises again, and JOBS keep lowering
 * it for up to DEFER_TICKS ticks. A thread-local depth counter marks writes made from here, and
 * the LETHAL flag gates the removal and kill steps in voidOut, escalate, finish and dieOnly.
 */
package com.weldelio.util.vx;

import com.weldelio.combat.EonEntityBan;
import com.weldelio.combat.EonGhostSweep;
import com.weldelio.combat.EonHardRemove;
import com.weldelio.combat.VoidBuffs;
import com.weldelio.combat.VoidTombstone;
import com.weldelio.combat.neodmg.EonDeadMark;
import com.weldelio.combat.neodmg.EonGuarded;
import com.weldelio.combat.neodmg.HealthProbe;
import com.weldelio.combat.neodmg.HealthStore;
import com.weldelio.util.EonLog;

import java.lang.ref.WeakReference;
import java.util.UUID;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;

public final class Vy2 {

    private Vy2() {
    }

    /**
     * Per-thread nesting count of begin/end pairs; active() is true while the current thread is
     * inside at least one pair.
     */
    private static final ThreadLocal<Integer> DEPTH = ThreadLocal.withInitial(() -> 0);

    public static boolean active() {
        return DEPTH.get() > 0;
    }

    /**
     * Volatile, so a value set through setLethal is seen by the server thread. When false, health
     * is still lowered, but voidOut, escalate, finish and dieOnly return without removing or
     * killing.
     */
    private static volatile boolean LETHAL = true;

    /**
     * Number of server ticks a deferred Job stays in JOBS before it is dropped.
     */
    private static final int DEFER_TICKS = 60;

    public static boolean lethalEnabled() {
        return LETHAL;
    }

    public static void setLethal(boolean value) {
        LETHAL = value;
    }

    /**
     * Every caller here pairs this with end in a finally block; an unpaired begin would leave
     * active() true for this thread.
     */
    static void begin() {
        DEPTH.set(DEPTH.get() + 1);
    }

    /**
     * Clamped at zero, so an extra end cannot push the count negative.
     */
    static void end() {
        DEPTH.set(Math.max(0, DEPTH.get() - 1));
    }

    /**
     * Both this and purge hand straight to strike, which does its own null and side checks.
     */
    public static boolean apply(LivingEntity target, float amount) {
        return strike(target, amount);
    }

    public static boolean purge(LivingEntity target, float amount) {
        return strike(target, amount);
    }

    /**
     * Returns false for null and for non-living entities of this mod's namespace. Living entities
     * go to strike, and any other entity is removed through voidOut whatever the amount.
     */
    public static boolean apply(Entity target, float amount) {
        if (target == null) {
            return false;
        }
        if (isOwnVisual(target)) {
            return false;
        }
        if (target instanceof LivingEntity le) {
            return strike(le, amount);
        }
        return voidOut(target);
    }

    /**
     * True only for non-living entities of this mod's namespace; any exception counts as false.
     */
    private static boolean isOwnVisual(Entity e) {
        try {
            return isOwnMod(e) && !(e instanceof LivingEntity);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Compares the namespace of the registry key for m_6095_() with "echo_of_nothingness". A
     * missing key or an exception gives false.
     */
    private static boolean isOwnMod(Entity e) {
        try {
            net.minecraft.resources.ResourceLocation key =
                    net.minecraftforge.registries.ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_());
            return key != null && "echo_of_nothingness".equals(key.m_135827_());
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Buries the entity, force-removes it, then registers it with the ghost sweep, in that order;
     * the result is what EonHardRemove.force returned. Nothing happens when LETHAL is off or
     * m_9236_().m_5776_() is true.
     */
    private static boolean voidOut(Entity target) {
        try {
            if (!LETHAL) {
                return false;
            }
            if (target.m_9236_().m_5776_()) {
                return false;
            }
            VoidTombstone.bury(target);
            boolean hard = EonHardRemove.force(target);
            EonGhostSweep.watch(target);
            return hard;
        } catch (Throwable error) {
            EonLog.swallow("Vy2#wide", error);
            return false;
        }
    }

    /**
     * Matching entities are collected first and struck in a second loop, so changes made by apply
     * do not disturb iteration of the level's entity list. Players and entities with m_213877_()
     * true are skipped, and a null filter matches everything. If the scan throws, the entities
     * collected so far are still struck. Returns how many apply calls returned true.
     */
    public static int strikeWorld(net.minecraft.server.level.ServerLevel level, float amount,
                                  java.util.function.Predicate<Entity> filter) {
        if (level == null || amount <= 0.0F) {
            return 0;
        }
        int hit = 0;
        java.util.List<Entity> snapshot = new java.util.ArrayList<>();
        try {
            for (Entity e : level.m_142646_().m_142273_()) {
                if (e == null || e.m_213877_() || e instanceof Player) {
                    continue;
                }
                if (filter == null || filter.test(e)) {
                    snapshot.add(e);
                }
            }
        } catch (Throwable error) {
            EonLog.swallow("Vy2#wideScan", error);
        }
        for (Entity e : snapshot) {
            if (apply(e, amount)) {
                hit++;
            }
        }
        return hit;
    }

    /**
     * Returns true once any write path has been tried, even if health did not drop. Only the early
     * exits return false.
     */
    private static boolean strike(LivingEntity target, float amount) {
        if (target == null || target.m_9236_().m_5776_() || target.m_213877_()) {
            return false;
        }
        if (amount <= 0.0F) {
            return false;
        }
        // Players for whom m_7500_() or m_5833_() is true are never touched.
        if (target instanceof Player player && (player.m_7500_() || player.m_5833_())) {
            return false;
        }

        // A multiplier of zero means the target takes nothing, and strike reports false.
        float mult = resistance(target, amount);
        if (mult <= 0.0F) {
            return false;
        }
        float dmg = amount * mult;
        // Caps the scaled damage; for example, amount 5.0E7 with multiplier 1 becomes 1.0E7.
        if (dmg > 1.0E7F) {
            dmg = 1.0E7F;
        }

        float before = realHealth(target);
        // At or below POS already: no write is made, the entity is only finished, and the result
        // is false.
        if (before <= POS) {
            finish(target);
            return false;
        }
        // Example: before 20, amount 8, multiplier 0.5 gives dmg 4 and want 16; a dmg of 30 gives
        // want 0.
        float want = Math.max(0.0F, before - dmg);
        float after;

        // Guarded entities handled by the ledger take their target from the smaller of the lock
        // value and live health, so a higher lock value cannot raise the result. For example, lock
        // 50, before 20 and dmg 4 give 16. The direct set and the write run inside begin/end.
        if (HealthLedger.handles(target) && target instanceof EonGuarded) {
            float lockBefore = HealthLedger.beginLock(target);
            float lockWant = Math.max(0.0F, Math.min(lockBefore, before) - dmg);
            HealthLedger.applyLock(target, lockWant);
            Vy2.begin();
            try {
                HealthLedger.setDirect(target.m_20148_(), lockWant);
                HealthLedger.write(target, lockWant);
            } finally {
                Vy2.end();
            }
            after = realHealth(target);
        } else {
            HealthStore.Store store = HealthStore.of(target);
            // Fallbacks run in a fixed order, each only while health is still above want by more
            // than POS: cached store, then a freshly resolved store, then the HealthLedger write inside
            // begin/end, then rearm and retry both, then pump.
            if (store != null) {
                if (store.write(target, want)) {
                    store = null;
                } else {
                    // The cached store failed; resolve it again and retry once.
                    HealthStore.invalidate(target);
                    HealthStore.Store fresh = HealthStore.of(target);
                    // The retry runs only when a different store instance was resolved; the same
                    // instance would just repeat the failed write.
                    if (fresh != null && fresh != store) {
                        if (fresh.write(target, want)) {
                            store = null;
                        }
                    }
                }
            }
            after = realHealth(target);
            if (after > want + POS) {

                begin();
                try {
                    HealthLedger.write(target, want);
                } finally {
                    end();
                }
                after = realHealth(target);
            }
            if (after > want + POS) {

                // Both HealthStore and HealthProbe are rearmed before the store is resolved a
                // third time.
                HealthStore.rearm(target);
                HealthProbe.rearm(target);
                HealthStore.Store again = HealthStore.of(target);
                if (again != null && again.write(target, want)) {
                    after = realHealth(target);
                }
                if (after > want + POS) {
                    begin();
                    try {
                        HealthLedger.write(target, want);
                    } finally {
                        end();
                    }
                    after = realHealth(target);
                }
            }
            if (after > want + POS) {
                // pump returns the health it actually reached and schedules a Job for any
                // remainder, so after reflects the partial drop.
                after = pump(target, want, dmg);
            }
        }
        // Only the measured drop is noted. For example, before 20 and after 16 notes 4 with Vt5,
        // while a failed write notes nothing.
        float applied = Math.max(0.0F, before - after);
        if (applied > 0.0F) {
            try {
                Vt5.notePiercing(target, applied);
            } catch (Throwable error) {
                EonLog.swallow("Vy2#note", error);
            }
        }

        // Players and guarded entities are neither traced for rollback nor bound to HealthMirror.
        if (HOLD && !(target instanceof Player) && !(target instanceof EonGuarded)) {
            traceStrike(target, want, dmg);
        }

        if (!(target instanceof Player) && !(target instanceof EonGuarded)) {
            HealthMirror.bind(target);
        }
        // Three outcomes. A dead entity is marked and finished. An unguarded entity still above
        // want is logged as blocked. A guarded entity left above want, but at or below 1.01 after
        // a real drop, is escalated; for example, before 20, want 0, after 0.5.
        if (after <= POS) {

            EonDeadMark.mark(target, 0.0F, 100);
            finish(target);
        } else if (after > want + POS && !(target instanceof EonGuarded)) {

            noteBlocked(target, before, want, after);
        } else if (after > want + POS && after <= POS + 1.0F && before > after + POS) {

            escalate(target);
        }

        return true;
    }

    /**
     * Drives health to zero through the ledger inside begin/end. It then calls m_6667_ with the
     * m_287172_() source, but only when m_21224_() is false and the chunk is ready. Finally it
     * removes the entity through voidOut if it is still present. This mod's own entities are
     * skipped.
     */
    private static void escalate(LivingEntity target) {
        try {
            if (!LETHAL) {
                return;
            }

            if (isOwnMod(target)) {
                return;
            }
            begin();
            try {
                HealthLedger.setDirect(target.m_20148_(), 0.0F);
                HealthLedger.write(target, 0.0F);
            } finally {
                end();
            }
            if (!target.m_21224_() && chunkReady(target)) {
                target.m_6667_(target.m_269291_().m_287172_());
            }
            if (!target.m_213877_()) {
                voidOut(target);
            }
        } catch (Throwable error) {
            EonLog.swallow("Vy2#escalate", error);
        }
    }

    // Lowers health step by step; whatever is left is deferred to the tick jobs.
    private static float pump(LivingEntity target, float want, float dmg) {
        // Each round drops health by at most dmg and never below want, and it stops early when a
        // set lowers health by less than POS. Example: cur 20, want 10, dmg 4 goes 16, 12, 10 and
        // stops. If health is still above want after PUMP_ROUNDS or a stall, a Job gets step
        // min(dmg, max(1, cur)).
        float cur = realHealth(target);
        int rounds = 0;
        for (int i = 0; i < PUMP_ROUNDS; i++) {
            if (cur <= want + POS) {
                break;
            }
            float next = Math.max(want, cur - Math.min(dmg, cur));
            try {
                target.m_21153_(next);
            } catch (Throwable error) {
                EonLog.swallow("Vy2#pumpSet", error);
                break;
            }
            float now = realHealth(target);
            if (now >= cur - POS) {

                break;
            }
            cur = now;
            rounds++;
        }
        if (cur > want + POS) {
            schedule(target, want, Math.min(dmg, Math.max(1.0F, cur)));
        }
        return cur;
    }

    private static float press(LivingEntity e, float target) {
        try {
            // Opens the HealthLedger gate only if it is not already open, and closes only what it opened.
            // Returns -1 on failure.
            boolean opened = !HealthLedger.gate();
            if (opened) {
                HealthLedger.begin();
            }
            try {
                HealthLedger.write(e, target);
            } finally {
                if (opened) {
                    HealthLedger.end();
                }
            }
            return realHealth(e);
        } catch (Throwable error) {
            EonLog.swallow("Vy2#press", error);
            return -1.0F;
        }
    }

    /**
     * Upper bound on step-down rounds inside one pump call.
     */
    private static final int PUMP_ROUNDS = 8;
    /**
     * Tolerance used in most health comparisons here; health at or below it counts as zero.
     */
    private static final float POS = 0.01F;

    /**
     * A deferred reduction. want is the floor, step is the largest drop per tick, and left is the
     * remaining ticks. holdZero keeps the job alive at zero so the kill is retried. The entity is
     * held weakly, so a pending job does not keep it reachable.
     */
    private static final class Job {
        final WeakReference<LivingEntity> ref;
        final float want;
        final float step;
        int left;
        final boolean holdZero;

        Job(LivingEntity e, float want, float step, int left, boolean holdZero) {
            this.ref = new WeakReference<>(e);
            this.want = want;
            this.step = step;
            this.left = left;
            this.holdZero = holdZero;
        }
    }

    /**
     * Keyed by UUID, so scheduling again for the same entity replaces its pending job and restarts
     * its tick count.
     */
    private static final java.util.Map<UUID, Job> JOBS = new java.util.concurrent.ConcurrentHashMap<>();

    private static void schedule(LivingEntity target, float want, float step) {
        schedule(target, want, step, false);
    }

    private static void schedule(LivingEntity target, float want, float step, boolean holdZero) {
        try {
            JOBS.put(target.m_20148_(), new Job(target, want, step, DEFER_TICKS, holdZero));
        } catch (Throwable error) {
            EonLog.swallow("Vy2#schedule", error);
        }
    }

    /**
     * Schedules a zero-floor job whose step is at least 1, or the current health, so one step can
     * reach zero. For example, health 7 gives step 7 and health 0.4 gives step 1.
     */
    public static void holdAtZero(LivingEntity target) {
        if (target == null || target.m_9236_() == null || target.m_9236_().m_5776_()) {
            return;
        }
        float cur = realHealth(target);
        if (cur <= 0.0F) {

            schedule(target, 0.0F, 1.0F, true);
            return;
        }
        schedule(target, 0.0F, Math.max(1.0F, cur), true);
    }

    /**
     * Read once when the class loads; only the value "false", in any letter case, turns off
     * tracing and holds.
     */
    private static final boolean HOLD =
            !"false".equalsIgnoreCase(System.getProperty("eon.td.hold", "true"));

    /**
     * Ticks a Hold may run; each new strike on the held entity resets it.
     */
    private static final int ROLL_BUDGET = 400;

    /**
     * Consecutive ticks at or below want needed before a Hold is released.
     */
    private static final int STABLE_TICKS = 5;

    /**
     * Duration passed to EonDeadMark.mark whenever a held value is marked.
     */
    private static final int READ_HOLD_TICKS = 40;

    // Keeps the summed damage for an entity whose health was rolled back after a strike.
    private static final class Hold {
        final WeakReference<LivingEntity> ref;
        final float base;
        float total;
        int left = ROLL_BUDGET;
        int stable;
        float lastSeen = -1.0F;
        int rollbacks;

        Hold(LivingEntity e, float base, float total) {
            this.ref = new WeakReference<>(e);
            this.base = base;
            this.total = total;
        }

        float want() {
            return Math.max(0.0F, base - total);
        }
    }

    // Short watch after a strike to detect whether health gets restored.
    private static final class Trace {
        final WeakReference<LivingEntity> ref;
        final float want;
        final float dmg;
        int ticksLeft = 3;

        Trace(LivingEntity e, float want, float dmg) {
            this.ref = new WeakReference<>(e);
            this.want = want;
            this.dmg = dmg;
        }
    }

    private static final java.util.Map<UUID, Hold> HOLDS = new java.util.concurrent.ConcurrentHashMap<>();
    private static final java.util.Map<UUID, Trace> TRACES = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * If the entity is already held, the damage is added to the Hold, its budget and stability
     * reset, and the new target is marked. Otherwise a fresh Trace replaces any earlier one.
     */
    private static void traceStrike(LivingEntity target, float want, float dmg) {
        if (!HOLD || target == null || dmg <= 0.0F) {
            return;
        }
        try {
            UUID id = target.m_20148_();
            Hold h = HOLDS.get(id);
            if (h != null) {
                h.total += dmg;
                h.left = ROLL_BUDGET;
                h.stable = 0;
                markValue(target, h.want());
                return;
            }
            TRACES.put(id, new Trace(target, Math.max(0.0F, want), dmg));
        } catch (Throwable error) {
            EonLog.swallow("Vy2#trace", error);
        }
    }

    private static void markValue(LivingEntity e, float value) {
        try {

            EonDeadMark.mark(e, Math.max(0.0F, value), READ_HOLD_TICKS);
        } catch (Throwable error) {
            EonLog.swallow("Vy2#mark", error);
        }
    }

    /**
     * Traces are processed first. One found above want + 0.05 becomes a Hold based on its current
     * health, is pressed at once, and is also visited by the hold loop later in the same call.
     */
    private static void holdTick() {
        if (TRACES.isEmpty() && HOLDS.isEmpty()) {
            return;
        }
        try {

            if (!TRACES.isEmpty()) {
                java.util.Iterator<java.util.Map.Entry<UUID, Trace>> it = TRACES.entrySet().iterator();
                while (it.hasNext()) {
                    java.util.Map.Entry<UUID, Trace> en = it.next();
                    Trace t = en.getValue();
                    LivingEntity e = t.ref.get();
                    if (e == null || e.m_213877_()) {
                        it.remove();
                        continue;
                    }
                    float real = realHealth(e);
                    if (real <= POS) {
                        it.remove();
                        continue;
                    }
                    if (real > t.want + 0.05F) {
                        // Health came back above the expected value: start holding it down.
                        it.remove();
                        Hold h = new Hold(e, real, t.dmg);
                        HOLDS.put(en.getKey(), h);
                        press(e, h.want());
                        markValue(e, h.want());
                    } else if (--t.ticksLeft <= 0) {
                        it.remove();
                    }
                }
            }
            if (HOLDS.isEmpty()) {
                return;
            }
            java.util.Iterator<java.util.Map.Entry<UUID, Hold>> it = HOLDS.entrySet().iterator();
            while (it.hasNext()) {
                java.util.Map.Entry<UUID, Hold> en = it.next();
                Hold h = en.getValue();
                LivingEntity e = h.ref.get();
                if (e == null || e.m_213877_()) {
                    EonDeadMark.clear(en.getKey());
                    it.remove();
                    continue;
                }
                float want = h.want();
                float real = realHealth(e);
                if (real <= POS) {

                    markValue(e, 0.0F);
                    finish(e);
                    EonDeadMark.clear(en.getKey());
                    it.remove();
                    continue;
                }
                // want has reached zero but the entity lives. Every tick it is pressed, marked and
                // finished; when the budget runs out it is force-killed and banned before the Hold
                // is dropped.
                if (want <= POS) {

                    press(e, 0.0F);
                    markValue(e, 0.0F);
                    finish(e);
                    if (e.m_213877_() || realHealth(e) <= POS) {
                        EonDeadMark.clear(en.getKey());
                        it.remove();
                        continue;
                    }
                    if (--h.left <= 0) {
                        noteHoldEnd(e, h);
                        try {
                            EonHardRemove.forceKilled(e);
                        } catch (Throwable error) {
                            EonLog.swallow("Vy2#kill", error);
                        }
                        try {
                            EonEntityBan.ban(e);
                        } catch (Throwable error) {
                            EonLog.swallow("Vy2#ban", error);
                        }
                        EonDeadMark.clear(en.getKey());
                        it.remove();
                    }
                    continue;
                }
                if (real > want + 0.05F) {

                    // Counts rises above the last observed health, reported by noteHoldEnd.
                    if (h.lastSeen >= 0.0F && real > h.lastSeen + 0.05F) {
                        h.rollbacks++;
                    }
                    press(e, want);
                    markValue(e, want);
                    h.stable = 0;
                } else {

                    h.stable++;
                    if (h.stable >= STABLE_TICKS) {
                        EonDeadMark.clear(en.getKey());
                        it.remove();
                        continue;
                    }
                    markValue(e, want);
                }
                // Read after any press, so the next tick compares against the pressed value.
                h.lastSeen = realHealth(e);
                if (--h.left <= 0) {

                    noteHoldEnd(e, h);
                    EonDeadMark.clear(en.getKey());
                    it.remove();
                }
            }
        } catch (Throwable error) {
            EonLog.swallow("Vy2#holdtick", error);
        }
    }

    /**
     * Logs at most once per entity per 5 seconds, sharing TRACE_AT with noteBlocked. Entries 5
     * seconds old or older are pruned each time it logs.
     */
    private static void noteHoldEnd(LivingEntity e, Hold h) {
        try {
            long now = System.currentTimeMillis();
            Long prev = TRACE_AT.get(e.m_20148_());
            if (prev != null && now - prev < 5000L) {
                return;
            }
            TRACE_AT.values().removeIf(t -> now - t >= 5000L);
            TRACE_AT.put(e.m_20148_(), now);
            EonLog.warn("Vy2", "[td] 总账到期 cls=" + e.getClass().getName()
                    + " base=" + fmt(h.base) + " total=" + fmt(h.total)
                    + " want=" + fmt(h.want()) + " real=" + fmt(realHealth(e))
                    + " 回滚次数=" + h.rollbacks);
        } catch (Throwable error) {
            EonLog.swallow("Vy2#holdend", error);
        }
    }

    private static final java.util.Map<UUID, Long> TRACE_AT = new java.util.concurrent.ConcurrentHashMap<>();

    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs once per tick, at END. Ghost sweep, holds and HealthMirror run before the deferred jobs.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        EonGhostSweep.tick();
        holdTick();
        HealthMirror.tick();
        if (JOBS.isEmpty()) {
            return;
        }
        try {
            java.util.Iterator<java.util.Map.Entry<UUID, Job>> it = JOBS.entrySet().iterator();
            while (it.hasNext()) {
                java.util.Map.Entry<UUID, Job> en = it.next();
                Job job = en.getValue();
                LivingEntity e = job.ref.get();
                if (e == null || e.m_213877_()) {
                    EonDeadMark.clear(en.getKey());
                    it.remove();
                    continue;
                }
                // When left runs out the job ends; a hold-zero job with health at or below 0.01
                // gets one final escalate.
                if (--job.left <= 0) {
                    it.remove();

                    if (job.holdZero && realHealth(e) <= 0.01F) {
                        escalate(e);
                    }
                    continue;
                }
                float cur = realHealth(e);
                // At the floor, ordinary jobs end and are finished if dead. A hold-zero job at
                // zero stays, pressing zero and trying dieOnly each tick until left runs out.
                if (cur <= job.want + POS) {
                    if (job.holdZero && cur <= POS) {

                        press(e, 0.0F);
                        dieOnly(e);
                    } else {
                        it.remove();
                        if (cur <= POS) {
                            finish(e);
                        }
                    }
                    continue;
                }
                float next = Math.max(job.want, cur - Math.min(job.step, cur));
                try {
                    e.m_21153_(next);
                } catch (Throwable ignored) {
                }
                float now = realHealth(e);
                if (now >= cur - POS) {
                    // Plain set did not lower health; retry through the guarded write.
                    begin();
                    try {
                        // The guarded retry goes straight to want. Example: health 20,
                        // step 5, want 10 gives 10; with want 0 it gives 0.
                        float target = job.want;
                        press(e, target);
                        now = realHealth(e);
                    } finally {
                        end();
                    }
                    // The guarded write also failed, so the job stays and is tried again next
                    // tick.
                    if (now >= cur - POS) {
                        continue;
                    }
                }

                // In the last 40 ticks of a hold-zero job, dieOnly is tried after each drop that
                // worked.
                if (job.holdZero && !e.m_213877_() && job.left <= 40) {
                    dieOnly(e);
                }
                if (now <= job.want + POS) {
                    it.remove();
                    if (now <= POS) {
                        finish(e);
                    }
                }
            }
        } catch (Throwable error) {
            EonLog.swallow("Vy2#tick", error);
        }
    }

    /**
     * Returns -1 on any exception, which every comparison here treats as at or below POS; in
     * strike that leads straight to finish.
     */
    public static float realHealth(LivingEntity target) {
        try {
            return target.m_21223_();
        } catch (Throwable ignored) {
            return -1.0F;
        }
    }

    /**
     * The order of checks matters. Removed or non-lethal: nothing. f_20919_ above zero: other
     * mods' entities are marked and held at zero. This mod's entities get m_6667_ when the chunk
     * is ready and are held otherwise. All remaining entities are marked, buried and held if still
     * present.
     */
    private static void finish(LivingEntity target) {
        try {
            if (target.m_213877_()) {
                return;
            }

            if (!LETHAL) {
                return;
            }

            if (target.f_20919_ > 0) {
                if (!isOwnMod(target)) {
                    EonDeadMark.mark(target, 0.0F, 100);
                    holdAtZero(target);
                }
                return;
            }

            if (isOwnMod(target)) {
                if (chunkReady(target)) {
                    target.m_6667_(target.m_269291_().m_287172_());
                } else {
                    holdAtZero(target);
                }
                return;
            }

            EonDeadMark.mark(target, 0.0F, 100);
            try {
                VoidTombstone.bury(target);
            } catch (Throwable error) {
                EonLog.swallow("Vy2#bury", error);
            }
            if (!target.m_213877_()) {
                holdAtZero(target);
            }
        } catch (Throwable error) {
            EonLog.swallow("Vy2#finish", error);
        }
    }

    /**
     * False on a null level or an exception; otherwise m_46749_ at the entity's m_20183_()
     * position.
     */
    static boolean chunkReady(LivingEntity e) {
        try {
            net.minecraft.world.level.Level lv = e.m_9236_();
            return lv != null && lv.m_46749_(e.m_20183_());
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Same gates as finish, plus chunkReady, but it only calls m_6667_, with no marking, burying
     * or holding.
     */
    private static void dieOnly(LivingEntity target) {
        try {
            if (!LETHAL || target.m_213877_() || target.f_20919_ > 0) {
                return;
            }
            if (!chunkReady(target)) {
                return;
            }
            target.m_6667_(target.m_269291_().m_287172_());
        } catch (Throwable error) {
            EonLog.swallow("Vy2#dieOnly", error);
        }
    }

    /**
     * Locale.ROOT keeps the decimal separator fixed in log lines.
     */
    private static String fmt(float v) {
        return String.format(java.util.Locale.ROOT, "%.2f", v);
    }

    /**
     * Logs at most once per entity every 1.5 seconds, prunes TRACE_AT entries 5 seconds old or
     * older, and names the resolved store, or "none" or "?".
     */
    private static void noteBlocked(LivingEntity target, float before, float want, float after) {
        try {
            long now = System.currentTimeMillis();
            Long prev = TRACE_AT.get(target.m_20148_());
            if (prev != null && now - prev < 1500L) {
                return;
            }
            TRACE_AT.values().removeIf(t -> now - t >= 5000L);
            TRACE_AT.put(target.m_20148_(), now);
            String store;
            try {
                HealthStore.Store st = HealthStore.of(target);
                store = st == null ? "none" : st.describe();
            } catch (Throwable ignored) {
                store = "?";
            }
            EonLog.warn("EonTD", "[td] 打不进去 cls=" + target.getClass().getName()
                    + " before=" + fmt(before) + " want=" + fmt(want)
                    + " after=" + fmt(after) + " store=" + store
                    + " removed=" + target.m_213877_()
                    + " dead=" + target.m_21224_());
        } catch (Throwable error) {
            EonLog.swallow("Vy2#trace", error);
        }
    }

    /**
     * base is clamped to 0..1, but buff is not. Failures leave either factor at 1, and a negative
     * product becomes 0. Example: base 0.5 and buff 1.5 give 0.75.
     */
    private static float resistance(LivingEntity target, float incoming) {
        float base = 1.0F;
        try {
            base = Mth.m_14036_(TrueDamageEntry.multiplierFor(target, incoming), 0.0F, 1.0F);
        } catch (Throwable error) {
            EonLog.swallow("Vy2#res", error);
        }

        float buff = 1.0F;
        try {
            buff = VoidBuffs.trueDamageMultiplier(target);
        } catch (Throwable error) {
            EonLog.swallow("Vy2#buff", error);
        }
        return Math.max(0.0F, base * buff);
    }
}
