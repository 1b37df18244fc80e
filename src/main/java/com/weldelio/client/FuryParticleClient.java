/*
 * Registers, on the client mod bus, the sprite-set particle provider for EonFuryParticles.TYPE, so
 * that particles of that type are built by FuryParticle.Provider once the particle engine collects
 * providers.
 */
package com.weldelio.client;

import com.weldelio.client.particle.FuryParticle;
import com.weldelio.registry.EonFuryParticles;

import net.minecraft.core.particles.ParticleType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "echo_of_nothingness", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class FuryParticleClient {

    public static final String EON_C177_FPC = "EONC177FPC";
    private FuryParticleClient() {}

    @SubscribeEvent
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void onProviders(RegisterParticleProvidersEvent ev) {
        // The raw cast fits the registered type to registerSpriteSet's generic parameter; the
        // provider constructor is used as the factory that receives the sprite set.
        ev.registerSpriteSet((ParticleType) EonFuryParticles.TYPE, FuryParticle.Provider::new);
    }
}
