package com.weldelio.combat;

import com.weldelio.registry.ModEffects;
import com.weldelio.registry.ModParticles;
import com.weldelio.util.vx.TrueDamageEntry;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

/**
 * VOID INFECTION EFFECT
 *
 * Behavior:
 * - Applies -4% movement speed per displayed level.
 * - Non player entities: assimilated when below the instant threshold, otherwise periodic damage.
 * - Void entities are never harmed by Void Infection.
 */
public class VoidInfectionEffect extends MobEffect {

  private static final int TICK_INTERVAL = 20;

  public VoidInfectionEffect() {
    // The speed modifier scales with amplifier + 1: display level 3 gives -12% movement speed.
    super(MobEffectCategory.NEUTRAL, 0x6A0FA8);

    // -4% movement speed per display level
    this.m_19472_(
        Attributes.f_22279_,
        "b8f8f3e8-6d1c-4e9d-8d6e-2b5c3a4c9e1a",
        (double) -0.040f,          // per level
        AttributeModifier.Operation.MULTIPLY_TOTAL
    );
  }

  @Override
  public boolean m_6584_(int duration, int amplifier) {
    // Ticking every tick lets the per-entity counter below set the pace.
    return true; // tick every tick
  }

  @Override
  public void m_6742_(LivingEntity entity, int amplifier) {
    // Client side is skipped. Mobs under force-convert return even before the void and assimilated
    // checks.
    if (entity.m_9236_().m_5776_()) return;

    // Force convert: if the force flag is active, do not apply the legacy damage loop to mobs.
    if (!(entity instanceof Player) && VoidInfectionTag.forceEnabled()) return;

    // Void creatures must NEVER take infection damage
    if (VoidCreature.isVoid(entity)) {
      // Void creatures lose the effect entirely, not just the damage.
      entity.m_21195_(ModEffects.VOID_INFECTION.get());
      return;
    }

    // Creative and spectator players are never infected
    if (entity instanceof Player p && (p.m_7500_() || p.m_5833_())) {
      entity.m_21195_(ModEffects.VOID_INFECTION.get());
      return;
    }

    // Corruption invariant
    if (entity.getPersistentData().m_128471_(VoidInfection.NBT_ASSIMILATED)) {
      VoidAssimilation.hardClear(entity);
      return;
    }

    // Internal tick counter
    int cd = entity.getPersistentData().m_128451_("EonInfDmgCd252");
    // A missing counter reads as 0, so the first tick acts at once. After that it waits 20 ticks,
    // giving one action every 21 ticks.
    if (cd > 0) {
      entity.getPersistentData().m_128405_("EonInfDmgCd252", cd - 1);
      return;
    }

    // Reset timer
    entity.getPersistentData().m_128405_("EonInfDmgCd252", TICK_INTERVAL);

    // Display level is amplifier + 1, capped at 9
    int level = Math.min(amplifier + 1, VoidInfection.MAX_LEVEL);

    // Mob particles
    if (!(entity instanceof Player)) {
      spawnLegacyParticle(entity);
    }

    // Non-player entities below the instant threshold are assimilated
    if (!(entity instanceof Player) && VoidAssimilation.isBelowInstantThreshold(entity, level)) {
      // Assimilation replaces damage for this cycle, whatever its result.
      VoidAssimilation.execute(entity);
      return;
    }

    // Level is capped at 9, so amplifier 9 damages as level 9.
    float damage = VoidInfectionDamage.perSecondDamage(entity, level);
    TrueDamageEntry.apply(entity, damage);
  }

  private static void spawnLegacyParticle(LivingEntity entity) {
    if (!(entity.m_9236_() instanceof ServerLevel sl)) return;

    // Particles spawn only when the "infection" budget grants a claim for this entity at the
    // current game time.
    if (!ParticleBudget.claim("infection", entity, sl.m_46467_(), 20)) return;

    // One particle at 60% of the entity's height.
    sl.m_8767_(
        ModParticles.VOID_INFECTION.get(),
        entity.m_20185_(),
        entity.m_20186_() + entity.m_20206_() * 0.6,
        entity.m_20189_(),
        1,           // count
        0.15, 0.15, 0.15, // spread
        0.004        // speed
    );
  }
}
