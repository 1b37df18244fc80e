/*
 * Applies damage by writing a living target's health directly, instead of going through the normal
 * damage path. applyFrom adds the attacker's bonuses and picks a damage source, and both it and
 * apply end in applyWithSource. That method scales the amount by resistance and the target's
 * multiplier, then writes the new health and re-reads it through ForceHealth. If health did not
 * drop far enough, it retries with up to two hurt calls, records the amount removed with
 * DynamicDamageCap, and forces death on lethal hits. A shared counter limits escalation logging to
 * the first 12 events.
 */
package com.weldelio.combat;

import com.weldelio.effect.FuryBuff;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class TrueDamage {

    /**
     * Tolerance used when comparing achieved health to the wanted value, so float rounding alone
     * does not count as a blocked write.
     */
    private static final float EPS = 0.01F;
    /**
     * Static counter shared by all threads and never reset, so only the first 12 escalations are
     * ever printed.
     */
    private static final AtomicInteger ESCALATION_LOGS = new AtomicInteger();

    private TrueDamage() {}

    public static void apply(LivingEntity target, float amount) {
        if (target == null) {
            return;
        }
        applyWithSource(target, amount, target.m_269291_().m_287172_());
    }

    public static void applyFrom(Entity source, LivingEntity target, float amount) {
        if (target == null || target.m_9236_().m_5776_() || amount <= 0.0F) {
            return;
        }
        // The flat bonus is added before both multipliers: amount 10, bonus 2, fury 1.5 and scale
        // 1 give (10+2)*1.5 = 18. Only living sources get these bonuses, and a non-positive result
        // drops the hit.
        float boosted = amount;
        if (source instanceof LivingEntity livingSource) {
            boosted += VoidBuffs.trueDamageBonus(livingSource);
            boosted *= FuryBuff.dmgMul(livingSource);
            boosted *= VoidGlobalScale.trueMul(livingSource);
            if (boosted <= 0.0F) {
                return;
            }
        }
        // A living attacker gets a source built from itself, any other entity one from its own
        // damage sources, and a null source one taken from the target.
        DamageSource src;
        if (source instanceof LivingEntity sourceLiving) {
            src = sourceLiving.m_269291_().m_269333_(sourceLiving);
        } else if (source != null) {
            src = source.m_269291_().m_269264_();
        } else {
            src = target.m_269291_().m_287172_();
        }
        applyWithSource(target, boosted, src);
    }

    /**
     * 顶层真伤统一入口：直接写血，绕过护盾、药水、盔甲等伤害减免因素。
     */
    public static void applyWithSource(LivingEntity target, float amount, DamageSource source) {
        // This multiplier is applied before the guards below, so a result of zero or less ends the
        // call there.
        amount = EonCounterMode248.mulTrue(amount, target, EonCounterMode248.srcEntity(source));
        if (target == null || target.m_9236_().m_5776_() || amount <= 0.0F || !target.m_6084_()) {
            return;
        }

        // 创造/旁观模式玩家不受真伤。
        if (isCreativeOrSpectator(target)) {
            return;
        }

        // A resistance of zero, for example from a fully immune item, returns before anything is
        // written or counted.
        float resist = resistanceMultiplier(target, amount);
        if (resist <= 0.0F) {
            return;
        }
        float finalAmount = amount * resist * VoidBuffs.trueDamageMultiplier(target);
        if (finalAmount <= 0.0F) {
            return;
        }

        DamageSource src = source == null ? target.m_269291_().m_287172_() : source;

        // 终无灭开启时交由 Eradication 处理，且不计入动态真伤统计
        if (Eradication.on()) {
            Eradication.breach(target, finalAmount, src);
            return;
        }

        // 先读底层血量（读不到时用 getHealth），再计算目标血量
        float rawBefore = ForceHealth.read(target);
        float beforeVal = rawBefore >= 0.0F ? rawBefore : target.m_21223_();
        float want = Math.max(beforeVal - finalAmount, 0.0F);
        // Lethality uses the difference before clamping, so an exact kill (10 health, 10 damage)
        // counts as lethal even though want is 0.
        boolean lethal = beforeVal - finalAmount <= 0.0F;

        // LivingEntity.setHealth 是真伤的原始写血口。
        target.m_21153_(want);

        float achieved = currentHealth(target);
        // ForceHealth.write is tried only when the plain write did not take, and health is re-read
        // only if it reports success.
        if (achieved > want + EPS && ForceHealth.write(target, want)) {
            achieved = currentHealth(target);
        }
        // 直写仍被拦截时记录，随后用 hurt 补足差额（最多两次）。
        if (achieved > want + EPS) logEscalation(target, "data-write-blocked", achieved, want);

        int attempts = 0;
        // At most two retries, each zeroing both fields and dealing at least 0.05: achieved 7.5
        // and want 4 give a gap of 3.5. Exceptions from hurt are swallowed, and health is re-read
        // after each try.
        while (achieved > want + EPS && attempts < 2) {
            attempts++;
            float gap = Math.max(achieved - want, 0.05F);
            try {
                target.f_19802_ = 0;
                target.f_20916_ = 0;
                target.m_6469_(src, gap);
            } catch (Throwable ignored) {
            }
            achieved = currentHealth(target);
        }
        if (achieved > want + EPS) logEscalation(target, "hurt-blocked", achieved, want);

        // Measured from the pre-hit value, so loss from the hurt fallback also counts; if nothing
        // was removed, the full finalAmount is noted instead.
        float removed = Math.max(0.0F, beforeVal - achieved);
        if (removed > 0.0F) {
            // Raises the field to at least 10 and never lowers a larger value.
            target.f_20916_ = Math.max(target.f_20916_, 10);
            DynamicDamageCap.notePiercing(target, removed);
        } else {
            DynamicDamageCap.notePiercing(target, finalAmount);
        }

        // Three steps, in order: force health to 0 if it is still positive, run the death call on
        // a target no longer alive but not removed, then remove any non-player that survived both.
        if (lethal) {
            if (!target.m_213877_() && target.m_6084_() && ForceHealth.read(target) > 0.0F) {
                ForceHealth.write(target, 0.0F);
            }
            if (!target.m_213877_() && !target.m_6084_()) {
                target.m_6667_(src);
            }
            // 兜底：仍存活的非玩家实体以 KILLED 原因移除（玩家不移除，避免无法重生）。
            if (!(target instanceof Player) && !target.m_213877_() && target.m_6084_()) {
                target.m_142687_(Entity.RemovalReason.KILLED);
                logEscalation(target, "lethal-remove", target.m_21223_(), 0.0F);
            }
        }
    }

    private static float currentHealth(LivingEntity target) {
        // A negative read means ForceHealth could not read the value, so the entity's own health
        // getter is used.
        float raw = ForceHealth.read(target);
        return raw >= 0.0F ? raw : target.m_21223_();
    }

    private static void logEscalation(LivingEntity target, String stage, float achieved, float want) {
        // Returns early when the goal was met, so only real escalations consume the 12-message
        // budget.
        if (achieved <= want + EPS) {
            return;
        }
        int n = ESCALATION_LOGS.incrementAndGet();
        if (n <= 12) {
            System.out.println("[EoN-TrueDamage] 升级兜底(" + stage + "): "
                    + target.m_6095_() + " raw=" + achieved + " want=" + want);
        }
    }

    /**
     * Multiplies the target's own resistance by that of each non-empty stack it lists, then clamps
     * the product: 0.5 and 0.8 give 0.4.
     */
    private static float resistanceMultiplier(LivingEntity target, float incoming) {
        if (isCreativeOrSpectator(target)) {
            return 0.0F;
        }
        float mult = 1.0F;
        if (target instanceof TrueDamageResistance resistance) {
            mult *= safeMultiplier(resistance, incoming);
        }
        for (ItemStack stack : target.m_6168_()) {
            if (!stack.m_41619_() && stack.m_41720_() instanceof TrueDamageResistance stackResistance) {
                mult *= safeMultiplier(stackResistance, incoming);
            }
        }
        return Mth.m_14036_(mult, 0.0F, 1.0F);
    }

    private static boolean isCreativeOrSpectator(LivingEntity target) {
        if (target instanceof Player p) {
            try {
                // An exception from either mode check counts as neither mode.
                return p.m_7500_() || p.m_5833_();
            } catch (Throwable ignored) {
                return false;
            }
        }
        return false;
    }

    private static float safeMultiplier(TrueDamageResistance r, float incoming) {
        try {
            // Each factor is clamped to 0..1 before use, and a resistance that throws counts as no
            // reduction.
            return Mth.m_14036_(r.trueDamageMultiplier(incoming), 0.0F, 1.0F);
        } catch (Throwable ignored) {
            return 1.0F;
        }
    }
}
