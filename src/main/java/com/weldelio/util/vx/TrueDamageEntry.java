/*
 * Deals "true damage" to living targets by lowering their health directly. The amount is first
 * scaled by attacker multipliers and counter-mode scaling, then by a resistance product built from
 * the entity, its armor, its curios and a player window. Targets owned by HealthLedger are passed
 * to Vy2 instead. Damage can also be queued per UUID and flushed later by tickPending. A separate
 * AUTHORITY map holds a health cap per UUID, which onLevelTick enforces on server levels every
 * fifth game tick, killing targets whose health reaches zero.
 */
package com.weldelio.util.vx;

import com.weldelio.combat.EonCounterMode248;
import com.weldelio.combat.EonKill;
import com.weldelio.combat.EonTrueTag;
import com.weldelio.combat.Eradication;
import com.weldelio.combat.ForceHealth;
import com.weldelio.combat.TrueDamageDeathMessage;
import com.weldelio.combat.VoidBuffs;
import com.weldelio.combat.VoidGlobalScale;
import com.weldelio.combat.ZhanlongPassives;
import com.weldelio.curio.CurioCapability;
import com.weldelio.effect.FuryBuff;
import com.weldelio.util.EonLog;
import com.weldelio.util.EonReflect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * TrueDamageEntry — 真伤统一入口:跳过常规护甲经济,直接扣减真实血条(ForceHealth)。
 *
 * 公式:finalAmount = amount × 免疫倍率 × VoidBuffs.trueDamageMultiplier(target)
 *   - 免疫倍率汇总目标实体自身、所穿盔甲、Curios 饰品上的 {@link TrueDamageReduction} 接口
 *
 * HealthLedger 标记的 mob 由 {@link Vy2#apply} 转发处理,本类不重复生效。
 *
 * 调用面:
 * - applyFrom(source, target, amount) — 通用真伤入口
 * - apply(target, amount) — 简单重载
 * - applyWithSource(target, amount, dmgSource) — 已知 DamageSource 的入口
 * - multiplierFor(target, incoming) — 仅查免疫倍率
 *
 * 另维护一张血量授权表(AUTHORITY),每 5 tick 把目标血量压回授权值,归零即击杀。
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness")
public final class TrueDamageEntry {

    /**
     * Tolerance for float comparisons of health drops and caps. For example, a drop that is short
     * of the wanted amount by 0.005 counts as achieved.
     */
    private static final float EPS = 0.01f;

    /**
     * 升级兜底日志计数,超过 12 条后不再输出。
     */
    private static final AtomicInteger ESCALATION_LOGS = new AtomicInteger();

    /**
     * Only static members, so the class is never instantiated.
     */
    private TrueDamageEntry() {
    }

    /** 仅指定目标与原始伤害,无攻击者。 */
    public static void apply(LivingEntity target, float amount) {
        amount = EonCounterMode248.mulTrue(amount, target, null);
        if (target == null) return;
        // Uses the same sourceless m_269291_().m_287172_() source that the rest of the class uses
        // when there is no attacker.
        applyWithSource(target, amount, target.m_269291_().m_287172_());
    }

    /** 通用真伤入口。{@code source} 为攻击者或直接伤害源(用于读修正系数);可空。 */
    public static void applyFrom(Entity source, LivingEntity target, float amount) {
        // Returns early for a null target or when target.m_9236_().m_5776_() is true. Non-positive
        // amounts do nothing.
        if (target == null || target.m_9236_().m_5776_()) return;
        if (amount <= 0f) return;
        // 攻击者系数:darkness 真伤倍率 × 狂暴 dmgMul
        float boosted = amount;
        // Attacker factors multiply together: 10 × 1.5 darkness × 1.2 fury × 1.0 global gives 18.
        // Non-living sources skip all three, and a non-positive product aborts the hit.
        if (source instanceof LivingEntity attacker) {
            boosted *= VoidBuffs.darknessDamageMul(attacker);
            boosted *= FuryBuff.dmgMul(attacker);
            // 全局真伤倍率
            boosted *= VoidGlobalScale.trueMul(attacker);
            if (boosted <= 0f) return;
        }
        DamageSource src;
        // The chosen source only feeds EonCounterMode248.srcEntity inside applyWithSource. The hit
        // itself is always dealt with a sourceless source.
        if (source instanceof LivingEntity attacker) {
            src = attacker.m_269291_().m_269333_(attacker);
        } else if (source != null) {
            src = source.m_269291_().m_269264_();
        } else {
            src = target.m_269291_().m_287172_();
        }
        applyWithSource(target, boosted, src);
    }

    /**
     * 真伤入口:跳过常规护甲经济,直接扣减真实血条。
     * 调用方提供真伤 amount;TrueDamageEntry 会乘以目标免疫倍率。
     */
    public static void applyWithSource(LivingEntity target, float amount, DamageSource source) {
        // Repeats the guards from applyFrom because this method is public and can be called
        // directly.
        if (target == null || target.m_9236_().m_5776_()) return;
        if (amount <= 0f) return;
        if (target.m_213877_()) return;                // 已移除
        if (isCreativeOrSpectator(target)) return;     // 创造/旁观玩家免伤

        // Scales the amount using the entity behind the source. A result of zero or less means the
        // counter mode cancelled the hit.
        amount = EonCounterMode248.mulTrue(amount, target, EonCounterMode248.srcEntity(source));
        if (amount <= 0f) return;

        // HealthLedger 标记的 mob 转交 Vy2 处理
        if (HealthLedger.owned(target)) {
            // Vy2 receives the amount before resistance and VoidBuffs scaling, so those
            // multipliers do not apply to ledger-owned mobs.
            Vy2.apply(target, amount);
            return;
        }

        // The multiplier lies in [0,1], and 0 means full immunity, so the hit stops here.
        float resist = resistanceMultiplier(target, amount);
        if (resist <= 0f) return;

        // For example, 20 × 0.5 resist × 1.2 VoidBuffs gives 12 damage.
        float finalAmount = amount * resist * VoidBuffs.trueDamageMultiplier(target);
        if (finalAmount <= 0f) return;

        // 记录这次真伤命中,供死亡消息使用。
        if (target instanceof net.minecraft.world.entity.player.Player procyonTarget) {
            com.weldelio.combat.TrueDamageDeathMessage.markHit(procyonTarget);
        }
        // 实际伤害源统一为无源通用伤害
        net.minecraft.world.damagesource.DamageSource src =
                target.m_269291_().m_287172_();

        // Health is read through truth, so a ForceHealth value takes precedence over getHealth.
        float before = truth(target);

        // Eradication.breach gets the first attempt at lowering health. The block below measures
        // what it achieved and makes up any shortfall.
        Eradication.breach(target, finalAmount, src);

        float targetHp;
        // end() runs in finally, so the tag is closed even on an exception or an early return.
        EonTrueTag.begin(finalAmount);
        try {
            float after;
            // 扣血不足时先 setHealth 兜底,仍不足再反射写字段。
            after = before - truth(target);
            // Worked case: before is 30, final is 12, and breach removed 5. Since 5 < 11.99,
            // m_21153_(18) is called. If health is still above 18 + EPS, the field is written by
            // reflection. Math.max keeps the written health from going negative.
            if (after < finalAmount - EPS) {
                target.m_21153_(Math.max(0f, before - finalAmount));
                targetHp = truth(target);
                after = before - targetHp;
                if (after < finalAmount - EPS) {
                    writeHealthReflect(target, Math.max(0f, before - finalAmount));
                }
            }
            // 把实际扣除量记为穿透量。
            targetHp = truth(target);
            // Records the drop actually measured, which can differ from finalAmount. Nothing is
            // recorded if health fell by EPS or less.
            if (targetHp < before - EPS) {
                Vt5.notePiercing(target, before - targetHp);
            }
        } catch (Throwable t) {
            // Any failure abandons the piercing note silently. Health changes already made stay in
            // place.
            return;
        } finally {
            EonTrueTag.end();
        }
    }

    /** 真实血量:优先 ForceHealth,读不到回落 getHealth。 */
    public static float truth(LivingEntity target) {
        // A negative ForceHealth value means there is no forced value, so the code falls back to
        // m_21223_(). If that also throws, the result is 0.
        try {
            float forced = ForceHealth.read(target);
            if (forced >= 0f) return forced;
        } catch (Exception ignored) { EonLog.swallow("TrueDamageEntry#8", ignored); }
        try { return target.m_21223_(); } catch (Throwable ignored) { return 0f; }
    }

    /** 当前真实血量。 */
    private static float currentHealth(LivingEntity target) {
        return truth(target);
    }

    /** 升级兜底日志:只输出前 12 次,不刷屏。 */
    private static void logEscalation(LivingEntity target, String stage, float achieved, float want) {
        // The counter only advances for cases where achieved exceeds want, so the limit of 12
        // counts escalations, not calls.
        if (achieved <= want + EPS) return;      // 没升级,无需记录
        int n = ESCALATION_LOGS.incrementAndGet();
        if (n <= 12) {
            EonLog.debug("TrueDamageEntry", "[EoN-Vz9] 升级兜底(" + stage + "): "
                            + target.m_6095_() + " raw=" + achieved + " want=" + want);
        }
    }

    /** 公开查询:返回真伤的免疫倍率。 */
    public static float multiplierFor(LivingEntity target, float incoming) {
        // Changes no state. Returns the same resistance factor that applyWithSource uses, without
        // the VoidBuffs factor.
        return resistanceMultiplier(target, incoming);
    }

    // ---------- 内部 ----------

    private static float resistanceMultiplier(LivingEntity target, float incoming) {
        // Entity, armor, curio and window factors are multiplied together. Each one falls back to
        // 1 (no reduction) if it throws.
        float entityPass = 1f;
        // 实体本体
        try {
            if (target instanceof TrueDamageReduction owner) {
                entityPass = safeMultiplier(owner, incoming);
            }
        } catch (Throwable ignored) {
            entityPass = 1f;
        }

        // 盔甲
        float armorPass = 1f;
        try {
            float sum = 0f;
            // Armor reductions add rather than multiply. Two pieces at 0.7 give sum 0.6 and pass
            // 0.4. Three pieces at 0.5 give 1.5, which is capped to 1, so the pass is 0.
            for (ItemStack slot : target.m_6168_()) {
                if (slot.m_41619_()) continue;
                if (slot.m_41720_() instanceof TrueDamageReduction r) {
                    sum += 1f - safeMultiplier(r, slot, incoming);
                }
            }
            if (sum > 1f) sum = 1f;
            armorPass = 1f - sum;
        } catch (Throwable ignored) {
            armorPass = 1f;
        }

        // Example: armor 0.4 × curio 1 × entity 1 × window 0.5 gives 0.2. The clamp keeps the
        // result in [0,1].
        return Mth.m_14036_(
                armorPass * trinketPass(target, incoming) * entityPass * windowPass(target),
                0f, 1f);
    }

    /** Curios 饰品的免疫汇总,总减免封顶 1。 */
    private static float trinketPass(LivingEntity target, float incoming) {
        float sumPierce;
        try {
            var inv = CurioCapability.get(target);
            // Without a curio inventory, curios give no reduction.
            if (inv == null) return 1f;
            float sum = 0f;
            for (int slot = 0; slot < inv.getSlots(); slot++) {
                var stack = inv.getStackInSlot(slot);
                if (stack != null && !stack.m_41619_() && stack.m_41720_() instanceof TrueDamageReduction r) {
                    sum += 1f - safeMultiplier(r, stack, incoming);
                }
            }
            // Uses the same additive sum capped at 1 as the armor loop. Any error gives a pass of
            // 1.
            sumPierce = sum > 1f ? 1f : sum;
        } catch (Throwable t) { EonLog.swallow("TrueDamageEntry#curio", t); return 1f; }
        return 1f - sumPierce;
    }

    /** 玩家的 cap 窗口激活期间倍率减半。 */
    private static float windowPass(LivingEntity target) {
        try {
            if (target instanceof net.minecraft.world.entity.player.Player p
                    && com.weldelio.combat.ZhanlongPassives.isCapWindowActive(p)) {
                // While the ZhanlongPassives cap window is active for the player, incoming true
                // damage is halved.
                return 0.5f;
            }
            return 1f;
        } catch (Throwable t) { return 1f; }
    }

    private static boolean isCreativeOrSpectator(LivingEntity target) {
        if (target instanceof Player p) {
            try {
                // If the check throws, the player counts as not exempt and takes the damage.
                return p.m_7500_() || p.m_5833_();
            } catch (Exception ignored) { EonLog.swallow("TrueDamageEntry#7", ignored); return false; }
        }
        return false;
    }

    /** 真伤倍率:接口 trueDamageMultiplier(stack, amount) 的 [0,1] 包夹,异常兜底为 1。 */
    private static float safeMultiplier(TrueDamageReduction r, ItemStack stack, float amount) {
        try {
            // An item returning 1.3 is treated as 1 (no reduction). One returning -0.2 is treated
            // as 0, which is full immunity from that item. If the item throws, the result is 1.
            return Mth.m_14036_(r.trueDamageMultiplier(stack, amount), 0f, 1f);
        } catch (Throwable t) {
            return 1f;
        }
    }

    private static float safeMultiplier(TrueDamageReduction r, float amount) {
        try {
            // Same clamping as the stack version, for the entity itself, which has no ItemStack.
            return Mth.m_14036_(r.trueDamageMultiplier(amount), 0f, 1f);
        } catch (Throwable t) {
            return 1f;
        }
    }

    // ==================== end-of-tick pending 真伤 ====================

    /** pending 真伤累积表。 */
    private static final Map<java.util.UUID, float[]> PENDING_DAMAGE = new HashMap<>();

    /**
     * 累积 pending 真伤,由 {@link #tickPending(ServerLevel)} 统一应用。
     */
    public static void queuePending(LivingEntity target, float amount) {
        // Keyed by m_20148_ UUID. Repeated calls add into the one-element array in place, so
        // queuing 3 then 4 stores 7.
        float[] store = PENDING_DAMAGE.get(target.m_20148_());
        if (store == null) {
            PENDING_DAMAGE.put(target.m_20148_(), new float[]{amount});
        } else {
            store[0] += amount;
        }
    }

    /** 查询是否有 pending 真伤。 */
    public static boolean hasPending(LivingEntity target) {
        try {
            // Stays true from the first queuePending until tickPending finds a live target and
            // applies the damage.
            return PENDING_DAMAGE.containsKey(target.m_20148_());
        } catch (Exception ignored) {
            EonLog.swallow("TrueDamageEntry#6", ignored);
            return false;
        }
    }

    /**
     * 对当前世界中存活且有 pending 伤害的生物应用真伤;找不到的条目保留。
     */
    public static void tickPending(ServerLevel sl) {
        // Entries whose UUID is not a live LivingEntity in sl stay queued. The entry is removed
        // before applyFrom, so the summed amount is applied once, with a null source and therefore
        // no attacker multipliers.
        if (PENDING_DAMAGE.isEmpty()) return;
        Iterator<Map.Entry<java.util.UUID, float[]>> it = PENDING_DAMAGE.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<java.util.UUID, float[]> entry = it.next();
            Entity raw = sl.m_8791_(entry.getKey());
            if (!(raw instanceof LivingEntity target) || !target.m_6084_()) continue;
            float dmg = entry.getValue()[0];
            it.remove();
            // 累积值一次性应用。
            applyFrom(null, target, dmg);
        }
    }

    // ==================== 血量授权层 ====================

    /**
     * 反射把 target 的 float 字段 health(SRG 名 f_20954_)改写为 value。
     */
    public static boolean writeHealthReflect(LivingEntity target, float value) {
        try {
            // Walks from the runtime class up toward Object and writes the first float field with
            // a matching name. Returns true at that point, and false if no such field is found or
            // reflection fails.
            for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (f.getType() != float.class) continue;
                    String name = f.getName();
                    if (!"health".equals(name) && !"f_20954_".equals(name)) continue;   // 开发环境名 / SRG 名
                    f.setAccessible(true);
                    f.setFloat(target, value);
                    return true;
                }
            }
        } catch (Exception ignored) { EonLog.swallow("TrueDamageEntry#5", ignored); }
        return false;
    }

    /** uuid → 授权血量上限。 */
    private static final Map<java.util.UUID, float[]> AUTHORITY = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * 该实体的 {@code getHealth()} 是否由 LivingEntity 以外的类声明。
     */
    public static boolean isHealthOverridden(LivingEntity e) {
        // Returns false if EonReflect.method finds nothing. Otherwise compares the declaring class
        // of the method it found.
        Method m = EonReflect.method(e.getClass(), "getHealth");
        return m != null && m.getDeclaringClass() != LivingEntity.class;
    }

    /**
     * 记录目标的授权血量 {@code hp};getHealth 未被覆盖时立即把血量压至 {@code hp}。
     */
    public static void authorize(LivingEntity target, float hp) {
        // Negative caps become 0. A new call replaces the earlier cap for the same UUID. When
        // getHealth is overridden, the cap is only recorded here and is enforced later by
        // onLevelTick.
        float v = Math.max(0f, hp);
        AUTHORITY.put(target.m_20148_(), new float[] { v });
        if (!isHealthOverridden(target)) {
            forceHealth(target, v);
        }
    }

    /** 血量高于 hp 时依次尝试 ForceHealth、反射写字段、setHealth 压回。 */
    private static void forceHealth(LivingEntity target, float hp) {
        // Three write paths run in order, and each runs only while health is still above hp + EPS.
        // Health is only ever lowered, never raised. The final m_21153_ path is skipped for
        // classes that override getHealth.
        try { if (target.m_21223_() > hp + EPS) ForceHealth.write(target, hp); } catch (Exception ex) { EonLog.swallow("TrueDamageEntry#3", ex); }
        if (target.m_21223_() > hp + EPS) writeHealthReflect(target, hp);
        if (!isHealthOverridden(target) && target.m_21223_() > hp + EPS) target.m_21153_(hp);
    }

    /** 该 uuid 的实体是否存在于 sl 以外的某个世界。 */
    private static boolean inOtherLevel(ServerLevel sl, UUID id) {
        // Checks every level in sl.m_7654_().m_129785_() other than sl.
        for (ServerLevel other : sl.m_7654_().m_129785_()) {
            if (other != sl && other.m_8791_(id) != null) return true;
        }
        return false;
    }

    /** 每 5 tick 把授权目标的血量压回授权值,归零 → {@link EonKill#killOnce}。 */
    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        try {
        // Runs only at the END phase, on server levels, and only when m_46467_() is divisible by
        // 5.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.level instanceof ServerLevel sl)) return;
        if (sl.m_46467_() % 5L != 0) return;
        if (AUTHORITY.isEmpty()) return;
        java.util.Iterator<Map.Entry<java.util.UUID, float[]>> it = AUTHORITY.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<java.util.UUID, float[]> en = it.next();
            Entity raw = sl.m_8791_(en.getKey());
            // An entity that is in another level keeps its entry for that level's tick. Entries
            // whose entity is in no level, or is dead, are removed.
            if (raw == null && inOtherLevel(sl, en.getKey())) continue;
            if (!(raw instanceof LivingEntity le) || !le.m_6084_()) { it.remove(); continue; }   // 实体不在/已死 → 移除授权
            float want = en.getValue()[0];
            // Same capping as authorize, so classes with their own getHealth only get the
            // ForceHealth write.
            if (!isHealthOverridden(le)) {
                forceHealth(le, want);
            } else {
                // getHealth 被覆盖的类只走 ForceHealth 写入。
                try { if (le.m_21223_() > want + EPS) ForceHealth.write(le, want); } catch (Exception ex) { EonLog.swallow("TrueDamageEntry#1", ex); }
            }
            // 血量归零 → 击杀并移除授权。
            if (le.m_21223_() <= 0.05f) {
                // The entry is removed before killOnce is called, so a killed target is never
                // capped or killed again on a later tick. The threshold of 0.05 means any health
                // at or below it counts as zero.
                it.remove();
                EonKill.killOnce(le, le.m_269291_().m_287172_());
            }
        }
        } catch (Exception ex) { EonLog.swallow("TrueDamageEntry#2", ex); }
    }
}
