/*
 * Hostile void mob whose whole fight runs on the server from its per-tick update: movement
 * helpers, teleports, ally carrying, three timed special attacks (phase cut, aura slash, tear
 * space) and then a two-hit melee cycle, each kept as its own counter fields. Synced integers
 * carry the melee, slash, tear and phase-cut states to the client, where the animation controller
 * picks one clip by priority and the tick only records ghost-trail samples. Ambient light gives a
 * penalty level that scales speed and attack modifiers, several cooldowns and phase-cut damage.
 * Teleports, carries and phase cuts all call one burst routine that spawns a shockwave, hurts
 * nearby non-void entities and converts terrain, and every block broken here is passed to
 * JiranVeinBlock.placeAfterBreak.
 */
package com.weldelio.entity;

import com.weldelio.block.JiranVeinBlock;
import com.weldelio.combat.VoidCreature;
import com.weldelio.combat.VoidDomain;
import com.weldelio.combat.VoidTier;
import com.weldelio.entity.ai.SeekDarknessGoal;
import com.weldelio.registry.ModEffects;
import com.weldelio.registry.ModEntities;
import com.weldelio.util.EonDiagLog;
import com.weldelio.util.EonLog;
import com.weldelio.util.vx.TrueDamageEntry;
import com.weldelio.world.VoidTerraform;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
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
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Shadow Hunter — mature void tier; melee deals 10 damage plus void infection.
 * Animation state is driven from synced data timers.
 */
public class ShadowHunter extends Monster implements GeoEntity, VoidCreature {

    public static final String EONM400 = "EONM400SH";

    /**
     * Idle and run loop while chosen, but attack plays once per 20-tick melee cycle; the
     * controller only selects attack while DATA_ATK is above zero.
     */
    private static final RawAnimation A_IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation A_RUN = RawAnimation.begin().thenLoop("run");
    private static final RawAnimation A_ATTACK = RawAnimation.begin().thenPlay("attack");

    /** Remaining attack-animation ticks; replicated so animations play on the client. */
    private static final EntityDataAccessor<Integer> DATA_ATK =
        SynchedEntityData.m_135353_(ShadowHunter.class, EntityDataSerializers.f_135028_);
    /**
     * Tear animation flag: set to 1 on wind-up tick 40 and cleared on tick 69, and it outranks
     * every other clip in the controller.
     */
    private static final EntityDataAccessor<Integer> DATA_TEAR =
        SynchedEntityData.m_135353_(ShadowHunter.class, EntityDataSerializers.f_135028_);
    /**
     * Slash state: 0 means no slash, otherwise the slash variant plus one, so 1, 2 and 3 select
     * the horizontal, upward and downward clips.
     */
    private static final EntityDataAccessor<Integer> DATA_SLASH =
        SynchedEntityData.m_135353_(ShadowHunter.class, EntityDataSerializers.f_135028_);
    /**
     * Phase-cut flag: 1 only during the 28-tick wind-up; it is set back to 0 as the execute step
     * begins and again when the cut ends.
     */
    private static final EntityDataAccessor<Integer> DATA_PC =
        SynchedEntityData.m_135353_(ShadowHunter.class, EntityDataSerializers.f_135028_);
    /**
     * Backs the VoidCreature phase-invulnerability getter and setter, so both sides read the same
     * synced value.
     */
    private static final EntityDataAccessor<Integer> DATA_PHASE =
        SynchedEntityData.m_135353_(ShadowHunter.class, EntityDataSerializers.f_135028_);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public ShadowHunter(EntityType<? extends ShadowHunter> type, Level level) {
        super(type, level);
        // Experience reward and step height.
        this.f_21364_ = 40;
        this.m_274367_(4.0F);
    }

    /**
     * The speed and attack entries set here are the base values that eonLightPenalty scales with
     * its multiply-total modifiers.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
            .m_22268_(Attributes.f_22276_, 140.0D)
            .m_22268_(Attributes.f_22284_, 10.0D)
            .m_22268_(Attributes.f_22281_, 15.0D)
            .m_22268_(Attributes.f_22279_, 0.45D)
            .m_22268_(Attributes.f_22277_, 72.0D)
            .m_22268_(Attributes.f_22278_, 1.0D);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // All five synced values start at 0, which the rest of the class reads as no melee swing,
        // no slash, no tear, no phase cut and no phase invulnerability.
        this.f_19804_.m_135372_(DATA_ATK, 0);
        this.f_19804_.m_135372_(DATA_TEAR, 0);
        this.f_19804_.m_135372_(DATA_SLASH, 0);
        this.f_19804_.m_135372_(DATA_PC, 0);
        this.f_19804_.m_135372_(DATA_PHASE, 0);
    }

    /**
     * The MATURE tier supplies the light threshold for the darkness goal and every light-penalty
     * level and per-level penalty used below.
     */
    @Override public VoidTier getVoidTier() { return VoidTier.MATURE; }

    @Override public int getPhaseInvulnTicksRemaining() { return this.f_19804_.m_135370_(DATA_PHASE); }
    @Override public void setPhaseInvulnTicksRemaining(int ticks) { this.f_19804_.m_135381_(DATA_PHASE, ticks); }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 24.0F));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
        // Goal priorities: lower numbers win, so seeking darkness at 6 runs ahead of the two
        // looking goals at 7 and 8.
        this.f_21345_.m_25352_(6, new SeekDarknessGoal(this, 1.0D, this.getVoidTier().getLightThreshold(), false));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        // Never target fellow void mobs, creative or spectator players.
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, LivingEntity.class, true, le ->
            le != null && !(le instanceof VoidCreature)
                && (!(le instanceof Player pl) || (!pl.m_7500_() && !pl.m_5833_()))
        ));
    }

    @Override
    public boolean m_7327_(Entity target) {
        // Single-target hit: 10 normal damage plus 4 through TrueDamageEntry, a guaranteed
        // 400-tick infection, then four independent rolls for stronger or extra effects; any
        // exception is logged and reported as a miss.
        try {
            if (target instanceof ShadowHunterClone) return false;
            if (!(target instanceof LivingEntity le)) return false;
            // Zeroing invulnerability time lets this hit land even if the target was hurt a moment
            // ago; every damage loop in this class does the same.
            le.f_19802_ = 0;
            le.m_6469_(this.m_269291_().m_269333_(this), 10.0F);
            TrueDamageEntry.applyFrom(this, le, 4.0F);
            // Each roll below draws a new random float, so one hit can add none, some or all of
            // the extra effects (40%, 30%, 20%, 20%).
            le.m_7292_(new MobEffectInstance(ModEffects.VOID_INFECTION.get(), 400, 0, false, true));
            if (this.m_217043_().m_188501_() < 0.40F)
                le.m_7292_(new MobEffectInstance(ModEffects.VOID_INFECTION.get(), 300, 1, false, true));
            if (this.m_217043_().m_188501_() < 0.30F)
                le.m_7292_(new MobEffectInstance(ModEffects.UNSTABLE.get(), 200, 0, false, true));
            if (this.m_217043_().m_188501_() < 0.20F)
                le.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 60, 4, false, true));
            if (this.m_217043_().m_188501_() < 0.20F)
                le.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 4, false, true));
            this.m_5496_(SoundEvents.f_12317_, 1.0F, 0.9F);
            return true;
        } catch (Exception e) { EonLog.swallow("ShadowHunter#3", e); return false; }
    }

    @Override public boolean m_6040_() { return true; }
    @Override public boolean m_6063_() { return false; }
    /**
     * Returning false without calling super means the hops in eonMove never cause fall damage.
     */
    @Override public boolean m_142535_(float h, float m, DamageSource s) { return false; }

    @Override
    public void m_5496_(net.minecraft.sounds.SoundEvent sound, float volume, float pitch) {
        float outPitch = pitch;
        // Only the three sounds used below as ambient, hurt and death are pitched down; at pitch
        // 1.0 they play at 0.6, and every other sound passes through unchanged.
        if (sound == SoundEvents.f_11899_ || sound == SoundEvents.f_11849_ || sound == SoundEvents.f_11900_) {
            outPitch = pitch * 0.6F;
        }
        super.m_5496_(sound, volume, outPitch);
    }

    @Override
    protected void m_7355_(net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
        // Footsteps are replaced by one sound at volume 0.15, so walking stays almost silent.
        this.m_5496_(SoundEvents.f_12361_, 0.15F, 1.0F);
    }

    @Override protected net.minecraft.sounds.SoundEvent m_7515_() { return SoundEvents.f_11899_; }
    @Override protected net.minecraft.sounds.SoundEvent m_7975_(DamageSource s) { return SoundEvents.f_11849_; }
    @Override protected net.minecraft.sounds.SoundEvent m_5592_() { return SoundEvents.f_11900_; }

    // ---- Movement / custom attack timing ----

    @Override
    public void m_8107_() {
        // Faint void aura particles on the client
        if (this.m_9236_().m_5776_() && (this.f_19797_ % 4 == 0)) {
            // Client-only particles every fourth tick, scattered ±0.7 blocks horizontally and 0 to
            // 2.4 blocks up from the feet.
            this.m_9236_().m_7106_(net.minecraft.core.particles.ParticleTypes.f_123760_,
                this.m_20185_() + (this.m_217043_().m_188500_() - 0.5D) * 1.4D,
                this.m_20186_() + this.m_217043_().m_188500_() * 2.4D,
                this.m_20189_() + (this.m_217043_().m_188500_() - 0.5D) * 1.4D,
                0.0D, 0.0D, 0.0D);
        }
        // Vanilla movement and goals run first, so the custom steps below act on this tick's
        // resolved velocity and target.
        super.m_8107_();
        // The client only records ghost samples; every step after this return runs on the server.
        if (this.m_9236_().m_5776_()) { eonGhost533(); return; }
        // Order matters: the phase cut runs before the slash and tear so their checks of
        // eonPcPhase see the current state, and the melee cycle runs last so a wind-up's zeroing
        // of DATA_ATK is read this tick.
        tickPhaseInvuln();
        eonMove();
        eonCarry();
        eonPhaseCut();
        eonAfterimage();
        eonSlash();
        eonTear();
        eonGhost533();
        eonHead();
        // Clear a slash animation state left over when no slash is running.
        if (eonSlashPhase == 0 && this.f_19804_.m_135370_(DATA_SLASH) != 0) {
            this.f_19804_.m_135381_(DATA_SLASH, 0);
            eonAnimAtk = false;
        }
        eonTeleportTick();
        eonScan();   // re-acquire the nearest target periodically
        eonDig();    // break blocks toward the target when pathing is blocked (vertical or flat)
        eonRoar();
        eonBackground();
        eonLightPenalty();
        if (this.m_9236_().m_5776_()) return;
        // Melee cycle: DATA_ATK is armed at 20 and counts down by one per tick. With elapsed = 20
        // - atk, the first area hit lands when atk reads 15 and the second when it reads 9...
        // precisely at atk 15 (elapsed 5) and atk 6 (elapsed 14).
        int atk = this.f_19804_.m_135370_(DATA_ATK);
        LivingEntity tg = this.m_5448_();
        // The range test compares squared distance: 4.5 blocks gives 20.25.
        boolean inRange = tg != null && tg.m_6084_() && this.m_20280_(tg) < 4.5D * 4.5D;
        if (tg != null && tg.m_6084_()) {
            // atan2 gives the angle from +X; subtracting 90 turns it into a yaw where 0 faces +Z.
            // A target straight along +Z gives atan2(1, 0) = 90 degrees, so the yaw is 0.
            float wantYaw = (float)(Math.atan2(tg.m_20189_() - this.m_20189_(), tg.m_20185_() - this.m_20185_()) * 180.0 / Math.PI) - 90.0F;
            eonTurn(wantYaw);
        }
        // The value 4.0 is a squared distance, so the hunter paths in at speed 1.2 whenever the
        // target is more than 2 blocks away.
        if (tg != null && tg.m_6084_() && this.m_20280_(tg) > 4.0D) this.m_21573_().m_5624_(tg, 1.2D);
        if (atk > 0) {
            this.f_19804_.m_135381_(DATA_ATK, atk - 1);
            int elapsed = 20 - atk;
            // The hit flags stop a second area hit in the same cycle; they are cleared only when
            // the cycle is rearmed.
            if (elapsed == 5 && !eonHit1) { eonHit1 = true; eonAreaHit(); this.m_5496_(SoundEvents.f_12317_, 1.0F, 0.9F); }
            if (elapsed == 14 && !eonHit2) { eonHit2 = true; eonAreaHit(); this.m_5496_(SoundEvents.f_12317_, 1.0F, 1.05F); }
            // When the last counted tick ends with the target still within 4.5 blocks, the cycle
            // rearms at once, so swings chain with no gap.
            if (atk - 1 <= 0 && inRange) {
                // re-try: reset flags and reschedule
                eonHit1 = false; eonHit2 = false;
                eonAnimAtk = false;
                this.f_19804_.m_135381_(DATA_ATK, 20);
                eonFace(tg);
            }
        } else if (inRange) {
            eonHit1 = false; eonHit2 = false;
            eonAnimAtk = false;
            this.f_19804_.m_135381_(DATA_ATK, 20);
            eonFace(tg);
        }
    }

    /**
     * Cleave for each melee swing: 15 normal damage with no true-damage part and no light scaling,
     * followed by the same effect rolls as the single-target hit.
     */
    private void eonAreaHit() {
        // The body box is widened 4.5 blocks sideways and 2 up and down, then stretched opposite
        // the look vector, so it reaches one block farther behind than in front.
        net.minecraft.world.phys.Vec3 fwd = this.m_20154_();
        // Wide cleave around the body, stretched one block backward
        net.minecraft.world.phys.AABB box = this.m_20191_().m_82377_(4.5D, 2.0D, 4.5D)
            .m_82363_(-fwd.f_82479_ * 1.0D, 0.0D, -fwd.f_82481_ * 1.0D);
        for (LivingEntity le : this.m_9236_().m_45976_(LivingEntity.class, box)) {
            // The hunter itself, dead entities and every VoidCreature are skipped, so allies are
            // never hit by the cleave.
            if (le == this || !le.m_6084_() || le instanceof VoidCreature) continue;
            le.f_19802_ = 0;
            le.m_6469_(this.m_269291_().m_269333_(this), 15.0F);
            le.m_7292_(new MobEffectInstance(ModEffects.VOID_INFECTION.get(), 400, 0, false, true));
            if (this.m_217043_().m_188501_() < 0.40F)
                le.m_7292_(new MobEffectInstance(ModEffects.VOID_INFECTION.get(), 300, 1, false, true));
            if (this.m_217043_().m_188501_() < 0.30F)
                le.m_7292_(new MobEffectInstance(ModEffects.UNSTABLE.get(), 200, 0, false, true));
            if (this.m_217043_().m_188501_() < 0.20F)
                le.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 60, 4, false, true));
            if (this.m_217043_().m_188501_() < 0.20F)
                le.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 4, false, true));
        }
    }

    /**
     * Snaps yaw, body and head to face the target at once. It does not update eonYaw, so the next
     * eonTurn call still rotates from its own stored angle.
     */
    private void eonFace(LivingEntity tg) {
        if (tg == null) return;
        float wantYaw = (float)(Math.atan2(tg.m_20189_() - this.m_20189_(), tg.m_20185_() - this.m_20185_()) * 180.0 / Math.PI) - 90.0F;
        this.m_146922_(wantYaw); this.f_20883_ = wantYaw; this.f_20885_ = wantYaw;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar registrar) {
        // Priority order is tear, phase cut, slash, melee, then run or idle; a transition time of
        // 0 switches clips immediately.
        registrar.add(new AnimationController<>(this, "main", 0, state -> {
            boolean attacking = this.f_19804_.m_135370_(DATA_ATK) > 0;
            int eonPc = this.f_19804_.m_135370_(DATA_PC);
            int eonSl = this.f_19804_.m_135370_(DATA_SLASH);
            // Animation priority is tear, then phase cut, then slash, then melee, then run or
            // idle. eonAnimAtk is cleared only when none of the first four is active.
            if (this.f_19804_.m_135370_(DATA_TEAR) > 0) { state.getController().setAnimation(A_TEAR); return PlayState.CONTINUE; }
            else if (eonPc > 0) { state.getController().setAnimation(PC_ANIM); return PlayState.CONTINUE; }
            else if (eonSl > 0) { state.getController().setAnimation(eonSl == 1 ? A_SLASH_H : eonSl == 2 ? A_SLASH_U : A_SLASH_D); return PlayState.CONTINUE; }
            else if (attacking) { state.getController().setAnimation(A_ATTACK); return PlayState.CONTINUE; }
            else eonAnimAtk = false;
            if (state.isMoving()) { state.getController().setAnimation(A_RUN); return PlayState.CONTINUE; }
            state.getController().setAnimation(A_IDLE);
            return PlayState.CONTINUE;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

    private int eonAtkCd = 0;
    private boolean eonAnimAtk = false;
    /**
     * Per-cycle guards for the two melee area hits; both are reset each time DATA_ATK is rearmed
     * at 20.
     */
    private boolean eonHit1 = false, eonHit2 = false;

    private boolean eonPcAnimStarted = false;
    private boolean eonPcSecond = false;

    /**
     * Last ambient light seen; -1 forces the first call to apply modifiers for any non-negative
     * light value.
     */
    private int eonLightCache = -1;
    /**
     * Fixed modifier ids let each recalculation remove the previous modifier before adding the new
     * one, so penalties never stack.
     */
    private static final java.util.UUID EON_SPD = java.util.UUID.fromString("1a2b3c4d-5e6f-4a71-8b92-c3d4e5f60718");
    private static final java.util.UUID EON_ATK = java.util.UUID.fromString("2b3c4d5e-6f70-4b82-9ca3-d4e5f6071829");

    /**
     * Recomputes only when ambient light changes. The penalty is -lv times the tier's per-level
     * value as a multiply-total modifier; with a per-level value of 0.1, level 2 gives -0.2,
     * leaving 80% of the total. Level 0 leaves only the removal, restoring full stats.
     */
    private void eonLightPenalty() {
        int light = VoidTier.ambientLight(this);
        if (light == this.eonLightCache) return;
        this.eonLightCache = light;
        VoidTier tier = this.getVoidTier();
        int lv = tier.lightPenaltyLevels(light);
        net.minecraft.world.entity.ai.attributes.AttributeInstance spd = this.m_21051_(Attributes.f_22279_);
        if (spd != null) {
            spd.m_22120_(EON_SPD);
            if (lv > 0) spd.m_22118_(new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                EON_SPD, "eon_sh_light_speed", -lv * tier.getSpeedPenaltyPerLevel(),
                net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
        net.minecraft.world.entity.ai.attributes.AttributeInstance atk = this.m_21051_(Attributes.f_22281_);
        if (atk != null) {
            atk.m_22120_(EON_ATK);
            if (lv > 0) atk.m_22118_(new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                EON_ATK, "eon_sh_light_attack", -lv * tier.getAttackPenaltyPerLevel(),
                net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
    }

    @Override
    public void onAddedToWorld() { super.onAddedToWorld(); VoidDomain.register(this); }

    @SuppressWarnings("unused")
    private void eonDarkRoar423Removed() { }

    /** Idle void background sound, played every 600 ticks. */
    private int eonBgTimer = 600;

    private void eonBackground() {
        if (--eonBgTimer > 0) return;
        eonBgTimer = 600; // 30 s between loops
        net.minecraft.sounds.SoundEvent snd = net.minecraft.sounds.SoundEvent.m_262824_(
            new ResourceLocation("echo_of_nothingness", "eon.shadow_hunter_bg"));
        this.m_5496_(snd, 0.8F, 1.0F);
    }

    // Hop and climb toward the target
    private int eonHopCd = 0;
    /**
     * Ticks of forced upward velocity left; refilled to 6 on each tick the hunter bumps a wall
     * while its target is more than a block above.
     */
    private int eonClimbHold = 0;
    /**
     * Upper limit on the upward speed set while climbing.
     */
    public static final double CLIMB_SPEED_432 = 0.6D;

    private int eonRoarCd = 200;   // first area roar ~10s after spawn

    // Swim speed toward the target
    public static final double WATER_SPEED_436 = 0.45D;

    // Maximum hardness of blocks the hunter breaks
    public static final float BREAK_HARDNESS_437 = 8.0F;

    @Override
    public void m_7601_(BlockState state, Vec3 mult) { }

    @Override
    public boolean m_7301_(MobEffectInstance inst) {
        // Immune to f_19597_, the same effect its own attacks inflict, and to f_19599_; everything
        // else goes through the normal check.
        if (inst.m_19544_() == MobEffects.f_19597_) return false;
        if (inst.m_19544_() == MobEffects.f_19599_) return false;
        return super.m_7301_(inst);
    }

    private void eonMove() {
        if (eonHopCd > 0) eonHopCd--;

        // Swim toward the target while in water
        LivingEntity wt = m_5448_();
        // Swimming: the horizontal direction to the target is normalized and scaled to 0.45 per
        // tick. The vertical speed becomes ±0.18 when the target is more than 0.6 blocks above or
        // below, otherwise the current value is kept.
        if (m_20069_() && wt != null) {
            net.minecraft.world.phys.Vec3 to = new net.minecraft.world.phys.Vec3(
                wt.m_20185_() - m_20185_(), 0, wt.m_20189_() - m_20189_());
            // A squared length of 0.01 means the target is within 0.1 blocks horizontally; below
            // that the direction is too unstable to normalize.
            if (to.m_82556_() > 0.01) {
                to = to.m_82541_().m_82490_(WATER_SPEED_436);
                double vy = m_20184_().f_82480_;
                double dy = wt.m_20186_() - m_20186_();
                if (dy > 0.6) vy = 0.18;
                else if (dy < -0.6) vy = -0.18;
                m_20334_(to.f_82479_, vy, to.f_82481_);
                float yawW = (float)(Math.atan2(to.f_82481_, to.f_82479_) * 180.0 / Math.PI) - 90.0F;
                eonTurn(yawW);
            }
        }

        net.minecraft.world.entity.LivingEntity tg = this.m_5448_();

        // Without a target the climb hold is dropped, so a stale hold cannot lift the hunter
        // later.
        if (tg == null) { eonClimbHold = 0; return; }

        // Climb when blocked horizontally and the target is above
        boolean wantUp = tg.m_20186_() - this.m_20186_() > 1.0;
        if (this.f_19862_ && wantUp) {
            eonClimbHold = 6;
        }
        if (eonClimbHold > 0) {
            eonClimbHold--;
            net.minecraft.world.phys.Vec3 v = this.m_20184_();
            // Upward speed is the current upward speed (negatives count as 0) plus 0.24, capped at
            // 0.6. From rest this gives 0.24, and if gravity leaves 0.30 on the next tick it gives
            // 0.54.
            double up = Math.min(CLIMB_SPEED_432, Math.max(v.f_82480_, 0) + 0.24); // ladder-style upward set
            this.m_20334_(v.f_82479_, up, v.f_82481_);
        }

        // Hop toward the target when far; fall damage is cancelled
        double d2 = this.m_20280_(tg);
        // 6.25 is 2.5 squared. A hop sets 0.55 times the look vector horizontally and 0.42 up,
        // then waits 60 ticks on land or 20 in water.
        if (eonHopCd <= 0 && this.m_20096_() && d2 > 6.25D) { // > 2.5 blocks away
            net.minecraft.world.phys.Vec3 look = this.m_20154_();
            this.m_20334_(look.f_82479_ * 0.55, 0.42, look.f_82481_ * 0.55);
            eonHopCd = this.m_20069_() ? 20 : 60;
            eonFace(tg);
        }
    }

    // Periodic area roar: applies UNSTABLE to itself and everything nearby (no damage)
    private void eonRoar() {
        if (--eonRoarCd > 0) return;
        eonRoarCd = 400; // ~20s
        net.minecraft.world.effect.MobEffectInstance de = new net.minecraft.world.effect.MobEffectInstance(
            ModEffects.UNSTABLE.get(), 160, 1, false, true);
        this.m_7292_(new net.minecraft.world.effect.MobEffectInstance(de));
        // The box is the body grown 12 blocks in every direction. Nothing in it is filtered except
        // dead entities, so void allies, players in any mode and the hunter itself, which sits
        // inside the box, all receive the effect.
        net.minecraft.world.phys.AABB box = this.m_20191_().m_82400_(12.0D);
        for (net.minecraft.world.entity.LivingEntity le : this.m_9236_().m_45976_(
                net.minecraft.world.entity.LivingEntity.class, box)) {
            if (!le.m_6084_()) continue;
            le.m_7292_(new net.minecraft.world.effect.MobEffectInstance(de));
        }
        this.m_5496_(SoundEvents.f_11850_, 1.6F, 0.5F);
    }

    // Break hardness-capped blocks around the hunter while it has a target
    private int eonDigCd = 0;

    /**
     * Runs every 6 ticks while a target exists and every 20 without one. The pathfinding check
     * only decides whether the scan column is extended; blocks around the body are broken whenever
     * there is a target.
     */
    private void eonDig() {
        if (eonDigCd > 0) { eonDigCd--; return; }
        LivingEntity tg = this.m_5448_();
        boolean aggro = tg != null;
        eonDigCd = aggro ? 6 : 20; // eager scanning when aggro
        if (tg == null) return;

        double dy = tg.m_20186_() - this.m_20186_();
        boolean pathBlocked = !hasPath(tg);
        // Digging up needs the target more than 3 blocks above and digging down needs it more than
        // 5 below, both only when no full path exists.
        boolean up = dy > 3.0 && pathBlocked;
        boolean down = dy < -5.0 && pathBlocked;

        // Scan a column around the hunter: feet up to head (and a tall column when mining up/down)
        net.minecraft.world.phys.AABB box = this.m_20191_()
            .m_82377_(0.6D, 0.2D, 0.6D);
        // The scan box is the body grown 0.6 blocks sideways and 0.2 vertically; up and down mode
        // add three extra block rows at the top or bottom.
        int yLo = net.minecraft.util.Mth.m_14107_(box.f_82289_);
        int yHi = net.minecraft.util.Mth.m_14107_(box.f_82292_) + 1;
        if (up) yHi += 3;
        if (down) yLo -= 3;
        for (net.minecraft.core.BlockPos bp : net.minecraft.core.BlockPos.m_121976_(
                net.minecraft.util.Mth.m_14107_(box.f_82288_), yLo, net.minecraft.util.Mth.m_14107_(box.f_82290_),
                net.minecraft.util.Mth.m_14107_(box.f_82291_), yHi, net.minecraft.util.Mth.m_14107_(box.f_82293_))) {
            net.minecraft.world.level.block.state.BlockState s = this.m_9236_().m_8055_(bp);
            if (s.m_60795_()) continue;
            // Skip empty shapes, blocks below the feet (unless digging down) and blocks high above (unless digging up)
            net.minecraft.world.phys.shapes.VoxelShape shape = s.m_60812_(m_9236_(), bp);
            if (shape.m_83281_()) continue;
            // Without down mode, a block whose collision top is at or below the feet (plus 0.001
            // tolerance) is the floor and is left alone.
            if (!down && bp.m_123342_() + shape.m_83297_(net.minecraft.core.Direction.Axis.Y) <= this.m_20186_() + 0.001D) continue;
            // Without up mode, blocks starting 4 or more blocks above the feet are out of reach
            // and skipped.
            if (!up && bp.m_123342_() >= this.m_20186_() + 4.0D) continue;
            float h = s.m_60800_(this.m_9236_(), bp);
            // Negative hardness marks unbreakable blocks; anything harder than 8 is also kept.
            if (h < 0 || h > BREAK_HARDNESS_437) continue;
            // Jiran vein blocks are never broken here
            if (s.m_60734_() instanceof JiranVeinBlock) continue;
            // The false flag breaks the block without drops, with the hunter given as the breaker.
            this.m_9236_().m_46953_(bp, false, this);
            JiranVeinBlock.placeAfterBreak(this.m_9236_(), bp, s);
        }
    }

    private boolean hasPath(LivingEntity tg) {
        try {
            // A path only counts if it can actually reach the target; a thrown exception is logged
            // and counted as no path, which lets eonDig extend its column.
            net.minecraft.world.level.pathfinder.Path p = this.m_21573_().m_6570_(tg, 1);
            return p != null && p.m_77403_();
        } catch (Exception e) { EonLog.swallow("ShadowHunter#2", e); return false; }
    }

    // Scan all around for the nearest valid target
    private int eonScanCd = 0;

    private void eonScan() {
        // Runs every 10 ticks. A live current target within 72 blocks (5184 squared) is kept, so a
        // new scan only happens after the target is lost or far away.
        if (--eonScanCd > 0) return;
        eonScanCd = 10; // ~0.5s
        LivingEntity cur = this.m_5448_();
        if (cur != null && cur.m_6084_() && this.m_20280_(cur) < 72.0D * 72.0D) return; // already hunting a near target
        LivingEntity best = null;
        // The query box reaches corners beyond 24 blocks, but starting the best distance at 24
        // squared (576) limits picks to a 24-block sphere. The strict less-than keeps the first
        // entity found on ties.
        double bd = 24.0D * 24.0D;
        for (LivingEntity le : this.m_9236_().m_45976_(LivingEntity.class,
            this.m_20191_().m_82400_(24.0D))) {
            if (le == this || !le.m_6084_() || le instanceof VoidCreature
                || (le instanceof Player p && (p.m_7500_() || p.m_5833_()))) continue;
            double d2 = this.m_20280_(le);
            if (d2 < bd) { bd = d2; best = le; }
        }
        if (best != null) this.m_6710_(best);
    }

    private float eonYaw = 0.0F;
    private boolean eonYawInit = false;

    /** Turns toward the wanted yaw by at most 12 degrees per call. */
    private void eonTurn(float wantYaw) {
        if (!eonYawInit) { eonYawInit = true; eonYaw = this.m_146908_(); }
        // The difference is wrapped to -180..180 before clamping. From 170 toward -170 the wrapped
        // difference is 20, the step is 12, and 182 wraps to -178.
        float diff = Mth.m_14177_(wantYaw - eonYaw);
        float step = Mth.m_14036_(diff, -12.0F, 12.0F);
        eonYaw = Mth.m_14177_(eonYaw + step);
        this.m_146922_(eonYaw); this.f_20883_ = eonYaw; this.f_20885_ = eonYaw;
    }

    private static long EON_LAST_IDLE = 0L;
    private int eonTpCd = 0;
    private int eonTpBurst = 0;

    @Override
    public boolean m_6469_(DamageSource src, float amount) {
        // Damage with this tag is ignored; teleport away instead
        if (src.m_269533_(DamageTypeTags.f_268524_)) {
            // Zeroing the cooldown lets the teleport run now. eonTeleport then sets a fresh
            // cooldown itself.
            eonTpCd = 0;
            eonTeleport();
            return false;
        }
        boolean hit = super.m_6469_(src, amount);
        // Each successful hit has a 35% chance to teleport at once, regardless of the cooldown.
        if (hit && this.m_217043_().m_188501_() < 0.35F) {
            eonTpCd = 0;
            eonTeleport();
        }
        return hit;
    }

    private void eonTeleportTick() {
        // Once the cooldown runs out: a live target more than 6 blocks away (36 squared) causes a
        // teleport, a closer one a 1-in-40 chance per tick, and no target a 1-in-100 chance.
        if (eonTpCd > 0) { eonTpCd--; return; }
        LivingEntity tg = this.m_5448_();
        if (tg != null && tg.m_6084_()) {
            if (this.m_20280_(tg) > 36.0D) eonTeleport();
            else if (this.m_217043_().m_188503_(40) == 0) eonTeleport();
        } else if (this.m_217043_().m_188503_(100) == 0) {
            eonTeleport();
        }
    }

    private void eonTeleport() {
        // The base cooldown is 10 to 30 ticks. Light raises it by a quarter per level using
        // integer math: 20 at level 2 becomes 20 + 40/4 = 30.
        int cdBase = 10 + this.m_217043_().m_188503_(21);
        int lv = this.getVoidTier().lightPenaltyLevels(VoidTier.ambientLight(this));
        if (lv > 0) cdBase += cdBase * lv / 4;
        eonTpCd = cdBase;
        Vec3 from = this.m_20182_();
        LivingEntity tg = this.m_5448_();
        double tx, ty, tz;
        if (tg != null) {
            // Land 35 degrees off the target's facing; keep more distance from players
            double ang = Math.toRadians(tg.m_146908_() + (this.m_217043_().m_188499_() ? 35.0 : -35.0));
            double dist = tg instanceof Player ? 6.0 + this.m_217043_().m_188500_() * 2.0
                : 2.5 + this.m_217043_().m_188500_() * 1.5;
            tx = tg.m_20185_() - Math.sin(ang) * dist;
            ty = tg.m_20186_();
            tz = tg.m_20189_() + Math.cos(ang) * dist;
        } else {
            // Without a target, the jump is up to 16 blocks in each horizontal direction from the
            // hunter.
            tx = this.m_20185_() + (this.m_217043_().m_188500_() - 0.5D) * 32.0D;
            ty = this.m_20186_();
            tz = this.m_20189_() + (this.m_217043_().m_188500_() - 0.5D) * 32.0D;
        }
        // Limit the vertical change to 8 blocks
        double dyTp = ty - this.m_20186_();
        if (dyTp > 8.0D) ty = this.m_20186_() + 8.0D;
        if (dyTp < -8.0D) ty = this.m_20186_() - 8.0D;
        // The burst at the starting point fires whether or not the teleport succeeds.
        eonBurst(from);
        // The random teleport can adjust the landing height and reports failure, in which case the
        // hunter stays put.
        boolean moved = this.m_20984_(tx, ty, tz, true);
        if (moved && tg instanceof Player player && this.m_20270_(player) < 6.0) {
            // Too close to the player: move to 6.5 blocks at their side
            double sideAng = Math.toRadians(player.m_146908_() + 90.0);
            // This correction moves the hunter straight to 6.5 blocks beside the player's facing,
            // at its own current height, without the ground search used by the random teleport.
            this.m_6021_(player.m_20185_() - Math.sin(sideAng) * 6.5, this.m_20186_(), player.m_20189_() + Math.cos(sideAng) * 6.5);
        }
        // The trail is drawn to the final position, including any sideways correction.
        if (moved) eonTeleportTrail(from, this.m_20185_(), this.m_20186_(), this.m_20189_());
        eonLog("teleport moved=" + moved + " to " + tx + "," + ty + "," + tz);
        if (moved) {
            eonClearLanding();
            eonBurst(this.m_20182_());
        }
    }

    /** Shockwave, particles, damage and terrain infection at the given point. */
    private void eonBurst(Vec3 at) {
        eonLog("burst at " + at.f_82479_ + "," + at.f_82480_ + "," + at.f_82481_);
        // Only a server level can spawn entities and particles, so on the client only the log line
        // is written.
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;
        ShadowShockwave sw = ModEntities.SHADOW_SHOCKWAVE.get().m_20615_(sl);
        if (sw != null) {
            sw.m_7678_(at.f_82479_, at.f_82480_ + 0.4, at.f_82481_, 0.0F, 0.0F);
            sw.setMaxRadius(4.5F);
            sl.m_7967_(sw);
        }
        // 28 particles evenly spaced in a ring of radius 1.1 (about 12.9 degrees apart), plus 12
        // randomly spread ones.
        for (int i = 0; i < 28; i++) {
            double a = Math.toRadians(i * 360.0 / 28.0);
            sl.m_8767_(ParticleTypes.f_123789_, at.f_82479_ + Math.cos(a) * 1.1, at.f_82480_ + 0.8,
                at.f_82481_ + Math.sin(a) * 1.1, 1, 0.0, 0.0, 0.0, 0.0);
        }
        for (int i = 0; i < 12; i++) {
            sl.m_8767_(ParticleTypes.f_123745_, at.f_82479_, at.f_82480_ + 0.6, at.f_82481_, 1, 0.35, 0.2, 0.35, 0.01);
        }
        // The 10-block box reaches 5 blocks each way; the squared-distance test (25) then trims it
        // to a sphere of radius 5.
        AABB box = AABB.m_165882_(at, 10.0D, 10.0D, 10.0D);
        for (LivingEntity le : sl.m_45976_(LivingEntity.class, box)) {
            if (le == this || !le.m_6084_() || le instanceof VoidCreature) continue;
            if (le.m_20275_(at.f_82479_, at.f_82480_, at.f_82481_) > 25.0D) continue;
            le.f_19802_ = 0;
            // Each entity hit takes 10 normal plus 3 true damage, a guaranteed infection, and a
            // 20% chance of a 200-tick level-1 infection; this ignores light scaling.
            le.m_6469_(this.m_269291_().m_269333_(this), 10.0F);
            TrueDamageEntry.applyFrom(this, le, 3.0F);
            le.m_7292_(new MobEffectInstance(ModEffects.VOID_INFECTION.get(), 400, 0, false, true));
            if (this.m_217043_().m_188501_() < 0.20F)
                le.m_7292_(new MobEffectInstance(ModEffects.VOID_INFECTION.get(), 200, 1, false, true));
        }
        // Convert terrain in a small disc around the point
        BlockPos c = BlockPos.m_274446_(at);
        int n = 0;
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                // Columns with dx² + dz² ≤ 9 form a disc of 29 columns; four layers from two below
                // to one above the point give 116 positions handed to VoidTerraform.convert.
                if (dx * dx + dz * dz > 9) continue;
                for (int dy = -2; dy <= 1; dy++) {
                    if (VoidTerraform.convert(sl, c.m_7918_(dx, dy, dz))) n++;
                }
            }
        }
        eonLog("infected " + n);
    }

    /** Writes the latest diagnostic line to logs/eon_tp445.log when diagnostics are enabled. */
    private static void eonLog(String s) {
        try {
            // TRUNCATE_EXISTING rewrites the file on every call, so it only ever holds the latest
            // line. The path is relative to the process working directory, and failures are logged
            // and swallowed.
            if (!EonDiagLog.enabled()) return;
            File f = new File("logs/eon_tp445.log");
            File p = f.getParentFile();
            if (p != null && !p.exists()) p.mkdirs();
            Files.write(f.toPath(), (s + System.lineSeparator()).getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
        } catch (Exception e) { EonLog.swallow("ShadowHunter#1", e); }
    }

    /** Breaks hardness-capped blocks in a 3x3x3 space at the landing spot. */
    private void eonClearLanding() {
        BlockPos c = this.m_20183_();
        // Covers the 3 by 3 footprint from the feet up through two more blocks, 27 positions.
        // Unlike eonDig, JiranVeinBlock states are not skipped here.
        for (BlockPos bp : BlockPos.m_121940_(c.m_7918_(-1, 0, -1), c.m_7918_(1, 2, 1))) {
            BlockState s = this.m_9236_().m_8055_(bp);
            if (s.m_60795_()) continue;
            float h = s.m_60800_(this.m_9236_(), bp);
            if (h < 0 || h > 8.0F) continue;
            this.m_9236_().m_46953_(bp, false, this);
            JiranVeinBlock.placeAfterBreak(this.m_9236_(), bp, s);
        }
    }

    // Carry: teleport a nearby LOW or ASCENDED void ally next to the target and buff it
    private int eonCarryCd = 0;

    private void eonCarry() {
        // The cooldown is only set after a successful carry, so with no target, no eligible ally
        // or a failed teleport the scan repeats on the next tick.
        if (eonCarryCd > 0) { eonCarryCd--; return; }
        LivingEntity tg = this.m_5448_();
        if (tg == null || !tg.m_6084_()) return;
        if (!(this.m_9236_() instanceof net.minecraft.server.level.ServerLevel sl)) return;
        // Scan within 36 blocks for the first LOW or ASCENDED void entity
        LivingEntity pick = null;
        int pickTier = 0;  // 1 = LOW, 2 = ASCENDED
        // The pick is the first LOW or ASCENDED void entity in the query list within a 36-block
        // box, not the nearest one.
        for (LivingEntity le : sl.m_45976_(LivingEntity.class,
                this.m_20191_().m_82400_(36.0D))) {
            if (le == this || !le.m_6084_()) continue;
            if (!(le instanceof VoidCreature vc)) continue;
            VoidTier vt = vc.getVoidTier();
            if (vt == VoidTier.LOW) { pick = le; pickTier = 1; break; }
            if (vt == VoidTier.ASCENDED) { pick = le; pickTier = 2; break; }
        }
        if (pick == null) return;
        // Teleport the ally close to the target
        double tx = tg.m_20185_() + (this.m_217043_().m_188500_() - 0.5D) * 4;
        double ty = tg.m_20186_();
        double tz = tg.m_20189_() + (this.m_217043_().m_188500_() - 0.5D) * 4;
        boolean ok = pick.m_20984_(tx, ty, tz, true);
        if (!ok) return; // don't burn the cooldown on a failed teleport
        // The burst centers on the ally's new spot beside the target, so the target itself is
        // usually inside its 5-block damage sphere.
        this.eonBurst(pick.m_20182_());
        // ASCENDED allies get longer buffs than LOW
        int dur = pickTier == 2 ? 240 : 120;
        pick.m_7292_(new net.minecraft.world.effect.MobEffectInstance(
            MobEffects.f_19600_, dur, 0, false, true));
        pick.m_7292_(new net.minecraft.world.effect.MobEffectInstance(
            MobEffects.f_19617_, dur, 2, false, true));
        pick.m_7292_(new net.minecraft.world.effect.MobEffectInstance(
            ModEffects.DARKNESS_EMBRACE.get(), dur, 1, false, true));
        com.weldelio.effect.FuryBuff.apply(pick, 0, dur);
        // ASCENDED carry has a longer cooldown
        int cd = pickTier == 2 ? 240 : 60;
        int lv = this.getVoidTier().lightPenaltyLevels(com.weldelio.combat.VoidTier.ambientLight(this));
        if (lv > 0) cd += cd * lv / 4;
        eonCarryCd = cd;
        eonLog("carry tier=" + pickTier + " cd=" + cd);
    }

    // ---- Phase Cut: wind-up, clear a line, damage and freeze nearby entities, teleport along it ----
    private static final RawAnimation PC_ANIM = RawAnimation.begin().thenPlay("phase_cut");

    private int eonPcCd = 0;
    private int eonPcPhase = 0;   // 0 idle, 1 wind-up, 2 execute
    private int eonPcSnd = -1;    // tick at which the follow-up sound is due
    private int eonPcTimer = 0;   // remaining execute ticks
    private int eonPcTicks = 0;
    private int eonPcElapsed = 0;
    private double eonPcOX = 0, eonPcOY = 0, eonPcOZ = 0;
    private final java.util.List<LivingEntity> eonPcFrozen = new java.util.ArrayList<>();

    /**
     * Three-state machine. Idle (0) arms it within 20 blocks of a live target when the cooldown is
     * clear. Wind-up (1) lasts 28 ticks. Execute (2) lasts 40 ticks with damage pulses. The
     * cooldown only counts down in this method.
     */
    private void eonPhaseCut() {
        if (eonPcCd > 0) eonPcCd--;
        LivingEntity tg = this.m_5448_();
        if (eonPcPhase == 0) {
            // Trigger within 20 blocks of a live target and off cooldown
            if (tg == null || !tg.m_6084_()) return;
            if (eonPcCd > 0) return;
            if (this.m_20280_(tg) > 20.0D * 20.0D) return;
            eonPcPhase = 1;
            eonPcElapsed = 0;
            eonPcTicks = 0;
            // The starting position is stored as the cut begins.
            eonPcOX = this.m_20185_(); eonPcOY = this.m_20186_(); eonPcOZ = this.m_20189_();
            this.f_19804_.m_135381_(DATA_PC, 1);
            this.m_5496_(SoundEvents.f_11850_, 1.6F, 0.5F);
            eonPcSecond = true;
            eonLog("pc start (single)");
        } else if (eonPcPhase == 1) {
            // Wind-up: halve horizontal velocity and suppress melee
            net.minecraft.world.phys.Vec3 dmH = this.m_20184_();
            // Halving horizontal speed every tick brakes the hunter within a few ticks, and
            // clearing DATA_ATK keeps the melee clip and swing counter off during the wind-up.
            this.m_20334_(dmH.f_82479_ * 0.5D, dmH.f_82480_, dmH.f_82481_ * 0.5D);
            this.f_19804_.m_135381_(DATA_ATK, 0);
            eonPcElapsed++;
            // The wind-up lasts 28 ticks with DATA_PC at 1 for the animation. The flag is
            // cleared as execution starts.
            if (eonPcElapsed >= 28) {  // 1.4 s wind-up
                eonPcPhase = 2;
                eonPcSnd = this.f_19797_ + 24;  // sound due 1.2 s later
                eonPcTimer = 40;               // 2 s execute window
                eonPcTicks = 0;
                this.f_19804_.m_135381_(DATA_PC, 0);
                // tg is read fresh this tick and may be null if the target was lost during the
                // wind-up; eonPcExecute then uses a zero direction.
                eonPcExecute(tg);
            }
        } else {
            eonPcTimer--;
            eonPcTicks++;
            // Pulses on even execute ticks from 2 through 40, 20 in all; the pulse at tick 40 also
            // releases frozen entities.
            if (eonPcTicks % 2 == 0 && eonPcTicks <= 40) eonPcDamage();
            // The follow-up sound fires once, 24 ticks into execution, and -1 marks it as played.
            if (eonPcSnd > 0 && this.f_19797_ >= eonPcSnd) { eonPcSnd = -1; eonSound("eon/phase_cutting", 2.0F, 1.0F); }
            if (eonPcTimer <= 0) {
                eonPcPhase = 0;
                this.f_19804_.m_135381_(DATA_PC, 0); this.f_19804_.m_135381_(DATA_ATK, 0);
                // The 240-tick cooldown grows a quarter per light level, so it is 300 at level 1.
                int cd = 240; // 12 s
                int lv = this.getVoidTier().lightPenaltyLevels(com.weldelio.combat.VoidTier.ambientLight(this));
                if (lv > 0) cd += cd * lv / 4;
                eonPcCd = cd;
                eonLog("pc end cd=" + cd);
            }
        }
    }

    private void eonSpawnClone(boolean right) {
        // Currently unused: spawns a clone 5 blocks from the target, facing it
        if (!(this.m_9236_() instanceof net.minecraft.server.level.ServerLevel sl)) return;
        LivingEntity tg = this.m_5448_();
        if (tg == null) return;
        com.weldelio.entity.ShadowHunterClone c = ModEntities.SHADOW_HUNTER_CLONE.get().m_20615_(sl);
        if (c == null) return;
        double ang = Math.toRadians(tg.m_146908_() + (right ? 55.0 : -55.0));
        double px = tg.m_20185_() - Math.sin(ang) * 5.0;
        double pz = tg.m_20189_() + Math.cos(ang) * 5.0;
        float cyaw = (float)(Math.atan2(tg.m_20189_() - pz, tg.m_20185_() - px) * 180.0 / Math.PI) - 90.0F;
        c.m_7678_(px, tg.m_20186_(), pz, cyaw, 0);
        c.setOwner489(this);
        sl.m_7967_(c);
        eonLog("clone spawned right=" + right + " near target");
    }

    /**
     * The sound plays at the origin, then the line is cut, nearby entities are hit and frozen, and
     * the hunter teleports 25 blocks on; eonCutPath must run before the teleport because its box
     * is around the hunter's current body.
     */
    private void eonPcExecute(LivingEntity tg) {
        net.minecraft.sounds.SoundEvent pcSnd = net.minecraft.sounds.SoundEvent.m_262824_(new ResourceLocation("echo_of_nothingness", "eon.phase_cutting"));
        this.m_9236_().m_5594_(null, this.m_20183_(), pcSnd,
            SoundSource.HOSTILE, 4.0F, 1.0F);

        // Horizontal direction toward the target (zero if there is none)
        net.minecraft.world.phys.Vec3 from = this.m_20182_();
        double dx = 0, dz = 0;
        if (tg != null) {
            net.minecraft.world.phys.Vec3 d = new net.minecraft.world.phys.Vec3(
                tg.m_20185_() - this.m_20185_(), 0, tg.m_20189_() - this.m_20189_());
            // The direction is the normalized horizontal vector to the target; with no target, or
            // one within 0.01 blocks, dx and dz stay 0 and every step of the line lands on the
            // block above the hunter.
            if (d.m_82556_() > 1.0E-4) { d = d.m_82541_(); dx = d.f_82479_; dz = d.f_82481_; }
        }

        // Break hardness-capped blocks along a 25-block line one block above the feet
        for (int i = 1; i <= 25; i++) {
            // The line runs one block above the feet for 25 one-block steps, so it opens a lane at
            // body height without removing the floor.
            net.minecraft.core.BlockPos bp = net.minecraft.core.BlockPos.m_274561_(
                this.m_20185_() + dx * i, this.m_20186_() + 1.0D, this.m_20189_() + dz * i);
            net.minecraft.world.level.block.state.BlockState s = this.m_9236_().m_8055_(bp);
            if (s.m_60795_()) continue;
            float h = s.m_60800_(this.m_9236_(), bp);
            if (h < 0 || h > 8.0F) continue;
            this.m_9236_().m_46953_(bp, false, this);
            JiranVeinBlock.placeAfterBreak(this.m_9236_(), bp, s);
            eonCutFx(bp.m_123341_() + 0.5, bp.m_123342_() + 1.0, bp.m_123343_() + 0.5);
        }

        eonCutPath(from, dx, dz, tg);

        // Teleport to the end of the cut line
        this.m_20984_(this.m_20185_() + dx * 25, this.m_20186_(), this.m_20189_() + dz * 25, true);
        eonBurst(from); eonBurst(this.m_20182_());
    }

    /** Heavy hit and freeze on everything near the hunter, plus cut effects along the line. */
    private void eonCutPath(net.minecraft.world.phys.Vec3 from, double dx, double dz, LivingEntity tg) {
        // Hit box around the starting body: 4.5 blocks sideways and 3 vertically.
        net.minecraft.world.phys.AABB box = this.m_20191_().m_82377_(4.5D, 3.0D, 4.5D);
        for (LivingEntity le : this.m_9236_().m_45976_(LivingEntity.class, box)) {
            if (le == this || !le.m_6084_() || le instanceof VoidCreature) continue;
            le.f_19802_ = 0;
            // 40 normal damage times the light multiplier (26.7 at level 2). True damage is 10
            // plus 3% of the victim's max health, so a 100-health mob takes 13.
            le.m_6469_(this.m_269291_().m_269333_(this), 40.0F * eonDmgMul());
            TrueDamageEntry.applyFrom(this, le, 10.0F + le.m_21233_() * 0.03F);
            le.m_7292_(new MobEffectInstance(ModEffects.VOID_INFECTION.get(), 400, 1, false, true));
            le.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 100, 9, false, true));
            le.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 9, false, true));
            le.m_7292_(new MobEffectInstance(ModEffects.UNSTABLE.get(), 200, 0, false, true));
            // Each frozen entity gets a persistent flag, loses AI if it is a Mob, and is kept in
            // eonPcFrozen. The list matters because these entities stay near the origin while the
            // hunter moves on.
            le.getPersistentData().m_128379_("EonFrozen457", true);
            eonFreeze(le, true);
            eonPcFrozen.add(le);
        }
        // Cut effect strip along the line
        for (int i = 1; i <= 12; i++) eonCutFx(from.f_82479_ + dx * i * 2.0, from.f_82480_ + 1.0, from.f_82481_ + dz * i * 2.0);
    }

    private void eonCutFx(double x, double y, double z) {
        if (!(this.m_9236_() instanceof net.minecraft.server.level.ServerLevel sl)) return;
        com.weldelio.entity.CutEffectEntity fx = ModEntities.CUT_EFFECT.get().m_20615_(sl);
        if (fx == null) return;
        fx.m_7678_(x, y, z, this.m_217043_().m_188501_() * 360.0F, 0);
        sl.m_7967_(fx);
    }

    /**
     * Pulse around the hunter's current position: 4 normal damage times the light multiplier, and
     * true damage of 1 plus 0.3% of max health (1.06 for a 20-health player).
     */
    private void eonPcDamage() {
        net.minecraft.world.phys.AABB box = this.m_20191_().m_82377_(4.5D, 3.0D, 4.5D);
        for (LivingEntity le : this.m_9236_().m_45976_(LivingEntity.class, box)) {
            if (le == this || !le.m_6084_() || le instanceof VoidCreature) continue;
            le.f_19802_ = 0;
            le.m_6469_(this.m_269291_().m_269333_(this), 4.0F * eonDmgMul());
            TrueDamageEntry.applyFrom(this, le, 1.0F + le.m_21233_() * 0.003F);
            // Infection is a chance effect, not on every tick
            if (this.m_217043_().m_188501_() < 0.30F)
                le.m_7292_(new MobEffectInstance(ModEffects.VOID_INFECTION.get(), 400, 1, false, true));
            if (le.m_6084_()) eonCutFx(le.m_20185_(), le.m_20186_() + 0.1, le.m_20189_());
            // The final pulse, at execute tick 40, releases everyone it hits instead of leaving
            // them frozen.
            if (eonPcTicks >= 40) eonFreeze(le, false);
        }
        // Release any remaining frozen entities at the end of the window
        if (eonPcTicks >= 40) {
            for (LivingEntity le : this.m_9236_().m_45976_(LivingEntity.class, box.m_82400_(2.0D))) {
                if (le.getPersistentData().m_128471_("EonFrozen457"))
                    eonFreeze(le, false);
            }
            for (LivingEntity le : eonPcFrozen) eonFreeze(le, false);
            eonPcFrozen.clear();
        }
        // Slash tick sound
        this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_12317_, SoundSource.HOSTILE, 1.2F, 0.8F);
    }

    /**
     * Sets or clears the persistent flag and the Mob no-AI state together. Freezing also zeroes
     * horizontal velocity and stops navigation; releasing leaves motion alone.
     */
    private void eonFreeze(LivingEntity le, boolean on) {
        if (le == null) return;
        le.getPersistentData().m_128379_("EonFrozen457", on);
        if (le instanceof Mob m) m.m_21557_(on);
        if (on) {
            // stop horizontal motion and navigation
            le.m_20334_(0, le.m_20184_().f_82480_, 0);
            if (le instanceof Mob mm) mm.m_21573_().m_26573_();
        }
    }

    // ---- Aura Slash: two strikes, variant chosen by the vertical angle to the target ----
    private int eonSlashCd = 0;
    /**
     * Slash state: 0 idle, 1 active for 30 ticks, with strikes on ticks 12 and 23.
     */
    private int eonSlashPhase = 0;   // 0 idle, 1 active
    private int eonSlashT = 0;
    private int eonSlashVariant = 0; // 0 horizontal, 1 upward, 2 downward (by vector angle)
    private boolean eonSlashHit1 = false, eonSlashHit2 = false;

    private static final RawAnimation A_SLASH_H = RawAnimation.begin().thenPlay("aura_slash_horiz");
    private static final RawAnimation A_SLASH_U = RawAnimation.begin().thenPlay("aura_slash_up");
    private static final RawAnimation A_SLASH_D = RawAnimation.begin().thenPlay("aura_slash_down");

    private void eonSlash() {
        // The slash cooldown counts down here; it is set to 240 ticks after each slash and is not
        // scaled by light.
        if (eonSlashCd > 0) eonSlashCd--;
        LivingEntity tg = this.m_5448_();
        if (eonSlashPhase == 0) {
            if (tg == null || !tg.m_6084_()) return;
            if (eonSlashCd > 0) return;
            // A slash never starts while a phase cut is in progress.
            if (eonPcPhase != 0) return;
            if (this.m_20280_(tg) > 30.0D * 30.0D) return;
            double dy = tg.m_20186_() - this.m_20186_();
            // hd is the full 3D distance, not the horizontal one, so |dy| ≤ hd and the angle stays
            // within ±45 degrees. A target 10 blocks up at a distance of 20 gives atan2(10, 20) ≈
            // 26.6 degrees, which selects the upward variant.
            double hd = Math.sqrt(this.m_20280_(tg));
            // Vector angle: >25 up / <-25 down / else horizontal slash
            double ang = Math.toDegrees(Math.atan2(dy, Math.max(0.001, hd)));
            eonSlashVariant = ang > 25 ? 1 : ang < -25 ? 2 : 0;
            eonSlashPhase = 1; eonSlashT = 0;
            this.f_19804_.m_135381_(DATA_SLASH, eonSlashVariant + 1);
            eonAnimAtk = false;   // hand the body to the slash channel
            eonSlashHit1 = eonSlashHit2 = false;
            eonFace(tg);
            eonLog("slash start var=" + eonSlashVariant);
        } else {
            eonSlashT++;
            net.minecraft.world.phys.Vec3 dm = this.m_20184_();
            // Horizontal speed is cut to 40% every active tick, which holds the hunter nearly
            // still.
            this.m_20334_(dm.f_82479_ * 0.4D, dm.f_82480_, dm.f_82481_ * 0.4D);
            // tg may be null here once the slash is running; the strike only passes it on to the
            // aura spawn.
            if (eonSlashT == 12 && !eonSlashHit1) { eonSlashHit1 = true; eonSlashStrike(1, tg); }
            if (eonSlashT == 23 && !eonSlashHit2) { eonSlashHit2 = true; eonSlashStrike(2, tg); }
            if (eonSlashT >= 30) {
                eonSlashPhase = 0; this.f_19804_.m_135381_(DATA_SLASH, 0);
                eonSlashCd = 240; eonLog("slash end");
            }
        }
    }

    private void eonSlashStrike(int hit, LivingEntity tg) {
        if (hit == 1) playEonSound("eon/blade_slash1", 2.0F);
        else playEonSound("eon/blade_slash2", 2.0F);
        net.minecraft.world.phys.Vec3 fwd = this.m_20154_();
        // The hit box is the body grown 4 blocks, then stretched 4.5 blocks along the look vector,
        // which gives a forward arc.
        net.minecraft.world.phys.AABB box = this.m_20191_().m_82377_(4.0D, 4.0D, 4.0D)
            .m_82363_(fwd.f_82479_ * 4.5D, 0, fwd.f_82481_ * 4.5D);
        for (LivingEntity le : this.m_9236_().m_45976_(LivingEntity.class, box)) {
            if (le == this || !le.m_6084_() || le instanceof VoidCreature) continue;
            // Squared distance 30 limits hits to about 5.48 blocks from the hunter, even inside
            // the stretched box.
            if (le.m_20280_(this) > 30.0D) continue;
            boolean pl = le instanceof Player;
            le.f_19802_ = 0;
            // Players take 12 normal and 2.4 true damage; every other living entity takes 20 and
            // 4.
            le.m_6469_(this.m_269291_().m_269333_(this), pl ? 12.0F : 20.0F);
            TrueDamageEntry.applyFrom(this, le, pl ? 2.4F : 4.0F);
            le.m_7292_(new MobEffectInstance(ModEffects.VOID_INFECTION.get(), 400, 0, false, true));
            if (this.m_217043_().m_188501_() < 0.40F) le.m_7292_(new MobEffectInstance(ModEffects.VOID_INFECTION.get(), 300, 1, false, true));
            if (this.m_217043_().m_188501_() < 0.30F) le.m_7292_(new MobEffectInstance(ModEffects.UNSTABLE.get(), 200, 0, false, true));
            if (this.m_217043_().m_188501_() < 0.20F) le.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 60, 4, false, true));
            if (this.m_217043_().m_188501_() < 0.20F) le.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 4, false, true));
            eonCutFx(le.m_20185_(), le.m_20186_() + 0.1, le.m_20189_());
        }
        // The aura is told the hit number (1 or 2), not the angle variant.
        eonSpawnAura(hit, tg);               // launch the slash aura
    }

    // Plays a sound resolved through EonExtraSounds, if it is registered
    private void eonSound(String path, float volume, float pitch) {
        // The sound id comes from EonExtraSounds and the event from the Forge registry; if either
        // lookup returns null, nothing plays.
        net.minecraft.resources.ResourceLocation id = com.weldelio.registry.EonExtraSounds.resolve637(path);
        if (id == null) return;
        net.minecraft.sounds.SoundEvent ev =
            net.minecraftforge.registries.ForgeRegistries.SOUND_EVENTS.getValue(id);
        if (ev == null) return;
        this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
            ev, SoundSource.HOSTILE, volume, pitch);
    }

    private void playEonSound(String fullPath, float volume) {
        net.minecraft.sounds.SoundEvent snd =
            net.minecraft.sounds.SoundEvent.m_262824_(new ResourceLocation("echo_of_nothingness", fullPath));
        this.m_9236_().m_5594_(null, this.m_20183_(), snd, SoundSource.HOSTILE, volume, 1.0F);
    }

    private void eonSpawnAura(int hit, LivingEntity tg) {
        if (!(this.m_9236_() instanceof net.minecraft.server.level.ServerLevel sl)) return;
        com.weldelio.entity.ShadowHunterAura a = ModEntities.SHADOW_HUNTER_AURA.get().m_20615_(sl);
        if (a == null) return;
        // Shoot along the normalized horizontal look direction
        net.minecraft.world.phys.Vec3 fwd = this.m_20154_();
        double fx = fwd.f_82479_, fz = fwd.f_82481_;
        double hl = Math.sqrt(fx * fx + fz * fz);
        // The look vector is flattened and normalized; when it points almost straight up or down
        // (horizontal length ≤ 0.0001), the aura flies toward +Z instead.
        if (hl > 1.0E-4) { fx = fx / hl; fz = fz / hl; } else { fx = 0; fz = 1; }
        // Spawned 1.2 blocks above the feet with the hunter's yaw, then launched along the
        // flattened direction.
        a.m_7678_(this.m_20185_(), this.m_20186_() + 1.2D, this.m_20189_(), this.m_146908_(), 0);
        a.setAuraVariant(hit); a.shoot(new net.minecraft.world.phys.Vec3(fx, 0, fz)); sl.m_7967_(a);
    }

    // ---- Tear Space: wind-up, forward strike, then a crack that pulls entities in ----
    private static final RawAnimation A_TEAR = RawAnimation.begin().thenPlay("tear_space");
    /**
     * Tear state: 0 idle, 1 active for 69 ticks; the animation flag rises at tick 40, the strike
     * lands at tick 63, and the state ends at tick 69.
     */
    private int eonTearPhase = 0;
    private int eonTearT = 0;
    private int eonTearCd = 0;
    /**
     * eonCrack holds the crack entity's id; eonCrackAge is 0 when no field is active and otherwise
     * counts field ticks from 1.
     */
    private int eonCrack = -1;
    private int eonCrackAge = 0;

    private void eonTear() {
        if (eonTearCd > 0) eonTearCd--;
        // The crack field is advanced before the tear state machine, so it keeps running after the
        // tear itself has ended.
        if (eonCrackAge > 0) eonCrackField();
        LivingEntity tg = this.m_5448_();
        if (eonTearPhase == 0) {
            if (tg == null || !tg.m_6084_()) return;
            // Like the slash, a tear never starts during a phase cut; the two can overlap with
            // each other, though.
            if (eonTearCd > 0 || eonPcPhase != 0) return;
            if (this.m_20280_(tg) > 20.0D * 20.0D) return;
            eonTearPhase = 1;
            eonTearT = 0;
            eonFace(tg);
            this.m_5496_(SoundEvents.f_11850_, 1.6F, 0.5F);
            eonLog("tear windup");
        } else {
            eonTearT++;
            Vec3 dm = this.m_20184_();
            // Horizontal speed is cut to 35% each tick of the tear.
            this.m_20334_(dm.f_82479_ * 0.35D, dm.f_82480_, dm.f_82481_ * 0.35D);
            if (eonTearT == 40) this.f_19804_.m_135381_(DATA_TEAR, 1);
            if (eonTearT == 63) eonTearStrike(tg);
            if (eonTearT >= 69) {
                eonTearPhase = 0;
                this.f_19804_.m_135381_(DATA_TEAR, 0);
                // The 500-tick cooldown grows a quarter per light level, so it is 625 at level 1.
                int cd = 500;
                int lv = this.getVoidTier().lightPenaltyLevels(VoidTier.ambientLight(this));
                if (lv > 0) cd += cd * lv / 4;
                eonTearCd = cd;
                eonLog("tear end cd=" + cd);
            }
        }
    }

    private void eonTearStrike(LivingEntity tg) {
        Vec3 fwd = this.m_20154_();
        // Same forward-stretched box as the aura slash, but without the distance cut-off; every
        // non-void entity hit takes 20 normal and 4 true damage.
        AABB box = this.m_20191_().m_82377_(4.0D, 4.0D, 4.0D)
            .m_82363_(fwd.f_82479_ * 4.5D, 0, fwd.f_82481_ * 4.5D);
        for (LivingEntity le : this.m_9236_().m_45976_(LivingEntity.class, box)) {
            if (le == this || !le.m_6084_() || le instanceof VoidCreature) continue;
            le.f_19802_ = 0;
            le.m_6469_(this.m_269291_().m_269333_(this), 20.0F);
            TrueDamageEntry.applyFrom(this, le, 4.0F);
            le.m_7292_(new MobEffectInstance(ModEffects.VOID_INFECTION.get(), 400, 0, false, true));
            if (this.m_217043_().m_188501_() < 0.40F) le.m_7292_(new MobEffectInstance(ModEffects.VOID_INFECTION.get(), 300, 1, false, true));
            if (this.m_217043_().m_188501_() < 0.30F) le.m_7292_(new MobEffectInstance(ModEffects.UNSTABLE.get(), 200, 0, false, true));
            if (this.m_217043_().m_188501_() < 0.20F) le.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 60, 4, false, true));
            if (this.m_217043_().m_188501_() < 0.20F) le.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 4, false, true));
            eonCutFx(le.m_20185_(), le.m_20186_() + 0.1, le.m_20189_());
        }
        eonSpawnCrack();
    }

    private void eonSpawnCrack() {
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;
        Vec3 fwd = this.m_20154_();
        // The crack is placed one block ahead along the look vector, at the hunter's height and
        // facing.
        double cx = this.m_20185_() + fwd.f_82479_ * 1.0D;
        double cz = this.m_20189_() + fwd.f_82481_ * 1.0D;
        com.weldelio.entity.ShadowHunterCrack crack = ModEntities.SHADOW_HUNTER_CRACK.get().m_20615_(sl);
        if (crack == null) return;
        crack.m_7678_(cx, this.m_20186_(), cz, this.m_146908_(), 0);
        sl.m_7967_(crack);
        // Only the id is kept, and the entity is looked up by it every field tick.
        eonCrack = crack.m_19879_();
        // Setting the age to 1 is what makes eonTear start calling eonCrackField.
        eonCrackAge = 1;
        this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_11860_, SoundSource.HOSTILE, 3.0F, 1.0F);
        eonLog("crack spawned id=" + eonCrack);
    }

    /** Crack field: pulls entities within 20 blocks toward the crack, hurts those close; ends after 160 ticks. */
    private void eonCrackField() {
        // Age counts from 1, so the field acts for 160 ticks; it then discards the crack and
        // releases a particle burst at the crack, or at the hunter if the crack can no longer be
        // found.
        if (eonCrackAge > 160) {
            eonCrackAge = 0;
            if (this.m_9236_() instanceof ServerLevel sl) {
                Entity e = sl.m_6815_(eonCrack);
                if (e != null) e.m_146870_();
                sl.m_8767_(ParticleTypes.f_123760_, e != null ? e.m_20185_() : this.m_20185_(),
                    e != null ? e.m_20186_() + 1.0 : this.m_20186_(), e != null ? e.m_20189_() : this.m_20189_(),
                    60, 1.5, 1.5, 1.5, 0.2);
            }
            return;
        }
        eonCrackAge++;
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;
        Entity ent = sl.m_6815_(eonCrack);
        // If the crack entity is missing, the field centers on the hunter instead.
        double cx = ent != null ? ent.m_20185_() : this.m_20185_();
        double cy = ent != null ? ent.m_20186_() : this.m_20186_();
        double cz = ent != null ? ent.m_20189_() : this.m_20189_();
        for (int i = 0; i < 4; i++) {
            double ang = this.m_217043_().m_188500_() * Math.PI * 2.0;
            double rad = 2.0 + this.m_217043_().m_188500_() * 6.0;
            sl.m_8767_(ParticleTypes.f_123760_, cx + Math.cos(ang) * rad, cy + this.m_217043_().m_188500_() * 2.5,
                cz + Math.sin(ang) * rad, 1, -Math.cos(ang) * 0.6, 0.05, -Math.sin(ang) * 0.6, 0.05);
        }
        // A 40 by 16 box around the center, narrowed by the horizontal distance test below to a
        // 20-block circle.
        AABB field = new AABB(cx - 20.0, cy - 8.0, cz - 20.0, cx + 20.0, cy + 8.0, cz + 20.0);
        for (LivingEntity le : sl.m_45976_(LivingEntity.class, field)) {
            if ((le instanceof Player p && (p.m_7500_() || p.m_5833_()))
                || le == this || !le.m_6084_() || le instanceof VoidCreature) continue;
            double dx = cx - le.m_20185_();
            double dz = cz - le.m_20189_();
            double dist = Math.sqrt(dx * dx + dz * dz);
            if (dist < 0.01 || dist > 20.0) continue;
            // The pull falls off linearly to zero at 20 blocks and is added to velocity each tick:
            // 0.1575 at 10 blocks, 0.2835 at 2. Marking the entity ensures the velocity change
            // reaches clients.
            double pull = (1.0 - dist / 20.0) * 0.315;
            Vec3 mv = le.m_20184_();
            le.m_20334_(mv.f_82479_ + dx / dist * pull, mv.f_82480_, mv.f_82481_ + dz / dist * pull);
            le.f_19864_ = true;
            // Within 2.5 blocks, entities take 1.5 normal and 0.25 true damage every tick, since
            // invulnerability time is reset each time.
            if (dist < 2.5) {
                le.f_19802_ = 0;
                le.m_6469_(this.m_269291_().m_269333_(this), 1.5F);
                TrueDamageEntry.applyFrom(this, le, 0.25F);
                le.m_7292_(new MobEffectInstance(ModEffects.VOID_INFECTION.get(), 400, 0, false, true));
                if (this.m_217043_().m_188501_() < 0.40F) le.m_7292_(new MobEffectInstance(ModEffects.VOID_INFECTION.get(), 300, 1, false, true));
                if (this.m_217043_().m_188501_() < 0.10F) le.m_7292_(new MobEffectInstance(ModEffects.UNSTABLE.get(), 100, 0, false, true));
                if (this.m_217043_().m_188501_() < 0.20F) le.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 60, 4, false, true));
                if (this.m_217043_().m_188501_() < 0.20F) le.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 4, false, true));
            }
        }
    }

    // ---- Damage multiplier reduced by light penalty levels ----
    private float eonDmgMul() {
        int lv = this.getVoidTier().lightPenaltyLevels(com.weldelio.combat.VoidTier.ambientLight(this));
        // The divisor grows by 0.25 per light level: level 1 gives 0.8, level 2 about 0.667, level
        // 4 gives 0.5.
        return lv > 0 ? 1.0F / (1.0F + 0.25F * lv) : 1.0F;
    }


    // ---- Teleport afterimage trail ----
    private void eonTeleportTrail(net.minecraft.world.phys.Vec3 from, double tx, double ty, double tz) {
        if (!(this.m_9236_() instanceof net.minecraft.server.level.ServerLevel sl)) return;
        for (int i = 0; i < 5; i++) {
            // Five afterimages at t = 1/6 to 5/6, placed at t² of the way: 0.028, 0.111, 0.25,
            // 0.444 and 0.694. They bunch near the starting point and spread toward the landing
            // spot.
            double t2 = (i + 1) / 6.0;
            com.weldelio.entity.ShadowHunterAfterimage a = ModEntities.SHADOW_HUNTER_AFTERIMAGE.get().m_20615_(sl);
            if (a == null) continue;
            double px = from.f_82479_ + (tx - from.f_82479_) * t2 * t2;
            double py = from.f_82480_ + (ty - from.f_82480_) * t2 * t2;
            double pz = from.f_82481_ + (tz - from.f_82481_) * t2 * t2;
            a.m_7678_(px, py, pz, this.m_146908_(), 0);
            a.setSpawnYaw(this.m_146908_());   // lock the current facing
            sl.m_7967_(a);
        }
    }

    // ---- Afterimages while moving or attacking ----
    private void eonAfterimage() {
        if (!(this.m_9236_() instanceof net.minecraft.server.level.ServerLevel sl)) return;
        if (this.f_19797_ % 4 != 0) return;   // every 4 ticks
        // Idle means horizontal speed squared below 0.001 with both melee and phase cut inactive;
        // slash and tear do not count as activity here.
        boolean eonIdle = this.m_20184_().m_165925_() < 1.0E-3
            && this.f_19804_.m_135370_(DATA_ATK) == 0
            && this.f_19804_.m_135370_(DATA_PC) == 0;
        if (eonIdle) return; // never afterimages at rest
        com.weldelio.entity.ShadowHunterAfterimage a = ModEntities.SHADOW_HUNTER_AFTERIMAGE.get().m_20615_(sl);
        if (a == null) return;
        a.m_7678_(this.m_20185_(), this.m_20186_(), this.m_20189_(), this.m_146908_(), 0);
        a.setSpawnYaw(this.m_146908_());
        sl.m_7967_(a);
    }

    /** Client-side ghost trail samples kept for this many ticks. */
    public static final int GHOST_LIFETIME_TICKS = 12;

    /** One captured body pose: position + body yaw at a moment in time. */
    public static final class GhostSample535 {
        /**
         * Immutable snapshot; time is level game time, which the trail compares against
         * GHOST_LIFETIME_TICKS.
         */
        public final double x, y, z; public final float bodyRot; public final long time;
        public GhostSample535(double x, double y, double z, float bodyRot, long time) {
            this.x = x; this.y = y; this.z = z; this.bodyRot = bodyRot; this.time = time;
        }
    }

    private final java.util.List<GhostSample535> eonGhost = new java.util.ArrayList<>();

    /**
     * Returns the backing list itself, so callers see samples as they are added and pruned.
     */
    public java.util.List<GhostSample535> getClientGhostTrail535() { return eonGhost; }

    private void eonGhost533() {
        if (!this.m_9236_().m_5776_()) return;
        long now = this.m_9236_().m_46467_();
        // Moving means horizontal speed squared above 0.001, about 0.032 blocks per tick.
        boolean moving = this.m_20184_().m_165925_() > 1.0E-3;
        boolean cutting = eonPcPhase == 2;
        if (moving || cutting) {
            eonGhost.add(new GhostSample535(this.m_20185_(), this.m_20186_(), this.m_20189_(), this.f_20883_, now));
        }
        // Samples older than 12 game ticks are pruned each client tick, even when no new sample is
        // added.
        eonGhost.removeIf(g -> now - g.time > GHOST_LIFETIME_TICKS);
    }

    // ---- Head entity bound to this hunter ----
    private int eonHeadCd = 0;

    private void eonHead() {
        if (!(this.m_9236_() instanceof net.minecraft.server.level.ServerLevel sl)) return;
        if (eonHeadCd > 0) { eonHeadCd--; return; }
        // Checked every 20 ticks. Any head within 6 blocks blocks a new spawn, whichever hunter it
        // is bound to.
        eonHeadCd = 20;
        // only spawn when no head is nearby
        if (!this.m_9236_().m_45976_(com.weldelio.entity.ShadowHunterHead.class,
                this.m_20191_().m_82400_(6.0D)).isEmpty()) return;
        com.weldelio.entity.ShadowHunterHead h = ModEntities.SHADOW_HUNTER_HEAD.get().m_20615_(sl);
        if (h == null) return;
        h.bind(this);
        // The head is bound before it is placed 2 blocks above the hunter with matching yaw, and
        // only then added to the level.
        h.m_7678_(this.m_20185_(), this.m_20186_() + 2.0D, this.m_20189_(), this.m_146908_(), 0);
        sl.m_7967_(h);
    }
}
