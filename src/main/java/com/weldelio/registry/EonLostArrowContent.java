/*
 * Registers the EonLostArrow entity type as echo_of_nothingness:lost_arrow when the entity-type
 * registry event fires on the MOD bus, and keeps the built instance in TYPE.
 */
package com.weldelio.registry;

import com.weldelio.entity.EonLostArrow;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.MOD)
// lost-arrow entity registration
public final class EonLostArrowContent {
  private EonLostArrowContent() {}
  public static final String EON_C147_ARROW_REG = "EONC177ARROWREG";

  /**
   * Stays null until onRegister has handled the entity-type event; readers before that point get
   * null.
   */
  public static EntityType<EonLostArrow> TYPE = null;

  @SubscribeEvent
  public static void onRegister(RegisterEvent event) {
    // RegisterEvent fires for each registry, so only the entity-type pass continues.
    if (!ForgeRegistries.Keys.ENTITY_TYPES.equals(event.getRegistryKey())) return;
    ResourceLocation eonId = new ResourceLocation("echo_of_nothingness", "lost_arrow");
    EntityType<EonLostArrow> eonT147 = EntityType.Builder
        .<EonLostArrow>m_20704_(EonLostArrow::new, MobCategory.MISC)
        .m_20699_(0.5f, 0.5f).m_20702_(8).m_20717_(2)
        .m_20712_(eonId.toString());
    TYPE = eonT147;
    // The supplier returns the same object stored in TYPE.
    event.register(ForgeRegistries.Keys.ENTITY_TYPES, eonId, () -> eonT147);
  }
}
