/*
 * Server-side steering for a Void-tier mob that never fights back. Each tick it refreshes its
 * threat every 20 ticks, breaks nearby weak light sources every 40 ticks while standing in light,
 * gains biomass every 20 ticks, and then either flees the current live target or wanders toward
 * the darkest of three random points. Egg laying uses two counters that reset each other as a live
 * target appears or disappears, and each egg spends biomass. Eggs carry this mob's UUID so
 * countEggs can cap them. Two synced values carry phase-invulnerability ticks and a
 * standing/moving flag, which predicate724 reads to pick the GeckoLib animation.
 */
package com.weldelio.entity;

import com.weldelio.combat.VoidBiomass;
import com.weldelio.combat.VoidCreature;
import com.weldelio.combat.VoidTier;
import com.weldelio.registry.ModEntities;
import com.weldelio.util.EonLog;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.monster.Enemy;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.object.PlayState;

/**
 * Hushrot Chicken {@code EONM724CHICKEN} — harmless Void prey with
 * {@code ATTACK_DAMAGE = 0}. All registered goals are cleared; movement is
 * driven by hand each server tick: it picks the nearest non-Void threat,
 * runs away from it, otherwise wanders towards darker spots, breaks weak
 * light sources nearby, and lays eggs paid for with Void biomass.
 *
 * <p>Animations are GeckoLib: a single controller switching between
 * {@code idle}, {@code move} and {@code death}.</p>
 */
public class HushrotChicken extends PathfinderMob implements VoidCreature, GeoEntity, Enemy {

    public static final String EONM724_CHICKEN = "EONM724CHICKEN";
    public static final String KEY_PARENT = "EonChickenParent";

    public static final int MAX_CHICKS = 4;
    /**
     * Cap on live eggs tagged with this chicken's UUID within EGG_SCAN blocks; eggs farther away
     * are not counted.
     */
    public static final int MAX_EGGS = 10;

    private static final int LAY_IDLE_TICKS = 180;
    private static final int LAY_COMBAT_TICKS = 90;
    /**
     * Biomass taken by VoidBiomass.consume per egg; if that call returns false, no egg is laid.
     */
    private static final float LAY_COST = 2.0F;
    /**
     * Added once every 20 ticks of the bio counter, so the amount is per second of ticks.
     */
    private static final float BIOMASS_PER_SEC = 0.3F;

    /**
     * Used as the movement attribute value and as the horizontal velocity that flee writes
     * directly each tick.
     */
    private static final double RUN = 0.23;
    /**
     * Radius of the threat search box and the farthest a kept or chosen threat may be; it is
     * compared squared (1024).
     */
    private static final double DETECT = 32.0;
    /**
     * Inside this range (64 squared) a threat counts without line of sight; beyond it m_142582_
     * must pass.
     */
    private static final double THROUGH_WALL = 8.0;
    /**
     * A first flight check stops at 16 blocks, but while fleeCommit is positive the limit becomes
     * KEEP_DIST + FLEE_SLACK = 22, so the chicken does not stop and restart at the edge.
     */
    private static final double KEEP_DIST = 16.0;
    private static final double FLEE_SLACK = 6.0;
    private static final double EGG_SCAN = 24.0;

    /**
     * Synced phase-invulnerability tick count; the setter clamps it so it never goes below zero.
     */
    private static final net.minecraft.network.syncher.EntityDataAccessor<Integer> DATA_PINV724 =
            net.minecraft.network.syncher.SynchedEntityData.m_135353_(HushrotChicken.class,
                    net.minecraft.network.syncher.EntityDataSerializers.f_135028_);
    /** 0 standing, 1 moving. */
    private static final net.minecraft.network.syncher.EntityDataAccessor<Byte> DATA_ANIM724 =
            net.minecraft.network.syncher.SynchedEntityData.m_135353_(HushrotChicken.class,
                    net.minecraft.network.syncher.EntityDataSerializers.f_135027_);

    private static final software.bernie.geckolib.core.animation.RawAnimation A_IDLE =
            software.bernie.geckolib.core.animation.RawAnimation.begin().thenLoop("idle");
    private static final software.bernie.geckolib.core.animation.RawAnimation A_MOVE =
            software.bernie.geckolib.core.animation.RawAnimation.begin().thenLoop("move");
    private static final software.bernie.geckolib.core.animation.RawAnimation A_DEATH =
            software.bernie.geckolib.core.animation.RawAnimation.begin().thenPlay("death");

    private final software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache cache724 =
            software.bernie.geckolib.util.GeckoLibUtil.createInstanceCache(this);

    /**
     * Countdown to the next threat scan; it starts at 20, so the first scan runs 20 ticks after
     * spawning.
     */
    private int scan724 = 20;
    /**
     * Countdown to the next light-breaking pass, reset to 40 after each pass.
     */
    private int light724 = 40;
    private int bio = 0;
    private int layIdle = 0;
    private int layCombat = 0;
    private int wander724 = 0;
    /**
     * Side of the sideways dodge while fleeing: 0 means straight away, and 1 or -1 rotates the
     * escape direction by 90 degrees.
     */
    private int detour = 0;
    private int detourCd = 0;
    private int fleeCommit = 0;
    /**
     * Ticks left during which standing requests are ignored after a moving request, so the
     * animation flag does not flicker.
     */
    private int animHold = 0;
    /**
     * Current wander target (x, z), replaced whenever wander724 runs out.
     */
    private double wx724 = 0.0;
    private double wz724 = 0.0;

    public HushrotChicken(EntityType<? extends PathfinderMob> type, net.minecraft.world.level.Level level) {
        super(type, level);
        // Drop every goal and target goal; movement is steered manually in the tick.
        this.f_21345_.m_262460_(g -> true);
        this.f_21346_.m_262460_(g -> true);
        // Experience dropped on death.
        this.f_21364_ = 5;
    }

    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder createAttributes() {
        // ATTACK_DAMAGE is 0: the chicken never harms anything.
        return Mob.m_21552_()
                .m_22268_(net.minecraft.world.entity.ai.attributes.Attributes.f_22276_, 15.0)
                .m_22268_(net.minecraft.world.entity.ai.attributes.Attributes.f_22284_, 5.0)
                .m_22268_(net.minecraft.world.entity.ai.attributes.Attributes.f_22281_, 0.0)
                .m_22268_(net.minecraft.world.entity.ai.attributes.Attributes.f_22279_, RUN)
                .m_22268_(net.minecraft.world.entity.ai.attributes.Attributes.f_22277_, DETECT)
                .m_22268_(net.minecraft.world.entity.ai.attributes.Attributes.f_22278_, 0.3)
                .m_22268_(net.minecraftforge.common.ForgeMod.STEP_HEIGHT_ADDITION.get(), 0.9);
    }

    @Override
    public VoidTier getVoidTier() {
        return VoidTier.LOW;
    }

    @Override
    public int getPhaseInvulnTicksRemaining() {
        return this.f_19804_.m_135370_(DATA_PINV724);
    }

    @Override
    public void setPhaseInvulnTicksRemaining(int t) {
        // Negative input is stored as 0; for example, -5 becomes 0.
        this.f_19804_.m_135381_(DATA_PINV724, Math.max(0, t));
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Registers both synced defaults (0 invulnerability ticks, standing) so later reads and
        // writes of these accessors have an entry.
        this.f_19804_.m_135372_(DATA_PINV724, 0);
        this.f_19804_.m_135372_(DATA_ANIM724, (byte) 0);
    }

    @Override
    protected net.minecraft.sounds.SoundEvent m_7515_() {
        return net.minecraft.sounds.SoundEvents.f_11750_;
    }

    @Override
    protected net.minecraft.sounds.SoundEvent m_7975_(net.minecraft.world.damagesource.DamageSource s) {
        return net.minecraft.sounds.SoundEvents.f_11753_;
    }

    @Override
    protected net.minecraft.sounds.SoundEvent m_5592_() {
        return net.minecraft.sounds.SoundEvents.f_11751_;
    }

    @Override
    protected void m_7355_(BlockPos p, net.minecraft.world.level.block.state.BlockState s) {
        this.m_5496_(net.minecraft.sounds.SoundEvents.f_11754_, 0.15F, 0.7F);
    }

    @Override
    public float m_6100_() {
        return 0.7F;
    }

    @Override
    protected float m_6121_() {
        return 0.7F;
    }

    @Override
    public boolean m_6785_(double d) {
        return true;
    }

    @Override
    public boolean m_8028_() {
        return false;
    }

    @Override
    public boolean m_142535_(float distance, float multiplier, net.minecraft.world.damagesource.DamageSource source) {
        return false;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Everything below runs only on the server; the client animates only from the synced flag
        // and velocity.
        if (this.m_9236_().m_5776_()) return;
        this.tickPhaseInvuln();
        if (--this.scan724 <= 0) { this.scan724 = 20; this.updateThreat(); }
        if (--this.light724 <= 0) { this.light724 = 40; this.breakLight(); }
        // Twenty ticks of the bio counter make one BIOMASS_PER_SEC deposit.
        if (++this.bio >= 20) {
            this.bio = 0;
            VoidBiomass.add(this, BIOMASS_PER_SEC);
        }
        this.tickLay();
        if (this.detourCd > 0) this.detourCd--;
        LivingEntity threat = this.m_5448_();
        // With no live target, the commitment and detour side are cleared, so the next flight
        // starts straight away from the threat.
        if (threat != null && threat.m_6084_()) this.flee(threat);
        else { this.fleeCommit = 0; this.detour = 0; this.idle724(); }
    }

    private boolean lit724() {
        try {
            // Light above the tier's threshold counts as lit; a failure counts as dark, which
            // keeps full speed and skips light breaking.
            return VoidTier.ambientLight(this) > this.getVoidTier().getLightThreshold();
        } catch (Exception e) {
            EonLog.swallow("HushrotChicken#lit", e);
            return false;
        }
    }

    /**
     * A moving request arms a 6-tick hold. The next six standing requests only count it down, so
     * the flag drops to 0 on the seventh consecutive standing request.
     */
    private void setAnim724(int a) {
        if (a == 1) this.animHold = 6;
        else if (this.animHold > 0) { this.animHold--; return; }
        this.f_19804_.m_135381_(DATA_ANIM724, (byte) a);
    }

    public int animState724() {
        try {
            // On failure this returns 0, so the predicate then falls back to checking velocity.
            return this.f_19804_.m_135370_(DATA_ANIM724);
        } catch (Exception e) {
            EonLog.swallow("HushrotChicken#anim", e);
            return 0;
        }
    }

    private void updateThreat() {
        LivingEntity cur = this.m_5448_();
        // A kept target is dropped when it is dead or more than 32 blocks away; a valid one is
        // kept without rescanning.
        if (cur != null && (!cur.m_6084_() || this.m_20280_(cur) > DETECT * DETECT)) {
            this.m_6710_(null);
            cur = null;
        }
        if (cur != null) return;
        // Box corners can lie about 45 blocks away, so the distance test below is applied again
        // inside the loop.
        List<LivingEntity> list = this.m_9236_().m_45976_(LivingEntity.class, this.m_20191_().m_82400_(DETECT));
        LivingEntity best = null;
        double bd = Double.MAX_VALUE;
        for (LivingEntity e : list) {
            if (e == this || !e.m_6084_() || VoidCreature.isVoid(e)) continue;
            // Players matching m_7500_ or m_5833_ are never chosen, nor are self, dead entities or
            // other Void creatures.
            if (e instanceof net.minecraft.world.entity.player.Player p && (p.m_7500_() || p.m_5833_())) continue;
            double d = this.m_20280_(e);
            if (d > DETECT * DETECT) continue;
            if (d > THROUGH_WALL * THROUGH_WALL && !this.m_142582_(e)) continue;
            // The nearest candidate wins, and on a tie the earlier one in the list stays; if none
            // qualifies, the target stays null.
            if (d < bd) { bd = d; best = e; }
        }
        if (best != null) this.m_6710_(best);
    }

    private void flee(LivingEntity threat) {
        double d = this.m_20270_(threat);
        this.m_21563_().m_24960_(threat, 30.0F, 30.0F);
        double limit = this.fleeCommit > 0 ? KEEP_DIST + FLEE_SLACK : KEEP_DIST;
        // Example: while not committed, a threat 17 blocks away is at least 16, so the chicken
        // stops and halves its horizontal velocity; once committed, 17 is below 22 and it keeps
        // running.
        if (d >= limit) {
            this.fleeCommit = 0;
            this.detour = 0;
            net.minecraft.world.phys.Vec3 dm = this.m_20184_();
            this.m_20334_(dm.f_82479_ * 0.5, dm.f_82480_, dm.f_82481_ * 0.5);
            this.setAnim724(0);
            return;
        }
        // This stays positive until a stop or the loss of the target, so while running the
        // 22-block limit applies.
        this.fleeCommit = 20;
        net.minecraft.world.phys.Vec3 away = this.m_20182_().m_82546_(threat.m_20182_());
        double flat = Math.sqrt(away.f_82479_ * away.f_82479_ + away.f_82481_ * away.f_82481_);
        double ux, uz;
        // When the threat stands almost directly above or below, there is no horizontal escape
        // direction, so the chicken runs the way its yaw faces.
        if (flat < 0.01) {
            float yaw = (float) Math.toRadians(this.m_146908_());
            ux = -Math.sin(yaw);
            uz = Math.cos(yaw);
        } else {
            ux = away.f_82479_ / flat;
            uz = away.f_82481_ / flat;
        }
        // Each collision flips the detour side between 1 and -1, at most once every 12 ticks; the
        // value returns to 0 only when a flight ends.
        if (this.f_19862_ && this.detourCd <= 0) {
            this.detour = this.detour == 1 ? -1 : 1;
            this.detourCd = 12;
        }
        // Rotates the unit vector 90 degrees. For example, away (1, 0) becomes (0, 1) with detour
        // 1 and (0, -1) with detour -1, so the chicken slides along whatever blocked it.
        if (this.detour != 0) {
            double tx = ux;
            double tz = uz;
            ux = -tz * this.detour;
            uz = tx * this.detour;
        }
        // Only the direction to this point 6 blocks ahead matters, because walk724 normalizes it
        // and applies RUN.
        this.walk724(this.m_20185_() + ux * 6.0, this.m_20189_() + uz * 6.0, RUN);
        this.setAnim724(1);
    }

    private void idle724() {
        if (--this.wander724 <= 0) {
            // Picks a new target every 80 to 159 ticks from three samples within 8 blocks on each
            // axis, keeping the one with the lowest m_46803_ value.
            this.wander724 = 80 + this.f_19796_.m_188503_(80);
            double bx = this.m_20185_();
            double bz = this.m_20189_();
            // Starts above any light level, so the first sample always replaces the chicken's own
            // position; later samples must be strictly darker to win.
            int bl = 99;
            for (int i = 0; i < 3; i++) {
                double cx = this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 16.0;
                double cz = this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 16.0;
                int l = this.m_9236_().m_46803_(BlockPos.m_274561_(cx, this.m_20186_(), cz));
                if (l < bl) { bl = l; bx = cx; bz = cz; }
            }
            this.wx724 = bx;
            this.wz724 = bz;
        }
        // 2.25 is 1.5 squared, and the target's Y is the chicken's own, so within 1.5 blocks
        // horizontally it stops and its velocity is damped by 0.6 each tick.
        if (this.m_20275_(this.wx724, this.m_20186_(), this.wz724) > 2.25) {
            // 0.161 equals RUN times 0.7, so idle walking matches fleeing through light; idle
            // walking in light drops to about 0.113.
            this.walk724(this.wx724, this.wz724, 0.161);
            this.setAnim724(1);
        } else {
            net.minecraft.world.phys.Vec3 dm = this.m_20184_();
            this.m_20334_(dm.f_82479_ * 0.6, dm.f_82480_, dm.f_82481_ * 0.6);
            this.setAnim724(0);
        }
    }

    private void walk724(double x, double z, double spd) {
        net.minecraft.world.phys.Vec3 d = new net.minecraft.world.phys.Vec3(x - this.m_20185_(), 0, z - this.m_20189_());
        double len = d.m_82553_();
        // A target under 0.001 blocks away changes nothing, and the previous velocity is left in
        // place.
        if (len < 0.001) return;
        double ux = d.f_82479_ / len, uz = d.f_82481_ / len;
        double mul = this.lit724() ? 0.7 : 1.0;
        net.minecraft.world.phys.Vec3 dm = this.m_20184_();
        // Overwrites horizontal velocity outright and keeps the vertical part, so gravity and
        // jumps still apply.
        this.m_20334_(ux * spd * mul, dm.f_82480_, uz * spd * mul);
        this.f_19864_ = true;
        // Converts the heading to yaw; for example, moving along +z gives ux 0 and uz 1, so 90 -
        // 90 = 0. Body and head yaw are set to match.
        float yaw = (float) (Math.atan2(uz, ux) * 180.0 / Math.PI) - 90.0F;
        this.m_146922_(yaw);
        this.f_20883_ = yaw;
        this.f_20885_ = yaw;
    }

    private void breakLight() {
        if (!this.lit724()) return;
        BlockPos o = this.m_20183_();
        int n = 0;
        // Scans a 17 by 9 by 17 box (2601 positions) and stops after four blocks are broken.
        for (BlockPos p : BlockPos.m_121940_(o.m_7918_(-8, -4, -8), o.m_7918_(8, 4, 8))) {
            if (n >= 4) break;
            net.minecraft.world.level.block.state.BlockState s = this.m_9236_().m_8055_(p);
            if (s.m_60791_() <= 0) continue;
            float h = s.m_60800_(this.m_9236_(), p);
            // Only light-emitting blocks with hardness from 0 up to, but not including, 0.5 are
            // broken; negative hardness is skipped.
            if (h < 0.0F || h >= 0.5F) continue;
            this.m_9236_().m_46953_(p, false, this);
            n++;
        }
    }

    // =====================================================================
    // Egg-laying: every 180 ticks while idle, every 90 ticks while a threat is present
    // =====================================================================

    private void tickLay() {
        // Example: a threat appears when layIdle is at 170; layIdle resets, and the first combat
        // egg comes 90 ticks later. Each switch of state restarts the timing.
        boolean hostile = this.m_5448_() != null && this.m_5448_().m_6084_();
        if (hostile) {
            this.layIdle = 0;
            if (++this.layCombat >= LAY_COMBAT_TICKS) {
                this.layCombat = 0;
                this.tryLay();
            }
        } else {
            this.layCombat = 0;
            if (++this.layIdle >= LAY_IDLE_TICKS) {
                this.layIdle = 0;
                this.tryLay();
            }
        }
    }

    private void tryLay() {
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;
        // The cap is checked before biomass is consumed, so reaching the cap costs nothing.
        if (countEggs() >= MAX_EGGS) return;
        if (!VoidBiomass.consume(this, LAY_COST)) return;
        HushrotChickenEgg egg = ModEntities.HUSHROT_CHICKEN_EGG.get().m_20615_(sl);
        if (egg == null) return;
        egg.m_7678_(this.m_20185_(), this.m_20186_(), this.m_20189_(), this.m_146908_(), 0);
        egg.setParent(this.m_20148_());
        boolean hostile = this.m_5448_() != null && this.m_5448_().m_6084_();
        // Kind 0 marks an egg laid while a live target exists, and 1 marks one laid while idle.
        egg.setKind(hostile ? 0 : 1);
        egg.m_21530_();
        sl.m_7967_(egg);
        sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                net.minecraft.sounds.SoundEvents.f_11752_,
                net.minecraft.sounds.SoundSource.NEUTRAL, 0.7F, 0.7F);
        sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_235898_, this.m_20185_(),
                this.m_20186_() + 0.2D, this.m_20189_(), 8, 0.15D, 0.1D, 0.15D, 0.01D);
    }

    private int countEggs() {
        java.util.List<HushrotChickenEgg> l =
                this.m_9236_().m_6443_(HushrotChickenEgg.class, this.m_20191_().m_82400_(EGG_SCAN),
                        e -> e.m_6084_() && this.m_20148_().equals(e.parentUuid()));
        return l.size();
    }

    // =====================================================================
    // GeckoLib
    // =====================================================================

    @Override
    public software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache724;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar c) {
        // The 2 is the transition length in ticks between the three animations.
        c.add(new AnimationController<>(this, "chicken724", 2, this::predicate724));
    }

    private PlayState predicate724(AnimationState<HushrotChicken> st) {
        // Once dead, the death clip plays once through and is never replaced by idle or move.
        if (this.m_21224_()) {
            st.getController().setAnimation(A_DEATH);
            return PlayState.CONTINUE;
        }
        net.minecraft.world.phys.Vec3 dm = this.m_20184_();
        if (this.animState724() == 1
                || dm.f_82479_ * dm.f_82479_ + dm.f_82481_ * dm.f_82481_ > 0.0025) {
            st.getController().setAnimation(A_MOVE);
        } else {
            st.getController().setAnimation(A_IDLE);
        }
        return PlayState.CONTINUE;
    }
}
