/*
 * Registers a single SimpleParticleType as echo_of_nothingness:fury during the particle-type
 * registry event on the MOD bus; the id matches the fury effect but lives in another registry.
 */
package com.weldelio.registry;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class EonFuryParticles {
  private EonFuryParticles() {}

  public static final String EON_C177_FPR = "EONC177FPR";

  /**
   * Built at class load and returned by the supplier, so TYPE is the registered instance.
   */
  public static final SimpleParticleType TYPE = new SimpleParticleType(false);

  @SubscribeEvent
  public static void onRegister(RegisterEvent event) {
    if (ForgeRegistries.Keys.PARTICLE_TYPES.equals(event.getRegistryKey())) {
      event.register(ForgeRegistries.Keys.PARTICLE_TYPES,
              new ResourceLocation("echo_of_nothingness", "fury"), () -> (ParticleType<?>) TYPE);
    }
  }
}
