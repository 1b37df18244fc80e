/*
 * Implements a low-tier void creeper that ignores the vanilla creeper's fuse and detonation and
 * runs its own on the server, and that survives its own blast. Each server tick runs in a fixed
 * order: phase-invulnerability countdown, rebomb shield countdown, charged-state sync, evolution,
 * light penalties, post-blast cooldown, then the leap, landing-countdown and ignition states, and
 * finally the check for whether to ignite. A blast hurts nearby non-void living entities, breaks
 * blocks into veins, halves health and starts a cooldown, while a removal override swallows stray
 * removals for a few ticks. Evolution and charged state persist in entity NBT, and a synced byte
 * drives the GeckoLib animation.
 */
package com.weldelio.entity;

import com.weldelio.EchoConfig;
import com.weldelio.combat.DynamicDamageCap;
import com.weldelio.combat.VoidBlockBreaker;
import com.weldelio.combat.VoidCreature;
import com.weldelio.combat.VoidTier;
import com.weldelio.entity.ai.JiranCreeperApproachGoal;
import com.weldelio.entity.ai.NothingnessTargetGoal;
import com.weldelio.entity.ai.SeekDarknessGoal;
import com.weldelio.entity.ai.SeekLightGoal;
import com.weldelio.entity.ai.VaultGoal;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * 近侧粒能爬行者 (Jiran Creeper) —— 低阶深渊生物
 *
 *  - 基于原版 Creeper,自行控制点火/飞扑/起爆
 *  - 爆炸: 范围伤害 + 真实伤害 + 虚空传染 + 击退 + 破坏方块
 *  - 爆后不消失: HP 减半并进入冷却,可重复引爆
 *  - 不怕阳光
 *  - 满足条件时进阶为 GiantJiranCreeper
 */
public class JiranCreeper extends Creeper implements VoidCreature, VoidBlockBreaker, GeoEntity {

    /**
     * Ignition starts only when the target is within this distance (compared squared, 144). It is
     * also the leap-or-explode cutoff when a long fuse ends, and the distance at which leap speed
     * reaches its full value.
     */
    private static final double TRIGGER_RANGE    = 12.0;
    /**
     * Compared squared, so the target must be under 6.25 squared blocks away for the short fuse.
     */
    private static final double CLOSE_RANGE      = 2.5;   // 近身读秒距离
    /**
     * Squared this is 12.25, and it is checked only while closeFuse is set.
     */
    private static final double CLOSE_CANCEL_RANGE = 3.5; // 近身蓄爆中目标撤出此距离 → 蓄爆取消
    /**
     * Long fuse length. refreshInvulnDuringFuse also reuses this value as the
     * phase-invulnerability count.
     */
    private static final int    PRE_LEAP_FUSE_TICKS = 20;
    /**
     * Landing sets postLeapTicks to 12 and the check is postLeapTicks-- <= 0, so the blast fires
     * on the 13th tick after the landing tick, once the counter has gone 12 down to 0.
     */
    private static final int    POST_LEAP_FUSE_TICKS = 12;
    /**
     * The counter decrements once per tick, so the close fuse ends on the 8th tick after ignition.
     */
    private static final int    CLOSE_FUSE_TICKS  = 8;
    private static final int    BRIGHTNESS_BLOCK = 12;  // 环境亮度超过此值时不点火
    /**
     * Charged creepers multiply this by 1.8, giving 10.89 blocks.
     */
    private static final float  DAMAGE_RADIUS    = 6.05f;
    /**
     * Becomes 4.95 when charged, so the block scan cube grows from ceil 3 to ceil 5.
     */
    private static final float  BLOCK_BREAK_RADIUS = 2.75f;

    /**
     * Peak damage at the blast centre before linear falloff. It is applied twice, once as normal
     * damage and once as true damage, and reaches 29.7 each when charged.
     */
    private static final float  MAX_DAMAGE       = 16.5f;

    /**
     * Every victim inside the damage radius gets this infection level for 400 ticks, whatever its
     * falloff.
     */
    private static final int    INFECTION_LEVEL  = 2;
    private static final int    INFECTION_DURATION = 20 * 20;

    // 飞扑跳跃速度
    private static final double FLAT_JUMP_VY  = 0.55;
    /**
     * Flat-jump horizontal speed before the distance factor scales it down. A 12-block leap keeps
     * the full 2.30.
     */
    private static final double FLAT_JUMP_VH  = 2.30;
    /**
     * Only reached when the target is more than 2 blocks higher, and then interpolated from
     * FLAT_JUMP_VY.
     */
    private static final double HIGH_JUMP_VY  = 0.90;
    /**
     * Used instead of FLAT_JUMP_VH for upward leaps, so a high jump keeps less horizontal speed.
     */
    private static final double HIGH_JUMP_VH  = 0.92;

    /**
     * Removal override. Removal is skipped when the rebomb shield is active, health is above 0.5
     * and the reason is DISCARDED or KILLED. At the 0.5 health floor the shield never applies,
     * because 0.5F > 0.5F is false.
     */
    @Override
    public void m_142687_(Entity.RemovalReason eonReason89) {
        // 只拦 DISCARDED/KILLED 两种 reason; 其他 reason 走 super 确保正常清理
        if (eonRebombShield > 0 && m_21223_() > 0.5F
                && (eonReason89 == Entity.RemovalReason.DISCARDED
                || eonReason89 == Entity.RemovalReason.KILLED)) {
            // The log counter is static, so all instances together print at most 8 lines.
            if (eonShieldLogs < 8) {
                eonShieldLogs++;
                System.out.println("[EoN-C121] rebomb remove blocked reason=" + eonReason89);
            }
            // Returning without calling super leaves the entity in the world.
            return;
        }
        // When DynamicDamageCap.aegisBlockRemove returns true, super is also skipped.
        if (DynamicDamageCap.aegisBlockRemove(this, eonReason89)) return;
        super.m_142687_(eonReason89);
    }

    /**
     * Turning on EchoConfig.PEACEFUL_BACKDOOR forces this to false, whatever super returns.
     */
    @Override
    public boolean m_8028_() {
        // The result is true only when super's result is true and the config flag is off.
        return super.m_8028_() && !EchoConfig.PEACEFUL_BACKDOOR.get();
    }

    // Attribute UUIDs (light penalty)
    private static final java.util.UUID SPEED_LIGHT_MODIFIER =
            java.util.UUID.fromString("a3a3a3a3-0005-0005-0005-000000000005");
    /**
     * Fixed modifier ids let the light penalty find, remove and replace its own modifier each time
     * the light changes, rather than stacking new ones.
     */
    private static final java.util.UUID ATTACK_LIGHT_MODIFIER =
            java.util.UUID.fromString("a3a3a3a3-0006-0006-0006-000000000006");
    // 充能爬行者: +10% 移速
    private static final java.util.UUID CHARGED_SPEED_UUID =
            java.util.UUID.fromString("a3a3a3a3-0020-0020-0020-000000000020");
    /**
     * Synced integer behind the phase-invulnerability getter and setter. It is written every tick
     * while the creeper is fusing or leaping.
     */
    private static final EntityDataAccessor<Integer> DATA_PHASE_INVULN =
            SynchedEntityData.m_135353_(JiranCreeper.class, EntityDataSerializers.f_135028_);

    // ---- GeckoLib 动画同步位 ----
    private static final EntityDataAccessor<Byte> DATA_ANIM =
            SynchedEntityData.m_135353_(JiranCreeper.class, EntityDataSerializers.f_135027_);
    /**
     * The server writes these two values into DATA_ANIM, and animationPredicate reads them on the
     * client.
     */
    public static final byte ANIM_IDLE  = 0;
    public static final byte ANIM_BOOM  = 1;   // 膨胀 + 发抖(蓄爆阶段)

    /**
     * GeckoLib cache created once per entity and returned by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache animCache = GeckoLibUtil.createInstanceCache(this);

    /**
     * A positive value means a fuse is counting down. Zero means no fuse.
     */
    private int igniteTicks = 0;
    /**
     * When true, the running fuse is cancelled if the target moves past CLOSE_CANCEL_RANGE or line
     * of sight is lost.
     */
    private boolean closeFuse = false;
    /**
     * Set after performExplosiveLeap and cleared on the first tick the creeper is on the ground.
     */
    private boolean leaping = false;
    /**
     * A value of -1 means inactive. Zero or more means the post-landing countdown is running.
     */
    private int postLeapTicks = -1;
    /**
     * Starts at -1 so the first light reading differs from it and the modifiers get applied.
     */
    private int cachedLight = -1;
    /**
     * True only inside triggerExplosion. It is reset at the end of the server path and stays true
     * only on the non-server path, where the entity is discarded.
     */
    private boolean hasExploded = false;

    // 进阶状态:
    // 满杯+P3+暗(<12) → 进阶读秒(1000tick@P3/800@P4/600@P5/400@P6/200@P7+),
    // 进阶中冻结 AI/取消点火,结束 discard 并原位 spawn GiantJiranCreeper。
    private int eonEvoScan = 20;
    /**
     * Recomputed every tick from the persistent countdown. The flee goal's lambda also reads it.
     */
    private boolean eonEvolving = false;
    /**
     * Post-blast cooldown in ticks. While it is positive, tick, canApproachTarget and
     * triggerExplosion all hold back.
     */
    private int eonReboomCd = 0;
    // rebomb 后 N tick 保护: 有残留 remove 事件时 removeEntity 直接拦(不 super)。
    // 常规 remove 走 super 确保正常清理; 只在 rebomb 窗口内拦。
    private int eonRebombShield = 0;
    /**
     * Static, so the log cap is shared by every JiranCreeper.
     */
    private static int eonShieldLogs = 0;
    private static int eonReboomLogs = 0;

    public JiranCreeper(EntityType<? extends Creeper> type, Level level) {
        super(type, level);
    }

    /**
     * Starts from the vanilla creeper builder and overrides its values. The light penalty and the
     * charged speed modifier multiply these base values.
     */
    public static AttributeSupplier.Builder m_32318_() {
        // HP 30, 护甲 0, 移速 0.325, 探测 32, 台阶 0.9
        return Creeper.m_32318_()
                .m_22268_(Attributes.f_22276_, 30.0)
                .m_22268_(Attributes.f_22284_, 0.0)
                .m_22268_(Attributes.f_22279_, 0.325)
                .m_22268_(Attributes.f_22277_, 32.0)
                .m_22268_(net.minecraftforge.common.ForgeMod.STEP_HEIGHT_ADDITION.get(), 0.9);
    }

    /**
     * The LOW tier supplies the light threshold for SeekDarknessGoal and the light penalty levels.
     */
    @Override
    public VoidTier getVoidTier() { return VoidTier.LOW; }

    /**
     * All three synced entries must be defined here before any getter reads them. DATA_CHARGED115
     * is declared further down, but static initialisation finishes before this instance method
     * runs.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_PHASE_INVULN, 0);
        this.f_19804_.m_135372_(DATA_ANIM, ANIM_IDLE);
        this.f_19804_.m_135372_(DATA_CHARGED115, false);
    }

    // ============================================================
    // 相位无敌
    // ============================================================
    @Override
    public int getPhaseInvulnTicksRemaining() {
        return this.f_19804_.m_135370_(DATA_PHASE_INVULN);
    }

    @Override
    public void setPhaseInvulnTicksRemaining(int ticks) {
        this.f_19804_.m_135381_(DATA_PHASE_INVULN, ticks);
    }

    /**
     * 是否允许接近目标。
     * 返回 false 时不向目标移动。
     */
    public boolean canApproachTarget() {
        // 爆炸中、飞扑/落地读秒中、点火中、爆后冷却中都不动
        return !hasExploded && !leaping && postLeapTicks < 0 && igniteTicks <= 0 && eonReboomCd <= 0;
    }

    // ============================================================
    // 完全不怕阳光
    // ============================================================
    @Override
    protected boolean m_21527_() {
        return false;
    }

    // ============================================================
    // AI
    // ============================================================
    @Override
    protected void m_8099_() {
        // A lower number means higher priority, so vaulting outranks fleeing and fleeing outranks
        // the approach goal.
        this.f_21345_.m_25352_(1, new VaultGoal(this));
        // 进阶中或爆后冷却中时作为额外的逃离条件
        this.f_21345_.m_25352_(2, new com.weldelio.entity.ai.FleeFromThreatsGoal(
                this, 1.35, 16.0, 10.0,
                () -> eonEvolving || eonReboomCd > 0));
        // JiranCreeperApproachGoal receives speed 1.0 and 3.0. canApproachTarget exposes the state
        // that holds movement back.
        this.f_21345_.m_25352_(4, new JiranCreeperApproachGoal(this, 1.0, 3.0));
        // SeekLightGoal gets speed 1.0 and 0.05f, while SeekDarknessGoal below takes its threshold
        // from the tier.
        this.f_21345_.m_25352_(5, new SeekLightGoal(this, 1.0, 0.05f));
        this.f_21345_.m_25352_(6, new SeekDarknessGoal(this, 1.0,
                getVoidTier().getLightThreshold(), false));
        // Lowest-priority fallback movement when no other goal runs.
        this.f_21345_.m_25352_(7, new WaterAvoidingRandomStrollGoal(this, 1.0));

        // Retaliation against an attacker has the highest targeting priority.
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        // NothingnessTargetGoal receives the 12-block trigger range.
        this.f_21346_.m_25352_(2, new NothingnessTargetGoal(this, TRIGGER_RANGE));
        // Players are targeted last, after retaliation and NothingnessTargetGoal.
        this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(this, Player.class, true));
        // Creeper 自带的引信目标 goal 不加(我们自己控火)
    }

    @Override
    public void m_8119_() {
        // Super runs on both sides first. Everything below is server-only.
        super.m_8119_();
        // Clients stop here and see state only through the synced data.
        if (this.m_9236_().m_5776_()) return;

        // 爆炸发车后:禁止一切逻辑运转
        if (hasExploded) return;

        // 相位无敌 tick-down
        tickPhaseInvuln();

        // rebomb 保护计时递减
        if (eonRebombShield > 0) eonRebombShield--;

        // 充能状态初始化与同步
        eonTickChargedInit();

        // 进阶读秒中冻结 AI/取消点火;未启动时周期扫描门禁
        if (eonTickEvolve()) return;

        // 光照变化时更新属性惩罚
        updateLightAttributeModifiers();

        // 爆炸后冷却期: 不追目标,不点火
        if (eonReboomCd > 0) {
            // With the cooldown at 600, the creeper is idle for 600 ticks. The tick that reaches 0
            // removes the effect instead of topping it up.
            eonReboomCd--;
            // 冷却期间保持再生,冷却结束时移除
            if (eonReboomCd <= 0) m_21195_(MobEffects.f_19605_);
            else if (!m_21023_(MobEffects.f_19605_))
                m_7292_(new MobEffectInstance(MobEffects.f_19605_, 5 * 24, 0, false, true));
            // Clearing the target every cooldown tick stops targeting goals from restarting
            // pursuit.
            m_6710_(null);
            syncAnimState();
            return;
        }

        // 蓄爆物理跳跃阶段
        if (leaping) {
            // Invulnerability stays at 20 ticks for as long as the creeper is airborne.
            refreshInvulnDuringFuse();
            this.m_32283_(0); // 空中膨胀暂停
            // The first grounded tick ends the leap and starts the 12-tick landing countdown. The
            // blast never happens mid-air.
            if (this.m_20096_()) {
                leaping = false;
                postLeapTicks = POST_LEAP_FUSE_TICKS;
            }
            syncAnimState();
            return;
        }

        // 落地后短暂读秒再起爆
        if (postLeapTicks >= 0) {
            // Invulnerability stays refreshed through the landing countdown as well.
            refreshInvulnDuringFuse();
            this.m_32283_(2); // 加快膨胀
            // A post-decrement, so the test sees 0 before the counter becomes -1, and
            // triggerExplosion then resets it to -1 anyway.
            if (postLeapTicks-- <= 0) {
                triggerExplosion();
            }
            syncAnimState();
            return;
        }

        // 蓄爆中:相位无敌延续 + 监测 close-fuse 中断
        if (igniteTicks > 0) {
            // The fuse keeps invulnerability refreshed even after the target is lost.
            refreshInvulnDuringFuse();
            this.m_32283_(1); // 点燃动画
            LivingEntity target = this.m_5448_();
            // Losing the target cancels the fuse outright, with no explosion.
            if (target == null) {
                resetIgnite();
                syncAnimState();
                return;
            }
            // close-fuse 中断: 目标远离/失去视野
            if (closeFuse) {
                // The close fuse also cancels without line of sight, even inside 3.5 blocks.
                double d = this.m_20280_(target);
                if (d > CLOSE_CANCEL_RANGE * CLOSE_CANCEL_RANGE || !this.m_142582_(target)) {
                    resetIgnite();
                    syncAnimState();
                    return;
                }
            }
            // Any fuse is dropped when the target is beyond 18 blocks (324 squared).
            if (this.m_20280_(target) > 18.0 * 18.0) {
                resetIgnite();
                syncAnimState();
                return;
            }
            igniteTicks--;
            // When the fuse ends, a target inside 2.5 blocks, or in sight inside 12 blocks, gets a
            // leap. Otherwise the creeper explodes in place. Example: at 8 blocks with sight it
            // leaps; at 10 blocks with sight blocked it detonates.
            if (igniteTicks == 0) {
                double distSqr = this.m_20280_(target);
                boolean inClose = distSqr < CLOSE_RANGE * CLOSE_RANGE;
                boolean hasLos = this.m_142582_(target);
                if (inClose || (hasLos && distSqr < TRIGGER_RANGE * TRIGGER_RANGE)) {
                    performExplosiveLeap(target);
                    // Leaping is set even when performExplosiveLeap returned early under 0.5
                    // horizontal blocks. The next grounded tick then goes straight to the landing
                    // countdown.
                    leaping = true;
                } else {
                    triggerExplosion();
                }
            }
            syncAnimState();
            return;
        }

        // 平时: 检查是否需要点火
        LivingEntity target = this.m_5448_();
        // The steps below run only with no fuse, leap or cooldown active.
        if (target == null) { syncAnimState(); return; }

        // 环境亮度高于 12 时不点火
        int light = VoidTier.ambientLight(this);
        // Light 12 still allows ignition; only 13 and above block it.
        if (light > BRIGHTNESS_BLOCK) { syncAnimState(); return; }

        double distSqr = this.m_20280_(target);
        // Past 12 blocks there is no ignition, so the approach goal keeps closing in.
        if (distSqr > TRIGGER_RANGE * TRIGGER_RANGE) { syncAnimState(); return; }

        boolean inClose = distSqr < CLOSE_RANGE * CLOSE_RANGE;
        boolean hasLos = this.m_142582_(target);

        // Both branches need line of sight. Without it, nothing ignites at any distance.
        if (inClose && hasLos) {
            // 近身: 短引信, 可被拉开距离 + LOS 丢失中断
            igniteTicks = CLOSE_FUSE_TICKS;
            closeFuse = true;
            this.m_32283_(1);
        } else if (!inClose && hasLos) {
            // 远距离: 长引信, 读秒结束后飞扑
            igniteTicks = PRE_LEAP_FUSE_TICKS;
            // A long fuse can only be cancelled by losing the target or by the 18-block limit, not
            // by losing sight.
            closeFuse = false;
            this.m_32283_(1);
        }
        syncAnimState();
    }

    /** 根据当前蓄爆(读秒/蓄跳/蓄爆)状态写入动画位,仅状态变化时同步客户端 */
    private void syncAnimState() {
        // The creeper is priming while any own fuse stage is active, or while the inherited value
        // from m_32310_ is positive.
        boolean priming = igniteTicks > 0 || leaping || postLeapTicks >= 0 || this.m_32310_() > 0;
        byte st = priming ? ANIM_BOOM : ANIM_IDLE;
        // Writing only on change avoids sending sync packets every tick.
        if (st != this.f_19804_.m_135370_(DATA_ANIM)) this.f_19804_.m_135381_(DATA_ANIM, st);
    }

    public byte getAnimState() { return this.f_19804_.m_135370_(DATA_ANIM); }

    /**
     * Resets the counter to 20 each tick. Invulnerability therefore lasts until 20 ticks after the
     * last fuse tick.
     */
    private void refreshInvulnDuringFuse() {
        // 读秒 / 飞扑 / 落地读秒期间每 tick 重置为 20 tick 相位无敌
        setPhaseInvulnTicksRemaining(PRE_LEAP_FUSE_TICKS);
    }

    /**
     * Clears only the ignition state. The leap and landing countdowns are left alone.
     */
    private void resetIgnite() {
        igniteTicks = 0;
        closeFuse = false;
        this.m_32283_(-1);
    }

    // ============================================================
    // 进阶
    // ============================================================
    // 扫描节流+进阶读秒 tick。返回 true=本 tick 跳过 AI（进阶中）。
    // 达点 discard 并 spawn GiantJiranCreeper（满血）。
    private boolean eonTickEvolve() {
        // The countdown key EonCreeperEvoCd100 stays in persistent data, so an evolution in
        // progress resumes after reload.
        net.minecraft.nbt.CompoundTag pd100 = getPersistentData();
        int cd100 = pd100.m_128451_("EonCreeperEvoCd100");
        // The countdown lives in persistent data and survives reloads. eonEvolving is only a
        // per-tick mirror of it, recomputed here.
        if (cd100 <= 0) {
            eonEvolving = false;
            // 节流扫描(每 20 tick 一次)
            if (--eonEvoScan > 0) return false;
            eonEvoScan = 20;
            com.weldelio.world.WorldInfectionData wd =
                    com.weldelio.world.WorldInfectionData.get(this.m_9236_());
            // All gates must pass: infection phase 3 or higher, full biomass, and ambient light
            // below 12.
            if (wd == null || wd.getPhase() < 3) return false;
            if (!com.weldelio.combat.VoidBiomass.isFull(this)) return false;
            if (com.weldelio.combat.VoidTier.ambientLight(this) >= 12) return false;
            // 进阶时长按世界阶段决定
            int phase100 = wd.getPhase();
            // Phases 3 to 7+ map to 1000, 800, 600, 400 and 200 ticks. For example phase 5 gives
            // 600 and phase 9 gives 200.
            int need = 1000;
            if (phase100 == 4) need = 800;
            if (phase100 == 5) need = 600;
            if (phase100 == 6) need = 400;
            if (phase100 >= 7) need = 200;
            // Storing the countdown here makes the next tick take the evolving branch.
            pd100.m_128405_("EonCreeperEvoCd100", need);
            eonEvolving = true;
            // 停火冻结（进阶中不被 target 触发蓄爆干扰）
            eonCancelFuse();
            m_6710_(null);
            m_21573_().m_26573_();
            syncAnimState();
            // 进阶中不被自然清除
            this.m_21530_();
            m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                    net.minecraft.sounds.SoundEvents.f_276434_,
                    net.minecraft.sounds.SoundSource.HOSTILE, 0.8f, 1.0f);
            // True makes tick skip all fuse and AI logic below.
            return true;
        }
        // 进阶读秒中:每 20 tick 粒子,tick 倒计时,达点结算
        eonEvolving = true;
        // 每 tick 取消蓄爆并清除目标,防止进阶被打断
        eonCancelFuse();
        // The target is cleared on every countdown tick, not only at the start.
        if (m_5448_() != null) m_6710_(null);
        // Particles appear on ticks where the countdown is a multiple of 20, about once per
        // second.
        if (cd100 % 20 == 0 && m_9236_() instanceof ServerLevel sl100) {
            sl100.m_8767_(ParticleTypes.f_123760_,
                    m_20185_(), m_20186_() + 0.6, m_20189_(),
                    8, 0.4, 0.5, 0.4, 0.1);
        }
        // The decrement is written back each tick. With need 200, evolution completes 200 ticks
        // after the start.
        cd100--;
        pd100.m_128405_("EonCreeperEvoCd100", cd100);
        // Evolution finishes on the tick the countdown reaches 0. That tick still returns true.
        if (cd100 <= 0) eonFinishEvolve();
        return true;
    }

    // 进阶中抹掉蓄爆残留（每 tick 调用）
    private void eonCancelFuse() {
        // Unlike resetIgnite, this also clears the leap and landing states.
        igniteTicks = 0; closeFuse = false; leaping = false; postLeapTicks = -1;
        this.m_32283_(-1);
    }

    // 达点:原位替换为满血 GiantJiranCreeper,继承充能状态,然后移除自身。
    private void eonFinishEvolve() {
        // Off the server this does nothing. On the server the countdown is already 0, so the next
        // tick returns to gate scanning.
        if (!(m_9236_() instanceof ServerLevel sl100)) return;
        net.minecraft.world.entity.Entity spawned =
                com.weldelio.registry.ModEntities.GIANT_JIRAN_CREEPER.get().m_20615_(sl100);
        // If creation fails, the creeper stays in the world with its countdown at 0.
        if (spawned == null) return;
        // 新实体不再做首见充能随机判定
        spawned.getPersistentData().m_128379_("EonChargedRolled115", true);
        if (eonCharged() && spawned instanceof GiantJiranCreeper gj)
            gj.eonSetCharged(true);
        spawned.m_7678_(m_20185_(), m_20186_(), m_20189_(), m_146908_(), m_146909_());
        // The giant starts at its maximum health.
        if (spawned instanceof LivingEntity le100) le100.m_21153_(le100.m_21233_());
        sl100.m_7967_(spawned);
        sl100.m_8767_(ParticleTypes.f_123760_,
                m_20185_(), m_20186_() + 0.5, m_20189_(),
                40, 0.5, 0.6, 0.5, 0.1);
        sl100.m_8767_(ParticleTypes.f_235898_,
                m_20185_(), m_20186_() + 0.5, m_20189_(),
                16, 0.4, 0.4, 0.4, 0.03);
        // 残骸清理:重置 rebomb 保护后 discard(不被保护拦下)
        eonRebombShield = 0;
        // The shield was just zeroed, so the removal override does not block this discard.
        this.m_146870_();
    }

    // ============================================================
    // 充能爬行者
    // ============================================================
    // 被闪电劈中 → 永久充能
    @Override
    public void m_8038_(net.minecraft.server.level.ServerLevel level115,
                        net.minecraft.world.entity.LightningBolt bolt115) {
        super.m_8038_(level115, bolt115);
        // Lightning charges the creeper, and eonSetCharged persists the mark.
        eonSetCharged(true);
    }
    // 客户端可见的充能同步位
    private static final net.minecraft.network.syncher.EntityDataAccessor<Boolean> DATA_CHARGED115 =
            net.minecraft.network.syncher.SynchedEntityData.m_135353_(JiranCreeper.class, net.minecraft.network.syncher.EntityDataSerializers.f_135035_);

    /**
     * Reads the synced flag, so clients see it too.
     */
    public boolean eonCharged() { return f_19804_.m_135370_(DATA_CHARGED115); }

    // 充能状态变更经此同步 + 持久化
    public void eonSetCharged(boolean v115) {
        // Setting false writes only the flag and leaves any existing NBT mark. The next server
        // tick's init sees that mark and restores charged.
        if (v115 == f_19804_.m_135370_(DATA_CHARGED115)) return; // 幂等：每 tick 调用不刷包
        f_19804_.m_135381_(DATA_CHARGED115, v115);
        // Only true is persisted, and only on the server.
        if (v115 && !m_9236_().m_5776_())
            getPersistentData().m_128379_("EonCharged115", true);
    }

    /** 充能初始化与同步：
     *  1. 首见(无 roll 戳) → 记戳并按 2% 概率充能；
     *  2. EonCharged115 mark 与 DATA_CHARGED115 双向补齐；
     *  3. 充能 → +10% 移速修正器(幂等)。 */
    private void eonTickChargedInit() {
        // Server-only, since it writes NBT and attribute modifiers.
        if (m_9236_().m_5776_()) return;
        net.minecraft.nbt.CompoundTag pd115 = getPersistentData();
        if (!pd115.m_128471_("EonChargedRolled115")) {
            pd115.m_128379_("EonChargedRolled115", true);
            // One roll per entity, about 2 in 100 chance. The rolled mark is set first, so reloads
            // never roll again.
            if (m_217043_().m_188501_() < 0.02f) eonSetCharged(true); // 首见随机判定
        }
        // 有 NBT mark 但同步位未置 → 补上
        if (pd115.m_128471_("EonCharged115") && !eonCharged()) eonSetCharged(true);
        // 同步位已置但缺 NBT mark → 补上
        if (eonCharged() && !pd115.m_128471_("EonCharged115")) pd115.m_128379_("EonCharged115", true);
        // 充能 → 移速修正
        if (eonCharged()) {
            net.minecraft.world.entity.ai.attributes.AttributeInstance sp115 =
                    m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22279_);
            // Checking for the modifier by id makes adding it idempotent, so calling every tick
            // keeps a single +10% total multiplier.
            if (sp115 != null && sp115.m_22111_(CHARGED_SPEED_UUID) == null)
                sp115.m_22118_(new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                        CHARGED_SPEED_UUID, "eon_charged_speed",
                        0.10, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
    }

    // ============================================================
    // 爆炸领域
    // ============================================================
    private void performExplosiveLeap(LivingEntity target) {
        // Only the horizontal distance feeds direction and scaling. Vertical offset picks the jump
        // profile.
        double dx = target.m_20185_() - this.m_20185_();
        double dz = target.m_20189_() - this.m_20189_();
        double dh = Math.sqrt(dx * dx + dz * dz);
        // Under 0.5 blocks horizontally, no velocity is applied.
        if (dh < 0.5) return;
        double dy = target.m_20186_() - this.m_20186_();

        // - |dy| ≤ 2: 平跳(固定 vy)
        // - |dy| > 2 (目标上方): 跳高(vy 随 dy 提升),水平速度降低防飞越
        // - |dy| > 2 (目标下方): 跳低,水平速度同平跳
        double vy;
        double vh;
        // Examples: dy 4 gives t 0.5 and vy 0.725 with vh 0.92. dy -3 gives vy 0.31. dy -4 gives
        // 0.23, clamped to 0.30.
        if (Math.abs(dy) <= 2.0) {
            vy = FLAT_JUMP_VY;
            vh = FLAT_JUMP_VH;
        } else if (dy > 2.0) {
            double t = Math.min(dy / 8.0, 1.0);
            vy = FLAT_JUMP_VY + t * (HIGH_JUMP_VY - FLAT_JUMP_VY);
            vh = HIGH_JUMP_VH;
        } else {
            // 目标在下方,降低起跳高度
            vy = Math.max(FLAT_JUMP_VY + dy * 0.08, 0.30);
            vh = FLAT_JUMP_VH;
        }

        // 根据距离缩放(12 格时水平速度最大)
        double distRatio = Mth.m_14008_(dh / TRIGGER_RANGE, 0.0, 1.0);
        // An exponent of 1.4 cuts short leaps hard. At 6 blocks the ratio is 0.5, the factor is
        // about 0.379, and the flat vh is about 0.87. At 12 or more blocks it stays 2.30.
        double distFactor = Math.pow(distRatio, 1.4);
        vh *= distFactor;

        // 归一化方向向量并施加速度
        double nx = dx / dh;
        double nz = dz / dh;
        // Navigation stops so the path follower does not override the launch velocity.
        this.m_21573_().m_26573_();
        this.m_20334_(nx * vh, vy, nz * vh);
        this.f_19812_ = true;
        this.f_19864_ = true;
        this.m_21563_().m_24960_(target, 30f, 30f);
    }

    /**
     * Public entry point. The guards make repeat calls during a blast or during cooldown do
     * nothing.
     */
    public void triggerExplosion() {
        if (hasExploded) return;
        if (eonReboomCd > 0) return;  // 冷却中不再起爆
        hasExploded = true;

        // On a non-server level the entity is simply discarded and hasExploded stays true.
        if (!(this.m_9236_() instanceof ServerLevel level)) {
            this.m_146870_();
            return;
        }

        float chargedMul = eonCharged() ? 1.8f : 1.0f;  // 充能：爆炸范围与伤害 ×1.8
        float damageRadius = DAMAGE_RADIUS * chargedMul;
        double cx = this.m_20185_();
        // The blast centre sits 0.5 above the feet. Distances, particles and knockback are all
        // measured from it.
        double cy = this.m_20186_() + 0.5;
        double cz = this.m_20189_();

        // ===== 伤害 =====
        AABB aoe = new AABB(
                cx - damageRadius, cy - damageRadius, cz - damageRadius,
                cx + damageRadius, cy + damageRadius, cz + damageRadius);
        // The box is a cube, and the distance check below trims it to a sphere.
        List<LivingEntity> victims = this.m_9236_().m_45976_(LivingEntity.class, aoe);
        for (LivingEntity victim : victims) {
            if (victim == this) continue;
            if (!victim.m_6084_()) continue;
            // Void creatures, including other JiranCreepers, take no damage, infection or
            // knockback.
            if (VoidCreature.isVoid(victim)) continue;
            double dist = Math.sqrt(victim.m_20275_(cx, cy, cz));
            if (dist > damageRadius) continue;
            // Falloff is linear. For example, uncharged at 3 blocks: 1 - 3/6.05 ≈ 0.504, giving
            // about 8.32 normal damage plus 8.32 true damage.
            float falloff = (float) (1.0 - dist / (double) damageRadius);

            // 普通伤害(线性衰减)
            float explosionDamage = MAX_DAMAGE * chargedMul * falloff;
            // The 0.1 threshold skips only victims in roughly the outer 0.04 blocks, past about
            // 6.01 uncharged.
            if (explosionDamage > 0.1f) {
                victim.m_6469_(victim.m_269291_().m_269036_(this, this), explosionDamage);
            }
            // 真实伤害(与常规共用衰减)
            float trueDamage = MAX_DAMAGE * chargedMul * falloff;
            if (trueDamage > 0.1f) {
                com.weldelio.combat.TrueDamage.applyFrom(this, victim, trueDamage);
            }
            // 虚空传染
            com.weldelio.combat.VoidInfection.apply(victim, INFECTION_LEVEL, INFECTION_DURATION);
            // 击退(径向远离爆心)
            net.minecraft.world.phys.Vec3 push = victim.m_20182_().m_82492_(cx, cy, cz);
            double plen = push.m_82553_();
            if (plen > 0.1) {
                // Horizontal push is a fixed 0.6 along the unit direction from the centre, with a
                // fixed 0.4 upward. Falloff does not scale it.
                victim.m_5997_(push.f_82479_ / plen * 0.6, 0.4, push.f_82481_ / plen * 0.6);
            }
        }

        // ===== 方块破坏 + 虚空脉络残留 =====
        breakBlocksAround(cx, cy, cz, BLOCK_BREAK_RADIUS * chargedMul);

        // ===== 粒子 =====
        level.m_8767_(ParticleTypes.f_123812_, cx, cy, cz, 2, 0.5, 0.5, 0.5, 0.0);
        level.m_8767_(ParticleTypes.f_123813_, cx, cy, cz, 20,
                damageRadius * 0.6, damageRadius * 0.4, damageRadius * 0.6, 0.2);
        level.m_8767_(ParticleTypes.f_123815_, cx, cy, cz, 120,
                damageRadius * 0.5, damageRadius * 0.5, damageRadius * 0.5, 0.4);
        level.m_8767_(ParticleTypes.f_123771_, cx, cy, cz, 60,
                damageRadius * 0.6, damageRadius * 0.6, damageRadius * 0.6, 0.1);
        level.m_8767_(ParticleTypes.f_123760_, cx, cy, cz, 80,
                damageRadius * 0.6, damageRadius * 0.6, damageRadius * 0.6, 0.4);

        // ===== 音效 =====
        this.m_9236_().m_6263_(null, cx, cy, cz,
                SoundEvents.f_11913_, SoundSource.HOSTILE, 4.0f, 1.0f);

        // 可重复引爆 — 不 discard, HP 减半, 600 tick 内不再点火
        if (eonReboomLogs < 8) { eonReboomLogs++;
            System.out.println("[EoN-C121] jiran-creeper rebomb hp=" + this.m_21223_()); }
        // Health halves on each blast with a floor of 0.5: 30, then 15, then 7.5, and so on.
        float eonHalfHp = this.m_21223_() * 0.5f;
        this.m_21153_(Math.max(0.5f, eonHalfHp));
        // 600 ticks of cooldown. The effect below lasts 640 ticks, but tick removes it when the
        // cooldown ends.
        eonReboomCd = 30 * 20;
        // The shield counts down at the start of each server tick, covering the next 3 ticks.
        eonRebombShield = 3;   // rebomb 后 3 tick 内拦残留 remove
        this.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 30 * 20 + 40, 0, false, true));
        // Resetting the flag lets the creeper keep living and allows a blast again once the
        // cooldown ends.
        hasExploded = false;
        igniteTicks = 0;
        closeFuse = false;
        leaping = false;
        postLeapTicks = -1;
        // The vanilla swell direction is reset here too, as resetIgnite does.
        this.m_32283_(-1);  // 取消原版 Creeper 引信动画
        this.m_21573_().m_26573_();  // 停止当前导航
        syncAnimState();
    }

    private void breakBlocksAround(double x, double y, double z, float radius) {
        // With radius 2.75, r is 3. The 7×7×7 cube is filtered to offsets within 2.75 of the
        // centre block.
        int r = (int) Math.ceil(radius);
        BlockPos center = BlockPos.m_274561_(x, y, z);
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
                    // Distance is measured between block offsets, not from the exact blast centre.
                    if (dist > radius) continue;
                    BlockPos pos = center.m_7918_(dx, dy, dz);
                    BlockState state = this.m_9236_().m_8055_(pos);
                    if (state.m_60795_()) continue;
                    // 虚空块免疫(见 com.weldelio.registry.ModBlockTags.VOID)
                    if (state.m_204336_(com.weldelio.registry.ModBlockTags.VOID)) continue;
                    float hardness = state.m_60800_(this.m_9236_(), pos);
                    // Negative hardness and hardness above 15 are skipped. Any hardness from 0 to
                    // 15 breaks.
                    if (hardness < 0 || hardness > 15.0f) continue;
                    // 毁掉方块,并按原方块留下虚空脉络
                    BlockState __veinPre = this.m_9236_().m_8055_(pos);
                    this.m_9236_().m_46953_(pos, false, this);
                    com.weldelio.block.JiranVeinBlock.placeAfterBreak(this.m_9236_(), pos, __veinPre);
                }
            }
        }
    }

    // ============================================================
    // 光照属性惩罚(光照变化时更新)
    // ============================================================
    private void updateLightAttributeModifiers() {
        int light = com.weldelio.combat.VoidTier.ambientLight(this);
        // Modifiers change only when the light value changes, so a steady light costs just this
        // comparison.
        if (light == cachedLight) return;
        cachedLight = light;

        VoidTier tier = getVoidTier();
        int levels = tier.lightPenaltyLevels(light);
        // The penalty is negative, levels times the tier's per-level value. For example, 2 levels
        // at 0.1 gives -0.2, a 20% total reduction.
        double penalty = levels > 0 ? -levels * tier.getSpeedAttackPenaltyPerLevel() : 0.0;

        net.minecraft.world.entity.ai.attributes.AttributeInstance speedAttr =
                this.m_21051_(Attributes.f_22279_);
        if (speedAttr != null) {
            // The old modifier is always removed first, so light returning to zero penalty leaves
            // no modifier.
            speedAttr.m_22120_(SPEED_LIGHT_MODIFIER);
            if (penalty != 0.0) {
                speedAttr.m_22118_(new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                        SPEED_LIGHT_MODIFIER, "void_light_speed_penalty",
                        penalty, AttributeModifier.Operation.MULTIPLY_TOTAL));
            }
        }
        net.minecraft.world.entity.ai.attributes.AttributeInstance attackAttr =
                this.m_21051_(Attributes.f_22281_);
        if (attackAttr != null) {
            // Attack gets the same penalty value as speed, under its own id.
            attackAttr.m_22120_(ATTACK_LIGHT_MODIFIER);
            if (penalty != 0.0) {
                attackAttr.m_22118_(new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                        ATTACK_LIGHT_MODIFIER, "void_light_attack_penalty",
                        penalty, AttributeModifier.Operation.MULTIPLY_TOTAL));
            }
        }
    }

    // ============================================================
    // VoidBlockBreaker 实现
    // ============================================================
    @Override
    public void tryBreakBlock(BlockPos pos) {
        BlockState state = this.m_9236_().m_8055_(pos);
        // Air and blocks where m_60791_ is zero or less are skipped before hardness is checked.
        if (state.m_60795_()) return;
        if (state.m_60791_() <= 0) return;
        float hardness = state.m_60800_(this.m_9236_(), pos);
        // 只破坏硬度在 [0, 0.05) 的方块
        if (hardness < 0 || hardness >= 0.05f) return;

        // 毁方块,并按原方块留下虚空脉络
        BlockState __veinPre = this.m_9236_().m_8055_(pos);
        this.m_9236_().m_46953_(pos, false, this);
        com.weldelio.block.JiranVeinBlock.placeAfterBreak(this.m_9236_(), pos, __veinPre);
    }

    // ============================================================
    // GeckoLib
    // ============================================================
    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return animCache; }

    @Override public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // One controller named "main" with a 3-tick transition, driven by animationPredicate.
        controllers.add(new AnimationController<>(this, "main", 3, this::animationPredicate));
    }

    /**
     * Runs on the client using the synced DATA_ANIM byte rather than the server-only fuse fields.
     */
    private PlayState animationPredicate(AnimationState<JiranCreeper> state) {
        // 蓄爆(含爆前发抖)优先播 explode;否则动则 walk 静则 idle
        if (this.f_19804_.m_135370_(DATA_ANIM) == ANIM_BOOM) {
            state.getController().setAnimation(JiranCreeperAnimations.EXPLODE);
            return PlayState.CONTINUE;
        }
        // Walk plays when the horizontal velocity measure exceeds 1.0E-4. Otherwise idle plays.
        if (this.m_20184_().m_165925_() > 1.0E-4D) {
            state.getController().setAnimation(JiranCreeperAnimations.WALK);
        } else {
            state.getController().setAnimation(JiranCreeperAnimations.IDLE);
        }
        return PlayState.CONTINUE;
    }
}
