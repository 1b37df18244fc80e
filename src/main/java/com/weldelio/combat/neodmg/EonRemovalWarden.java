/*
 * Keeps weak references to server-side living entities handed to track and, at the end of each
 * server tick, drops every entry whose entity has been garbage-collected or reports itself
 * removed, clearing its HealthLedger and EonDeadMark entries by UUID. Entries sit in a concurrent
 * map keyed by UUID, so each UUID points at the instance most recently tracked.
 */
package com.weldelio.combat.neodmg;

import com.weldelio.util.vx.HealthLedger;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Watches ledger-managed entities; once one is removed (or gone), its HealthLedger and dead-mark entries are cleared. */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class EonRemovalWarden {
    private EonRemovalWarden() {}

    private static final Map<UUID, WeakReference<LivingEntity>> WATCHED = new ConcurrentHashMap<>();

    /** Called every tick, so a known entity costs one lookup. */
    public static void track(LivingEntity e) {
        if (e == null || e.m_9236_() == null || e.m_9236_().m_5776_()) return;
        UUID id = e.m_20148_();
        WeakReference<LivingEntity> ref = WATCHED.get(id);
        // A new instance under a known UUID fails the identity check and replaces the old
        // reference.
        if (ref == null || ref.get() != e) WATCHED.put(id, new WeakReference<>(e));
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || WATCHED.isEmpty()) return;
        for (Iterator<Map.Entry<UUID, WeakReference<LivingEntity>>> it = WATCHED.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<UUID, WeakReference<LivingEntity>> en = it.next();
            LivingEntity e = en.getValue().get();
            boolean gone = e == null;
            // If the removal check throws, the entity counts as still present and stays watched.
            try { if (!gone) gone = e.m_213877_(); } catch (Throwable ignored) {}
            if (!gone) continue;
            it.remove();
            HealthLedger.remove(en.getKey());
            EonDeadMark.clear(en.getKey());
        }
    }
}
