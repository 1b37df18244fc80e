/*
 * Turns each spawn request for its particle type into a new drip particle at the requested
 * position, giving every particle the one sprite set this provider received when it was built.
 */
package com.weldelio.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;

/**
 * Builds a {@link BloodDripParticle} from the sprite set registered for TearRegistry.BLOOD_DRIP.
 */
public class BloodDripProvider implements ParticleProvider<SimpleParticleType> {
    private final SpriteSet sprites;

    public BloodDripProvider(SpriteSet sprites) { this.sprites = sprites; }

    @Override
    public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                                   double x, double y, double z,
                                   double dx, double dy, double dz) {
        // The type and the velocity arguments dx, dy and dz are not passed on, so a spawner's
        // velocity never reaches the drip particle.
        return new BloodDripParticle(level, x, y, z, sprites);
    }
}
