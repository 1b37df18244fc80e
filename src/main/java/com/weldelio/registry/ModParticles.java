/*
 * Registers one simple particle type, void_infection, on a deferred particle register; register
 * attaches it to the mod event bus.
 */
package com.weldelio.registry;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModParticles {
    public static final String EONM390 = "EONM390PART";
    public static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "echo_of_nothingness");

    public static final RegistryObject<SimpleParticleType> VOID_INFECTION =
            PARTICLES.register("void_infection", () -> new SimpleParticleType(false) {});

    private ModParticles() {}

    public static void register(IEventBus bus) {
        PARTICLES.register(bus);
    }
}
