package com.weldelio.combat;

import com.weldelio.registry.ModEffects;
import com.weldelio.registry.TearRegistry;
import com.weldelio.util.vx.TrueDamageEntry;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Applies the per-stack effects of Void Instability ({@link VoidUnstable}):
 * <ul>
 *   <li>tracks carriers per level, syncs void bodies' counters and emits particles;</li>
 *   <li>on void creatures, stacks add to the tier dodge chance and lengthen the dodge window; a dodge
 *       cancels the attack, re-applies it through {@link RadianceDamage#pierceRadiance} and heals;</li>
 *   <li>on other mobs, stacks add a fraction of each non-Radiance hit as true damage.</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness")
public final class VoidUnstableHandler {

    public static final String EONM384 = "EONM384CENTRAL";
    public static final UUID EON_UNSTABLE_HEAL_MARK = UUID.fromString("1b2c3d4e-5f60-4718-9a2b-3c4d5e6f7081");
    /** Entities currently carrying instability, with the level they were noted in. */
    private static final Map<UUID, ResourceKey<Level>> HOT = new ConcurrentHashMap<>();

    private VoidUnstableHandler() {}

    /** Start tracking an entity (server side only). */
    public static void noteHot(LivingEntity e) {
        if (e == null || e.m_9236_().m_5776_()) return;
        // One entry per UUID; noting the same entity in another level overwrites its level.
        HOT.put(e.m_20148_(), e.m_9236_().m_46472_());
    }

    // --------------------------------------------------------------------
    // Level tick: tracked carriers + periodic full scan
    // --------------------------------------------------------------------

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Runs once per tick, at END, and only for server levels.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.level instanceof ServerLevel sl)) return;
        boolean emit = sl.m_46467_() % 10L == 0L;
        // A ConcurrentHashMap iterator tolerates removals during the loop. Entries for other
        // levels are left for those levels' own ticks.
        for (Map.Entry<UUID, ResourceKey<Level>> en : HOT.entrySet()) {
            if (!en.getValue().equals(sl.m_46472_())) continue;
            Entity e = sl.m_8791_(en.getKey());
            if (e instanceof LivingEntity le) {
                if (!tickOne(sl, le, emit)) {
                    // The two-argument remove drops the entry only if it still maps to this level,
                    // so a re-note in another level survives.
                    HOT.remove(en.getKey(), en.getValue());
                }
                continue;
            }
            // The entity is not found in this level or is not living, so tracking stops.
            HOT.remove(en.getKey(), en.getValue());
        }
        // Every 100 ticks, pick up carriers that were never noted.
        if (sl.m_46467_() % 100L == 0L) {
            for (Entity e : sl.m_8583_()) {
                if (e instanceof LivingEntity le && tickOne(sl, le, emit)) {
                    // putIfAbsent keeps any level already recorded for this UUID.
                    HOT.putIfAbsent(le.m_20148_(), sl.m_46472_());
                }
            }
        }
    }

    /** Returns whether the entity still carries instability. */
    private static boolean tickOne(ServerLevel sl, LivingEntity le, boolean emit) {
        if (VoidCreature.isVoid(le)) {
            // Raise a void body's counter to match a higher UNSTABLE effect.
            MobEffectInstance inst = le.m_21124_(ModEffects.UNSTABLE.get());
            if (inst != null && VoidUnstable.stacks(le) < inst.m_19564_() + 1) {
                // Only raises the counter, never lowers it, and the duration is at least 20.
                UnstableTag.mount(le, inst.m_19564_() + 1, Math.max(20, inst.m_19557_()));
            }
        } else if (le.getPersistentData().m_128451_(VoidUnstable.KEY) > 0) {
            // Non-void stacks come only from the effect, so a leftover counter is zeroed.
            le.getPersistentData().m_128405_(VoidUnstable.KEY, 0);
        }
        int stacks = VoidUnstable.stacks(le);
        if (emit && stacks > 0 && ParticleBudget.claim("unstable", le, sl.m_46467_(), 10)) {
            sl.m_8767_(TearRegistry.UNSTABLE, le.m_20185_(), le.m_20186_() + 1.0, le.m_20189_(), 1, 0.25, 0.25, 0.25,
                    0.0);
        }
        // Stays tracked while either the stacks are positive or the effect is still present.
        return stacks > 0 || le.m_21124_(ModEffects.UNSTABLE.get()) != null;
    }

    // --------------------------------------------------------------------
    // Dodge (Actually avoid) + damage bonus
    // --------------------------------------------------------------------

    @SubscribeEvent
    public static void onAttack(LivingAttackEvent event) {
        // Attackers with positive net Radiance are never dodged.
        if (event.getSource().m_7639_() instanceof LivingEntity carrier
                && VoidBuffs.netRadiance(carrier) > 0) return;
        LivingEntity victim = event.getEntity();
        if (victim.m_9236_().m_5776_()) return;
        if (!(victim instanceof VoidCreature vc)) return;

        VoidUnstable.stacks(victim);
        if (EonTrueTag.active() || vc.isPhaseInvulnerable()) return;

        VoidTier tier = vc.getVoidTier();
        float rawBase = tier.getDodgeChance();
        if (rawBase <= 0.0F) return;
        // The stack bonus is scaled by the same ambient-light factor as the tier's base chance.
        int light = VoidTier.ambientLight(victim);
        float afterLight = tier.computeDodgeChance(light);
        float multiplier = rawBase <= 0.0F ? 1.0F : afterLight / rawBase;
        // Example: a base of 0.2 cut by light to 0.1 gives a multiplier of 0.5, so with 2 stacks
        // the chance is (0.2 + 0.2) × 0.5 = 0.2.
        float chance = (rawBase + VoidUnstable.dodgeBonus(victim)) * multiplier;
        if (chance <= 0.0F) return;
        if (!VoidCreature.canPhaseDodge(victim)) return;

        RandomSource rng = victim.m_217043_();
        if (rng.m_188501_() >= chance) return;

        // -------- DODGE SUCCEEDED: cancel the hit and re-apply it through pierceRadiance --------
        event.setCanceled(true);
        // The cancelled hit's source and amount are passed on unchanged.
        RadianceDamage.pierceRadiance(victim, event.getSource(), event.getAmount());

        // Dodge window, multiplied by the stacks.
        int ticks = Math.round(tier.getDodgeInvulnTicks()
                * VoidUnstable.dodgeTickMultiplier(victim));
        // Example: 10 base ticks at 3 stacks gives round(10 × 1.6) = 16.
        vc.setPhaseInvulnTicksRemaining(ticks);
        VoidCreature.markPhaseDodge(victim);
        VoidUnstable.healOnDodge(victim);
        EonPhaseDodgeFx.burst(victim);
    }

    // --------------------------------------------------------------------
    // Added true-damage bonus on hits taken by non-void carriers
    // --------------------------------------------------------------------

    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.m_9236_().m_5776_()) return;
        if (EonTrueTag.active()) return;

        // During the dodge window the hit is cancelled and re-applied through pierceRadiance.
        if (victim instanceof VoidCreature vcH && vcH.getPhaseInvulnTicksRemaining() > 0) {
            // Heals on every hit that lands inside the window, not once per dodge.
            VoidUnstable.healOnDodge(victim);
            event.setCanceled(true);
            RadianceDamage.pierceRadiance(victim, event.getSource(), event.getAmount());
            return;
        }

        // Void creatures take no true-damage bonus.
        if (VoidUnstable.isVoidMob(victim)) return;

        // An 8-point hit at 4 stacks adds 8 × 0.20 = 1.6 true damage; the most is 50% of the hit,
        // at 10 stacks.
        int stacks = VoidUnstable.stacks(victim);
        if (stacks <= 0) return;

        // Radiance damage gets no bonus.
        if (RadianceDamage.isRadiance(event.getSource())) return;

        float extra = event.getAmount()
                * VoidUnstable.trueDamageFraction(victim);
        // Zero-amount hits add nothing.
        if (extra <= 0.0F) return;
        TrueDamageEntry.apply(victim, extra);
    }

}
