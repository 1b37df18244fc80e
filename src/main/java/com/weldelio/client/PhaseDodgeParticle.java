/*
 * Spawns a textured particle that stays in place for its first ticks, then drifts off along a
 * direction chosen once in the constructor while fading out. The constructor fixes a unit
 * direction (dx0, dy0, dz0) and zeroes the velocity fields. Each tick, m_5989_ advances the
 * f_107224_ counter and holds velocity at zero during the stall. After the stall it adds the
 * direction times a growing acceleration, applies damping, moves, and lowers f_107230_ toward
 * zero. Provider builds one particle per spawn, and every particle shares the Provider's
 * SpriteSet.
 */
package com.weldelio.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

/** Частица фазового уклонения: короткая пауза на месте, затем разлёт в случайную сторону. */
public class PhaseDodgeParticle extends TextureSheetParticle {
    /**
     * The counter is incremented before it is compared with STALL, so velocity stays zero on the
     * ticks where the counter is 1 through 7.
     */
    private static final int STALL = 8;
    private static final int LIFE  = 46;

    private final double dx0, dy0, dz0;

    protected PhaseDodgeParticle(ClientLevel level, double x, double y, double z, double vx, double vy, double vz, SpriteSet sprites) {
        super(level, x, y, z, 0, 0, 0);
        this.m_108335_(sprites); // случайный кадр
        this.f_107663_ = 0.11F;
        this.f_107225_ = LIFE + f_107223_.m_188503_(10);
        this.f_107226_ = 0f;
        this.f_107219_ = false;
        // основная скорость полностью вручную управляется в тике
        this.f_107215_ = 0.0;
        this.f_107216_ = 0.0;
        this.f_107217_ = 0.0;

        // Направление разлёта — случайный азимут и ограниченная вертикальная составляющая
        double theta = f_107223_.m_188500_() * Math.PI * 2.0;
        // For a draw u, yNorm = (u - 0.35) * 0.9. For example, u = 0.5 gives 0.135, and r below
        // becomes sqrt(1 - 0.018) ≈ 0.991, so the direction vector keeps unit length.
        double yNorm = (f_107223_.m_188500_() - 0.35) * 0.9; // лёгкий перекос вверх, не одна горизонталь
        double r = Math.sqrt(Math.max(0.0, 1.0 - yNorm * yNorm));
        this.dx0 = Math.cos(theta) * r;
        this.dy0 = yNorm;
        this.dz0 = Math.sin(theta) * r;

        this.f_107227_ = 1.0F;
        this.f_107228_ = 1.0F;
        this.f_107229_ = 1.0F;
        this.f_107230_ = 1.0F;
    }

    @Override
    public void m_5989_() {
        this.f_107209_ = this.f_107212_; this.f_107210_ = this.f_107213_; this.f_107211_ = this.f_107214_;
        if (this.f_107224_++ >= this.f_107225_) { this.m_107274_(); return; }

        // 1) стоим на месте
        if (this.f_107224_ < STALL) {
            this.f_107215_ = 0; this.f_107216_ = 0; this.f_107217_ = 0;
        } else {
            // 2) мягкий разлёт
            double t = (double) (this.f_107224_ - STALL) / Math.max(1, (this.f_107225_ - STALL));
            double accel = 0.010 + t * 0.055;
            this.f_107215_ += dx0 * accel;
            this.f_107216_ += dy0 * accel * 0.6;
            this.f_107217_ += dz0 * accel;
            // The 0.965 damping each tick brakes the velocity, so the growing acceleration gives a
            // soft drift rather than unchecked speed-up.
            this.f_107215_ *= 0.965; this.f_107216_ *= 0.965; this.f_107217_ *= 0.965;
        }

        this.m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);

        // f_107230_ stays at 1 while t2 * 1.7 ≥ 1, which covers roughly the first 41% of the span,
        // and then falls linearly to 0. With a limit of 50, fading starts once the counter passes
        // 20.
        float t2 = 1.0F - (float) this.f_107224_ / (float) this.f_107225_;
        this.f_107230_ = Math.max(0f, Math.min(1f, t2 * 1.7f));
        this.f_107663_ *= 0.985F;
    }

    @Override
    public ParticleRenderType m_7556_() { return ParticleRenderType.f_107431_; }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        public Provider(SpriteSet sprites) { this.sprites = sprites; }
        @Override public Particle m_6966_(SimpleParticleType type, ClientLevel level, double x, double y, double z, double vx, double vy, double vz) {
            return new PhaseDodgeParticle(level, x, y, z, vx, vy, vz, this.sprites);
        }
    }
}
