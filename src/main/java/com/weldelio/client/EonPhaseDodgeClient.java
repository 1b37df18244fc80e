/*
 * Registers, on the client only, the sprite-based particle provider for the phase dodge particle
 * type when Forge fires the mod-bus particle provider event.
 */
package com.weldelio.client;

import com.weldelio.registry.EonPhaseDodgeContent;

import net.minecraft.core.particles.ParticleType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class EonPhaseDodgeClient {
    @SubscribeEvent
    public static void onParticleProviders(RegisterParticleProvidersEvent event) {
        // The raw ParticleType cast lets PHASE_DODGE pass whatever its declared type; the Provider
        // constructor receives the sprite set loaded for that type.
        event.registerSpriteSet((ParticleType) EonPhaseDodgeContent.PHASE_DODGE, PhaseDodgeParticle.Provider::new);
    }
}
