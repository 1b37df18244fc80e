/*
 * Gives named accessors for the Nothing creature's five sounds and two of their ids. Each method
 * hands back the value from the matching EonExtraSounds entry on every call and keeps no copy
 * here, so these must only be called once that entry can supply its value.
 */
package com.weldelio.entity;

import com.weldelio.registry.EonExtraSounds;

/**
 * Centralized sounds for Nothing.
 */
public final class EonNothingSnd {
    public static final String EONM814_SND = "EONM814SND";

    private EonNothingSnd() {}

    public static net.minecraft.sounds.SoundEvent idle() { return EonExtraSounds.NOTHING_IDLE.get(); }
    public static net.minecraft.sounds.SoundEvent alert() { return EonExtraSounds.NOTHING_ALERT.get(); }
    public static net.minecraft.resources.ResourceLocation idleId() { return EonExtraSounds.NOTHING_IDLE.getId(); }
    public static net.minecraft.resources.ResourceLocation alertId() { return EonExtraSounds.NOTHING_ALERT.getId(); }
    public static net.minecraft.sounds.SoundEvent exec() { return EonExtraSounds.NOTHING_EXEC.get(); }
    public static net.minecraft.sounds.SoundEvent hit() { return EonExtraSounds.NOTHING_HIT.get(); }
    public static net.minecraft.sounds.SoundEvent hello() { return EonExtraSounds.NOTHING_HELLO.get(); }

}
