/*
 * Registers the reality rift entity type and three rift particle types through two deferred
 * registers in the mod namespace. Nothing is created when the class loads: the suppliers run only
 * after register(bus) has attached both registers to an event bus and the registry events fire.
 * The RegistryObject fields, and the typed particle accessors built on them, can only resolve
 * after that.
 */
package com.weldelio.registry;

import com.weldelio.entity.RealityRift;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Eon Rift Content — deferred registration of the reality rift entity and its particle types.
 * Marker: EONRIFT_CONTENT
 */
public final class EonRiftContent {

    public static final String EONRIFT_CONTENT = "EONRIFT_CONTENT";
    private EonRiftContent() {}

    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
        DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "echo_of_nothingness");

    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES =
        DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "echo_of_nothingness");

    /**
     * The builder supplier runs during entity type registration, not when the class loads.
     */
    public static final RegistryObject<EntityType<RealityRift>> REALITY_RIFT =
        ENTITY_TYPES.register("reality_rift", () ->
            EntityType.Builder.<RealityRift>m_20704_(RealityRift::new, MobCategory.MISC)
                .m_20699_(4.0F, 5.0F)
                .m_20702_(10)
                .m_20719_()
                .m_20712_("reality_rift")
        );

    /**
     * All three particle types come from the same factory, but each registry entry calls it
     * separately and gets its own type object.
     */
    public static final RegistryObject<ParticleType<?>> RIFT_PARTICLE_1 =
        PARTICLE_TYPES.register("rift_particle_1", RiftParticleOptions::createType);
    public static final RegistryObject<ParticleType<?>> RIFT_PARTICLE_2 =
        PARTICLE_TYPES.register("rift_particle_2", RiftParticleOptions::createType);
    public static final RegistryObject<ParticleType<?>> RIFT_PARTICLE_3 =
        PARTICLE_TYPES.register("rift_particle_3", RiftParticleOptions::createType);

    /** Typed access to the registered rift particle types. */
    @SuppressWarnings("unchecked")
    public static ParticleType<RiftParticleOptions> riftParticle1() {
        // The cast is unchecked: it relies on createType producing a type for RiftParticleOptions,
        // and it throws if the entry has not been registered yet.
        return (ParticleType<RiftParticleOptions>) RIFT_PARTICLE_1.get();
    }
    @SuppressWarnings("unchecked")
    public static ParticleType<RiftParticleOptions> riftParticle2() {
        return (ParticleType<RiftParticleOptions>) RIFT_PARTICLE_2.get();
    }
    @SuppressWarnings("unchecked")
    public static ParticleType<RiftParticleOptions> riftParticle3() {
        return (ParticleType<RiftParticleOptions>) RIFT_PARTICLE_3.get();
    }

    /**
     * Both registers must be attached to the bus before its registry events fire, or their entries
     * are never created.
     */
    public static void register(IEventBus bus) {
        ENTITY_TYPES.register(bus);
        PARTICLE_TYPES.register(bus);
    }
}
