package com.weldelio.combat;

import com.weldelio.util.EonLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.UUID;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Global balance multipliers for void creatures.
 *
 * Config values are read from EchoConfig:
 *   VOID_GLOBAL_HEALTH_MUL
 *   VOID_GLOBAL_ATTACK_MUL
 *   VOID_GLOBAL_TRUE_MUL
 *
 * Default 1.0 = unchanged behavior.
 * - Health multiplier is applied via a single attribute modifier with a fixed UUID,
 *   so it cannot stack.
 * - Attack multiplier scales damage dealt by void attackers, except "true" damage sources.
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VoidGlobalScale {
  public static final String EON_C188_GS = "EONC177GS";
  private VoidGlobalScale() {
  }

  // Fixed UUID so the health modifier is replaced rather than stacked.
  private static final UUID EON_HP = UUID.fromString("e017a000-0001-0001-0001-000000000187");

  /**
   * EchoConfig is looked up by reflection once.
   * If the lookup fails, the defaults are used.
   */
  private static Class<?> eonCfgClass = null;
  private static boolean eonCfgTried = false;

  /**
   * EchoConfig is resolved once, and a failed class lookup is never retried. The field lookup
   * repeats on every call. The field must hold an object with a public no-arg get() returning a
   * Number; otherwise def is returned.
   */
  public static double cfg(String fieldName, double def) {
    try {
      if (!eonCfgTried) {
        // Set before the lookup, so a missing class costs only one attempt.
        eonCfgTried = true;
        try {
          eonCfgClass = Class.forName("com.weldelio.EchoConfig");
        } catch (Throwable ignored) {
          eonCfgClass = null;
        }
      }
      if (eonCfgClass == null) return def;
      Field f = eonCfgClass.getField(fieldName);
      Object holder = f.get(null);
      if (holder == null) return def;
      Method m = holder.getClass().getMethod("get");
      Object v = m.invoke(holder);
      if (!(v instanceof Number)) return def;
      return ((Number) v).doubleValue();
    } catch (Exception t) {
      EonLog.swallow("VoidGlobalScale#1", t);
      return def;
    }
  }

  public static double healthMul() {
    return cfg("VOID_GLOBAL_HEALTH_MUL", 1.0);
  }

  public static double attackMul() {
    return cfg("VOID_GLOBAL_ATTACK_MUL", 1.0);
  }

  public static double trueMulCfg() {
    return cfg("VOID_GLOBAL_TRUE_MUL", 1.0);
  }

  /**
   * Negative config values clamp to 0. A null or non-void source, or a value of exactly 1.0, gives
   * the neutral 1.0.
   */
  public static float trueMul(LivingEntity src) {
    try {
      if (src == null) return 1.0F;
      if (!VoidCreature.isVoid(src)) return 1.0F;
      double m = trueMulCfg();
      if (m < 0) m = 0;
      if (m == 1.0) return 1.0F;
      return (float) m;
    } catch (Throwable ignored) {
      return 1.0F;
    }
  }

  /**
   * Any source id containing "true" in any case counts, e.g. "Void_True_Hit".
   */
  private static boolean eonIsTrueSource(DamageSource source) {
    if (source == null) return false;
    String id = source.m_19385_();
    if (id != null) {
      String s = id.toLowerCase();
      if (s.contains("true")) return true;
    }
    return false;
  }

  @SubscribeEvent
  public static void onJoin(EntityJoinLevelEvent ev) {
    // Only the server side applies the health modifier.
    if (ev.getLevel().m_5776_()) return;
    Entity e = ev.getEntity();
    if (!(e instanceof LivingEntity le)) return;
    if (!VoidCreature.isVoid(le)) return;

    AttributeInstance attribute = le.m_21051_(Attributes.f_22276_);
    if (attribute == null) return;

    double m = healthMul();
    if (m < 0) m = 0;

    AttributeModifier old = attribute.m_22111_(EON_HP);
    boolean has = (old != null);
    double oldAmt = has ? old.m_22218_() : 0.0;
    // MULTIPLY_TOTAL with amount m - 1 scales max health by m: m = 1.5 gives amount 0.5, so 20 max
    // becomes 30.
    double wantAmt = (m - 1.0);

    // Nothing to do at the default multiplier when no modifier is present
    if (m == 1.0 && !has) {
      return;
    }

    // No-op if the modifier already has the wanted amount
    if (has && Math.abs(oldAmt - wantAmt) < 1e-6) {
      return;
    }

    // The old modifier is removed first because the same UUID can't be added twice. At m == 1.0
    // nothing is re-added.
    if (has) attribute.m_22120_(EON_HP);
    if (m != 1.0) {
      attribute.m_22125_(new AttributeModifier(EON_HP, "eon_global_health", wantAmt, AttributeModifier.Operation.MULTIPLY_TOTAL));
    }


    // Scale current health by the change in multiplier, clamped to the new max
    float oldFactor = 1.0F + (float) oldAmt;
    float newFactor = (m <= 0.0) ? 0.0F : (float) m;

    float max = (float) attribute.m_22135_();
    float cur = le.m_21223_();
    // Health keeps its proportion: going from old amount 0.5 (factor 1.5) to m = 2 turns 30 into
    // 40, then clamps to the new max. The 0.0001 floor avoids dividing by zero after an earlier m
    // = 0.
    float nv = cur * (newFactor / Math.max(0.0001F, oldFactor));
    if (nv > max) nv = max;
    if (nv < 0) nv = 0;
    le.m_21153_(nv);
  }

  @SubscribeEvent
  public static void onHurt(LivingHurtEvent ev) {
    // The first entity of the source is preferred; the second covers sources that report only that
    // one.
    Entity src = ev.getSource().m_7639_();
    if (src == null) src = ev.getSource().m_7640_();
    if (!(src instanceof LivingEntity sle)) return;
    if (!VoidCreature.isVoid(sle)) return;

    // Do not scale "true" void damage sources at all
    if (eonIsTrueSource(ev.getSource())) return;

    double m = attackMul();
    if (m < 0) m = 0;
    // m = 0 reduces damage to zero, and m = 1.5 turns 10 into 15. True sources have already
    // returned above.
    if (m == 1.0) return;
    ev.setAmount((float) (ev.getAmount() * m));
  }
}
