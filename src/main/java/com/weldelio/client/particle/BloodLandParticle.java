/*
 * Particle with zero f_107226_, f_107219_ off and the f_107215_ to f_107217_ fields zeroed, so it
 * starts with no motion of its own. BloodDripParticle emits this kind through
 * TearRegistry.BLOOD_LAND, 0.02 above its own position.
 */
package com.weldelio.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;

/**
 * 地膜粒子：短促停留在地面展示薄膜，“附着”感。
 */
public class BloodLandParticle extends TextureSheetParticle {
    public BloodLandParticle(ClientLevel level, double x, double y, double z, SpriteSet spriteSet) {
        super(level, x, y, z);
        this.f_107226_ = 0.0F;
        this.f_107225_ = 40 + this.f_107223_.m_188503_(30);
        // The factor starts at 0.85; a m_188501_ draw of 0.5 gives 0.2 × 1.0 = 0.2.
        this.f_107663_ = 0.2F * (0.85F + this.f_107223_.m_188501_() * 0.3F);
        this.f_107219_ = false;
        this.f_107215_ = 0;
        this.f_107216_ = 0;
        this.f_107217_ = 0;
        this.m_108337_(spriteSet.m_213979_(this.f_107223_));
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }
}
