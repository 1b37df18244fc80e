/*
 * Drives a ranged hunter mob as a small state machine whose state lives in a synced byte. Each
 * m_8119_ update counts down cooldowns and rescans for a target every 20 updates. It then drops
 * targets that fail m_6084_ or eonBadTarget and hands control to one per-state method, which fires
 * arrows through eonShoot and returns to ST_IDLE when its tick count is reached. eonTickIdle
 * chooses the next state from distance and cooldowns. Blocks in the way of contact, leaps and
 * tunnels go through eonBreakBox. Ambient light feeds dodge chance, cooldown scaling, arrow spread
 * and attribute penalties, and animationPredicate reads the same synced state.
 */
package com.weldelio.entity;

import com.weldelio.EchoConfig;
import com.weldelio.block.JiranVeinBlock;
import com.weldelio.combat.DarkRoar;
import com.weldelio.combat.LeapRoarGuard;
import com.weldelio.combat.RadianceDamage;
import com.weldelio.combat.VoidBlockBreaker;
import com.weldelio.combat.VoidCreature;
import com.weldelio.combat.VoidTier;
import com.weldelio.effect.FuryBuff;
import com.weldelio.entity.ai.NothingnessTargetGoal;
import com.weldelio.entity.ai.SeekDarknessGoal;
import com.weldelio.entity.ai.SeekLightGoal;
import com.weldelio.registry.EonHunterContent;
import com.weldelio.registry.ModBlockTags;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.ForgeMod;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Implements VoidCreature for the phase-invulnerability and dodge hooks, VoidBlockBreaker through
 * tryBreakBlock, and GeoEntity through the animation cache and controller registration at the end
 * of the class.
 */
public class JiranHunterSkeleton extends Monster implements VoidCreature, VoidBlockBreaker, GeoEntity {

    public static final String EON_C52_TAG = "EONC177JARTAG";
    public static final String EON_C60_BACKJUMP_MARK = "EONC177BACKJUMP";
    public static final String EON_C61_WALL_MARK = "EONC177WALL24";

    @Override
    public void m_142687_(net.minecraft.world.entity.Entity.RemovalReason eonReason89) {
        // When DynamicDamageCap.aegisBlockRemove returns true, the method returns before the
        // pass-through reset and before the inherited call, so nothing else happens on that call.
        if (com.weldelio.combat.DynamicDamageCap.aegisBlockRemove(this, eonReason89)) return;
        com.weldelio.combat.VoidPassThrough.eonResetPass(this);
        super.m_142687_(eonReason89);
    }

    @Override
    public boolean m_8028_() {
        // When the PEACEFUL_BACKDOOR config value is true the result is false whatever the
        // inherited answer is; when it is false the inherited answer stands unchanged.
        return super.m_8028_() && !((boolean) EchoConfig.PEACEFUL_BACKDOOR.get());
    }

    /**
     * State ids written to DATA_STATE. m_8119_ dispatches on them and animationPredicate maps each
     * one to a clip; any value not listed here falls to the idle branch in both places.
     */
    public static final byte ST_IDLE = 0;
    public static final byte ST_SNIPE = 1;
    public static final byte ST_SUPER = 2;
    public static final byte ST_SUPPRESS_PREP = 3;
    public static final byte ST_SUPPRESS = 4;
    public static final byte ST_LEAP = 5;

    public static final byte ST_LEAP_LAND = 6;

    /**
     * Snipe timings in state ticks: the state lasts 30, the arrow leaves on tick 22, and attackCd
     * is set to 8 when the state starts, so it has already run out by the time the snipe ends.
     */
    private static final int SNIPE_TICKS = 30;
    private static final int SNIPE_FIRE = 22;
    private static final int SNIPE_CD = 8;

    /**
     * Super shot lasts 47 ticks and fires on tick 39. It dings on every 10th tick, and its
     * 200-tick cooldown is scaled by eonCold.
     */
    private static final int SUPER_TICKS = 47;
    private static final int SUPER_FIRE = 39;
    private static final int SUPER_DING = 10;
    private static final int SUPER_CD = 200;

    /**
     * Suppression is a 15-tick wind-up followed by 60 ticks of fire. Its 240-tick cooldown, like
     * the leap's, goes through eonCold.
     */
    private static final int SUPPRESS_PREP_TICKS = 15;
    private static final int SUPPRESS_TICKS = 60;
    private static final int SUPPRESS_CD = 240;

    /**
     * Leap ticks: the jump impulse is applied on tick 15 and the fan volley on tick 23; landing
     * then holds for 20 ticks.
     */
    private static final int LEAP_JUMP = 15;
    private static final int LEAP_FIRE = 23;

    private static final int LEAP_LAND_TICKS = 20;
    private static final int LEAP_CD = 240;

    private static final int ROAR_CD = 400;
    /**
     * Digging and contact breaking run on updates where aiTick is a multiple of 30.
     */
    private static final int DIG_INTERVAL = 30;

    /**
     * eonTrackDownSeek adds 20 per check, so 15 checks in a row with no path are needed to reach
     * this trigger. The speed constants are arrow speeds, declared from float literals and cast
     * back to float at the call sites.
     */
    private static final int EON_DOWN_TRIGGER = 300;
    private static final double SNIPE_SPEED = 3.2f;
    private static final double SUPPRESS_SPEED = 3.2f;
    private static final double SUPER_SPEED = 8.0f;
    private static final double BURST_SPEED = 4.8f;

    /**
     * Multiplier applied in m_5496_ to the pitch of skeleton sounds only, so 1.0 becomes 0.7.
     */
    private static final float VOICE_PITCH_SCALE = 0.7f;

    /**
     * Fixed ids let eonUpdateLight remove its earlier modifier before adding a new one, so
     * repeated light changes replace the penalty instead of stacking it.
     */
    private static final UUID SPEED_LIGHT = UUID.fromString("e0c48a01-0001-0001-0001-000000000048");
    private static final UUID ATTACK_LIGHT = UUID.fromString("e0c48a01-0002-0002-0002-000000000048");

    /**
     * DATA_STATE holds the current ST_ value, DATA_PHASE_INVULN the remaining phase-invulnerable
     * ticks, and DATA_MARK the entity id marked for the super shot, with 0 meaning no mark.
     */
    private static final EntityDataAccessor<Byte> DATA_STATE = SynchedEntityData.m_135353_(JiranHunterSkeleton.class, EntityDataSerializers.f_135027_);
    private static final EntityDataAccessor<Integer> DATA_PHASE_INVULN = SynchedEntityData.m_135353_(JiranHunterSkeleton.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_MARK = SynchedEntityData.m_135353_(JiranHunterSkeleton.class, EntityDataSerializers.f_135028_);

    /**
     * Clips built with thenLoop repeat for as long as their state lasts; those built with thenPlay
     * run once.
     */
    private static final RawAnimation ANIM_IDLE = RawAnimation.begin().thenLoop("\u5f85\u673a");
    private static final RawAnimation ANIM_WALK = RawAnimation.begin().thenLoop("\u884c\u8d70");
    private static final RawAnimation ANIM_SNIPE = RawAnimation.begin().thenLoop("\u72d9\u51fb\u5c04\u51fb");
    private static final RawAnimation ANIM_SUPER = RawAnimation.begin().thenPlay("\u8d85\u7ea7\u72d9\u51fb\u5c04\u51fb");
    private static final RawAnimation ANIM_SUPPRESS_PREP = RawAnimation.begin().thenPlay("\u5feb\u901f\u538b\u5236\u5c04\u51fb\uff08\u8d77\u624b\u5f0f\uff09");
    private static final RawAnimation ANIM_SUPPRESS = RawAnimation.begin().thenLoop("\u5feb\u901f\u538b\u5236\u5c04\u51fb");
    private static final RawAnimation ANIM_LEAP = RawAnimation.begin().thenPlay("\u8d77\u8df3\u5c04\u51fb");
    private static final RawAnimation ANIM_LEAP_LAND = RawAnimation.begin().thenPlay("\u8d77\u8df3\u5c04\u51fb\uff08\u843d\u5730\uff09");

    private final AnimatableInstanceCache animCache = GeckoLibUtil.createInstanceCache(this);

    /**
     * aiTick counts updates and gates the every-20 and every-30 work. Each Cd field counts down by
     * one per update and gates its attack. roarFx counts the remaining ring frames, and
     * cachedLight starts at -1 so that any light reading from 0 upward triggers the first modifier
     * update.
     */
    private int aiTick = 0;
    private int stateTicks = 0;
    private int attackCd = 0;
    private int suppressCd = 0;
    private int leapCd = 0;
    private int superCd = 0;
    private int roarCd = 0;
    private int roarFx = 0;
    private int cachedLight = -1;
    private int scanCd = 0;
    private int phaseDodgeCd = 0;
    private int eonDownSeekTicks = 0;

    public JiranHunterSkeleton(EntityType<? extends JiranHunterSkeleton> type, Level level) {
        super(type, level);
        this.f_21364_ = 25;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Starts from the base monster attributes. The 52.0 value matches the radius used by
        // eonPickBest, eonUpdateTargetScan and NothingnessTargetGoal, and the Forge addition
        // raises step height by 2.0.
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 60.0d)
                .m_22268_(Attributes.f_22284_, 5.0d)
                .m_22268_(Attributes.f_22281_, 6.0d)
                .m_22268_(Attributes.f_22279_, 0.28d)
                .m_22268_(Attributes.f_22277_, 52.0d)
                .m_22268_(Attributes.f_22278_, 1.0d)
                .m_22268_(ForgeMod.STEP_HEIGHT_ADDITION.get(), 2.0d);
    }

    @Override
    public VoidTier getVoidTier() {
        // The ASCENDED tier supplies the light threshold, dodge chance, dodge invulnerability
        // length, cooldown multiplier and per-level penalties that are read throughout this class.
        return VoidTier.ASCENDED;
    }

    @Override
    public int getPhaseInvulnTicksRemaining() {
        return this.f_19804_.m_135370_(DATA_PHASE_INVULN);
    }

    @Override
    public void setPhaseInvulnTicksRemaining(int ticks) {
        // Negative inputs are clamped to 0, so the synced counter never goes below zero.
        this.f_19804_.m_135381_(DATA_PHASE_INVULN, Math.max(0, ticks));
    }

    /**
     * Returns the id stored by eonMarkTarget, or 0 while no super shot is marking anyone.
     */
    public int eonMarkTargetId() {
        return this.f_19804_.m_135370_(DATA_MARK);
    }

    @Override
    public void onPhaseDodge() {
        // Any error from the visual burst is swallowed, so it does not propagate into the caller,
        // such as the dodge branch of m_6469_.
        try {
            com.weldelio.combat.EonPhaseDodgeFx.burst(this);
        } catch (Throwable eon_c117_ignored) {
        }
    }

    @Override
    public void m_5496_(SoundEvent sound, float volume, float pitch) {
        try {
            ResourceLocation id = sound.m_11660_();
            // Only sounds in the minecraft namespace whose path starts with entity.skeleton are
            // lowered. Every other sound, and any sound whose id lookup throws, keeps the pitch it
            // was given.
            if (id.m_135827_().equals("minecraft") && id.m_135815_().startsWith("entity.skeleton")) {
                pitch *= VOICE_PITCH_SCALE;
            }
        } catch (Throwable eon_c117_ignored) {
        }
        super.m_5496_(sound, volume, pitch);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Synced defaults: idle state, no phase invulnerability, and no mark.
        this.f_19804_.m_135372_(DATA_STATE, ST_IDLE);
        this.f_19804_.m_135372_(DATA_PHASE_INVULN, 0);
        this.f_19804_.m_135372_(DATA_MARK, 0);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(5, new SeekLightGoal(this, 1.0d, 3.0f));
        this.f_21345_.m_25352_(6, new SeekDarknessGoal(this, 1.0d,
                getVoidTier().getLightThreshold(), false));
        // HunterStrollGoal wanders only while no target is held, so it never competes with the
        // attack states.
        this.f_21345_.m_25352_(7, new HunterStrollGoal(this, 1.0d));
        // Target selection runs HurtByTargetGoal first, then NothingnessTargetGoal with the same
        // 52-block radius that eonPickBest uses.
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NothingnessTargetGoal(this, 52.0d));
    }

    /**
     * Random wandering with one extra condition on both the start check and the continue check:
     * m_5448_ must be null. Once the hunter has a target, the wandering stops.
     */
    private static final class HunterStrollGoal extends WaterAvoidingRandomStrollGoal {
        private final JiranHunterSkeleton hunter;

        private HunterStrollGoal(JiranHunterSkeleton hunter, double speed) {
            super(hunter, speed);
            this.hunter = hunter;
        }

        @Override
        public boolean m_8036_() {
            return hunter.m_5448_() == null && super.m_8036_();
        }

        @Override
        public boolean m_8045_() {
            return hunter.m_5448_() == null && super.m_8045_();
        }
    }

    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_12423_;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12381_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_12424_;
    }

    @Override
    public float m_6100_() {
        return 0.8f;
    }

    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        this.m_5496_(SoundEvents.f_12383_, 0.9f, 0.8f);
    }

    @Override
    public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) {
        // Returns false without calling the inherited version, so none of the inherited fall logic
        // runs for this mob.
        return false;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // While phase-invulnerable, only radiance damage reaches the normal path. Everything else
        // goes to pierceRadiance and is reported as not applied.
        if (isPhaseInvulnerable() && !RadianceDamage.isRadiance(source)) {
            RadianceDamage.pierceRadiance(this, source, amount);
            return false;
        }
        // The dodge roll needs positive damage and phaseDodgeCd at 0. Example: if the tier gives a
        // chance of 0.3 at the current light, a random float below 0.3 cancels the hit. It then
        // grants getDodgeInvulnTicks of phase invulnerability and blocks another roll for 60
        // updates.
        if (!this.m_9236_().m_5776_() && amount > 0.0f && phaseDodgeCd <= 0) {
            int light = VoidTier.ambientLight(this);
            float chance = getVoidTier().computeDodgeChance(light);
            if (chance > 0.0f && f_19796_.m_188501_() < chance) {
                setPhaseInvulnTicksRemaining(getVoidTier().getDodgeInvulnTicks());
                onPhaseDodge();
                phaseDodgeCd = 60;
                return false;
            }
        }
        return super.m_6469_(source, amount);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().m_5776_()) return;
        // aiTick paces the periodic work: light every 20 updates, down-seek tracking every 20, and
        // digging every 30. The target scan keeps its own separate scanCd counter.
        aiTick++;
        tickPhaseInvuln();
        if (phaseDodgeCd > 0) {
            phaseDodgeCd--;
        }
        if (aiTick % 20 == 0) {
            eonUpdateLight();
        }
        if (attackCd > 0) {
            attackCd--;
        }
        if (suppressCd > 0) {
            suppressCd--;
        }
        if (leapCd > 0) {
            leapCd--;
        }
        if (superCd > 0) {
            superCd--;
        }
        if (roarCd > 0) {
            roarCd--;
        }
        // After a roar, roarFx runs from 10 down to 1, so the frame index passed to spawnRingFx
        // goes 0, 1, up to 9. An error in the effect does not stop the countdown.
        if (roarFx > 0) {
            try {
                DarkRoar.spawnRingFx(this, 10 - roarFx, 14);
            } catch (Throwable eon_c117_ignored) {
            }
            roarFx--;
        }

        // scanCd starts at 0, so the first update scans at once; later scans follow every 20
        // updates.
        if (--scanCd <= 0) {
            scanCd = 20;
            eonUpdateTargetScan();
        }

        LivingEntity target = this.m_5448_();
        // The target is dropped before the state methods run, so they see null and fall back to
        // idle. Suppress prep is the exception: it carries on without a target.
        if (target != null && (!target.m_6084_() || eonBadTarget(target))) {
            this.m_6710_(null);
            target = null;
        }

        if (target != null) {
            this.m_21573_().m_26573_();
            if (aiTick % 20 == 0) {
                eonTrackDownSeek(target);
            }
            // Every 30 updates blocks pressing on the hunter are broken. A tunnel is dug toward
            // the target only when the m_142582_ sight check fails and the target is more than 3
            // blocks away.
            if (aiTick % DIG_INTERVAL == 0) {
                eonBreakTouching();
                if (!this.m_142582_(target) && this.m_20270_(target) > 3.0d) {
                    eonDigTunnel(target);
                }
            }
        } else {
            // Losing the target resets the downward-dig counter, so a later target starts the
            // 300-tick wait from zero.
            eonDownSeekTicks = 0;
        }

        // Exactly one state method runs per update; any unknown id takes the idle branch.
        byte stateId = this.f_19804_.m_135370_(DATA_STATE);
        if (stateId == ST_SNIPE) {
            eonTickSnipe(target);
        } else if (stateId == ST_SUPER) {
            eonTickSuper(target);
        } else if (stateId == ST_SUPPRESS_PREP) {
            eonTickSuppressPrep(target);
        } else if (stateId == ST_SUPPRESS) {
            eonTickSuppress(target);
        } else if (stateId == ST_LEAP) {
            eonTickLeap(target);
        } else if (stateId == ST_LEAP_LAND) {
            eonTickLeapLand();
        } else {
            eonTickIdle(target);
        }
    }

    @Override
    public void m_8107_() {
        // Pass-through is requested only in ST_LEAP from the jump tick (stateTicks 15) onward, and
        // it is set before the inherited movement update runs.
        com.weldelio.combat.VoidPassThrough.eonUpdatePass171(this, ((byte) this.f_19804_.m_135370_(DATA_STATE)) == ST_LEAP && stateTicks >= LEAP_JUMP);
        super.m_8107_();
    }

    /**
     * A held target is dropped if it fails m_6084_ or eonBadTarget, or is farther than 52 blocks
     * (compared squared, against 2704). A kept target hidden behind a wall thicker than 8 blocks
     * is swapped for a visible candidate from eonPickBest(true) when one exists. Otherwise it is
     * kept unchanged. With no target, the best candidate from eonPickBest(false) is taken, if
     * there is one.
     */
    private void eonUpdateTargetScan() {
        LivingEntity cur = this.m_5448_();
        if (cur != null) {
            if (!cur.m_6084_() || eonBadTarget(cur) || this.m_20280_(cur) > 52.0d * 52.0d) {
                this.m_6710_(null);
                cur = null;
            }
        }
        if (cur != null) {
            try {
                if (!this.m_142582_(cur) && eonWallThickness(cur) > 8.0d) {
                    LivingEntity exposed = eonPickBest(true);
                    if (exposed != null && exposed != cur) {
                        this.m_6710_(exposed);
                    }
                }
            } catch (Throwable eon_c117_ignored) {
            }
            return;
        }
        LivingEntity best = eonPickBest(false);
        if (best != null) {
            this.m_6710_(best);
        }
    }

    /**
     * Returns the lowest-scoring candidate within 52 blocks, or null. Skipped: vetoed entities,
     * the hunter itself, entities failing m_6084_ or m_6779_, void creatures, concealed entities,
     * and anything outside the sphere.
     */
    private LivingEntity eonPickBest(boolean exposedOnly) {
        double radius = 52.0d;
        AABB box = this.m_20191_().m_82400_(radius);
        List<LivingEntity> list = this.m_9236_().m_45976_(LivingEntity.class, box);
        Vec3 look = this.m_20154_();
        LivingEntity best = null;
        double bestScore = Double.MAX_VALUE;
        for (LivingEntity candidate : list) {
            if (LeapRoarGuard.veto(candidate)) continue;
            if (candidate == this || !candidate.m_6084_()) continue;
            if (!this.m_6779_(candidate)) continue;
            if (VoidCreature.isVoid(candidate)) continue;
            if (com.weldelio.effect.ConcealmentEffect.has(candidate)) {
                continue;
            }
            double distSq = this.m_20280_(candidate);
            if (distSq > radius * radius) continue;
            double dist = Math.sqrt(distSq);

            boolean los = false;
            // A sight check that throws counts as no line of sight.
            try {
                los = this.m_142582_(candidate);
            } catch (Throwable eon_c117_ignored) {
            }
            if (exposedOnly && !los) continue;
            // Hidden candidates count only within 24 blocks. Example: hidden at 10 blocks behind a
            // 2-block wall scores 10*1.25 + 2*0.5 = 13.5, which loses to a visible candidate at
            // 13.
            if (!los && dist > 24.0d) continue;

            double score;
            if (los) {
                score = dist;
            } else {
                double thick = eonWallThickness(candidate);
                if (thick > 8.0d) {
                    score = dist * 3.0d + thick * 2.0d;
                } else {
                    score = dist * 1.25d + thick * 0.5d;
                }
            }

            // Slight preference for candidates in front of the current facing
            Vec3 to = new Vec3(candidate.m_20185_() - this.m_20185_(), 0.0d,
                    candidate.m_20189_() - this.m_20189_());
            // The check is horizontal only. The 0.85 discount applies when the angle between
            // facing and direction is under 60 degrees, because the cosine is then above 0.5.
            // Candidates within 0.1 blocks horizontally, or a nearly vertical look vector, get no
            // discount. Example: visible at 20 blocks ahead scores 17 and beats one at 18 behind.
            double hl = to.m_82553_();
            if (hl > 0.1d) {
                double lx = look.f_82479_;
                double lz = look.f_82481_;
                double ll = Math.sqrt(lx * lx + lz * lz);
                if (ll > 1.0E-4d) {
                    double dot = (lx / ll) * (to.f_82479_ / hl) + (lz / ll) * (to.f_82481_ / hl);
                    if (dot > 0.5d) {
                        score *= 0.85d;
                    }
                }
            }
            // Strict less-than keeps the earliest candidate in list order when two scores tie.
            if (score < bestScore) {
                bestScore = score;
                best = candidate;
            }
        }
        return best;
    }

    // Longest continuous run of solid blocks on the eye-to-eye line
    private double eonWallThickness(LivingEntity target) {
        // Samples every 0.5 blocks, from 1 block past the hunter's eye to half a block short of
        // the target's, so blocks at either end are not counted. Each solid sample adds 0.5 to the
        // current run and any other sample resets it to 0. Example: solid, solid, open, solid,
        // solid, solid gives runs of 1.0 and 1.5, so it returns 1.5. Eyes closer than 0.1, or any
        // thrown error, give 0.
        try {
            Vec3 eye = new Vec3(this.m_20185_(), this.m_20188_(), this.m_20189_());
            Vec3 targetEye = new Vec3(target.m_20185_(), target.m_20188_(), target.m_20189_());
            Vec3 dir = targetEye.m_82546_(eye);
            double dist = dir.m_82553_();
            if (dist < 0.1d) return 0.0d;
            dir = dir.m_82490_(1.0d / dist);
            double step = 0.5d;
            double run = 0.0d;
            double maxRun = 0.0d;
            for (double offset = 1.0d; offset < dist - 0.5d; offset += step) {
                BlockPos bp = BlockPos.m_274561_(
                        eye.f_82479_ + dir.f_82479_ * offset,
                        eye.f_82480_ + dir.f_82480_ * offset,
                        eye.f_82481_ + dir.f_82481_ * offset);
                BlockState st = this.m_9236_().m_8055_(bp);
                boolean solid = !st.m_60795_() && !st.m_60812_(this.m_9236_(), bp).m_83281_();
                if (solid) {
                    run += step;
                    if (run > maxRun) maxRun = run;
                } else {
                    run = 0.0d;
                }
            }
            return maxRun;
        } catch (Throwable eon_c117_ignored) {
            return 0.0d;
        }
    }

    private boolean eonBadTarget(LivingEntity e) {
        // Rejects void creatures, players for whom m_7500_ or m_5833_ holds, and concealed
        // entities. A concealment check that throws does not reject.
        if (VoidCreature.isVoid(e)) return true;
        if (e instanceof Player player) {
            if (player.m_7500_() || player.m_5833_()) return true;
        }
        try {
            if (com.weldelio.effect.ConcealmentEffect.has(e)) return true;
        } catch (Throwable eon_c117_ignored) {
        }
        return false;
    }

    private void eonBegin(byte state, int ticks) {
        // stateTicks is reset before the new state is written, so every state method counts from 1
        // on its first update.
        this.stateTicks = 0;
        this.f_19804_.m_135381_(DATA_STATE, state);
    }

    private int eonCold(int base) {
        // Scales the base cooldown by the tier multiplier at the current light, rounds it with a
        // floor of 1, then passes it through FuryBuff.cd. Example: base 240 with multiplier 0.5
        // gives 120 before FuryBuff. If anything throws, the unscaled base goes to FuryBuff.cd
        // instead.
        try {
            int v = Math.max(1, (int) Math.round(base * getVoidTier().computeTeleportCooldownMultiplier(VoidTier.ambientLight(this))));
            return FuryBuff.cd(this, v);
        } catch (Throwable eon_c117_ignored) {
            return FuryBuff.cd(this, base);
        }
    }

    private float eonLightSpread() {
        // Extra arrow inaccuracy grows with light: light 10 adds 12.0, light 0 adds nothing.
        return VoidTier.ambientLight(this) * 1.2f;
    }

    /**
     * The first match wins: roar, suppression under 20 blocks, leap under 12, super shot over 12,
     * then a plain snipe. Suppression's range covers the leap's, so a leap starts only while
     * suppressCd is still running. At exactly 12 blocks neither leap nor super shot applies, so a
     * snipe is used. The snipe alone uses a fixed cooldown rather than eonCold.
     */
    private void eonTickIdle(LivingEntity target) {
        if (target == null) return;
        this.m_21573_().m_26573_();
        this.m_21563_().m_24960_(target, 30.0f, 30.0f);
        double dist = this.m_20270_(target);
        int light = VoidTier.ambientLight(this);

        // A roar needs roarCd at 0, light under 15 and the target within 16 blocks, and then has a
        // 5% chance per update.
        if (roarCd <= 0 && light < 15 && dist <= 16.0d && f_19796_.m_188501_() < 0.05f) {
            // Idle stops here only when the roar happened; eonDoRoar returns false outside
            // ST_IDLE.
            if (eonDoRoar()) return;
        }

        if (dist < 20.0d && suppressCd <= 0) {
            eonBegin(ST_SUPPRESS_PREP, SUPPRESS_PREP_TICKS);
            suppressCd = eonCold(SUPPRESS_CD);
            return;
        }

        if (dist < 12.0d && leapCd <= 0) {
            eonBegin(ST_LEAP, 400);
            leapCd = eonCold(LEAP_CD);
            return;
        }

        if (dist > 12.0d && superCd <= 0) {
            eonBegin(ST_SUPER, SUPER_TICKS);
            eonMarkTarget(target);
            superCd = eonCold(SUPER_CD);
            return;
        }

        if (attackCd <= 0) {
            eonBegin(ST_SNIPE, SNIPE_TICKS);
            attackCd = SNIPE_CD;
            return;
        }
    }

    private void eonTickSnipe(LivingEntity target) {
        stateTicks++;
        // A missing target, or one that fails m_6084_, aborts to idle at once without firing.
        if (target == null || !target.m_6084_()) {
            this.f_19804_.m_135381_(DATA_STATE, ST_IDLE);
            return;
        }
        this.m_21573_().m_26573_();
        this.m_21563_().m_24960_(target, 30.0f, 30.0f);
        if (stateTicks == SNIPE_FIRE) {
            // A single arrow of kind 0 with inaccuracy 0.1 plus the light spread.
            eonShoot(target, (byte) 0, (float) SNIPE_SPEED, 0.1f + eonLightSpread(), 0.0d);
        }
        if (stateTicks >= SNIPE_TICKS) {
            this.f_19804_.m_135381_(DATA_STATE, ST_IDLE);
        }
    }

    /**
     * The mark set when the super shot began is cleared on every exit: an abort, the shot on tick
     * 39, and the end on tick 47.
     */
    private void eonTickSuper(LivingEntity target) {
        stateTicks++;
        if (target == null || !target.m_6084_()) {
            eonClearMark();
            this.f_19804_.m_135381_(DATA_STATE, ST_IDLE);
            return;
        }
        this.m_21573_().m_26573_();
        this.m_21563_().m_24960_(target, 30.0f, 30.0f);
        // Dings land on ticks 10, 20, 30 and 40, the last one after the shot; eonMarkTarget
        // already dinged once at the start.
        if (stateTicks % SUPER_DING == 0) {
            eonDing(target);
        }
        if (stateTicks == SUPER_FIRE) {
            // Kind 1 at speed 8 with no inaccuracy, aimed with lead by eonShoot.
            eonShoot(target, (byte) 1, (float) SUPER_SPEED, 0.0f, 0.0d);
            eonClearMark();
        }
        if (stateTicks >= SUPER_TICKS) {
            eonClearMark();
            this.f_19804_.m_135381_(DATA_STATE, ST_IDLE);
        }
    }

    /**
     * A wind-up that keeps turning toward the target but never aborts when the target is lost. It
     * resets stateTicks itself because it switches state without eonBegin.
     */
    private void eonTickSuppressPrep(LivingEntity target) {
        stateTicks++;
        this.m_21573_().m_26573_();
        if (target != null) {
            this.m_21563_().m_24960_(target, 30.0f, 30.0f);
        }
        if (stateTicks >= SUPPRESS_PREP_TICKS) {
            stateTicks = 0;
            this.f_19804_.m_135381_(DATA_STATE, ST_SUPPRESS);
        }
    }

    private void eonTickSuppress(LivingEntity target) {
        stateTicks++;
        if (target == null || !target.m_6084_()) {
            this.f_19804_.m_135381_(DATA_STATE, ST_IDLE);
            return;
        }
        this.m_21573_().m_26573_();
        this.m_21563_().m_24960_(target, 30.0f, 30.0f);

        // Fires on ticks 6, 12 and 18 of every 20-tick cycle. Over 60 ticks that is 9 arrows, at
        // ticks 6, 12, 18, 26, 32, 38, 46, 52 and 58.
        int inPhase = stateTicks % 20;
        if (inPhase == 6 || inPhase == 12 || inPhase == 18) {
            eonShoot(target, (byte) 2, (float) SUPPRESS_SPEED, 1.6f + eonLightSpread(), 0.0d);
        }
        if (stateTicks >= SUPPRESS_TICKS) {
            this.f_19804_.m_135381_(DATA_STATE, ST_IDLE);
        }
    }

    /**
     * Each tick breaks blocks ahead of the motion. It jumps on tick 15 and fires the volley on
     * tick 23 if the target still passes m_6084_. On the first m_20096_ tick after 23 it zeroes
     * motion and lands. A 220-tick cap forces landing otherwise. A null target still runs the
     * whole leap.
     */
    private void eonTickLeap(LivingEntity target) {
        stateTicks++;
        this.f_19789_ = 0.0f;
        this.m_21573_().m_26573_();
        eonBreakLeapPath(target);
        if (stateTicks == LEAP_JUMP) {
            eonStartLeap(target);
        }
        if (stateTicks == LEAP_FIRE && target != null && target.m_6084_()) {
            eonBurstVolley(target);
        }
        if (stateTicks > LEAP_FIRE && m_20096_()) {
            this.m_20256_(Vec3.f_82478_);
            stateTicks = 0;
            this.f_19804_.m_135381_(DATA_STATE, ST_LEAP_LAND);
            return;
        }
        if (stateTicks > 220) {
            stateTicks = 0;
            this.f_19804_.m_135381_(DATA_STATE, ST_LEAP_LAND);
        }
    }

    /**
     * Holds 20 ticks before idle and, unlike the other states, needs no target.
     */
    private void eonTickLeapLand() {
        stateTicks++;
        this.m_21573_().m_26573_();
        if (stateTicks >= LEAP_LAND_TICKS) {
            this.f_19804_.m_135381_(DATA_STATE, ST_IDLE);
        }
    }

    // Jumps backwards, away from the target
    private void eonStartLeap(LivingEntity target) {
        // The direction runs from the target toward the hunter. When the target is null or within
        // 0.05 horizontally, the reversed facing is used, and len is floored at 0.05 so the
        // division stays finite. Example: the hunter 3 east and 4 south of the target gives unit
        // (0.6, 0.8), so velocity is (1.68, 1.35, 2.24).
        double dx = 0.0d, dz = 0.0d;
        if (target != null) {
            dx = this.m_20185_() - target.m_20185_();
            dz = this.m_20189_() - target.m_20189_();
        }
        double len = Math.sqrt(dx * dx + dz * dz);
        if (len < 0.05d) {
            Vec3 look = this.m_20154_();
            dx = -look.f_82479_;
            dz = -look.f_82481_;
            len = Math.max(0.05d, Math.sqrt(dx * dx + dz * dz));
        }
        double nx = dx / len;
        double nz = dz / len;
        double vh = 2.8d;
        double vy = 1.35d;
        this.m_20334_(nx * vh, vy, nz * vh);
        this.f_19812_ = true;
        this.f_19864_ = true;
        this.f_19789_ = 0.0f;
    }

    /**
     * Eight arrows fanned evenly from -30 to +30 degrees in steps of 60/7, about 8.57. The count
     * is even, so no arrow points straight at the aim point: the nearest two sit at about ±4.3
     * degrees.
     */
    private void eonBurstVolley(LivingEntity target) {
        if (target == null) return;
        for (int i = 0; i < 8; i++) {
            double spread = -30.0d + 60.0d * (i / 7.0d);
            eonShoot(target, (byte) 3, (float) BURST_SPEED, 0.0f, spread);
        }
    }

    /**
     * Leads the target. Flight time is distance over speed, at least 1, and the aim shifts by
     * target velocity times flight, scaled 0.85 horizontally and 0.5 vertically. Example: 16
     * blocks at speed 3.2 gives 5 ticks, so a target moving 0.2 per tick along x is led by
     * 0.2*5*0.85 = 0.85 blocks.
     */
    private void eonShoot(LivingEntity target, byte kind, float speed, float inaccuracy, double spreadDeg) {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) return;
        if (target == null) return;
        EonVoidArrow arrow = EonHunterContent.arrow().m_20615_(serverLevel);
        if (arrow == null) return;
        Vec3 from = new Vec3(this.m_20185_(), this.m_20188_() - 0.15d, this.m_20189_());
        Vec3 aim = target.m_20182_().m_82520_(0.0d, target.m_20206_() * 0.55d, 0.0d);
        Vec3 targetVelocity = target.m_20184_();
        double dist = from.m_82554_(aim);
        double flight = Math.max(1.0d, dist / speed);
        aim = aim.m_82520_(targetVelocity.f_82479_ * flight * 0.85d, targetVelocity.f_82480_ * flight * 0.5d,
                targetVelocity.f_82481_ * flight * 0.85d);

        Vec3 dir = aim.m_82546_(from);
        // A zero-length aim falls back to +z, so normalising never divides by zero.
        if (dir.m_82556_() < 1.0E-6d) dir = new Vec3(0.0d, 0.0d, 1.0d);
        dir = dir.m_82541_();
        // Rotates the direction about the vertical axis by spreadDeg and leaves y as it is;
        // positive angles turn +x toward +z.
        if (spreadDeg != 0.0d) {
            double rad = Math.toRadians(spreadDeg);
            double cos = Math.cos(rad);
            double sin = Math.sin(rad);
            double nx = dir.f_82479_ * cos - dir.f_82481_ * sin;
            double nz = dir.f_82479_ * sin + dir.f_82481_ * cos;
            dir = new Vec3(nx, dir.f_82480_, nz);
        }
        arrow.m_6034_(from.f_82479_, from.f_82480_, from.f_82481_);
        // The kind values used by this class are 0 for snipe, 1 for super shot, 2 for suppression
        // and 3 for the leap volley.
        arrow.eonConfigure(kind);
        arrow.m_5602_(this);
        // Position, kind and owner are set before m_6686_ applies direction, speed and inaccuracy.
        // The arrow is added to the level last, after the firing sound.
        arrow.m_6686_(dir.f_82479_, dir.f_82480_, dir.f_82481_, speed, inaccuracy);
        serverLevel.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_11687_, SoundSource.HOSTILE, 1.2f, 0.9f);
        serverLevel.m_7967_(arrow);
    }

    private void eonMarkTarget(LivingEntity target) {
        if (target == null) return;
        // The id stored here is what eonMarkTargetId reports until eonClearMark writes 0.
        this.f_19804_.m_135381_(DATA_MARK, target.m_19879_());
        eonDing(target);
    }

    private void eonClearMark() {
        this.f_19804_.m_135381_(DATA_MARK, 0);
    }

    private void eonDing(LivingEntity target) {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) return;
        try {
            // The ding plays at the target's position on SoundSource.PLAYERS, and any error is
            // swallowed.
            serverLevel.m_6269_(null, target, SoundEvents.f_11871_, SoundSource.PLAYERS, 1.5f, 1.0f);
        } catch (Throwable eon_c117_ignored) {
        }
    }

    /**
     * Does nothing and returns false unless in ST_IDLE. Otherwise it starts the 400-tick cooldown,
     * releases DarkRoar and starts 10 ring frames. It then gives concealment at amplifier 1 to the
     * hunter and at amplifier 0 to each void creature within 12 blocks of a point one block up.
     * Each duration comes from eonConcealTicks at that entity's own light. It returns true even if
     * a step throws.
     */
    private boolean eonDoRoar() {
        if (this.f_19804_.m_135370_(DATA_STATE) != ST_IDLE) return false;
        roarCd = ROAR_CD;
        try {
            DarkRoar.release(this);
        } catch (Throwable eon_c117_ignored) {
        }
        roarFx = 10;
        try {
            MobEffect fx = com.weldelio.effect.ConcealmentEffect.get();
            if (fx != null) {
                int selfDur = eonConcealTicks(VoidTier.ambientLight(this));
                if (selfDur > 0) {
                    this.m_7292_(new MobEffectInstance(fx, selfDur, 1, false, true, true));
                }
                for (LivingEntity victim : eonCollectAt(this.m_20185_(), this.m_20186_() + 1.0d,
                        this.m_20189_(), 12.0d)) {
                    if (LeapRoarGuard.veto(victim)) continue;
                    if (victim == this) continue;
                    if (!VoidCreature.isVoid(victim)) continue;
                    int dur = eonConcealTicks(VoidTier.ambientLight(victim));
                    if (dur > 0) {
                        victim.m_7292_(new MobEffectInstance(fx, dur, 0, false, true, true));
                    }
                }
            }
        } catch (Throwable eon_c117_ignored) {
        }
        return true;
    }

    private static int eonConcealTicks(int light) {
        // Time falls linearly with light clamped to 0..15: light 0 gives 200 ticks, 6 gives 120,
        // and 15 gives 0, in which case the caller applies no effect.
        int clamped = Mth.m_14045_(light, 0, 15);
        return (int) Math.round(200.0d * (15 - clamped) / 15.0d);
    }

    private List<LivingEntity> eonCollectAt(double cx, double cy, double cz, double radius) {
        List<LivingEntity> out = new ArrayList<>();
        // The box only prefilters. m_20275_ then compares squared distance with radius squared, so
        // the result is a sphere, and vetoed entities, the hunter itself and entities failing
        // m_6084_ are excluded.
        AABB box = new AABB(cx - radius, cy - radius, cz - radius, cx + radius, cy + radius, cz + radius);
        for (LivingEntity victim : this.m_9236_().m_45976_(LivingEntity.class, box)) {
            if (LeapRoarGuard.veto(victim)) continue;
            if (victim == this || !victim.m_6084_()) continue;
            if (victim.m_20275_(cx, cy, cz) > radius * radius) continue;
            out.add(victim);
        }
        return out;
    }

    @Override
    public void tryBreakBlock(BlockPos pos) {
        // Refuses air and any hardness below 0 or above 3, so hardness 1.5 breaks and 50 does not.
        // The state read before breaking is handed to JiranVeinBlock.placeAfterBreak, and no VOID
        // tag check is made here.
        BlockState state = this.m_9236_().m_8055_(pos);
        if (state.m_60795_()) return;
        float hardness = state.m_60800_(this.m_9236_(), pos);
        if (hardness < 0.0f || hardness > 3.0f) return;
        BlockState pre = this.m_9236_().m_8055_(pos);
        this.m_9236_().m_46953_(pos, false, this);
        JiranVeinBlock.placeAfterBreak(this.m_9236_(), pos, pre);
    }

    private void eonBreakTouching() {
        // Uses the hunter's own box widened 0.15 on x and z and stretched 0.25 upward. eonBreakBox
        // reaches one block lower, but with downward breaking off, anything at or below foot level
        // is kept.
        eonBreakBox(this.m_20191_().m_82377_(0.15d, 0.0d, 0.15d).m_82363_(0.0d, 0.25d, 0.0d), this.m_5448_(), false);
    }

    /**
     * Direction comes from current horizontal motion when it exceeds 0.02, else from the way to
     * the target, else none. The box is inflated by 0.7, stretched 1.4 along that direction and
     * 1.6 upward.
     */
    private void eonBreakLeapPath(LivingEntity target) {
        Vec3 deltaMove = this.m_20184_();
        double horizontalLen = Math.sqrt(deltaMove.f_82479_ * deltaMove.f_82479_ + deltaMove.f_82481_ * deltaMove.f_82481_);
        Vec3 look;
        if (horizontalLen > 0.02d) {
            look = new Vec3(deltaMove.f_82479_ / horizontalLen, 0.0d, deltaMove.f_82481_ / horizontalLen);
        } else if (target != null) {
            Vec3 to = new Vec3(target.m_20185_() - this.m_20185_(), 0.0d, target.m_20189_() - this.m_20189_());
            double len = Math.max(1.0E-4d, to.m_82553_());
            look = to.m_82490_(1.0d / len);
        } else {
            look = Vec3.f_82478_;
        }
        eonBreakBox(this.m_20191_().m_82400_(0.7d).m_82363_(look.f_82479_ * 1.4d, 1.6d, look.f_82481_ * 1.4d), target, false);
    }

    /**
     * Called every 20 updates while a target is held. The counter grows only while the target is
     * more than 2 blocks lower and path search returns null. It adds 20 per call while under 340,
     * so it stops at 340. A found path, a target that is not lower, or a throwing search resets it
     * to 0.
     */
    private void eonTrackDownSeek(LivingEntity target) {
        if (target == null) {
            eonDownSeekTicks = 0;
            return;
        }
        if (this.m_20186_() - target.m_20186_() <= 2.0d) {
            eonDownSeekTicks = 0;
            return;
        }
        boolean noPath = false;
        try {
            Path path = this.m_21573_().m_6570_(target, 1);
            noPath = path == null;
        } catch (Throwable eon_c117_ignored) {
            noPath = false;
        }
        if (noPath) {
            if (eonDownSeekTicks < EON_DOWN_TRIGGER + 40) eonDownSeekTicks += 20;
        } else {
            eonDownSeekTicks = 0;
        }
    }

    /**
     * Widens the hunter's box 0.3 sideways and stretches it 1 block horizontally toward the
     * target, and 2 blocks up when the target is more than 1.5 higher. Floor blocks are included
     * only when the target is at least 2 lower and eonDownSeekTicks has reached 300.
     */
    private void eonDigTunnel(LivingEntity target) {
        Vec3 to = new Vec3(target.m_20185_() - this.m_20185_(), 0.0d, target.m_20189_() - this.m_20189_());
        double len = Math.max(1.0E-4d, to.m_82553_());
        Vec3 dir = to.m_82490_(1.0d / len);
        AABB box = this.m_20191_().m_82377_(0.3d, 0.0d, 0.3d)
                .m_82363_(dir.f_82479_ * 1.0d, 0.0d, dir.f_82481_ * 1.0d);
        double dy = target.m_20186_() - this.m_20186_();
        if (dy > 1.5d) box = box.m_82363_(0.0d, 2.0d, 0.0d);
        boolean digDown = dy <= -2.0d && eonDownSeekTicks >= EON_DOWN_TRIGGER;
        eonBreakBox(box, target, digDown);
    }

    /**
     * Visits every block from one below the box floor to its top. It skips air, VOID-tagged
     * blocks, empty shapes, blocks more than 2 below the target's m_146904_, and hardness outside
     * 0..3.
     */
    private void eonBreakBox(AABB box, LivingEntity target, boolean allowDown) {
        int yMin = Mth.m_14107_(box.f_82289_) - 1;
        int yMax = Mth.m_14107_(box.f_82292_);
        double feet = this.m_20186_();
        for (BlockPos bp : BlockPos.m_121976_(
                Mth.m_14107_(box.f_82288_), yMin, Mth.m_14107_(box.f_82290_),
                Mth.m_14107_(box.f_82291_), yMax, Mth.m_14107_(box.f_82293_))) {
            BlockState st = this.m_9236_().m_8055_(bp);
            if (st.m_60795_()) continue;
            if (st.m_204336_(ModBlockTags.VOID)) continue;
            VoxelShape shape = st.m_60812_(this.m_9236_(), bp);
            if (shape.m_83281_()) continue;
            // Without allowDown, a block whose top is at or below the feet is kept. Example: with
            // feet at 65.0, a full block at y 64 tops out at 65.0 and stays, while one at y 65 is
            // broken.
            if (!allowDown && bp.m_123342_() + shape.m_83297_(Direction.Axis.Y) <= feet + 0.001d) continue;
            if (target != null && bp.m_123342_() < target.m_146904_() - 2) continue;
            float hardness = st.m_60800_(this.m_9236_(), bp);
            if (hardness < 0.0f || hardness > 3.0f) continue;
            BlockState pre = this.m_9236_().m_8055_(bp);
            this.m_9236_().m_46953_(bp, false, this);
            JiranVeinBlock.placeAfterBreak(this.m_9236_(), bp, pre);
        }
    }

    /**
     * Called every 20 updates and returns early when light is unchanged. Otherwise both modifiers
     * are removed by UUID and re-added as MULTIPLY_TOTAL at minus levels times the per-level
     * penalty. Example: 2 levels at 0.1 per level gives -0.2, which scales the attribute by 0.8.
     * With zero levels the modifiers stay removed.
     */
    private void eonUpdateLight() {
        int light = VoidTier.ambientLight(this);
        if (light == cachedLight) return;
        cachedLight = light;
        VoidTier tier = getVoidTier();
        int levels = tier.lightPenaltyLevels(light);

        double speedPen = levels > 0 ? -levels * tier.getSpeedPenaltyPerLevel() : 0.0d;
        AttributeInstance speedAttr = this.m_21051_(Attributes.f_22279_);
        if (speedAttr != null) {
            speedAttr.m_22120_(SPEED_LIGHT);
            if (speedPen != 0.0d) {
                speedAttr.m_22118_(new AttributeModifier(SPEED_LIGHT, "jiran_hunter_light_speed", speedPen, AttributeModifier.Operation.MULTIPLY_TOTAL));
            }
        }
        double atkPen = levels > 0 ? -levels * tier.getAttackPenaltyPerLevel() : 0.0d;
        AttributeInstance attackAttr = this.m_21051_(Attributes.f_22281_);
        if (attackAttr != null) {
            attackAttr.m_22120_(ATTACK_LIGHT);
            if (atkPen != 0.0d) {
                attackAttr.m_22118_(new AttributeModifier(ATTACK_LIGHT, "jiran_hunter_light_attack", atkPen, AttributeModifier.Operation.MULTIPLY_TOTAL));
            }
        }
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.animCache;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A single controller named main with a 4-tick transition, driven by animationPredicate.
        controllers.add(new AnimationController<JiranHunterSkeleton>(this, "main", 4, this::animationPredicate));
    }

    /**
     * Reads the synced DATA_STATE, so clients follow the state set by m_8119_. Attack states come
     * first, then walk when m_165925_ of motion exceeds 1.0E-4, else idle. It returns CONTINUE in
     * every branch.
     */
    private PlayState animationPredicate(AnimationState<JiranHunterSkeleton> state) {
        byte stateId = this.f_19804_.m_135370_(DATA_STATE);
        if (stateId == ST_SNIPE) {
            state.getController().setAnimation(ANIM_SNIPE);
            return PlayState.CONTINUE;
        }
        if (stateId == ST_SUPER) {
            state.getController().setAnimation(ANIM_SUPER);
            return PlayState.CONTINUE;
        }
        if (stateId == ST_SUPPRESS_PREP) {
            state.getController().setAnimation(ANIM_SUPPRESS_PREP);
            return PlayState.CONTINUE;
        }
        if (stateId == ST_SUPPRESS) {
            state.getController().setAnimation(ANIM_SUPPRESS);
            return PlayState.CONTINUE;
        }
        if (stateId == ST_LEAP) {
            state.getController().setAnimation(ANIM_LEAP);
            return PlayState.CONTINUE;
        }
        if (stateId == ST_LEAP_LAND) {
            state.getController().setAnimation(ANIM_LEAP_LAND);
            return PlayState.CONTINUE;
        }
        if (this.m_20184_().m_165925_() > 1.0E-4d) {
            state.getController().setAnimation(ANIM_WALK);
            return PlayState.CONTINUE;
        }
        state.getController().setAnimation(ANIM_IDLE);
        return PlayState.CONTINUE;
    }
}
