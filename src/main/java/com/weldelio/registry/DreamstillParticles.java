/*
 * Registers the dreamstill_smoke particle type in the echo_of_nothingness namespace through a
 * deferred register, which register must attach to the mod event bus before registry events fire.
 */
package com.weldelio.registry;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** dreamstill_smoke 粒子类型注册。 */
public final class DreamstillParticles {
    public static final String EONM = "EONM712PARTICLE";
    public static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "echo_of_nothingness");

    /**
     * The supplier creates an anonymous SimpleParticleType subclass with false, and only runs when
     * the registry event fires.
     */
    public static final RegistryObject<SimpleParticleType> DREAMSTILL_SMOKE =
            PARTICLES.register("dreamstill_smoke", () -> new SimpleParticleType(false) {});

    private DreamstillParticles() {}

    public static void register(IEventBus bus) {
        PARTICLES.register(bus);
    }
}
