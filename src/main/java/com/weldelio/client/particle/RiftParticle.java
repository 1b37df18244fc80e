/*
 * Rift particle with three behaviours chosen by mode. Mode 1 drifts and rises slowly. Mode 2
 * spirals outward and upward around its spawn point by setting its position directly. Any other
 * mode either bursts outward in a random direction or, for children, drifts. The Provider reads
 * scale and mode from RiftParticleOptions and always builds a parent with spawnChildren true.
 * During m_5989_ a parent adds half-size children with a life of 8 through the client's f_91061_,
 * and those children never spawn further children. f_107230_ falls off quadratically with
 * f_107224_ / f_107225_ in every mode.
 */
package com.weldelio.client.particle;

import com.weldelio.registry.RiftParticleOptions;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.util.Mth;

/**
 * 虚空撕裂粒子：负责不同模式下的运动和渲染逻辑。
 */
public class RiftParticle extends TextureSheetParticle {
    public static final String EONRIFT_PARTICLE = "EONRIFT_PARTICLE";
    private final SpriteSet sprites;
    private final int mode;
    private final boolean spawnChildren;
    private final float childSize;
    private final double originX;
    private final double originY;
    private final double originZ;
    private final double startAngle;
    private final double startRadius;

    protected RiftParticle(ClientLevel level, double x, double y, double z, SpriteSet sprites,
            float size, int life, int mode, boolean spawnChildren) {
        super(level, x, y, z, 0.0D, 0.0D, 0.0D);
        this.sprites = sprites;
        this.mode = mode;
        this.spawnChildren = spawnChildren;
        this.childSize = size * 0.5F;
        this.f_107225_ = life;
        this.f_107663_ = size;
        this.f_107226_ = 0.0F;
        this.f_172258_ = 0.9F;
        this.f_107219_ = false; // 手动控制运动，避免碰撞干扰

        // The spawn point is kept because mode 2 recomputes its position from it on every update.
        this.originX = x;
        this.originY = y;
        this.originZ = z;
        this.startAngle = this.f_107223_.m_188500_() * Math.PI * 2.0D;
        // The spiral starts 1.2 plus up to 1.4 away from the origin, at a random starting angle.
        this.startRadius = 1.2D + this.f_107223_.m_188500_() * 1.4D;

        if (mode == 1) {
            this.f_172258_ = 0.98F;
            this.f_107215_ = (this.f_107223_.m_188500_() - 0.5D) * 0.012D;
            this.f_107216_ = 0.02D + this.f_107223_.m_188500_() * 0.015D;
            this.f_107217_ = (this.f_107223_.m_188500_() - 0.5D) * 0.012D;
        } else if (mode == 2) {
            this.f_107215_ = 0.0D;
            this.f_107216_ = 0.0D;
            this.f_107217_ = 0.0D;
        } else if (spawnChildren) {
            // 主撕裂粒子向外散射，方向在球面上均匀分布
            double yaw = this.f_107223_.m_188500_() * Math.PI * 2.0D;
            // pitch is used as the vertical component and horizontal as the matching horizontal
            // length. For example, pitch 0.6 gives horizontal 0.8, and with speed 0.3 the vertical
            // speed is 0.18. Math.max only keeps the square-root argument nonnegative.
            double pitch = (this.f_107223_.m_188500_() * 2.0D) - 1.0D;
            double horizontal = Math.sqrt(Math.max(0.0D, 1.0D - pitch * pitch));
            double speed = 0.22D + this.f_107223_.m_188500_() * 0.18D;
            this.f_107215_ = horizontal * Math.cos(yaw) * speed;
            this.f_107217_ = horizontal * Math.sin(yaw) * speed;
            this.f_107216_ = pitch * speed;
        } else {
            // Reached only by children built with childMode 0, which drift slightly and rise.
            this.f_107215_ = (this.f_107223_.m_188500_() - 0.5D) * 0.02D;
            this.f_107216_ = 0.01D + this.f_107223_.m_188500_() * 0.02D;
            this.f_107217_ = (this.f_107223_.m_188500_() - 0.5D) * 0.02D;
        }

        this.m_108339_(sprites);
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    @Override
    public void m_5989_() {
        if (this.mode == 2) {
            // The pre-step position is saved because the position is overwritten after
            // super.m_5989_. f_107209_ to f_107211_ are then set to it, so they pair with the new
            // coordinates.
            double oldX = this.f_107212_;
            double oldY = this.f_107213_;
            double oldZ = this.f_107214_;
            super.m_5989_();
            double progress = (double) this.f_107224_;
            // All three terms grow linearly with f_107224_. At 10, the angle has advanced 3.2 rad,
            // the radius has grown by 0.9 and the height is 0.9 above originY.
            double angle = this.startAngle + progress * 0.32D;
            double radius = this.startRadius + progress * 0.09D;
            this.f_107212_ = this.originX + Math.cos(angle) * radius;
            this.f_107214_ = this.originZ + Math.sin(angle) * radius;
            this.f_107213_ = this.originY + progress * 0.09D;
            this.f_107209_ = oldX;
            this.f_107210_ = oldY;
            this.f_107211_ = oldZ;
        } else {
            super.m_5989_();
            this.m_108339_(this.sprites);
            if (this.mode == 1) {
                // The rising speed grows each update up to a cap. A burst particle moving up at
                // 0.1 reaches the 0.14 cap after 7 updates, while a downward one loses 0.006 of
                // downward speed per update.
                this.f_107216_ = Math.min(0.09D, this.f_107216_ + 0.0015D);
            } else {
                this.f_107216_ = Math.min(0.14D, this.f_107216_ + 0.006D);
            }
        }

        this.m_108339_(this.sprites);

        // Math.max avoids dividing by zero when f_107225_ is 0. For example, 9 of 18 gives
        // progress 0.5 and f_107230_ 0.75, and the clamp holds it at 0 once progress passes 1.
        float progress = (float) this.f_107224_ / Math.max(1, this.f_107225_);
        this.f_107230_ = Mth.m_14036_(1.0F - progress * progress, 0.0F, 1.0F);

        // Mode 0 parents emit a child every 2 counts and other modes every 3. The f_107224_ > 0
        // test skips count 0, where the modulus would also match.
        int childInterval = this.mode == 0 ? 2 : 3;
        if (this.spawnChildren && this.f_107224_ % childInterval == 0 && this.f_107224_ > 0) {
            Minecraft minecraft = Minecraft.m_91087_();
            if (minecraft.f_91061_ != null) {
                // Spiral parents leave rising mode-1 children behind. All others leave mode-0
                // children, which take the small-drift branch because spawnChildren is false.
                int childMode = this.mode == 2 ? 1 : 0;
                RiftParticle child = new RiftParticle(this.f_107208_, this.f_107212_, this.f_107213_, this.f_107214_, this.sprites,
                        this.childSize, 8, childMode, false);
                // Children start at 85% of the parent's current f_107230_, but their own m_5989_
                // recomputes it from their own progress.
                child.f_107230_ = this.f_107230_ * 0.85F;
                minecraft.f_91061_.m_107344_(child);
            }
        }
    }

    public static class Provider implements ParticleProvider<RiftParticleOptions> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle m_6966_(RiftParticleOptions options, ClientLevel level,
                double x, double y, double z,
                double dx, double dy, double dz) {
            // Null options mean scale 1 and mode 0, and scale is floored at 0.1. The random factor
            // of 0.45 plus up to 0.2 multiplies every size. For example, scale 2 in mode 1 with a
            // factor of 0.5 gives 0.5 × 2 × 0.8 = 0.8.
            float size = options == null ? 1.0F : Math.max(0.1F, options.scale());
            int mode = options == null ? 0 : options.mode();
            float randomized = 0.45F + level.f_46441_.m_188501_() * 0.2F;

            if (mode == 1) {
                int lifetime = 60 + level.f_46441_.m_188503_(30);
                return new RiftParticle(level, x, y, z, this.sprites, randomized * size * 0.8F, lifetime, mode, true);
            }

            if (mode == 2) {
                int lifetime = 50 + level.f_46441_.m_188503_(20);
                return new RiftParticle(level, x, y, z, this.sprites, randomized * size * 0.75F, lifetime, mode, true);
            }

            // Every mode other than 1 and 2 uses this short lifetime of 18 plus a random amount,
            // with the size left unscaled.
            int lifetime = 18 + level.f_46441_.m_188503_(10);
            return new RiftParticle(level, x, y, z, this.sprites, randomized * size, lifetime, mode, true);
        }
    }
}
