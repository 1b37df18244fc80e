/*
 * A hostile void creature with no AI goals: each server tick it hand-drives targeting, melee,
 * following its parent chicken, idle wandering and breaking nearby light blocks. Countdown fields
 * decide when the periodic work runs. Two synced values carry phase-invulnerability ticks and a
 * walk/idle animation state, which the GeckoLib predicate reads. An unenhanced chick kills itself
 * with true damage once its lifetime is over. The enhanced flag is saved to NBT and its attribute
 * values are applied again on load. Within a tick, a live target comes first, then following the
 * parent, then wandering.
 */
package com.weldelio.entity;

import com.weldelio.combat.FullBiomassInherit;
import com.weldelio.combat.VoidCreature;
import com.weldelio.combat.VoidInfection;
import com.weldelio.combat.VoidTier;
import com.weldelio.util.EonLog;
import com.weldelio.util.vx.TrueDamageEntry;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.registries.ForgeRegistries;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * 噬魂鼠鸡之子。无 goal 栈，行为全部在 tick 中手写：索敌、近战、跟随父鸡、闲走、破坏附近光源。
 * 未增强个体存活 {@link #NORMAL_LIFE_TICKS} 刻后自毁；增强个体（{@code enhanced}）不受寿命限制。
 */
public class HushrotChick extends PathfinderMob implements VoidCreature, GeoEntity, FullBiomassInherit, Enemy {

    public static final String EONM724_CHICK = "EONM724CHICK";

    /**
     * DETECT is used three ways: as the follow-range attribute, as the search box radius and as
     * the squared-distance cutoff. ATK_REACH is compared with the distance between the two
     * entities, not with hitboxes.
     */
    private static final double RUN = 0.27, DETECT = 32.0, THROUGH_WALL = 8.0, ATK_REACH = 1.45;
    private static final int ATK_CD = 12;
    private static final float ATK_DAMAGE = 2f, ATK_TRUE = 0.2f, INFECT_CHANCE = 0.4f;
    private static final int INFECT_TICKS = 160;
    /** 命中后保留的水平击退比例。 */
    private static final double ATK_KNOCKBACK_KEEP = 0.25;
    /** 与父鸡距离超过此值时全速追赶。 */
    private static final double FOLLOW_START = 8.0;
    private static final double SLOT_NEAR = 0.9, SLOT_FAR = 2.4;
    /**
     * The follow slot radius is drawn from [3.0, 5.5), for example 3.0 + 0.4 * 2.5 = 4.0.
     */
    private static final double SLOT_RADIUS_MIN = 3.0, SLOT_RADIUS_RANGE = 2.5;
    /** 父鸡缓存有效的最大距离。 */
    private static final double FOLLOW_RANGE = 32.0;

    /**
     * A synced int holding the phase-invulnerability ticks left. Its setter clamps it to zero or
     * more.
     */
    private static final EntityDataAccessor<Integer> DATA_PINV724 = SynchedEntityData.m_135353_(HushrotChick.class, EntityDataSerializers.f_135028_);

    /**
     * 动画态同步（0=idle 1=move）。
     */
    private static final EntityDataAccessor<Byte> DATA_ANIM724 = SynchedEntityData.m_135353_(HushrotChick.class, EntityDataSerializers.f_135027_);

    private static final RawAnimation A_IDLE = RawAnimation.begin().thenLoop("idle");

    private static final RawAnimation A_MOVE = RawAnimation.begin().thenLoop("move");

    private static final RawAnimation A_DEATH = RawAnimation.begin().thenPlay("death");


    /**
     * 未增强个体的寿命（刻）。
     */
    private static final int NORMAL_LIFE_TICKS = 600;

    private final AnimatableInstanceCache cache724 = GeckoLibUtil.createInstanceCache(this);
    private String parent724 = null;
    /** 跟随迟滞：离槽位超过 SLOT_FAR 开始走，靠近到 SLOT_NEAR 内才停。 */
    private boolean followLatched = false;
    /** 父鸡引用缓存（失效后每 20 刻重新查找）。 */
    private HushrotChicken parentCache = null;
    /**
     * This counts down to the next parent lookup. It starts at 0, so the first lookup happens
     * right away: --0 gives -1, which is not > 0.
     */
    private int parentCacheTick = 0;
    /** 增强态：提高血量、攻击、速度，受伤减免 30%，且不受寿命限制。 */
    private boolean enhanced = false;
    /** 寿命已到、已触发自毁。 */
    private boolean expiring = false;

    /**
     * 跟随槽位相对父鸡的角度与半径。
     */
    private double followAngle = 0, followRadius = 3.0;
    /**
     * Countdowns in ticks. scan724 retargets every 20, light724 breaks lights every 40, atk is
     * the attack cooldown and wander724 picks a new idle point when it runs out.
     */
    private int scan724 = 20, light724 = 40, atk = 0, wander724 = 0;
    /**
     * 闲走落点。
     */
    private double wx724 = 0, wz724 = 0;


    /**
     * Each chick picks its own random slot angle and radius, so siblings spread out around the
     * parent instead of piling onto one point.
     */
    public HushrotChick(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        // 清空所有 goal，行为由 tick 直接驱动
        this.f_21345_.m_262460_(g -> true);
        this.f_21346_.m_262460_(g -> true);
        // This sets the experience dropped on death to 3.
        this.f_21364_ = 3;
        this.followAngle = this.f_19796_.m_188500_() * Math.PI * 2;
        this.followRadius = SLOT_RADIUS_MIN + this.f_19796_.m_188500_() * SLOT_RADIUS_RANGE;
    }

    /**
     * Base stats are 7 max health, 2 armor, 2 attack damage, RUN speed, DETECT follow range, 0.3
     * knockback resistance and +0.9 step height. Enhanced chicks overwrite the health, damage and
     * speed base values later.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_().m_22268_(Attributes.f_22276_, 7.0).m_22268_(Attributes.f_22284_, 2.0).m_22268_(Attributes.f_22281_, 2.0).m_22268_(Attributes.f_22279_, RUN)
                .m_22268_(Attributes.f_22277_, DETECT).m_22268_(Attributes.f_22278_, 0.3)
                .m_22268_(ForgeMod.STEP_HEIGHT_ADDITION.get(), 0.9);
    }

    @Override
    public VoidTier getVoidTier() {
        return VoidTier.BASIC;
    }

    /**
     * 相位无敌剩余刻。
     */
    @Override
    public int getPhaseInvulnTicksRemaining() {
        return this.f_19804_.m_135370_(DATA_PINV724);
    }

    /**
     * Negative values are clamped so that a countdown can never sync a value below zero.
     */
    @Override
    public void setPhaseInvulnTicksRemaining(int t) {
        this.f_19804_.m_135381_(DATA_PINV724, Math.max(0, t));
    }

    /**
     * super must run first so the parent's synced fields are defined before these two defaults of
     * 0 are added.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_PINV724, 0);
        this.f_19804_.m_135372_(DATA_ANIM724, (byte) 0);
    }


    /**
     * Effects from the mod's own namespace are always accepted. Vanilla effects are accepted only
     * when beneficial, and any other namespace or unregistered effect is refused. For example, a
     * vanilla poison is rejected, while vanilla speed is accepted.
     */
    @Override
    public boolean m_7301_(MobEffectInstance inst) {
        if (inst == null) return false;
        ResourceLocation id = ForgeRegistries.MOB_EFFECTS.getKey(inst.m_19544_());
        if (id == null) return false;
        String ns = id.m_135827_();
        if ("echo_of_nothingness".equals(ns)) return true;
        return "minecraft".equals(ns) && inst.m_19544_().m_19486_();
    }

    /**
     * Passing null clears the parent, which turns off following.
     */
    public void setParent(UUID id) {
        // Stored as a string so it can be written to NBT as is. parentUuid parses it back.
        this.parent724 = id == null ? null : id.toString();
    }

    /**
     * A malformed stored string gives null instead of throwing, so a corrupt save only turns off
     * following.
     */
    public UUID parentUuid() {
        if (this.parent724 == null) return null;
        try {
            return UUID.fromString(this.parent724);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The parent is written only when it is set, while the enhanced flag is always written. The
     * load method below relies on the key being absent to mean no parent.
     */
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (this.parent724 != null) tag.m_128359_("EonChickenParent", this.parent724);
        tag.m_128379_("EonEnhanced", this.enhanced);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.parent724 = tag.m_128441_("EonChickenParent") ? tag.m_128461_("EonChickenParent") : null;
        this.enhanced = tag.m_128471_("EonEnhanced");
        // Puts the enhanced attribute values back after load. Health is left as loaded, unlike
        // eonApplyEnhanced, which also sets it to 10.
        if (this.enhanced) applyEnhancedAttributes();
    }

    /**
     * The ambient, hurt and death sounds are fixed vanilla events. Steps use a quiet 0.15 volume.
     */
    protected SoundEvent m_7515_() {
        return SoundEvents.f_11750_;
    }

    protected SoundEvent m_7975_(DamageSource src) {
        return SoundEvents.f_11753_;
    }

    protected SoundEvent m_5592_() {
        return SoundEvents.f_11751_;
    }

    protected void m_7355_(BlockPos pos, BlockState state) {
        this.m_5496_(SoundEvents.f_11754_, 0.15F, 1.0F);
    }


    /**
     * Returning true lets the chick despawn when it is far from players.
     */
    @Override
    public boolean m_6785_(double distance) {
        return true;
    }

    @Override
    public boolean m_8028_() {
        return false;
    }

    /**
     * This applies the enhanced attributes and then fills health to the new maximum of 10. The
     * order matters, because setting health before raising the maximum would clamp it to 7.
     */
    public void eonApplyEnhanced() {
        applyEnhancedAttributes();
        this.m_21153_(10.0F);
    }

    /**
     * Each attribute is null-checked before its base value is set. Damage goes from 2 to 4 and
     * speed from 0.27 to 0.324, which is 1.2 times the base.
     */
    private void applyEnhancedAttributes() {
        this.enhanced = true;
        if (this.m_21051_(Attributes.f_22276_) != null) this.m_21051_(Attributes.f_22276_).m_22100_(10.0);
        if (this.m_21051_(Attributes.f_22281_) != null) this.m_21051_(Attributes.f_22281_).m_22100_(4.0);
        if (this.m_21051_(Attributes.f_22279_) != null) this.m_21051_(Attributes.f_22279_).m_22100_(0.324);
    }

    public boolean isEnhanced() {
        return this.enhanced;
    }

    /**
     * 复制来源身上的所有效果为永久效果：本模组效果直接挂上，其他效果仅在可受影响时挂上。
     */
    public void eonInheritBuffs(LivingEntity source) {
        if (source == null || this.m_9236_().m_5776_()) return;
        for (MobEffectInstance inst : source.m_21220_()) {
            MobEffect eff = inst.m_19544_();
            if (eff == null) continue;
            MobEffectInstance copy = new MobEffectInstance(eff, -1, inst.m_19564_(), false, true, true);
            if (isEonEffect(eff)) {
                this.m_147215_(copy, null);
                continue;
            }
            if (m_7301_(copy)) this.m_7292_(copy);
        }
    }

    private static boolean isEonEffect(MobEffect eff) {
        ResourceLocation id = ForgeRegistries.MOB_EFFECTS.getKey(eff);
        return id != null && "echo_of_nothingness".equals(id.m_135827_());
    }

    /**
     * Only enhanced chicks get the 30% reduction, applied before the normal hurt path. For
     * example, a 10-damage hit becomes 7. Zero or negative amounts pass through unchanged.
     */
    @Override
    public boolean m_6469_(DamageSource src, float amt) {
        if (enhanced && amt > 0) amt *= 0.7f;
        return super.m_6469_(src, amt);
    }

    /**
     * Returning false means falls never hurt the chick.
     */
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        return false;
    }

    /**
     * Everything after the client check runs only on the server. Phase invulnerability is ticked
     * before the lifetime check, so it still counts down on the tick the chick expires. The
     * expiring flag stops the 1000 true damage from firing again while the death plays out. At 20
     * ticks per second, 600 ticks is 30 seconds.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().m_5776_()) return;
        tickPhaseInvuln();
        // 未增强个体寿命到期后自毁
        if (!this.enhanced && !this.expiring && this.f_19797_ >= NORMAL_LIFE_TICKS) {
            this.expiring = true;
            TrueDamageEntry.apply(this, 1000.0F);
            return;
        }
        if (this.atk > 0) this.atk--;
        if (--this.scan724 <= 0) {
            this.scan724 = 20;
            updateTarget();
        }
        if (--this.light724 <= 0) {
            this.light724 = 40;
            breakLight();
        }
        LivingEntity target = this.m_5448_();
        // With a live target, the animation is forced to move and the rest of the tick's behavior
        // is skipped. The chick chases at full speed until it is within ATK_REACH, then stands and
        // attacks.
        if (target != null && target.m_6084_()) {
            setAnim724(1);
            double d = this.m_20270_(target);
            if (d <= ATK_REACH) {
                doAttack(target);
            } else {
                walk724(target.m_20185_(), target.m_20189_(), run());
            }
            return;
        }
        if (followParent()) return;
        idle724();
    }

    /**
     * If reading the synced byte fails, this logs the error and falls back to 0, which is idle.
     */
    public int animState724() {
        try {
            return f_19804_.m_135370_(DATA_ANIM724).byteValue();
        } catch (Exception e) {
            EonLog.swallow("HushrotChick#anim", e);
            return 0;
        }
    }

    /**
     * A current target is kept as long as it is alive and within 32 blocks. It is dropped only
     * when it dies or goes beyond that range, and only then does a new search run. The search
     * skips the chick itself, dead entities, other void creatures, and players in creative or
     * spectator mode. It then picks the nearest remaining entity by squared distance.
     */
    private void updateTarget() {
        LivingEntity cur = this.m_5448_();
        if (cur != null && (!cur.m_6084_() || this.m_20280_(cur) > 32.0 * 32.0)) {
            this.m_6710_(null);
            cur = null;
        }
        if (cur != null) return;
        List<LivingEntity> list = this.m_9236_().m_45976_(LivingEntity.class, this.m_20191_().m_82400_(DETECT));
        LivingEntity best = null;
        double bd = Double.MAX_VALUE;
        for (LivingEntity e : list) {
            if (e == this || !e.m_6084_() || VoidCreature.isVoid(e)) continue;
            if (e instanceof Player p && (p.m_7500_() || p.m_5833_())) continue;
            double d = this.m_20280_(e);
            if (d > DETECT * DETECT) continue;
            // 超过 THROUGH_WALL 的目标需要视线
            if (d > THROUGH_WALL * THROUGH_WALL && !this.m_142582_(e)) continue;
            if (d < bd) {
                bd = d;
                best = e;
            }
        }
        if (best != null) this.m_6710_(best);
    }

    /**
     * While in reach, the chick's own horizontal speed is multiplied by 0.6 each tick, even when
     * the attack is cooling down. This lets it slow to a stop in front of the target.
     */
    private void doAttack(LivingEntity t) {
        Vec3 dm = this.m_20184_();
        this.m_20334_(dm.f_82479_ * 0.6, dm.f_82480_, dm.f_82481_ * 0.6);
        look(t.m_20185_() - this.m_20185_(), t.m_20189_() - this.m_20189_());
        if (this.atk > 0) return;
        atk = ATK_CD;
        float lm = VoidTier.lightAttackMultiplier(this);
        float phys = (float) this.m_21133_(Attributes.f_22281_);
        // Players take 60% damage. For example, 2 attack * 1.0 light multiplier * 0.6 gives 1.2
        // physical damage, and the true damage is 0.2 * 1.0 * 0.6 = 0.12.
        float pvp = (t instanceof Player) ? 0.6f : 1f;
        // 普通近战伤害，随后只保留 ATK_KNOCKBACK_KEEP 比例的水平击退
        Vec3 before = t.m_20184_();
        // The target's invulnerability time is reset so that each hit every 12 ticks lands, even
        // soon after other damage.
        t.f_19802_ = 0;
        t.m_6469_(this.m_269291_().m_269333_(this), phys * lm * pvp);
        Vec3 after = t.m_20184_();
        // Only the change in horizontal speed caused by the hit is scaled. If x goes from 0 to
        // 0.4, it ends at 0 + 0.4 * 0.25 = 0.1. The vertical part of the knockback is kept in
        // full.
        t.m_20334_(before.f_82479_ + (after.f_82479_ - before.f_82479_) * ATK_KNOCKBACK_KEEP, after.f_82480_, before.f_82481_ + (after.f_82481_ - before.f_82481_) * ATK_KNOCKBACK_KEEP);
        t.f_19864_ = true;
        TrueDamageEntry.applyFrom(this, t, ATK_TRUE * lm * pvp);
        // A random float below 0.4 applies a level-1 void infection lasting 160 ticks.
        if (this.f_19796_.m_188501_() < INFECT_CHANCE)
            VoidInfection.apply(this, t, 1, INFECT_TICKS);
    }

    /**
     * 跟随父鸡：走向父鸡周围的固定槽位，离父鸡过远时全速追赶。返回是否接管了本刻行为。
     */
    private boolean followParent() {
        UUID id = parentUuid();
        if (id == null) return false;
        HushrotChicken parent = resolveParent(id);
        if (parent == null) return false;
        double sx = parent.m_20185_() + Math.cos(this.followAngle) * this.followRadius;
        double sz = parent.m_20189_() + Math.sin(this.followAngle) * this.followRadius;
        double dParent = this.m_20270_(parent);
        double dSlot = Math.sqrt(this.m_20275_(sx, this.m_20186_(), sz));
        boolean chase = dParent > FOLLOW_START;
        // This is hysteresis. When not latched, the chick starts moving only once it is more than
        // 2.4 from its slot. Once latched, it keeps moving until it is within 0.9. Being more than
        // 8 from the parent always forces full speed. Otherwise it walks at 0.65 speed, for
        // example 0.27 * 0.65 = 0.1755.
        boolean step = chase || dSlot > (this.followLatched ? SLOT_NEAR : SLOT_FAR);
        if (step) {
            this.followLatched = true;
            walk724(sx, sz, chase ? run() : run() * 0.65);
            setAnim724(1);
        } else {
            this.followLatched = false;
            Vec3 dm = this.m_20184_();
            this.m_20334_(dm.f_82479_ * 0.6, dm.f_82480_, dm.f_82481_ * 0.6);
            setAnim724(0);
        }
        return true;
    }

    private double run() {
        return this.m_21133_(Attributes.f_22279_);
    }

    /**
     * 解析父鸡实体，带缓存。
     */
    private HushrotChicken resolveParent(UUID id) {
        HushrotChicken c = this.parentCache;
        if (c != null && c.m_6084_() && !c.m_213877_() && id.equals(c.m_20148_()) && this.m_20280_(c) < FOLLOW_RANGE * FOLLOW_RANGE)
            return c;
        if (--this.parentCacheTick > 0) return null;
        this.parentCacheTick = 20;
        // The cache is cleared before the lookup, so a failed lookup leaves null rather than a
        // stale parent.
        this.parentCache = null;
        try {
            if (this.m_9236_() instanceof ServerLevel sl) {
                Entity e = sl.m_8791_(id);
                if (e instanceof HushrotChicken pc && pc.m_6084_()) this.parentCache = pc;
            }
        } catch (Exception e) {
            EonLog.swallow("HushrotChick#parent", e);
        }
        return this.parentCache;
    }

    /**
     * 闲走：定期在附近随机选一个落点走过去。
     */
    private void idle724() {
        // Every 80 to 159 ticks, a new point is picked up to 6 blocks away on each axis. The chick
        // walks there at 0.7 speed and stops once it is within 1.5 blocks.
        if (--this.wander724 <= 0) {
            this.wander724 = 80 + this.f_19796_.m_188503_(80);
            this.wx724 = this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 12.0;
            this.wz724 = this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 12.0;
        }
        if (this.m_20275_(this.wx724, this.m_20186_(), this.wz724) > 1.5 * 1.5) {
            walk724(this.wx724, this.wz724, run() * 0.7);
            setAnim724(1);
        } else {
            Vec3 dm = this.m_20184_();
            this.m_20334_(dm.f_82479_ * 0.6, dm.f_82480_, dm.f_82481_ * 0.6);
            setAnim724(0);
        }
    }

    /**
     * This writes horizontal velocity directly as a unit direction times speed. Vertical velocity
     * is kept, so gravity and jumps still work. Targets closer than 0.001 are skipped to avoid
     * dividing by zero. In light, the speed is multiplied by 0.75, for example 0.27 becomes
     * 0.2025.
     */
    private void walk724(double x, double z, double spd) {
        Vec3 d = new Vec3(x - this.m_20185_(), 0, z - this.m_20189_());
        double len = d.m_82553_();
        if (len < 0.001) return;
        double ux = d.f_82479_ / len, uz = d.f_82481_ / len;
        // 亮处减速
        double mul = lit724() ? 0.75 : 1.0;
        Vec3 dm = this.m_20184_();
        this.m_20334_(ux * spd * mul, dm.f_82480_, uz * spd * mul);
        this.f_19864_ = true;
        look(ux, uz);
    }

    /**
     * This compares the ambient light with the tier's threshold. If the check throws, it counts as
     * dark.
     */
    private boolean lit724() {
        try {
            return VoidTier.ambientLight(this) > this.getVoidTier().getLightThreshold();
        } catch (Exception e) {
            EonLog.swallow("HushrotChick#lit", e);
            return false;
        }
    }

    private void setAnim724(int a) {
        this.f_19804_.m_135381_(DATA_ANIM724, (byte) a);
    }

    /**
     * atan2 gives the angle from +X, and subtracting 90 converts it to the game's yaw, where 0
     * faces +Z. For example, (0, 1) gives 90 - 90 = 0. Body and head are turned with it.
     */
    private void look(double ux, double uz) {
        float yaw = (float) (Math.atan2(uz, ux) * 180.0 / Math.PI) - 90.0F;
        this.m_146922_(yaw);
        this.f_20883_ = yaw;
        this.f_20885_ = yaw;
    }

    /**
     * 处于亮处时，破坏附近最多 4 个发光且易碎（硬度在 0 到 0.5 之间）的方块。
     */
    private void breakLight() {
        if (!lit724()) return;
        BlockPos o = this.m_20183_();
        int n = 0;
        for (BlockPos p : BlockPos.m_121940_(o.m_7918_(-8, -4, -8), o.m_7918_(8, 4, 8))) {
            if (n >= 4) break;
            BlockState s = this.m_9236_().m_8055_(p);
            if (s.m_60791_() <= 0) continue;
            float h = s.m_60800_(this.m_9236_(), p);
            if (!(h < 0) && !(h >= 0.5f)) {
                this.m_9236_().m_46953_(p, false, this);
                ++n;
            }
        }
    }


    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache724;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar registrar) {
        // The controller uses a 2-tick transition between animations.
        registrar.add(new AnimationController<>(this, "chick724", 2, this::predicate724));
    }

    /**
     * Death takes priority. Otherwise, the move animation plays when the synced state is 1 or when
     * squared horizontal speed is above 0.0025, which is 0.05 blocks per tick. This means pushes
     * and knockback also show the move animation.
     */
    private PlayState predicate724(AnimationState<HushrotChick> state) {
        if (this.m_21224_()) {
            state.getController().setAnimation(A_DEATH);
            return PlayState.CONTINUE;
        }
        // 同步动画态为走动或水平速度足够时播放走动动画
        Vec3 dm = this.m_20184_();
        if (animState724() == 1 || dm.f_82479_ * dm.f_82479_ + dm.f_82481_ * dm.f_82481_ > 0.0025)
            state.getController().setAnimation(A_MOVE);
        else state.getController().setAnimation(A_IDLE);
        return PlayState.CONTINUE;
    }
}
