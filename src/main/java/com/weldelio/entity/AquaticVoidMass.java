/*
 * Defines a water-bound hostile creature that hunts only prey that is in water, bites at close
 * range, wanders between random water blocks when idle, and hops about when stranded on land.
 * Server logic runs in m_8107_: each tick it counts down the synced attack counter and the bite
 * cooldown, rescans for prey every 20 ticks, then picks one of three branches: chase, wander, or
 * out of water. Two synced integers are shared with the client. DATA_ATK drives the attack
 * animation through eonAttacking, and DATA_PHASE backs the VoidCreature phase counter. Changes in
 * light level become multiplicative modifiers on two attributes, and they are recomputed only when
 * the sampled light differs from the last value.
 */
package com.weldelio.entity;

import com.weldelio.combat.VoidCreature;
import com.weldelio.combat.VoidInfection;
import com.weldelio.combat.VoidTier;
import com.weldelio.util.EonLog;
import com.weldelio.util.vx.TrueDamageEntry;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.SmoothSwimmingLookControl;
import net.minecraft.world.entity.ai.control.SmoothSwimmingMoveControl;
import net.minecraft.world.entity.ai.navigation.WaterBoundPathNavigation;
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

public class AquaticVoidMass extends Monster implements GeoEntity, VoidCreature {

    public static final String EONM363 = "EONM363AQUA";

    public AquaticVoidMass(EntityType<? extends AquaticVoidMass> type, Level level) {
        super(type, level);
        // Replaces the default controls with a smooth swimming move control, a look control and a
        // water-bound navigator, so that paths are planned through water.
        this.f_21342_ = new SmoothSwimmingMoveControl(this, 85, 10, 0.12F, 0.6F, true);
        this.f_21365_ = new SmoothSwimmingLookControl(this, 10);
        this.f_21344_ = new WaterBoundPathNavigation(this, level);
        this.f_21364_ = 4;
    }

    /**
     * Builds on Monster.m_33035_ and overrides six base values; eonApplyLightPenalty later layers
     * MULTIPLY_TOTAL modifiers on f_22279_ and f_22281_, so these numbers are the unpenalized
     * bases.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 15.0D)
                .m_22268_(Attributes.f_22284_, 2.0D)
                .m_22268_(Attributes.f_22281_, 4.0D)
                .m_22268_(Attributes.f_22279_, 0.75D)
                .m_22268_(Attributes.f_22277_, 20.0D)
                .m_22268_(Attributes.f_22278_, 1.0D);
    }

    /**
     * Registers both synced integers at 0, so the creature starts neither attacking nor
     * phase-invulnerable; the super call keeps the parent's entries registered first.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_ATK, 0);
        this.f_19804_.m_135372_(DATA_PHASE, 0);
    }

    /**
     * Ticks left of the attack animation: set to 15 on each bite, lowered by one per server tick,
     * and read on both sides through eonAttacking.
     */
    private static final EntityDataAccessor<Integer> DATA_ATK =
            SynchedEntityData.m_135353_(AquaticVoidMass.class, EntityDataSerializers.f_135028_);

    public boolean eonAttacking() { return this.f_19804_.m_135370_(DATA_ATK) > 0; }

    /**
     * Phase countdown kept in synced data, so the client reads the same count through
     * getPhaseInvulnTicksRemaining.
     */
    private static final EntityDataAccessor<Integer> DATA_PHASE =
            SynchedEntityData.m_135353_(AquaticVoidMass.class, EntityDataSerializers.f_135028_);

    /**
     * Fixed tier; eonApplyLightPenalty reads its per-level speed and attack penalties.
     */
    @Override
    public VoidTier getVoidTier() { return VoidTier.BASIC; }

    @Override
    public int getPhaseInvulnTicksRemaining() { return this.f_19804_.m_135370_(DATA_PHASE); }

    @Override
    public void setPhaseInvulnTicksRemaining(int ticks) { this.f_19804_.m_135381_(DATA_PHASE, ticks); }

    // Breathes underwater and ignores pushing, knockback and fall damage.
    @Override public boolean m_6040_() { return true; }
    @Override public boolean m_6063_() { return false; }
    @Override public boolean m_6094_() { return false; }

    @Override public void m_5997_(double x, double y, double z) { }
    @Override public void m_147240_(double s, double x, double z) { }
    @Override public boolean m_142535_(float d, float m, DamageSource source) { return false; }

    /**
     * Lands a normal mob hit of 4 times the light attack multiplier, then a separate
     * TrueDamageEntry portion of 0.5 times the same multiplier; with a multiplier of 1.0 that is 4
     * plus 0.5. Any exception is logged and reported as a failed attack, so a bad target cannot
     * break the tick.
     */
    @Override
    public boolean m_7327_(Entity target) {
        try {
            if (!(target instanceof LivingEntity le)) return false;
            le.f_19802_ = 0;
            le.m_6469_(this.m_269291_().m_269333_(this), 4f * VoidTier.lightAttackMultiplier(this));
            TrueDamageEntry.applyFrom(this, le, 0.5f * VoidTier.lightAttackMultiplier(this));
            // m_188501_ yields a value in [0, 1), so roughly 30% of hits call VoidInfection.apply
            // with 1 and 300.
            if (this.m_217043_().m_188501_() < 0.3f) VoidInfection.apply(le, 1, 300);
            return true;
        } catch (Exception ex) {
            EonLog.swallow("AquaticVoidMass#2", ex);
            return false;
        }
    }

    /**
     * Counts the entity as in water if its own m_20069_ check passes or the m_6425_ state at its
     * block position is not empty; any error counts as not in water.
     */
    private boolean eonInWater(LivingEntity e) {
        try {
            return e.m_20069_() || !e.m_9236_().m_6425_(e.m_20183_()).m_76178_();
        } catch (Exception ex) { EonLog.swallow("AquaticVoidMass#1", ex); return false; }
    }

    // Keeps the current target while it stays in water, otherwise picks the nearest living prey in water.
    private void eonFindPrey() {
        LivingEntity cur = this.m_5448_();
        if (cur != null && cur.m_6084_() && eonInWater(cur)) return;

        // bd starts at 1024, which is 32 squared. The search box reaches 32 blocks along each
        // axis, so an entity near a corner, at offset (30, 0, 30), has d = 1800 and is never
        // chosen.
        LivingEntity best = null; double bd = 1024;
        for (LivingEntity le : this.m_9236_().m_45976_(LivingEntity.class, this.m_20191_().m_82400_(32))) {
            // Skips itself, dead entities and every other VoidCreature, so these creatures never
            // target one another.
            if (le == this || !le.m_6084_() || le instanceof VoidCreature) continue;
            if (le instanceof Player p && (p.m_7500_() || p.m_5833_())) continue;
            if (!eonInWater(le)) continue;
            double d = this.m_20280_(le);
            if (d < bd) { bd = d; best = le; }
        }
        // Called even when best is null, which clears a target that died or left the water.
        this.m_6710_(best);
    }

    /**
     * Wander destination as an absolute position; it starts at the zero vector, which the under-1
     * check in m_8107_ treats as unset, so the first wander tick picks a real one.
     */
    private Vec3 eonWander = Vec3.f_82478_;
    /**
     * Makes up to 8 tries at offsets of -16..16 on x and z and -5..5 on y (m_188503_(33) gives
     * 0..32, then 16 is subtracted), and takes the first block whose m_6425_ state is not empty,
     * at its center. If all 8 tries miss, the current position becomes the destination.
     */
    private void eonPickWander() {
        for (int i = 0; i < 8; i++) {
            int dx = this.m_217043_().m_188503_(33) - 16;
            int dz = this.m_217043_().m_188503_(33) - 16;
            int dy = this.m_217043_().m_188503_(11) - 5;
            BlockPos p = this.m_20183_().m_7918_(dx, dy, dz);
            if (!this.m_9236_().m_6425_(p).m_76178_()) {
                eonWander = new Vec3(p.m_123341_() + 0.5, p.m_123342_() + 0.5, p.m_123343_() + 0.5);
                return;
            }
        }
        eonWander = this.m_20182_();
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // These two steps run on both sides before the client return; everything after it is
        // server-only.
        tickPhaseInvuln();
        eonApplyLightPenalty();
        if (this.m_9236_().m_5776_()) return;

        int atk = this.f_19804_.m_135370_(DATA_ATK);
        if (atk > 0) this.f_19804_.m_135381_(DATA_ATK, atk - 1);
        if (eonBite > 0) eonBite--;

        // The prey scan runs once per 20 ticks to limit entity searches; between scans the next
        // check still drops a target as soon as it leaves the water.
        if (this.f_19797_ % 20 == 0) eonFindPrey();
        LivingEntity tg = this.m_5448_();

        if (tg != null && !eonInWater(tg)) { this.m_6710_(null); tg = null; }

        // Chasing happens only while the creature is itself in water; a stranded creature falls
        // through to the out-of-water branch even if it has a target.
        if (tg != null && this.m_20069_()) {
            // Aims from body center to body center, using feet Y plus half of m_20206_. A 2-tall
            // target at y 60 and a 1-tall creature at y 58 give dy = 61 - 58.5 = 2.5.
            Vec3 aim = new Vec3(
                    tg.m_20185_() - this.m_20185_(),
                    tg.m_20186_() + tg.m_20206_() * 0.5 - (this.m_20186_() + this.m_20206_() * 0.5),
                    tg.m_20189_() - this.m_20189_());
            eonSteer(aim, 0.15D);
            // Moves by the velocity eonSteer just set, without going through the navigator.
            this.m_6478_(MoverType.SELF, this.m_20184_());
            // Raises m_20146_ to m_6062_ whenever it is lower.
            if (this.m_20146_() < this.m_6062_()) this.m_20301_(this.m_6062_());

            // Bites when the cooldown is spent and the squared distance is under 6, about 2.45
            // blocks. The cooldown is 20 ticks and the animation window is 15, so the animation
            // ends 5 ticks before the next bite can start.
            if (eonBite <= 0 && this.m_20280_(tg) < 6.0) {
                eonBite = 20;
                this.f_19804_.m_135381_(DATA_ATK, 15);
                this.m_6674_(InteractionHand.MAIN_HAND);
                this.m_7327_(tg);
                this.m_5496_(SoundEvents.f_12384_, 1.0F, 1.0F);
            }
            return;
        }

        if (this.m_20069_()) {
            // Picks a new destination every 60 ticks, or when the current one is still within 1
            // block of world origin.
            if (this.f_19797_ % 60 == 0 || eonWander.m_82556_() < 1.0) eonPickWander();
            if (this.m_21573_().m_26571_()) {
                // Starts navigation only when the navigator is idle, so a running path is not
                // restarted every tick.
                this.m_21573_().m_26519_(eonWander.f_82479_, eonWander.f_82480_, eonWander.f_82481_, 1.0D);
            }
            // Steers directly when navigation found no path.
            if (this.m_21573_().m_26571_()) {
                // Direct steering uses 0.27, faster than the 0.15 chase speed.
                eonSteer(new Vec3(
                        eonWander.f_82479_ - this.m_20185_(),
                        eonWander.f_82480_ - this.m_20186_(),
                        eonWander.f_82481_ - this.m_20189_()), 0.27D);
            }
            this.m_6478_(MoverType.SELF, this.m_20184_());
            if (this.m_20146_() < this.m_6062_()) this.m_20301_(this.m_6062_());
            return;
        }
        // Out of water: sink and flop around on the ground.
        this.m_20256_(this.m_20184_().m_82520_(0.0, -0.03, 0.0));
        // On the ground, the creature halves its horizontal velocity, adds jitter in [-0.09, 0.09)
        // on x and z, and sets 0.32 upward, which makes repeated hops.
        if (this.m_20096_()) {
            Vec3 v = this.m_20184_();
            this.m_20334_(v.f_82479_ * 0.5 + (this.m_217043_().m_188500_() - 0.5) * 0.18, 0.32,
                    v.f_82481_ * 0.5 + (this.m_217043_().m_188500_() - 0.5) * 0.18);
        }
    }

    // Moves straight along dir at the given speed and faces that way; stops within 2 blocks.
    private void eonSteer(Vec3 dir, double speed) {
        if (dir.m_82556_() < 4.0D) { this.m_20256_(Vec3.f_82478_); return; }
        Vec3 v = dir.m_82541_().m_82490_(speed);
        this.m_20256_(v);
        // atan2 measures from +X, and subtracting 90 shifts that to the engine's facing: moving
        // along +Z gives atan2 = 90, so yaw is 0.
        float yaw = (float) Math.toDegrees(Math.atan2(v.f_82481_, v.f_82479_)) - 90.0F;
        this.m_146922_(yaw);
        // Writes the same yaw into f_20883_ and f_20885_, so all three angles agree.
        this.f_20883_ = yaw;
        this.f_20885_ = yaw;
    }

    /**
     * Server-only bite cooldown in ticks; it is neither synced nor saved by this class, so it
     * starts at 0 again on reload.
     */
    private int eonBite = 0;

    /**
     * Fixed modifier ids let eonApplyLightPenalty remove the previous modifier before adding the
     * new one, so penalties never stack.
     */
    private static final UUID LIGHT_SPEED_UUID = UUID.fromString("6f1c2d3e-4a5b-4c6d-8e7f-901a2b3c4d5e");
    private static final UUID LIGHT_ATTACK_UUID = UUID.fromString("7a2d3e4f-5b6c-4d7e-9f80-a12b3c4d5e6f");

    /**
     * Last light value applied; -1 forces the first call to recompute unless ambientLight itself
     * returns -1.
     */
    private int eonCachedLight = -1;

    // Lowers speed and attack damage by the tier's penalty for the current light level.
    private void eonApplyLightPenalty() {
        int light = VoidTier.ambientLight(this);
        if (light == eonCachedLight) return;
        eonCachedLight = light;
        VoidTier tier = this.getVoidTier();
        // Example: with 2 levels and a speed penalty of 0.1 per level, the modifier is -0.2
        // MULTIPLY_TOTAL, which leaves 80% of the speed.
        int levels = tier.lightPenaltyLevels(light);

        AttributeInstance sp = this.m_21051_(Attributes.f_22279_);
        if (sp != null) {
            // The old modifier is removed first, so when levels drop to 0 no modifier remains.
            sp.m_22120_(LIGHT_SPEED_UUID);
            if (levels > 0) sp.m_22118_(new AttributeModifier(
                    LIGHT_SPEED_UUID, "eon_aquatic_light_speed", -levels * tier.getSpeedPenaltyPerLevel(),
                    AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
        AttributeInstance at = this.m_21051_(Attributes.f_22281_);
        if (at != null) {
            at.m_22120_(LIGHT_ATTACK_UUID);
            if (levels > 0) at.m_22118_(new AttributeModifier(
                    LIGHT_ATTACK_UUID, "eon_aquatic_light_attack", -levels * tier.getAttackPenaltyPerLevel(),
                    AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
    }

    private static final RawAnimation A_IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation A_SWIM = RawAnimation.begin().thenLoop("swim");
    private static final RawAnimation A_ATTACK = RawAnimation.begin().thenLoop("attack");
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar regs) {
        // Attack has priority over swimming, and swimming over idle; 2 is the controller's
        // transition time in ticks.
        regs.add(new AnimationController<>(this, "main", 2, s -> {
            if (eonAttacking()) return s.setAndContinue(A_ATTACK);
            if (s.isMoving()) return s.setAndContinue(A_SWIM);
            return s.setAndContinue(A_IDLE);
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

    @Override protected SoundEvent m_7515_() { return SoundEvents.f_12470_; }
    @Override protected SoundEvent m_7975_(DamageSource source) { return SoundEvents.f_12386_; }
    @Override protected SoundEvent m_5592_() { return SoundEvents.f_12385_; }
}
