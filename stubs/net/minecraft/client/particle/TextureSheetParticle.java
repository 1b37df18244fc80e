// Stand-in for Minecraft's net.minecraft.client.particle.TextureSheetParticle.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public abstract class TextureSheetParticle extends Particle {
    protected float f_107663_;
    protected TextureAtlasSprite f_108321_;

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
        this.f_107663_ = 0.1f * (f_107223_.m_188501_() * 0.5f + 0.5f) * 2.0f;
    }
    protected TextureSheetParticle(ClientLevel level, double x, double y, double z, double vx, double vy, double vz) {
        super(level, x, y, z, vx, vy, vz);
        this.f_107663_ = 0.1f * (f_107223_.m_188501_() * 0.5f + 0.5f) * 2.0f;
    }
    protected void m_108337_(TextureAtlasSprite sprite) { this.f_108321_ = sprite; }
    protected void m_108339_(SpriteSet sprites) { m_108337_(sprites.m_213979_(f_107223_)); }
    public void m_108335_(SpriteSet sprites) { if (!removed) m_108337_(sprites.m_5819_(f_107224_, f_107225_)); }
}
