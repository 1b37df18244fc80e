package com.weldelio.entity;

import com.weldelio.EchoConfig;
import com.weldelio.block.JiranVeinBlock;
import com.weldelio.combat.DynamicDamageCap;
import com.weldelio.combat.TrueDamage;
import com.weldelio.combat.VoidBlockBreaker;
import com.weldelio.combat.VoidCreature;
import com.weldelio.combat.VoidInfection;
import com.weldelio.combat.VoidMiteNoKnockback;
import com.weldelio.combat.VoidTier;
import com.weldelio.entity.ai.NothingnessTargetGoal;
import com.weldelio.entity.ai.SeekDarknessGoal;
import com.weldelio.entity.ai.SeekLightGoal;
import com.weldelio.entity.ai.VoidMassAttackGoal;
import com.weldelio.entity.ai.VoidMassClusterGoal;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * 소형 그런트 — 공격력은 약하지만 감염을 퍼뜨린다.
 *
 * <p>핵심 메커니즘:
 * <ul>
 *   <li>군집 AI와 어둠 추구 AI로 이동</li>
 *   <li>공격 명중 시 {@code INFECT_CHANCE} 확률로 {@code VoidInfection} (레벨 1, 15초) 부여</li>
 *   <li>빛 노출에 따라 속도·공격력 감소</li>
 * </ul>
 */
public class VoidMass extends Monster implements VoidCreature, VoidBlockBreaker, GeoEntity {

    /** 소형 그런트 공격 사거리. */
    public static final double ATTACK_RANGE = 2.0;

    /**
     * 공격 모션 타이밍 — 모션 길이 {@code ATTACK_LENGTH} 틱, 시작 후 {@code ATTACK_HIT_AFTER} 틱째
     * (남은 틱 7)에 {@link #m_7327_} 로 피해/감염 판정.
     */
    private static final int ATTACK_LENGTH = 20;
    private static final int ATTACK_HIT_AFTER = 13;

    /** 접촉 시 트루 데미지. */
    private static final float TRUE_DAMAGE = 0.3f;
    /** 감염 부여 확률 — 30%. */
    private static final float INFECT_CHANCE = 0.3f;
    /** 감염 지속 — 15초. */
    private static final int INFECT_DURATION = 300;

    /** 블록 파괴 최대 경도 — 이 값 미만의 블록만 파괴. */
    private static final float BREAK_MAX_HARDNESS = 0.05f;

    /** DynamicDamageCap 이 제거를 막으면 제거하지 않는다. */
    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        if (DynamicDamageCap.aegisBlockRemove(this, reason)) {
            return;
        }
        super.m_142687_(reason);
    }

    /**
     * peaceful 백도어 설정이 켜져 있으면 peaceful 난이도에서도 소멸하지 않는다.
     */
    @Override
    public boolean m_8028_() {
        return super.m_8028_() && !EchoConfig.PEACEFUL_BACKDOOR.get();
    }

    // ── Light-driven modifier UUIDs ──────────────────────────────────────────
    private static final UUID SPEED_LIGHT_MODIFIER = UUID.fromString("b4b4b4b4-0011-0011-0011-000000000011");
    /**
     * These UUIDs are fixed so each recompute can find and replace its own modifier. The two must
     * stay distinct so speed and attack do not remove each other's modifier.
     */
    private static final UUID ATTACK_LIGHT_MODIFIER = UUID.fromString("b4b4b4b4-0012-0012-0012-000000000012");

    // ── SynchedEntityData ────────────────────────────────────────────────────
    private static final EntityDataAccessor<Boolean> DATA_ATTACKING =
            SynchedEntityData.m_135353_(VoidMass.class, EntityDataSerializers.f_135035_);

    // ── GeckoLib ─────────────────────────────────────────────────────────────
    private final AnimatableInstanceCache animCache = GeckoLibUtil.createInstanceCache(this);
    private static final RawAnimation ANIM_CRAWL = RawAnimation.begin().thenLoop("crawl");
    private static final RawAnimation ANIM_IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation ANIM_ATTACK = RawAnimation.begin().thenPlay("attack");

    // ── 공격 타이머 ──────────────────────────────────────────────────────────
    private int attackTicks = 0;
    /** 빛 레벨 캐시 — 변화 시에만 속성 재계산 */
    private int cachedLight = -1;

    public VoidMass(EntityType<? extends VoidMass> type, Level level) {
        super(type, level);
    }

    // ── 속성 ─────────────────────────────────────────────────────────────────

    public static AttributeSupplier.Builder createAttributes() {
        // These defaults are the base values the light modifiers scale.
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 15.0)        // HP 15
                .m_22268_(Attributes.f_22281_, 3.0)         // 공격력 3
                .m_22268_(Attributes.f_22284_, 2.0)         // 방어력 2
                .m_22268_(Attributes.f_22279_, 0.25)        // 이속 0.25
                .m_22268_(Attributes.f_22277_, 24.0);       // 추적 범위 24
    }

    @Override
    public VoidTier getVoidTier() { return VoidTier.BASIC; }

    /** BASIC 등급은 0 고정. */
    @Override
    public int getPhaseInvulnTicksRemaining() { return 0; }

    @Override
    public void setPhaseInvulnTicksRemaining(int ticks) {
        // no-op — 단계 무적 시스템을 사용하지 않음
    }

    // ── AI 목표 ──────────────────────────────────────────────────────────────

    @Override
    protected void m_8099_() {
        // Lower numbers take precedence. Attacking (1) outranks clustering (3), darkness seeking
        // (5), light seeking (6) and strolling (7).
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new VoidMassAttackGoal(this, 1.0));
        // 군집 AI — 반경 16 안의 동족과 뭉친다.
        this.f_21345_.m_25352_(3, new VoidMassClusterGoal(this, 16.0, 0.9));
        // SeekDarknessGoal — keepMovingWhenLit=false.
        this.f_21345_.m_25352_(5, new SeekDarknessGoal(
                this, 1.0, getVoidTier().getLightThreshold(), false));
        this.f_21345_.m_25352_(6, new SeekLightGoal(this, 1.0, 0.05f));
        this.f_21345_.m_25352_(7, new WaterAvoidingRandomStrollGoal(this, 1.0));

        // 표적 추적 AI.
        this.f_21346_.m_25352_(1, new NothingnessTargetGoal(this, 8.0));
    }

    // ── 틱 ───────────────────────────────────────────────────────────────────

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().m_5776_()) return; // client 는 SynchedData 로 자동 동기화
        updateLightAttributeModifiers();
        tickAttack();
    }

    /** 공격 모션이 진행 중이 아니면 새 공격을 시작할 수 있다. */
    public boolean canStartAttack() {
        // While a motion is running (attackTicks 1 to 20), no new attack may begin.
        return attackTicks == 0;
    }

    /** 모션 시작 — ATTACK_LENGTH 카운트다운. 클라이언트 애니메이션은 DATA_ATTACKING 으로 동기화. */
    public void startAttack() {
        // This restarts the countdown even mid-motion; callers check canStartAttack first.
        this.attackTicks = ATTACK_LENGTH;
    }

    /** 공격 모션 진행 중 여부. */
    public boolean isAttacking() { return attackTicks > 0; }

    private void tickAttack() {
        if (this.attackTicks > 0) {
            this.attackTicks--;

            // The target is re-read every tick and may be null. performAttack ignores a null or
            // dead target, so a motion can end with no hit.
            LivingEntity target = this.m_5448_();
            // 모션 동안 목표를 바라본다
            if (target != null) {
                this.m_21563_().m_24960_(target, 30.0f, 30.0f);
            }
            // 타격 시점 도달 — 피해/감염 판정.
            if (this.attackTicks == (ATTACK_LENGTH - ATTACK_HIT_AFTER)) {
                performAttack(target);
            }
        }
        // This is written every server tick, including when idle. The synced data only changes
        // when the value differs, so clients see true for counts 20 down to 1.
        this.f_19804_.m_135381_(DATA_ATTACKING, this.attackTicks > 0);
    }

    /**
     * 타격 시점에 근접한 목표에 공격을 적용한다.
     *
     * <p>게이트:</p><ul>
     *   <li>target 이 존재하고 살아 있음</li>
     *   <li>{@code distanceToSqr(target) <= 4.0} — 멀어진 목표에는 발동하지 않음.</li>
     * </ul>
     */
    private void performAttack(LivingEntity target) {
        if (target == null || !target.m_6084_()) return;
        // 4.0 is ATTACK_RANGE squared (2.0 * 2.0), compared against the squared distance.
        if (this.m_20280_(target) > 4.0) return;
        this.m_5496_(SoundEvents.f_12384_, 1.0f, 1.0f);
        // 피격 무적 시간을 초기화해 이번 타격이 반드시 들어가게 한다.
        target.f_19802_ = 0;
        this.m_7327_(target);
    }

    /**
     * 접촉 시 트루 데미지 + 30% 확률로 감염.
     *
     * <p>LivingEntity 가 아닌 타겟에는 추가 효과를 적용하지 않는다.
     */
    @Override
    public boolean m_7327_(Entity target) {
        // 넉백 무시 표시
        if (target instanceof LivingEntity le) {
            // The mark is set before the super call so that it is already in place while the hit
            // is applied.
            VoidMiteNoKnockback.mark(le);
        }
        boolean result = super.m_7327_(target);
        // Checked again after the super call, because that hit may have killed the target. True
        // damage and infection go only to targets still alive.
        if (target instanceof LivingEntity living && living.m_6084_()) {
            TrueDamage.applyFrom(this, living, TRUE_DAMAGE);
            if (this.m_217043_().m_188501_() < INFECT_CHANCE) {
                VoidInfection.apply(this, living, 1, INFECT_DURATION);
            }
        }
        return result;
    }

    // ── 블록 파괴 ────────────────────────────────────────────────────────────

    /** 경도가 매우 낮은 블록만 파괴. */
    @Override
    public void tryBreakBlock(BlockPos pos) {
        BlockState state = m_9236_().m_8055_(pos);
        if (state.m_60795_()) return;
        if (state.m_60791_() <= 0) return;
        float hardness = state.m_60800_(m_9236_(), pos);
        // Negative hardness is skipped. Only hardness in [0, 0.05) is broken.
        if (hardness < 0.0f || hardness >= BREAK_MAX_HARDNESS) return;
        // The state is captured before removal because placeAfterBreak needs the pre-break block.
        BlockState veinPre = m_9236_().m_8055_(pos);
        m_9236_().m_46953_(pos, false, this);
        // 제이란 혈관: 파괴한 자리에 혈관 배치.
        JiranVeinBlock.placeAfterBreak(m_9236_(), pos, veinPre);
    }

    // ── 빛 감소 ──────────────────────────────────────────────────────────────

    private void updateLightAttributeModifiers() {
        int light = VoidTier.ambientLight(this);
        // cachedLight starts at -1, so the first server tick always applies modifiers. After that,
        // they are rebuilt only when the light value changes.
        if (light == this.cachedLight) return;
        this.cachedLight = light;

        VoidTier tier = getVoidTier();
        int levels = tier.lightPenaltyLevels(light);

        AttributeInstance speedAttr = m_21051_(Attributes.f_22279_);
        if (speedAttr != null) {
            // The old modifier is removed first, because adding a modifier whose UUID is already
            // present throws. When levels drops to 0, this removal alone restores the base value.
            speedAttr.m_22120_(SPEED_LIGHT_MODIFIER);
            if (levels > 0) {
                // MULTIPLY_TOTAL scales the final value by (1 + amount). For example, 2 levels at
                // a per-level penalty of 0.1 gives -0.2, so a speed of 0.25 becomes 0.25 * 0.8 =
                // 0.2.
                speedAttr.m_22118_(new AttributeModifier(
                        SPEED_LIGHT_MODIFIER,
                        "voidmass_light_speed_penalty",
                        -levels * tier.getSpeedPenaltyPerLevel(),
                        AttributeModifier.Operation.MULTIPLY_TOTAL));
            }
        }

        AttributeInstance attackAttr = m_21051_(Attributes.f_22281_);
        if (attackAttr != null) {
            attackAttr.m_22120_(ATTACK_LIGHT_MODIFIER);
            if (levels > 0) {
                attackAttr.m_22118_(new AttributeModifier(
                        ATTACK_LIGHT_MODIFIER,
                        "voidmass_light_attack_penalty",
                        -levels * tier.getAttackPenaltyPerLevel(),
                        AttributeModifier.Operation.MULTIPLY_TOTAL));
            }
        }
    }

    // ── 사운드 ───────────────────────────────────────────────────────────────

    @Override
    protected SoundEvent m_7515_() { return SoundEvents.f_12470_; }

    @Override
    protected SoundEvent m_7975_(DamageSource source) { return SoundEvents.f_12386_; }

    @Override
    protected SoundEvent m_5592_() { return SoundEvents.f_12385_; }

    /** 바닐라 슬라임 사운드는 낮은 음높이로 재생. */
    @Override
    public void m_5496_(SoundEvent sound, float volume, float pitch) {
        ResourceLocation id = sound.m_11660_();
        if (id.m_135827_().equals("minecraft")
                && id.m_135815_().startsWith("entity.slime")) {
            // For example, a pitch of 1.0 becomes 0.7. Only the minecraft namespace with paths
            // starting "entity.slime" is affected.
            pitch *= 0.7f;
        }
        super.m_5496_(sound, volume, pitch);
    }

    // ── 데이터 동기화 ───────────────────────────────────────────────────────

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // DATA_ATTACKING must be defined here with a default value before any set or get on it.
        this.f_19804_.m_135372_(DATA_ATTACKING, false);
    }

    // ── GeckoLib 애니메이션 ─────────────────────────────────────────────────

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.animCache;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The 2 is the transition time in ticks when switching between animations.
        controllers.add(new AnimationController<>(this, "main", 2, this::animationPredicate));
    }

    private PlayState animationPredicate(AnimationState<VoidMass> state) {
        if (this.f_19804_.m_135370_(DATA_ATTACKING)) {
            state.getController().setAnimation(ANIM_ATTACK);
        } else if (this.m_20184_().m_165925_() > 0.0001) {
            state.getController().setAnimation(ANIM_CRAWL);
        } else {
            state.getController().setAnimation(ANIM_IDLE);
        }
        return PlayState.CONTINUE;
    }
}
