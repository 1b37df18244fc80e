// Stand-in for Minecraft's net.minecraft.core.particles.ParticleOptions.
package net.minecraft.core.particles;

import com.mojang.brigadier.StringReader;
import net.minecraft.network.FriendlyByteBuf;

public interface ParticleOptions {
    ParticleType<?> m_6012_();

    // Particles are never sent or printed by the stand-in.
    default void m_7711_(FriendlyByteBuf buf) {}
    default String m_5942_() { return String.valueOf(m_6012_()); }

    interface Deserializer<T extends ParticleOptions> {
        T m_5739_(ParticleType<T> type, StringReader reader);
        T m_6507_(ParticleType<T> type, FriendlyByteBuf buf);
    }
}
