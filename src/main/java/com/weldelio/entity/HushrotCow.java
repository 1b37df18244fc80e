/*
 * Defines a hostile ground mob whose behaviour is driven from its server-side tick. It picks the
 * nearest eligible living target, chases and strikes it, and periodically runs a three-phase
 * charge (windup, dash, recovery) that breaks weak blocks in its path and damages everything it
 * touches. Fields carry the state between ticks: the attack timer, the charge phase and timer, the
 * cooldown, the wander point and the per-charge hit set. Ambient light scales both movement speed
 * and charge cooldown. The server publishes one animation byte through synced entity data, which
 * the GeckoLib predicate maps to a clip.
 */
package com.weldelio.entity;

import com.weldelio.EchoConfig;
import com.weldelio.block.JiranVeinBlock;
import com.weldelio.combat.VoidCreature;
import com.weldelio.combat.VoidInfection;
import com.weldelio.combat.VoidTier;
import com.weldelio.effect.FuryBuff;
import com.weldelio.registry.ModBlockTags;
import com.weldelio.util.EonLog;
import com.weldelio.util.vx.Vt5;
import com.weldelio.util.vx.TrueDamageEntry;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class HushrotCow extends PathfinderMob implements VoidCreature, GeoEntity {
  public static final String EON_C163_COW = "EONC177COW";
  public static final String EON_C163_SPD = "EONC177SPD";
  public static final String EON_C164_SPD = "EONC177SPD";
  public static final String EON_C163_ATK = "EONC177ATK";
  public static final String EON_C162_PATH = "EONC177PATH";
  public static final String EON_C162_VEIN = "EONC177VEIN";
  /* 同步器 byte：0 IDLE /1 RUN /2 RUN_ATTACK /3 CHARGE_WIND /4 CHARGE /5 CHARGE_END
   * 客户端 predicate 直接 setAnimation 对应 clip。 */
  public static final String EON_C158_ANIM = "EONC177ANIM";
  public static final String EON_C158_FACE = "EONC177FACE";

  /**
   * Synced integer behind the VoidCreature phase-invulnerability accessors; the setter clamps it
   * to zero and the tick lowers it by one per server tick.
   */
  private static final EntityDataAccessor<Integer> DATA_PHASE_INVULN = SynchedEntityData.m_135353_(HushrotCow.class,
      EntityDataSerializers.f_135028_);
  /**
   * Synced animation byte written by eonSyncAnim on the server and read by eonPred, so both must
   * agree on the 0–5 meanings listed above.
   */
  private static final EntityDataAccessor<Byte> DATA_ANIM = SynchedEntityData.m_135353_(HushrotCow.class,
      EntityDataSerializers.f_135027_);

  private static final RawAnimation ANIM_IDLE = RawAnimation.begin().thenLoop("idle");
  private static final RawAnimation ANIM_RUN = RawAnimation.begin().thenLoop("run");
  private static final RawAnimation ANIM_RUN_ATK = RawAnimation.begin().thenLoop("run_attack");
  private static final RawAnimation ANIM_CHARGE_WIND = RawAnimation.begin().thenPlay("charge_windup");
  private static final RawAnimation ANIM_CHARGE = RawAnimation.begin().thenLoop("charge");
  private static final RawAnimation ANIM_CHARGE_END = RawAnimation.begin().thenPlay("charge_end");

  private int eonAtk = 0; // 攻击动画剩余
  // 冲撞动作： 1=蓄力锁定 2=突进 3=收势
  private int eonCh = 0;
  /**
   * Ticks left in the current charge phase; reloaded with EON_WIND, EON_CHARGE or EON_END on each
   * phase change.
   */
  private int eonChT = 0;
  private int eonCd155 = 0;          // 冲撞冷却剩余
  private double eonDx155 = 1.0;
  private double eonDz155 = 0.0;     // 锁定方向
  /**
   * UUIDs already given the heavy first-contact hit in the current dash; cleared when a dash
   * starts and when recovery ends, so each charge hits each entity hard at most once.
   */
  private final HashSet<UUID> eonHit = new HashSet<>();
  /**
   * Countdown between target scans while no target is held; reset to 10, so acquire runs at most
   * every 10 ticks.
   */
  private int eonScan = 0;
  // 步高覆写：反射调用步高 setter，失败则按字段名或字段值回写 float 字段。
  private int eonStepMode = 0; // 0=none 1=method 2=by-name 3=by-value

  // 无目标时游荡
  private int eonWan = 0;
  private double eonWx = 0, eonWz = 0;

  private boolean eonStepUp = false; // 前方一格可爬上
  private int eonSpdLogs = 0;       // 移速日志最多 20 条

  /**
   * A swing set to 20 reaches EON_ATK_HIT after 15 decrements in tickAttack, which is when the
   * blow lands.
   */
  private static final int EON_ATK_TICKS = 20;
  private static final int EON_ATK_HIT = 5;
  private static final int EON_WIND = 25;
  private static final int EON_CHARGE = 50;
  private static final int EON_END = 13;
  private static final int EON_CD = 240;
  /**
   * Base horizontal speeds per tick before the light multiplier; at light 6, for example, walking
   * runs at 0.20 × 0.82 = 0.164.
   */
  private static final double EON_RUN = 0.20;
  private static final double EON_CHSPD = 0.80;

  private final AnimatableInstanceCache animCache = GeckoLibUtil.createInstanceCache(this);

  @Override
  public int getPhaseInvulnTicksRemaining() {
    return this.f_19804_.m_135370_(DATA_PHASE_INVULN).intValue();
  }

  @Override
  public void setPhaseInvulnTicksRemaining(int ticks) {
    this.f_19804_.m_135381_(DATA_PHASE_INVULN, Integer.valueOf(Math.max(0, ticks)));
  }

  /**
   * Step height is set up first; both goal selectors then receive a predicate that accepts every
   * entry.
   */
  public HushrotCow(EntityType<? extends PathfinderMob> entityType, Level level) {
    super((EntityType<? extends PathfinderMob>) entityType, level);
    eonInitStep();
    this.f_21345_.m_262460_(g -> true);
    this.f_21346_.m_262460_(g -> true);
    this.f_21364_ = 5;
  }

  public static AttributeSupplier.Builder createAttributes() {
    return Mob.m_21552_()
        .m_22268_(Attributes.f_22276_, 25.0D)
        .m_22268_(Attributes.f_22284_, 5.0D)
        .m_22268_(Attributes.f_22281_, 4.0D)
        .m_22268_(Attributes.f_22279_, 0.24D)
        .m_22268_(Attributes.f_22277_, 32.0D)
        .m_22268_(Attributes.f_22278_, 0.3D);
  }

  @Override
  public VoidTier getVoidTier() {
    return VoidTier.LOW;
  }

  /**
   * Gives both synced entries their starting values: no phase invulnerability and the idle
   * animation byte.
   */
  @Override
  protected void m_8097_() {
    super.m_8097_();
    this.f_19804_.m_135372_(DATA_PHASE_INVULN, Integer.valueOf(0));
    this.f_19804_.m_135372_(DATA_ANIM, (byte) 0);
  }

  // 1.5 格自动爬阶
  private void eonInitStep() {
    // Holds the mode that succeeded; every later loop and stage checks it, so the first success
    // stops all further searching.
    int eonM161 = 0;
    try { // mode 1: 反射调用 setMaxUpStep / setStepHeight
      String[] eonNames = { "setMaxUpStep", "setStepHeight" };
      for (int eonI161 = 0; eonI161 < eonNames.length && eonM161 == 0; eonI161++) {
        Class<?> eonC = HushrotCow.class;
        // Walks from this class up through every superclass, because getDeclaredMethod only sees
        // methods declared on the exact class; a miss throws, is swallowed, and the walk
        // continues.
        while (eonC != null && eonM161 == 0) {
          try {
            Method eonMet = eonC.getDeclaredMethod(eonNames[eonI161], float.class);
            eonMet.setAccessible(true);
            eonMet.invoke(this, 1.5F);
            eonM161 = 1;
          } catch (Exception eonIg161a) {
            EonLog.swallow("HushrotCow#6", eonIg161a);
          }
          eonC = eonC.getSuperclass();
        }
      }
    } catch (Exception eonIg161b) {
      EonLog.swallow("HushrotCow#7", eonIg161b);
    }
    if (eonM161 == 0) { // mode 2: 字段名含 step/up
      try {
        Class<?> eonC = HushrotCow.class;
        while (eonC != null && eonM161 == 0) {
          Field[] eonFs = eonC.getDeclaredFields();
          for (int eonI161 = 0; eonI161 < eonFs.length && eonM161 == 0; eonI161++) {
            Field eonF = eonFs[eonI161];
            // Only instance, non-final float fields qualify; the first whose lower-cased name
            // contains step or up is set to 1.5.
            if (eonF.getType() != float.class) continue;
            int eonMod = eonF.getModifiers();
            if (Modifier.isStatic(eonMod) || Modifier.isFinal(eonMod)) continue;
            String eonFn = eonF.getName().toLowerCase();
            if (eonFn.contains("step") || eonFn.contains("up")) {
              eonF.setAccessible(true);
              eonF.setFloat(this, 1.5F);
              eonM161 = 2;
              EonLog.debug("HushrotCow",
                  "[EoN-C163] stepField name=" + eonF.getName() + " mode=" + eonM161);
            }
          }
          eonC = eonC.getSuperclass();
        }
      } catch (Exception eonIg161c) {
        EonLog.swallow("HushrotCow#5", eonIg161c);
      }
    }
    if (eonM161 == 0) { // mode 3: float 字段原值 ≈0.6 → 写 1.5
      try {
        Class<?> eonC = HushrotCow.class;
        while (eonC != null && eonM161 == 0) {
          Field[] eonFs = eonC.getDeclaredFields();
          for (int eonI161 = 0; eonI161 < eonFs.length && eonM161 == 0; eonI161++) {
            Field eonF = eonFs[eonI161];
            if (eonF.getType() != float.class) continue;
            int eonMod = eonF.getModifiers();
            if (Modifier.isStatic(eonMod) || Modifier.isFinal(eonMod)) continue;
            eonF.setAccessible(true);
            float eonV = eonF.getFloat(this);
            // Takes the first qualifying float whose current value lies in 0.55–0.65 and
            // overwrites it with 1.5.
            if (eonV >= 0.55F && eonV <= 0.65F) {
              eonF.setFloat(this, 1.5F);
              eonM161 = 3;
              EonLog.debug("HushrotCow",
                  "[EoN-C163] stepField value=" + eonF.getName() + " old=" + eonV + " mode=" + eonM161);
            }
          }
          eonC = eonC.getSuperclass();
        }
      } catch (Exception eonIg161d) {
        EonLog.swallow("HushrotCow#4", eonIg161d);
      }
    }
    // Records which mode won (0 if none did). Only 0 lets eonStepAssist lift the mob by hand,
    // so an early success here turns that path off for the mob's lifetime.
    eonStepMode = eonM161;
    EonLog.debug("HushrotCow", "[EoN-C163] stepApi mode=" + eonM161);
  }

  /** 前方 0.35 格受阻时依次尝试抬升 0.5~1.5 格；mode>0 时跳过（反射已生效）。 */
  private boolean eonStepAssist(double ux, double uz) {
    // Skipped whenever eonInitStep managed to set a step height by reflection, so the manual
    // lift and the engine's own stepping never both act on one move.
    if (eonStepMode > 0) return false;
    if (!this.m_20096_()) return false;
    // Probes 0.35 blocks along the unit heading; if the bounding box moved there is free, nothing
    // blocks the way and no lift is attempted.
    double eonDx161 = ux * 0.35;
    double eonDz161 = uz * 0.35;
    AABB eonNow = this.m_20191_();
    if (this.m_9236_().m_45756_(this, eonNow.m_82386_(eonDx161, 0.0, eonDz161))) return false;
    // Heights are tried from the lowest up and the first free one wins, so a full block ahead is
    // climbed with 1.0: 0.5 and 0.75 still collide, 1.0 fits.
    double[] eonHs = { 0.5, 0.75, 1.0, 1.25, 1.5 };
    for (int eonI161 = 0; eonI161 < eonHs.length; eonI161++) {
      double eonH161 = eonHs[eonI161];
      AABB eonTo = eonNow.m_82386_(eonDx161, eonH161, eonDz161);
      if (!this.m_9236_().m_45756_(this, eonTo)) continue;
      // 确认前方脚下有实心方块再抬升。
      double eonTx = this.m_20185_() + eonDx161;
      double eonTz = this.m_20189_() + eonDz161;
      BlockPos eonBp = BlockPos.m_274561_(eonTx, this.m_20186_() + 0.1, eonTz);
      BlockState eonSt = this.m_9236_().m_8055_(eonBp);
      if (eonSt.m_60795_()
          || eonSt.m_60812_(this.m_9236_(), eonBp).m_83281_()) continue;
      // Moves the mob straight to the raised spot ahead instead of giving it upward velocity; the
      // caller then sets a flat horizontal velocity.
      this.m_6034_(eonTx, this.m_20186_() + eonH161, eonTz);
      // Only the first six lifts per mob are logged.
      if (eonStepLogs < 6) {
        eonStepLogs++;
        EonLog.debug("HushrotCow", "[EoN-C163] step-assist dy=" + eonH161);
      }
      return true;
    }
    return false;
  }

  private int eonStepLogs = 0;

  /* ambient 光→移速：ambient 0→1.0；15→0.55；公式 1.0-0.45*(L/15)。 */
  private int eonAmbient() {
    // A failure reading light counts as darkness, which gives the full 1.0 speed multiplier.
    try {
      return VoidTier.ambientLight(this);
    } catch (Exception eonIgA) {
      EonLog.swallow("HushrotCow#3", eonIgA);
      return 0;
    }
  }

  private double eonSpdMul() {
    try {
      int eonL = eonAmbient();
      // Worked: light 6 gives 1 − 0.45 × 0.4 = 0.82; light 15 gives 0.55, and the clamp below
      // keeps readings above 15 from going lower.
      double eonM162 = 1.0 - 0.45 * (eonL / 15.0);
      if (eonM162 < 0.55) eonM162 = 0.55;
      return eonM162;
    } catch (Throwable eonIgM) {
      return 1.0;
    }
  }

  /* 冲撞时的移速倍率，下限 0.75。 */
  private double eonChSpdMul() {
    // At light 15 eonSpdMul is 0.55, raised here to 0.75, so the dash runs at 0.80 × 0.75 = 0.6
    // per tick.
    double eonM162 = eonSpdMul();
    if (eonM162 < 0.75) eonM162 = 0.75;
    return eonM162;
  }

  @Override
  public void m_142687_(Entity.RemovalReason removalReason) {
    // When Vt5.aegisBlockRemove returns true, the removal request is not passed to super.
    if (Vt5.aegisBlockRemove(this, removalReason)) return;
    super.m_142687_(removalReason);
  }

  @Override
  public boolean m_8028_() {
    return super.m_8028_() && !EchoConfig.PEACEFUL_BACKDOOR.get().booleanValue();
  }

  protected SoundEvent m_7515_() {
    return SoundEvents.f_11830_;
  }

  protected SoundEvent m_7975_(DamageSource s) {
    return SoundEvents.f_11832_;
  }

  protected SoundEvent m_5592_() {
    return SoundEvents.f_11831_;
  }

  public float m_6100_() {
    return 0.7f;
  }

  /**
   * Applies an extra amount through TrueDamageEntry alongside the normal hurt call made by each
   * caller.
   */
  private static void eonTrue(LivingEntity eonTgt, float eonAmt) {
    TrueDamageEntry.apply(eonTgt, eonAmt);
  }

  @Override
  public void m_8119_() {
    super.m_8119_();
    // All AI runs on the server only. The client learns the state through DATA_ANIM.
    if (this.m_9236_().m_5776_())
      return;
    // Counters are lowered before any branching, so they run down even while a charge returns
    // early below.
    if (getPhaseInvulnTicksRemaining() > 0) {
      setPhaseInvulnTicksRemaining(getPhaseInvulnTicksRemaining() - 1);
    }
    if (eonCd155 > 0) {
      eonCd155--;
    }
    // Logs light and speed multiplier every 100 ticks, at most 20 times per mob.
    if (this.f_19797_ % 100 == 0 && eonSpdLogs < 20) {
      eonSpdLogs++;
      EonLog.debug("HushrotCow", "[EoN-C163] spd light=" + eonAmbient() + " mul=" + eonSpdMul());
    }

    LivingEntity eonT = this.m_5448_();
    // A dead or removed target is dropped here, so neither the charge nor the swing keeps tracking
    // it.
    if (eonT != null && (!eonT.m_6084_() || eonT.m_213877_())) {
      this.m_6710_(null);
      eonT = null;
    }
    if (eonT == null)
      eonAtk = 0;

    if (eonCh != 0) { // 冲撞中优先
      // While charging, scanning, chasing and wandering are all skipped; tickCharge copes with a
      // null target.
      tickCharge(eonT);
      eonSyncAnim();
      return;
    }

    // Scans only when targetless; the pre-decrement makes the first scan happen on the very first
    // tick.
    if (eonT == null && --eonScan <= 0) {
      eonScan = 10;
      eonT = acquire();
      if (eonT != null)
        this.m_6710_(eonT);
    }

    if (eonT != null) {
      // Real distance, not squared: within 2.0 a swing starts, and 3–16 with cooldown done and on
      // the ground starts a windup.
      double eonD = Math.sqrt(this.m_20280_(eonT));
      this.m_21563_().m_24960_(eonT, 30.0F, 30.0F);
      if (eonAtk > 0) {
        tickAttack(eonT);
      } else if (eonD <= 2.0) {
        eonAtk = EON_ATK_TICKS;
      } else {
        walkToward(eonT.m_20185_(), eonT.m_20189_(), EON_RUN);
        // Starting a charge cancels any swing; from the next tick the charge branch above takes
        // over.
        if (eonCd155 <= 0 && eonD >= 3.0 && eonD <= 16.0 && this.m_20096_()) {
          eonCh = 1;
          eonChT = EON_WIND;
          eonAtk = 0;
          this.m_21573_().m_26573_();
        }
      }
    } else {
      // 无目标时闲逛
      if (--eonWan <= 0) {
        // Picks a new wander point every 60–139 ticks, 8 blocks away in a random direction.
        eonWan = 60 + this.f_19796_.m_188503_(80);
        double eonA = this.f_19796_.m_188500_() * Math.PI * 2;
        eonWx = this.m_20185_() + Math.cos(eonA) * 8.0;
        eonWz = this.m_20189_() + Math.sin(eonA) * 8.0;
      }
      // A zero point means none; it is cleared once within 2 blocks (squared distance under 4) and
      // stays cleared until the next pick.
      if (eonWx != 0.0 || eonWz != 0.0) {
        if (this.m_20275_(eonWx, this.m_20186_(), eonWz) < 4.0) {
          eonWx = 0;
          eonWz = 0;
        } else
          walkToward(eonWx, eonWz, EON_RUN * 0.7);
      }
    }
    eonSyncAnim();
    // One particle every 10 ticks above the body, sent from the server level.
    if (this.f_19797_ % 10 == 0 && this.m_9236_() instanceof ServerLevel sl) {
      sl.m_8767_(ParticleTypes.f_235898_, this.m_20185_(), this.m_20186_() + 0.8, this.m_20189_(), 1, 0.2, 0.2, 0.2,
          0.0);
    }
  }

  private void eonSyncAnim() {
    byte eonA = 0;
    if (eonCh == 1) {
      eonA = 3;
    } else if (eonCh == 2) {
      eonA = 4;
    } else if (eonCh == 3) {
      eonA = 5;
    } else if (eonAtk > 0) {
      eonA = 2;
    } else if (this.m_20184_().m_165925_() > 1.0E-4) {
      eonA = 1;
    }
    // Writes only on a change, so an unchanged state is not re-synced. Priority is charge phase,
    // then attack, then horizontal movement, then idle, and the byte values must match eonPred.
    if (this.f_19804_.m_135370_(DATA_ANIM) != eonA)
      this.f_19804_.m_135381_(DATA_ANIM, eonA);
  }

  /**
   * Turns yaw, head and body toward a horizontal point by at most maxDeg per call and points the
   * look control there; points closer than 0.001 are ignored so no undefined angle is used.
   */
  private void eonFace(double tx, double tz, float maxDeg) {
    double dx = tx - this.m_20185_(), dz = tz - this.m_20189_();
    if (dx * dx + dz * dz < 1.0E-6)
      return;
    // atan2 in degrees minus 90 gives yaw 0 for a point due +z and 90 for a point due −x; the
    // difference is clamped, so a 90-degree turn at maxDeg 20 takes five calls.
    float eonWant = (float) (Mth.m_14136_(dz, dx) * 180D / Math.PI) - 90F;
    float eonDiff = Mth.m_14177_(eonWant - this.m_146908_());
    if (eonDiff > maxDeg)
      eonDiff = maxDeg;
    if (eonDiff < -maxDeg)
      eonDiff = -maxDeg;
    float eonNew = this.m_146908_() + eonDiff;
    this.m_146922_(eonNew);
    this.m_5616_(eonNew);
    this.f_20883_ = eonNew;
    this.m_21563_().m_24946_(tx, this.m_20188_(), tz);
  }

  private void walkToward(double tx, double tz, double spd) {
    spd *= eonSpdMul(); // ambient 移速倍率
    double dx = tx - this.m_20185_(), dz = tz - this.m_20189_();
    double len = Math.sqrt(dx * dx + dz * dz);
    // Already at the point: no turn and no push.
    if (len < 1.0E-3)
      return;
    double ux = dx / len, uz = dz / len;
    // Facing turns at most 20 degrees per tick, while the push below uses the full heading at
    // once.
    eonFace(this.m_20185_() + ux, this.m_20189_() + uz, 20f);
    if (!this.m_20096_())
      return; // 飘空不推
    // 前方受阻：先尝试抬升，否则沿切线侧绕
    if (this.f_19862_) {
      if (eonStepAssist(ux, uz)) {
        // After a lift, vertical velocity is set to 0 and only the horizontal push applies.
        this.m_20334_(ux * spd, 0.0, uz * spd);
        this.f_19864_ = true;
        return;
      }
      // Detours sideways, always to the same side for a given mob. For a heading of (1, 0) the
      // blend is (0.45, ±0.85), normalised to about (0.47, ±0.88), roughly 62° off course.
      double s = ((this.m_20148_().hashCode() & 1) == 0) ? 1.0 : -1.0;
      double nx = -uz * s, nz = ux * s;
      ux = ux * 0.45 + nx * 0.85;
      uz = uz * 0.45 + nz * 0.85;
      double l2 = Math.sqrt(ux * ux + uz * uz);
      if (l2 > 1.0E-3) {
        ux /= l2;
        uz /= l2;
      }
    }
    // Keeps the current vertical velocity so falling continues; only horizontal velocity is
    // replaced each tick.
    Vec3 dm = this.m_20184_();
    this.m_20334_(ux * spd, dm.f_82480_, uz * spd);
    this.f_19864_ = true;
  }

  /**
   * Returns the nearest living entity within the 32-block box that is alive, is neither this mob
   * nor a void creature, is not flagged by m_20147_, and is not a player passing either player
   * check; any exception yields no target.
   */
  private LivingEntity acquire() {
    try {
      LivingEntity best = null;
      double bd = Double.MAX_VALUE;
      List<LivingEntity> list = this.m_9236_().m_45976_(LivingEntity.class,
          this.m_20191_().m_82400_(32.0));
      for (int i = 0; i < list.size(); i++) {
        LivingEntity e = list.get(i);
        if (e == this || !e.m_6084_() || VoidCreature.isVoid(e))
          continue;
        if (e instanceof Player p && (p.m_7500_() || p.m_5833_()))
          continue;
        if (e.m_20147_())
          continue;
        // Squared distances: over 1024 is beyond 32 blocks, and over 64 (8 blocks) a line of sight
        // is also required; ties keep the earlier list entry.
        double d = this.m_20280_(e);
        if (d > 1024.0)
          continue;
        if (d > 64.0 && !this.m_142582_(e))
          continue; // 远距离需视线
        if (d < bd) {
          bd = d;
          best = e;
        }
      }
      return best;
    } catch (Exception eonIgAc) {
      EonLog.swallow("HushrotCow#2", eonIgAc);
      return null;
    }
  }

  private void tickAttack(LivingEntity t) {
    // Decrementing first means a swing set to 20 lands on the 15th call.
    eonAtk--;
    eonFace(t.m_20185_(), t.m_20189_(), 30f);
    double d = Math.sqrt(this.m_20280_(t));
    // Keeps closing in beyond 2 blocks; inside that it halves horizontal velocity each tick to
    // settle in front of the target.
    if (d > 2.0)
      walkToward(t.m_20185_(), t.m_20189_(), EON_RUN);
    else {
      Vec3 dm = this.m_20184_();
      this.m_20334_(dm.f_82479_ * 0.5, dm.f_82480_, dm.f_82481_ * 0.5);
    }
    // Reach is checked again at a slightly larger 2.2, so a target that steps back a little is
    // still hit.
    if (eonAtk == EON_ATK_HIT && t.m_6084_() && Math.sqrt(this.m_20280_(t)) <= 2.2)
      hitTarget(t);
    if (eonAtk <= 0) {
      eonAtk = 0;
      // At the end of a swing, a live target within 2 blocks (squared 4) starts a fresh swing at
      // once; otherwise eonAtk stays 0 and the tick resumes the chase.
      if (!t.m_6084_() || this.m_20280_(t) > 4.0)
        return;
      eonAtk = EON_ATK_TICKS; // 仍贴脸→连打
    }
  }

  private void hitTarget(LivingEntity t) {
    if (VoidCreature.isVoid(t))
      return;
    t.f_19802_ = 0; // 清无敌时间，使多段伤害生效
    // Both amounts scale by the light attack multiplier; with a multiplier of 1 this is 4 normal
    // plus 0.5 through eonTrue.
    t.m_6469_(this.m_269291_().m_269333_(this), 4f * VoidTier.lightAttackMultiplier(this));
    eonTrue(t, 0.5f * VoidTier.lightAttackMultiplier(this));
    // Half of landed swings also call VoidInfection.apply with 1 and 200.
    if (this.f_19796_.m_188501_() < 0.5f)
      VoidInfection.apply(t, 1, 200);
  }

  /* 冲撞：蓄力锁定 → 沿锁定方向突进 → 收势。 */
  private void tickCharge(LivingEntity t) {
    if (eonCh == 1) { // 蓄力锁定：面向目标
      eonChT--;
      if (t != null) {
        eonFace(t.m_20185_(), t.m_20189_(), 30f);
        this.m_21563_().m_24960_(t, 60.0F, 60.0F);
      }
      Vec3 dm = this.m_20184_();
      // Keeps only 40% of horizontal velocity per windup tick, so the mob nearly stops before
      // dashing.
      this.m_20334_(dm.f_82479_ * 0.4, dm.f_82480_, dm.f_82481_ * 0.4);
      if (eonChT <= 0) {
        // Direction is fixed once, when the windup ends: toward the target if there is one, else
        // the look vector, else +z; the dash never follows the target afterwards.
        double dx0 = 0, dz0 = 0;
        if (t != null) {
          dx0 = t.m_20185_() - this.m_20185_();
          dz0 = t.m_20189_() - this.m_20189_();
        }
        double len = Math.sqrt(dx0 * dx0 + dz0 * dz0);
        if (len < 1.0E-3) { // 无目标时沿当前朝向
          Vec3 lk = this.m_20154_();
          dx0 = lk.f_82479_;
          dz0 = lk.f_82481_;
          len = Math.sqrt(dx0 * dx0 + dz0 * dz0);
        }
        if (len < 1.0E-3) {
          dx0 = 0;
          dz0 = 1;
          len = 1;
        }
        eonDx155 = dx0 / len;
        eonDz155 = dz0 / len;
        eonCh = 2;
        eonChT = EON_CHARGE;
        eonHit.clear();
        // A limit of 180 degrees lets facing snap fully to the locked direction in one call.
        eonFace(this.m_20185_() + eonDx155 * 8.0, this.m_20189_() + eonDz155 * 8.0, 180f);
        this.m_5496_(SoundEvents.f_11830_, 1.3F, 0.55F);
      }
      return;
    }
    if (eonCh == 2) { // 突进
      eonChT--;
      eonFace(this.m_20185_() + eonDx155 * 8.0, this.m_20189_() + eonDz155 * 8.0, 180f);
      // Reset every tick before eonChargePath can set it, so a climb flag never carries over to
      // the next tick.
      eonStepUp = false;
      boolean eonHard = eonChargePath(); // 前方有不可破方块 → 结束突进
      double eonCs = EON_CHSPD * eonChSpdMul();
      Vec3 eonDm = this.m_20184_();
      // 优先 step-assist 抬升上行；否则可爬一格时上跳，其余不向上。
      if (this.f_19862_ && this.eonStepAssist(eonDx155, eonDz155)) {
        this.m_20334_(eonDx155 * eonCs, 0.0, eonDz155 * eonCs);
      } else {
        // Vertical velocity is 0.5 only when a one-block climb was found; otherwise upward motion
        // is capped at 0 so the dash cannot lift the mob.
        this.m_20334_(eonDx155 * eonCs,
            eonStepUp ? 0.5 : Math.min(eonDm.f_82480_, 0.0),
            eonDz155 * eonCs);
      }
      this.f_19864_ = true;
      chargeContact();
      // The dash ends after 50 ticks, or as soon as an unbreakable block is met ahead.
      if (eonChT <= 0 || eonHard) {
        eonCh = 3;
        eonChT = EON_END;
        this.m_5496_(SoundEvents.f_11832_, 0.9F, 0.6F);
      }
      return;
    }
    if (eonCh == 3) { // 收势
      eonChT--;
      Vec3 dm = this.m_20184_();
      // Recovery halves horizontal velocity for 13 ticks; the cooldown starts only after it, so it
      // counts from the end of the whole charge.
      this.m_20334_(dm.f_82479_ * 0.5, dm.f_82480_, dm.f_82481_ * 0.5);
      if (eonChT <= 0) {
        eonCh = 0;
        eonChT = 0;
        eonAtk = 0;
        eonHit.clear();
        eonCd155 = chargeCd();
      }
    }
  }

  /* 冲撞冷却：cd = 240 * (1 + min(1, light/15))，不低于 240，再经 FuryBuff 调整。 */
  private int chargeCd() {
    int eonCd;
    int eonLight = VoidTier.ambientLight(this);
    // Example: light 6 gives 1.4 and 240 × 1.4 = 336 ticks; light 15 or more gives 480, before
    // FuryBuff.cd adjusts it.
    double eonMul = 1.0 + Math.min(1.0, eonLight / 15.0); // 暗=1.0, 亮=2.0
    eonCd = (int) Math.round(EON_CD * eonMul);
    if (eonCd < EON_CD) eonCd = EON_CD;
    eonCd = FuryBuff.cd(this, eonCd);
    return eonCd;
  }

  /* 扫描冲撞前方三条侧带；返回 true=遇到不可破方块。 */
  private boolean eonChargePath() {
    boolean eonHard = false;
    // Three probe points 0.85 ahead of the centre: on the centre line and 0.45 to each side along
    // the perpendicular (−dz, dx).
    double[] eonLat = { -0.45, 0.0, 0.45 };
    for (int eonI162 = 0; eonI162 < 3; eonI162++) {
      double eonL = eonLat[eonI162];
      double eonX = this.m_20185_() + eonDx155 * 0.85 + (-eonDz155) * eonL;
      double eonZ = this.m_20189_() + eonDz155 * 0.85 + eonDx155 * eonL;
      // The feet sample sits 0.2 above the mob's y, so the floor it stands on is not counted.
      BlockPos eonFeet = BlockPos.m_274561_(eonX, this.m_20186_() + 0.2, eonZ);
      boolean eonS0 = eonSolid(eonFeet);
      boolean eonS1 = eonSolid(eonFeet.m_7494_());   // 腿高堵
      boolean eonS2 = eonSolid(eonFeet.m_6630_(2));  // 头顶堵
      // Clear at feet and leg height: nothing to do for this lane.
      if (!eonS0 && !eonS1) continue;
      if (eonS0 && !eonS1 && !eonS2) { eonStepUp = true; continue; } // 可爬一格
      // 更高的阻挡：尝试破坏
      if (eonS2 && eonClear(eonFeet.m_6630_(2)) == 2) eonHard = true;
      if (eonS1 && eonClear(eonFeet.m_7494_()) == 2) eonHard = true;
      // Re-reads after breaking, so a lane whose upper blocks were just removed can still be
      // climbed.
      boolean eonN1 = eonSolid(eonFeet.m_7494_());
      boolean eonN2 = eonSolid(eonFeet.m_6630_(2));
      if (eonS0 && !eonN1 && !eonN2) eonStepUp = true;
    }
    return eonHard;
  }

  /* 实心判定：非空气且有碰撞箱。 */
  private boolean eonSolid(BlockPos p) {
    try {
      var st = this.m_9236_().m_8055_(p);
      // Air and blocks with an empty collision shape count as not solid, and so does a failed
      // lookup.
      if (st.m_60795_()) return false;
      return !st.m_60812_(this.m_9236_(), p).m_83281_();
    } catch (Exception eonIgSo) {
      EonLog.swallow("HushrotCow#1", eonIgSo);
      return false;
    }
  }

  /* 分级：0 空; 1=已破坏; 2=VOID 标签/本模组方块/硬度过高或不可破。 */
  private int eonClear(BlockPos p) {
    try {
      var st = this.m_9236_().m_8055_(p);
      // Checks run in order and the first match decides; only a block that passes all of them is
      // broken.
      if (st.m_60795_()) return 0;
      if (st.m_60812_(this.m_9236_(), p).m_83281_()) return 0;
      if (st.m_204336_(ModBlockTags.VOID)) return 2;
      var rk = ForgeRegistries.BLOCKS.getKey(st.m_60734_());
      if (rk != null) {
        var pk = rk.m_135815_();
        // Blocks whose registry path contains any of these substrings count as hard and are left
        // intact.
        if (pk != null && (pk.contains("jiran") || pk.contains("hushrot") || pk.contains("vein"))) return 2;
        if (pk != null && (pk.contains("decayed") || pk.contains("shadow"))) return 2;
      }
      float eonH162 = st.m_60800_(this.m_9236_(), p);
      // Negative hardness and hardness above 2.0 both stop the dash: 1.5 is broken, 3.0 is not.
      if (eonH162 < 0) return 2;
      if (eonH162 > 2.0f) return 2;          // 硬度过高：不破坏
      this.eonBreakVein(p);
      return 1;
    } catch (Throwable eonIgCl) {
      // Any throwable counts as hard, which ends the dash instead of breaking anything.
      return 2;
    }
  }

  /* 破坏方块后交由 JiranVeinBlock 处理。 */
  private void eonBreakVein(BlockPos p) {
    // The state is read before breaking because placeAfterBreak is given the old state; read
    // afterwards, it would not be the block that stood there.
    var eonPre = this.m_9236_().m_8055_(p);
    this.m_9236_().m_46953_(p, false, this);
    JiranVeinBlock.placeAfterBreak(this.m_9236_(), p, eonPre);
  }

  private void chargeContact() {
    // The box is grown by 0.45 on every side; the intersects check below then confirms overlap
    // with each listed entity's own box.
    AABB eonBox = this.m_20191_().m_82400_(0.45);
    List<LivingEntity> list = this.m_9236_().m_45976_(LivingEntity.class, eonBox);
    for (int i = 0; i < list.size(); i++) {
      LivingEntity e = list.get(i);
      if (e == this || !e.m_6084_() || VoidCreature.isVoid(e))
        continue;
      if (e instanceof Player p && (p.m_7500_() || p.m_5833_()))
        continue;
      if (!e.m_20191_().m_82381_(eonBox))
        continue;
      if (!eonHit.contains(e.m_20148_())) { // 首次接触：重击 + 击退 + 感染
        eonHit.add(e.m_20148_());
        e.f_19802_ = 0; // 清无敌
        // First contact deals 12 normal plus 1.0 through eonTrue, each scaled by the light
        // multiplier, then calls knockback with the negated charge direction.
        e.m_6469_(this.m_269291_().m_269333_(this), 12f * VoidTier.lightAttackMultiplier(this));
        eonTrue(e, 1.0f * VoidTier.lightAttackMultiplier(this));
        e.m_147240_(1.0, -eonDx155, -eonDz155);
        VoidInfection.apply(e, 1, 300);
      } else if (this.f_19797_ % 2 == 0) { // 持续接触：每 2 tick 轻伤
        // Later contacts in the same dash take 2 plus 0.25 on even ticks only, with
        // invulnerability reset each time so the hits stack.
        e.f_19802_ = 0;
        e.m_6469_(this.m_269291_().m_269333_(this), 2f * VoidTier.lightAttackMultiplier(this));
        eonTrue(e, 0.25f * VoidTier.lightAttackMultiplier(this));
      }
    }
  }

  @Override
  public boolean m_6469_(DamageSource source, float amount) {
    // Retaliation runs only if super accepted the damage and only on the server, and it never
    // replaces an existing target.
    boolean eonRes = super.m_6469_(source, amount);
    if (eonRes && !this.m_9236_().m_5776_()) {
      Entity eonA = source.m_7639_();
      if (eonA instanceof LivingEntity le && !VoidCreature.isVoid(le)) {
        boolean eonSkip = false;
        if (le instanceof Player p && (p.m_7500_() || p.m_5833_()))
          eonSkip = true;
        if (!eonSkip && this.m_5448_() == null)
          this.m_6710_(le);
      }
    }
    return eonRes;
  }

  public AnimatableInstanceCache getAnimatableInstanceCache() {
    return animCache;
  }

  public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    // One controller named main with a 2-tick transition, driven by eonPred.
    controllers.add(new AnimationController<>(this, "main", 2, this::eonPred));
  }

  /**
   * Maps the synced byte to a clip on each animation update; any value outside 1–5, including 0,
   * falls through to idle, and CONTINUE is returned every time so the controller keeps playing.
   */
  private PlayState eonPred(AnimationState<HushrotCow> state) {
    byte eonA = this.f_19804_.m_135370_(DATA_ANIM);
    if (eonA == 3) {
      state.getController().setAnimation(ANIM_CHARGE_WIND);
      return PlayState.CONTINUE;
    }
    if (eonA == 4) {
      state.getController().setAnimation(ANIM_CHARGE);
      return PlayState.CONTINUE;
    }
    if (eonA == 5) {
      state.getController().setAnimation(ANIM_CHARGE_END);
      return PlayState.CONTINUE;
    }
    if (eonA == 2) {
      state.getController().setAnimation(ANIM_RUN_ATK);
      return PlayState.CONTINUE;
    }
    if (eonA == 1) {
      state.getController().setAnimation(ANIM_RUN);
      return PlayState.CONTINUE;
    }
    state.getController().setAnimation(ANIM_IDLE);
    return PlayState.CONTINUE;
  }
}
