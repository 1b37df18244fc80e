/*
 * Short-lived particle that keeps the velocity its Provider forwards and lives 14 plus
 * m_188503_(8) counts. It enlarges f_107663_ by 15% over whatever super left, and re-applies
 * m_108339_ with the stored SpriteSet after every super.m_5989_. The Provider only captures the
 * SpriteSet and passes the spawn arguments through unchanged.
 */
package com.weldelio.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

public class FuryParticle extends TextureSheetParticle {
    public static final String EON_C177_FP = "EONC177FP";
    private final SpriteSet eonSprites;
    protected FuryParticle(ClientLevel l, double x, double y, double z, double vx, double vy, double vz, SpriteSet s) {
        super(l, x, y, z, vx, vy, vz); this.eonSprites = s; this.f_107225_ = 14 + this.f_107223_.m_188503_(8); this.f_107663_ *= 1.15f; this.m_108339_(s);
    }
    @Override public ParticleRenderType m_7556_(){ return ParticleRenderType.f_107431_; }
    /**
     * The SpriteSet is kept in eonSprites because this update needs it again after construction.
     */
    @Override public void m_5989_(){ super.m_5989_(); this.m_108339_(eonSprites); }
    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet eonSprites; public Provider(SpriteSet s){ this.eonSprites=s; }
        @Override public Particle m_6966_(SimpleParticleType t, ClientLevel l, double x, double y, double z, double vx, double vy, double vz){ return new FuryParticle(l,x,y,z,vx,vy,vz,eonSprites); }
    }
}
