/*
 * Particle options record carrying a type, a float scale and an int mode (eject, ambient or
 * vortex). m_7711_ writes scale then mode, and DESERIALIZER.m_6507_ reads them back in that order,
 * so both must change together. The codec from createType carries only scale and rebuilds every
 * value with MODE_EJECT. The string deserializer ignores its reader and returns scale 1.0 with
 * MODE_EJECT, so only the buffer path keeps a non-eject mode.
 */
package com.weldelio.registry;

import com.mojang.brigadier.StringReader;
import com.mojang.serialization.Codec;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.FriendlyByteBuf;

public record RiftParticleOptions(
        ParticleType<RiftParticleOptions> type,
        float scale,
        int mode
) implements ParticleOptions {

    public static final String EONRIFT_PARTICLE_OPTS = "EONRIFT_PARTICLE_OPTS";
    public static final int MODE_EJECT   = 0;
    public static final int MODE_AMBIENT = 1;
    public static final int MODE_VORTEX  = 2;

    /**
     * Any mode besides 1 or 2, including MODE_EJECT and unknown values read from a buffer, makes
     * both ambient() and vortex() false.
     */
    public boolean ambient() { return mode == MODE_AMBIENT; }
    public boolean vortex()  { return mode == MODE_VORTEX;  }

    @Override public ParticleType<?> m_6012_() { return type; }
    @Override public void m_7711_(FriendlyByteBuf buf) { buf.writeFloat(scale); buf.m_130130_(mode); }

    public static ParticleType<RiftParticleOptions> createType() {
        // Each call creates a separate type. The codec lambda captures that instance through this,
        // so decoded options refer to the type that decoded them.
        return new ParticleType<>(false, DESERIALIZER) {
            @Override
            public Codec<RiftParticleOptions> m_7652_() {
                return Codec.FLOAT.xmap(
                        s -> new RiftParticleOptions(this, s, MODE_EJECT),
                        RiftParticleOptions::scale
                );
            }
        };
    }

    public static final Deserializer<RiftParticleOptions> DESERIALIZER = new Deserializer<>() {
        @Override
        public RiftParticleOptions m_5739_(ParticleType<RiftParticleOptions> type, StringReader reader) {
            return new RiftParticleOptions(type, 1.0f, MODE_EJECT);
        }
        @Override
        public RiftParticleOptions m_6507_(ParticleType<RiftParticleOptions> type, FriendlyByteBuf buf) {
            float scale = buf.readFloat();
            // mode comes back through m_130242_, pairing with the m_130130_ write; a different
            // pairing would misread the bytes after the float.
            int mode = buf.m_130242_();
            return new RiftParticleOptions(type, scale, mode);
        }
    };

    /**
     * Returns the same fixed id whatever the scale or mode.
     */
    @Override public String m_5942_() { return "echo_of_nothingness:rift_particle"; }
}
