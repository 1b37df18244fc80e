// Stand-in for Minecraft's net.minecraft.world.level.block.SoundType.
package net.minecraft.world.level.block;

import net.minecraft.sounds.SoundEvent;

public class SoundType {
    // Vanilla sound sets the mod names (their events are not played here).
    public static final SoundType f_154662_ = vanilla(), f_56715_ = vanilla(), f_56740_ = vanilla(), f_56742_ = vanilla(), f_56746_ = vanilla(),
            f_56749_ = vanilla(), f_56750_ = vanilla(), f_56757_ = vanilla(), f_56760_ = vanilla();
    public final float f_56731_;
    public final float f_56732_;
    private final SoundEvent breakSound, stepSound, placeSound, hitSound, fallSound;

    public SoundType(float volume, float pitch, SoundEvent breakSound, SoundEvent stepSound, SoundEvent placeSound, SoundEvent hitSound, SoundEvent fallSound) {
        this.f_56731_ = volume;
        this.f_56732_ = pitch;
        this.breakSound = breakSound;
        this.stepSound = stepSound;
        this.placeSound = placeSound;
        this.hitSound = hitSound;
        this.fallSound = fallSound;
    }

    /**
     * Gives each named set volume and pitch 1 and null events, where Minecraft's sets carry real
     * sound events.
     */
    private static SoundType vanilla() { return new SoundType(1, 1, null, null, null, null, null); }

    public SoundEvent m_56775_() { return breakSound; }

    public SoundEvent m_56776_() { return stepSound; }

    public SoundEvent m_56777_() { return placeSound; }

    public SoundEvent m_56778_() { return hitSound; }

    public SoundEvent m_56779_() { return fallSound; }
}
