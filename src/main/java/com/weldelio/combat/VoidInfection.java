package com.weldelio.combat;

import com.weldelio.registry.ModEffects;
import com.weldelio.util.EonDiagLog;
import com.weldelio.util.EonLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class VoidInfection {

  /**
   * Max display level applied by normal application logic.
   * Display level is amplifier + 1.
   */
  public static final int MAX_LEVEL = 9;
  public static final int FORCE_CONVERT_LEVEL = 9;
  public static final int EONM250_UPGRADE_WINDOW = 100;
  public static final int DURATION_TICKS = 1200;

  /** Chance to upgrade by one level when reapplying the same level (25%). */
  public static final float UPGRADE_CHANCE = 0.25f;
  // Existing effect of the same level is kept while more than this many ticks remain
  public static final int EONM249_KEEP = 400;

  public static final String NBT_ASSIMILATED = "EonAssimilated";
  public static final String EONM250_LOG = "logs/eon_inf250.log";

  private VoidInfection() {
  }

  public static void apply(LivingEntity target, int newLevel) {
    apply(target, newLevel, DURATION_TICKS);
  }

  /**
   * Apply infection with a known source, which is remembered as the infector.
   */
  public static void apply(LivingEntity source, LivingEntity target, int newLevel) {
    // The infector is recorded before any check, even when a later check drops the infection.
    VoidBiomassEvents.rememberInfector(target, source);
    apply(target, newLevel, DURATION_TICKS);
  }

  public static void apply(LivingEntity source, LivingEntity target, int newLevel, int durationTicks) {
    VoidBiomassEvents.rememberInfector(target, source);
    apply(target, newLevel, durationTicks);
  }

  public static void apply(LivingEntity target, int newLevel, int durationTicks) {
    // Only the server side applies infection. Non-positive levels, dead targets, void creatures
    // and creative or spectator players are ignored. Levels above MAX_LEVEL force the strongest
    // outcome instead of being clamped.
    if (target == null || target.m_9236_().m_5776_()) return;
    if (newLevel <= 0) return;

    if (!target.m_6084_()) return;

    // Rule: void mobs can't get infected by void
    if (VoidCreature.isVoid(target)) return;

    if (target instanceof Player p && (p.m_7500_() || p.m_5833_())) return;

    // A level above the max forces the strongest outcome
    boolean eonForce = (newLevel > MAX_LEVEL);


    // Corruption invariant
    if (target.getPersistentData().m_128471_(NBT_ASSIMILATED)) {
      // If something previously corrupted this entity, prevent weirdness by purging infection.
      VoidAssimilation.hardClear(target);
      // Assimilated entities have their infection purged, whatever level arrives.
      return;
    }

    // Players: normal mechanic
    if (target instanceof Player) {
      applyToPlayer(target, newLevel, durationTicks, eonForce);
      return;
    }

    // Non players: tag-based infection or assimilation
    applyToMob(target, newLevel, durationTicks, eonForce);
  }

  private static void applyToPlayer(LivingEntity target, int newLevel, int durationTicks, boolean eonForce) {
    // A forced player gets level 10 (amplifier 9), one above the normal cap.
    if (eonForce) newLevel = MAX_LEVEL + 1;
    else newLevel = Math.min(newLevel, MAX_LEVEL);

    MobEffectInstance current = target.m_21124_(ModEffects.VOID_INFECTION.get());
    if (current == null) {
      overwrite(target, newLevel, durationTicks);
      return;
    }

    // Amplifier => displayed level
    int currentLevel = current.m_19564_() + 1;

    // Rule 1: never downgrade
    if (newLevel < currentLevel) {
      // Keep the current level
      overwrite(target, currentLevel, durationTicks);
      return;
    }

    // Rule 2: same level. 25% chance +1 level
    if (newLevel == currentLevel) {
      int resultLevel = currentLevel;
      // The 25% roll happens only below MAX_LEVEL, so chance never raises a level past 9.
      if (currentLevel < MAX_LEVEL && target.m_217043_().m_188501_() < UPGRADE_CHANCE) {
        resultLevel = currentLevel + 1;
      }
      overwrite(target, resultLevel, durationTicks);
      return;
    }

    // Rule 3: upgrade
    overwrite(target, newLevel, durationTicks);
  }

  private static void applyToMob(LivingEntity target, int newLevel, int durationTicks, boolean eonForce) {
    // Forced infections enter as level 10; all others are clamped to MAX_LEVEL.
    int level = eonForce ? (MAX_LEVEL + 1) : Math.min(newLevel, MAX_LEVEL);


    int current = VoidInfectionTag.levelOf(target);

    // Max of current and incoming, used for the assimilation checks
    int effective = Math.max(level, current);

    // Instant assimilation rules
    if (eonForce || (effective > MAX_LEVEL)) {
      // A forced or over-cap level assimilates at once. If that fails, both levels are clamped to
      // MAX_LEVEL and normal handling continues.
      if (VoidAssimilation.execute(target)) {
        VoidBiomassEvents.hookAssimilation(target, VoidBiomassEvents.infectorOf(target));
        return;
      }
      level = Math.min(level, MAX_LEVEL);
      effective = Math.min(effective, MAX_LEVEL);
    }

    // Instant assimilation when the entity is below the threshold for this level
    if (VoidAssimilation.isBelowInstantThreshold(target, effective)) {
      // Success ends here; a failed assimilation falls through to the level update.
      if (VoidAssimilation.execute(target)) {
        VoidBiomassEvents.hookAssimilation(target, VoidBiomassEvents.infectorOf(target));
        return;
      }
    }

    // Never downgrade
    int result = level;
    // current == 0 means no tag level, so the incoming level is taken as is.
    if (current > 0) {
      if (level < current) {
        // Do NOT accept a downgrade
        result = current;
      } else if (level == current) {
        if (current < MAX_LEVEL && target.m_217043_().m_188501_() < UPGRADE_CHANCE) {
          result = current + 1;
        }
      }
    }

    // If force-convert is disabled, fall back to the legacy/vanilla effect behavior.
    if (!VoidInfectionTag.forceEnabled()) {
      // With forcing disabled, mobs get the potion effect just as players do.
      overwrite(target, result, durationTicks);
      return;
    }

    // Mount the infection into the entity tag, and mirror it when mounting succeeds.
    if (VoidInfectionTag.mount(target, result, durationTicks)) {
      // Mirroring happens only when mounting succeeded.
      VoidInfectionTag.mirror(target, result, durationTicks);
    }
  }

  private static final AtomicInteger EONM250_CNT = new AtomicInteger();

  private static void eonLog(String msg) {
    try {
      if (!EonDiagLog.enabled()) return;
      // small cap to prevent spam
      if (EONM250_CNT.incrementAndGet() > 500) return;
      File f = new File(EONM250_LOG);
      File parent = f.getParentFile();
      if (parent != null && !parent.exists()) parent.mkdirs();
      Files.write(f.toPath(), (msg + System.lineSeparator()).getBytes(StandardCharsets.UTF_8),
          StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    } catch (Exception ignored) {
      EonLog.swallow("VoidInfection#1", ignored);
    }
  }


  private static void overwrite(LivingEntity target, int level, int durationTicks) {
    eonLog("OVR lv=" + level + " dur=" + durationTicks + " ent=" + (target.m_6095_() != null ? target.m_6095_().toString() : "null"));
    MobEffectInstance eonCur = target.m_21124_(ModEffects.VOID_INFECTION.get());
    // An effect at the same amplifier with more than 400 ticks left is kept, so frequent
    // reapplication doesn't keep resetting its duration.
    if (eonCur != null && eonCur.m_19564_() == (level - 1) && eonCur.m_19557_() > EONM249_KEEP) {
      // Preserve remaining duration
      return;
    }

    // Removing first makes the new instance replace the old one outright, even at a lower
    // amplifier. Amplifier is level - 1, and a duration of 1200 becomes 1199.
    target.m_21195_(ModEffects.VOID_INFECTION.get());
    // ambient=false visible=true showIcon=true
    target.m_7292_(new MobEffectInstance(
        ModEffects.VOID_INFECTION.get(),
        durationTicks > 1 ? (durationTicks - 1) : durationTicks,
        level - 1,
        false,
        true,
        true
    ));
  }
}
