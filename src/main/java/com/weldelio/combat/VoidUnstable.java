package com.weldelio.combat;

import com.weldelio.registry.ModEffects;
import com.weldelio.util.EonLog;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

/**
 * The <b>Void Instability</b> stacking arithmetic. For ordinary mobs the stacks are read from the
 * {@link ModEffects#UNSTABLE} mob-effect (amplifier = stacks minus one); void bodies keep their own
 * counter in entity persistent data.
 *
 * <p>Per-stack values:
 * <ul>
 *   <li>+{@link #DODGE_PER_STACK} dodge chance per stack;</li>
 *   <li>+{@link #TICKS_PER_STACK} dodge-invulnerability window multiplier per stack;</li>
 *   <li>+{@link #TRUE_DMG_PER_STACK} of the hit as extra true damage per stack.</li>
 * </ul>
 */
public final class VoidUnstable {

    private VoidUnstable() {}

    public static final String EONM380 = "EONM380UNSTABLE";
    public static final String KEY = "EonUnstableStacks"; // VoidCreature persistent-data key

    public static final float DODGE_PER_STACK = 0.10F;
    public static final float TICKS_PER_STACK = 0.20F;
    public static final float TRUE_DMG_PER_STACK = 0.05F; // 5% of the hit per stack
    public static final int MAX_STACKS = 10;

    /** Current stacks: persistent data for void bodies, the UNSTABLE effect otherwise. */
    public static int stacks(LivingEntity e) {
        if (e == null) return 0;
        try {
            if (VoidCreature.isVoid(e)) {
                // Void bodies read the stored counter clamped to 0..10, so a negative or oversized
                // value reads as at most 10.
                return Math.min(MAX_STACKS, Math.max(0, e.getPersistentData().m_128451_(KEY)));
            }
            MobEffectInstance i = e.m_21124_(ModEffects.UNSTABLE.get());
            // Amplifier 0 is one stack; amplifier 12 still reads as 10.
            return i == null ? 0 : Math.min(MAX_STACKS, Math.max(0, i.m_19564_() + 1));
        } catch (Exception ex) { EonLog.swallow("VoidUnstable#1", ex); return 0; }
    }

    /**
     * Exact set (clamped). Void bodies keep it in persistent data; other mobs get the UNSTABLE effect
     * at amplifier n - 1 for 200 ticks; a value of zero clears the counter and removes the effect.
     */
    public static void setStacks(LivingEntity e, int n) {
        if (e == null) return;
        // Clamped first, so adding past 10 or below 0 saturates.
        int v = Math.min(MAX_STACKS, Math.max(0, n));
        // For other entities the key is written only when clearing, and then always to zero.
        if (VoidCreature.isVoid(e) || v <= 0) {
            e.getPersistentData().m_128405_(KEY, VoidCreature.isVoid(e) ? v : 0);
        }
        if (v <= 0) {
            e.m_21195_(ModEffects.UNSTABLE.get());
        } else if (!VoidCreature.isVoid(e)) {
            // Replaced rather than added, so a lower value is set exactly too.
            e.m_21195_(ModEffects.UNSTABLE.get());
            e.m_7292_(new MobEffectInstance(ModEffects.UNSTABLE.get(), 200, v - 1, false, true));
        }
    }

    /** Add stacks (clamped 0..{@value MAX_STACKS}). */
    public static void addStacks(LivingEntity e, int n) { setStacks(e, stacks(e) + n); }

    /** True for void creatures. */
    public static boolean isVoidMob(LivingEntity e) {
        return e instanceof VoidCreature;
    }

    /** +dodge per stack. */
    public static float dodgeBonus(LivingEntity e) { return stacks(e) * DODGE_PER_STACK; }

    /** Multiplier for the dodge-invulnerability window (e.g. ×1.2 at 1 stack). */
    public static float dodgeTickMultiplier(LivingEntity e) { return 1.0F + stacks(e) * TICKS_PER_STACK; }

    /** Fraction of the incoming hit added as true damage (0.05 × stacks). */
    public static float trueDamageFraction(LivingEntity e) { return stacks(e) * TRUE_DMG_PER_STACK; }

    /** On a dodge, a living carrier heals one point per stack. */
    public static void healOnDodge(LivingEntity e) {
        // Heals s points, for example 3 at 3 stacks; nothing at zero stacks or for a carrier that
        // is not living.
        int s = stacks(e);
        if (s > 0 && e.m_21223_() > 0.0F) {
            e.m_5634_(s);
        }
    }
}
