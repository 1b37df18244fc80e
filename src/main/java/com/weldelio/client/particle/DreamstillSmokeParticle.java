/*
 * Smoke particle that rises, plays a back-and-forth frame cycle, grows and fades, all from its own
 * fields. The constructor does not use the velocity the Provider forwards; it seeds a small random
 * f_107215_ and f_107217_ and an upward f_107216_. Each m_5989_ runs super.m_5989_ first, then
 * raises f_107216_ toward a cap and picks the frame from CYCLE. It also rescales f_107663_ and
 * f_107230_ from the ratio f_107224_ / f_107225_.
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
 * 烟雾粒子。
 * - 缓慢上升、轻微偏移
 * - 4 帧按 0,1,2,3,2,1 顺序循环播放
 * - 渐隐与放大
 * 完全由客户端粒子驱动。
 */
public class DreamstillSmokeParticle extends TextureSheetParticle {
    public static final String EONM = "EONM712SMOKE";

    // 播放顺序：0,1,2,3,2,1（图集的逐帧索引）
    private static final int[] CYCLE = new int[]{0,1,2,3,2,1};
    private static final int STEP_TICKS = 20; // 频率较慢
    private static final int TEXTURES = 4; // 总纹理数
    private static final int FRAME_DIVISOR = 3; // 取帧时的索引上限

    private final SpriteSet sprites;

    protected DreamstillSmokeParticle(ClientLevel level, double x, double y, double z, double vx, double vy, double vz, SpriteSet sprites) {
        // Zero velocity is passed to super here; the fields are then set below from random draws.
        super(level, x, y, z, 0.0, 0.0, 0.0);
        this.sprites = sprites;
        this.f_107225_ = 120;
        this.f_107226_ = 0.0f;
        this.f_172258_ = 0.98f;
        this.f_107219_ = false;
        this.f_107663_ = 0.1f; // 初始尺寸较小，随年龄增大到 400%

        // 轻微横向漂移
        this.f_107215_ = (this.f_107223_.m_188500_() - 0.5) * 0.03;
        this.f_107217_ = (this.f_107223_.m_188500_() - 0.5) * 0.03;
        // 基础上升速度
        this.f_107216_ = 0.006 + this.f_107223_.m_188500_() * 0.02;

        // 初始纹理为第1帧
        this.m_108337_(sprites.m_5819_(CYCLE[0], FRAME_DIVISOR));
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        // 略加速上升
        this.f_107216_ = Math.min(0.035, this.f_107216_ + 0.0012);
        // 逐帧播放
        int step = (this.f_107224_ / STEP_TICKS) % CYCLE.length;
        this.m_108337_(sprites.m_5819_(CYCLE[step], FRAME_DIVISOR));
        // 放大 + 渐隐
        float t = (float) this.f_107224_ / (float) this.f_107225_;
        // At t = 0.5 this gives 0.1 × 2.5 = 0.25, and f_107230_ becomes 1 − 0.25 = 0.75. At t = 1
        // they reach 0.4 and 0.
        this.f_107663_ = 0.1f * (1F + 3.0F * t); // 粒子尺寸随年龄变至 400%
        this.f_107230_ = Math.max(0f, 1f - t * t); // 平滑渐隐
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }
        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level, double x, double y, double z, double dx, double dy, double dz) {
            return new DreamstillSmokeParticle(level, x, y, z, dx, dy, dz, this.sprites);
        }
    }
}
