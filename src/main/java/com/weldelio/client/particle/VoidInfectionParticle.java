/*
 * Particle whose motion comes from the spawn arguments scaled down: 6% of vx and vz horizontally,
 * and 0.02 plus 2% of vy vertically. It also has a small negative f_107226_ and an f_172258_ of
 * 0.96. Each m_5989_ makes f_107230_ fall linearly as 1 − t and multiplies f_107215_ to f_107217_
 * by a further 0.97. The nested Registrar, subscribed on the client MOD bus, supplies the provider
 * as a lambda instead of a Provider class.
 */
package com.weldelio.client.particle;

import com.weldelio.registry.ModParticles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

public class VoidInfectionParticle extends TextureSheetParticle {
  public static final String EONM390="EONM390PART";
  protected VoidInfectionParticle(ClientLevel level,double x,double y,double z,double vx,double vy,double vz,SpriteSet sprites){
    super(level,x,y,z,0,0,0);
    this.m_108339_(sprites);
    this.f_107225_=80;
    this.f_107663_=0.12F+this.f_107223_.m_188501_()*0.06F;
    // vy = 1 gives f_107216_ = 0.04, and vx = 1 gives f_107215_ = 0.06.
    this.f_107215_=vx*0.06; this.f_107216_=0.02+vy*0.02; this.f_107217_=vz*0.06;
    this.f_107226_=-0.002F; this.f_172258_=0.96F; this.f_107219_=false;
    this.f_107230_=1.0F;
  }
  @Override public void m_5989_(){
    super.m_5989_();
    // The 0.97 factor is applied after super.m_5989_, so it alone shrinks these fields to about
    // 74% over ten updates. f_107230_ is 0.5 at count 40 of 80.
    float t=(float)this.f_107224_/(float)this.f_107225_; this.f_107230_=1.0F-t; this.f_107215_*=0.97D; this.f_107216_*=0.97D; this.f_107217_*=0.97D;
  }
  @Override public ParticleRenderType m_7556_(){ return ParticleRenderType.f_107431_; }

  // Registers the provider for VOID_INFECTION
  @Mod.EventBusSubscriber(modid="echo_of_nothingness",bus=Mod.EventBusSubscriber.Bus.MOD,value=Dist.CLIENT)
  public static final class Registrar{
    public static final String EONM390R="EONM390PART";
    @SubscribeEvent public static void onRegister(RegisterParticleProvidersEvent ev){
      // The cast gives the inner lambda its ParticleProvider<SimpleParticleType> target type. The
      // outer lambda receives the SpriteSet and captures it for each particle.
      ev.registerSpriteSet(ModParticles.VOID_INFECTION.get(), sprites -> (ParticleProvider<SimpleParticleType>)(type, level, x, y, z, vx, vy, vz) -> new VoidInfectionParticle(level,x,y,z,vx,vy,vz,sprites));
    }
  }
}
