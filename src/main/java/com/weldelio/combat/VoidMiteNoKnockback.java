package com.weldelio.combat;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Suppresses knockback on entities hurt by a Void Mite or Void Ant.
 *
 * A hit from a mite-like entity (direct or causing) marks the victim for a
 * short window of game ticks; any knockback event on the victim within that
 * window gets zero strength and is cancelled. Expired marks are removed on the
 * next knockback event.
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VoidMiteNoKnockback {
    /** Ticks after a marked hit during which knockback is suppressed. */
    private static final long WINDOW_TICKS = 2L;

    private VoidMiteNoKnockback() {}

    /** Mite-like = VoidMite or VoidAnt. */
    private static boolean eonIsMitelike93(net.minecraft.world.entity.Entity eonE93) {
        if (eonE93 instanceof com.weldelio.entity.VoidMite) return true;
        return eonE93 instanceof com.weldelio.entity.VoidAnt;
    }
    /**
     * Keys are weak, so entries for entities no longer referenced elsewhere drop out without an
     * explicit remove.
     */
    private static final Map<LivingEntity, Long> SUPPRESS_UNTIL = new WeakHashMap<>();

    /** Marks the victim so its knockback within the window is suppressed. */
    public static void mark(LivingEntity victim) {
        if (victim == null || victim.m_9236_().m_5776_()) return;
        // Game time plus 2 means knockback stays suppressed through that tick, covering three tick
        // values in all.
        SUPPRESS_UNTIL.put(victim, victim.m_9236_().m_46467_() + WINDOW_TICKS);
    }

    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.m_9236_().m_5776_()) return;
        // A match on either source entity, m_7640_ or m_7639_, is enough to mark the victim.
        if (eonIsMitelike93(event.getSource().m_7640_()) || eonIsMitelike93(event.getSource().m_7639_())) {
            SUPPRESS_UNTIL.put(victim, victim.m_9236_().m_46467_() + WINDOW_TICKS);
        }
    }

    @SubscribeEvent
    public static void onKnockback(LivingKnockBackEvent event) {
        LivingEntity entity = event.getEntity();
        Long until = SUPPRESS_UNTIL.get(entity);
        if (until == null) return;
        // Expired marks are removed only here, on the entity's next knockback event. Otherwise
        // they stay until the key is collected.
        if (entity.m_9236_().m_46467_() > until) {
            SUPPRESS_UNTIL.remove(entity);
            return;
        }
        // Strength is zeroed as well as the event being cancelled, so any listener that still
        // receives the cancelled event sees no knockback.
        event.setStrength(0.0F);
        event.setCanceled(true);
    }
}
