/*
 * Registers four sound events on a deferred register through the helper reg. reg uses one path
 * string as both the registry name and the resource location given to SoundEvent.m_262824_, so
 * each sound's registry id and event location cannot drift apart.
 */
package com.weldelio.registry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModSounds {
    public static final String EONM358 = "EONM358SOUNDREG";
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "echo_of_nothingness");

    /**
     * The eon. prefix is part of the path, so the full id becomes
     * echo_of_nothingness:eon.phase_2_3.
     */
    public static final RegistryObject<SoundEvent> PHASE_2_3 = reg("eon.phase_2_3");

    public static final RegistryObject<SoundEvent> PHASE_4_5 = reg("eon.phase_4_5");

    public static final RegistryObject<SoundEvent> PHASE_6_7 = reg("eon.phase_6_7");

    public static final RegistryObject<SoundEvent> PHASE_8_10 = reg("eon.phase_8_10");

    private ModSounds() {
    }

    private static RegistryObject<SoundEvent> reg(String path) {
        // The lambda captures path, so every supplier builds its event from its own name when the
        // registry event fires.
        return SOUNDS.register(path, () -> SoundEvent.m_262824_(new ResourceLocation("echo_of_nothingness", path)));
    }

    public static void register(IEventBus bus) {
        SOUNDS.register(bus);
    }
}
