/*
 * Controls a gravity-free flying monster that steers by setting its own velocity instead of using
 * movement goals. On each m_8107_ call it advances the phase-invulnerability countdown, then
 * returns early on the client. On the server it flies at fixed speed toward the target's eyes,
 * turns to face it and bites on a 20-tick cooldown within 1.5 blocks. Without a live target its
 * velocity decays toward a hover. Phase ticks live in synced data so the VoidCreature getter and
 * setter agree on both sides.
 */
package com.weldelio.entity;

import com.weldelio.combat.VoidCreature;
import com.weldelio.combat.VoidTier;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Void Horsefly — what a void mite becomes under open sky: a small flyer that homes in on its
 * target and bites. Its phase window and dodge come from VoidCombatHandler, as for every VoidCreature.
 */
public class VoidHorsefly extends Monster implements GeoEntity, VoidCreature {

    /**
     * Synced so client and server read the same phase window through getPhaseInvulnTicksRemaining
     * and setPhaseInvulnTicksRemaining.
     */
    private static final EntityDataAccessor<Integer> DATA_PHASE = SynchedEntityData.m_135353_(VoidHorsefly.class,
            EntityDataSerializers.f_135028_);
    private static final RawAnimation A_FLY = RawAnimation.begin().thenLoop("fly");
    private static final double SPEED = 0.3;
    /**
     * 1.5 blocks squared, compared with m_20280_.
     */
    private static final double BITE_RANGE_SQR = 2.25;
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache((GeoEntity) this);
    /**
     * Ticks until the next bite; set to 20 after each bite and lowered once per server call.
     */
    private int biteCd = 0;

    public VoidHorsefly(EntityType<? extends VoidHorsefly> type, Level level) {
        super(type, level);
        this.m_20242_(true);
        this.f_21342_ = new FlyingMoveControl(this, 20, true);
        this.f_21344_ = new FlyingPathNavigation(this, level);
        this.f_21364_ = 5;
    }

    @Override
    protected void m_8099_() {
        // Only targeting goals are added; flight toward the target is done by hand in m_8107_.
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this, new Class[0]));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal(this, Player.class, true));
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_().m_22268_(Attributes.f_22276_, 12.0).m_22268_(Attributes.f_22281_, 3.0)
                .m_22268_(Attributes.f_22279_, 0.3D).m_22268_(Attributes.f_22280_, 0.6D)
                .m_22268_(Attributes.f_22277_, 32.0);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_PHASE, 0);
    }

    @Override
    public VoidTier getVoidTier() {
        return VoidTier.LOW;
    }

    @Override
    public int getPhaseInvulnTicksRemaining() {
        return this.f_19804_.m_135370_(DATA_PHASE).intValue();
    }

    @Override
    public void setPhaseInvulnTicksRemaining(int ticks) {
        this.f_19804_.m_135381_(DATA_PHASE, Integer.valueOf(ticks));
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // Called before the client check, so the phase countdown advances on both sides.
        tickPhaseInvuln();
        if (this.m_9236_().m_5776_()) return;
        if (this.biteCd > 0) this.biteCd--;
        LivingEntity t = this.m_5448_();
        if (t == null || !t.m_6084_()) {
            // Without a target it hovers in place.
            this.m_20256_(this.m_20184_().m_82490_(0.8));
            return;
        }
        // Flies straight at the target's eyes, then bites once it is within 1.5 blocks.
        Vec3 to = new Vec3(t.m_20185_() - this.m_20185_(), t.m_20188_() - this.m_20186_(), t.m_20189_() - this.m_20189_());
        // Velocity is replaced each call with the unit direction scaled to 0.3, so there is no
        // acceleration or overshoot damping.
        this.m_20256_(to.m_82541_().m_82490_(SPEED));
        // Converts the horizontal direction to a yaw with 0 pointing toward +z: a target straight
        // along +z gives atan2 of 90 degrees, minus 90, which is 0; the same angle is written to
        // all three rotation fields.
        float yaw = (float) Math.toDegrees(Math.atan2(to.f_82481_, to.f_82479_)) - 90.0f;
        this.m_146922_(yaw); this.f_20883_ = yaw; this.f_20885_ = yaw;
        if (this.biteCd == 0 && this.m_20280_(t) <= BITE_RANGE_SQR) {
            this.m_7327_(t);
            this.biteCd = 20;
        }
    }

    /**
     * Ignores its arguments and always returns false.
     */
    public boolean m_142535_(float d, float m, DamageSource s) {
        return false;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar regs) {
        // A single looping fly animation, whatever the entity is doing.
        regs.add(new AnimationController<>(this, "main", 3, state -> state.setAndContinue(A_FLY)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
