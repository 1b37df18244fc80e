package com.weldelio.registry;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * PHASE_DODGE particle type.
 *
 * <p>Attached to the MOD event bus via {@link #register(IEventBus)}.
 */
public class EonPhaseDodgeContent {

    // ── PHASE_DODGE particle ──────────────────────────────────────────────
    public static final SimpleParticleType PHASE_DODGE =
        new SimpleParticleType(/* alwaysShow */ false);

    /**
     * Entries are only created once register(modEventBus) has attached this to the bus.
     */
    public static final DeferredRegister<ParticleType<?>> EON_PARTICLES =
        DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES,
            "echo_of_nothingness");

    /**
     * The supplier hands back the eagerly built PHASE_DODGE, so PHASE_DODGE and
     * PHASE_DODGE_OBJ.get() are the same object.
     */
    public static final RegistryObject<SimpleParticleType> PHASE_DODGE_OBJ =
        EON_PARTICLES.register("phase_dodge", () -> PHASE_DODGE);

    /** Attaches the particle register to the given mod event bus. */
    public static void register(IEventBus modEventBus) {
        // Must be called before the registry events fire, or the particle is never registered.
        EON_PARTICLES.register(modEventBus);
    }
}
