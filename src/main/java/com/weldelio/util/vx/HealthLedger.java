/*
 * Keeps a per-entity health and maximum health outside the entity, keyed by a salted hash of its
 * UUID, and decides how much of any externally requested health drop actually lands. Each value is
 * stored as two XOR shares, each sealed with a MAC, plus a sealed backup copy; hp and max read the
 * shares and, when a check fails, restore from the backup or from the raw bits. onExternalWrite
 * sends drops through apply's token bucket, and any excess becomes debt that audit repays each
 * tick from refilled tokens. Raises are accepted only inside a healing() context and are capped by
 * any active Lock. reconcileTick and write push ledger values back onto the entity with the
 * thread-local gate set, so those writes are not judged again.
 */
package com.weldelio.util.vx;

import com.weldelio.combat.ForceHealth;
import com.weldelio.combat.neodmg.EonGuarded;
import com.weldelio.combat.neodmg.EonRemovalWarden;
import com.weldelio.combat.neodmg.HealthProbe;
import com.weldelio.util.EonFmt;
import com.weldelio.util.EonLog;

import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.world.entity.LivingEntity;

/**
 * 血量账本：以封存分片保存实体的血量与上限，外部扣血按令牌桶裁决，
 * 超额部分计入余债，由 audit 每 tick 以回充的令牌偿还。
 */
public final class HealthLedger {

    /**
     * Sets the ring size and the refill rate: perTick is burst / 40, so an empty bucket is full
     * again after 40 ticks.
     */
    public static final int WINDOW_TICKS = 40;
    /**
     * Each beginLock or applyLock call moves the lock's expiry to the current tick plus 100.
     */
    public static final int LOCK_TICKS = 100;
    /** 进程级随机盐，混入账本键。 */
    private static final long SALT = new Random().nextLong() ^ System.nanoTime();

    /**
     * Amounts at or below 0.01 count as nothing: drops this small are ignored, grants this small
     * return zero, and debt and tokens must both exceed it before any repayment happens.
     */
    private static final float EPS = 0.01F;
    /** 每个账本的封存槽数量；其中 4 个随机槽存放真实分片。 */
    private static final int CELLS = 16;

    /** 默认裁决比例。EonGuarded 实体可由 capFraction 另行决定。 */
    public static final float DEFAULT_FRACTION = 0.05F;
    /** 当前全局裁决比例。 */
    private static volatile float FRACTION = DEFAULT_FRACTION;
    /** 余债上限 —— 以 burst 的 N 倍为硬封。 */
    private static final float MAX_DEBT_FACTOR = 4.0F;

    private HealthLedger() {}

    /** 单实体状态区。环键与掩码由 base 派生，槽内容与槽位随机。 */
    private static final class Ledger {
        /**
         * All 16 cells start as random noise, and only the four indexed by slot are ever
         * overwritten, so the real shares sit at per-ledger random positions among filler.
         */
        final long[] slab = new long[CELLS];
        /**
         * Entries 0 and 1 index the hp shares and entries 2 and 3 the max shares; the constructor
         * keeps all four indices distinct.
         */
        final int[] slot = new int[4];
        /**
         * Holds one entry per tick residue modulo WINDOW_TICKS; Long.MIN_VALUE marks an empty
         * entry.
         */
        final long[] ring = new long[WINDOW_TICKS];
        final long ringKey;
        final long base;
        /**
         * 令牌桶。
         * tokens = 当前可出血额；每拍按 perTick 回充，上限为 burst，每次出血扣减。
         * apply 超额时削到 tokens，余量计入 debt（由 audit 偿还）。
         */
        float tokens;
        /**
         * Long.MIN_VALUE means refill has not run yet, so the first refill fills the bucket to
         * burst instead of adding tokens over elapsed time.
         */
        long lastTick = Long.MIN_VALUE;
        /**
         * queue keeps this at or below burst * MAX_DEBT_FACTOR, and audit lowers it.
         */
        float debt;
        /**
         * Sealed backups of the full bit pattern, using masks 4 and 5, which every put rewrites
         * together with the shares.
         */
        long goodHp = Long.MIN_VALUE, goodMax = Long.MIN_VALUE;
        /**
         * Counts failed share reads; reportTamper logs only while the count is 3 or less.
         */
        int tamper;

        Ledger(long base) {
            this.base = base;
            // Forcing the top and bottom bits means the key can never be zero, so a stored ring
            // entry is never the plain packed value.
            this.ringKey = mix64(base ^ 0x9f3b2c1d4e5a6879L) | 0x8000000000000001L;
            // RND is the outer class's static field; Ledgers are only built from init, after class
            // initialisation, so it is already set here.
            for (int i = 0; i < CELLS; i++) slab[i] = RND.nextLong();
            boolean[] used = new boolean[CELLS];
            for (int i = 0; i < 4; i++) {
                // Retries until an unused cell comes up; with 4 picks out of 16 the loop ends
                // quickly.
                int s; do { s = RND.nextInt(CELLS); } while (used[s]); used[s] = true; slot[i] = s;
            }
            // Marks every ring entry empty so used() skips it until record writes there.
            for (int i = 0; i < WINDOW_TICKS; i++) ring[i] = Long.MIN_VALUE;
        }

        /**
         * Derived only from base and the index, so the same mask is recomputed on every read.
         * Indices 0 to 3 seal the shares and indices 4 and 5 seal the backups.
         */
        long mask(int i) { return mix64(base ^ (0xa5a5a5a5a5a5a5a5L + (long) i * 0x9e3779b97f4a7c15L)) | 0x8000000000000001L; }
    }

    /**
     * Keyed by key(UUID) rather than the UUID, unlike LOCKS.
     */
    private static final Map<Long, Ledger> LEDGER = new ConcurrentHashMap<>();
    private static final Map<UUID, Lock> LOCKS = new ConcurrentHashMap<>();
    private static final Random RND = new Random();
    /**
     * Per-thread flag set around this class's own health writes; while it is true, onExternalWrite
     * passes values through and audit and reconcileTick return early.
     */
    private static final ThreadLocal<Boolean> GATE = ThreadLocal.withInitial(() -> Boolean.FALSE);
    /**
     * Per-thread flag; only while it is set does onExternalWrite accept a health increase.
     */
    private static final ThreadLocal<Boolean> HEAL = ThreadLocal.withInitial(() -> Boolean.FALSE);

    /** UUID 散列为加盐的 64 位键。 */
    private static long key(UUID u) {
        // SALT is fixed for the process lifetime, so a UUID maps to the same key on every call
        // within one run but to a different key in the next run.
        return (u.getMostSignificantBits() * 0x9e3779b97f4a7c15L)
                ^ (u.getLeastSignificantBits() * 0xc2b2ae3d27d4eb4fL)
                ^ SALT;
    }

    /**
     * A deterministic 64-bit mixer used for ring keys, masks and MACs.
     */
    private static long mix64(long x) {
        x ^= x >>> 33; x *= 0xff51afd7ed558ccdL;
        x ^= x >>> 33; x *= 0xc4ceb9fe1a85ec53L;
        x ^= x >>> 33; return x;
    }

    /** 32 位数据 + 32 位 MAC，再与掩码异或。 */
    private static long sealBits(int bits, long mask) {
        // The MAC depends on both the mask and the data. The data goes in the low 32 bits and the
        // MAC in the high 32 bits, and the whole word is then XORed with the mask.
        long mac = mix64((long)mask ^ ((long)bits * 0x9e3779b97f4a7c15L)) & 0xffffffffL;
        return (((mac & 0xffffffffL) << 32) | (bits & 0xffffffffL)) ^ mask;
    }
    /** valid → bits; invalid → null. */
    private static Integer openBits(long cell, long mask) {
        long raw = cell ^ mask;
        int bits = (int)raw;
        long mac = (raw >>> 32) & 0xffffffffL;
        long want = mix64((long)mask ^ ((long)bits * 0x9e3779b97f4a7c15L)) & 0xffffffffL;
        // Changing the cell, or opening it with another index's mask, almost surely breaks the
        // MAC, and null is returned.
        if (mac != want) return null;
        return bits;
    }
    /** 解封校验副本；校验失败或数值非法时返回 -1。 */
    private static float goodValue(long cell, long mask) {
        Integer bits = openBits(cell, mask);
        if (bits == null) return -1f;
        float v = Float.intBitsToFloat(bits);
        // -1 acts as the "no usable backup" signal; callers test for a result of 0 or more.
        return (Float.isNaN(v) || Float.isInfinite(v) || v < 0f) ? -1f : v;
    }

    /** 数值拆成两份异或分片分别封存，另存一份封存的校验副本。 */
    private static void putHp(Ledger l, float v) {
        float val = Math.max(0f, v);
        int bits = Float.floatToRawIntBits(val);
        // b is random and a = bits ^ b, so neither share alone reveals the value. For 20.0f, bits
        // = 0x41A00000; with b = 0x12345678, a = 0x53945678, and a ^ b gives 0x41A00000 back.
        int b = RND.nextInt(), a = bits ^ b;
        l.slab[l.slot[0]] = sealBits(a, l.mask(0)); l.slab[l.slot[1]] = sealBits(b, l.mask(1));
        // Rewritten on every put, so the backup always matches the most recent value.
        l.goodHp = sealBits(bits, l.mask(4));
    }
    /**
     * Same scheme as putHp, using slots 2 and 3 with masks 2 and 3, and mask 5 for the backup.
     */
    private static void putMax(Ledger l, float v) {
        float val = Math.max(0f, v);
        int bits = Float.floatToRawIntBits(val);
        int b = RND.nextInt(), a = bits ^ b;
        l.slab[l.slot[2]] = sealBits(a, l.mask(2)); l.slab[l.slot[3]] = sealBits(b, l.mask(3));
        l.goodMax = sealBits(bits, l.mask(5));
    }

    public static boolean has(UUID id) { return id != null && LEDGER.containsKey(key(id)); }
    public static boolean has(LivingEntity e) { return e != null && has(e.m_20148_()); }

    /**
     * Resets the max, the hp, the token bucket and the debt; a ledger that already exists keeps
     * its slab layout and its ring.
     */
    public static void init(UUID id, float hp, float max) {
        if (id == null) return;
        long k = key(id); Ledger l = LEDGER.get(k);
        if (l == null) { l = new Ledger(k); LEDGER.put(k, l); }
        float m = Math.max(0f, max);
        putMax(l, m);
        // Clamps hp into [0, max], or only to 0 or above when max is 0; for example, init(id, 30,
        // 20) stores 20.
        putHp(l, Math.max(0f, Math.min(hp, m > 0 ? m : hp)));
        // lastTick is reset to MIN_VALUE, so the next refill sets tokens to burst whatever value
        // is primed here (max 20, fraction 0.05 gives 1.0).
        synchronized (l) { l.tokens = Math.max(0.5f, m * fraction()); l.lastTick = Long.MIN_VALUE; l.debt = 0f; }
    }

    public static float hp(UUID id) {
        if (id == null) return 0f;
        Ledger l = LEDGER.get(key(id)); if (l == null) return 0f;
        // Both shares must pass their MAC check and combine to a finite, non-negative float.
        Integer a = openBits(l.slab[l.slot[0]], l.mask(0)), b = openBits(l.slab[l.slot[1]], l.mask(1));
        if (a != null && b != null) {
            float v = Float.intBitsToFloat(a ^ b);
            if (!Float.isNaN(v) && !Float.isInfinite(v) && v >= 0f) return v;
        }
        // Fallback: counts the failure, then restores hp from the backup copy and reseals it with
        // fresh shares.
        l.tamper++; float good = goodValue(l.goodHp, l.mask(4));
        if (good >= 0) { putHp(l, good); reportTamper(l, "hp-split", good); return good; }
        // Last resort when the backup also fails: XOR the cells with their masks without checking
        // the MAC, and clamp bad results to 0.
        int rawA = (int)(l.slab[l.slot[0]] ^ l.mask(0));
        int rawB = (int)(l.slab[l.slot[1]] ^ l.mask(1));
        float v = Float.intBitsToFloat(rawA ^ rawB);
        if (Float.isNaN(v) || Float.isInfinite(v) || v < 0f) v = 0f;
        putHp(l, v);
        reportTamper(l, "hp-raw", v); return v;
    }
    /**
     * Mirrors hp, using slots 2 and 3, masks 2 and 3, and the backup sealed with mask 5.
     */
    public static float max(UUID id) {
        if (id == null) return 0f;
        Ledger l = LEDGER.get(key(id)); if (l == null) return 0f;
        Integer a = openBits(l.slab[l.slot[2]], l.mask(2)), b = openBits(l.slab[l.slot[3]], l.mask(3));
        if (a != null && b != null) {
            float v = Float.intBitsToFloat(a ^ b);
            if (!Float.isNaN(v) && !Float.isInfinite(v) && v >= 0f) return v;
        }
        l.tamper++; float good = goodValue(l.goodMax, l.mask(5));
        if (good >= 0) { putMax(l, good); reportTamper(l, "max-split", good); return good; }
        int rawA = (int)(l.slab[l.slot[2]] ^ l.mask(2));
        int rawB = (int)(l.slab[l.slot[3]] ^ l.mask(3));
        float v = Float.intBitsToFloat(rawA ^ rawB);
        if (Float.isNaN(v) || Float.isInfinite(v) || v < 0f) v = 0f;
        putMax(l, v);
        reportTamper(l, "max-raw", v); return v;
    }
    /**
     * Drops both the ledger entry and any lock for the id.
     */
    public static void remove(UUID id) { if (id != null) { LEDGER.remove(key(id)); LOCKS.remove(id); } }

    private static void reportTamper(Ledger l, String kind, float restored) {
        // The tamper counter keeps rising past 3; only the logging stops.
        if (l.tamper > 3) return; // rate-limit
        EonLog.debug("EonTD", "[tamper] kind=" + kind + " restored=" + EonFmt.f(restored) + " n=" + l.tamper);
    }

    // ———————— 出血记录环 ————————

    private static long now(LivingEntity e) { return e.m_9236_().m_46467_(); }

    /**
     * Packs the low 32 bits of the tick into the high half and the damage's float bits into the
     * low half. A later tick with the same residue modulo 40 overwrites the entry.
     */
    private static void record(Ledger l, long tick, float dmg) {
        long raw = (((tick & 0xffffffffL) << 32) | (Float.floatToRawIntBits(dmg) & 0xffffffffL));
        // floorMod keeps the index within 0..39 even for negative ticks.
        l.ring[(int) Math.floorMod(tick, WINDOW_TICKS)] = raw ^ l.ringKey;
    }

    /**
     * Sums the entries whose stored tick is 0 to 39 ticks before now. With now = 1000, an entry
     * from tick 965 (age 35) counts, but one from tick 960 (age 40) does not.
     */
    private static float used(Ledger l, long now) {
        float sum = 0;
        for (long s : l.ring) {
            if (s == Long.MIN_VALUE) continue;
            long raw = s ^ l.ringKey;
            long age = now - (raw >>> 32);
            if (age >= 0 && age < WINDOW_TICKS) sum += Float.intBitsToFloat((int) raw);
        }
        return sum;
    }

    /** 本窗可出血预算。 */
    public static float budget(UUID id, float fraction) { return Math.max(0, max(id) * fraction); }

    // ———— 令牌桶 ————
    /** 按 tick 差补充令牌：每拍回充 perTick，上限钳 burst。 */
    private static void refill(Ledger l, long now, float perTick, float burst) {
        if (l.lastTick == Long.MIN_VALUE) { l.tokens = burst; l.lastTick = now; return; }
        if (now > l.lastTick) {
            // 800 ticks of refill add 20 times burst, so a gap longer than that cannot change the
            // capped result.
            long dt = Math.min(now - l.lastTick, WINDOW_TICKS * 20L); // 封顶，防溢出
            // For example, max 20 with fraction 0.05 gives burst 1.0 and perTick 0.025, so 10 idle
            // ticks add 0.25 tokens.
            l.tokens = Math.min(burst, l.tokens + perTick * dt);
            l.lastTick = now;
        } else if (now < l.lastTick) { l.lastTick = now; }
    }

    /**
     * 扣血的令牌桶裁决。令牌不足 → 超额计 debt；debt 由 audit 偿还。
     * 出手越频繁，超出预算越多，单次实际生效的伤害越低。
     */
    public static float apply(UUID id, float amount, float fraction, long tick) {
        Ledger l = id == null ? null : LEDGER.get(key(id));
        if (l == null || amount <= 0) return 0;
        // Locking the ledger keeps refill, token use and debt updates from interleaving with
        // audit.
        synchronized (l) {
            float max = max(id);
            // Burst is recomputed from the current max and fraction on every call, so a change in
            // either one resizes the bucket immediately.
            float burst = Math.max(0.5f, max * fraction);
            float perTick = burst / (float) WINDOW_TICKS;
            refill(l, tick, perTick, burst);
            float allow = Math.min(amount, l.tokens);
            // With no usable tokens, the whole amount goes to debt and nothing is applied now.
            if (allow <= EPS) { queue(l, amount, burst); return 0; }
            l.tokens = Math.max(0f, l.tokens - allow);
            float rest = amount - allow;
            // For example, with tokens 1.0 and amount 5, allow is 1.0, tokens drop to 0, and the
            // remaining 4 goes to debt.
            if (rest > 0) queue(l, rest, burst);
            record(l, tick, allow);
            // hp(id) may itself repair the shares before the drop is written.
            putHp(l, Math.max(0, hp(id) - allow));
            return allow;
        }
    }

    /** 债累到 debt 槽；超上限硬封。 */
    private static void queue(Ledger l, float amount, float burst) {
        // With burst 1.0 the debt stops at 4.0, and any further excess is discarded.
        float cap = burst * MAX_DEBT_FACTOR;
        l.debt = Math.min(cap, Math.max(0f, l.debt) + amount);
    }

    /**
     * 每 tick 以回充的令牌偿还余债，并相应扣减 ledger 血量。
     */
    public static void audit(LivingEntity e) {
        // Returns early when m_5776_ reports true.
        if (e == null || e.m_9236_() == null || e.m_9236_().m_5776_()) return;
        if (gate() || !handles(e)) return;
        UUID id = e.m_20148_(); Ledger l = LEDGER.get(key(id)); if (l == null) { return; }
        long now = now(e);
        float max = max(id);
        // fractionOf(e) matches the fraction that onExternalWrite passes to apply, so both methods
        // size the same bucket.
        float burst = Math.max(0.5f, max * fractionOf(e));
        float perTick = burst / (float) WINDOW_TICKS;
        float drained = 0;
        // 补充→还债→出血在同一把锁内完成，避免与 apply 交错。
        synchronized (l) {
            refill(l, now, perTick, burst);
            // Repayment is limited to the available tokens, so a large debt drains at about
            // perTick per tick: debt 4 at perTick 0.025 takes 160 ticks.
            if (l.debt > EPS && l.tokens > EPS) {
                float d = Math.min(l.debt, l.tokens);
                l.tokens = Math.max(0f, l.tokens - d);
                l.debt = Math.max(0f, l.debt - d);
                // Repayments enter the ring just like direct damage.
                record(l, now, d);
                putHp(l, Math.max(0, hp(id) - d));
                drained = d;
            }
        }
    }

    /** 直接扣减 ledger 血量，不经令牌桶。 */
    public static void force(UUID id, float amount) {
        // Skips the token bucket, the debt and the ring entirely.
        Ledger l = id == null ? null : LEDGER.get(key(id));
        if (l != null && amount > 0) putHp(l, Math.max(0, hp(id) - amount));
    }

    /** 直接设置 ledger 血量（有上限时钳到上限）。 */
    public static void setDirect(UUID id, float value) {
        Ledger l = id == null ? null : LEDGER.get(key(id));
        if (l == null) return;
        float max = max(id);
        // Clamps to max unless max is 0, in which case the value is only kept at 0 or above.
        putHp(l, Math.max(0, Math.min(value, max > 0 ? max : value)));
    }

    public static boolean gate() { return Boolean.TRUE.equals(GATE.get()); }
    /**
     * The flags do not nest: end() always clears them, so callers only call end() when their own
     * call set the flag.
     */
    public static void begin() { GATE.set(Boolean.TRUE); }
    public static void end() { GATE.set(Boolean.FALSE); }
    public static boolean healing() { return Boolean.TRUE.equals(HEAL.get()); }
    public static void beginHeal() { HEAL.set(Boolean.TRUE); }
    public static void endHeal() { HEAL.set(Boolean.FALSE); }

    public static boolean handles(LivingEntity e) { return e != null && has(e); }
    public static boolean owned(LivingEntity e) { return e instanceof EonGuarded && handles(e); }

    /** 全局裁决比例。 */
    public static float fraction() { return FRACTION; }
    /**
     * Clamps to [0.001, 1]; for example, 5 becomes 1 and 0 becomes 0.001.
     */
    public static void setFraction(float value) { FRACTION = Math.max(0.001f, Math.min(1f, value)); }

    /** 实体自带比例优先；否则用全局比例。 */
    public static float fractionOf(LivingEntity e) {
        if (e instanceof EonGuarded g) {
            // A positive capFraction wins, capped at 1; zero, a negative value or an exception
            // falls back to FRACTION.
            try { float f = g.capFraction(); if (f > 0) return Math.min(1f, f); } catch (Throwable ex) { EonLog.swallow("HealthLedger#frac", ex); }
        }
        return FRACTION;
    }

    /**
     * 以满血为实体建立 ledger（仅服务端）；已收编则跳过。
     */
    public static boolean claim(LivingEntity e) {
        if (e == null || e.m_9236_() == null || e.m_9236_().m_5776_()) return false;
        // Runs before the handles check, so entities that already have a ledger are still tracked.
        EonRemovalWarden.track(e);
        if (handles(e)) return false;
        try {
            // A non-positive max falls back to 20, and the entity starts at full health.
            float max = e.m_21233_(); if (max <= 0) max = 20f;
            init(e.m_20148_(), max, max);
            return true;
        } catch (Throwable ex) { EonLog.swallow("HealthLedger#claim", ex); return false; }
    }

    /** 按实体当前血量建立 ledger；已收编则跳过。 */
    public static void takeover(LivingEntity e) {
        if (e == null || handles(e)) return;
        try {
            float hp = e.m_21223_(); float max = e.m_21233_();
            // For example, hp 15 with max 0 gives max 20, and hp 30 with max 0 gives max 30.
            if (hp < 0) hp = 0; if (max <= 0) max = Math.max(hp, 20f);
            init(e.m_20148_(), hp, max);
        } catch (Throwable ex) { EonLog.swallow("HealthLedger#takeover", ex); }
    }

    /**
     * 外部写血裁决：扣血按令牌桶限额，回血仅在 healing() 时放行。返回实际应写入的值。
     */
    public static float onExternalWrite(LivingEntity e, float want) {
        // Returning want unchanged lets the write through as requested.
        if (e == null || gate() || !handles(e)) return want;
        UUID id = e.m_20148_();
        float ledger = hp(id);
        // Vy2 生效时，外部压低的值直接采纳（钳到上限内）。
        if (Vy2.active()) {
            float v = Math.max(0f, Math.min(want, Math.max(0f, max(id))));
            // Adopts the lowered value without touching the ledger; values at or above the ledger
            // fall through to the checks below.
            if (v < ledger) return v;
        }
        // Anything not more than EPS below the ledger counts as a raise or no change.
        if (want >= ledger - EPS) {
            if (!healing()) return ledger; // 非治疗上下文的回血一律拒绝
            float upper = Math.max(0f, max(id));
            float target = Math.min(want, upper);
            Lock l = LOCKS.get(id);
            // A lock stays active through the tick equal to until and caps the raise at the lock
            // value.
            if (l != null && now(e) <= l.until) target = Math.min(target, l.value);
            if (target <= ledger) return ledger;
            Ledger led = LEDGER.get(key(id)); if (led == null) return ledger;
            putHp(led, target);
            return target;
        }
        float delta = ledger - want;
        if (delta <= EPS) return ledger; // 抖动忽略
        try {
            // For example, with ledger 20, want 10 and tokens 1.0, apply lands 1, debt takes
            // min(4, 9) = 4, and 19 is returned.
            float applied = apply(id, delta, fractionOf(e), now(e));
            if (applied <= EPS) return ledger; // 令牌耗尽
            float out = hp(id);
            if (applied < delta - EPS) reportBlockedWriter(delta, applied);
            return out;
        } catch (Throwable ex) { EonLog.swallow("HealthLedger#cap", ex); return ledger; }
    }

    /** 记录被削减的外部写者类名（全局仅少量）。 */
    private static final Set<String> BLOCK_REPORTED = new HashSet<>();
    private static volatile int BLOCK_REPORTED_N = 0;
    private static final AtomicInteger BLOCK_SAMPLE = new AtomicInteger();
    private static void reportBlockedWriter(float delta, float applied) {
        try {
            // Stops for good once 24 distinct writer classes have been recorded.
            if (BLOCK_REPORTED_N >= 24) return; // global cap
            int n = BLOCK_SAMPLE.incrementAndGet();
            // The first 32 calls are always sampled, and after that only calls whose count is a
            // multiple of 64.
            if (n > 32 && (n & 63) != 0) return; // 超过 32 次后按 1/64 采样
            StackTraceElement[] st = Thread.currentThread().getStackTrace();
            StackTraceElement who = null;
            for (StackTraceElement f : st) {
                String cn = f.getClassName();
                // Treats the first frame outside the JDK packages and com.weldelio as the writer.
                if (cn.startsWith("java.") || cn.startsWith("jdk.") || cn.startsWith("sun.") || cn.startsWith("com.weldelio.")) continue;
                who = f; break;
            }
            String key = who == null ? "?" : who.getClassName();
            boolean first;
            synchronized (BLOCK_REPORTED) {
                if (BLOCK_REPORTED.size() > 24) return;
                // Only the first sighting of a class name counts toward the recorded total.
                first = BLOCK_REPORTED.add(key);
                if (!first) return;
                BLOCK_REPORTED_N = BLOCK_REPORTED.size();
            }
            for (int i = 1; i < Math.min(st.length, 14); i++) {
                if (st[i].getClassName().startsWith("java.")) continue;
            }
        } catch (Throwable ex) { EonLog.swallow("HealthLedger#who", ex); }
    }

    /** 治疗：血量增加 amount，上限为 max，活动锁内不超过锁值。 */
    public static void heal(LivingEntity e, float amount) {
        if (e == null || amount <= 0 || !handles(e)) return;
        // The healing flag is set only when the gate is not already set on this thread, and it is
        // cleared only if it was set here.
        boolean opened = !gate();
        if (opened) beginHeal();
        try {
            float target = Math.min(max(e.m_20148_()), hp(e.m_20148_()) + amount);
            Lock l = LOCKS.get(e.m_20148_());
            if (l != null && now(e) <= l.until) target = Math.min(target, l.value);
            // Raises the ledger first; write then opens the gate so that pushing the value onto
            // the entity is not judged again.
            if (target > hp(e.m_20148_())) setDirect(e.m_20148_(), target);
            write(e, target);
        } finally { if (opened) endHeal(); }
    }

    /** 每 tick 把 vanilla 血量对齐到 ledger；EonGuarded 实体跳过。 */
    public static void reconcileTick(LivingEntity e) {
        if (e == null || e.m_9236_() == null || e.m_9236_().m_5776_()) return;
        if (gate() || !handles(e)) return;
        // EonGuarded entities are not pushed back to the ledger value here.
        if (e instanceof EonGuarded) return;
        try {
            float ledger = hp(e.m_20148_());
            float vanilla = e.m_21223_();
            if (Math.abs(vanilla - ledger) <= EPS) return; // nothing to absorb
            // 写入期间开 gate，避免被当作外部写入。
            boolean opened = !gate();
            if (opened) begin();
            // The gate is opened only when it was not already set, so an outer holder's gate is
            // left in place.
            try { e.m_21153_(ledger); } finally { if (opened) end(); }
        } catch (Throwable ex) { EonLog.swallow("HealthLedger#mirror", ex); }
    }

    /** 已收编读 ledger，否则读 vanilla 血量。 */
    public static float read(LivingEntity e) {
        if (e == null) return 0f;
        if (has(e)) return hp(e.m_20148_());
        return e.m_21223_();
    }

    /** 优先读 ForceHealth 的原始值，失败或无值时退回 vanilla 血量。 */
    public static float mirror(LivingEntity e) {
        if (e == null) return 0f;
        // A negative ForceHealth value means no value is available, and the entity's own health
        // read is used instead.
        try { float raw = ForceHealth.read(e); if (raw >= 0f) return raw; } catch (Exception ex) { EonLog.swallow("HealthLedger#3", ex); }
        return e.m_21223_();
    }

    /** 写入实体血量；已收编的实体写入期间开 gate。 */
    public static boolean write(LivingEntity e, float v) {
        if (e == null) return false;
        // The gate is opened only for entities with a ledger, and only when it is not already set.
        boolean opened = !gate() && handles(e); if (opened) begin();
        try { return write0(e, v); } finally { if (opened) end(); }
    }
    /** 先按 HealthProbe 通道逐一校正，均未达标时退回 setHealth。 */
    private static boolean write0(LivingEntity e, float v) {
        float t = Math.max(0f, v);
        boolean vanillaAccepted = false;
        try {
            HealthProbe.Profile p = HealthProbe.of(e);
            for (HealthProbe.Channel ch : p.channels) {
                float nowv = e.m_21223_();
                if (Math.abs(nowv - t) <= 0.05f) return true; // 已达标
                boolean ok;
                if (Math.abs(ch.slope) < 1e-3f) continue; // 斜率过小的通道跳过
                if (ch.map) {
                    float old = HealthProbe.mapValue(ch.field, e);
                    if (Float.isNaN(old)) old = nowv;
                    // Assumes health moves by slope for each unit of the field. With nowv 20, t 15
                    // and old 20, slope 1 gives 15, and slope 2 moves the field by -2.5 to 17.5.
                    float nv = old + (t - nowv) / ch.slope;
                    ok = HealthProbe.putMapValue(ch.field, e, nv);
                } else {
                    float old = HealthProbe.readNum(ch.field, e); if (Float.isNaN(old)) continue;
                    float nv = old + (t - nowv) / ch.slope;
                    ok = HealthProbe.writeNum(ch.field, e, nv);
                }
                float after = e.m_21223_();
                // Records whether any channel moved health by more than 0.01, whether or not that
                // channel reached the target.
                if (Math.abs(after - nowv) > 0.01f) vanillaAccepted = true; // 通道写入确实改变了血量
                if (ok && Math.abs(after - t) <= 0.05f) return true;
            }
            // 没有任何通道能改变血量 → 探测结果可能过期，下次重探。
            if (!vanillaAccepted) HealthProbe.invalidate(e);
        } catch (Throwable ex) { EonLog.swallow("HealthLedger#write0", ex); }
        // Fallback once every channel has been tried: set health directly, and for owned entities
        // also through ForceHealth.
        try { e.m_21153_(t); if (owned(e)) ForceHealth.write(e, t); } catch (Throwable ex) { EonLog.swallow("HealthLedger#1", ex); }
        return Math.abs(e.m_21223_() - t) <= 0.05f;
    }

    /** 调试用状态摘要。 */
    public static String dump(UUID id) {
        if (id == null) return "null";
        Ledger l = LEDGER.get(key(id)); if (l == null) return "no-ledger";
        boolean okA = openBits(l.slab[l.slot[0]], l.mask(0)) != null;
        boolean okB = openBits(l.slab[l.slot[1]], l.mask(1)) != null;
        boolean okC = openBits(l.slab[l.slot[2]], l.mask(2)) != null;
        boolean okD = openBits(l.slab[l.slot[3]], l.mask(3)) != null;
        // Ring usage is summed relative to the last refill tick, since the ledger stores no
        // current tick.
        long now = l.lastTick;
        return "hp=" + EonFmt.f(hp(id)) + "/" + EonFmt.f(max(id)) + " seal(hp)=" + (okA ? "ok" : "BAD") + "/" + (okB ? "ok" : "BAD") + " seal(max)=" + (okC ? "ok" : "BAD") + "/" + (okD ? "ok" : "BAD") + " tokens=" + EonFmt.f(l.tokens) + " debt=" + EonFmt.f(l.debt) + " tamper=" + l.tamper + " ring=" + EonFmt.f(used(l, now)) + " rate=" + EonFmt.f(fraction());
    }

    // ——————————————————— 血量锁 ———————————————————
    private static long tickOf(LivingEntity e) { return e.m_9236_().m_46467_(); }

    /** true = 当前没有任何血量锁。 */
    public static boolean none() { return LOCKS.isEmpty(); }

    public static float beginLock(LivingEntity e) {
        if (e == null) return 0f;
        long now = tickOf(e);
        Lock l = LOCKS.get(e.m_20148_());
        // An active lock only ever lowers its value toward the current read, and each call extends
        // its expiry.
        if (l != null && now <= l.until) {
            float actual = read(e); if (actual < l.value) l.value = Math.max(0f, actual);
            l.until = now + LOCK_TICKS; return l.value;
        }
        float actual = read(e);
        LOCKS.put(e.m_20148_(), new Lock(e.m_20148_(), actual, now + LOCK_TICKS));
        return actual;
    }
    /**
     * Lowers an existing lock to the smaller of the two values, or creates a new lock, and extends
     * the expiry either way.
     */
    public static void applyLock(LivingEntity e, float value) {
        if (e == null) return; long now = tickOf(e);
        Lock l = LOCKS.get(e.m_20148_()); float v = Math.max(0f, value);
        if (l != null) { l.value = Math.min(l.value, v); l.until = now + LOCK_TICKS; }
        else LOCKS.put(e.m_20148_(), new Lock(e.m_20148_(), v, now + LOCK_TICKS));
    }
    public static float clamp(LivingEntity e, float value) {
        if (e == null) return value;
        Lock l = LOCKS.get(e.m_20148_()); if (l == null) return value;
        // Expired locks are removed lazily here; a lock is active through its until tick, which
        // matches the <= checks in heal and onExternalWrite.
        if (tickOf(e) > l.until) { LOCKS.remove(e.m_20148_()); return value; }
        return Math.min(value, l.value);
    }

    /**
     * value and until change in place through beginLock and applyLock.
     */
    private static final class Lock { final UUID id; float value; long until; Lock(UUID id, float v, long t) { this.id = id; value = v; until = t; } }
}
