/*
 * Holds the two sound events for the echo_of_nothingness frenzied hunter, each built once at class
 * load from its namespaced resource location and returned by static accessors.
 */
package com.weldelio.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public final class EonHunterSnd {
    public static final String EONM295_SND = "EONM295SND";

    private EonHunterSnd() {}

    public static final ResourceLocation RL_AMBIENT =
            new ResourceLocation("echo_of_nothingness", "entity.frenzied_hunter.ambient");
    public static final ResourceLocation RL_ROAR =
            new ResourceLocation("echo_of_nothingness", "entity.frenzied_hunter.roar");

    /**
     * Depends on RL_AMBIENT and RL_ROAR being set first, which holds because static fields
     * initialize in declaration order.
     */
    public static final SoundEvent AMBIENT = SoundEvent.m_262824_(RL_AMBIENT);
    public static final SoundEvent ROAR    = SoundEvent.m_262824_(RL_ROAR);

    public static SoundEvent ambient() { return AMBIENT; }
    public static SoundEvent roar()    { return ROAR; }
}
