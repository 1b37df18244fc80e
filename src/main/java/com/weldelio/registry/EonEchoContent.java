/*
 * Builds the EonEcho entity type when the entity-type registry event arrives on the MOD bus,
 * registers it as echo_of_nothingness:eon_echo205, and keeps the same instance in TYPE for other
 * code to use.
 */
package com.weldelio.registry;

import com.weldelio.entity.EonEcho;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class EonEchoContent {
  private EonEchoContent() {}

  public static final String EON_C205_ECHOC = "EONC177ECHOC";

  public static boolean ORB_TRAIL_ON = false;
  public static boolean GUARD_TRAIL_ON = false;

  public static EntityType<EonEcho> TYPE;

  @SubscribeEvent
  public static void onRegister(RegisterEvent event) {
    // RegisterEvent fires once per registry, so every non-entity registry is skipped here.
    if (!ForgeRegistries.Keys.ENTITY_TYPES.equals(event.getRegistryKey())) return;
    ResourceLocation id = new ResourceLocation("echo_of_nothingness", "eon_echo205");
    EntityType<EonEcho> t = EntityType.Builder
        .<EonEcho>m_20704_(EonEcho::new, MobCategory.MISC)
        .m_20699_(0.6f, 0.6f).m_20702_(12).m_20717_(2)
        .m_20712_(id.toString());
    // TYPE stays null until this runs; the supplier below hands the registry this same object.
    TYPE = t;
    event.register(ForgeRegistries.Keys.ENTITY_TYPES, id, () -> t);
  }
}
