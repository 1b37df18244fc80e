/*
 * Drives a large void monster entirely from its server-side tick. Each tick picks exactly one
 * branch, in priority order: a pending death blast, the death countdown, an in-flight leap,
 * fleeing toward darkness, the ground fuse, or normal targeting with roar, fuse start, spacing and
 * hopping. Synced data flags carry phase invulnerability, fuse, death and charged state, and the
 * GeckoLib predicate reads them to choose animations. Lethal damage, die calls and most removal
 * reasons are all turned into a 60-tick death countdown that ends in a stronger blast. Roar marks
 * are held as weak references in a list and detonate later as small blasts, and every blast is
 * scaled by the charged multiplier and a light-based reduction.
 */
package com.weldelio.entity;

import com.weldelio.EchoConfig;
import com.weldelio.block.JiranVeinBlock;
import com.weldelio.combat.DynamicDamageCap;
import com.weldelio.combat.EonPhaseDodgeFx;
import com.weldelio.combat.RadianceDamage;
import com.weldelio.combat.TrueDamage;
import com.weldelio.combat.VoidBlockBreaker;
import com.weldelio.combat.VoidCreature;
import com.weldelio.combat.VoidInfection;
import com.weldelio.combat.VoidTier;
import com.weldelio.effect.FuryBuff;
import com.weldelio.entity.ai.SeekDarknessGoal;
import com.weldelio.entity.ai.SeekLightGoal;
import com.weldelio.registry.ModBlockTags;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * 巨型杰兰苦力怕 (Giant Jiran Creeper)。
 *
 * <p>苦力怕 lineage 的 void 变体。AI：与目标保持距离 → 吼叫标记周围目标 / 引信后飞身起跳 → 落地或接近目标时爆炸。
 *
 * <p>爆炸：
 * <ul>
 *   <li>引信 30 tick 后起跳，飞行途中挖穿路径上的方块。</li>
 *   <li>落地、下落到停止高度、空中接近目标或超时即爆炸：范围物理伤害 + 真伤 + 虚极侵蚀，按光照折减。</li>
 *   <li>致死时进入死亡引信，倒计时结束后更猛的死亡自炸。</li>
 * </ul>
 */
public class GiantJiranCreeper extends Monster implements VoidCreature, VoidBlockBreaker, GeoEntity {

    /** 本实体的破坏者标记常量。 */
    public static final String EON_C101_BREAKER = "EONC177BREAKER";

    // ---------------- 参数 ----------------
    /** 与目标距离近于此时后撤。 */
    private static final double KEEP_NEAR = 11.0;
    /** 远于此时开始追击。 */
    private static final double KEEP_FAR = 13.0;
    /** 当 <= 此距时启动引信起跳。 */
    private static final double TRIGGER_RANGE = 16.0;
    /** 起跳前引信 (30 tick)。 */
    private static final int FUSE_TICKS = 30;
    /** 死亡炸弹前摇 (60 tick)：免疫一切伤害/死亡，倒计时结束自炸。 */
    private static final int DEATH_FUSE_TICKS = 60;
    /** 起跳技能冷却基础值 (180 tick，按光照倍率调整)。 */
    private static final int SKILL_CD = 180;
    /** 吼叫 skill 冷却 (200 tick)。 */
    private static final int ROAR_CD = 200;
    /** 吼叫触发范围 (16 格)。 */
    private static final int ROAR_RANGE = 16;
    /**
     * Each roar mark starts at 100 and loses one per server tick; at 75, 50 and 25 remaining it
     * plays a quieter warning sound, and at 0 it detonates.
     */
    private static final int ROAR_FUSE_TICKS = 100; // 5 秒延迟后自爆
    /**
     * Base physical damage of a roar-mark blast before multipliers; at light 10 the light factor
     * is 0.7, giving 5.6, or 10.08 when charged (×1.8).
     */
    private static final float ROAR_FUSE_DAMAGE = 8.0F; // 4 心物理
    private static final float ROAR_FUSE_TRUE = 1.0F; // 0.5 心真实
    /**
     * Sphere radius of a roar-mark blast; eonSmallBlast multiplies it by 1.8 when charged, so 7.2
     * blocks.
     */
    private static final double ROAR_FUSE_RADIUS = 4.0;
    /**
     * Compared with >=, so a marked entity standing at light 12 or brighter takes nothing when its
     * mark runs out.
     */
    private static final int ROAR_FUSE_LIGHT = 12; // 过亮则自炸哑火

    /** 爆炸效果治疗量 (巨型)。 */
    private static final float EXPLOSION_HEAL = 6.0F;
    /** 落地自然爆：破坏方块半径 ~3 格球。 */
    private static final float BOOM_BREAK_RADIUS = 3.0F;
    /** 落地自然爆：伤害半径 6.6 格（远大于破坏半径）。 */
    private static final float BOOM_DAMAGE_RADIUS = 6.6F;
    /** 距中心 0 格的物理伤害（光照折减前）。 */
    private static final float BOOM_MAX_PHYS = 50.0F;
    /** 距中心 0 格的真伤（光照折减前）。 */
    private static final float BOOM_MAX_TRUE = 10.0F;
    /** 死亡自炸更猛：略大的破坏 + 伤害半径与数值。 */
    private static final float DEATH_BREAK_RADIUS = 4.0F;
    /**
     * Death-blast values replace the BOOM_ ones whenever eonBoom is called with death set to true.
     */
    private static final float DEATH_DAMAGE_RADIUS = 8.8F;
    private static final float DEATH_MAX_PHYS = 100.0F;
    private static final float DEATH_MAX_TRUE = 20.0F;
    /** 自爆施加虚极侵蚀的层数与时长（更猛更持久）。 */
    private static final int INF_LEVEL = 2;
    /**
     * Duration passed with INF_LEVEL to VoidInfection.apply for every victim of a leap or death
     * blast; roar-mark blasts use their own level 1 for 200 ticks.
     */
    private static final int INF_TICKS = 600;
    /** 起跳挖道的方块硬度上限。iron_block (硬度 5) 被排除。 */
    private static final float CARVE_MAX_HARDNESS = 3.0F;
    /** tryBreakBlock 可破坏的硬度上限（须小于此值）。 */
    private static final float BREAK_MAX_HARDNESS = 0.05F;
    /** 每 tick 挖一次经过的方块。 */
    private static final int CARVE_INTERVAL = 1;

    // -------- 光线削弱 (爆炸杀伤按光线折减，最低 40% 功效) --------
    private static final float EXPL_LIGHT_PENALTY = 0.03F;
    /**
     * With 3% per level the 0.4 floor only takes over above light 20; at light 15 the multiplier
     * is still 1 - 15 × 0.03 = 0.55.
     */
    private static final float EXPL_LIGHT_MIN = 0.4F;

    // -------- 起跳 / 清重叠 / 落地级停 --------
    private static final double LEAP_H_MULT = 1.0;   // 起跳水平倍率
    /**
     * Scales the vertical leap speed after the curve in eonStartLeap; a same-level leap gets 0.62
     * × 1.3 = 0.806.
     */
    private static final double LEAP_V_MULT = 1.3;  // 起跳竖直倍率
    private static final double AIR_BURST_TRIGGER_Y = 6.0;

    // -------- 空中距离自爆 --------
    private static final double AIR_BURST_DIST = 4.0;
    /**
     * Armed as 8 and decremented on the same tick, so the blast fires on the seventh tick after
     * the target first comes within 4 blocks.
     */
    private static final int AIR_BURST_FUSE = 8;
    private static final double CLOSE_NO_JUMP_DIST = 5.0;

    // -------- 雷击充能强化 --------
    private static final float CHARGED_BOOM_MUL = 1.8F; // 爆炸伤害/范围/真伤 +80%
    /**
     * Fixed modifier identity so eonTickChargedInit can test whether the charged speed bonus is
     * already attached and add it only once.
     */
    private static final UUID CHARGED_SPEED_UUID = UUID.fromString("a3a3a3a3-0021-0021-0021-000000000021");

    // -------- AI + 移动 --------
    private static final UUID SPEED_LIGHT_MODIFIER = UUID.fromString("a3a3a3a3-0018-0018-0018-000000000018");
    private static final UUID ATTACK_LIGHT_MODIFIER = UUID.fromString("a3a3a3a3-0019-0019-0019-000000000019");

    /**
     * Synced count of phase-invulnerability ticks; the setter clamps it at 0 and the fuse and leap
     * ticks keep writing 20 into it.
     */
    private static final EntityDataAccessor<Integer> DATA_PHASE =
            SynchedEntityData.m_135353_(GiantJiranCreeper.class, EntityDataSerializers.f_135028_);
    /**
     * True during both the ground fuse and the leap, and cleared by eonBoom, startDeathFuse or an
     * aborted fuse; the animation predicate plays BOOM while it is set.
     */
    private static final EntityDataAccessor<Boolean> DATA_FUSE =
            SynchedEntityData.m_135353_(GiantJiranCreeper.class, EntityDataSerializers.f_135035_);
    /**
     * Set by startDeathFuse and never cleared in this class; the tick uses it together with
     * deathFuse to fire a death blast that has not yet happened.
     */
    private static final EntityDataAccessor<Boolean> DATA_DEATH =
            SynchedEntityData.m_135353_(GiantJiranCreeper.class, EntityDataSerializers.f_135035_);
    /**
     * Synced charged flag, mirrored into the persistent key EonCharged115 so the state returns
     * after the entity is reloaded.
     */
    private static final EntityDataAccessor<Boolean> DATA_CHARGED115 =
            SynchedEntityData.m_135353_(GiantJiranCreeper.class, EntityDataSerializers.f_135035_);

    /**
     * GeckoLib animation state for this entity, handed out by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache animCache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Ground fuse countdown; above 0 only while the 30-tick pre-leap fuse runs, and reset to 0 by
     * leap start, boom, dark flee and the death fuse.
     */
    private int fuseTicks = 0;
    /**
     * True from eonStartLeap until eonBoom or startDeathFuse; it also gates block passing in
     * eonUpdatePass.
     */
    private boolean leaping = false;
    /**
     * Ticks since takeoff: landing counts only after 4, the proximity check starts after 2, and
     * more than 140 forces the blast.
     */
    private int leapTicks = 0;
    /**
     * Death countdown, set to 60 by startDeathFuse; while above 0 all damage is refused and
     * removal is blocked.
     */
    private int deathFuse = 0;
    /**
     * Starts at 0, so a fuse can start as soon as a target is within 16 blocks; it only counts
     * down in the normal AI branch.
     */
    private int skillCd = 0;
    /** 吼叫冷却倒计时。 */
    private int roarCd = 100;

    /**
     * Server tick counter used for the 20-tick light refresh, the 4-tick movement throttles and
     * death particles every 6 ticks.
     */
    private int aiTick = 0;
    /**
     * Starts at -1, which no light level equals, so the first refresh always applies the
     * modifiers.
     */
    private int cachedLight = -1;
    /** 吼叫标记的待爆目标（上限 64）。 */
    private final List<RoarFuse> roarFuses = new ArrayList<>();

    /** 本次起跳的落地停止高度 Y。 */
    private double eonLandStopY = -1.0;
    /** 起跳时已高于停止高度才启用（避免起跳瞬间即停）。 */
    private boolean eonLandStopArmed = false;
    /** 本次起跳是否启用空中距离自爆。 */
    private boolean eonAirBurst = false;
    /** 空中自爆引信 tick (-1 未启, >=0 倒计时)。 */
    private int airFuse = -1;

    /** 死亡爆炸只触发一次 + 日志计数。 */
    private boolean eonDeathBoomDone = false;
    /**
     * Static and shared by every instance and by all death, removal and fuse-start messages, so
     * together they print at most 8 lines per loaded class.
     */
    private static int deathLogs = 0;
    /**
     * Static cap of 12 messages for proximity countdowns across all instances.
     */
    private static int airBurstLogs = 0;

    /** 躲避人群 / 低血量逃向黑暗 —— 阈值。 */
    private static final double AVOID_SCAN = 20.0;       // 人群扫描外圆
    private static final double AVOID_SINGLE = 12.0;     // 单目标威胁内圆
    /**
     * Two-threat range; with three or more threats a fixed 16 is used instead.
     */
    private static final double AVOID_MULTI = 15.0;      // 两目标威胁内圆
    private static final double AVOID_STEP = 8.0;        // 每次躲避导航推进距离
    /**
     * Low-health fraction; with the base max health of 70 the dark flee needs health below 35.
     */
    private static final float DARK_HP = 0.5F;           // 低血阈值 (50%)
    /** 光照高于 DARK_ENTER 进入逃暗，低于 DARK_EXIT 退出。 */
    private static final int DARK_ENTER = 12;
    /**
     * Also the ceiling for eonFindDark: only cells with light below 8 are accepted as hiding
     * spots.
     */
    private static final int DARK_EXIT = 8;

    public GiantJiranCreeper(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    /**
     * Base attribute values for the entity type; the f_22279_ value of 0.35 is the one that the
     * charged bonus and the light penalty modify, and f_22281_ starts at 0 before its light
     * penalty.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 70.0)
                .m_22268_(Attributes.f_22284_, 8.0)
                .m_22268_(Attributes.f_22281_, 0.0)
                .m_22268_(Attributes.f_22279_, 0.35)
                .m_22268_(Attributes.f_22278_, 0.6)
                .m_22268_(Attributes.f_22277_, 48.0)
                // 阶梯式上坡：1.4 格无需跳跃。
                .m_22268_(ForgeMod.STEP_HEIGHT_ADDITION.get(), 1.4);
    }

    /**
     * Removal goes through two vetoes: eonGuardRemove first, then
     * DynamicDamageCap.aegisBlockRemove, and super runs only if both return false; f_19794_ is
     * cleared first, the same flag eonUpdatePass sets while passing void blocks.
     */
    @Override
    public void m_142687_(Entity.RemovalReason eonReason) {
        this.f_19794_ = false;
        if (eonGuardRemove(eonReason)) return;
        if (DynamicDamageCap.aegisBlockRemove(this, eonReason)) return;
        super.m_142687_(eonReason);
    }

    /** 和平后门开启时排除。 */
    @Override
    public boolean m_8028_() {
        return super.m_8028_()
                && !EchoConfig.PEACEFUL_BACKDOOR.get();
    }

    /** 不在阳光下燃烧。 */
    @Override
    protected boolean m_21527_() { return false; }

    @Override
    public VoidTier getVoidTier() {
        // The tier supplies the light threshold for SeekDarknessGoal, the dodge chance and dodge
        // invulnerability, the leap cooldown multiplier and the light penalty levels used in this
        // class.
        return VoidTier.ASCENDED;
    }

    // -------- 相位无敌 --------

    @Override
    protected void m_8097_() {
        // Registers the synced values with their defaults: phase 0 and all three flags false; the
        // getters and setters read and write these keys.
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_PHASE, 0);
        this.f_19804_.m_135372_(DATA_FUSE, false);
        this.f_19804_.m_135372_(DATA_DEATH, false);
        this.f_19804_.m_135372_(DATA_CHARGED115, false);
    }

    @Override
    public int getPhaseInvulnTicksRemaining() { return this.f_19804_.m_135370_(DATA_PHASE); }

    /**
     * Negative values are stored as 0, so callers may subtract freely.
     */
    @Override
    public void setPhaseInvulnTicksRemaining(int ticks) { this.f_19804_.m_135381_(DATA_PHASE, Math.max(0, ticks)); }

    /** 客户端动画选择用：是否处于引信/起跳阶段。 */
    public boolean eonFuse() { return this.f_19804_.m_135370_(DATA_FUSE); }

    /** 客户端动画选择用：是否处于死亡炸弹阶段。 */
    public boolean eonDeath() { return this.f_19804_.m_135370_(DATA_DEATH); }

    /**
     * Only movement goals are registered here; targeting, roar, fuse and leap are driven by the
     * tick code in m_8119_ instead.
     */
    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(5, new SeekDarknessGoal(this, 1.0, getVoidTier().getLightThreshold(), false));
        this.f_21345_.m_25352_(6, new SeekLightGoal(this, 1.0, 0.05F));
        this.f_21345_.m_25352_(7, new WaterAvoidingRandomStrollGoal(this, 0.8));
    }

    @Override
    public void m_8119_() {
        // Runs super first, then returns at once on the client, so all of the state below changes
        // only on the server and reaches clients through the synced flags.
        super.m_8119_();
        if (this.m_9236_().m_5776_()) return;

        // These four steps run every server tick before any branch, so phase invulnerability,
        // charge sync and roar marks keep advancing even during a leap or the death countdown.
        tickPhaseInvuln();
        eonTickChargedInit();
        aiTick++;
        tickRoarFuses();

        // aiTick is incremented before this check, so the first light refresh happens on tick 20.
        if (aiTick % 20 == 0) {
            eonUpdateLight();
        }

        // 死亡标记已设但引信已耗尽：直接自炸。
        if (this.f_19804_.m_135370_(DATA_DEATH) && deathFuse <= 0 && !eonDeathBoomDone) {
            // eonBoom(true) sets eonDeathBoomDone, so this branch can fire at most once.
            eonBoom(true);
            return;
        }
        if (deathFuse > 0) {
            tickDeath();
            return;
        }
        if (leaping) {
            tickFuseLeap();
            return;
        }
        // -------- 低血+亮 → 逃向最近黑暗 --------
        if (eonDarkMode()) {
            // Dark flee cancels a running ground fuse and drops the target, so fleeing interrupts
            // the fuse but not a leap that has already started.
            if (fuseTicks > 0) { fuseTicks = 0; this.f_19804_.m_135381_(DATA_FUSE, false); }
            if (this.m_5448_() != null) this.m_6710_(null);
            eonTickDark();
            return;
        }
        // The fuse advances only here, after the dark-flee check, and skips the cooldowns below,
        // so roar and skill cooldowns pause while it runs.
        if (fuseTicks > 0) {
            tickFuse();
            return;
        }

        // Cooldowns count down only in this normal branch; a leap, the death countdown or a dark
        // flee freezes them.
        if (skillCd > 0) skillCd--;
        if (roarCd > 0) roarCd--;
        eonUpdateTarget();
        LivingEntity target = this.m_5448_();
        if (target == null) return;

        // Straight-line distance; the roar is checked first, so when both cooldowns are ready
        // inside 16 blocks the roar goes first and the fuse waits at least one more tick.
        double d = Math.sqrt(this.m_20280_(target));
        if (roarCd <= 0 && !eonRoarBlocked() && d <= ROAR_RANGE) {
            // Resets from the 200-tick base through FuryBuff.cd before roaring.
            roarCd = FuryBuff.cd(this, ROAR_CD);
            eonRoar();
            return;
        }
        // TRIGGER_RANGE is 16 while KEEP_FAR is 13, so with the skill ready any target within 16
        // blocks starts the fuse, including one the spacing logic keeps at 11 to 13 blocks.
        if (skillCd <= 0 && d <= TRIGGER_RANGE) {
            eonStartFuse(target);
            return;
        }

        // Spacing and the wall hop both run on the same tick; each has its own guards.
        eonKeepDistance(target);
        eonHop(target);
    }

    // -------- 雷击充能强化 --------
    @Override
    public void m_8038_(ServerLevel level115, LightningBolt bolt115) {
        // Calls super first, then marks the creeper charged, which also persists the flag.
        super.m_8038_(level115, bolt115);
        eonSetCharged(true);
    }

    public boolean eonCharged() { return this.f_19804_.m_135370_(DATA_CHARGED115); }

    /**
     * Does nothing when the value is unchanged; passing false clears only the synced flag and
     * leaves the persistent key, so eonTickChargedInit switches it back on the next server tick.
     */
    public void eonSetCharged(boolean v115) {
        if (v115 == this.f_19804_.m_135370_(DATA_CHARGED115)) return;
        this.f_19804_.m_135381_(DATA_CHARGED115, v115);
        if (v115 && !this.m_9236_().m_5776_()) {
            // 充能状态写入持久数据，重载后恢复。
            this.getPersistentData().m_128379_("EonCharged115", true);
        }
    }

    /** 首次 tick 掷 2% 天生充能；持久数据与同步状态互相恢复；充能时附加移速加成。 */
    private void eonTickChargedInit() {
        // The EonChargedRolled115 key makes the 2% roll happen once per entity, and the key stays
        // in persistent data for later loads.
        if (this.m_9236_().m_5776_()) return;
        CompoundTag pd115 = this.getPersistentData();
        if (!pd115.m_128471_("EonChargedRolled115")) {
            pd115.m_128379_("EonChargedRolled115", true);
            if (this.m_217043_().m_188501_() < 0.02F) eonSetCharged(true);
        }
        // Two-way sync: a persistent flag restores the synced one after loading, and a synced flag
        // set elsewhere is written back to persistent data.
        if (pd115.m_128471_("EonCharged115") && !eonCharged()) { eonSetCharged(true); }
        if (eonCharged() && !pd115.m_128471_("EonCharged115")) {
            pd115.m_128379_("EonCharged115", true); }
        if (eonCharged()) {
            AttributeInstance sp115 = this.m_21051_(Attributes.f_22279_);
            // Adds the +10% MULTIPLY_TOTAL speed bonus only if it is absent, so a base speed of
            // 0.35 becomes 0.385 before other modifiers.
            if (sp115 != null && sp115.m_22111_(CHARGED_SPEED_UUID) == null) {
                sp115.m_22118_(new AttributeModifier(
                        CHARGED_SPEED_UUID, "eon_charged_speed", 0.10,
                        AttributeModifier.Operation.MULTIPLY_TOTAL));
            }
        }
    }

    private void eonUpdateTarget() {
        LivingEntity cur = this.m_5448_();
        // A target that is dead or more than 48 blocks away (compared squared, 2304) is dropped,
        // and a new one is searched for on the same tick.
        if (cur != null && (!cur.m_6084_() || this.m_20280_(cur) > 48.0 * 48.0)) {
            this.m_6710_(null);
            cur = null;
        }
        if (cur != null) return;
        // 16 格内无需视线；否则 48 格内需视线。
        LivingEntity near = eonFindTarget(16.0, false);
        if (near != null) {
            this.m_6710_(near);
            return;
        }
        LivingEntity far = eonFindTarget(48.0, true);
        if (far != null) this.m_6710_(far);
    }

    private LivingEntity eonFindTarget(double radius, boolean requireLos) {
        // The area is the hitbox inflated by radius on each side, a cube rather than a sphere;
        // void creatures and creative or spectator players are excluded.
        List<LivingEntity> list = this.m_9236_().m_6443_(LivingEntity.class,
                this.m_20191_().m_82400_(radius),
                e -> e.m_6084_() && e != this && !VoidCreature.isVoid(e)
                        && !(e instanceof Player p && (p.m_7500_() || p.m_5833_()))
                        && (!requireLos || this.m_142582_(e)));
        LivingEntity best = null;
        double bestD = Double.MAX_VALUE;
        // Keeps the smallest squared distance; on a tie the first entity in the list wins.
        for (LivingEntity e : list) {
            double d = this.m_20280_(e);
            if (d < bestD) { bestD = d; best = e; }
        }
        return best;
    }

    // ================= 躲避人群 / 低血逃向黑暗 =================

    /** 逃向黑暗的状态与搜索节流。 */
    private boolean eonDarking = false;
    private int eonDarkScan = 0;
    private BlockPos eonDarkTarget = null;
    private static int eonDarkLogs = 0;
    private static int eonAvoidLogs = 0;

    /**
     * 人群躲避。20 格内威胁实体 (玩家 / 以本实体为目标的生物)：1 个近于 12、2 个近于 15、3 个以上近于 16 时逃离。
     * @return 是否启用了躲避 (调用方跳过寻常追击逻辑)
     */
    private boolean eonAvoidCrowd() {
        // eonKeepDistance already only calls on ticks divisible by 4, so this check passes
        // whenever it is reached from there.
        if (aiTick % 4 != 0) return false; // 节流: 每秒 5 次
        List<LivingEntity> threats = eonThreats();
        if (threats.isEmpty()) return false;
        double nearest = Double.MAX_VALUE;
        // Only the distance to the closest threat is compared with the thresholds below.
        for (LivingEntity t121a : threats) nearest = Math.min(nearest, Math.sqrt(this.m_20280_(t121a)));
        boolean go = false;
        if (threats.size() == 1 && nearest < AVOID_SINGLE) go = true;
        if (threats.size() == 2 && nearest < AVOID_MULTI) go = true;
        // Three or more threats use a fixed 16 blocks rather than a named constant.
        if (threats.size() >= 3 && nearest < 16.0) go = true;

        if (!go) return false;
        // 逃向最大空扇区 (2+ 目标) 或 反向 (1 目标)。
        double ex = 0, ez = 0;
        if (threats.size() == 1) {
            LivingEntity t121b = threats.get(0);
            ex = this.m_20185_() - t121b.m_20185_();
            ez = this.m_20189_() - t121b.m_20189_();
        } else {
            // 目标方位角之间最大空扇区的平分线 = 逃向。
            double[] ang = new double[threats.size()];
            for (int i121 = 0; i121 < threats.size(); i121++) {
                LivingEntity t121c = threats.get(i121);
                ang[i121] = Math.atan2(t121c.m_20189_() - this.m_20189_(), t121c.m_20185_() - this.m_20185_());
            }
            Arrays.sort(ang);
            double bestGap = -1, bestMid = 0;
            for (int j = 0; j < ang.length; j++) {
                double a0121 = ang[j];
                // The last angle pairs with the first plus 2π so the gap that wraps around is also
                // considered.
                double a1121 = (j + 1 < ang.length) ? ang[j + 1] : ang[0] + Math.PI * 2;
                double gap = a1121 - a0121;
                if (gap > bestGap) { bestGap = gap; bestMid = a0121 + gap * 0.5; }
            }
            ex = Math.cos(bestMid);
            ez = Math.sin(bestMid);
        }
        double len121 = Math.sqrt(ex * ex + ez * ez);
        // A single threat at exactly the same x and z gives no direction, so the avoidance is
        // skipped.
        if (len121 < 1.0E-3) return false;
        ex /= len121; ez /= len121;

        if (eonAvoidLogs < 8) { eonAvoidLogs++; System.out.println("[EoN-C121] crowd avoid engaged n=" + threats.size()); }
        // Moves toward a point 8 blocks along the flee direction at the current Y, at speed 1.25.
        this.m_21573_().m_26519_(this.m_20185_() + ex * AVOID_STEP, this.m_20186_(), this.m_20189_() + ez * AVOID_STEP, 1.25);
        return true;
    }

    /** 20 格内威胁: 非创造/旁观玩家 + 以本实体为目标的生物。 */
    private List<LivingEntity> eonThreats() {
        // Players count as threats unless in creative or spectator mode; other mobs count only
        // while they target this creeper; the scan is a cube of 20 blocks around the hitbox.
        List<LivingEntity> out121 = new ArrayList<>();
        for (LivingEntity le121 : this.m_9236_().m_45976_(LivingEntity.class, this.m_20191_().m_82400_(AVOID_SCAN))) {
            if (le121 == this || !le121.m_6084_() || VoidCreature.isVoid(le121)) continue;
            if (le121 instanceof Player p121) { if (!p121.m_7500_() && !p121.m_5833_()) out121.add(le121); continue; }
            if (le121 instanceof Mob m && m.m_5448_() == this) out121.add(le121);
        }
        return out121;
    }

    /**
     * 低血+亮 → 逃向黑暗。HP<50% + light>12 进入 (滞回退出 light<8)。
     * @return 是否处于逃向黑暗模式
     */
    private boolean eonDarkMode() {
        // Hysteresis example with max health 70: health 30 at light 13 enters the mode; it then
        // holds at light 10 and ends once health reaches 35 or light drops below 8.
        float hp121 = this.m_21223_();
        float max121 = this.m_21233_();
        boolean low = hp121 < max121 * DARK_HP;
        int light121 = VoidTier.ambientLight(this);
        if (eonDarking) {
            // 滞回退出: 血量回到阈值上或已回到黑暗立即结束。
            if (!low || light121 < DARK_EXIT) { eonDarking = false; return false; }
            return true;
        }
        if (low && light121 > DARK_ENTER) {
            eonDarking = true;
            if (eonDarkLogs < 8) { eonDarkLogs++; System.out.println("[EoN-C121] low-hp dark flee engaged light=" + light121); }
            return true;
        }
        return false;
    }

    /** 逃向黑暗 —— 节流搜索最近黑暗块 + 导航走向。 */
    private void eonTickDark() {
        // eonDarkScan starts at 0, so the first call searches at once; after that a search runs
        // every 30 ticks or whenever no spot is stored.
        eonDarkScan--;
        if (eonDarkScan <= 0 || eonDarkTarget == null) { eonDarkScan = 30; eonDarkTarget = eonFindDark(); }
        BlockPos tgt121 = eonDarkTarget;
        if (tgt121 == null) return;
        // A squared distance of 4 or less means within 2 blocks; clearing the spot makes the next
        // tick search again.
        if (this.m_20183_().m_123331_(tgt121) <= 4.0) { eonDarkTarget = null; return; }
        this.m_21573_().m_26519_(tgt121.m_123341_() + 0.5, tgt121.m_123342_(), tgt121.m_123343_() + 0.5, 1.2);
    }

    /**
     * 最近暗 BlockPos 搜索 (24 格半径, 垂直 8)。条件：两格空气 + 下方实心支撑 + 光照等级 < 8。
     */
    private BlockPos eonFindDark() {
        // Each search checks 17 layers of a disc of radius 24, about 1,800 columns, so roughly
        // 30,000 positions.
        BlockPos origin = this.m_20183_();
        BlockPos.MutableBlockPos mp = new BlockPos.MutableBlockPos();
        BlockPos best121 = null; double bestD121 = Double.MAX_VALUE;
        int hr = 24, vr = 8;
        for (int dy121 = -vr; dy121 <= vr; dy121++) {
            for (int dx121 = -hr; dx121 <= hr; dx121++) {
                for (int dz121 = -hr; dz121 <= hr; dz121++) {
                    if (dx121 * dx121 + dz121 * dz121 > hr * hr) continue;
                    mp.m_122178_(origin.m_123341_() + dx121, origin.m_123342_() + dy121, origin.m_123343_() + dz121);
                    BlockState st121 = this.m_9236_().m_8055_(mp);
                    // Both the cell and the one above must be air, leaving two blocks of standing
                    // room.
                    if (!st121.m_60795_() || !this.m_9236_().m_8055_(mp.m_7494_()).m_60795_()) continue;
                    BlockPos below121 = mp.m_7495_();
                    if (this.m_9236_().m_8055_(below121).m_60812_(this.m_9236_(), below121).m_83281_()) continue; // 需要下方实心支撑
                    // The level's value at the cell, read through m_46803_, must be below
                    // DARK_EXIT.
                    int l = this.m_9236_().m_46803_(mp);
                    if (l >= DARK_EXIT) continue; // 仅深暗
                    // Squared distance to the cell centre; a strict comparison keeps the first
                    // position found, and because dy runs upward from −8 the lower layers win
                    // ties.
                    double d121 = this.m_20275_(mp.m_123341_() + 0.5, mp.m_123342_() + 0.5, mp.m_123343_() + 0.5);
                    // mp is reused on every step. The best position is stored through m_7949_
                    // rather than keeping the cursor itself.
                    if (d121 < bestD121) { bestD121 = d121; best121 = mp.m_7949_(); }
                }
            }
        }
        return best121;
    }

    private void eonKeepDistance(LivingEntity target) {
        // Runs one tick in four, so navigation is reissued at most five times per second.
        if (aiTick % 4 != 0) return; // 节流。
        // 周身有威胁 → 躲避人群优先。
        if (eonAvoidCrowd()) return;
        double d = Math.sqrt(this.m_20280_(target));
        // Between 11 and 13 blocks nothing is issued and the current path is left as is, which
        // keeps the creeper from switching between chase and retreat.
        if (d > KEEP_FAR) {
            this.m_21573_().m_5624_(target, 1.0);
        } else if (d < KEEP_NEAR) {
            // 太近了拉开。
            eonRetreat(target);
        }
    }

    private void eonRetreat(LivingEntity target) {
        // Uses only the horizontal parts of the away vector and aims 8 blocks out at the current
        // Y; identical positions give no direction, so it returns.
        Vec3 away = this.m_20182_().m_82546_(target.m_20182_());
        double len = away.m_82553_();
        if (len < 1.0e-3) return;
        Vec3 dest = this.m_20182_().m_82520_(away.f_82479_ / len * 8.0, 0, away.f_82481_ / len * 8.0);
        this.m_21573_().m_26519_(dest.f_82479_, this.m_20186_(), dest.f_82481_, 1.2);
    }

    /**
     * 贴墙小跳：在地面、水平碰撞且目标位于更高处时原地小跳；目标在同层则不跳。
     */
    private void eonHop(LivingEntity target) {
        if (!this.m_20096_()) return;
        if (!this.f_19862_) return; // 贴着墙/台阶才跳
        if (target.m_20186_() <= this.m_20186_() + 0.5) return; // 同层: 禁跳
        // Keeps the horizontal motion and sets vertical speed to 0.45, then marks f_19812_, as the
        // leap and blast code also do after changing velocity.
        Vec3 dm = this.m_20184_();
        this.m_20334_(dm.f_82479_, 0.45, dm.f_82481_);
        this.f_19812_ = true;
    }

    /**
     * 吼叫是否被阻止 —— 引信/起跳/死亡引信中不可用。
     */
    public boolean eonRoarBlocked() {
        // Public and checked both by the tick and inside eonRoar, so a roar can't start during the
        // ground fuse, a leap or the death countdown.
        return fuseTicks > 0 || leaping || deathFuse > 0;
    }

    /**
     * 吼叫 —— 对 16 格内每个可伤目标标记 100 tick 预警；到点且目标所在光照 < 12 时
     * 在其位置引发小爆炸 (8 物理 + 1 真伤 + 1 层虚极侵蚀)。
     */
    private void eonRoar() {
        if (eonRoarBlocked()) return;
        this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(),
                SoundEvents.f_12363_, this.m_5720_(), 1.4F, 0.6F);
        if (this.m_9236_() instanceof ServerLevel sl) {
            // Particles are spawned only through a ServerLevel; the sound above is issued either
            // way.
            sl.m_8767_(ParticleTypes.f_235902_, this.m_20185_(), this.m_20188_(), this.m_20189_(), 1, 0.0, 0.0, 0.0, 0.0);
            sl.m_8767_(ParticleTypes.f_235898_, this.m_20185_(), this.m_20186_() + 1.2, this.m_20189_(), 30, 1.4, 0.9, 1.4, 0.06);
        }
        // 仅 16 格内生成预警目标。
        for (LivingEntity le : this.m_9236_().m_45976_(LivingEntity.class,
                this.m_20191_().m_82400_(ROAR_RANGE))) {
            // Marks are placed on every living, non-void entity in a 16-block cube, skipping
            // creative and spectator players.
            if (le == this || !le.m_6084_() || VoidCreature.isVoid(le)) continue;
            if (le instanceof Player p100 && (p100.m_7500_() || p100.m_5833_())) continue;
            // 预警列表上限 64。
            if (roarFuses.size() >= 64) break;
            roarFuses.add(new RoarFuse(le, ROAR_FUSE_TICKS));
            this.m_9236_().m_6263_(null, le.m_20185_(), le.m_20186_() + 0.5, le.m_20189_(),
                    SoundEvents.f_12512_, SoundSource.HOSTILE, 0.8F, 1.0F);
        }
    }

    /** 每 tick 推进吼叫预警目标倒计时，到点则在目标处引爆小爆炸。 */
    private void tickRoarFuses() {
        if (roarFuses.isEmpty()) return;
        // An explicit iterator is used so entries can be removed while the list is walked.
        Iterator<RoarFuse> it = roarFuses.iterator();
        while (it.hasNext()) {
            RoarFuse rt = it.next();
            LivingEntity le = rt.ref.get();
            // A collected, dead, or other-level entity is dropped without a blast.
            if (le == null || !le.m_6084_() || le.m_9236_() != this.m_9236_()) { it.remove(); continue; }
            rt.ticks--;
            if (rt.ticks <= 0) {
                it.remove();
                // 引爆时虚极生物 / 创造旁观 / 高光线 免疫。
                if (VoidCreature.isVoid(le)) continue;
                if (le instanceof Player p100 && (p100.m_7500_() || p100.m_5833_())) continue;
                if (VoidTier.ambientLight(le) >= ROAR_FUSE_LIGHT) continue;
                // The blast is centred 0.2 above the marked entity's feet.
                eonSmallBlast(le.m_20185_(), le.m_20186_() + 0.2, le.m_20189_());
            } else if (rt.ticks % 25 == 0) {
                this.m_9236_().m_6263_(null, le.m_20185_(), le.m_20186_() + 0.5, le.m_20189_(),
                        SoundEvents.f_12512_, SoundSource.HOSTILE, 0.35F, 1.4F);
            }
        }
    }

    /** 预警目标的延迟引爆：小量物攻 + 真伤 + 轻虚极侵蚀 + 粒子。 */
    private void eonSmallBlast(double cx, double cy, double cz) {
        // -------- 雷充能: 范围 + 伤害同步 +80% --------
        float sbChargedMul = eonCharged() ? CHARGED_BOOM_MUL : 1.0F;
        // Candidates come from a cube of the radius, and the squared-distance check below trims
        // them to a sphere.
        double sbRadius = ROAR_FUSE_RADIUS * sbChargedMul;
        AABB box = new AABB(cx - sbRadius, cy - sbRadius, cz - sbRadius,
                cx + sbRadius, cy + sbRadius, cz + sbRadius);
        for (LivingEntity le : this.m_9236_().m_45976_(LivingEntity.class, box)) {
            if (le.m_20275_(cx, cy, cz) > sbRadius * sbRadius) continue;
            // 同类不受伤，改为回血。
            if (le instanceof GiantJiranCreeper) {
                le.m_5634_(EXPLOSION_HEAL);
                continue;
            }
            if (VoidCreature.isVoid(le)) continue;
            // f_19802_ is reset to 0 before each hit, as it also is in eonBoom.
            le.f_19802_ = 0;
            // 光线削弱 -- 每级亮度折减 3% 爆炸伤害。
            int sbLight = VoidTier.ambientLight(le);
            // Light is read at each victim; at light 5 the factor is 0.85, giving 6.8 physical and
            // 0.85 true damage when not charged.
            float sbMul = 1.0F - sbLight * EXPL_LIGHT_PENALTY;
            if (sbMul < EXPL_LIGHT_MIN) sbMul = EXPL_LIGHT_MIN;

            // Unlike eonBoom there is no distance falloff: every victim in the sphere takes the
            // full scaled amount, with this creeper as both direct and causing entity.
            le.m_6469_(le.m_269291_().m_269036_(this, this), ROAR_FUSE_DAMAGE * sbMul * sbChargedMul);
            TrueDamage.applyFrom(this, le, ROAR_FUSE_TRUE * sbMul * sbChargedMul);
            // 施加 1 层虚极侵蚀。
            VoidInfection.apply(this, le, 1, 200);
        }
        if (this.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123813_, cx, cy, cz, 6, 1.2, 0.5, 1.2, 0.0);
            sl.m_8767_(ParticleTypes.f_123759_, cx, cy, cz, 10, 1.0, 0.4, 1.0, 0.05);
        }
        this.m_9236_().m_6263_(null, cx, cy, cz, SoundEvents.f_11913_, SoundSource.HOSTILE, 0.8F, 1.4F);
    }

    // -------- Fuse / Leap --------

    private void eonStartFuse(LivingEntity target) {
        // Starts the 30-tick countdown, sets the synced fuse flag for the animation, and stops
        // pathing so the creeper stays put.
        fuseTicks = FUSE_TICKS;
        this.f_19804_.m_135381_(DATA_FUSE, true);
        this.m_21573_().m_26573_();
        leapTicks = 0;
        this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_11837_, this.m_5720_(), 0.9F, 0.6F);
    }

    private void tickFuse() {
        // Both flags are forced off on every fuse tick, and again in the leap and death ticks.
        if (this.m_21525_()) this.m_21557_(false);
        if (this.m_20068_()) this.m_20242_(false);
        // Rewritten to 20 every fuse tick, so m_6469_ turns away every non-radiance hit for the
        // whole fuse.
        setPhaseInvulnTicksRemaining(20);
        LivingEntity target = this.m_5448_();
        // Losing the target aborts the fuse without touching skillCd, which is still 0, so a new
        // fuse can start as soon as a target returns.
        if (target == null || !target.m_6084_()) {
            fuseTicks = 0;
            this.f_19804_.m_135381_(DATA_FUSE, false);
            return;
        }
        this.m_21563_().m_24960_(target, 30.0F, 30.0F);
        Vec3 dm = this.m_20184_();
        // Horizontal speed keeps 60% per tick, so the creeper slows almost to a stop during the
        // fuse.
        this.m_20334_(dm.f_82479_ * 0.6, dm.f_82480_, dm.f_82481_ * 0.6);
        fuseTicks--;
        if (fuseTicks <= 0) {
            eonStartLeap(target);
        }
    }

    private void eonStartLeap(LivingEntity target) {
        fuseTicks = 0;
        leaping = true;
        leapTicks = 0;
        this.f_19804_.m_135381_(DATA_FUSE, true);

        // Horizontal distance and height difference drive the curve; under 0.05 blocks
        // horizontally the direction is zero and the leap goes straight up.
        double dx = target.m_20185_() - this.m_20185_();
        double dz = target.m_20189_() - this.m_20189_();
        double dh = Math.sqrt(dx * dx + dz * dz);
        double dy = target.m_20186_() - this.m_20186_();
        double nx = dh < 0.05 ? 0 : dx / dh;
        double nz = dh < 0.05 ? 0 : dz / dh;

        // -------- 起跳速度曲线 --------
        // 水平速度 = f(dh)，竖直速度 = f(dy)：
        //  - 同层 (|dy|<=2) 压低抛物线，水平速度主导；
        //  - 上层 (dy>2) 竖直速度随高差增加，水平减弱；
        //  - 下层 (dy<-2) 竖直速度随高差降低 (下限 0.28)。
        double ratio = Mth.m_14008_(dh / 16.0, 0.0, 1.0); // 距离比例 (以 16 格为基准)
        // Examples: same level at 16 blocks gives ratio 1 and vh 3.25; at 8 blocks ratio is 0.5,
        // factor about 0.406 and vh about 1.53.
        double factor = Math.pow(ratio, 1.3); // 越远越激进
        double vy;
        double vh;
        if (Math.abs(dy) <= 2.0) {
            vy = 0.62;
            vh = 2.9 * factor + 0.35;
        } else if (dy > 2.0) {
            // Example: dy 6 with dh 12 gives ratio 0.75, factor about 0.688, vy 0.995 (1.29 after
            // the multiplier) and vh about 1.18.
            vy = 0.62 + Math.min(dy / 8.0, 1.0) * 0.5;
            vh = 1.2 * factor + 0.35;
        } else {
            // Example: dy −10 gives 0.62 − 0.5 = 0.12, raised to the 0.28 floor, then 0.364 after
            // the multiplier.
            vy = Math.max(0.62 + dy * 0.05, 0.28);
            vh = 2.9 * factor + 0.35;
        }
        vy *= LEAP_V_MULT;
        vh *= LEAP_H_MULT;
        // -------- 落地停止 Y --------
        if (target != null) {
            // The stop height is one block below the target's feet.
            eonLandStopY = target.m_20186_() - 1.0;
        } else {
            eonLandStopY = this.m_20186_() - 14.0;
        }
        // Armed only if the creeper starts at or above the stop height; a target more than a block
        // above leaves it unarmed, and that leap ends by landing, proximity or the 140-tick limit.
        eonLandStopArmed = this.m_20186_() >= eonLandStopY;
        // -------- 有目标即启用空中自爆 --------
        eonAirBurst = (target != null);
        airFuse = -1;
        this.m_21573_().m_26573_();
        // Velocity is set after pathing stops so navigation can't override the launch.
        this.m_20334_(nx * vh, vy, nz * vh);
        this.f_19812_ = true;
        this.f_19864_ = true;
        this.m_21563_().m_24960_(target, 30.0F, 30.0F);
    }

    private void tickFuseLeap() {
        if (this.m_21525_()) this.m_21557_(false);
        if (this.m_20068_()) this.m_20242_(false);
        setPhaseInvulnTicksRemaining(20);
        // f_19789_ is zeroed on every leap tick.
        this.f_19789_ = 0.0F;
        leapTicks++;
        LivingEntity target = this.m_5448_();

        // With CARVE_INTERVAL at 1 this carves on every leap tick.
        if (leapTicks % CARVE_INTERVAL == 0) {
            eonCarveLeap(target);
        }
        if (target != null) {
            this.m_21563_().m_24960_(target, 30.0F, 30.0F);
        }

        // 爆炸条件: 落地 / 下落到停止高度 / 空中引信到点 / 超时。
        boolean landed = this.m_20096_() && leapTicks > 4;
        // Stops only while falling or level (vertical speed ≤ 0) at or below the stop height.
        boolean levelStop = eonLandStopArmed
                && this.m_20184_().f_82480_ <= 0.0
                && this.m_20186_() <= eonLandStopY;
        // -------- 空中距离自爆前摇 --------
        boolean airBurst110Go = false;
        // The proximity check starts after 2 leap ticks; once armed, the countdown runs to 0
        // unless the target is lost.
        if (eonAirBurst && leapTicks > 2) {
            if (airFuse < 0 && target != null && target.m_6084_()
                    && this.m_20280_(target) <= AIR_BURST_DIST * AIR_BURST_DIST) {
                airFuse = AIR_BURST_FUSE;
                if (airBurstLogs < 12) {
                    airBurstLogs++;
                    System.out.println("[EoN-C112] proximity countdown engaged");
                }
            }
            if (airFuse >= 0) {
                // 目标丢失/死亡时取消引信，按其余条件爆炸。
                if (target == null || !target.m_6084_()) { airFuse = -1; }
                if (airFuse >= 0) {
                    airFuse--;
                    if (airFuse <= 0) airBurst110Go = true;
                }
            }
        }

        // Any one condition fires the blast; after 140 leap ticks it fires regardless.
        if (landed || levelStop || airBurst110Go || leapTicks > 140) {
            // 爆炸时清零速度。
            this.m_20256_(Vec3.f_82478_);
            this.f_19812_ = true;
            this.f_19864_ = true;
            eonBoom(false);
        }
    }

    /**
     * 沿起跳方向破坏路径方块，并在破坏处生成杰兰矿脉。不可破坏方块 (硬度 < 0) 受保护。
     */
    private void eonCarveLeap(LivingEntity target) {
        // With a target, blocks more than one block below its feet are never carved; with no
        // target there is no lower limit.
        int minY = Integer.MIN_VALUE;
        // 目标脚下一格以下不挖。
        if (target != null) {
            minY = target.m_20183_().m_123342_() - 1;
        }

        Vec3 dm = this.m_20184_();
        double hl = Math.sqrt(dm.f_82479_ * dm.f_82479_ + dm.f_82481_ * dm.f_82481_);
        double ox = 0, oz = 0;
        // The forward offset is 0.8 blocks along horizontal motion; when motion is nearly vertical
        // the offset stays zero and both boxes cover the same blocks.
        if (hl > 0.001) {
            ox = dm.f_82479_ / hl * 0.8;
            oz = dm.f_82481_ / hl * 0.8;
        }

        // 实体本身 + 向运动方向前移的包络盒。
        AABB base = this.m_20191_().m_82377_(0.45, 0.5, 0.45);
        eonCarveBox(base, minY);
        eonCarveBox(base.m_82386_(ox, 0, oz), minY);
    }

    /**
     * Floors each box corner to block coordinates and walks every block in between.
     */
    private void eonCarveBox(AABB box, int minY) {
        for (BlockPos p : BlockPos.m_121976_(
                Mth.m_14107_(box.f_82288_), Mth.m_14107_(box.f_82289_), Mth.m_14107_(box.f_82290_),
                Mth.m_14107_(box.f_82291_), Mth.m_14107_(box.f_82292_), Mth.m_14107_(box.f_82293_))) {
            if (p.m_123342_() < minY) continue;
            BlockState st = this.m_9236_().m_8055_(p);
            // Skips air, VOID-tagged blocks, states for which m_155947_ is true, blocks with no
            // collision shape, unbreakable blocks (hardness < 0) and anything harder than 3.
            if (st.m_60795_() || st.m_204336_(ModBlockTags.VOID) || st.m_155947_()) continue;
            if (st.m_60812_(this.m_9236_(), p).m_83281_()) continue;
            float h = st.m_60800_(this.m_9236_(), p);
            if (h < 0.0F || h > CARVE_MAX_HARDNESS) continue;
            this.m_9236_().m_46953_(p, false, this);
            // The state is read before m_46953_ so placeAfterBreak receives what was there before
            // the break.
            JiranVeinBlock.placeAfterBreak(this.m_9236_(), p, st);
        }
    }

    // -------- 穿越虚极方块 --------

    @Override
    public void m_8107_() {
        // 先更新穿块状态，然后正常 AI。
        eonUpdatePass();
        // Pass-through is decided before super so the flag already holds for this step's movement.
        super.m_8107_();
    }

    /**
     * 起跳途中前方路径上有虚极方块时开启穿块 (noPhysics)；非起跳时关闭。
     */
    private void eonUpdatePass() {
        // Outside a leap the flag is forced off every step, so a creeper never stays in
        // pass-through mode once the leap ends.
        if (!leaping) {
            if (this.f_19794_) this.f_19794_ = false;
            return;
        }
        Vec3 dm = this.m_20184_();
        // The scan covers the hitbox stretched along the current velocity plus 0.05, so void
        // blocks about to be entered this step are found.
        AABB scan = this.m_20191_().m_82363_(dm.f_82479_, dm.f_82480_, dm.f_82481_).m_82400_(0.05);
        boolean passage = false;
        for (BlockPos p : BlockPos.m_121976_(
                Mth.m_14107_(scan.f_82288_), Mth.m_14107_(scan.f_82289_), Mth.m_14107_(scan.f_82290_),
                Mth.m_14107_(scan.f_82291_), Mth.m_14107_(scan.f_82292_), Mth.m_14107_(scan.f_82293_))) {
            BlockState st = this.m_9236_().m_8055_(p);
            // A single solid VOID-tagged block with a collision shape in the swept box switches
            // pass-through on; otherwise it is switched off.
            if (!st.m_60795_() && st.m_204336_(ModBlockTags.VOID)
                    && !st.m_60812_(this.m_9236_(), p).m_83281_()) {
                passage = true;
                break;
            }
        }
        if (this.f_19794_ != passage) {
            this.f_19794_ = passage;
        }
    }

    /**
     * 身体所在两格仍有碰撞时逐格上移，最多 6 格，直到站在空处。
     */
    private void eonEjectToAir() {
        // Raises the creeper one block at a time until the block at its feet and the one above
        // both have empty collision shapes, giving up after 6 raises.
        for (int i = 0; i < 6; i++) {
            BlockPos p = this.m_20183_();
            BlockState st1 = this.m_9236_().m_8055_(p);
            BlockState st2 = this.m_9236_().m_8055_(p.m_7494_());
            if (st1.m_60812_(this.m_9236_(), p).m_83281_()
                    && st2.m_60812_(this.m_9236_(), p.m_7494_()).m_83281_()) {
                return;
            }
            this.m_6034_(this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_());
        }
    }

    // -------- Splosions --------

    private void eonBoom(boolean death) {
        // 死亡爆炸只触发一次。
        if (death) {
            // The done flag is set before removal at the end of the death branch. The guard in
            // eonGuardRemove and the health path in m_6667_ both let the entity go once this
            // flag is true.
            eonDeathBoomDone = true;
            if (deathLogs < 8) { deathLogs++; System.out.println("[EoN-C113] death boom fired"); }
        }
        // Fuse, leap, pass-through and air-burst state are cleared first, so the next tick falls
        // back to the normal branches.
        this.f_19804_.m_135381_(DATA_FUSE, false);
        fuseTicks = 0;
        leaping = false;
        this.f_19794_ = false;
        eonAirBurst = false;
        airFuse = -1;

        if (this.m_9236_() instanceof ServerLevel sl) {
            double cx = this.m_20185_();
            double cy = this.m_20186_() + 0.5;
            double cz = this.m_20189_();
            // Death blasts use the larger death values; otherwise the leap-blast values apply.
            float dmgRadius = death ? DEATH_DAMAGE_RADIUS : BOOM_DAMAGE_RADIUS;
            float maxPhys = death ? DEATH_MAX_PHYS : BOOM_MAX_PHYS;
            float maxTrue = death ? DEATH_MAX_TRUE : BOOM_MAX_TRUE;
            float breakR = death ? DEATH_BREAK_RADIUS : BOOM_BREAK_RADIUS;

            // -------- 雷充能: 伤害范围 + 伤害/真伤 +80% --------
            if (eonCharged()) {
                dmgRadius *= CHARGED_BOOM_MUL;
                maxPhys *= CHARGED_BOOM_MUL;
                maxTrue *= CHARGED_BOOM_MUL;
                breakR *= CHARGED_BOOM_MUL;
            }
            // 光线削弱 -- 爆炸伤害按亮度 3%/级折减，最低 40%。
            int boomLight = VoidTier.ambientLight(this);
            // Light is read at the creeper's own position, once for all victims, unlike the
            // per-victim light of eonSmallBlast.
            float boomLightMul = 1.0F - boomLight * EXPL_LIGHT_PENALTY;
            if (boomLightMul < EXPL_LIGHT_MIN) boomLightMul = EXPL_LIGHT_MIN;

            AABB aoe = new AABB(cx - dmgRadius, cy - dmgRadius, cz - dmgRadius,
                    cx + dmgRadius, cy + dmgRadius, cz + dmgRadius);
            for (LivingEntity victim : this.m_9236_().m_45976_(LivingEntity.class, aoe)) {
                // Other GiantJiranCreepers in range are healed 6 instead of hurt; the blasting
                // creeper itself is excluded here.
                if (victim == this || !victim.m_6084_()) continue;
                // 同类不受伤，改为回血。
                if (victim instanceof GiantJiranCreeper g100) {
                    g100.m_5634_(EXPLOSION_HEAL);
                    continue;
                }
                if (VoidCreature.isVoid(victim)) continue;
                if (victim instanceof Player p100 && (p100.m_7500_() || p100.m_5833_())) continue;

                // Linear falloff: a leap blast at light 0 hitting a victim 3.3 blocks away gives
                // falloff 0.5, so 25 physical and 5 true; at light 10 it is 17.5 and 3.5.
                double dist = Math.sqrt(victim.m_20275_(cx, cy, cz));
                if (dist > dmgRadius) continue;
                float falloff = (float) (1.0 - dist / dmgRadius);
                // 物理伤害，按距离线性衰减。
                float phys = maxPhys * falloff * boomLightMul;
                // Very small amounts are skipped: physical at 0.1 or below, true at 0.05 or below.
                if (phys > 0.1F) {
                    victim.f_19802_ = 0;
                    victim.m_6469_(victim.m_269291_().m_269036_(this, this), phys);
                }
                // 真伤。
                float tru = maxTrue * falloff * boomLightMul;
                if (tru > 0.05F) TrueDamage.applyFrom(this, victim, tru);
                // 虚极侵蚀。
                VoidInfection.apply(this, victim, INF_LEVEL, INF_TICKS);
                // 死亡自炸附加更强更久的减益。
                if (death) {
                    // Death blasts apply two effects for 400 ticks at amplifier 1; leap blasts
                    // apply only the first for 200 ticks at amplifier 0.
                    victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 400, 1, false, true));
                    victim.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 400, 1, false, true));
                } else {
                    victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 200, 0, false, true));
                }
                // 向外击退 0.6。
                Vec3 push = victim.m_20182_().m_82492_(cx, cy, cz);
                double plen = push.m_82553_();
                if (plen > 0.1) {
                    victim.m_5997_(push.f_82479_ / plen * 0.6, 0.4, push.f_82481_ / plen * 0.6);
                }
            }

            // 破坏方块 (硬度上限内)。
            eonBreakSphere(cx, cy, cz, breakR);

            sl.m_8767_(ParticleTypes.f_123812_, cx, cy, cz, death ? 3 : 2, 0.5, 0.5, 0.5, 0.0);
            // Particle spread scales with the damage radius, so charged and death blasts look
            // wider.
            sl.m_8767_(ParticleTypes.f_123813_, cx, cy, cz, 24, dmgRadius * 0.5, dmgRadius * 0.35, dmgRadius * 0.5, 0.2);
            sl.m_8767_(ParticleTypes.f_123760_, cx, cy, cz, 90, dmgRadius * 0.5, dmgRadius * 0.5, dmgRadius * 0.5, 0.4);
            sl.m_8767_(ParticleTypes.f_123815_, cx, cy, cz, 100, dmgRadius * 0.5, dmgRadius * 0.5, dmgRadius * 0.5, 0.35);
            this.m_9236_().m_6263_(null, cx, cy, cz,
                    SoundEvents.f_11913_, SoundSource.HOSTILE, death ? 5.0F : 4.0F, death ? 0.9F : 1.0F);

            // The death path zeroes health and removes the entity; eonDeathBoomDone is already
            // true, so eonGuardRemove lets the removal through.
            if (death) {
                // 真正退场
                this.m_21153_(0.0F);
                this.m_146870_();
                // If m_146870_ left the entity in place, removal is retried with KILLED. The done
                // flag set above makes eonGuardRemove pass it through instead of starting
                // another fuse.
                if (!this.m_213877_()) this.m_142687_(Entity.RemovalReason.KILLED);
                return;
            }
            // Lifts the creeper out of any block it ended up inside before it resumes normal AI.
            eonEjectToAir();
            // 自然爆: 补回 6 血，重置起跳冷却。
            this.m_5634_(6.0F);
            int lightLvl = VoidTier.ambientLight(this);
            double mult = getVoidTier().computeTeleportCooldownMultiplier(lightLvl);
            // The multiplier comes from the tier at the current light, and the product is
            // truncated by the int cast; a multiplier of 1.25 would give 225 ticks before
            // FuryBuff.cd.
            skillCd = FuryBuff.cd(this, (int) (SKILL_CD * mult));
            LivingEntity target = this.m_5448_();
            // The creeper backs 8 blocks away from its target right after the blast.
            if (target != null) eonRetreat(target); // 拉开。
            return;
        }
        // Reached only when the level is not a ServerLevel; a death blast then just removes the
        // entity without damage or effects.
        if (death) this.m_146870_();
    }

    private void eonBreakSphere(double cx, double cy, double cz, float radius) {
        // The loop covers a cube of half-width r around the centre and keeps blocks whose centres
        // fall inside the sphere; a radius of 3 checks 7 × 7 × 7 = 343 positions.
        int r = Mth.m_14167_(radius);
        BlockPos center = BlockPos.m_274561_(cx, cy, cz);
        for (BlockPos p : BlockPos.m_121940_(center.m_7918_(-r, -r, -r), center.m_7918_(r, r, r))) {
            double dx = p.m_123341_() + 0.5 - cx, dy = p.m_123342_() + 0.5 - cy, dz = p.m_123343_() + 0.5 - cz;
            if (dx * dx + dy * dy + dz * dz > radius * radius) continue;
            BlockState st = this.m_9236_().m_8055_(p);
            if (st.m_60795_() || st.m_204336_(ModBlockTags.VOID) || st.m_155947_()) continue;
            float h = st.m_60800_(this.m_9236_(), p);
            // Allows hardness up to 15, far above the leap carving limit of 3, so blasts break
            // much tougher blocks than the leap path does.
            if (h < 0.0F || h > 15.0F) continue;
            this.m_9236_().m_46953_(p, false, this);
            JiranVeinBlock.placeAfterBreak(this.m_9236_(), p, st);
        }
    }

    // -------- 死亡拦截 → 死亡引信 --------

    @Override
    public void m_6667_(DamageSource eonSource) {
        // After the death blast, or on the client, death proceeds through super as normal.
        if (this.m_9236_().m_5776_() || eonDeathBoomDone) { super.m_6667_(eonSource); return; }
        // During the countdown a repeated die call only pins health to 1; the timer is not
        // restarted.
        if (deathFuse > 0) { this.m_21153_(1.0F); return; }
        if (deathLogs < 8) { deathLogs++; System.out.println("[EoN-C113] die intercepted -> death fuse"); }
        // The first die call becomes the 60-tick countdown, and health is set to 1 so the creeper
        // stays alive through it.
        startDeathFuse();
        this.m_21153_(1.0F);
    }

    /**
     * 移除拦截：死亡爆炸完成、区块卸载、切换维度时放行；死亡引信中阻止移除；
     * 仍有血量或因击杀移除时改为进入死亡引信。
     */
    private boolean eonGuardRemove(Entity.RemovalReason eonR) {
        if (this.m_9236_().m_5776_()) return false;
        if (eonDeathBoomDone) return false; // 死亡爆炸已完成
        // The reason is matched by name, so UNLOADED and CHANGED_DIMENSION removals pass straight
        // through and the entity can be saved or moved.
        String rn = String.valueOf(eonR);
        if (rn.contains("UNLOADED")) return false; // 区块卸载
        if (rn.contains("CHANGED_DIMENSION")) return false; // 切换维度
        // Every other removal during the countdown is refused, so the death blast can't be
        // skipped.
        if (deathFuse > 0) {
            if (deathLogs < 8) { deathLogs++; System.out.println("[EoN-C114] remove blocked during death fuse: " + rn); }
            return true;
        }
        float hp114 = 0;
        try { hp114 = this.m_21223_(); } catch (Throwable ignore) { hp114 = 0; }
        // Removal with health above 0.5, or with a KILLED reason, starts the countdown instead;
        // example: a removal while at 70 health is intercepted, while one at 0.3 health that is
        // not KILLED goes through.
        if (hp114 > 0.5F || rn.contains("KILLED")) {
            if (deathLogs < 8) { deathLogs++; System.out.println("[EoN-C114] remove intercepted -> death fuse (" + rn + ")"); }
            startDeathFuse();
            return true;
        }
        return false;
    }

    private void startDeathFuse() {
        // Every caller checks deathFuse > 0 first, so the countdown is started at most once and
        // never reset midway.
        deathFuse = DEATH_FUSE_TICKS;
        if (deathLogs < 8) { deathLogs++; System.out.println("[EoN-C113] death fuse start"); }
        this.f_19804_.m_135381_(DATA_DEATH, true);
        this.f_19804_.m_135381_(DATA_FUSE, false);
        fuseTicks = 0;
        leaping = false;
        this.f_19794_ = false;
        eonAirBurst = false;
        airFuse = -1;
        // Health is pinned at 1 so neither the die path nor the removal guard sees a dead entity
        // during the countdown.
        this.m_21153_(1.0F); // 引信期间不死
        this.m_20331_(true);
        // Pathing and target are cleared so the normal AI does nothing while the countdown runs.
        this.m_21573_().m_26573_();
        this.m_6710_(null);
        this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_11837_, this.m_5720_(), 1.0F, 0.5F);
    }

    private void tickDeath() {
        if (this.m_21525_()) this.m_21557_(false);
        if (this.m_20068_()) this.m_20242_(false);
        this.m_20331_(true);
        this.m_21573_().m_26573_();
        // Velocity keeps 70% per tick, so after 10 ticks only about 2.8% of the starting speed
        // remains.
        this.m_20256_(this.m_20184_().m_82490_(0.7));
        this.m_21153_(1.0F);
        deathFuse--;
        // Uses aiTick, so particles appear every sixth server tick, whatever the countdown value.
        if (aiTick % 6 == 0 && this.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_235898_, this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(), 4, 0.4, 0.6, 0.4, 0.02);
        }
        // With deathFuse set to 60, the blast fires on the 60th countdown tick.
        if (deathFuse <= 0) {
            eonBoom(true);
        }
    }

    // -------- Damage pipeline --------

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Checked before the client branch, so every hit during the countdown is refused on both
        // sides.
        if (deathFuse > 0) return false; // 死亡引信内免疫一切伤害
        if (this.m_9236_().m_5776_()) return super.m_6469_(source, amount);
        // These two damage types heal 6 instead of hurting.
        if (source.m_276093_(DamageTypes.f_268565_) || source.m_276093_(DamageTypes.f_268448_)) {
            this.m_5634_(6.0F);
            return false;
        }
        // Zero or negative amounts go straight to super, skipping phase, dodge and the lethal
        // check.
        if (amount <= 0.0F) {
            return super.m_6469_(source, amount);
        }

        // 相位无敌。
        if (getPhaseInvulnTicksRemaining() > 0 && !RadianceDamage.isRadiance(source)) {
            RadianceDamage.pierceRadiance(this, source, amount);
            return false;
        }
        // 闪避。
        int light = VoidTier.ambientLight(this);
        float dodge = getVoidTier().computeDodgeChance(light);
        if (fuseTicks > 0 || leaping) dodge = 1.0F; // 引信/起跳中必定闪避。
        // The dodge roll uses the tier's chance at the current light; a success grants the tier's
        // dodge invulnerability ticks and also passes the hit to pierceRadiance.
        if (dodge > 0.0F && !RadianceDamage.isRadiance(source) && this.f_19796_.m_188501_() < dodge) {
            setPhaseInvulnTicksRemaining(getVoidTier().getDodgeInvulnTicks());
            EonPhaseDodgeFx.burst(this);
            RadianceDamage.pierceRadiance(this, source, amount);
            return false;
        }

        // 按护甲估算后的伤害足以致死时，改为进入死亡引信。
        float effective = amount * (1.0F - Math.min(20.0F, this.m_21230_()) * 0.04F);
        if (effective >= this.m_21223_()) { startDeathFuse(); return false; }
        return super.m_6469_(source, amount);
    }

    // -------- 光线削弱 --------

    private void eonUpdateLight() {
        int light = VoidTier.ambientLight(this);
        // Runs only when light has changed since the last refresh, avoiding modifier churn.
        if (light == cachedLight) return;
        cachedLight = light;
        VoidTier tier = getVoidTier();
        int levels = tier.lightPenaltyLevels(light);
        AttributeInstance speedAttr = this.m_21051_(Attributes.f_22279_);
        if (speedAttr != null) {
            // The old modifier is always removed before any new one is added; at zero penalty
            // levels none is re-added, so the base value returns.
            speedAttr.m_22120_(SPEED_LIGHT_MODIFIER);
            if (levels > 0) {
                speedAttr.m_22118_(new AttributeModifier(SPEED_LIGHT_MODIFIER,
                        "gj_creeper_light_speed", -levels * tier.getSpeedPenaltyPerLevel(),
                        AttributeModifier.Operation.MULTIPLY_TOTAL));
            }
        }
        AttributeInstance attackAttr = this.m_21051_(Attributes.f_22281_);
        if (attackAttr != null) {
            attackAttr.m_22120_(ATTACK_LIGHT_MODIFIER);
            if (levels > 0) {
                // A negative MULTIPLY_TOTAL of levels × per-level penalty; with 3 levels and a 0.1
                // per-level penalty attack is multiplied by 0.7.
                attackAttr.m_22118_(new AttributeModifier(ATTACK_LIGHT_MODIFIER,
                        "gj_creeper_light_attack", -levels * tier.getAttackPenaltyPerLevel(),
                        AttributeModifier.Operation.MULTIPLY_TOTAL));
            }
        }
    }

    @Override
    public boolean m_142535_(float f, float g, DamageSource src) {
        // Returns false for every argument combination.
        return false;
    }

    @Override
    public void tryBreakBlock(BlockPos pos) {
        // Only states with a positive m_60791_ value and hardness from 0 up to but not including
        // 0.05 are broken; hardness 0 breaks, 0.1 does not.
        BlockState state = this.m_9236_().m_8055_(pos);
        if (state.m_60795_()) return;
        if (state.m_60791_() <= 0) return; // 仅破坏光源方块
        float hardness = state.m_60800_(this.m_9236_(), pos);
        if (hardness < 0.0F || hardness >= BREAK_MAX_HARDNESS) return;
        // The state is read again just before the break so the vein placement gets the exact
        // pre-break state.
        BlockState __veinPre = this.m_9236_().m_8055_(pos);
        this.m_9236_().m_46953_(pos, false, this);
        JiranVeinBlock.placeAfterBreak(this.m_9236_(), pos, __veinPre);
    }

    @Override
    protected SoundEvent m_7975_(DamageSource s) {
        return SoundEvents.f_11836_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_11835_;
    }

    @Override
    public void m_5496_(SoundEvent sound, float volume, float pitch) {
        // Any minecraft sound whose path starts with entity.creeper is lowered to 60% pitch when
        // played through this method, so pitch 1.0 becomes 0.6.
        ResourceLocation id = sound.m_11660_();
        if (id.m_135827_().equals("minecraft") && id.m_135815_().startsWith("entity.creeper")) {
            pitch *= 0.6F;
        }
        super.m_5496_(sound, volume, pitch);
    }

    // -------- GeckoLib --------

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return animCache;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A single controller named main with a transition of 3 ticks, choosing its clip through
        // animationPredicate.
        controllers.add(new AnimationController<>(this, "main", 3, this::animationPredicate));
    }

    /**
     * Priority is death, then fuse or leap, then walking, then idle; walking needs horizontal
     * speed squared above 1e-4, so a speed of about 0.01 blocks per tick.
     */
    private PlayState animationPredicate(AnimationState<GiantJiranCreeper> state) {
        if (this.f_19804_.m_135370_(DATA_DEATH)) {
            state.getController().setAnimation(GiantJiranCreeperAnimations.DEATH_BOOM);
            return PlayState.CONTINUE;
        }
        if (this.f_19804_.m_135370_(DATA_FUSE)) {
            state.getController().setAnimation(GiantJiranCreeperAnimations.BOOM);
            return PlayState.CONTINUE;
        }
        if (this.m_20184_().m_165925_() > 1.0e-4) {
            state.getController().setAnimation(GiantJiranCreeperAnimations.WALK);
            return PlayState.CONTINUE;
        }
        state.getController().setAnimation(GiantJiranCreeperAnimations.IDLE);
        return PlayState.CONTINUE;
    }

    /** 预警目标记录：弱引用 + 剩余倒计时。 */
    private static final class RoarFuse {
        /**
         * A weak reference, so a pending mark does not keep the entity in memory; tickRoarFuses
         * drops the mark once get returns null.
         */
        final WeakReference<LivingEntity> ref;
        int ticks;
        RoarFuse(LivingEntity le, int ticks) {
            this.ref = new WeakReference<>(le);
            this.ticks = ticks;
        }
    }
}
