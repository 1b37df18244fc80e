/*
 * Forwards Forge events to RealityRiftManager: the end phase of each server tick, server start,
 * deaths of void creatures in a ServerLevel, and player logins, which sync that player. Every
 * method only filters and delegates, and all rift state and logic sit in the manager.
 */
package com.weldelio.world;

import com.weldelio.combat.VoidCreature;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RealityRiftEvents {
    public static final String EONRIFT_EVENTS = "EONRIFT_EVENTS";

    private RealityRiftEvents() {}

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Server tick events fire at START and at END; keeping only END runs serverTick once per
        // tick.
        if (event.phase != TickEvent.Phase.END) return;
        RealityRiftManager.serverTick(event.getServer());
    }

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        RealityRiftManager.onServerStarted(event.getServer());
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        // Null entities, levels whose m_5776_ check is true and non-void entities stop here; the
        // ServerLevel match below supplies the typed level that onVoidDeath needs.
        if (dead == null || dead.m_9236_().m_5776_()) return;
        if (!VoidCreature.isVoid(dead)) return;
        if (dead.m_9236_() instanceof ServerLevel level) {
            RealityRiftManager.onVoidDeath(level, dead);
        }
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only ServerPlayer instances are synced, and the pattern match hands syncPlayer the
        // server-side type.
        if (event.getEntity() instanceof ServerPlayer player) {
            RealityRiftManager.syncPlayer(player);
        }
    }
}
