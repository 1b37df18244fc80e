/*
 * A server-side hostile mob that steers itself by setting its velocity every tick, with no AI
 * goals or pathfinding. Each tick follows a fixed priority: an attack or meal already in progress
 * locks out everything else, then a live non-void target is chased and struck, then a remains
 * block is sought and eaten, and otherwise the mob wanders. Eating breaks the block, heals and
 * buffs the pig, and spawns a creature drawn from two static pools built once from EonEntityScan.
 * Two synced values reach clients: phase invulnerability ticks and an animation code read by the
 * GeckoLib predicate. Being lit slows it, blocks dodging and starts light-source breaking.
 */
package com.weldelio.entity;

import com.weldelio.combat.EonPhaseDodgeFx;
import com.weldelio.combat.VoidCreature;
import com.weldelio.combat.VoidInfection;
import com.weldelio.combat.VoidTier;
import com.weldelio.registry.ModEntities;
import com.weldelio.util.EonEntityScan;
import com.weldelio.util.EonLog;
import com.weldelio.util.LoadedBlockSearch;
import com.weldelio.util.vx.TrueDamageEntry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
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

/* Hushrot pig (EONM249PIG).
   - chases living, non-void targets in range, melee only
   - eats remains blocks (jiran_remains*): heals, gains buffs and REVIVES the
     remains block into a random BASIC-tier void creature (60%) or LOW-tier
     void creature (40%)
   - wanders when no food and no target
   - in the light: slower, weaker hits, no phase dodge, and breaks nearby
     weak light sources */
public class HushrotPig extends PathfinderMob implements VoidCreature, GeoEntity {

    /* 식별자 */
    public static final String EONM249_PIG = "EONM249PIG";

    /* 위상 무적 틱 동기화 */
    private static final EntityDataAccessor<Integer> DATA_PINV =
            SynchedEntityData.m_135353_(HushrotPig.class, EntityDataSerializers.f_135028_);
    /* 동기화 애니 상태: 0 idle/walk, 2 run attack, 3 eat */
    private static final EntityDataAccessor<Byte> DATA_ANIM =
            SynchedEntityData.m_135353_(HushrotPig.class, EntityDataSerializers.f_135027_);

    /**
     * The four looping clips that pred chooses between, keyed by the synced animation code or by
     * horizontal speed.
     */
    private static final RawAnimation A_IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation A_RUN = RawAnimation.begin().thenLoop("run");
    private static final RawAnimation A_RUNATK = RawAnimation.begin().thenLoop("run_attack");
    private static final RawAnimation A_EAT = RawAnimation.begin().thenLoop("eat_corpse");

    /**
     * The attack runs for 20 counted ticks and the blow lands on tick 15. TRIG is the distance
     * that starts and keeps an attack, and REACH is the limit checked at the moment of the blow.
     * RUN is a horizontal velocity in blocks per tick, not an attribute.
     */
    private static final int ATK_LEN = 20;
    private static final int ATK_HIT = 15;
    private static final double RUN = 0.20;
    private static final double REACH = 2.3;
    private static final double TRIG = 2.1;

    /**
     * The meal runs for 25 ticks and the block is consumed on tick 15. After a meal that succeeds,
     * food searching pauses for 400 ticks. EAT_R becomes the integer search radius 24.
     */
    private static final int EAT_LEN = 25;
    private static final int EAT_HIT = 15;
    private static final int EAT_CD = 400;
    private static final double EAT_R = 24.0D;

    /* 부활 풀: BASIC tier 60 % / LOW tier 40 % */
    private static List<EntityType<?>> POOL_B = null;
    /**
     * Shared by all pigs. Both stay null until ensurePools fills them on the first revive.
     */
    private static List<EntityType<?>> POOL_L = null;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Tick counters. atk and eat are nonzero only while their action runs, and regen counts the
     * heal charges still to pay out.
     */
    private int atk = 0;
    private int eat = 0;
    private int eatCd = 0;
    private int regen = 0;
    private int scan = 0;
    private int light249 = 0;
    private int dodgeCd = 0;
    private int wander = 0;
    /**
     * The wander destination. Only x and z are used, so height never matters.
     */
    private double wx = 0;
    private double wz = 0;
    /**
     * eatPos caches the chosen remains block. remainsSearch carries a search that is still running
     * across calls, and nextRemainsScan is the earliest tick a new search may start.
     */
    private BlockPos eatPos = null;
    private LoadedBlockSearch remainsSearch;
    private int nextRemainsScan;

    public HushrotPig(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        /* 모든 기본 목표 제거 — 이동과 공격은 틱에서 직접 처리 */
        this.f_21345_.m_262460_(g -> true);
        this.f_21346_.m_262460_(g -> true);
        this.f_21364_ = 5;
    }

    /**
     * The 4.0 attack value here is not read by dealAtk, which uses its own literal 4.0F base.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 25.0D)
                .m_22268_(Attributes.f_22284_, 5.0D)
                .m_22268_(Attributes.f_22281_, 4.0D) /* 공격 피해 4 */
                .m_22268_(Attributes.f_22279_, 0.24D)
                .m_22268_(Attributes.f_22277_, 32.0D)
                .m_22268_(Attributes.f_22278_, 0.30D);
    }

    /**
     * LOW also supplies the light threshold that lit() compares against.
     */
    @Override public VoidTier getVoidTier() { return VoidTier.LOW; }
    @Override public int getPhaseInvulnTicksRemaining() { return this.f_19804_.m_135370_(DATA_PINV); }
    /**
     * Clamping means a negative request stores 0, so the per-tick decrement never drives the count
     * below zero.
     */
    @Override public void setPhaseInvulnTicksRemaining(int t) { this.f_19804_.m_135381_(DATA_PINV, Math.max(0, t)); }

    @Override
    protected void m_8097_() {
        // Both synced values get defaults here, and this must happen before any get or set on
        // them.
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_PINV, 0);
        this.f_19804_.m_135372_(DATA_ANIM, (byte) 0);
    }

    /* 사운드 */
    @Override protected SoundEvent m_7515_() { return SoundEvents.f_12233_; }
    @Override protected SoundEvent m_7975_(DamageSource s) { return SoundEvents.f_12235_; }
    @Override protected SoundEvent m_5592_() { return SoundEvents.f_12234_; }

    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        m_5496_(SoundEvents.f_12237_, 0.15F, 0.7F);
    }

    @Override public float m_6100_() { return 0.7F; }
    @Override protected float m_6121_() { return 0.7F; }
    /**
     * Only the first argument is scaled, to 70 %, before the superclass handles it.
     */
    @Override public void m_147240_(double str, double x, double z) { super.m_147240_(str * 0.7D, x, z); }
    @Override public boolean m_6785_(double distanceToClosestPlayer) { return true; }

    /* ---------------- 빛 판정 ---------------- */

    private boolean lit() {
        // The test is strict, so light equal to the threshold counts as dark. On any exception it
        // reports dark, which leaves dodging enabled and speed at full.
        try {
            int light = VoidTier.ambientLight(this);
            return light > getVoidTier().getLightThreshold();
        } catch (Exception ignored) {
            EonLog.swallow("HushrotPig#5", ignored);
            return false;
        }
    }

    /**
     * Returning false rejects the hit without reaching the superclass.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        /* 먹는 중엔 피해 없음(위상 무적 최소 4틱 유지). */
        if (this.eat > 0) {
            // tickEat also refreshes this each tick, so the protection lasts the whole meal plus
            // about four ticks after it ends.
            this.setPhaseInvulnTicksRemaining(Math.max(4, this.getPhaseInvulnTicksRemaining()));
            return false;
        }
        /* A harmful hit outside the light may roll a phase dodge — invulnerable for a few ticks. */
        if (!this.m_9236_().m_5776_() && amount > 0.0F && this.dodgeCd <= 0
                && !this.lit() && this.f_19796_.m_188501_() < 0.35F) {
            // 14 ticks of invulnerability with a 60-tick cooldown allows at most one dodge every
            // 60 ticks.
            this.setPhaseInvulnTicksRemaining(14);
            this.dodgeCd = 60;
            EonPhaseDodgeFx.burst(this);
            return false;
        }
        return super.m_6469_(source, amount);
    }

    /* ---------------- 틱 ---------------- */

    @Override
    public void m_8119_() {
        // Everything after the client early return runs only on the server. Clients see only the
        // two synced values.
        super.m_8119_();
        if (this.m_9236_().m_5776_()) return;
        if (this.getPhaseInvulnTicksRemaining() > 0) {
            this.setPhaseInvulnTicksRemaining(this.getPhaseInvulnTicksRemaining() - 1);
        }
        if (this.eatCd > 0) this.eatCd--;
        if (this.dodgeCd > 0) this.dodgeCd--;

        // Every 40th tick spends one charge and heals 1 only if below maximum, so a charge is used
        // up even at full health. Ten charges from doEat give up to 10 HP over 400 ticks.
        if (this.regen > 0 && this.f_19797_ % 40 == 0) {
            this.regen--;
            if (this.m_21223_() < this.m_21233_()) this.m_5634_(1.0F);
        }

        /* 공격 중 / 먹는 중엔 잠금 */
        if (this.atk > 0) { this.tickAtk(); return; }
        if (this.eat > 0) { this.tickEat(); return; }

        /* 타겟 스캔 */
        if (--this.scan <= 0) { this.scan = 20; this.updateTarget(); }

        /* 빛 안에서는 주변 광원 제거 시도 */
        if (--this.light249 <= 0) { this.light249 = 40; this.tickLight(); }

        // The target scan refreshes every 20 ticks and the light check every 40. A live target
        // either starts an attack at 2.1 blocks or less, or is approached in a straight line. With
        // no live target, control falls through to food.
        LivingEntity tgt = this.m_5448_();
        if (tgt != null && tgt.m_6084_()) {
            double d = this.m_20270_(tgt);
            // Melee starts at 2.1 blocks. tickAtk cancels it if the target moves beyond that.
            if (d <= TRIG) { this.startAtk(); return; }
            this.walk(tgt.m_20185_(), tgt.m_20189_(), RUN);
            return;
        }

        /* 타겟이 없으면 시체 찾기 (쿨다운 후) */
        if (this.eatCd <= 0) {
            // The cached block is replaced when it is null, fails the m_46805_ check, or no longer
            // matches isRemains.
            if (this.eatPos == null
                    || !this.m_9236_().m_46805_(this.eatPos)
                    || !this.isRemains(this.m_9236_().m_8055_(this.eatPos))) {
                this.eatPos = this.findRemains();
            }
            if (this.eatPos != null) {
                // The distance is measured to the block centre. At 2.6 or closer the meal starts,
                // otherwise the pig heads for that centre at full run speed.
                double d = Math.sqrt(this.m_20275_(this.eatPos.m_123341_() + 0.5,
                        this.eatPos.m_123342_() + 0.5, this.eatPos.m_123343_() + 0.5));
                if (d <= 2.6) { this.startEat(); return; }
                this.walk(this.eatPos.m_123341_() + 0.5, this.eatPos.m_123343_() + 0.5, RUN);
                return;
            }
        }

        /* 할 일이 없으면 배회 */
        if (--this.wander <= 0) {
            // The wait is 80 plus nextInt(80), so 80 to 159 ticks. The new point is up to ±8
            // blocks on each axis from where the pig stands now.
            this.wander = 80 + this.f_19796_.m_188503_(80);
            this.wx = this.m_20185_() + (this.f_19796_.m_188500_() - 0.5D) * 16.0D;
            this.wz = this.m_20189_() + (this.f_19796_.m_188500_() - 0.5D) * 16.0D;
        }
        // The pig's own y is used, so only horizontal distance counts. Within 1.5 blocks (squared
        // 2.25), horizontal motion is damped to 60 % each tick instead.
        if (this.m_20275_(this.wx, this.m_20186_(), this.wz) > 1.5 * 1.5) {
            this.walk(this.wx, this.wz, RUN * 0.7);
        } else {
            Vec3 m = this.m_20184_();
            this.m_20334_(m.f_82479_ * 0.6, m.f_82480_, m.f_82481_ * 0.6);
        }
        this.setAnim(0);
    }

    private void setAnim(int v) {
        this.f_19804_.m_135381_(DATA_ANIM, (byte) v);
    }

    /**
     * Any read failure falls back to 0, which pred treats as idle or run depending on speed.
     */
    public int animState249() {
        try { return this.f_19804_.m_135370_(DATA_ANIM).byteValue(); }
        catch (Exception ignored) { EonLog.swallow("HushrotPig#4", ignored); return 0; }
    }

    /* 직접 등속 이동(경로탐색 미사용). */
    private void walk(double tx, double tz, double spd) {
        // Vertical input is zeroed, so the direction is horizontal only.
        Vec3 d = new Vec3(tx - this.m_20185_(), 0.0D, tz - this.m_20189_());
        double len = d.m_82553_();
        // Below 0.001 blocks it returns before dividing by the length and leaves velocity
        // untouched.
        if (len < 1.0E-3D) return;
        double ux = d.f_82479_ / len;
        double uz = d.f_82481_ / len;
        /* 빛 안에선 속도 0.7배 */
        double mul = this.lit() ? 0.7D : 1.0D;
        Vec3 m = this.m_20184_();
        double y = m.f_82480_;
        /* 블록에 막혔으면(수평 접촉) stepAssist 판정에 따라 위로 뛰어오른다. */
        if (this.f_19862_ && this.stepAssist(ux, uz)) y = 0.55D;
        this.m_20334_(ux * spd * mul, y, uz * spd * mul);
        this.f_19864_ = true;
        this.eonFace(ux, uz);
    }

    /* 이동 방향을 바라본다. */
    private void eonFace(double ux, double uz) {
        // The yaw is the movement angle minus 90 degrees. Moving toward +z gives atan2(1,0)=90, so
        // yaw 0. Moving toward +x gives -90.
        float yaw = (float) (Math.atan2(uz, ux) * 180.0D / Math.PI) - 90.0F;
        this.m_146922_(yaw);
        this.f_20883_ = yaw;
        this.f_20885_ = yaw;
    }

    /* 정면의 몸·머리 높이 두 칸 충돌 모양이 모두 비어 있으면 true(발 높이 칸은 막혀 있어도 됨). */
    private boolean stepAssist(double ux, double uz) {
        try {
            // The probed cell sits 0.7 blocks ahead at foot height. Any exception yields false, so
            // no jump happens.
            BlockPos front = BlockPos.m_274561_(
                    this.m_20185_() + ux * 0.7, this.m_20186_(), this.m_20189_() + uz * 0.7);
            boolean bodyClear = this.m_9236_().m_8055_(front.m_7494_())
                    .m_60812_(this.m_9236_(), front.m_7494_()).m_83281_();
            boolean headClear = this.m_9236_().m_8055_(front.m_6630_(2))
                    .m_60812_(this.m_9236_(), front.m_6630_(2)).m_83281_();
            return bodyClear && headClear;
        } catch (Exception ignored) {
            EonLog.swallow("HushrotPig#3", ignored);
            return false;
        }
    }

    /* ---------------- 공격 ---------------- */

    private void startAtk() {
        // tickAtk increments before doing anything else, so from atk=1 the blow comes on the 14th
        // following tick and the attack ends on the 19th.
        this.atk = 1;
        this.setAnim(2);
    }

    private void tickAtk() {
        this.atk++;
        LivingEntity t = this.m_5448_();
        // A target that vanishes, dies, or moves beyond 2.1 blocks cancels the attack before the
        // blow and resets the animation.
        if (t == null || !t.m_6084_()) { this.atk = 0; this.setAnim(0); return; }
        double d = this.m_20270_(t);
        if (d > TRIG) { this.atk = 0; this.setAnim(0); return; }
        Vec3 m = this.m_20184_();
        // Velocity is damped to 75 % first. Beyond 1.6 blocks walk then overwrites it with a
        // half-speed approach of 0.10; closer than that, the pig only turns.
        this.m_20334_(m.f_82479_ * 0.75, m.f_82480_, m.f_82481_ * 0.75);
        /* 충분히 가까우면 이동 대신 바라보기만 한다 */
        if (d > 1.6) this.walk(t.m_20185_(), t.m_20189_(), RUN * 0.5);
        else this.eonFace(t.m_20185_() - this.m_20185_(), t.m_20189_() - this.m_20189_());
        if (this.atk == ATK_HIT) this.dealAtk(t, d);
        if (this.atk >= ATK_LEN) { this.atk = 0; this.setAnim(0); }
    }

    private void dealAtk(LivingEntity t, double d) {
        if (t == null || !t.m_6084_() || d > REACH) return;
        /* 밝기에 따른 피해 배율 */
        float lt = VoidTier.lightAttackMultiplier(this);
        t.f_19802_ = 0;
        // With a multiplier of 1 the target takes a 4.0 hit through the normal damage call, plus
        // 0.5 through TrueDamageEntry. Both scale with the light multiplier.
        t.m_6469_(this.m_269291_().m_269333_(this), 4.0F * lt);
        TrueDamageEntry.applyFrom(this, t, 0.5F * lt);
        /* 50% 확률로 감염 1단계 200틱 — 빛 안에서는 25% */
        float ip = this.lit() ? 0.25F : 0.5F;
        if (this.f_19796_.m_188501_() < ip) VoidInfection.apply(this, t, 1, 200);
        this.m_5496_(SoundEvents.f_12233_, 0.8F, 0.6F);
    }

    /* ---------------- 식사 ---------------- */

    private void startEat() {
        this.eat = 1;
        this.setAnim(3);
    }

    private void tickEat() {
        this.eat++;
        /* 먹는 중엔 위상 무적 유지 */
        this.setPhaseInvulnTicksRemaining(Math.max(4, this.getPhaseInvulnTicksRemaining()));
        Vec3 m = this.m_20184_();
        this.m_20334_(m.f_82479_ * 0.4, m.f_82480_, m.f_82481_ * 0.4);
        // Remains are consumed on tick 15 of 25. eatPos is cleared at the end so the next meal
        // searches again.
        if (this.eat == EAT_HIT) this.doEat();
        // eatPos is cleared whether or not doEat consumed anything.
        if (this.eat >= EAT_LEN) { this.eat = 0; this.eatPos = null; this.setAnim(0); }
    }

    private void doEat() {
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;
        BlockPos p = this.eatPos;
        // findRemains can return null while its search is unfinished or cooling down. In that case
        // nothing is eaten, but the meal animation still runs to the end.
        if (p == null) p = this.findRemains();
        if (p == null) return;
        // If the block changed before tick 15, the pig gets no heal, buffs or cooldown. eatCd
        // stays 0, so searching resumes right after the meal.
        if (!this.isRemains(this.m_9236_().m_8055_(p))) return;
        /* 시체 블록 파괴 후 그 자리에서 EoN 개체로 부활 */
        this.m_9236_().m_46953_(p, false, this);
        /* 5 HP 회복 + 효과 3종 400틱 + 40틱마다 1 회복 10회 */
        this.m_5634_(5.0F);
        // Each effect lasts 400 ticks at amplifier 0 and uses the flags false, true, true.
        this.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 400, 0, false, true, true));
        this.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 400, 0, false, true, true));
        this.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 400, 0, false, true, true));
        // The heal charges and the food cooldown both span 400 ticks.
        this.regen = 10;
        this.eatCd = EAT_CD;
        /* 입자 */
        sl.m_8767_(ParticleTypes.f_235898_,
                p.m_123341_() + 0.5, p.m_123342_() + 0.4, p.m_123343_() + 0.5,
                18, 0.4, 0.3, 0.4, 0.02);
        // The revive happens after the block is removed, so the spawn lands in the now-empty cell.
        this.revive(sl, p);
    }

    /* 시체 자리에서 풀 추첨으로 개체 부활: BASIC 60 % / LOW 40 %. */
    private void revive(ServerLevel sl, BlockPos p) {
        this.ensurePools(sl);
        // A roll below 0.60 picks the BASIC pool, otherwise LOW.
        List<EntityType<?>> pool = this.f_19796_.m_188501_() < 0.60F ? POOL_B : POOL_L;
        if (pool == null || pool.isEmpty()) return;
        EntityType<?> pick = pool.get(this.f_19796_.m_188503_(pool.size()));
        Entity e = pick.m_20615_(sl);
        if (e == null) return;
        // The creature is placed at the block centre on its bottom face, with a random yaw and
        // zero pitch.
        e.m_7678_(p.m_123341_() + 0.5, p.m_123342_(), p.m_123343_() + 0.5,
                this.f_19796_.m_188501_() * 360.0F, 0.0F);
        if (e instanceof Mob mb) mb.m_21530_();
        sl.m_7967_(e);
    }

    private void ensurePools(ServerLevel sl) {
        // Both pools are static and filled once for all pigs, on the first revive. Only POOL_B
        // is tested because both are assigned together.
        if (POOL_B != null) return;
        // Each listed type is instantiated once as a probe so its tier can be read. The finally
        // block discards the probe even on the continue for excluded classes.
        List<EntityType<?>> b = new ArrayList<>();
        List<EntityType<?>> L = new ArrayList<>();
        for (EntityType<?> t : EonEntityScan.eonOurTypes()) {
            if (t == null) continue;
            Entity probe = EonEntityScan.eonProbe(sl, t, "HushrotPig#probe");
            if (probe == null) continue;
            try {
                if (probe instanceof VoidCreature vc) {
                    /* 돼지 자신·VoidSac·VoidbroodSpire는 부활 풀에서 제외 */
                    if (probe instanceof HushrotPig || probe instanceof VoidSac
                            || probe instanceof VoidbroodSpire) continue;
                    if (vc.getVoidTier() == VoidTier.BASIC) b.add(t);
                    else if (vc.getVoidTier() == VoidTier.LOW) L.add(t);
                }
            } finally {
                probe.m_146870_();
            }
        }
        // The fallbacks make both pools non-empty once built, so later revives never return early
        // for an empty pool.
        if (b.isEmpty()) b.add(ModEntities.VOID_MITE.get());
        if (L.isEmpty()) L.add(ModEntities.HUSHROT_PIG.get());
        POOL_B = b;
        POOL_L = L;
        EonLog.debug("HushrotPig", "[EoN-C249] pig remains pool basic="
                + POOL_B.size() + " low=" + POOL_L.size());
    }

    /* 먹는 대상 = 경로가 jiran_remains로 시작하는 블록 */
    private boolean isRemains(BlockState st) {
        try {
            // A null state or one where m_60795_ holds is rejected before the registry lookup.
            if (st == null || st.m_60795_()) return false;
            ResourceLocation rl = ForgeRegistries.BLOCKS.getKey(st.m_60734_());
            if (rl == null) return false;
            String p = rl.m_135815_();
            // Only the path is tested, so a matching block from any namespace counts. Any
            // exception reads as not remains.
            return p.startsWith("jiran_remains");
        } catch (Exception ignored) {
            EonLog.swallow("HushrotPig#2", ignored);
            return false;
        }
    }

    private BlockPos findRemains() {
        // After a finished search found nothing, further searches wait 40 to 59 ticks. Until then
        // this returns null, so eatPos stays null.
        if (this.f_19797_ < this.nextRemainsScan) return null;
        BlockPos origin = this.m_20183_();
        // A new search is created when none is pending or the pig has moved out of range of the
        // old origin, discarding any progress.
        if (this.remainsSearch == null || !this.remainsSearch.near(origin)) {
            this.remainsSearch = new LoadedBlockSearch(origin, (int) EAT_R, 5);
        }
        // Each call advances by at most 512 units. If advance reports it is unfinished, this
        // returns null and keeps the search object for the next call.
        if (!this.remainsSearch.advance(this.m_9236_(), 512,
                this::isRemains, (p, st) -> true)) {
            return null;
        }
        BlockPos result = this.remainsSearch.result();
        // Once finished, the search object is dropped, so the next call starts fresh from the
        // current position.
        this.remainsSearch = null;
        if (result == null) {
            // An empty result delays the next search by 40 plus nextInt(20), so 40 to 59 ticks.
            this.nextRemainsScan = this.f_19797_ + 40 + this.m_217043_().m_188503_(20);
        }
        return result;
    }

    /* ---------------- 타겟 / 빛 ---------------- */

    private void updateTarget() {
        LivingEntity t = this.m_5448_();
        // A target that is dead or beyond 32 blocks (squared 1024) is dropped. A valid one is kept
        // even when a closer candidate exists.
        if (t != null && (!t.m_6084_() || this.m_20280_(t) > 32.0 * 32.0)) {
            this.m_6710_(null);
            t = null;
        }
        if (t != null) return;
        List<LivingEntity> list = this.m_9236_().m_45976_(LivingEntity.class,
                this.m_20191_().m_82400_(32.0));
        LivingEntity best = null;
        double bestD = Double.MAX_VALUE;
        for (LivingEntity e : list) {
            // The mob itself, dead entities, void creatures, and players for whom m_7500_ or
            // m_5833_ holds are skipped.
            if (e == this || !e.m_6084_() || VoidCreature.isVoid(e)) continue;
            if (e instanceof Player pl && (pl.m_7500_() || pl.m_5833_())) continue;
            double d = this.m_20280_(e);
            if (d > 32.0 * 32.0) continue;
            // Within 8 blocks a candidate needs no m_142582_ check. From 8 to 32 blocks it must
            // pass that check.
            if (d > 8.0 * 8.0 && !this.m_142582_(e)) continue; /* 근거리는 시야 불필요 */
            // Comparing squared distances picks the nearest survivor. If nothing qualifies, the
            // target stays null.
            if (d < bestD) { bestD = d; best = e; }
        }
        if (best != null) this.m_6710_(best);
    }

    /* 빛 안에 있으면 주변(가로 ±8, 세로 ±4)의 광원 중 경도 0~0.5 미만인 것을
       한 번에 최대 4개까지 부순다. */
    private void tickLight() {
        // Nothing happens unless lit. The check runs once every 40 ticks from the main tick.
        if (!this.lit()) return;
        BlockPos origin = this.m_20183_();
        int placed = 0;
        // The box spans 17×9×17 = 2601 positions, and the loop stops after four blocks are broken.
        for (BlockPos p : BlockPos.m_121940_(
                origin.m_7918_(-8, -4, -8), origin.m_7918_(8, 4, 8))) {
            if (placed >= 4) break;
            BlockState s = this.m_9236_().m_8055_(p);
            if (s.m_60791_() <= 0) continue;
            float hard = s.m_60800_(this.m_9236_(), p);
            // Only hardness in [0, 0.5) qualifies, so blocks with negative hardness are left
            // alone.
            if (hard < 0.0F || hard >= 0.5F) continue;
            this.m_9236_().m_46953_(p, false, this); /* 광원 제거 */
            placed++;
        }
    }

    /* ---------------- GeckoLib ---------------- */

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The controller's transition time is 2 ticks.
        controllers.add(new AnimationController<>(this, "pig249", 2, this::pred));
    }

    /**
     * Code 2 plays run_attack and code 3 plays eat_corpse. Any other code falls to the speed test:
     * horizontal speed squared above 0.0025 (0.05 blocks per tick) plays run. Walking at 0.14
     * gives 0.0196, so it runs; otherwise it plays idle.
     */
    private PlayState pred(AnimationState<HushrotPig> state) {
        int a = this.animState249();
        if (a == 2) { state.getController().setAnimation(A_RUNATK); return PlayState.CONTINUE; }
        if (a == 3) { state.getController().setAnimation(A_EAT); return PlayState.CONTINUE; }
        Vec3 m = this.m_20184_();
        if (m.f_82479_ * m.f_82479_ + m.f_82481_ * m.f_82481_ > 0.0025D) {
            state.getController().setAnimation(A_RUN);
            return PlayState.CONTINUE;
        }
        state.getController().setAnimation(A_IDLE);
        return PlayState.CONTINUE;
    }

}
