/*
 * Adds radiance bonus damage on top of incoming hits and exposes helpers that push damage through
 * invulnerability. pierceRadiance gates on side, source, attacker and a once-per-tick map, then
 * scales the hit by the attacker's radiance stacks plus the counter-mode percent. It clears
 * i-frames and any void phase invulnerability, retries when HP did not drop, and always puts both
 * back in a finally block. apply and pierce265 reuse the same clear-hit-restore pattern for direct
 * damage, and two capped diagnostic writers append to one log file under different tags.
 */
package com.weldelio.combat;

import com.weldelio.registry.ModDamageTypes;
import com.weldelio.util.EonDiagLog;
import com.weldelio.util.EonLog;
import com.weldelio.util.EonReflect;
import com.weldelio.util.vx.TrueDamageEntry;

import javax.annotation.Nullable;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class RadianceDamage {
    /**
     * Only static members, so instances are never created.
     */
    private RadianceDamage() {}

    /** Dodge-event hook: forwards to the radiance counter. */
    public static void fireDodgeEvents(net.minecraft.world.entity.LivingEntity self,
                                       net.minecraft.world.damagesource.DamageSource source, float amount) {
        // The amount passes through unchanged, so the counter scales off the original hit before
        // any reduction this hook does not see.
        pierceRadiance(self, source, amount);
    }

    /**
     * Radiance counter: 5% per radiance stack of the attacker plus the counter-mode percent, dealt once per tick
     * per victim through the target's i-frames. If two hits leave the HP unchanged, the HP is set directly (or the
     * victim is killed when the bonus would take it to zero). Void-creature attackers deal no counter.
     */
    public static void pierceRadiance(net.minecraft.world.entity.LivingEntity victim, net.minecraft.world.damagesource.DamageSource source, float amount) {
        // Returns on null input or when m_5776_ is true for the victim's level, so every step
        // below runs only where that check is false.
        if (victim == null || source == null) return; if (victim.m_9236_().m_5776_()) return;
        // Radiance-tagged sources return here, so the bonus hit this method deals never triggers
        // another counter.
        if (isRadiance(source)) return; if (!(source.m_7639_() instanceof net.minecraft.world.entity.LivingEntity att)) return;
        if (att == victim) return; if (VoidCreature.isVoid(att)) return;
        int stacks = radianceStacksFor(att);
        float counter = counterPct();
        // With 4 stacks and a counter of 0, mult is 4 × 0.05 = 0.2, and a 10-damage hit gives a
        // bonus of 2. The counter value is added exactly as counterPct returns it.
        float mult = stacks * 0.05f + counter;
        logRadianceTrace("enter stacks=" + stacks + " counter=" + counter + " amount=" + amount + " msg=" + source.m_19385_());
        if (mult <= 0f) return;
        if (amount <= 0f) return;
        float bonus = amount * mult;
        // Very small bonuses are dropped, for example an amount of 0.01 at mult 0.15 gives 0.0015.
        if (bonus <= 0.002f) { logRadianceTrace("tiny bonus=" + bonus); return; }
        // This gate comes after every cheap rejection, so a hit that would deal nothing does not
        // use up the victim's slot for this tick.
        if (!onceHit(victim)) return;
        src278(victim, att);
        // A saved value of -1 means nothing to restore. It is reset to -1 if the void lookup
        // throws, so the finally block never writes back a stale value.
        int saved = -1; boolean voidV = false;
        try { voidV = VoidCreature.isVoid(victim);
              if (voidV) { saved = ((VoidCreature) victim).getPhaseInvulnTicksRemaining();
                           if (saved > 0) ((VoidCreature) victim).setPhaseInvulnTicksRemaining(0); } } catch (Throwable ignored) { saved = -1; voidV = false; }
        // before is the HP reference for the retry checks. step records how far the sequence got
        // for the trace: 0 for none, 1 for the first hit, 2 for the retry and 3 for the direct HP
        // write.
        int prevInv = victim.f_19802_; float before = victim.m_21223_(); int step = 0;
        try {
            victim.f_19802_ = 0;
            TrueDamageEntry.applyFrom(att, victim, bonus); step = 1;
            // An HP drop of 0.001 or less counts as blocked. For example, 20 → 19.9995 triggers a
            // second attempt with i-frames cleared again.
            if (victim.m_21223_() >= before - 0.001f) {
                victim.f_19802_ = 0; TrueDamageEntry.applyFrom(att, victim, bonus); step = 2;
            }
            if (victim.m_21223_() >= before - 0.001f) {
                // With before = 1.5 and bonus = 2, nh is -0.5, so a 1000-damage hit from m_287172_
                // finishes the victim. Otherwise HP is written directly and the attacker is passed
                // to m_6703_.
                float nh = before - bonus;
                if (nh <= 0f) victim.m_6469_(victim.m_269291_().m_287172_(), 1000f);
                else { victim.m_21153_(nh); victim.m_6703_(att); }
                step = 3;
            }
        } catch (Throwable ignored) {} finally {
            // Keeps the larger of the original i-frames and whatever the hits set, so the bonus
            // never shortens the victim's existing protection.
            victim.f_19802_ = Math.max(prevInv, victim.f_19802_);
            if (saved > 0 && voidV) ((VoidCreature) victim).setPhaseInvulnTicksRemaining(saved);
        }
        logRadianceTrace("hit step=" + step + " bonus=" + bonus + " hp " + before + " -> " + victim.m_21223_());
        // Particles are sent only from a ServerLevel: 8 of them at 60% of m_20206_ above the
        // victim's y, with small spread.
        if (victim.m_9236_() instanceof net.minecraft.server.level.ServerLevel r) {
            r.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123810_, victim.m_20185_(),
                    victim.m_20186_() + victim.m_20206_() * 0.6, victim.m_20189_(), 8, 0.25, 0.3, 0.25, 0.02);
        }
    }

    /** Last tick each victim was recorded by {@link #onceTick}. */
    private static final java.util.Map<net.minecraft.world.entity.LivingEntity, Integer> LAST_TICK = java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());
    /**
     * Returns false when v's f_19797_ equals the recorded value, otherwise records it and returns
     * true. On an exception it returns true, so the caller proceeds.
     */
    private static boolean onceTick(net.minecraft.world.entity.LivingEntity v) {
        try { Integer s = LAST_TICK.get(v); if (s != null && s == v.f_19797_) return false; LAST_TICK.put(v, v.f_19797_); return true; }
        catch (Exception e) { EonLog.swallow("RadianceDamage#11", e); return true; }
    }

    /**
     * Counts every call, even while diagnostics are disabled, so after 80 calls nothing more is
     * written for the rest of the process.
     */
    private static final java.util.concurrent.atomic.AtomicInteger LOG_COUNT = new java.util.concurrent.atomic.AtomicInteger();

    private static void logRadiance(String s) {
        try {
            if (LOG_COUNT.incrementAndGet() > 80) return;
            if (!EonDiagLog.enabled()) return;
            // A relative path, resolved against the working directory. The file is shared with
            // logRadianceTrace, and lines are told apart by their tag.
            java.io.File f = new java.io.File("logs/eon_radiance273.log");
            java.io.File p = f.getParentFile();
            if (p != null && !p.exists()) p.mkdirs();
            java.nio.file.Files.write(f.toPath(), ("[rad273] " + s + System.lineSeparator()).getBytes(java.nio.charset.StandardCharsets.UTF_8),
                java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
        } catch (Exception e) { EonLog.swallow("RadianceDamage#10", e); }
    }

    /**
     * On a server level, looks up the echo_of_nothingness:radiance damage type in the level's
     * registry and uses the attacker as both entities. Elsewhere it uses ModDamageTypes, falling
     * back to the m_269425_ source if that throws.
     */
    private static net.minecraft.world.damagesource.DamageSource radianceSource(net.minecraft.world.entity.LivingEntity v, net.minecraft.world.entity.Entity att) {
        if (v.m_9236_() instanceof net.minecraft.server.level.ServerLevel sl) {
            net.minecraft.core.Holder<net.minecraft.world.damagesource.DamageType> h = sl.m_9598_()
                .m_175515_(net.minecraft.core.registries.Registries.f_268580_)
                .m_246971_(net.minecraft.resources.ResourceKey.m_135785_(net.minecraft.core.registries.Registries.f_268580_, new net.minecraft.resources.ResourceLocation("echo_of_nothingness", "radiance")));
            return new net.minecraft.world.damagesource.DamageSource(h, att, att);
        }
        try { return ModDamageTypes.radiance(v.m_9236_(), att, att); } catch (Exception e) { EonLog.swallow("RadianceDamage#9", e); return v.m_269291_().m_269425_(); }
    }

    /**
     * Stacks are the larger of VoidBuffs data and the best bathing effect, where each effect gives
     * 1 + amplifier (amplifier 2 gives 3), clamped to 0..64. For example, data of 100 gives 64.
     */
    private static int radianceStacks(net.minecraft.world.entity.LivingEntity a) {
        int fromData = 0;
        try { fromData = VoidBuffs.netRadiance(a); } catch (Throwable ignored) {}
        int fromEffect = 0;
        try {
            for (net.minecraft.world.effect.MobEffectInstance mei : a.m_21220_()) {
                net.minecraft.world.effect.MobEffect e = mei.m_19544_();
                if (e == null) continue;
                boolean isBathingEffect = e instanceof BathingInLightEffect;
                // Effects that are not BathingInLightEffect still count when their reflected
                // description id contains "bathing".
                if (!isBathingEffect) { Object n = EonReflect.invoke(EonReflect.method(e.getClass(), "getDescriptionId"), e); isBathingEffect = (n instanceof String s && s.contains("bathing")); }
                if (isBathingEffect) { int stacks = 1 + mei.m_19564_(); if (stacks > fromEffect) fromEffect = stacks; }
            }
        } catch (Exception e) { EonLog.swallow("RadianceDamage#8", e); }
        int s = Math.max(fromEffect, fromData);
        if (s < 0) s = 0;
        if (s > 64) s = 64;
        return s;
    }

    /** Attack-charge scaled player base attack plus the enchantment bonus against the target; 1 for non-players. */
    public static float scaledAttackAmount(Object self, net.minecraft.world.entity.LivingEntity tgt) {
        try {
            if (!(self instanceof net.minecraft.world.entity.player.Player p)) return 1.0f;
            // Charge defaults to 1 if the read throws and is clamped to 0..1.
            float chg = 1.0f; try { chg = p.m_36403_(0.5f); } catch (Throwable ig) { chg = 1.0f; }
            if (chg < 0.0f) chg = 0.0f; if (chg > 1.0f) chg = 1.0f;
            float base = 1.0f; try { base = (float) p.m_21133_(net.minecraft.world.entity.ai.attributes.Attributes.f_22281_); } catch (Throwable ig) { base = 1.0f; }
            if (base <= 0.0f) base = 1.0f;
            // With base 10 and charge 0.5, the result is 10 × (0.2 + 0.25 × 0.8) = 4, before the
            // enchantment bonus for the target's mob type is added. A null target uses
            // MobType.f_21640_.
            float dmg = base * (0.2f + chg * chg * 0.8f);
            net.minecraft.world.entity.MobType mt = tgt == null ? net.minecraft.world.entity.MobType.f_21640_ : tgt.m_6336_();
            dmg += net.minecraft.world.item.enchantment.EnchantmentHelper.m_44833_(p.m_21205_(), mt);
            if (dmg <= 0.0f) dmg = 1.0f;
            return dmg;
        } catch (Throwable ignored) { return 1.0f; }
    }

    /** Counter-mode radiance percent, read reflectively from EonCounterMode248 after a refresh; 0 when disabled or missing. */
    public static float counterPct() {
        try {
            Class<?> c = Class.forName("com.weldelio.combat.EonCounterMode248");
            // The refresh runs before every read, and its failure is only logged. The fields below
            // are still read.
            try { java.lang.reflect.Method r = c.getDeclaredMethod("refresh248"); r.setAccessible(true); r.invoke(null); } catch (Exception e) { EonLog.swallow("RadianceDamage#6", e); }
            Object en = null; try { java.lang.reflect.Field ef = c.getDeclaredField("en248"); ef.setAccessible(true); en = ef.get(null); } catch (Throwable ig) { en = null; }
            java.lang.reflect.Field pf = null; try { pf = c.getDeclaredField("radPct248"); } catch (Throwable ig) { pf = null; }
            if (pf == null) return 0f;
            pf.setAccessible(true); Object v = pf.get(null);
            float p = (v instanceof Number) ? ((Number) v).floatValue() : 0f;
            if (p <= 0f) return 0f;
            // A missing or non-Boolean en248 leaves the percent active. For example, radPct248 =
            // 15 with en248 false gives 0, and with en248 absent gives 15.
            if (en instanceof Boolean) return Boolean.TRUE.equals(en) ? p : 0f;
            return p;
        } catch (Throwable ignored) { return 0f; }
    }

    /**
     * Same computation as radianceStacks: the maximum of data and effect stacks, clamped to 0..64.
     * pierceRadiance reads stacks through this method.
     */
    private static int radianceStacksFor(net.minecraft.world.entity.LivingEntity a) {
        int fromData = 0;
        try { fromData = VoidBuffs.netRadiance(a); } catch (Throwable ignored) {}
        int fromEffect = 0;
        try {
            for (net.minecraft.world.effect.MobEffectInstance mei : a.m_21220_()) {
                net.minecraft.world.effect.MobEffect e = mei.m_19544_();
                if (e == null) continue;
                boolean b = e instanceof BathingInLightEffect;
                if (!b) { Object n = EonReflect.invoke(EonReflect.method(e.getClass(), "getDescriptionId"), e); b = (n instanceof String s && s.contains("bathing")); }
                if (b) { int st = 1 + mei.m_19564_(); if (st > fromEffect) fromEffect = st; }
            }
        } catch (Exception e) { EonLog.swallow("RadianceDamage#5", e); }
        int s = Math.max(fromEffect, fromData);
        if (s < 0) s = 0;
        if (s > 64) s = 64;
        return s;
    }

    /** Build the radiance DamageSource for a victim using the offending attacker, falling back to generic. */
    public static net.minecraft.world.damagesource.DamageSource src278(net.minecraft.world.entity.LivingEntity v, net.minecraft.world.entity.Entity att) {
        // Builds the same source as radianceSource, with identical server lookup and fallbacks.
        if (v.m_9236_() instanceof net.minecraft.server.level.ServerLevel sl) {
            net.minecraft.core.Holder<net.minecraft.world.damagesource.DamageType> h = sl.m_9598_()
                .m_175515_(net.minecraft.core.registries.Registries.f_268580_)
                .m_246971_(net.minecraft.resources.ResourceKey.m_135785_(net.minecraft.core.registries.Registries.f_268580_, new net.minecraft.resources.ResourceLocation("echo_of_nothingness", "radiance")));
            return new net.minecraft.world.damagesource.DamageSource(h, att, att);
        }
        try { return ModDamageTypes.radiance(v.m_9236_(), att, att); } catch (Exception e) { EonLog.swallow("RadianceDamage#3", e); return v.m_269291_().m_269425_(); }
    }

    /** Last tick each victim received the radiance counter, so it lands at most once per tick. */
    private static final java.util.Map<net.minecraft.world.entity.LivingEntity, Integer> ONCE_HIT = java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());

    /**
     * Compares against the victim's f_19797_. A second call in the same tick returns false, and
     * exceptions let the hit through.
     */
    private static boolean onceHit(net.minecraft.world.entity.LivingEntity v) {
        try { Integer s = ONCE_HIT.get(v); if (s != null && s == v.f_19797_) return false; ONCE_HIT.put(v, v.f_19797_); return true; }
        catch (Exception e) { EonLog.swallow("RadianceDamage#2", e); return true; }
    }

    private static final java.util.concurrent.atomic.AtomicInteger LOG_TRACE_COUNT = new java.util.concurrent.atomic.AtomicInteger();

    private static void logRadianceTrace(String s) {
        try {
            // Capped at 200 calls counted whether or not diagnostics are enabled.
            if (LOG_TRACE_COUNT.incrementAndGet() > 200) return;
            if (!EonDiagLog.enabled()) return;
            java.io.File f = new java.io.File("logs/eon_radiance273.log");
            java.io.File p = f.getParentFile();
            if (p != null && !p.exists()) p.mkdirs();
            // Each write appends, so the file keeps every traced line.
            java.nio.file.Files.write(f.toPath(), ("[rad278] " + s + System.lineSeparator()).getBytes(java.nio.charset.StandardCharsets.UTF_8),
                java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
        } catch (Exception e) { EonLog.swallow("RadianceDamage#1", e); }
    }

    /**
     * Null-safe, and true only for sources carrying ModDamageTypes.RADIANCE_TAG.
     */
    public static boolean isRadiance(DamageSource source) {
        return source != null && source.m_269533_(ModDamageTypes.RADIANCE_TAG);
    }

    /** Apply pure radiance damage to {@code target} from optional {@code attacker} (may be null). */
    public static void apply(LivingEntity target, float amount, @Nullable Entity attacker) {
        // Returns on a null target, when m_5776_ is true, or for non-positive amounts.
        if (target == null || target.m_9236_().m_5776_()) return;
        if (amount <= 0f) return;
        radianceSource(target, attacker);
        // Requires both the isVoid check and the instance type before casting, so the phase
        // accessors are only called on a real VoidCreature.
        if (VoidCreature.isVoid(target) && target instanceof VoidCreature) {
            VoidCreature vc = (VoidCreature) target;
            int saved = -1;
            try { saved = vc.getPhaseInvulnTicksRemaining(); if (saved > 0) vc.setPhaseInvulnTicksRemaining(0); } catch (Throwable ignored) { saved = -1; }
            int prev = target.f_19802_;
            target.f_19802_ = 0;
            // If applyFrom throws, the method returns, but the finally block still restores the
            // i-frames and phase invulnerability first.
            try { TrueDamageEntry.applyFrom(attacker, target, amount); }
            catch (Throwable ignored) { return; }
            finally { target.f_19802_ = Math.max(prev, target.f_19802_); if (saved > 0) vc.setPhaseInvulnTicksRemaining(saved); }
            return;
        }
        // For non-void targets, i-frames are zeroed and f_19802_ stays as applyFrom leaves it.
        target.f_19802_ = 0;
        TrueDamageEntry.applyFrom(attacker, target, amount);
    }

    /**
     * Zeroes the target's i-frames (and a void creature's phase invulnerability), deals the hit from the attacker,
     * then restores the phase invulnerability.
     */
    public static void pierce265(net.minecraft.world.entity.LivingEntity attacker, net.minecraft.world.entity.LivingEntity target, float extra) {
        // Skips null targets, targets failing the m_6084_ check and non-positive extra damage.
        if (target == null || !target.m_6084_() || extra <= 0f) return;
        int saved = -1;
        VoidCreature vc = null;
        // If the cast throws, vc stays null and the phase-invulnerability handling is skipped.
        try { if (VoidCreature.isVoid(target)) vc = (VoidCreature) target; }
        catch (Throwable ignored) { vc = null; }
        if (vc != null) {
            try { saved = vc.getPhaseInvulnTicksRemaining(); if (saved > 0) vc.setPhaseInvulnTicksRemaining(0); }
            catch (Throwable ignored) { saved = -1; }
        }
        target.f_19802_ = 0;
        TrueDamageEntry.applyFrom(attacker, target, extra);
        // f_19802_ is not restored here, unlike in pierceRadiance.
        if (saved > 0 && vc != null) vc.setPhaseInvulnTicksRemaining(saved);
    }
}
