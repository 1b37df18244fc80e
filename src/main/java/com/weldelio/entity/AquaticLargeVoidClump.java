/*
 * Defines a water-bound hostile void creature that hunts living, non-void prey only while that
 * prey is in water. It does not rely on path navigation for this; it sets its own velocity
 * directly. The per-tick override drives everything. It counts down the synced attack counter and
 * fires the delayed bite at a fixed count. It throttles block breaking and prey search. It then
 * chases the target, wanders to a random fluid block, or hops on land. The animation controller
 * reads the same synced counter to play the bite loop, and light-level changes rescale speed and
 * attack through fixed-UUID attribute modifiers.
 */
package com.weldelio.entity;

import com.weldelio.block.JiranVeinBlock;
import com.weldelio.combat.VoidCreature;
import com.weldelio.combat.VoidInfection;
import com.weldelio.combat.VoidTier;
import com.weldelio.util.EonLog;
import com.weldelio.util.vx.TrueDamageEntry;
import com.weldelio.world.VoidTerraform;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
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
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class AquaticLargeVoidClump extends Monster implements GeoEntity, VoidCreature {
    public static final String EONM370 = "EONM370ALC";

    private static final RawAnimation A_IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation A_SWIM = RawAnimation.begin().thenLoop("swim");
    private static final RawAnimation A_BITE = RawAnimation.begin().thenLoop("bite");

    /**
     * Synced bite counter, set to 20 when a bite starts and lowered by one per server tick.
     * Because the hit fires when the value read before decrementing is 7, damage lands 13 ticks
     * after the bite begins.
     */
    private static final EntityDataAccessor<Integer> DATA_ATK = SynchedEntityData.m_135353_(AquaticLargeVoidClump.class, EntityDataSerializers.f_135028_);
    /**
     * Remaining phase-invulnerability ticks, kept in synced data so server and client read the
     * same value through the interface accessors.
     */
    private static final EntityDataAccessor<Integer> DATA_PHASE = SynchedEntityData.m_135353_(AquaticLargeVoidClump.class, EntityDataSerializers.f_135028_);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Reads the synced counter, so it also works on the client, where the animation controller
     * calls it.
     */
    public boolean eonAttacking() {
        return f_19804_.m_135370_(DATA_ATK) > 0;
    }

    @Override public VoidTier getVoidTier() { return VoidTier.LOW; }

    @Override public int getPhaseInvulnTicksRemaining() { return f_19804_.m_135370_(DATA_PHASE); }
    @Override public void setPhaseInvulnTicksRemaining(int t) { f_19804_.m_135381_(DATA_PHASE, t); }

    public AquaticLargeVoidClump(EntityType<? extends AquaticLargeVoidClump> t, Level l) {
        super(t, l);
        this.f_21342_ = new SmoothSwimmingMoveControl(this, 85, 10, 0.12f, 0.6f, true);
        this.f_21365_ = new SmoothSwimmingLookControl(this, 10);
        this.f_21344_ = new WaterBoundPathNavigation(this, l);
        this.f_21364_ = 12;
    }

    /**
     * The two attributes that the light penalty scales start here at 0.75 and 8.0, and the penalty
     * multiplies these totals.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 50.0).m_22268_(Attributes.f_22284_, 12.0)
                .m_22268_(Attributes.f_22281_, 8.0).m_22268_(Attributes.f_22279_, 0.75)
                .m_22268_(Attributes.f_22277_, 36.0).m_22268_(Attributes.f_22278_, 1.0);
    }

    /**
     * Both synced values must be registered with a default of 0 here, after the superclass
     * entries, before any accessor reads them.
     */
    @Override protected void m_8097_() { super.m_8097_(); this.f_19804_.m_135372_(DATA_ATK, 0); this.f_19804_.m_135372_(DATA_PHASE, 0); }

    // Aquatisch: ademt onder water; wordt niet door stroming of andere wezens geduwd
    // en krijgt geen knockback of valschade.
    @Override public boolean m_6040_() { return true; }
    @Override public boolean m_6063_() { return false; }
    @Override public boolean m_6094_() { return false; }
    @Override public void m_5997_(double x, double y, double z) { }
    @Override public void m_147240_(double s, double x, double z) { }
    @Override public boolean m_142535_(float d, float m, DamageSource s) { return false; }

    /**
     * Counts as in water if either entity flag is set or the fluid at the block position is
     * non-empty. Any exception is logged and treated as dry, which makes the tick drop that
     * target.
     */
    private boolean eonInWater(LivingEntity e) { try { return e.m_20069_() || e.m_20071_() || !e.m_9236_().m_6425_(e.m_20183_()).m_76178_(); } catch (Exception ig) { EonLog.swallow("AquaticLargeVoidClump#3", ig); return false; } }
    /**
     * Keeps a live, wet target. Otherwise it takes the nearest candidate in a box inflated by 36
     * blocks, comparing squared distances against 36*36 = 1296, so box corners beyond 36 blocks
     * are ignored. With no candidate it sets null, clearing the target.
     */
    private void eonFindPrey() {
        LivingEntity cur = this.m_5448_();
        // Houdt de huidige prooi vast zolang die leeft en in water is.
        if (cur != null && cur.m_6084_() && eonInWater(cur)) return;
        LivingEntity best = null; double bd = 36 * 36;
        for (LivingEntity le : this.m_9236_().m_45976_(LivingEntity.class, this.m_20191_().m_82400_(36.0))) {
            if (le == this || !le.m_6084_() || le instanceof VoidCreature) continue;
            if (le instanceof Player p && (p.m_7500_() || p.m_5833_())) continue;
            if (!eonInWater(le)) continue;
            double d = this.m_20280_(le); if (d < bd) { bd = d; best = le; }
        }
        this.m_6710_(best);
    }
    /**
     * Within 2 blocks (squared length under 4) velocity is zeroed and facing kept. Otherwise the
     * direction is normalized to the given speed, and yaw comes from atan2(z, x) minus 90 and is
     * copied to the body and head. Example: dir (0,0,5) gives atan2(5,0) = 90°, yaw 0.
     */
    private void eonSteer(Vec3 dir, double speed) { if (dir.m_82556_() < 4.0) { this.m_20256_(Vec3.f_82478_); return; } Vec3 v = dir.m_82541_().m_82490_(speed); this.m_20256_(v); float yaw = (float) Math.toDegrees(Math.atan2(v.f_82481_, v.f_82479_)) - 90.0f; this.m_146922_(yaw); this.f_20883_ = yaw; this.f_20885_ = yaw; }
    /**
     * Ticks until the next bite may start; set to 20 together with the counter.
     */
    private int eonBite = 0;
    private int eonBreak = 0;
    /**
     * True between starting a bite and its hit tick, so each started bite deals damage at most
     * once.
     */
    private boolean eonPending = false;
    /**
     * Starts as the zero vector, whose squared length under 1 forces a pick on the first wet tick.
     */
    private Vec3 eonWander = Vec3.f_82478_;
    /**
     * Tries up to 8 random offsets, x and z in -16..16 (nextInt(33) - 16) and y in -5..5, and
     * takes the first block with non-empty fluid, centred by +0.5. If all fail it targets its own
     * position, which the steering turns into a stop.
     */
    private void eonPickWander() { for (int i = 0; i < 8; i++) { BlockPos p = this.m_20183_().m_7918_(this.m_217043_().m_188503_(33) - 16, this.m_217043_().m_188503_(11) - 5, this.m_217043_().m_188503_(33) - 16); if (!this.m_9236_().m_6425_(p).m_76178_()) { eonWander = new Vec3(p.m_123341_() + 0.5, p.m_123342_() + 0.5, p.m_123343_() + 0.5); return; } } eonWander = this.m_20182_(); }
    // Breekt elke 10 ticks, alleen met een doelwit, zachte blokken zonder vloeistof in de
    // hitbox; eerst wordt een void-omzetting geprobeerd.
    private void eonBreakBlocks() {
        // The 10-tick reload is set before the target check, so without a target it still waits 10
        // ticks between checks.
        if (eonBreak > 0) { eonBreak--; return; }
        eonBreak = 10;
        if (this.m_5448_() == null) return;
        // Scans every block position between the corners of the hitbox inflated by 0.2.
        AABB box = this.m_20191_().m_82400_(0.2);
        for (BlockPos p : BlockPos.m_121940_(BlockPos.m_274561_(box.f_82288_, box.f_82289_, box.f_82290_), BlockPos.m_274561_(box.f_82291_, box.f_82292_, box.f_82293_))) {
            BlockState st = this.m_9236_().m_8055_(p);
            // Only blocks that are not air, hold no fluid and have a destroy speed in [0, 1) are
            // affected, so unbreakable and harder blocks are kept.
            if (st.m_60795_() || !st.m_60819_().m_76178_() || st.m_60800_(this.m_9236_(), p) < 0.0f || st.m_60800_(this.m_9236_(), p) >= 1.0f) continue;
            // A successful void conversion replaces breaking. A failed conversion skips the block.
            try { if (VoidTerraform.convert(this.m_9236_(), p)) continue; } catch (Exception ig2) { EonLog.swallow("AquaticLargeVoidClump#2", ig2); continue; }
            // An immutable copy is needed because the range iterator reuses one position. The
            // block is destroyed without drops, then the vein block is placed using the prior
            // state.
            this.m_9236_().m_46961_(p.m_7949_(), false); JiranVeinBlock.placeAfterBreak(this.m_9236_(), p.m_7949_(), st);
        }
    }
    /**
     * The passed target is not used. Every qualifying entity in the cone is hit, and the method
     * returns true if at least one was. Any exception is logged and counts as no hit.
     */
    @Override public boolean m_7327_(Entity target) {
        try {
        boolean hit = false;
        // Facing is flattened to the horizontal plane; a near-vertical look falls back to +z so
        // normalizing never divides by zero.
        Vec3 fwd = new Vec3(this.m_20154_().f_82479_, 0, this.m_20154_().f_82481_); if (fwd.m_82556_() < 1.0E-4) fwd = new Vec3(0, 0, 1); fwd = fwd.m_82541_();
        // Bijt raakt alle levende niet-void wezens binnen 3 blokken in een voorwaartse hoek.
        for (LivingEntity le : this.m_9236_().m_45976_(LivingEntity.class, this.m_20191_().m_82400_(3.0))) {
            if (le == this || !le.m_6084_() || le instanceof VoidCreature) continue;
            Vec3 rel = new Vec3(le.m_20185_() - m_20185_(), 0, le.m_20189_() - m_20189_());
            // Skips entities whose horizontal direction has a dot product under 0.2 with facing,
            // about ±78° from straight ahead. Entities at the same x and z are always hit.
            if (rel.m_82556_() > 1.0E-4 && rel.m_82541_().m_82526_(fwd) < 0.2) continue;
            // Invulnerability ticks are reset so the hit is not absorbed. With multiplier 1 a
            // victim takes 8 normal damage, plus 2 true damage when the second check holds, plus
            // the unconditional 0.5.
            le.f_19802_ = 0; le.m_6469_(this.m_269291_().m_269333_(this), 8.0f * VoidTier.lightAttackMultiplier(this)); if (le.m_5842_()) { TrueDamageEntry.applyFrom(this, le, 2 * VoidTier.lightAttackMultiplier(this)); }
            TrueDamageEntry.applyFrom(this, le, 0.5f * VoidTier.lightAttackMultiplier(this));
            VoidInfection.apply(le, 1, 300);
            le.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 8 * 20, 0, false, true));
            le.m_20184_();
            // Pushes the victim downward; only this class's own push override is a no-op.
            le.m_5997_(0.0, -0.45, 0.0);
            // Removes 10% of the player's maximum air, clamped at 0. With 300 max air, 30 is
            // removed.
            if (le instanceof Player pl) { pl.m_20301_(Math.max(0, pl.m_20146_() - (int)(pl.m_6062_() * 0.10f))); }
            hit = true;
        }
        return hit;
        } catch (Exception ig) { EonLog.swallow("AquaticLargeVoidClump#1", ig); return false; }
    }

    @Override public void m_8107_() {
        super.m_8107_();
        tickPhaseInvuln();
        eonApplyLightPenalty();
        // The client stops after the phase and light updates; targeting, movement and attacks run
        // only on the server.
        if (m_9236_().m_5776_()) return;
        int atk = f_19804_.m_135370_(DATA_ATK); if (atk > 0) f_19804_.m_135381_(DATA_ATK, atk - 1);
        // The target is re-read when the hit fires, but the cone hit strikes whatever is in front
        // regardless.
        if (eonPending && atk == 7) { LivingEntity pt = this.m_5448_(); eonPending = false; if (pt != null && pt.m_6084_()) { this.m_7327_(pt); this.m_5496_(SoundEvents.f_12384_, 1.0f, 0.8f); } }
        if (eonBite > 0) eonBite--;
        eonBreakBlocks();
        // Prey search runs every 20 ticks, while the out-of-water drop below runs every tick.
        if (this.f_19797_ % 20 == 0) eonFindPrey();
        // Verlies-prooi check: prooi uit water.
        {
            LivingEntity tg = this.m_5448_();
            if (tg != null && !eonInWater(tg)) { this.m_6710_(null); tg = null; }
            if (tg != null && this.m_20069_()) {
            // Aims from its own vertical centre to the target's vertical centre.
            Vec3 aim = new Vec3(tg.m_20185_() - m_20185_(), tg.m_20186_() + tg.m_20206_() * 0.5 - (m_20186_() + m_20206_() * 0.5), tg.m_20189_() - m_20189_());
            eonSteer(aim, 0.20);
            this.m_6478_(MoverType.SELF, this.m_20184_());
            // Air is refilled each wet tick so the entity never drowns while moving.
            if (this.m_20146_() < this.m_6062_()) this.m_20301_(this.m_6062_());
            // A bite needs an expired cooldown, squared distance under 10.24 (3.2 blocks) and no
            // running counter. Both are set to 20, so bites start at most once per 20 ticks.
            if (eonBite <= 0 && this.m_20280_(tg) < 10.24 && this.f_19804_.m_135370_(DATA_ATK) == 0) { eonBite = 20; this.f_19804_.m_135381_(DATA_ATK, 20); eonPending = true; this.m_6674_(InteractionHand.MAIN_HAND); }
            return;
            }
            if (this.m_20069_()) {
                // Re-picks every 60 ticks. The squared-length test is on the point itself, so
                // between refreshes only the initial zero vector or a point within one block of
                // the world origin forces a new pick.
                if (this.f_19797_ % 60 == 0 || eonWander.m_82556_() < 1.0) eonPickWander();
                eonSteer(new Vec3(eonWander.f_82479_ - m_20185_(), eonWander.f_82480_ - m_20186_(), eonWander.f_82481_ - m_20189_()), 0.27);
                this.m_6478_(MoverType.SELF, this.m_20184_());
                if (this.m_20146_() < this.m_6062_()) this.m_20301_(this.m_6062_());
                return;
            }
            // Out of water, 0.03 downward is added each tick. On the ground it hops 0.28 up with
            // horizontal speed halved plus jitter in ±0.075.
            this.m_20256_(this.m_20184_().m_82520_(0, -0.03, 0));
            if (this.m_20096_()) { Vec3 v = this.m_20184_(); this.m_20334_(v.f_82479_ * 0.5 + (this.m_217043_().m_188500_() - 0.5) * 0.15, 0.28, v.f_82481_ * 0.5 + (this.m_217043_().m_188500_() - 0.5) * 0.15); }
        }
    }

    @Override protected SoundEvent m_7515_() { return SoundEvents.f_12470_; }
    @Override protected SoundEvent m_7975_(DamageSource s) { return SoundEvents.f_12386_; }
    @Override protected SoundEvent m_5592_() { return SoundEvents.f_12385_; }

    @Override public void registerControllers(AnimatableManager.ControllerRegistrar regs) {
        // Uses a 2-tick transition, and the checks set priority: bite, then swim, then idle.
        regs.add(new AnimationController<>(this, "main", 2, st -> {
            if (eonAttacking()) return st.setAndContinue(A_BITE);
            if (st.isMoving()) return st.setAndContinue(A_SWIM);
            return st.setAndContinue(A_IDLE);
        }));
    }
    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

    // === VoidTier-cascade op lichtniveau ===
    private static final UUID LIGHT_SPEED_UUID = UUID.fromString("6f1c2d3e-4a5b-4c6d-8e7f-901a2b3c4d5e");
    private static final UUID LIGHT_ATTACK_UUID = UUID.fromString("7a2d3e4f-5b6c-4d7e-9f80-a12b3c4d5e6f");
    /**
     * Starts at -1 so the first measurement always differs and applies the penalty.
     */
    private int eonCachedLight = -1;

    /** Meet het licht; werkt speed- en attack-modifier bij als het lichtniveau veranderd is. */
    private void eonApplyLightPenalty() {
        int light = VoidTier.ambientLight(this);
        // Throttle: herbereken niet elke tick; alleen als licht veranderd is.
        if (light == eonCachedLight) return;
        eonCachedLight = light;

        VoidTier tier = getVoidTier();
        // Zero levels leaves both modifiers removed. Otherwise each total is multiplied by 1 minus
        // levels times the per-level penalty; a tier giving 0.1 per level at 2 levels yields ×0.8.
        int levels = tier.lightPenaltyLevels(light);

        AttributeInstance sp = this.m_21051_(Attributes.f_22279_);
        if (sp != null) {
            sp.m_22120_(LIGHT_SPEED_UUID);
            if (levels > 0) {
                sp.m_22118_(new AttributeModifier(
                        LIGHT_SPEED_UUID, "eon_aquatic_light_speed",
                        -levels * tier.getSpeedPenaltyPerLevel(),
                        AttributeModifier.Operation.MULTIPLY_TOTAL));
            }
        }

        AttributeInstance at = this.m_21051_(Attributes.f_22281_);
        if (at != null) {
            at.m_22120_(LIGHT_ATTACK_UUID);
            if (levels > 0) {
                at.m_22118_(new AttributeModifier(
                        LIGHT_ATTACK_UUID, "eon_aquatic_light_attack",
                        -levels * tier.getAttackPenaltyPerLevel(),
                        AttributeModifier.Operation.MULTIPLY_TOTAL));
            }
        }
    }
}
