/*
 * Builds the jiran_ichor entity type from EonIchorEntity::new with MobCategory.MISC and the
 * builder values shown, stores it in TYPE and hands the registry that same instance, then writes a
 * debug line.
 */
package com.weldelio.registry;

import com.weldelio.entity.EonIchorEntity;
import com.weldelio.util.EonLog;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

// Registers the ichor projectile entity type (jiran_ichor) on the MOD bus.
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class EonIchorContent {
  private EonIchorContent() {}

  public static final String EON_C168_ICHOR_REG = "EONC177ICHORREG";

  /**
   * Null until the entity-type registry event has run onRegister.
   */
  public static EntityType<EonIchorEntity> TYPE;

  @SubscribeEvent
  public static void onRegister(RegisterEvent event) {
    // Every other registry's event returns here untouched.
    if (!ForgeRegistries.Keys.ENTITY_TYPES.equals(event.getRegistryKey())) return;
    ResourceLocation id = new ResourceLocation("echo_of_nothingness", "jiran_ichor");
    EntityType<EonIchorEntity> t = EntityType.Builder
        .<EonIchorEntity>m_20704_(EonIchorEntity::new, MobCategory.MISC)
        .m_20699_(0.25f, 0.25f).m_20702_(8).m_20717_(2)
        .m_20712_(id.toString());
    TYPE = t;
    event.register(ForgeRegistries.Keys.ENTITY_TYPES, id, () -> t);
    // Logged only after event.register returns, so the line marks a completed registration.
    EonLog.debug("EonIchorContent", "[EoN-C168] ichor entity registered");
  }
}
