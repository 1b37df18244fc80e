/*
 * Particle that bobs on a small sine wave, steps through frames 0, 1, 2, 1 and fades out over a
 * fixed f_107225_ of 100. Each m_5989_ runs super.m_5989_ first and then overwrites f_107216_ from
 * f_107224_ and bobOffset. It then picks the frame and sets f_107230_ from t = f_107224_ /
 * f_107225_. The Provider discards the velocity arguments.
 */
package com.weldelio.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

/**
 * Slowly bobbing particle that cycles frames 0/1/2/1 and fades out.
 */
public class UnstableParticle extends TextureSheetParticle {
    private static final int[] CYCLE = new int[]{0,1,2,1};
    private static final int STEP_TICKS = 12;

    private final SpriteSet sprites;
    private final float bobOffset;

    protected UnstableParticle(ClientLevel level, double x, double y, double z, SpriteSet sprites) {
        super(level, x, y, z);
        this.sprites = sprites;
        this.f_107225_ = 100;
        this.f_107226_ = 0.0F;
        this.f_107219_ = false;
        this.f_107663_ = 0.16F;
        // bobOffset is added to f_107224_ before the 0.12 multiply, so it shifts the wave by up to
        // about 6.28 counts, or about 0.75 rad.
        this.bobOffset = this.f_107223_.m_188501_() * 6.2832F;
        this.m_108337_(sprites.m_5819_(CYCLE[0], CYCLE.length));
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        // f_107216_ is replaced rather than accumulated. It swings between −0.004 and 0.004 with a
        // period of 2π / 0.12, about 52 counts.
        this.f_107216_ = Math.sin((this.f_107224_ + bobOffset) * 0.12F) * 0.004D;
        // Each frame is held for 12 counts, so the four-entry cycle repeats every 48. For example,
        // f_107224_ = 30 gives step 2 and frame 2.
        int step = (this.f_107224_ / STEP_TICKS) % CYCLE.length;
        this.m_108337_(sprites.m_5819_(CYCLE[step], 2));
        float t = (float) this.f_107224_ / (float) this.f_107225_;
        // At f_107224_ = 50, t is 0.5 and f_107230_ is 0.75.
        this.f_107230_ = Math.max(0F, 1F - t * t);
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        public Provider(SpriteSet sprites) { this.sprites = sprites; }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                                       double x, double y, double z,
                                       double dx, double dy, double dz) {
            return new UnstableParticle(level, x, y, z, sprites);
        }
    }
}
