/*
 * Declares this mod's sound events in one DeferredRegister, which adds them to the sound registry
 * once register(bus) has attached it to the MOD event bus. The static fields queue each entry
 * through reg, or through regRange for sounds with a fixed range, and resolve637 checks at run
 * time whether a sound id exists.
 */
package com.weldelio.registry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class EonExtraSounds {
  public static final String EONM609 = "EONM609SOUND";

  public static final DeferredRegister<SoundEvent> SOUNDS =
      DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "echo_of_nothingness");

  /**
   * Calling this first initializes the class, so every field below is already queued when SOUNDS
   * joins the bus.
   */
  public static void register(IEventBus bus) {
    SOUNDS.register(bus);
  }

  /** Sound resolve: tries eon.<relpath-with-dots> and <relpath> forms; null if absent. */
  public static net.minecraft.resources.ResourceLocation resolve637(String relPath) {
    // Slashes become dots and an eon. prefix is added once: combat/hit tries eon.combat.hit, then
    // combat/hit unchanged; eon.hit stays eon.hit.
    String dotted = relPath.replace('/', '.');
    if (!dotted.startsWith("eon.")) dotted = "eon." + dotted;
    net.minecraft.resources.ResourceLocation rl =
        new net.minecraft.resources.ResourceLocation("echo_of_nothingness", dotted);
    // Only sound events present in the registry count as found.
    if (net.minecraftforge.registries.ForgeRegistries.SOUND_EVENTS.containsKey(rl)) return rl;
    net.minecraft.resources.ResourceLocation alt =
        new net.minecraft.resources.ResourceLocation("echo_of_nothingness", relPath);
    if (net.minecraftforge.registries.ForgeRegistries.SOUND_EVENTS.containsKey(alt)) return alt;
    return null;
  }

  /**
   * The registry name and the location passed to the SoundEvent are the same string, so the
   * entry's id and its sound location match.
   */
  private static RegistryObject<SoundEvent> reg(String name) {
    return SOUNDS.register(name,
        () -> SoundEvent.m_262824_(new ResourceLocation("echo_of_nothingness", name)));
  }

  // Per-type sound radius: fixed-distance sound, audible at `range` blocks.
  private static RegistryObject<SoundEvent> regRange(String name, float range) {
    // The range is captured by the supplier and applied when the registry builds the event.
    return SOUNDS.register(name,
        () -> SoundEvent.m_262856_(new ResourceLocation("echo_of_nothingness", name), range));
  }

  /**
   * Names carry the eon. prefix, the form resolve637 tries first.
   */
  public static final RegistryObject<SoundEvent> IRON_GUARD_FIRE = reg("eon.iron_guard_fire");
  public static final RegistryObject<SoundEvent> VOID_ORB_COLLAPSE = reg("eon.void_orb_collapse");

  public static final RegistryObject<SoundEvent> FRENZIED_ROAR = reg("eon.frenzied_roar");
  public static final RegistryObject<SoundEvent> FRENZIED_IDLE1 = reg("eon.frenzied_idle1");
  public static final RegistryObject<SoundEvent> FRENZIED_IDLE2 = reg("eon.frenzied_idle2");
  public static final RegistryObject<SoundEvent> FRENZIED_IDLE3 = reg("eon.frenzied_idle3");
  public static final RegistryObject<SoundEvent> PHASE_CUTTING = reg("eon.phase_cutting");
  public static final RegistryObject<SoundEvent> SHADOW_BG = reg("eon.shadow_hunter_bg");
  public static final RegistryObject<SoundEvent> BLADE_SLASH1 = reg("eon.blade_slash1");
  public static final RegistryObject<SoundEvent> BLADE_SLASH2 = reg("eon.blade_slash2");
  public static final RegistryObject<SoundEvent> ABOM_SLAM = reg("eon.jiran_abomination_slam");
  // The Skycleaver: fixed-distance events, audible at 48 blocks.
  public static final RegistryObject<SoundEvent> SKYCLEAVER_HURT  = regRange("eon.skycleaver_hurt", 48f);
  public static final RegistryObject<SoundEvent> SKYCLEAVER_DEATH = regRange("eon.skycleaver_death", 48f);
  public static final RegistryObject<SoundEvent> SKYCLEAVER_IDLE  = regRange("eon.skycleaver_idle", 48f);
  public static final RegistryObject<SoundEvent> SKYCLEAVER_FLAP  = regRange("eon.skycleaver_flap", 48f);
  public static final RegistryObject<SoundEvent> SKYCLEAVER_BEAM  = regRange("eon.skycleaver_beam", 48f);

  // The Nothing
  public static final RegistryObject<SoundEvent> NOTHING_IDLE  = regRange("eon.nothing_idle", 32f);
  public static final RegistryObject<SoundEvent> NOTHING_ALERT = regRange("eon.nothing_alert", 32f);
  /**
   * Unlike idle and alert, these three use reg and get no fixed 32-block range.
   */
  public static final RegistryObject<SoundEvent> NOTHING_EXEC  = reg("eon.nothing_exec");
  public static final RegistryObject<SoundEvent> NOTHING_HIT   = reg("eon.nothing_hit");
  public static final RegistryObject<SoundEvent> NOTHING_HELLO = reg("eon.nothing_hello");
}
