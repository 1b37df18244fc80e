/*
 * Particle that starts with a nonzero f_107226_, f_107219_ set and a randomized f_107225_ and
 * f_107663_. Once the guard in m_5989_ passes, it emits a TearRegistry.BLOOD_LAND particle and
 * then ends itself through m_107274_.
 */
package com.weldelio.client.particle;

import com.weldelio.registry.TearRegistry;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;

/**
 * 流血粒子：血滴滴落。
 * - 受重力下落
 * - 碰地后生成 BLOOD_LAND 地膜并消失
 */
public class BloodDripParticle extends TextureSheetParticle {
    public BloodDripParticle(ClientLevel level, double x, double y, double z, SpriteSet spriteSet) {
        super(level, x, y, z);
        this.f_107226_ = 0.10F;
        this.f_107225_ = 80 + this.f_107223_.m_188503_(60);
        // The 0.13 base is scaled by 0.8 plus a share of m_188501_; a draw of 0.5 gives a factor
        // of 1.0, so the result is 0.13.
        this.f_107663_ = 0.13F * (0.8F + this.f_107223_.m_188501_() * 0.4F);
        this.f_107219_ = true;
        this.m_108337_(spriteSet.m_213979_(this.f_107223_));
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        // This test runs after super.m_5989_, so it reads values from this update. The f_107224_ >
        // 2 guard stops the hand-off at counts 0 to 2, even when f_107218_ is already set.
        if (this.f_107224_ > 2 && this.f_107218_) {
            // 粒子本体不生成方块，交由粒子系统以粒子方式处理地膜展示
            this.f_107208_.m_7106_(TearRegistry.BLOOD_LAND,
                    this.f_107212_, this.f_107213_ + 0.02, this.f_107214_,
                    0.0, 0.0, 0.0);
            this.m_107274_();
        }
    }
}
