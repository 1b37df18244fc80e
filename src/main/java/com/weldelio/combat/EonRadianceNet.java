package com.weldelio.combat;

import com.weldelio.util.EonLog;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * [EONM278NET] Radiance pierce for player swings on void creatures.
 *
 * If the void creature is phase-invulnerable when struck, the pierce is applied at once.
 * Otherwise the swing is recorded as a {@link Pending278}; at the end of the level tick, if the
 * creature has become phase-invulnerable and neither its health nor its absorption dropped,
 * the pierce is applied then.
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class EonRadianceNet {

    /** Marker: tick-deferred radiance pierce. */
    public static final String EONM278_NET = "EONM278NET";

    private EonRadianceNet() {}

    private static final class Pending278 {
        LivingEntity victim;
        LivingEntity attacker;
        float amount;
        float hp;
        float absorb;
    }

    // pending swings per server level, keyed by victim UUID
    private static final Map<ServerLevel, Map<UUID, Pending278>> pendingByLevel = new HashMap<>();

    /**
     * HIGHEST priority, so health and absorption are snapshotted before lower-priority handlers
     * act on the swing.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onAttack(AttackEntityEvent ev) {
        Entity tgt = ev.getTarget();
        if (!(tgt instanceof LivingEntity victim)) return;
        if (!(victim.m_9236_() instanceof ServerLevel level)) return;
        Player attacker = ev.getEntity();
        if (attacker == null) return;
        if (!VoidCreature.isVoid(victim)) return;

        // A scaled amount of zero or less records and pierces nothing.
        float amt = RadianceDamage.scaledAttackAmount(attacker, victim);
        if (amt <= 0.0F) return;
        boolean inv = false;
        try {
            // A failed invulnerability check counts as not invulnerable, so the swing is deferred.
            inv = ((VoidCreature) victim).isPhaseInvulnerable();
        } catch (Throwable ig) {
            inv = false;
        }
        if (inv) {
            RadianceDamage.pierceRadiance(victim, victim.m_269291_().m_269333_(attacker), amt);
            return;
        }

        Pending278 p = new Pending278();
        p.victim = victim;
        p.attacker = attacker;
        p.amount = amt;
        p.hp = victim.m_21223_();
        p.absorb = victim.m_6103_();
        // Keyed by victim UUID, so a later swing on the same victim in one tick replaces the
        // earlier one. There is at most one deferred pierce per victim per tick.
        pendingByLevel.computeIfAbsent(level, k -> new HashMap<>())
                .put(victim.m_20148_(), p);
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent ev) {
        if (ev.phase != TickEvent.Phase.END) return;
        if (!(ev.level instanceof ServerLevel level)) return;
        // Removing the level's map consumes every pending swing after one tick, whether or not it
        // pierces.
        Map<UUID, Pending278> pending = pendingByLevel.remove(level);
        if (pending == null) return;
        for (Pending278 p : pending.values()) {
            // both victim and attacker must still be in this level
            if (p.victim.m_9236_() != level || p.attacker.m_9236_() != level) continue;
            LivingEntity victim = p.victim;
            if (!victim.m_6084_()) continue;
            boolean inv = false;
            try {
                inv = ((VoidCreature) victim).isPhaseInvulnerable();
            } catch (Exception ig) {
                EonLog.swallow("EonRadianceNet#1", ig);
                continue;
            }
            if (!inv) continue;
            // A drop of more than 0.0005 in health or absorption means the swing landed and no
            // pierce follows. For example, hp falling from 20.0 to 19.9 counts, but 20.0 to
            // 19.9996 does not.
            boolean changed = victim.m_21223_() < p.hp - 0.0005F
                    || victim.m_6103_() < p.absorb - 0.0005F;
            // isVoid is checked again because the victim may have stopped being void during the
            // tick.
            if (changed || !VoidCreature.isVoid(victim)) continue;
            RadianceDamage.pierceRadiance(victim,
                    victim.m_269291_().m_269333_(p.attacker), p.amount);
        }
    }

    @SubscribeEvent
    public static void onUnload(LevelEvent.Unload ev) {
        if (ev.getLevel() instanceof ServerLevel level) {
            // Drops the level's pending swings so the unloaded level and its entities are not held
            // by the map.
            pendingByLevel.remove(level);
        }
    }
}
