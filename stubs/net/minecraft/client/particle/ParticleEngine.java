// Stand-in for Minecraft's net.minecraft.client.particle.ParticleEngine.
package net.minecraft.client.particle;

import net.minecraft.core.particles.ParticleOptions;

public class ParticleEngine {
    /**
     * Drops the particle; Minecraft queues it for ticking and drawing.
     */
    public void m_107344_(Particle particle) {}

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> m_107419_(SpriteSet sprites);
    }
}
