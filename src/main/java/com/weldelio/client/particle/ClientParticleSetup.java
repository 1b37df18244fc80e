/*
 * Client-only MOD-bus hook that binds three particle types to sprite-set providers when the
 * provider-registration event fires. TearRegistry.BLOOD_DRIP and BLOOD_LAND go to their own
 * provider classes, and UNSTABLE goes to UnstableParticle.Provider.
 */
package com.weldelio.client.particle;

import com.weldelio.registry.TearRegistry;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientParticleSetup {
    private ClientParticleSetup() {}

    @SubscribeEvent
    public static void onRegisterParticleProviders(RegisterParticleProvidersEvent event) {
        event.registerSpriteSet(TearRegistry.BLOOD_DRIP, BloodDripProvider::new);
        event.registerSpriteSet(TearRegistry.BLOOD_LAND, BloodLandProvider::new);
        // Each constructor reference receives the SpriteSet that the event supplies for its type.
        event.registerSpriteSet(TearRegistry.UNSTABLE, UnstableParticle.Provider::new);
    }
}
