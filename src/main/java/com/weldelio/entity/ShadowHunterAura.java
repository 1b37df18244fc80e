/*
 * A short-lived aura with no gravity that flies along the direction given to shoot. It slows
 * linearly to a stop and removes itself after age 50. Each tick raises a synced age. Clients
 * scatter particles around the aura, while the server moves it and runs eonAuraHit, which damages
 * living entities in a small box and gives them void effects, once per entity. Until shoot runs
 * the direction is zero, so the aura neither moves nor hits. Its facing comes only from the angles
 * shoot computes.
 */
package com.weldelio.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public class ShadowHunterAura extends Entity implements GeoEntity {

    public static final String EONM400A = "EONM400AURA";
    private static final EntityDataAccessor<Integer> VARIANT = SynchedEntityData.m_135353_(ShadowHunterAura.class, EntityDataSerializers.f_135028_);
    /**
     * Synced tick counter that sets the 50-tick lifetime and the speed fade.
     */
    private static final EntityDataAccessor<Integer> AGE = SynchedEntityData.m_135353_(ShadowHunterAura.class, EntityDataSerializers.f_135028_);
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Unit flight direction. While it is zero, the tick skips both movement and hits.
     */
    private Vec3 dir = Vec3.f_82478_;

    private static final EntityDataAccessor<Float> DATA_YAW531A =
            SynchedEntityData.m_135353_(ShadowHunterAura.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_PIT531A =
            SynchedEntityData.m_135353_(ShadowHunterAura.class, EntityDataSerializers.f_135029_);
    private float eonYaw = 0f;
    private float eonPitch = 0f;
    /**
     * Ids of entities already struck, so an entity that stays in the box for several ticks is
     * damaged once.
     */
    private final java.util.Set<Integer> eonHitSet = new java.util.HashSet<>();

    public ShadowHunterAura(EntityType<?> pType, Level pLevel) {
        super(pType, pLevel);
        // No block collision and no gravity, so position changes only through the tick's manual
        // steps.
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(VARIANT, 1);
        this.f_19804_.m_135372_(AGE, 0);
        this.f_19804_.m_135372_(DATA_YAW531A, 0f);
        this.f_19804_.m_135372_(DATA_PIT531A, 0f);
    }

    public int auraVariant() {
        return this.f_19804_.m_135370_(VARIANT);
    }

    public void setAuraVariant(int v) {
        this.f_19804_.m_135381_(VARIANT, v);
    }

    public int auraAge() {
        return this.f_19804_.m_135370_(AGE);
    }

    /**
     * Normalizes the direction and turns it into yaw and pitch in degrees. It writes them to the
     * plain fields, the synced data, and both the current and previous rotations, so the first
     * frame does not sweep from an old angle. Example: (0,0,1) gives atan2(1,0)=90, minus 90, so
     * yaw 0. (1,0,0) gives yaw -90. Straight up (0,1,0) gives pitch -90.
     */
    public void shoot(Vec3 direction) {
        this.dir = direction.m_82541_();

        float yaw = (float) (Math.atan2(dir.f_82481_, dir.f_82479_) * 180.0 / Math.PI) - 90f;
        float pitch = (float) (-Math.asin(dir.f_82480_) * 180.0 / Math.PI);
        eonYaw = yaw;
        this.f_19804_.m_135381_(DATA_YAW531A, yaw);
        this.f_19804_.m_135381_(DATA_PIT531A, pitch);
        eonPitch = pitch;

        this.m_146922_(yaw);
        this.f_19859_ = yaw;
        this.m_146926_(pitch);
        this.f_19860_ = pitch;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Age rises before the check, so the aura acts at ages 1 to 50 and is removed on the tick
        // that reaches 51.
        int a = auraAge() + 1;
        this.f_19804_.m_135381_(AGE, a);
        if (a > 50) { this.m_146870_(); return; }

        // Client-only particles, three per tick, within ±0.8 horizontally and ±0.6 vertically.
        if (this.m_9236_().m_5776_() && a % 1 == 0) {
            for (int i = 0; i < 3; i++) {
                this.m_9236_().m_7106_(net.minecraft.core.particles.ParticleTypes.f_123760_,
                        this.m_20185_() + (this.m_9236_().f_46441_.m_188500_() - 0.5D) * 1.6D,
                        this.m_20186_() + (this.m_9236_().f_46441_.m_188500_() - 0.5D) * 1.2D,
                        this.m_20189_() + (this.m_9236_().f_46441_.m_188500_() - 0.5D) * 1.6D,
                        0, 0, 0);
            }
        }

        if (dir.m_82556_() > 0.0) {
            // speed fades linearly to zero over the aura's lifetime
            double eonSpd = 2.0D * Math.max(0.0D, 1.0D - a / 50.0D);
            // Example: age 1 steps 1.96 blocks, age 25 steps 1.0, and age 50 steps 0. The max
            // guard keeps the step from going negative.
            this.m_6034_(this.m_20185_() + dir.f_82479_ * eonSpd,
                    this.m_20186_() + dir.f_82480_ * eonSpd,
                    this.m_20189_() + dir.f_82481_ * eonSpd);
            // Hits run only on the server, after the move, so the box is centred on the new
            // position.
            if (!this.m_9236_().m_5776_()) eonAuraHit();
        }
    }

    @Override public void registerControllers(AnimatableManager.ControllerRegistrar c) {}
    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
    /**
     * Renders out to 128 blocks, since 16384 is 128 squared.
     */
    @Override public boolean m_6783_(double d) { return d < 16384.0D; }
    /**
     * Nothing is saved or loaded: age, direction and the hit set are not persisted.
     */
    @Override protected void m_7378_(CompoundTag t) {}
    @Override protected void m_7380_(CompoundTag t) {}

    private void eonAuraHit() {
        // Box spans 4 blocks on each horizontal axis and 2 vertically, centred on the aura.
        net.minecraft.world.phys.AABB box = new net.minecraft.world.phys.AABB(
                this.m_20185_() - 2, this.m_20186_() - 1, this.m_20189_() - 2,
                this.m_20185_() + 2, this.m_20186_() + 1, this.m_20189_() + 2);
        for (net.minecraft.world.entity.LivingEntity le : this.m_9236_().m_45976_(
                net.minecraft.world.entity.LivingEntity.class, box)) {
            if (!le.m_6084_()) continue;
            if (le instanceof com.weldelio.combat.VoidCreature) continue;
            // each entity is hit at most once per aura
            if (eonHitSet.contains(le.m_19879_())) continue;
            eonHitSet.add(le.m_19879_());
            // Clearing the invulnerability timer lets this hit land even if the entity was hurt a
            // moment earlier.
            le.f_19802_ = 0;
            // Deals 20 damage from an unattributed source, then 4 more through the true-damage
            // helper.
            le.m_6469_(this.m_269291_().m_269425_(), 20f);
            com.weldelio.util.vx.TrueDamageEntry.apply(le, 4f);
            // Always gives a 400-tick infection at level 0. Independent rolls may add a 300-tick
            // level-1 infection (40%), unstable (30%), and two vanilla effects at amplifier 4 for
            // 60 ticks (20% each).
            le.m_7292_(new net.minecraft.world.effect.MobEffectInstance(com.weldelio.registry.ModEffects.VOID_INFECTION.get(), 400, 0, false, true));
            if (this.m_9236_().f_46441_.m_188501_() < 0.4f) le.m_7292_(new net.minecraft.world.effect.MobEffectInstance(com.weldelio.registry.ModEffects.VOID_INFECTION.get(), 300, 1, false, true));
            if (this.m_9236_().f_46441_.m_188501_() < 0.3f) le.m_7292_(new net.minecraft.world.effect.MobEffectInstance(com.weldelio.registry.ModEffects.UNSTABLE.get(), 200, 0, false, true));
            if (this.m_9236_().f_46441_.m_188501_() < 0.2f) le.m_7292_(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.f_19613_, 60, 4, false, true));
            if (this.m_9236_().f_46441_.m_188501_() < 0.2f) le.m_7292_(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.f_19597_, 60, 4, false, true));
            // Cut visual at the target's feet with random yaw; only a server level adds entities.
            if (this.m_9236_() instanceof net.minecraft.server.level.ServerLevel eonSl117) {
                com.weldelio.entity.CutEffectEntity eonCe = com.weldelio.registry.ModEntities.CUT_EFFECT.get().m_20615_(eonSl117);
                if (eonCe != null) {
                    eonCe.m_7678_(le.m_20185_(), le.m_20186_() + 0.1D, le.m_20189_(), eonSl117.f_46441_.m_188501_() * 360f, 0f);
                    eonSl117.m_7967_(eonCe);
                }
            }
        }
    }

    /**
     * Read the synced angles written by shoot.
     */
    public float yaw521() { return this.f_19804_.m_135370_(DATA_YAW531A); }
    public float pitch521() { return this.f_19804_.m_135370_(DATA_PIT531A); }

    /**
     * View and current rotation return the plain fields and ignore the partial tick, so the facing
     * is never interpolated.
     */
    @Override public float m_5675_(float pt) { return eonYaw; }
    @Override public float m_5686_(float pt) { return eonPitch; }
    @Override public float m_146908_() { return eonYaw; }
    @Override public float m_146909_() { return eonPitch; }
}
