/*
 * Registers one shared FuryEffect instance as echo_of_nothingness:fury when the mob-effect
 * registry event fires on the MOD bus.
 */
package com.weldelio.registry;

import com.weldelio.effect.FuryEffect;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class EonFuryEffectContent {
  private EonFuryEffectContent() {}

  public static final String EON_C177_FEC = "EONC177FEC";

  /**
   * Created when the class loads, so the registry and any code reading FURY hold the same object.
   */
  public static final MobEffect FURY = new FuryEffect();

  @SubscribeEvent
  public static void onRegister(RegisterEvent event) {
    // Other registries' events pass through without action.
    if (ForgeRegistries.Keys.MOB_EFFECTS.equals(event.getRegistryKey())) {
      event.register(ForgeRegistries.Keys.MOB_EFFECTS,
              new ResourceLocation("echo_of_nothingness", "fury"), () -> FURY);
    }
  }
}
