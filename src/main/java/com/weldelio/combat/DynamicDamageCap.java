/*
 * Limits how much damage each tiered void creature can take within a sliding window of ticks, with
 * the limit set to max health times a per-tier fraction. Hurt and attack hooks trim or cancel
 * damage against the remaining quota, which lives in a per-entity State in a weak map.
 * onLivingTick compares health with the damage booked that tick and gives back any unbooked drop
 * beyond the quota. When Eradication.on() is true, clear-amount hits, deaths and removals are also
 * gated. Approvals are kept as tick deadlines (lethalApprovedUntil, deathApprovedUntil) that later
 * hooks read, and blocked cases restore the victim and reflect damage at the last recorded
 * attacker. onServerTick sweeps every tracked entity to catch dying or removed ones the event
 * hooks let through.
 */
package com.weldelio.combat;

import com.weldelio.EchoConfig;
import com.weldelio.entity.EonAfterimage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 虚主的动态伤害上限：按阶取 最大生命 × 分数 作为滑动窗口内可承受的伤害额度。
 * <p>
 * 灭净模式（Eradication.on()）下额外拦截越权的清空伤害、致死与移除，恢复受害者并反射攻击者；
 * 真空坠落（低于世界底部 8 格）放行。
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DynamicDamageCap {
    public static final String EON_C84_GATE = "EONC177GATE";
    public static final String EON_C89_GATE2 = "EONC177GATE2";
    private static final float EPSILON = 0.01F;
    private static final String EON_C128_REFIX = "EONC177REFIX";
    public static final String EON_C85_GATE = "EONC177GATE";

    private DynamicDamageCap() {}

    /** 各类诊断日志的计数（达到上限后不再记录）。 */
    private static final AtomicInteger C84_GATE_LOGS = new AtomicInteger();
    private static final AtomicInteger C84_LOST_LOGS = new AtomicInteger();
    private static final AtomicInteger C84_LEGAL_LOGS = new AtomicInteger();
    private static final AtomicInteger C84_AEGIS_LOGS = new AtomicInteger();

    /** 阶参数：分数 + 窗口（tick）。 */
    public static final class Params {
        /**
         * Share of max health allowed per window, e.g. 0.30 with 200 max health gives 60 damage.
         */
        public final float fraction;
        /**
         * Also fixes the bucket ring length in State, so changing it for a tier makes stateOf
         * rebuild that entity's State.
         */
        public final int windowTicks;

        public Params(float fraction, int windowTicks) {
            this.fraction = fraction;
            this.windowTicks = windowTicks;
        }
    }

    /** 阶 → 参数表。未列出的阶不参与。 */
    private static final Map<VoidTier, Params> PARAMS = new EnumMap<>(VoidTier.class);
    static {
        // Example: an ASCENDED creature with 200 max health may take at most 100 damage in any
        // 40-tick span, before the light shortening in effectiveWindow.
        PARAMS.put(VoidTier.ASCENDED, new Params(0.50F, 40));
        PARAMS.put(VoidTier.MATURE, new Params(0.30F, 60));
        PARAMS.put(VoidTier.ULTIMATE, new Params(0.25F, 60));
        PARAMS.put(VoidTier.PRIMORDIAL, new Params(0.20F, 60));
        PARAMS.put(VoidTier.EXTINCTION, new Params(0.15F, 80));
        PARAMS.put(VoidTier.ROOT, new Params(0.10F, 80));
        PARAMS.put(VoidTier.CONSTRUCT_I, new Params(0.50F, 40));
        PARAMS.put(VoidTier.CONSTRUCT_II, new Params(0.30F, 50));
        PARAMS.put(VoidTier.CONSTRUCT_III, new Params(0.25F, 60));
        PARAMS.put(VoidTier.CONSTRUCT_IV, new Params(0.20F, 60));
    }

    /**
     * A null result means the entity is uncapped, and every hook returns early on it. The
     * afterimage test comes first, so it wins even for an afterimage that is also a VoidCreature.
     */
    public static Params paramsOf(LivingEntity entity) {
        if (entity instanceof EonAfterimage) return null; // afterimage 不参与
        if (entity instanceof VoidCreature vc) return PARAMS.get(vc.getVoidTier());
        return null;
    }

    /** 单实体状态：桶环（滑动窗口）+ 本 tick 伤害累计 + 放行截止 + 伤害留痕。 */
    private static final class State {
        /**
         * Indexed by tick modulo the array length in record, so each slot is reused every
         * windowTicks ticks.
         */
        final float[] buckets;        // 每槽一个 tick 的伤害量，与 bucketTicks 等长
        final long[] bucketTicks;     // 槽对应的 tick（用于滑动窗口判定）
        /**
         * Reconciled once per tick in onLivingTick. onLivingDeath replaces it with max health when
         * it is not yet initialized or is at or below zero.
         */
        float lastHealth;             // 上一 tick 记录的生命值
        boolean initialized;          // 是否已记录过第一次生命值
        /** 本 tick 内已批准（计入额度）的伤害累计。 */
        float approvedAccum;
        /** 本 tick 内不计入额度的伤害累计（notePiercing）。 */
        float bypassAccum;
        /** Hurt 判定为合法致死后的放行截止 tick。 */
        long lethalApprovedUntil = Long.MIN_VALUE;
        /** 死亡放行截止 tick。 */
        long deathApprovedUntil = Long.MIN_VALUE;
        /** 最近 5 次伤害的留痕（环形）。 */
        final float[] auditAmt = new float[5];
        /**
         * A slot whose tick is 0 counts as empty in lastAttacker and auditDump, so a hit recorded
         * at tick 0 is never reported.
         */
        final String[] auditSrc = new String[5];
        final long[] auditTick = new long[5];
        /**
         * Weak references, so the audit does not keep an attacker entity reachable.
         */
        final WeakReference[] auditAtk = new WeakReference[5];
        int auditIdx = 0;
        /** 移除后已处理（已记录）标记，避免重复处理。 */
        boolean lostLogged = false;

        State(int windowTicks) {
            this.buckets = new float[windowTicks];
            this.bucketTicks = new long[windowTicks];
            // Long.MIN_VALUE marks an unused slot, which used skips. Without the fill, zeroed
            // slots would look like damage taken at tick 0.
            Arrays.fill(bucketTicks, Long.MIN_VALUE);
        }

        /** 记录一次伤害留痕。 */
        void pushAudit(float amount, String src, long tick, Entity atk) {
            auditAmt[auditIdx] = amount; auditSrc[auditIdx] = src; auditTick[auditIdx] = tick;
            auditAtk[auditIdx] = atk == null ? null : new WeakReference<>(atk);
            // With five slots, the sixth hit overwrites the oldest.
            auditIdx = (auditIdx + 1) % 5;
        }

        /** 留痕中最近一次仍可取到的攻击者；没有则返回 null。 */
        Entity lastAttacker() {
            Entity best = null;
            long bestTick = -1L;
            for (int i = 0; i < 5; i++) {
                // Picks the live attacker with the highest tick, and a later slot wins a tie.
                // Slots whose referent has been collected are skipped, so an older, still-live
                // attacker can be returned instead.
                if (auditTick[i] == 0L || auditTick[i] < bestTick) continue;
                Object a = auditAtk[i] != null ? auditAtk[i].get() : null;
                if (!(a instanceof Entity)) continue;
                bestTick = auditTick[i]; best = (Entity) a;
            }
            return best;
        }

        /** 留痕快照（从旧到新），无记录返回 "-"。 */
        String auditDump() {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 5; i++) {
                // Starting at auditIdx, the next slot to be written, walks the ring from oldest to
                // newest.
                int k = (auditIdx + i) % 5;
                if (auditTick[k] == 0L) continue;
                if (sb.length() > 0) sb.append(" | ");
                sb.append(auditSrc[k]).append('@').append(auditTick[k]).append('+').append(auditAmt[k]);
            }
            return sb.length() == 0 ? "-" : sb.toString();
        }
    }

    /**
     * Keyed weakly by entity, so a State disappears once its entity is no longer strongly
     * reachable elsewhere.
     */
    private static final Map<LivingEntity, State> STATES = new WeakHashMap<>();

    /** 外部致死许可开关；读取失败按 true 处理。 */
    public static boolean aegisExternalLethalAllowed() {
        // Any exception while reading the config counts as permission to let lethal damage
        // through.
        try { return EchoConfig.EXTERNAL_LETHAL.get(); } catch (Throwable ignored) { return true; }
    }

    /** 拦截诊断日志，最多记录 240 条。 */
    private static void aegisLog(String msg) {
        // The counter keeps rising past the limit; only the first 240 calls produce a log line.
        if (C84_AEGIS_LOGS.incrementAndGet() <= 240) {
            Eradication.diag("[EoN-C91] " + msg);
        }
    }

    /** 放行诊断日志，最多记录 160 条。 */
    private static void gateLog(String msg) {
        if (C84_GATE_LOGS.incrementAndGet() <= 160) {
            Eradication.diag("[EoN-C91] " + msg);
        }
    }

    /**
     * 灭净模式下判断是否阻止一次移除：仅处理 KILLED 与 DISCARDED（需开启 PEACEFUL_BACKDOOR），
     * 生命值仍高于 0.5、未获放行且不在虚空中时阻止，恢复实体并反射最近的攻击者。
     */
    public static boolean aegisBlockRemove(LivingEntity entity, Entity.RemovalReason reason) {
        // Any exception ends in false, which lets the removal proceed.
        try {
            if (entity == null) return false;
            if (!Eradication.on()) return false;
            if (entity.m_9236_().m_5776_()) return false;
            // The reason is matched by its string form. A null reason becomes "null" and falls
            // through to the KILLED test, which returns false.
            String reasonName = String.valueOf(reason);
            if (reasonName.contains("UNLOADED")) return false;
            if (reasonName.contains("CHANGED_DIMENSION")) return false;
            if (reasonName.contains("DISCARDED")) {
                boolean peaceful = false;
                boolean backdoor = false;
                try { peaceful = entity.m_9236_().m_46791_() == Difficulty.PEACEFUL; } catch (Throwable ignored) {}
                try { backdoor = EchoConfig.PEACEFUL_BACKDOOR.get(); } catch (Throwable ignored) {}
                float health = 0F;
                try { health = entity.m_21223_(); } catch (Throwable ignored) {}
                // An entity already at or below 0.5 health may be discarded. Otherwise the discard
                // is contested only when the backdoor flag is on.
                if (health <= 0.5F) return false;
                if (!backdoor) return false;
            } else {
                if (!reasonName.contains("KILLED")) return false;
                float health = 0F;
                try { health = entity.m_21223_(); } catch (Throwable ignored) {}
                // A KILLED removal at or below 0.5 health is treated as a real death and allowed.
                if (health <= 0.5F) return false;
            }
            Params p = paramsOf(entity);
            if (p == null) return false;
            if (Eradication.isSanctioned(entity)) return false;
            long now = entity.m_9236_().m_46467_();
            State st = stateOf(entity, p);
            // Inclusive: a removal on the exact deadline tick is still allowed.
            if (now <= st.deathApprovedUntil) return false;
            try {
                // A position below the read value minus 8 counts as a void fall and is allowed. If
                // the read throws, the check is skipped and the block goes ahead.
                if (entity.m_20186_() < entity.m_9236_().m_141937_() - 8.0) return false;
            } catch (Throwable ignored) {}
            // The audit ring is only filled by handleHurtEvent in Eradication mode, so outside it
            // there is usually no attacker to reflect at.
            Entity atk = st.lastAttacker();
            Eradication.fullRestore(entity, "remove");
            if (atk instanceof LivingEntity le) {
                Eradication.reflectAt(entity, le, reflectAmount(le), "remove");
            }
            aegisLog("aegis-block kind=remove cls=" + entity.getClass().getName() + " reason=" + reasonName);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /** 取或建状态。 */
    private static State stateOf(LivingEntity entity, Params p) {
        State st = STATES.get(entity);
        if (st == null) {
            st = new State(p.windowTicks);
            STATES.put(entity, st);
        } else if (st.buckets.length != p.windowTicks) {
            // 窗口长度变化时重建
            st = new State(p.windowTicks);
            STATES.put(entity, st);
        }
        return st;
    }

    /** 环境光超过 8 时窗口每级缩短 5%，下限 1 tick；读取失败返回原窗口长。 */
    private static int effectiveWindow(LivingEntity entity, Params p) {
        try {
            // Example: light 12 and a 40-tick window give lvl 4, so round(40 × 0.8) = 32 ticks.
            // The result reaches 1 only at lvl 20 or more.
            int lvl = VoidTier.ambientLight(entity) - 8;
            if (lvl <= 0) return p.windowTicks;
            int w = (int) Math.round(p.windowTicks * (1.0 - 0.05 * lvl));
            return w < 1 ? 1 : w;
        } catch (Throwable ignored) {
            return p.windowTicks;
        }
    }

    /** 滑动窗口合计 = 桶时间戳在 (now-win, now] 内的部分。 */
    private static float used(LivingEntity entity, State st, Params p, long now) {
        int win = effectiveWindow(entity, p);
        float sum = 0F;
        for (int i = 0; i < st.buckets.length; i++) {
            long t = st.bucketTicks[i];
            if (t == Long.MIN_VALUE) continue;
            // The effective window never exceeds the ring length. A slot still holding an older
            // tick falls outside it, and now - t >= 0 drops any slot stamped with a later tick.
            if (now - t >= 0 && now - t < win) {
                sum += st.buckets[i];
            }
        }
        return sum;
    }

    /** 当前可吸收额度 = 最大生命 × 分数 - 已用。 */
    private static float available(LivingEntity entity, Params p, State st, long now) {
        // Example: max health 200, fraction 0.30 and 45 used give 60 - 45 = 15. Usage above the
        // cap clamps to 0 instead of going negative.
        return Math.max(0F, entity.m_21233_() * p.fraction - used(entity, st, p, now));
    }

    /** 把 amount 记入当前 tick 对应的桶，环形覆盖。 */
    private static void record(State st, Params p, long now, float amount) {
        int n = st.buckets.length;
        if (n <= 0) return;
        // floorMod keeps the index non-negative even for a negative tick; with n = 60, tick 125
        // maps to slot 5.
        int idx = (int) Math.floorMod(now, (long) n);
        // A mismatched stamp means the slot last held a tick at least one ring length ago, so its
        // stale amount is replaced rather than added to.
        if (st.bucketTicks[idx] != now) {
            // 槽属于旧 tick，覆盖
            st.buckets[idx] = amount;
            st.bucketTicks[idx] = now;
        } else {
            st.buckets[idx] += amount;
        }
    }

    // ── 事件钩子 ────────────────────────────────────────────────

    /**
     * LivingHurtEvent：
     *   - 灭净模式下清空伤害直接取消，恢复受害者并反射攻击者；其余伤害记入留痕
     *   - 用剩余额度截断 amount，额度耗尽则取消
     *   - 记入桶与 approvedAccum；灭净模式下若本次致死则短暂放行死亡
     */
    public static void handleHurtEvent(LivingHurtEvent event) {
        // An event another handler already cancelled is neither counted nor audited.
        if (event.isCanceled()) return;
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().m_5776_()) return;
        Params p = paramsOf(entity);
        if (p == null) return;

        float amount = event.getAmount();
        if (amount <= 0F) return;
        // NaN slips past the <= 0 test because every NaN comparison is false, so it is caught here
        // explicitly.
        if (Eradication.on() && Float.isNaN(amount)) { event.setCanceled(true); return; }
        State st = stateOf(entity, p);
        long now = entity.m_9236_().m_46467_();

        Entity src = null;
        try { src = event.getSource().m_7639_(); } catch (Throwable ignored) {}

        if (Eradication.on()) {
            if (!Eradication.isSanctioned(entity)) {
                // A clear-amount hit is cancelled before the quota check, so it uses no quota and
                // is not written to the audit ring.
                if (Eradication.isClearAmount(entity, amount)) {
                    event.setCanceled(true);
                    Eradication.fullRestore(entity, "hurt");
                    if (src instanceof LivingEntity atk) {
                        Eradication.reflectAt(entity, atk, reflectAmount(atk), "hurt");
                    }
                    aegisLog("aegis-block kind=hurt cls=" + entity.getClass().getName() + " amt=" + amount
                            + " atk=" + (src == null ? "-" : src.getClass().getName())
                            + " audit=" + st.auditDump());
                    return;
                }
            }
            // Only non-blocked hits in Eradication mode are audited; they feed lastAttacker and
            // the dumps in later blocks.
            st.pushAudit(amount, auditSrcOf(event.getSource()), now, src);
        }

        float capacity = available(entity, p, st, now);
        // At or below the 0.01 tolerance the hit is cancelled outright rather than reduced to a
        // token amount.
        if (capacity <= 0.01F) {
            event.setCanceled(true);
            return;
        }
        // Example: capacity 15 and amount 40 set the event amount to 15; an amount within capacity
        // is left unchanged.
        float approved = Math.min(amount, capacity);
        if (approved < amount) event.setAmount(approved);
        record(st, p, now, approved);
        // Booking the approved amount lets onLivingTick treat this health loss as accounted for
        // instead of external.
        st.approvedAccum += approved;
        // Example: lastHealth 30 with 25 approved and 5 bypass this tick leaves 0. This opens a
        // two-tick window in which onLivingDeath accepts the death.
        if (Eradication.on() && st.lastHealth - st.approvedAccum - st.bypassAccum <= 0.01F) {
            st.lethalApprovedUntil = now + 2L;
        }
    }

    /** 不经 LivingHurtEvent 的已确认伤害：消耗额度并计入 approvedAccum。 */
    public static void recordConfirmed(LivingEntity victim, float dealt) {
        // Unlike handleHurtEvent there is no capacity check, so this can push usage past the cap,
        // and available then clamps to 0 until buckets age out.
        if (dealt <= 0F) return;
        if (victim.m_9236_().m_5776_()) return;
        Params p = paramsOf(victim);
        if (p == null) return;
        State st = stateOf(victim, p);
        long now = victim.m_9236_().m_46467_();
        record(st, p, now, dealt);
        st.approvedAccum += dealt;
    }

    /** 不计入额度的伤害：只计入 bypassAccum，不入桶。 */
    public static void notePiercing(LivingEntity fc, float dmg) {
        // Only the per-tick accumulator changes. The drop is not refunded by onLivingTick and
        // counts toward the lethal test in handleHurtEvent, but it uses no quota.
        if (dmg <= 0F) return;
        if (fc.m_9236_().m_5776_()) return;
        Params p = paramsOf(fc);
        if (p == null) return;
        State st = stateOf(fc, p);
        st.bypassAccum += dmg;
    }

    /** 留痕用的伤害来源描述：伤害类型 id + 攻击者类名。 */
    private static String auditSrcOf(DamageSource src) {
        // Produces "damage id/attacker simple name", with "?" or "-" for any part that cannot be
        // read.
        if (src == null) return "null";
        String id = "?";
        try { id = src.m_19385_(); } catch (Throwable ignored) {}
        String atk = "-";
        try { Entity a = src.m_7639_(); if (a != null) atk = a.getClass().getSimpleName(); }
        catch (Throwable ignored) {}
        return id + "/" + atk;
    }

    /** 反射伤害量：攻击者最大生命的 15%，下限 20，上限 300。 */
    private static float reflectAmount(LivingEntity origin) {
        // Examples: 1000 max health gives 150, 100 gives 15 and is raised to the floor of 20, and
        // 3000 gives 450 and is cut to 300.
        float amt = 20F;
        try {
            float m = origin.m_21233_() * 0.15F;
            if (m > amt) amt = m;
        } catch (Throwable ignored) {}
        if (amt > 300F) amt = 300F;
        return amt;
    }

    /**
     * 每 tick 对账：生命值低于 lastHealth - 本 tick 已记账伤害 即为未经事件的外部掉血。
     *   - 已死亡：灭净模式下若不是合法死亡且不在虚空中，恢复并反射
     *   - 存活：额度内的部分记入桶，超出部分补回生命
     */
    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().m_5776_()) return;
        Params p = paramsOf(entity);
        if (p == null) return;
        State st = stateOf(entity, p);
        float health = entity.m_21223_();
        // The first tick for a State only sets the baseline, since there is no earlier health to
        // compare with.
        if (!st.initialized) {
            st.initialized = true;
            st.lastHealth = health;
            st.approvedAccum = 0F;
            st.bypassAccum = 0F;
            return;
        }
        float attributed = st.approvedAccum + st.bypassAccum;
        // Health expected if only booked damage happened this tick; any further loss came from
        // outside the hooks.
        float expected = st.lastHealth - attributed;
        // Cleared every tick so the accumulators always cover exactly one tick.
        st.approvedAccum = 0F;
        st.bypassAccum = 0F;
        // The not-alive branch from the method comment; it only books a baseline, and in
        // Eradication mode may undo the death.
        if (!entity.m_6084_()) {
            if (Eradication.on() && !entity.m_213877_() && !Eradication.isSanctioned(entity)) {
                long now = entity.m_9236_().m_46467_();
                if (now > st.deathApprovedUntil) {
                    float drop = expected - health;
                    // Legal means some damage was booked and health did not fall below the
                    // expected value. Example: lastHealth 30, attributed 30 and health 0 give drop
                    // 0, which is legal; attributed 0 from 50 health gives drop 50, which is
                    // restored.
                    boolean legal = attributed > 0.01F && drop <= 0.01F;
                    boolean voidish = false;
                    try { voidish = entity.m_20186_() < entity.m_9236_().m_141937_() - 8.0; } catch (Throwable ignored) {}
                    if (legal) {
                        if (C84_LEGAL_LOGS.incrementAndGet() <= 40) {
                            Eradication.diag("[EoN-C91] legal-death " + entity.getClass().getName()
                                    + " attr=" + attributed + " audit=" + st.auditDump());
                        }
                    } else if (!voidish) {
                        Entity atk = st.lastAttacker();
                        Eradication.fullRestore(entity, "tick");
                        if (atk instanceof LivingEntity le) {
                            Eradication.reflectAt(entity, le, reflectAmount(le), "tick");
                        }
                        aegisLog("aegis-block kind=tick cls=" + entity.getClass().getName() + " drop=" + drop
                                + " audit=" + st.auditDump());
                    }
                }
            }
            // Re-read after a possible fullRestore so the next tick compares against the restored
            // health.
            st.lastHealth = entity.m_21223_();
            return;
        }
        // Example: lastHealth 100 and attributed 10 give expected 90. At health 50 the external
        // drop is 40; with 25 quota left, 25 is booked and health is set to 65.
        if (health < expected - 0.01F) {
            long now = entity.m_9236_().m_46467_();
            float externalDrop = expected - health;
            float allowed = available(entity, p, st, now);
            float applied = Math.min(externalDrop, allowed);
            // Drops within the 0.01 tolerance are neither booked nor refunded.
            if (applied > 0.01F) {
                record(st, p, now, applied);
            }
            if (applied < externalDrop - 0.01F) {
                entity.m_21153_(health + (externalDrop - applied));
            }
        }
        // Read after any refund so the refunded health becomes next tick's baseline.
        st.lastHealth = entity.m_21223_();
    }

    /**
     * 灭净模式下每个服务器 tick 末扫描：
     *   - 未移除但濒死且未获放行、不在虚空中 → 恢复并反射
     *   - 已移除（非卸载/换维度）且未获放行 → 尝试清除移除原因并重新加入世界
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs once per server tick, after the tick's other work.
        if (event.phase != TickEvent.Phase.END) return;
        if (!Eradication.on()) return;
        if (STATES.isEmpty()) return;
        // Iterates over a copy of the keys so changes to STATES during the sweep do not disturb
        // the loop.
        ArrayList<LivingEntity> keys = new ArrayList<>(STATES.keySet());
        for (LivingEntity e : keys) {
            // Players are never restored here, matching onLivingDeath, which also ignores them.
            if (e == null || e instanceof Player) continue;
            State st = STATES.get(e);
            if (st == null) continue;
            boolean removed = false;
            try { removed = e.m_213877_(); } catch (Throwable ignored) {}
            if (!removed) {
                boolean dying = false;
                // A read failure leaves dying false, so the entity is skipped for this tick.
                try { dying = e.m_21224_() || e.m_21223_() <= 0.01F; } catch (Throwable ignored) {}
                if (!dying) continue;
                long nowD = 0L;
                try { nowD = e.m_9236_().m_46467_(); } catch (Throwable ignored) {}
                boolean approvedD = false;
                try { approvedD = Eradication.isSanctioned(e); } catch (Throwable ignored) {}
                // An open death deadline counts as approval, just like a sanction.
                if (nowD <= st.deathApprovedUntil) approvedD = true;
                boolean voidishD = false;
                try { voidishD = e.m_20186_() < e.m_9236_().m_141937_() - 8.0; } catch (Throwable ignored) {}
                if (!approvedD && !voidishD) {
                    Entity atkD = st.lastAttacker();
                    Eradication.fullRestore(e, "scan");
                    if (atkD instanceof LivingEntity leD) {
                        Eradication.reflectAt(e, leD, reflectAmount(leD), "scan");
                    }
                    aegisLog("aegis-block kind=scan cls=" + e.getClass().getName() + " audit=" + st.auditDump());
                }
                continue;
            }
            // Once flagged, a removed entity is never examined again, so a failed re-add is not
            // retried every tick.
            if (st.lostLogged) continue;
            String reason = "?";
            try { reason = Eradication.removalReasonName(e); } catch (Throwable ignored) {}
            // Unloads and dimension changes are only flagged; every other removal reason is
            // contested.
            if (!reason.contains("UNLOADED") && !reason.contains("CHANGED_DIMENSION")) {
                long now = 0L;
                try { now = e.m_9236_().m_46467_(); } catch (Throwable ignored) {}
                boolean approved = false;
                try { approved = Eradication.isSanctioned(e); } catch (Throwable ignored) {}
                if (now <= st.deathApprovedUntil) approved = true;
                if (approved) {
                    st.lostLogged = true;
                    aegisLog("unit-gone-legal cls=" + e.getClass().getName() + " reason=" + reason);
                    continue;
                }
                boolean restored = false;
                try {
                    // Success is judged by whether the entity reads as not removed afterwards. The
                    // add result is only logged.
                    boolean cleared = Eradication.clearRemovalReason(e);
                    boolean added = false;
                    if (cleared && e.m_9236_() instanceof ServerLevel sl) {
                        added = sl.m_7967_(e);
                    }
                    boolean back = false;
                    try { back = !e.m_213877_(); } catch (Throwable ignored) {}
                    if (cleared && back) {
                        restored = true;
                        aegisLog("aegis-restore ok cls=" + e.getClass().getName() + " reason=" + reason
                                + " added=" + added);
                        Entity atk = st.lastAttacker();
                        Eradication.fullRestore(e, "restore");
                        if (atk instanceof LivingEntity le) {
                            Eradication.reflectAt(e, le, reflectAmount(le), "restore");
                        }
                    } else {
                        aegisLog("aegis-restore fail cls=" + e.getClass().getName() + " reason=" + reason
                                + " cleared=" + cleared + " added=" + added + " audit=" + st.auditDump());
                    }
                } catch (Throwable ignored) {}
                // A failed restore, or an exception inside the attempt, marks the entity as lost
                // so the sweep stops retrying it.
                if (!restored) {
                    st.lostLogged = true;
                    if (C84_LOST_LOGS.incrementAndGet() <= 30) {
                        Eradication.diag("[EoN-C91] unit-lost cls=" + e.getClass().getName() + " reason="
                                + reason + " audit=" + st.auditDump());
                    }
                }
                continue;
            }
            // Unloaded or dimension-changed entities are flagged once so later sweeps skip them.
            st.lostLogged = true;
            aegisLog("unit-unload cls=" + e.getClass().getName() + " reason=" + reason);
        }
    }

    /**
     * LivingDeathEvent（仅灭净模式）：放行已获许可、真空坠落、Hurt 已判定合法致死、以及额度内的死亡；
     * 其余取消死亡，恢复受害者并反射攻击者。
     */
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (event.isCanceled()) return;
        if (!Eradication.on()) return;
        LivingEntity v = event.getEntity();
        if (v.m_9236_().m_5776_()) return;
        // Player deaths are never gated here.
        if (v instanceof Player) return;
        // A sanction allows exactly one death; clearing it means a later death must qualify again.
        if (Eradication.isSanctioned(v)) {
            // 放行后清除许可
            Eradication.clearSanction(v);
            Params pS = paramsOf(v);
            // The 100-tick deadline keeps the tick, scan and remove hooks from reviving the entity
            // after this allowed death.
            if (pS != null) stateOf(v, pS).deathApprovedUntil = v.m_9236_().m_46467_() + 100L;
            gateLog("gate-allow reason=sanction " + v.getClass().getName());
            return;
        }
        Params p = paramsOf(v);
        if (p == null) return;
        DamageSource src = event.getSource();
        try {
            // Damage of this type passes only with a real void-fall position; above the threshold
            // it is judged like any other death.
            if (src != null && src.m_276093_(DamageTypes.f_268724_)) {
                boolean realVoid = false;
                try { realVoid = v.m_20186_() < v.m_9236_().m_141937_() - 8.0; } catch (Throwable ignored) {}
                if (realVoid) {
                    State st = stateOf(v, p);
                    st.deathApprovedUntil = v.m_9236_().m_46467_() + 100L;
                    gateLog("gate-allow reason=void " + v.getClass().getName());
                    return;
                }
            }
        } catch (Throwable ignored) {}
        State st = stateOf(v, p);
        long now = v.m_9236_().m_46467_();
        // Inclusive of the deadline tick. The approval is one-shot and is cleared whether or not
        // the config permits the death.
        if (st.lethalApprovedUntil >= now) {
            if (aegisExternalLethalAllowed()) {
                st.lethalApprovedUntil = Long.MIN_VALUE;
                st.deathApprovedUntil = now + 100L;
                gateLog("gate-allow reason=lethal-approved " + v.getClass().getName());
                return;
            }
            st.lethalApprovedUntil = Long.MIN_VALUE;
        }
        float last = st.lastHealth;
        // Without a usable baseline, the whole max health (or 20 if that read fails) has to fit in
        // the quota.
        if (!st.initialized || last <= 0F) {
            float maxH = 20F;
            try {
                float gm = v.m_21233_();
                if (gm > 0.001F) maxH = gm;
            } catch (Throwable ignored) {}
            last = maxH;
        }
        float allowed = available(v, p, st, now);
        // Example: last 12 and allowed 15 let the death through; last 40 and allowed 15 cancel it.
        if (last <= allowed + 0.01F && aegisExternalLethalAllowed()) {
            st.deathApprovedUntil = now + 100L;
            gateLog("gate-allow reason=within-quota last=" + last + " allowed=" + allowed + " audit="
                    + st.auditDump());
            return;
        }
        // Reached only when no approval applies: the death is cancelled and the victim is
        // restored.
        event.setCanceled(true);
        Entity atk = null;
        try { atk = event.getSource().m_7639_(); } catch (Throwable ignored) {}
        Eradication.fullRestore(v, "death");
        if (atk instanceof LivingEntity le) {
            Eradication.reflectAt(v, le, reflectAmount(le), "death");
        }
        // Resetting the baseline and accumulators keeps the next tick from reading the restore as
        // damage or healing to reconcile.
        st.lastHealth = v.m_21223_();
        st.approvedAccum = 0F;
        st.bypassAccum = 0F;
        Eradication.gateSpark(v);
        aegisLog("aegis-block kind=death cls=" + v.getClass().getName() + " last=" + last + " allowed="
                + allowed + " audit=" + st.auditDump());
    }

    /** LivingAttackEvent：灭净模式下拦截清空伤害；额度已耗尽时取消攻击。 */
    public static void handleAttackEvent(LivingAttackEvent event) {
        if (event.isCanceled()) return;
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().m_5776_()) return;
        Params p = paramsOf(entity);
        if (p == null) return;
        float amount = event.getAmount();
        if (amount <= 0F) return;
        if (Eradication.on() && Float.isNaN(amount)) {
            event.setCanceled(true);
            return;
        }
        // Clear-amount hits are stopped at attack time before any hurt processing, and unlike
        // handleHurtEvent nothing is audited.
        if (Eradication.on() && !Eradication.isSanctioned(entity)
                && Eradication.isClearAmount(entity, amount)) {
            event.setCanceled(true);
            Entity atkC = null;
            try { atkC = event.getSource().m_7639_(); } catch (Throwable ignored) {}
            Eradication.fullRestore(entity, "attack");
            if (atkC instanceof LivingEntity atkLE) Eradication.reflectAt(entity, atkLE, reflectAmount(atkLE), "attack");
            State stA = stateOf(entity, p);
            aegisLog("aegis-block kind=attack cls=" + entity.getClass().getName() + " amt=" + amount
                    + " atk=" + (atkC == null ? "-" : atkC.getClass().getName())
                    + " audit=" + stA.auditDump());
            return;
        }
        State st = stateOf(entity, p);
        long now = entity.m_9236_().m_46467_();
        // The attack is cancelled only when the quota is exhausted; amounts are never trimmed
        // here, since trimming happens in handleHurtEvent.
        float cap = available(entity, p, st, now);
        if (cap <= 0.01F) {
            event.setCanceled(true);
        }
    }
}
