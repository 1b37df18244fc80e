/*
 * A hostile GeckoLib mob with a timed swing attack, periodic contact damage, a light-based
 * attribute penalty and limited block breaking. After super, m_8119_ calls
 * updateLightAttributeModifiers, tickAttack and tickContactDamage in that order, but only when
 * m_5776_ reports false. startAttack loads attackTicks, and tickAttack counts it down, fires
 * performAttack once mid-swing and mirrors attackTicks > 0 into DATA_ATTACKING for
 * animationPredicate. Each hit goes through m_7327_, which marks the target before super and then
 * adds true damage and a chance of VoidInfection. tryBreakBlock removes light-emitting blocks
 * below a hardness limit and passes their prior state to JiranVeinBlock.placeAfterBreak.
 */
package com.weldelio.entity;

import com.weldelio.block.JiranVeinBlock;
import com.weldelio.combat.VoidBlockBreaker;
import com.weldelio.combat.VoidCreature;
import com.weldelio.combat.VoidTier;
import com.weldelio.entity.ai.ClumpAssaultGoal;
import com.weldelio.entity.ai.NothingnessTargetGoal;
import com.weldelio.entity.ai.SeekDarknessGoal;
import com.weldelio.entity.ai.SeekLightGoal;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Because it implements VoidCreature, performAttack and tickContactDamage skip it and every other
 * VoidCreature, so clumps never hurt their own kind.
 */
public class LargeVoidClump extends Monster
        implements VoidCreature, VoidBlockBreaker, GeoEntity {

    public static final double ATTACK_RANGE = 2.0;

    /** 攻击动作 40 tick (2 秒). */
    private static final int ATTACK_LENGTH = 40;
    /** 攻击开始后第 22 tick 判定伤害 (剩余 18 tick 时), 自然前摇. */
    private static final int ATTACK_HIT_AFTER = 22;
    /** 真伤与污染几率. */
    private static final float TRUE_DAMAGE = 1.5f;
    private static final float INFECT_CHANCE = 0.75f;
    // 污染持续: 600 tick (30 秒)
    private static final int INFECT_DURATION = 600;
    // 挖掘: 仅限硬度低于 0.05 的方块
    private static final float BREAK_MAX_HARDNESS = 0.05f;
    /** 接触伤害. */
    private static final float CONTACT_DAMAGE = 3.0f;
    /**
     * contactTimer is pre-decremented and reset to this value after each pass. Starting from 0,
     * the first call runs (0 → -1), then three calls are skipped (3, 2, 1) and the one reaching 0
     * runs, so a pass happens every 4th call.
     */
    private static final int CONTACT_INTERVAL = 4;
    /**
     * Both pull strengths scale a horizontal unit vector that is added straight to the victim's
     * velocity. A swing adds 1.0 and a contact pass adds 0.35.
     */
    private static final double PULL_STRENGTH = 1.0;
    private static final double CONTACT_PULL_STRENGTH = 0.35;

    /** DynamicDamageCap 可拦截本实体的移除. */
    @Override
    public void m_142687_(net.minecraft.world.entity.Entity.RemovalReason reason) {
        // When aegisBlockRemove returns true, super is never called and the entity stays in the
        // level.
        if (com.weldelio.combat.DynamicDamageCap.aegisBlockRemove(this, reason)) return;
        super.m_142687_(reason);
    }

    /** 后门: PEACEFUL_BACKDOOR 开启时和平模式下不消失. */
    @Override
    public boolean m_8028_() {
        // While the config flag is on, this returns false whatever super decides.
        return super.m_8028_() && !com.weldelio.EchoConfig.PEACEFUL_BACKDOOR.get();
    }
    /**
     * Each id is passed to m_22120_ and then used for the new modifier, so every update takes out
     * the modifier added on the previous change before adding a new one.
     */
    private static final java.util.UUID SPEED_LIGHT_MODIFIER = java.util.UUID
            .fromString("b4b4b4b4-0011-0011-0011-000000000011");
    private static final java.util.UUID ATTACK_LIGHT_MODIFIER = java.util.UUID
            .fromString("b4b4b4b4-0012-0012-0012-000000000012");

    /**
     * Written only by tickAttack and defaulted in m_8097_. animationPredicate reads this flag, not
     * attackTicks, to pick the attack animation.
     */
    private static final EntityDataAccessor<Boolean> DATA_ATTACKING =
            SynchedEntityData.m_135353_(LargeVoidClump.class,
                    EntityDataSerializers.f_135035_);

    private final AnimatableInstanceCache animCache = GeckoLibUtil.createInstanceCache(this);
    private static final RawAnimation ANIM_CRAWL  = RawAnimation.begin().thenLoop("walk");
    private static final RawAnimation ANIM_IDLE   = RawAnimation.begin().thenLoop("idle");
    /**
     * Plays once, while crawl and idle loop.
     */
    private static final RawAnimation ANIM_ATTACK = RawAnimation.begin().thenPlay("attack");

    /**
     * 0 means ready, and 40..1 means mid-swing. canStartAttack allows a new swing only at 0, so a
     * swing cannot be restarted partway through.
     */
    private int attackTicks = 0;
    private int contactTimer = 0;
    /**
     * Starts at -1 so the first comparison with a light reading differs and the modifiers get
     * applied at least once.
     */
    private int cachedLight = -1;

    // ===== EON 攻击接口 =====
    public void eonTick17() { /* 无独立波次 */ }

    /**
     * The three eon methods only delegate to isAttacking, canStartAttack and startAttack and keep
     * no state of their own.
     */
    public boolean eonIsAttacking() { return isAttacking(); }

    public boolean eonCanStart()   { return canStartAttack(); }

    public void eonStartAttack()   { startAttack(); }

    // ===== 攻击判定参数 =====
    /** 水平攻击半径 (m). */
    public static final double ATTACK_RANGE_H = 3.7;
    /** 垂直判定容差 (m). */
    public static final double ATTACK_RANGE_V = 2.0;
    /** 进入攻击状态的触发水平距离, 小于 ATTACK_RANGE_H. */
    public static final double ATTACK_TRIGGER_H = 3.2;

    public LargeVoidClump(EntityType<? extends LargeVoidClump> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 60.0)
                .m_22268_(Attributes.f_22281_, 12.0)
                .m_22268_(Attributes.f_22284_, 8.0)
                .m_22268_(Attributes.f_22278_, 0.7)
                .m_22268_(Attributes.f_22279_, 0.22)
                .m_22268_(Attributes.f_22277_, 32.0);
    }

    @Override public VoidTier getVoidTier() { return VoidTier.LOW; }
    @Override public int getPhaseInvulnTicksRemaining() { return 0; }
    @Override public void setPhaseInvulnTicksRemaining(int ticks) { /* unused */ }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        // clump 无远程能力 → 用 ClumpAssaultGoal 负责近身攻击
        this.f_21345_.m_25352_(1, new ClumpAssaultGoal(this));
        // Gets the same tier threshold that drives the light penalty, so darkness seeking and the
        // penalty follow one tier.
        this.f_21345_.m_25352_(5, new SeekDarknessGoal(this, 1.0,
                getVoidTier().getLightThreshold(), /*heavilyRestricted=*/false));
        this.f_21345_.m_25352_(6, new SeekLightGoal(this, 1.0, 0.05f));
        this.f_21345_.m_25352_(7, new WaterAvoidingRandomStrollGoal(this, 1.0));
        this.f_21346_.m_25352_(1, new NothingnessTargetGoal(this, 8.0));
    }

    /** 服务端每 tick 更新亮度惩罚、攻击动作与接触伤害. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().m_5776_()) return;
        // 亮度惩罚作用于攻击伤害与移动速度
        updateLightAttributeModifiers();
        // Modifiers are refreshed before tickAttack, so a hit landing this update uses attack
        // damage for the current light.
        tickAttack();
        tickContactDamage();
    }

    // === 攻击动作 ===

    public boolean canStartAttack() { return this.attackTicks == 0; }

    public void startAttack() { this.attackTicks = ATTACK_LENGTH; }

    public boolean isAttacking() { return this.attackTicks > 0; }

    /**
     * Worked timing: startAttack sets 40 and the first call drops it to 39. The hit fires when the
     * counter equals 40 - 22 = 18, on the 22nd call, and the swing ends on the 40th call.
     */
    private void tickAttack() {
        if (this.attackTicks > 0) {
            this.attackTicks--;
            LivingEntity target = this.m_5448_();
            if (target != null) {
                // The turn toward the target is repeated on every remaining swing call, including
                // after the hit.
                this.m_21563_().m_24960_(target, 30f, 30f);
            }
            if (this.attackTicks == ATTACK_LENGTH - ATTACK_HIT_AFTER) {
                performAttack(target);
            }
        }
        // Written on every call, so the flag drops to false on the same update the counter reaches
        // 0.
        this.f_19804_.m_135381_(DATA_ATTACKING, this.attackTicks > 0);
    }

    /** 攻击判定: 目标在水平半径 3.7 内即命中, 另外波及周围正面半球内的其他非虚空生物.
     *  命中前清零 iFrame. */
    private void performAttack(LivingEntity target) {
        // With no target at hit time the whole swing deals nothing, even to bystanders in range.
        if (target == null) return;

        java.util.List<LivingEntity> victims = new java.util.ArrayList<>();
        // Compared with 3.7² = 13.69. The main target has no facing check, unlike bystanders.
        if (target.m_6084_() && this.m_20280_(target) <= ATTACK_RANGE_H * ATTACK_RANGE_H) {
            victims.add(target);
        }

        // 周围生物: 水平距离、垂直容差与朝向 (dot >= 0, 身后豁免) 均需满足
        net.minecraft.world.phys.Vec3 look = this.m_20154_();
        // The box is padded 4.5/2.4/4.5 only as a prefilter. The exact horizontal 3.7 and vertical
        // 2.5 limits are applied below.
        for (LivingEntity le : this.m_9236_().m_45976_(LivingEntity.class,
                this.m_20191_().m_82377_(4.5, 2.4, 4.5))) {
            if (le == this || le == target || !le.m_6084_() || le.m_5833_()) continue;
            if (le instanceof VoidCreature) continue;
            double adx = le.m_20185_() - this.m_20185_();
            double adz = le.m_20189_() - this.m_20189_();
            double ahd = Math.sqrt(adx * adx + adz * adz);
            if (ahd > ATTACK_RANGE_H) continue;
            if (Math.abs(le.m_20186_() - this.m_20186_()) > ATTACK_RANGE_V + 0.5) continue;
            // Only the sign of dot matters. With look x/z of (1, 0), an entity at dx = -2 gives
            // dot = -1 and is skipped. Entities within 0.05 horizontally skip the facing test.
            if (ahd > 0.05) {
                double dot = (adx * look.f_82479_ + adz * look.f_82481_) / ahd;
                if (dot < 0.0) continue;   // 正后方直接豁免 (必须先正面面对才能打)
            }
            victims.add(le);
        }
        // Without victims there is no sound, no particles and no healing.
        if (victims.isEmpty()) return;

        this.m_5496_(SoundEvents.f_12384_, 1.0f, 1.0f);

            for (LivingEntity le : victims) {
                le.f_19802_ = 0; // bypass iFrame 强制本次命中生效
                boolean hit = this.m_7327_(le);
                // Healing 5 applies only when m_7327_ reported a hit and the victim then fails
                // m_6084_.
                if (hit && !le.m_6084_()) this.m_5634_(5.0f); // 击杀目标 回血5
                // 白嫖加成: 攻击命中后目标不受击退, 并轻微向clump拉近
                if (hit && le.m_6084_()) {
                    cancelKnockback(le);
                    pullTarget(le);
                }
                // 在目标身上生成一个命中粒子
                if (this.m_9236_() instanceof ServerLevel sl) {
                    // One particle is placed at 60% of each victim's height.
                    sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123766_,
                            le.m_20185_(), le.m_20186_() + le.m_20206_() * 0.6, le.m_20189_(),
                            1, 0.0, 0.0, 0.0, 0.0);
                }
            }
    }

    /** 白嫖: 攻击命中后抵消目标背离clump方向的速度, 不受击退. */
    private void cancelKnockback(LivingEntity le) {
        double ax = le.m_20185_() - this.m_20185_();
        double az = le.m_20189_() - this.m_20189_();
        double ad = Math.sqrt(ax * ax + az * az);
        // Guards the division below when the victim stands almost exactly on the clump's x/z.
        if (ad < 0.001) return;
        double nx = ax / ad, nz = az / ad;
        net.minecraft.world.phys.Vec3 v = le.m_20184_();
        // This is the velocity component along the horizontal clump-to-victim direction. Only a
        // positive (outward) part is removed, and y and sideways motion stay. Example: n = (1, 0)
        // and v = (0.8, 0.2, 0.3) gives away = 0.8 and a new velocity of (0, 0.2, 0.3). A victim
        // already moving toward the clump is left alone.
        double away = v.f_82479_ * nx + v.f_82481_ * nz;
        if (away > 0.0) {
            le.m_20334_(v.f_82479_ - nx * away, v.f_82480_, v.f_82481_ - nz * away);
            le.f_19864_ = true;
        }
    }

    /** 白嫖: 攻击命中后目标向clump轻微拉拽(不受击退). */
    private void pullTarget(LivingEntity le) { pullTarget(le, PULL_STRENGTH); }

    private void pullTarget(LivingEntity le, double strength) {
        double dx = this.m_20185_() - le.m_20185_();
        double dz = this.m_20189_() - le.m_20189_();
        double d = Math.sqrt(dx * dx + dz * dz);
        // Example: dx = 3, dz = 0 gives d = 3 and adds (1, 0, 0) at full strength. At d below 0.6
        // nothing is added.
        if (d < 0.6) return; // 贴近不再拉
        le.m_20256_(le.m_20184_().m_82520_(dx / d * strength, 0.0, dz / d * strength));
        le.f_19864_ = true;
        // The pull is added on top of whatever velocity cancelKnockback left.
        le.f_19789_ = 0.0f; // 不加摔落
    }

    // === 接触攻击: 每 4 tick 伤害碰撞箱附近的非虚空生物 ===
    private void tickContactDamage() {
        if (--this.contactTimer > 0) return;
        this.contactTimer = CONTACT_INTERVAL;
        // 碰撞箱外扩 0.25 判定
        for (LivingEntity le : this.m_9236_().m_45976_(LivingEntity.class,
                this.m_20191_().m_82400_(0.25))) {
            if (le == this || !le.m_6084_() || le.m_5833_()) continue;
            if (le instanceof VoidCreature) continue;
            // Targets for which m_20147_ returns true are skipped before the iFrame reset, so they
            // are never damaged here.
            if (le.m_20147_()) continue; // 无敌目标不攻击
            le.f_19802_ = 0; // 绕过 iFrame 砍到底 (含玩家)
            if (le.m_6469_(this.m_269291_().m_269333_(this), CONTACT_DAMAGE)) {
                cancelKnockback(le); // 接触伤害不产生击退
                if (le.m_6084_()) pullTarget(le, CONTACT_PULL_STRENGTH); // 接触也微微拉拽
                // Checked after the pull, so only a victim killed by this damage heals the clump.
                if (!le.m_6084_()) this.m_5634_(5.0f); // 击杀目标 回血5
            }
        }
    }

    @Override
    public boolean m_7327_(Entity target) {
        // 在 super 之前用 VoidMiteNoKnockback.mark 标记目标, 去除本次攻击的击退.
        if (target instanceof LivingEntity livingTarget) {
            com.weldelio.combat.VoidMiteNoKnockback.mark(livingTarget);
        }
        boolean result = super.m_7327_(target);
        // True damage and the infection roll run whenever the target still passes m_6084_ after
        // super, even if super returned false.
        if (target instanceof LivingEntity living && living.m_6084_()) {
            com.weldelio.combat.TrueDamage.applyFrom(this, living, TRUE_DAMAGE);
            // 75% 浸染 — 不需要击杀, 只要攻击到了 target 就尝试挂 curse
            if (this.m_217043_().m_188501_() < INFECT_CHANCE) {
                // Applies level 1 for INFECT_DURATION ticks.
                com.weldelio.combat.VoidInfection.apply(this, living, 1, INFECT_DURATION);
            }
        }
        return result;
    }

    @Override
    public void tryBreakBlock(BlockPos pos) {
        var state = this.m_9236_().m_8055_(pos);
        if (state.m_60795_()) return;
        // 只破坏发光方块
        if (state.m_60791_() <= 0) return;
        float h = state.m_60800_(this.m_9236_(), pos);
        // Only hardness in [0, 0.05) passes. For example, 0 is broken, while 0.05 and negative
        // values are left.
        if (h < 0 || h >= BREAK_MAX_HARDNESS) return;
        // The state is read again right before removal so placeAfterBreak receives what stood
        // there just before m_46953_.
        var stateBeforeBreak = this.m_9236_().m_8055_(pos);
        this.m_9236_().m_46953_(pos, false, this);
        JiranVeinBlock.placeAfterBreak(this.m_9236_(), pos, stateBeforeBreak);
    }

    /** 统一亮度惩罚: 速度 + 攻击 同步按 tier 扣. */
    private void updateLightAttributeModifiers() {
        int light = VoidTier.ambientLight(this);
        // Attributes are touched only when the light reading changes between updates.
        if (light == this.cachedLight) return;
        this.cachedLight = light;
        VoidTier tier = getVoidTier();
        int levels = tier.lightPenaltyLevels(light);

        net.minecraft.world.entity.ai.attributes.AttributeInstance speedAttr =
                this.m_21051_(Attributes.f_22279_);
        if (speedAttr != null) {
            // Removing first keeps at most one penalty modifier per attribute. When levels is 0,
            // the old modifier is only removed. With a hypothetical 0.1 per level, two levels give
            // -0.2 under MULTIPLY_TOTAL, scaling speed by 0.8.
            speedAttr.m_22120_(SPEED_LIGHT_MODIFIER);
            if (levels > 0) {
                speedAttr.m_22118_(new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                        SPEED_LIGHT_MODIFIER, "large_void_clump_light_speed_penalty",
                        -levels * tier.getSpeedPenaltyPerLevel(),
                        net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.MULTIPLY_TOTAL));
            }
        }

        net.minecraft.world.entity.ai.attributes.AttributeInstance attackAttr =
                this.m_21051_(Attributes.f_22281_);
        if (attackAttr != null) {
            attackAttr.m_22120_(ATTACK_LIGHT_MODIFIER);
            if (levels > 0) {
                attackAttr.m_22118_(new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                        ATTACK_LIGHT_MODIFIER, "large_void_clump_light_attack_penalty",
                        -levels * tier.getAttackPenaltyPerLevel(),
                        net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.MULTIPLY_TOTAL));
            }
        }
    }

    @Override
    protected SoundEvent m_7515_() { return SoundEvents.f_12470_; }

    @Override
    protected SoundEvent m_7975_(DamageSource source) { return SoundEvents.f_12386_; }

    @Override
    protected SoundEvent m_5592_() { return SoundEvents.f_12385_; }

    @Override
    public void m_5496_(SoundEvent sound, float volume, float pitch) {
        net.minecraft.resources.ResourceLocation id = sound.m_11660_();
        // Only minecraft-namespace sounds whose path starts with entity.slime are lowered, so
        // pitch 1.0 becomes 0.7. Every other sound passes through unchanged.
        if (id.m_135827_().equals("minecraft") && id.m_135815_().startsWith("entity.slime")) {
            pitch *= 0.7f;
        }
        super.m_5496_(sound, volume, pitch);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // This default must be defined here before tickAttack can set DATA_ATTACKING.
        this.f_19804_.m_135372_(DATA_ATTACKING, false);
    }

    // === GeckoLib ===

    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return animCache; }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // One controller named main with a 2-tick transition, driven by animationPredicate.
        controllers.add(new AnimationController<>(this, "main", 2, this::animationPredicate));
    }

    /**
     * Priority is attack, then movement, then idle. Crawl is chosen when m_165925_ of the velocity
     * exceeds 1.0E-4, so tiny drift still counts as idle.
     */
    private PlayState animationPredicate(AnimationState<LargeVoidClump> state) {
        if (this.f_19804_.m_135370_(DATA_ATTACKING)) {
            state.getController().setAnimation(ANIM_ATTACK);
            return PlayState.CONTINUE;
        }
        if (this.m_20184_().m_165925_() > 1.0E-4) {
            state.getController().setAnimation(ANIM_CRAWL);
            return PlayState.CONTINUE;
        }
        state.getController().setAnimation(ANIM_IDLE);
        return PlayState.CONTINUE;
    }
}
