/*
 * Applies a timed "heavy press" status to living entities on the server side. apply stores a
 * window end tick and a fall peak in the target's persistent data, forces gravity and collision on
 * through arm, adds speed debuffs and registers the target in TRACKED. On each tick the level tick
 * drags tracked airborne targets downward, while the living tick records the highest Y, blocks
 * upward velocity and re-applies the state once a second. Landing turns the drop from the peak
 * into physical plus true damage, with a half-strength splash around the landing point; landing is
 * found by grounded, by the fall event or by a forced slam. If the window ends mid-air, a
 * non-player target is slammed to the ground; otherwise it lingers until it lands or LINGER_TICKS
 * pass, and disarm restores what arm saved.
 */
package com.weldelio.combat;

import com.weldelio.entity.SkycleaverPhantom;
import com.weldelio.entity.VoidAnvilShockwave;
import com.weldelio.registry.ModDamageTypes;
import com.weldelio.registry.VoidAnvilContent;
import com.weldelio.util.EonLog;
import com.weldelio.util.vx.TrueDamageEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * “重压”状态。
 *
 * 窗口期内：
 *   1) 持续把目标往下拉，并禁止向上的竖直速度；
 *   2) 降低移动速度与飞行速度（玩家的减速较轻）；
 *   3) 落地时按峰值落差结算物理 + 真实伤害，并对落点周围造成一半的范围伤害。
 *
 * 对外入口：apply / active / remaining / suppressJump / clear。
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class EonHeavyPress {

    /**
     * Marker string; nothing in this class reads it.
     */
    public static final String EONM701 = "EONM701HEAVYPRESS";
    /** persistentData：牵引窗口结束刻。 */
    private static final String K_END = "EonHeavyPressEnd";
    /** persistentData：本段下坠的 Y 峰值（落差基准）。 */
    private static final String K_PEAK = "EonHeavyPressPeak";
    /** persistentData：是否已备份过 gravity/noPhysics（arm/disarm 平衡）。 */
    private static final String K_ARMED = "EonHeavyPressArmed";
    /** persistentData：备份的 hasNoGravity 原值。 */
    private static final String K_GRAV = "EonHeavyPressGrav";
    /** persistentData：备份的 noPhysics 原值。 */
    private static final String K_NPH = "EonHeavyPressNoPhys";
    /** persistentData：窗口结束但仍离地时挂起的标记。 */
    private static final String K_LINGER = "EonHeavyPressLinger";
    /** 抬升结束后的这段时间内不做落地结算。 */
    private static final int LIFT_SETTLE_GRACE_TICKS = 15;
    /** 抬升期间及结束后的这段时间内不强制砸地。 */
    private static final int LIFT_SLAM_SUPPRESS_TICKS = 60;

    /** 落差不超过此值不结算伤害。 */
    public static final double SAFE_FALL_HEIGHT = 0.8D;

    // —— 伤害公式系数 ——
    public static final double PHYS_BASE = 10.0D;
    public static final double PHYS_FACTOR = 1.0D;
    public static final double TRUE_BASE = 5.0D;
    public static final double TRUE_FACTOR = 0.3D;
    public static final double AREA_CAP = 5.0D;
    public static final double AREA_FLOOR = 1.0D;
    /**
     * Each Feather Falling level removes 15% of both damage parts: level 4 leaves a factor of 0.4,
     * and level 7 or more is clamped to zero in settleDamage.
     */
    public static final float FEATHER_REDUCE_PER_LEVEL = 0.15F;
    public static final float PLAYER_PHYS_CAP = 60.0F;
    public static final float PLAYER_TRUE_CAP = 10.0F;
    /**
     * Players take 70% of the computed damage, applied before PLAYER_PHYS_CAP and PLAYER_TRUE_CAP.
     */
    public static final float PLAYER_FALL_REDUCE = 0.3F;
    /**
     * Minimum gap between two settlements on the same player, measured against the tick stored
     * under K_PLAYER_FALL_TICK.
     */
    public static final int   PLAYER_FALL_CD_TICKS = 20;
    public static final String K_PLAYER_FALL_TICK = "EonPressFallTick";

    /** 乘法 -0.5 的速度系数（速度减半）。 */
    public static final double SPEED_MULTIPLIER = -0.5D;
    /** 玩家的减速较轻：速度保留 75%。 */
    public static final double PLAYER_SPEED_MULTIPLIER = -0.25D;
    /** 每 tick 下拉量的上限/下限。 */
    public static final double PULL_MAX = 2.2D;
    public static final double PULL_MIN = 0.95D;
    /** 下拉后竖直速度至少向下这么多。 */
    public static final double PULL_VEL_FLOOR = -0.15D;

    /** 落点范围伤害半径。 */
    public static final double AOE_RADIUS = 4.0D;
    /**
     * Fraction of the centre target's final physical and true damage, after feather cut and caps,
     * that each splash victim takes.
     */
    public static final double AOE_SHARE = 0.5D;
    /**
     * Void infection given to splash victims when the press did not come from a SkycleaverPhantom;
     * otherwise SKY_INF_LEVEL and SKY_INF_TICKS are used instead.
     */
    public static final int AOE_INFECTION_LEVEL = 2;
    public static final int AOE_INFECTION_TICKS = 160;
    /** 非玩家目标的真实伤害上限。 */
    public static final float MOB_TRUE_CAP = 50.0F;
    /**
     * Boolean key set by apply; it records whether the latest applier was a SkycleaverPhantom and
     * selects the infection used on landing.
     */
    public static final String K_SKY = "EonPressSky790";
    public static final int SKY_INF_LEVEL = 1;
    public static final int SKY_INF_TICKS = 200;

    /**
     * Number of block-debris particles that landBlockDebris spawns per landing.
     */
    public static final int LAND_DEBRIS_COUNT = 16;

    /** 窗口结束但未落地时挂起的最长刻数（10 秒）。 */
    public static final int LINGER_TICKS = 200;

    /**
     * Fixed UUIDs let each modifier be found by identity, which stripModifiers uses to remove it
     * and suppressJump uses to detect it on the client.
     */
    private static final UUID SPEED_UUID = UUID.fromString("6f0b1a01-7e0e-4f26-9b21-2a7a1f701000");
    private static final UUID FLY_UUID = UUID.fromString("6f0b1a01-7e0e-4f26-9b21-2a7a1f701001");
    private static final UUID SPEED_PLAYER_UUID = UUID.fromString("6f0b1a01-7e0e-4f26-9b21-2a7a1f701002");
    private static final UUID FLY_PLAYER_UUID = UUID.fromString("6f0b1a01-7e0e-4f26-9b21-2a7a1f701003");
    /**
     * MULTIPLY_TOTAL with -0.5 scales the final attribute value by 0.5; the player variants use
     * -0.25, which scales it by 0.75.
     */
    private static final AttributeModifier SPEED_MOD =
            new AttributeModifier(SPEED_UUID, "eon_heavy_press_speed", SPEED_MULTIPLIER,
                    AttributeModifier.Operation.MULTIPLY_TOTAL);
    private static final AttributeModifier FLY_MOD =
            new AttributeModifier(FLY_UUID, "eon_heavy_press_flying", SPEED_MULTIPLIER,
                    AttributeModifier.Operation.MULTIPLY_TOTAL);
    private static final AttributeModifier SPEED_PLAYER_MOD =
            new AttributeModifier(SPEED_PLAYER_UUID, "eon_heavy_press_speed_player", PLAYER_SPEED_MULTIPLIER,
                    AttributeModifier.Operation.MULTIPLY_TOTAL);
    private static final AttributeModifier FLY_PLAYER_MOD =
            new AttributeModifier(FLY_PLAYER_UUID, "eon_heavy_press_flying_player", PLAYER_SPEED_MULTIPLIER,
                    AttributeModifier.Operation.MULTIPLY_TOTAL);

    /** 需要每刻牵引的目标（弱引用）。 */
    private static final WeakHashMap<LivingEntity, Boolean> TRACKED = new WeakHashMap<>();

    /** 空中停速检测：连续这么多刻 Y 没再明显下降即视为卡住 → 强制砸地。 */
    private static final int SLAM_STALL_TICKS = 20;
    /** 强制砸地时向下搜索地面的最大格数。 */
    private static final int SLAM_GROUND_SCAN = 64;
    /**
     * Tag printed in the server-start debug line.
     */
    public static final String ANCHOR_EONM711 = "EONM711ANCHOR-PRESS";

    private EonHeavyPress() {
    }

    /**
     * Delegates immunity to ZhanlongPassives; when it returns true, apply does nothing.
     */
    private static boolean eonBootsImmune(LivingEntity target, LivingEntity source) {
        return ZhanlongPassives.eonBootsImmune(target, source);
    }

    // ============================================================
    // 调用方入口
    // ============================================================

    /** 给目标挂上/续上重压窗口（无施加者）。 */
    public static void apply(LivingEntity target, int durationTicks) {
        // Delegates with a null source, so the sky flag is stored as false.
        apply(target, durationTicks, null);
    }

    /**
     * @param source 施加者；为 SkycleaverPhantom 时落地额外附加虚蚀。
     */
    public static void apply(LivingEntity target, int durationTicks, LivingEntity source) {
        // The press is server-only; a non-positive duration is ignored rather than clearing an
        // existing window.
        if (target == null || target.m_9236_().m_5776_() || durationTicks <= 0) {
            return;
        }
        if (!target.m_6084_() || target.m_21224_()) {
            return;
        }
        if (target instanceof Player p && (p.m_7500_() || p.m_5833_())) {
            return; // 创造/旁观免疫
        }
        if (eonBootsImmune(target, source)) {
            return;
        }
        // 玩家窗口缩短到 40%
        if (target instanceof Player) {
            // Rounded and floored at 1 tick, so 50 becomes 20 and 1 becomes 1 instead of rounding
            // to 0.
            durationTicks = Math.max(1, Math.round(durationTicks * 0.40F));
        }
        CompoundTag tag = target.getPersistentData();
        long now = target.m_9236_().m_46467_();
        // 续时只顺延上界，不缩短
        long end = Math.max(tag.m_128454_(K_END), now + durationTicks);
        // Because of the max, reapplying a shorter duration never shortens a longer active window.
        tag.m_128356_(K_END, end);
        // Overwritten on every apply, so the most recent source decides whether landing adds the
        // sky infection.
        tag.m_128379_(K_SKY, source instanceof SkycleaverPhantom);
        // arm must run before the target is tracked, because it backs up the original gravity and
        // physics flags only on the first call.
        arm(target);
        refreshModifiers(target);
        // 已凌空且尚无峰值的目标，以当前高度作为峰值
        if (!target.m_20096_() && !tag.m_128441_(K_PEAK)) {
            // Setting a peak only when none exists keeps a higher peak already recorded during
            // this drop.
            tag.m_128347_(K_PEAK, target.m_20186_());
        }
        TRACKED.put(target, Boolean.TRUE);
        mirrorVisual(target);
    }

    /** 目标当前是否处于重压窗口内（仅服务端）。 */
    public static boolean active(LivingEntity target) {
        try {
            if (target == null || target.m_9236_().m_5776_()) {
                return false;
            }
            // Active strictly while the stored end tick is still ahead of the current tick; at the
            // end tick itself the window counts as over.
            return target.getPersistentData().m_128454_(K_END) > target.m_9236_().m_46467_();
        } catch (Exception ignored) {
            EonLog.swallow("EonHeavyPress#4", ignored);
            return false;
        }
    }

    /** 剩余窗口 ticks（0=未激活）。 */
    public static int remaining(LivingEntity target) {
        try {
            if (!active(target)) {
                return 0;
            }
            long left = target.getPersistentData().m_128454_(K_END) - target.m_9236_().m_46467_();
            // Clamped to the int range so that a far-future end tick cannot overflow the cast.
            return (int) Math.max(0L, Math.min(Integer.MAX_VALUE, left));
        } catch (Exception ignored) {
            EonLog.swallow("EonHeavyPress#3", ignored);
            return 0;
        }
    }

    /** 解除一切：还原重力与属性，清窗口/峰值/挂起标记。 */
    public static void clear(LivingEntity target) {
        if (target == null || target.m_9236_().m_5776_()) {
            return;
        }
        // disarm runs before the keys are removed because it needs the backup stored under K_GRAV
        // and K_NPH.
        disarm(target);
        stripModifiers(target);
        CompoundTag tag = target.getPersistentData();
        tag.m_128473_(K_END);
        tag.m_128473_(K_PEAK);
        tag.m_128473_(K_LINGER);
        TRACKED.remove(target);
    }

    /**
     * 压跳判定：窗口内返回 true，调用方据此阻止起跳。
     * 服务端读窗口；客户端没有该持久化数据，改读速度属性上的重压修饰。
     */
    public static boolean suppressJump(LivingEntity target) {
        try {
            if (target == null) {
                return false;
            }
            if (!target.m_9236_().m_5776_()) {
                return active(target);
            }
            AttributeInstance attr = target.m_21051_(Attributes.f_22279_);
            if (attr == null) {
                return false;
            }
            // Both the mob and the player modifier UUIDs are checked, since apply picks the
            // variant by entity type.
            return attr.m_22111_(SPEED_UUID) != null || attr.m_22111_(SPEED_PLAYER_UUID) != null;
        } catch (Exception ignored) {
            EonLog.swallow("EonHeavyPress#2", ignored);
            return false;
        }
    }

    // ============================================================
    // 牵引循环
    // ============================================================

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity e = event.getEntity();
        if (e == null || e.m_9236_().m_5776_()) {
            return;
        }
        CompoundTag tag = e.getPersistentData();
        // 既无窗口也无挂起标记时直接退出
        if (!tag.m_128441_(K_END) && !tag.m_128471_(K_LINGER)) {
            return;
        }
        if (active(e)) {
            // Cleared here every tick as well as in arm, so that a flag set by other code during
            // the window does not let the target pass through blocks.
            if (e.f_19794_) {
                e.f_19794_ = false;
            }
            // 离地时每 2 刻追踪最高点
            if (!e.m_20096_() && e.f_19797_ % 2 == 0) {
                // The peak is sampled only on even ticks; settlement uses peak minus current Y, so
                // a missed odd-tick maximum can only make the fall height smaller.
                double peak = tag.m_128459_(K_PEAK);
                if (!tag.m_128441_(K_PEAK) || e.m_20186_() > peak) {
                    tag.m_128347_(K_PEAK, e.m_20186_());
                }
            }
            // 着陆当刻立即结算
            settleIfLanded(e);
            // 牵引期禁止向上的竖直速度
            Vec3 v = e.m_20184_();
            if (v.f_82480_ > 0.0D) {
                e.m_20334_(v.f_82479_, 0.0D, v.f_82481_);
            }
            // 属性/视觉每秒重挂一次
            if (e.f_19797_ % 20 == 0) {
                // arm is idempotent once K_ARMED is set, refreshModifiers adds only missing
                // modifiers, and mirrorVisual renews the 40-tick effect before it runs out.
                arm(e);
                refreshModifiers(e);
                mirrorVisual(e);
            }
            // Re-registering keeps targets that are only in persistent data (for example after
            // TRACKED lost them) pulled by the level tick.
            TRACKED.put(e, Boolean.TRUE);
            return;
        }
        // 窗口结束
        if (tag.m_128441_(K_END)) {
            // slamOnExpiry is evaluated only when grounded is false; it always returns false for
            // players, so an airborne player always lingers.
            if (grounded(e) || slamOnExpiry(e, tag)) {
                // 已着地或已强制砸地：直接撤窗
            } else {
                // 仍悬空：挂起，由下面的 LINGER 段在落地或 LINGER_TICKS 后处理
                tag.m_128379_(K_LINGER, true);
                // Linger deadline, e.g. expiry at tick 1000 lingers until tick 1200; compared in
                // the timeout check below and removed by clearLinger.
                tag.m_128356_("EonHeavyPressLingerEnd", e.m_9236_().m_46467_() + LINGER_TICKS);
            }
            // Gravity, physics and speed are restored at expiry even while lingering, so a
            // lingering target is no longer pulled toward the ground by the press.
            disarm(e);
            stripModifiers(e);
            tag.m_128473_(K_END);
            if (!tag.m_128471_(K_LINGER)) {
                // A lingering target stays in TRACKED so the level tick keeps running slamIfHeld
                // for it.
                TRACKED.remove(e);
            }
        }
        // 挂起期间着地：按落差结算
        if (tag.m_128471_(K_LINGER) && grounded(e)) {
            // The fall height is read before clearLinger removes K_PEAK.
            double h = fallHeight(e, tag);
            clearLinger(e);
            if (h > SAFE_FALL_HEIGHT) {
                settleDamage(e, h);
            }
        }
        // 挂起超时：直接清除，不结算
        if (tag.m_128471_(K_LINGER) && e.m_9236_().m_46467_() > tag.m_128454_("EonHeavyPressLingerEnd")) {
            clearLinger(e);
        }
    }

    /** 重压窗口/挂起期内取消原版摔落，改按落差结算。 */
    @SubscribeEvent
    public static void onFall(LivingFallEvent event) {
        LivingEntity e = event.getEntity();
        if (e == null || e.m_9236_().m_5776_()) {
            return;
        }
        CompoundTag tag = e.getPersistentData();
        if (active(e)) {
            // 抬升刚结束的缓冲期内只取消原版摔落，不结算也不清峰值
            if (eonInLiftGrace(e)) {
                event.setCanceled(true);
                return;
            }
            event.setCanceled(true);
            // 原版下落距离与自己追踪的峰值落差取较大者
            double h = Math.max(event.getDistance(), fallHeight(e, tag));
            // Removing the peak before settleDamage keeps settleIfLanded from settling this same
            // landing again.
            tag.m_128473_(K_PEAK);
            if (h > SAFE_FALL_HEIGHT) {
                settleDamage(e, h);
            }
            return;
        }
        if (tag.m_128471_(K_LINGER)) {
            double dist = Math.max(event.getDistance(), fallHeight(e, tag));
            event.setCanceled(true);
            // settleDamage itself returns for distances at or below SAFE_FALL_HEIGHT, so no extra
            // check is needed here.
            settleDamage(e, dist);
            clearLinger(e);
        }
    }

    /** 每刻把空中的被追踪目标往下拉。 */
    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        if (!(event.level instanceof ServerLevel level)) {
            return;
        }
        if (TRACKED.isEmpty()) {
            return;
        }
        // Iterates over a copy because the loop removes entries from TRACKED.
        List<LivingEntity> snapshot = new ArrayList<>(TRACKED.keySet());
        for (LivingEntity e : snapshot) {
            // Entities in another level are skipped, not removed; that level's own tick handles
            // them.
            if (e == null || e.m_9236_() != level) {
                continue;
            }
            if (e.m_213877_() || !e.m_6084_()) {
                TRACKED.remove(e);
                continue;
            }
            CompoundTag eonTag = e.getPersistentData();
            boolean eonAct = active(e);
            boolean eonLinger = eonTag.m_128471_(K_LINGER);
            if (!eonAct && !eonLinger) {
                TRACKED.remove(e);
                continue;
            }
            if (grounded(e)) {
                // 着地的目标不牵引，窗口内则尝试结算
                if (eonAct) {
                    settleIfLanded(e);
                }
                continue;
            }
            // 下拉量随当前下落速度增加，限制在 [PULL_MIN, PULL_MAX]
            double pull = Math.min(PULL_MAX, Math.max(PULL_MIN, Math.abs(e.m_20184_().f_82480_) + 0.35D));
            if (e.f_19794_) {
                e.f_19794_ = false;
            }
            if (e.m_20068_()) {
                e.m_20242_(false);
            }
            double yBefore = e.m_20186_();
            // A SELF move is still blocked by collision, so this pull cannot push the target into
            // blocks.
            e.m_6478_(MoverType.SELF, new Vec3(0.0D, -pull, 0.0D));
            // 几乎没能下移且未着地、脚下 0.6 格处无碰撞时，直接下移 0.5 格
            if (e.m_20186_() > yBefore - 0.05D && !grounded(e)) {
                BlockPos eonBelow = BlockPos.m_274561_(e.m_20185_(), e.m_20186_() - 0.6D, e.m_20189_());
                if (level.m_8055_(eonBelow).m_60812_(level, eonBelow).m_83281_()) {
                    e.m_6034_(e.m_20185_(), e.m_20186_() - 0.5D, e.m_20189_());
                }
            }
            Vec3 v = e.m_20184_();
            // Guarantees at least a small downward velocity after the pull, replacing any slower
            // or upward component.
            if (v.f_82480_ > PULL_VEL_FLOOR) {
                e.m_20334_(v.f_82479_, PULL_VEL_FLOOR, v.f_82481_);
            }
            settleIfLanded(e); // 同刻落地就当场结算
            // 在空中长时间停滞时强制砸地结算
            slamIfHeld(level, e, eonTag);
        }
    }

    // ============================================================
    // 内部：结算 / 特效 / 属性 / 持久化
    // ============================================================

    /** 非玩家目标在空中连续停滞达到阈值（且不在抬升期）时，传送到下方地面并按峰值落差结算。 */
    private static void slamIfHeld(ServerLevel level, LivingEntity e, CompoundTag tag) {
        if (e instanceof Player) return;
        if (!(active(e) || tag.m_128471_(K_LINGER))) return;
        // Read before the presence check, which then decides whether the value is used.
        double peak = tag.m_128459_(K_PEAK);
        if (!tag.m_128441_(K_PEAK)) return;
        double nowY = e.m_20186_();
        double lastY = tag.m_128459_("EonPressLastY");
        // During a lift and for 60 ticks after it, the stall baseline is reset each tick so the
        // stall count restarts from zero.
        if (eonInLiftWindow(e, LIFT_SLAM_SUPPRESS_TICKS)) {
            tag.m_128347_("EonPressLastY", nowY);
            tag.m_128405_("EonPressStall", 0);
            return;
        }
        // Without a stored last Y the count starts at 0, so the first tick becomes 1.
        int stall = tag.m_128441_("EonPressLastY") ? tag.m_128451_("EonPressStall") : 0;
        // Dropping more than 0.02 since the last tick resets the count; 20 consecutive ticks
        // without that drop trigger the slam.
        stall = (nowY < lastY - 0.02D) ? 0 : stall + 1;
        tag.m_128347_("EonPressLastY", nowY);
        tag.m_128405_("EonPressStall", stall);
        if (stall < SLAM_STALL_TICKS) return;
        if (eonInLiftWindow(e, LIFT_SLAM_SUPPRESS_TICKS)) return;
        double groundY = groundY735(level, e);
        // -1.0E8 is groundY735's no-ground result; any value below -1.0E7 means no ground within
        // SLAM_GROUND_SCAN blocks.
        if (groundY < -1.0E7D) return;
        // Example: a peak of 80.0 and ground at 67.0 give h = 13.0.
        double h = peak - groundY;
        if (h <= SAFE_FALL_HEIGHT) return;
        tag.m_128473_(K_PEAK);
        tag.m_128405_("EonPressStall", 0);
        e.f_19789_ = 0.0F;
        e.f_19802_ = 0;
        // f_19789_ and f_19802_ are zeroed and the target is moved onto the ground surface before
        // settleDamage, so the particles and splash appear at the landing point.
        e.m_6021_(e.m_20185_(), groundY, e.m_20189_());
        settleDamage(e, h);
    }

    /** 窗口到期仍悬空的非玩家目标：砸到下方地面并结算；成功返回 true。 */
    private static boolean slamOnExpiry(LivingEntity e, CompoundTag tag) {
        // Players are never slammed; at expiry they always linger instead.
        if (e instanceof Player) return false;
        if (e.m_9236_() instanceof ServerLevel level) {
            if (eonInLiftWindow(e, LIFT_SLAM_SUPPRESS_TICKS)) return false;
            double peak = tag.m_128459_(K_PEAK);
            if (!tag.m_128441_(K_PEAK)) return false;
            double groundY = groundY735(level, e);
            if (groundY < -1.0E7D) return false;
            double h = peak - groundY;
            if (h <= SAFE_FALL_HEIGHT) return false;
            // Same ordering as slamIfHeld: the peak is removed first so that no other path settles
            // this drop again.
            tag.m_128473_(K_PEAK);
            e.f_19789_ = 0.0F;
            e.f_19802_ = 0;
            e.m_6021_(e.m_20185_(), groundY, e.m_20189_());
            settleDamage(e, h);
            return true;
        }
        return false;
    }

    /** 向下搜索第一个有碰撞的方块，返回其顶面 Y；找不到返回 -1E8。 */
    private static double groundY735(ServerLevel level, LivingEntity e) {
        // Starting 0.05 below the position makes a target standing exactly on a block top scan
        // that block first.
        BlockPos.MutableBlockPos p = new BlockPos(
                Mth.m_14107_(e.m_20185_()),
                Mth.m_14107_(e.m_20186_() - 0.05D),
                Mth.m_14107_(e.m_20189_())).m_122032_();
        int startY = p.m_123342_();
        for (int i = 0; i < SLAM_GROUND_SCAN; i++) {
            p.m_142448_(startY - i);
            VoxelShape shape = level.m_8055_(p).m_60812_(level, p);
            if (!shape.m_83281_()) {
                // Example: at Y 70.0 the scan starts at block 69; if block 66 has a full-height
                // shape the result is 66 + 1.0 = 67.0.
                return p.m_123342_() + shape.m_83297_(Direction.Axis.Y);
            }
        }
        return -1.0E8D;
    }

    /** 实时落地判定：onGround/水平碰撞，或竖直速度较小且脚下方块有碰撞。 */
    private static boolean grounded(LivingEntity e) {
        if (e.m_20096_() || e.f_19863_) return true;
        try {
            BlockPos below = BlockPos.m_274561_(e.m_20185_(), e.m_20186_() - 0.02D, e.m_20189_());
            // A vertical speed of 0.35 or more counts as still falling even when there is a block
            // just below.
            if (Math.abs(e.m_20184_().f_82480_) >= 0.35D) return false;
            // Grounded when the block 0.02 below has a non-empty collision shape.
            return !e.m_9236_().m_8055_(below).m_60812_(e.m_9236_(), below).m_83281_();
        } catch (Exception ignored) {
            EonLog.swallow("EonHeavyPress#grounded", ignored);
            return false;
        }
    }

    /**
     * True while SkycleaverLift reports a current lift, or while fewer than ticks have passed
     * since the end stored under EonLiftEnd810; a stored value of 0 means no lift has ended.
     */
    private static boolean eonInLiftWindow(LivingEntity e, int ticks) {
        return SkycleaverLift.current(e) != null
                || (e.getPersistentData().m_128454_("EonLiftEnd810") > 0L
                && e.m_9236_().m_46467_() - e.getPersistentData().m_128454_("EonLiftEnd810") < ticks);
    }

    /**
     * Same rule as eonInLiftWindow with LIFT_SETTLE_GRACE_TICKS, but without checking for a lift
     * that is still in progress.
     */
    private static boolean eonInLiftGrace(LivingEntity e) {
        long end = e.getPersistentData().m_128454_("EonLiftEnd810");
        return end > 0L && e.m_9236_().m_46467_() - end < LIFT_SETTLE_GRACE_TICKS;
    }

    private static void settleIfLanded(LivingEntity e) {
        if (e == null || e.m_9236_().m_5776_() || !active(e)) {
            return;
        }
        // 抬升结束后的缓冲期内不结算
        if (eonInLiftGrace(e)) return;
        CompoundTag tag = e.getPersistentData();
        double peak = tag.m_128459_(K_PEAK);
        if (!tag.m_128441_(K_PEAK)) {
            return; // 没有峰值记录
        }
        if (!grounded(e)) {
            return; // 尚未着地
        }
        double h = peak - e.m_20186_();
        if (h > SAFE_FALL_HEIGHT) {
            // The peak is removed on every landing, so even a small hop resets the baseline for
            // the next drop.
            tag.m_128473_(K_PEAK);
            settleDamage(e, h);
        } else {
            tag.m_128473_(K_PEAK);
        }
    }

    /**
     * Example: a peak of 70 and Y of 64 give 6; if the target is at or above its peak, f_19789_ is
     * used instead, clamped to zero or more.
     */
    private static double fallHeight(LivingEntity e, CompoundTag tag) {
        // 优先用峰值落差，否则退回原版 fallDistance
        double peak = tag.m_128459_(K_PEAK);
        if (tag.m_128441_(K_PEAK)) {
            double h = peak - e.m_20186_();
            if (h > 0.0D) return h;
        }
        return Math.max(0.0D, e.f_19789_);
    }

    private static void settleDamage(LivingEntity e, double fallDistance) {
        if (fallDistance <= SAFE_FALL_HEIGHT) {
            return;
        }
        boolean isPlayer = e instanceof Player;
        if (isPlayer) {
            CompoundTag tag0 = e.getPersistentData();
            long nowTick = e.m_9236_().m_46467_();
            long last = tag0.m_128454_(K_PLAYER_FALL_TICK);
            // A stored tick of 0 counts as no previous settlement.
            if (last > 0L && nowTick - last < PLAYER_FALL_CD_TICKS) {
                return;
            }
            tag0.m_128356_(K_PLAYER_FALL_TICK, nowTick);
        }
        // The size product is clamped to [AREA_FLOOR, AREA_CAP], so very large or very small
        // bodies scale the damage by at most 5 and at least 1.
        double area = (double) e.m_20205_() * e.m_20206_();
        if (area < AREA_FLOOR) area = AREA_FLOOR;
        if (area > AREA_CAP) area = AREA_CAP;
        // Example: an area of 1.08 and a fall of 5 give phys = 10 + 5.4 = 15.4 and tru = 5 + 1.62
        // = 6.62; with Feather Falling 2 (cut 0.7) they become 10.78 and 4.634.
        double phys = PHYS_BASE + PHYS_FACTOR * area * fallDistance;
        double tru = TRUE_BASE + TRUE_FACTOR * area * fallDistance;
        float cut = 1.0F - FEATHER_REDUCE_PER_LEVEL * (float) featherLevel(e);
        if (cut < 0.0F) cut = 0.0F;
        phys *= cut;
        tru *= cut;
        if (isPlayer) {
            // Continuing the example for a player: 10.78 becomes 7.546 and 4.634 becomes 3.2438,
            // both under their caps of 60 and 10.
            phys *= (1.0F - PLAYER_FALL_REDUCE);
            tru *= (1.0F - PLAYER_FALL_REDUCE);
            phys = Math.min(phys, PLAYER_PHYS_CAP);
            tru = Math.min(tru, PLAYER_TRUE_CAP);
        } else {
            tru = Math.min(tru, MOB_TRUE_CAP);
        }
        boolean eonSky = e.getPersistentData().m_128471_(K_SKY);
        if (phys > 0.0D) {
            e.f_19802_ = 0;
            hurtGuaranteed(e, ModDamageTypes.heavyPress(e.m_9236_()), (float) phys);
        }
        if (tru > 0.0D) {
            TrueDamageEntry.apply(e, (float) tru);
        }
        // The sky infection uses the target as both source and victim.
        if (eonSky) {
            VoidInfection.apply(e, e, SKY_INF_LEVEL, SKY_INF_TICKS);
        }
        landFx(e);
        aoeRingFx(e);
        // The splash receives the already reduced and capped values, so for a player the splash is
        // based on the player's reduced numbers.
        aoeSplash(e, phys, tru, eonSky);
    }

    // 物理伤害被拦截时的日志计数
    private static final AtomicInteger INTERCEPT_LOGS = new AtomicInteger();

    /** 服务器启动时检查 heavy_press 伤害类型是否已注册，并输出一条调试日志。 */
    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        // Any Throwable from the registry lookup, including a missing key, only changes the logged
        // damage type; the server start is not affected.
        boolean typeOk = true;
        try {
            event.getServer().m_129783_().m_9598_()
                    .m_175515_(Registries.f_268580_)
                    .m_246971_(ModDamageTypes.HEAVY_PRESS);
        } catch (Throwable ig) {
            typeOk = false;
        }
        EonLog.debug("EonHeavyPress", "[EoN-PRESS-ANCHOR] " + ANCHOR_EONM711 + " settleInTick=ON forceNoPhysics=ON hurtFallback=ON damageType="
                + (typeOk ? "heavy_press" : "MISSING->generic"));
    }

    /**
     * 先走物理伤害；若未生效且目标仍存活（被外部拦截），改用真伤通道补上等量伤害。
     * 拦截日志最多输出 10 条。
     */
    private static void hurtGuaranteed(LivingEntity target, DamageSource source, float amount) {
        if (target == null || amount <= 0.0F) return;
        // The fallback runs only when the hit returned false and the target is still alive; a hit
        // that reports success is never doubled.
        boolean applied = target.m_6469_(source, amount);
        if (!applied && target.m_6084_()) {
            // The counter keeps growing after 10, but only the first 10 interceptions are logged.
            if (INTERCEPT_LOGS.incrementAndGet() <= 10) {
                EonLog.debug("EonHeavyPress", "[EoN-PRESS] 物理伤害被外部拦截，改用真伤通道兜底（第 "
                        + INTERCEPT_LOGS.get() + " 次，目标=" + target.m_6095_() + "）");
            }
            TrueDamageEntry.apply(target, amount);
        }
    }

    private static void aoeSplash(LivingEntity center, double phys, double tru, boolean eonSky) {
        double halfPhys = phys * AOE_SHARE;
        double halfTru = tru * AOE_SHARE;
        // Nothing happens when both halves are zero or negative, e.g. when Feather Falling has
        // reduced the damage to zero.
        if (halfPhys <= 0.0D && halfTru <= 0.0D) return;
        if (!(center.m_9236_() instanceof ServerLevel level)) return;
        List<LivingEntity> list = level.m_45976_(LivingEntity.class,
                center.m_20191_().m_82400_(AOE_RADIUS));
        for (LivingEntity other : list) {
            if (other == null || other == center || !other.m_6084_()) continue;
            // Void creatures are never hit by the splash.
            if (VoidCreature.isVoid(other)) continue;
            if (other instanceof Player p && (p.m_7500_() || p.m_5833_())) continue;
            if (other.m_20280_(center) > AOE_RADIUS * AOE_RADIUS) continue; // 圆形裁切，排除方形框的角落
            if (halfPhys > 0.0D) {
                other.f_19802_ = 0;
                hurtGuaranteed(other, ModDamageTypes.heavyPress(level), (float) halfPhys);
            }
            if (halfTru > 0.0D) {
                TrueDamageEntry.apply(other, (float) halfTru);
            }
            if (eonSky) {
                VoidInfection.apply(center, other, SKY_INF_LEVEL, SKY_INF_TICKS);
            } else {
                VoidInfection.apply(center, other, AOE_INFECTION_LEVEL, AOE_INFECTION_TICKS);
            }
        }
    }

    private static void aoeRingFx(LivingEntity e) {
        if (!(e.m_9236_() instanceof ServerLevel level)) return;
        try {
            // A null type ends the call silently; any exception while spawning is swallowed, so a
            // failed ring never interrupts settlement.
            EntityType<VoidAnvilShockwave> type = VoidAnvilContent.shockwaveType();
            if (type == null) return;
            VoidAnvilShockwave ring = new VoidAnvilShockwave(type, level);
            ring.eonSetMaxRadius((float) AOE_RADIUS);
            // Raised 0.08 above the target's position, which after a slam is the ground surface.
            ring.m_7678_(e.m_20185_(), e.m_20186_() + 0.08D, e.m_20189_(), 0.0F, 0.0F);
            level.m_7967_(ring);
        } catch (Exception ignored) {
            EonLog.swallow("EonHeavyPress#ring", ignored);
        }
    }

    private static int featherLevel(LivingEntity e) {
        try {
            // Any failure reading the enchantment level counts as level 0, i.e. no reduction.
            return EnchantmentHelper.m_44836_(Enchantments.f_44967_, e);
        } catch (Exception ignored) {
            EonLog.swallow("EonHeavyPress#1", ignored);
            return 0;
        }
    }

    private static void landFx(LivingEntity e) {
        if (!(e.m_9236_() instanceof ServerLevel level)) return;
        level.m_8767_(ParticleTypes.f_123777_, e.m_20185_(), e.m_20186_() + 0.1D,
                e.m_20189_(), 10, 0.35D, 0.08D, 0.35D, 0.01D);
        level.m_8767_(ParticleTypes.f_235898_, e.m_20185_(), e.m_20186_() + 0.15D,
                e.m_20189_(), 8, 0.4D, 0.1D, 0.4D, 0.02D);
        landBlockDebris(level, e);
    }

    private static void landBlockDebris(ServerLevel level, LivingEntity e) {
        BlockPos pos = e.m_20097_();
        BlockState state = level.m_8055_(pos);
        // If the state at the target's block position passes the m_60795_ test, the block below is
        // used; if that one passes too, no debris is spawned.
        if (state.m_60795_()) {
            pos = pos.m_7495_();
            state = level.m_8055_(pos);
        }
        if (state.m_60795_()) return;
        BlockParticleOption option = new BlockParticleOption(ParticleTypes.f_123794_, state);
        double x = e.m_20185_();
        double y = e.m_20186_() + 0.02D;
        double z = e.m_20189_();
        for (int i = 0; i < LAND_DEBRIS_COUNT; i++) {
            // Each particle starts on a ring of radius 0.22 around the target; the offset
            // arguments carry its direction, with outward speed 0.06 to 0.22 and upward speed 0.26
            // to 0.68.
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0D;
            double out = 0.06D + level.f_46441_.m_188500_() * 0.16D;
            double up = 0.26D + level.f_46441_.m_188500_() * 0.42D;
            level.m_8767_(option, x + Math.cos(angle) * 0.22D, y,
                    z + Math.sin(angle) * 0.22D, 0, Math.cos(angle) * out, up,
                    Math.sin(angle) * out, 1.0D);
        }
    }

    /** 记下 gravity/noPhysics 原值（只记一次），并强制打开重力与碰撞。 */
    private static void arm(LivingEntity e) {
        CompoundTag tag = e.getPersistentData();
        // The original values are backed up only once per arm/disarm cycle, so the repeated calls
        // from the living tick cannot overwrite them with the forced values.
        if (!tag.m_128471_(K_ARMED)) {
            tag.m_128379_(K_ARMED, true);
            tag.m_128379_(K_GRAV, e.m_20068_());
            tag.m_128379_(K_NPH, e.f_19794_);
        }
        if (e.m_20068_()) {
            e.m_20242_(false);
        }
        if (e.f_19794_) {
            e.f_19794_ = false;
        }
    }

    /** 恢复 arm 前的重力/碰撞（无记录则不动）。 */
    private static void disarm(LivingEntity e) {
        CompoundTag tag = e.getPersistentData();
        if (!tag.m_128471_(K_ARMED)) {
            return;
        }
        // Restores the exact values saved by the first arm, then removes all three keys so that
        // the next apply backs them up again.
        e.m_20242_(tag.m_128471_(K_GRAV));
        e.f_19794_ = tag.m_128471_(K_NPH);
        tag.m_128473_(K_ARMED);
        tag.m_128473_(K_GRAV);
        tag.m_128473_(K_NPH);
    }

    /** 挂上移动速度 + 飞行速度减益（玩家用较轻的修饰）。幂等。 */
    private static void refreshModifiers(LivingEntity e) {
        boolean player = e instanceof Player;
        AttributeModifier speedMod = player ? SPEED_PLAYER_MOD : SPEED_MOD;
        AttributeModifier flyMod = player ? FLY_PLAYER_MOD : FLY_MOD;
        AttributeInstance speed = e.m_21051_(Attributes.f_22279_);
        // The contains-check means each refresh adds at most one copy of each modifier, which
        // keeps the once-per-second refresh from stacking.
        if (speed != null && !speed.m_22109_(speedMod)) {
            speed.m_22118_(speedMod);
        }
        AttributeInstance fly = e.m_21051_(Attributes.f_22280_);
        if (fly != null && !fly.m_22109_(flyMod)) {
            fly.m_22118_(flyMod);
        }
    }

    private static void stripModifiers(LivingEntity e) {
        AttributeInstance speed = e.m_21051_(Attributes.f_22279_);
        if (speed != null) {
            // Both the mob and the player variants are removed whatever the entity type, so no
            // modifier is left behind.
            if (speed.m_22109_(SPEED_MOD)) speed.m_22130_(SPEED_MOD);
            if (speed.m_22109_(SPEED_PLAYER_MOD)) speed.m_22130_(SPEED_PLAYER_MOD);
        }
        AttributeInstance fly = e.m_21051_(Attributes.f_22280_);
        if (fly != null) {
            if (fly.m_22109_(FLY_MOD)) fly.m_22130_(FLY_MOD);
            if (fly.m_22109_(FLY_PLAYER_MOD)) fly.m_22130_(FLY_PLAYER_MOD);
        }
    }

    private static void mirrorVisual(LivingEntity e) {
        // 续 2 秒的隐藏视觉效果；每 10 刻补一点粒子
        e.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 40, 0, false, false, false));
        // Particles are spawned only when f_19797_ is a multiple of 10, whether the call comes
        // from apply or from the living tick.
        if (e.f_19797_ % 10 != 0) return;
        if (!(e.m_9236_() instanceof ServerLevel level)) return;
        level.m_8767_(ParticleTypes.f_235898_, e.m_20185_(), e.m_20186_() + 0.08D,
                e.m_20189_(), 2, 0.28D, 0.02D, 0.28D, 0.0D);
    }

    private static void clearLinger(LivingEntity e) {
        CompoundTag tag = e.getPersistentData();
        // The peak is removed too, so that a later apply starts a fresh drop instead of reusing
        // the old one.
        tag.m_128473_(K_LINGER);
        tag.m_128473_(K_PEAK);
        tag.m_128473_("EonHeavyPressLingerEnd");
    }
}
