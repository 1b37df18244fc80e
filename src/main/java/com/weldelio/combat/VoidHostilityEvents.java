package com.weldelio.combat;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Forge event rules for hostility between void creatures.
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VoidHostilityEvents {
  public static final String EONM569 = "EONM569AUTO";
  private VoidHostilityEvents() {}

  /**
   * Void mobs should never acquire targets that are ALSO void mobs.
   */
  @SubscribeEvent
  public static void onChangeTarget(LivingChangeTargetEvent ev) {
    LivingEntity self = ev.getEntity();
    LivingEntity target = ev.getNewTarget();
    // A null new target means targeting is being cleared, which is never cancelled.
    if (self == null || target == null) return;

    // Only care when the entity itself is void
    if (!VoidCreature.isVoid(self)) return;

    // Cancel ONLY void->void targeting (non-void creatures can still be targeted by void)
    if (!VoidCreature.isVoid(target)) return;

    // Cancelling leaves the previous target in place, so only new void-to-void acquisitions are
    // blocked.
    ev.setCanceled(true);
  }
}
