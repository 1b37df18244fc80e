/*
 * Hostile mob that picks the nearest living non-void target, bites it up close, leaps at it from
 * up to 12 blocks away, climbs walls it runs into and digs through soft blocks when no path
 * reaches the target. All logic runs from m_8119_ on one side: scans for light, target and pack
 * adjust state or attribute modifiers, then climbing and digging move the body, then landing,
 * bite, leap and leap contact are resolved in that order. Progress lives in plain counters and
 * flags on the instance. Five synced data keys mirror the visible parts (attacking, leaping,
 * landing, climbing, phase ticks) for the GeckoLib animation predicate.
 */
package com.weldelio.entity;

import com.weldelio.EchoConfig;
import com.weldelio.block.JiranVeinBlock;
import com.weldelio.combat.DynamicDamageCap;
import com.weldelio.combat.TrueDamage;
import com.weldelio.combat.VoidBiomass;
import com.weldelio.combat.VoidBlockBreaker;
import com.weldelio.combat.VoidCreature;
import com.weldelio.combat.VoidInfection;
import com.weldelio.combat.VoidMiteNoKnockback;
import com.weldelio.combat.VoidTier;
import com.weldelio.entity.ai.SeekDarknessGoal;
import com.weldelio.entity.ai.SeekLightGoal;
import com.weldelio.entity.ai.VoidAntAttackGoal;
import com.weldelio.registry.ModBlockTags;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class VoidAnt extends net.minecraft.world.entity.monster.Monster implements VoidCreature, VoidBlockBreaker, GeoEntity {
    public static final String EON_C93_ANT = "EONC177ANT";

    public static final double BITE_TRIGGER_RANGE = 2.0;

    /**
     * performBite compares squared distance with 4.41, which is this value squared (2.1 × 2.1).
     */
    public static final double BITE_HIT_RANGE = 2.1;

    private static final int BITE_LENGTH = 9;

    /**
     * tickAttack decrements before checking, so the bite lands when attackTicks reaches
     * BITE_LENGTH - BITE_HIT_TICK = 1, on the eighth step after startBite.
     */
    private static final int BITE_HIT_TICK = 8;

    private static final float BITE_TRUE_DAMAGE = 0.5f;

    private static final double LEAP_RANGE = 12.0;

    private static final int LEAP_COOLDOWN_TICKS = 100;

    /**
     * Vertical part of the leap velocity; the horizontal part is the unit vector toward the target
     * scaled by LEAP_VH.
     */
    private static final double LEAP_VY = 0.45;

    private static final double LEAP_VH = 1.3;

    /**
     * Added to the current value of attribute f_22281_ for the leap hit, so a value of 4.0 gives
     * 6.0 damage.
     */
    private static final float LEAP_BONUS_DAMAGE = 2.0f;

    private static final float LEAP_TRUE_DAMAGE = 1.0f;

    private static final int LAND_ANIM_TICKS = 5;

    /**
     * Steps between runs of eonTickDig98; digCd98 starts at this value, so the first run comes
     * after ten steps.
     */
    private static final int DIG_INTERVAL_TICKS = 10;

    private static final float DIG_MAX_HARDNESS = 3.0F;

    /**
     * Blocks tagged VOID can only be dug while ambient light is below this level.
     */
    private static final int DIG_INFECTED_LIGHT_LIMIT = 12;

    /**
     * tryBreakBlock only removes blocks whose hardness is at least 0 and below this value.
     */
    private static final float BREAK_MAX_HARDNESS = 0.05f;

    public static final double PACK_RADIUS = 16.0;

    /**
     * Fixed UUIDs let each modifier be removed by identity before it is re-added, so at most one
     * copy of each is ever applied.
     */
    private static final UUID SPEED_LIGHT_MODIFIER = UUID.fromString("a3a3a3a3-0013-0013-0013-000000000013");

    private static final UUID ATTACK_LIGHT_MODIFIER = UUID.fromString("a3a3a3a3-0014-0014-0014-000000000014");

    private static final UUID PACK_ARMOR_MODIFIER = UUID.fromString("a3a3a3a3-0015-0015-0015-000000000015");

    private static final UUID PACK_ATTACK_MODIFIER = UUID.fromString("a3a3a3a3-0016-0016-0016-000000000016");

    /**
     * Synced boolean flags written on the logic side and read by animationPredicate; each is
     * registered with a default in m_8097_.
     */
    private static final EntityDataAccessor<Boolean> DATA_ATTACKING = SynchedEntityData.m_135353_(VoidAnt.class, EntityDataSerializers.f_135035_);

    private static final EntityDataAccessor<Boolean> DATA_LEAPING = SynchedEntityData.m_135353_(VoidAnt.class, EntityDataSerializers.f_135035_);

    private static final EntityDataAccessor<Boolean> DATA_LANDING = SynchedEntityData.m_135353_(VoidAnt.class, EntityDataSerializers.f_135035_);

    private static final EntityDataAccessor<Boolean> DATA_CLIMBING = SynchedEntityData.m_135353_(VoidAnt.class, EntityDataSerializers.f_135035_);

    private static final EntityDataAccessor<Integer> DATA_PHASE_INVULN = SynchedEntityData.m_135353_(VoidAnt.class, EntityDataSerializers.f_135028_);

    private final AnimatableInstanceCache animCache = GeckoLibUtil.createInstanceCache(this);

    private static net.minecraft.sounds.SoundEvent eonStep93;

    private int attackTicks = 0;

    /**
     * Decremented in tickAttack and checked by canStartBite; no code in this class sets it above
     * zero.
     */
    private int attackCooldown = 0;

    private int landTicks = 0;

    /**
     * True from leap launch until updateAnimationState sees the mob on ground or in fluid; blocks
     * climbing, digging, bites and new leaps.
     */
    private boolean leapAirborne = false;

    /**
     * Ensures only one leap hit per leap; reset at each launch.
     */
    private boolean leapHitDone = false;

    private int leapCooldown = 0;

    private boolean climbing = false;

    /**
     * Countdown to the next eonTickDig98 pass.
     */
    private int digCd98 = DIG_INTERVAL_TICKS;

    /**
     * Consecutive dig passes that found the target unreachable; digging starts only at two.
     */
    private int noPath98 = 0;

    /**
     * Set while the target is two or more blocks below, which turns climbing off so the mob can
     * dig downward.
     */
    private boolean descend98 = false;

    /**
     * Consecutive climbing steps with less than 0.02 rise, paired with the Y recorded in
     * lastClimbY98.
     */
    private int climbStuck98 = 0;

    private double lastClimbY98 = 0.0D;

    private int digConfirm96 = 0;

    private int stuckTicks97 = 0;

    private double lastMoveX97 = 0.0D;

    private double lastMoveZ97 = 0.0D;

    private int climbStuck96 = 0;

    private double lastClimbY96 = 0.0D;

    /**
     * Countdowns that space target and pack scans ten steps apart.
     */
    private int targetScan = 10;

    private int packScan = 10;

    /**
     * -1 never matches a real light value, so the first eonUpdateLight93 call always applies
     * modifiers.
     */
    private int cachedLight = -1;

    /**
     * -1 cannot equal a computed bonus, so the first pack scan always writes modifiers.
     */
    private float lastPackArmor = -1f;

    private float lastPackAttack = -1f;

    public VoidAnt(EntityType<? extends net.minecraft.world.entity.monster.Monster> type, Level level) {
        super(type, level);
    }

    /**
     * Base attribute values; pack bonuses later add to f_22284_ and f_22281_, and light penalties
     * scale f_22279_ and f_22281_.
     */
    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder createAttributes() {
        return net.minecraft.world.entity.monster.Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 25.0)
                .m_22268_(Attributes.f_22284_, 8.0)
                .m_22268_(Attributes.f_22281_, 4.0)
                .m_22268_(Attributes.f_22279_, 0.36)
                .m_22268_(Attributes.f_22278_, 0.3)
                .m_22268_(Attributes.f_22277_, 48.0)
                .m_22268_(net.minecraftforge.common.ForgeMod.STEP_HEIGHT_ADDITION.get(), 0.45);
    }

    @Override
    public void m_142687_(net.minecraft.world.entity.Entity.RemovalReason eonReason93) {
        // When DynamicDamageCap.aegisBlockRemove returns true the superclass call is skipped and
        // the entity is not removed.
        if (DynamicDamageCap.aegisBlockRemove(this, eonReason93)) return;
        super.m_142687_(eonReason93);
    }

    @Override
    public boolean m_8028_() {
        // Adds a second condition: the EchoConfig PEACEFUL_BACKDOOR flag must be false for this to
        // return true.
        return super.m_8028_() && !EchoConfig.PEACEFUL_BACKDOOR.get();
    }

    @Override
    public VoidTier getVoidTier() {
        return VoidTier.LOW;
    }

    @Override
    public int getPhaseInvulnTicksRemaining() {
        return this.f_19804_.m_135370_(DATA_PHASE_INVULN);
    }

    @Override
    public void setPhaseInvulnTicksRemaining(int ticks) {
        // Negative values are stored as zero.
        this.f_19804_.m_135381_(DATA_PHASE_INVULN, Math.max(0, ticks));
    }

    /**
     * Lower numbers win: floating first, then attacking, then seeking darkness (using the tier's
     * light threshold), seeking light, and wandering.
     */
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new VoidAntAttackGoal(this, 1.1));
        this.f_21345_.m_25352_(5, new SeekDarknessGoal(this, 1.0, getVoidTier().getLightThreshold(), false));
        this.f_21345_.m_25352_(6, new SeekLightGoal(this, 1.0, 0.05f));
        this.f_21345_.m_25352_(7, new WaterAvoidingRandomStrollGoal(this, 1.0));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Everything below runs only when m_5776_ is false; the synced flags are how the other
        // side learns the results.
        if (this.m_9236_().m_5776_()) return;

        this.tickPhaseInvuln();

        this.eonUpdateLight93();
        // Target and pack scans each run every tenth step, while light is sampled every step but
        // only acted on when it changes.
        if (--this.targetScan <= 0) {
            this.targetScan = 10;
            this.eonUpdateTarget93();
        }
        if (--this.packScan <= 0) {
            this.packScan = 10;
            this.eonUpdatePack93();
        }

        // Climbing is decided before digging so descend98 from the previous dig pass can switch it
        // off; landing is resolved before bite and leap so canStartBite and tickLeap see the
        // cleared leapAirborne flag in the same step.
        this.eonHandleClimb98();
        this.eonTickClimbDig98();
        this.eonTickDig98();

        this.updateAnimationState();
        this.tickAttack();
        this.tickLeap();
        this.tickLeapHit93();
    }

    /**
     * Drops a dead target or one more than 48 blocks away (compared squared), keeps any remaining
     * one, and otherwise takes the nearest candidate within 18 blocks without a sight check,
     * falling back to the nearest within 48 that m_142582_ accepts.
     */
    private void eonUpdateTarget93() {
        LivingEntity cur = this.m_5448_();
        if (cur != null && (!cur.m_6084_() || this.m_20280_(cur) > 48.0 * 48.0)) {
            this.m_6710_(null);
            cur = null;
        }
        if (cur != null) return;
        LivingEntity near = this.eonFindTarget93(18.0, false);
        if (near != null) {
            this.m_6710_(near);
            return;
        }
        LivingEntity far = this.eonFindTarget93(48.0, true);
        if (far != null) this.m_6710_(far);
    }

    /**
     * Candidates must be alive, not this mob, not a void creature, and not a player for whom
     * m_7500_ or m_5833_ is true. Returns the one with the smallest squared distance; equal
     * distances keep the first listed, and an empty list gives null.
     */
    private LivingEntity eonFindTarget93(double radius, boolean requireLos) {
        java.util.List<LivingEntity> list = this.m_9236_().m_6443_(LivingEntity.class,
                this.m_20191_().m_82400_(radius), e1 -> e1.m_6084_() && e1 != this
                        && !VoidCreature.isVoid(e1)
                        && !(e1 instanceof Player p && (p.m_7500_() || p.m_5833_()))
                        && (!requireLos || this.m_142582_(e1)));
        LivingEntity best = null;
        double bestD = Double.MAX_VALUE;
        for (LivingEntity e : list) {
            double d = this.m_20280_(e);
            if (d < bestD) {
                bestD = d;
                best = e;
            }
        }
        return best;
    }

    /**
     * Counts live VoidMite and VoidAnt neighbours within PACK_RADIUS and turns them into flat
     * bonuses. Two mites and three ants give armor min(10, 2 + 6) = 8 and attack min(5, 1 + 3) =
     * 4; other entity types count for nothing.
     */
    private void eonUpdatePack93() {
        int mites = 0;
        int ants = 0;
        java.util.List<LivingEntity> list = this.m_9236_().m_6443_(LivingEntity.class,
                this.m_20191_().m_82400_(PACK_RADIUS), e1 -> e1 != this && e1.m_6084_());
        for (LivingEntity e : list) {
            if (e instanceof VoidMite) {
                mites++;
            } else if (e instanceof VoidAnt) {
                ants++;
            }
        }
        float armorBonus = Math.min(10f, 1f * mites + 2f * ants);
        float attackBonus = Math.min(5f, 0.5f * mites + 1f * ants);
        // Modifiers are rewritten only when a bonus changes, which keeps the steady state cheap.
        if (armorBonus == this.lastPackArmor && attackBonus == this.lastPackAttack) return;
        this.lastPackArmor = armorBonus;
        this.lastPackAttack = attackBonus;
        net.minecraft.world.entity.ai.attributes.AttributeInstance armor = this.m_21051_(Attributes.f_22284_);
        if (armor != null) {
            // Removing by UUID first keeps repeated scans from stacking bonuses; a zero bonus
            // leaves no modifier at all.
            armor.m_22120_(PACK_ARMOR_MODIFIER);
            if (armorBonus > 0f) {
                armor.m_22118_(new AttributeModifier(PACK_ARMOR_MODIFIER, "void_ant_pack_armor",
                        armorBonus, AttributeModifier.Operation.ADDITION));
            }
        }
        net.minecraft.world.entity.ai.attributes.AttributeInstance atk = this.m_21051_(Attributes.f_22281_);
        if (atk != null) {
            atk.m_22120_(PACK_ATTACK_MODIFIER);
            if (attackBonus > 0f) {
                atk.m_22118_(new AttributeModifier(PACK_ATTACK_MODIFIER, "void_ant_pack_attack",
                        attackBonus, AttributeModifier.Operation.ADDITION));
            }
        }
    }

    /**
     * Converts ambient light into a number of penalty levels via the tier and applies them as
     * MULTIPLY_TOTAL modifiers, which scale the final value by (1 + amount). If a per-level
     * penalty were 0.1, two levels would give -0.2 and scale the value by 0.8.
     */
    private void eonUpdateLight93() {
        int light = VoidTier.ambientLight(this);
        if (light == this.cachedLight) return;
        this.cachedLight = light;
        VoidTier tier = this.getVoidTier();
        int levels = tier.lightPenaltyLevels(light);

        net.minecraft.world.entity.ai.attributes.AttributeInstance speedAttr = this.m_21051_(Attributes.f_22279_);
        if (speedAttr != null) {
            speedAttr.m_22120_(SPEED_LIGHT_MODIFIER);
            if (levels > 0) {
                speedAttr.m_22118_(new AttributeModifier(SPEED_LIGHT_MODIFIER, "void_light_speed_penalty",
                        -levels * tier.getSpeedPenaltyPerLevel(),
                        AttributeModifier.Operation.MULTIPLY_TOTAL));
            }
        }

        net.minecraft.world.entity.ai.attributes.AttributeInstance attackAttr = this.m_21051_(Attributes.f_22281_);
        if (attackAttr != null) {
            attackAttr.m_22120_(ATTACK_LIGHT_MODIFIER);
            if (levels > 0) {
                attackAttr.m_22118_(new AttributeModifier(ATTACK_LIGHT_MODIFIER, "void_light_attack_penalty",
                        -levels * tier.getAttackPenaltyPerLevel(),
                        AttributeModifier.Operation.MULTIPLY_TOTAL));
            }
        }
    }

    @Override
    public boolean m_6147_() {
        return this.climbing;
    }

    /**
     * Climbing mirrors f_19862_ only when m_20069_ and m_20077_ are false and the mob is neither
     * leaping nor descending. While climbing, upward speed is raised to at least 0.22 and f_19789_
     * is cleared. The synced flag is written only on change.
     */
    private void eonHandleClimb98() {
        boolean prev = this.climbing;
        if (!this.m_20069_() && !this.m_20077_() && !this.leapAirborne && !this.descend98) {
            this.climbing = this.f_19862_;
        } else {
            this.climbing = false;
        }
        if (this.climbing) {
            net.minecraft.world.phys.Vec3 m = this.m_20184_();
            if (m.f_82480_ < 0.22) this.m_20334_(m.f_82479_, 0.22, m.f_82481_);
            this.f_19789_ = 0f;
            this.f_19812_ = true;
        }
        if (prev != this.climbing) this.f_19804_.m_135381_(DATA_CLIMBING, this.climbing);
    }

    /**
     * Returns false for every call, ignoring distance, multiplier and source.
     */
    public boolean m_142535_(float fallDistance, float multiplier, net.minecraft.world.damagesource.DamageSource source) {
        return false;
    }

    /**
     * While climbing, ten consecutive steps rising less than 0.02 count as stuck. The mob then
     * tries the block above its head, and failing that the block above and diagonally toward the
     * target. From ten on it retries every step; the counter drops back to 10 at 40 so it stays
     * bounded.
     */
    private void eonTickClimbDig98() {
        if (this.climbing && !this.descend98) {
            double rise98 = this.m_20186_() - this.lastClimbY98;
            this.lastClimbY98 = this.m_20186_();
            if (rise98 < 0.02) this.climbStuck98++; else this.climbStuck98 = 0;
            if (this.climbStuck98 < 10) return;
            BlockPos up98 = this.m_20183_().m_7494_();
            if (this.eonTryDigBlock98(up98)) {
                this.climbStuck98 = 0;
                net.minecraft.world.phys.Vec3 m98 = this.m_20184_();
                if (this.m_20096_()) {
                    this.m_20334_(m98.f_82479_, 0.42, m98.f_82481_);
                    this.f_19812_ = true;
                }
                return;
            }
            LivingEntity t98 = this.m_5448_();
            if (t98 != null) {
                double dx98 = t98.m_20185_() - this.m_20185_();
                double dz98 = t98.m_20189_() - this.m_20189_();
                // Each offset is +1 or -1, never 0, so dx = 2 and dz = 0.1 digs at up + (1, 0, 1);
                // the 0.35 test only skips a target almost directly overhead.
                if (Math.abs(dx98) > 0.35 || Math.abs(dz98) > 0.35) {
                    int ox98 = 1; if (dx98 < 0) ox98 = -1;
                    int oz98 = 1; if (dz98 < 0) oz98 = -1;
                    if (this.eonTryDigBlock98(up98.m_7918_(ox98, 0, oz98))) {
                        this.climbStuck98 = 0;
                        return;
                    }
                }
            }
            if (this.climbStuck98 >= 40) this.climbStuck98 = 10;
        } else {
            this.climbStuck98 = 0;
            this.lastClimbY98 = this.m_20186_();
        }
    }

    /**
     * Same checks as eonDig98. Untagged blocks must pass eonDiggable98 outright, while VOID-tagged
     * blocks also need light below DIG_INFECTED_LIGHT_LIMIT. JiranVeinBlock.placeAfterBreak gets
     * the pre-break state only for untagged blocks.
     */
    private boolean eonTryDigBlock98(BlockPos pos98) {
        net.minecraft.world.level.block.state.BlockState st98 = this.m_9236_().m_8055_(pos98);
        if (st98.m_60795_()) return false;
        boolean infected98 = st98.m_204336_(ModBlockTags.VOID);
        if (!this.eonDiggable98(st98, pos98, false)) {
            if (!infected98) return false;
            if (VoidTier.ambientLight(this) >= DIG_INFECTED_LIGHT_LIMIT) return false;
            if (!this.eonDiggable98(st98, pos98, true)) return false;
        }
        this.m_9236_().m_46953_(pos98, false, this);
        if (!infected98) JiranVeinBlock.placeAfterBreak(this.m_9236_(), pos98, st98);
        return true;
    }

    /**
     * Every DIG_INTERVAL_TICKS this pass skips when there is no live target, the mob is leaping,
     * the target is within 3 blocks (9.0 squared) and visible, or a path exists. If navigation is
     * still running the miss count resets. Digging starts after two straight misses and only
     * within 24 blocks horizontally. A target three blocks higher digs upward unless a two-high
     * wall lies ahead for climbing to handle, one 2.5 lower sets descend98 and digs down, and
     * anything between digs forward.
     */
    private void eonTickDig98() {
        if (--this.digCd98 > 0) return;
        this.digCd98 = DIG_INTERVAL_TICKS;

        LivingEntity target = this.m_5448_();
        if (target == null || !target.m_6084_()) {
            this.noPath98 = 0;
            this.descend98 = false;
            return;
        }

        if (this.leapAirborne) return;

        if (this.m_20280_(target) <= 9.0 && this.m_142582_(target)) {
            this.noPath98 = 0;
            this.descend98 = false;
            return;
        }

        boolean reachable98 = this.eonPathReachable98(target);
        if (reachable98) {
            this.noPath98 = 0;
            this.descend98 = false;
            return;
        }
        if (!this.m_21573_().m_26571_()) {
            this.noPath98 = 0;
            return;
        }

        this.noPath98++;
        if (this.noPath98 < 2) return;

        double hx98 = target.m_20185_() - this.m_20185_();
        double hz98 = target.m_20189_() - this.m_20189_();
        if (hx98 * hx98 + hz98 * hz98 > 24.0 * 24.0) {
            this.noPath98 = 0;
            return;
        }

        double dy98 = target.m_20186_() - this.m_20186_();
        if (dy98 >= 2.0) {
            this.descend98 = false;
            if (this.eonWallAhead98()) return;
            this.eonDigUp98(target);
        } else if (dy98 <= -2.0) {
            this.descend98 = true;
            this.eonDigDown98(target);
        } else {
            this.descend98 = false;
            this.eonDigForward98(target);
        }
    }

    /**
     * Asks navigation for a path to the target's block with accuracy 1 and uses m_77403_ on it. A
     * null path counts as unreachable, while any exception counts as reachable so no digging
     * follows.
     */
    private boolean eonPathReachable98(LivingEntity target) {
        try {
            net.minecraft.world.level.pathfinder.Path path98 = this.m_21573_().m_7864_(target.m_20183_(), 1);
            if (path98 == null) return false;
            return path98.m_77403_();
        } catch (Throwable ignored) {
            return true;
        }
    }

    /**
     * Dead zone of ±0.25: offsets within it map to 0, so nearly aligned axes produce no step.
     */
    private int eonSign98(double d98) { return d98 > 0.25 ? 1 : (d98 < -0.25 ? -1 : 0); }

    /**
     * Candidates in order: forward and up, straight up, forward at foot level; forward ones only
     * when some axis is nonzero. The first successful dig ends the pass, with a 0.42 hop if
     * m_20096_ is true.
     */
    private void eonDigUp98(LivingEntity target) {
        BlockPos base98 = this.m_20183_();
        int fx98 = this.eonSign98(target.m_20185_() - this.m_20185_());
        int fz98 = this.eonSign98(target.m_20189_() - this.m_20189_());
        java.util.List<BlockPos> cands98 = new java.util.ArrayList<>();
        if (fx98 != 0 || fz98 != 0) cands98.add(base98.m_7918_(fx98, 1, fz98));
        cands98.add(base98.m_7494_());
        if (fx98 != 0 || fz98 != 0) cands98.add(base98.m_7918_(fx98, 0, fz98));
        for (BlockPos p98 : cands98) {
            if (this.eonDig98(p98)) {
                net.minecraft.world.phys.Vec3 m98 = this.m_20184_();
                if (this.m_20096_()) { this.m_20334_(m98.f_82479_, 0.42, m98.f_82481_); this.f_19812_ = true; }
                return;
            }
        }
    }

    /**
     * Tries straight down first, then forward-down and forward at foot level when the target is
     * off-axis.
     */
    private void eonDigDown98(LivingEntity target) {
        BlockPos base98 = this.m_20183_();
        int fx98 = this.eonSign98(target.m_20185_() - this.m_20185_());
        int fz98 = this.eonSign98(target.m_20189_() - this.m_20189_());
        java.util.List<BlockPos> cands98 = new java.util.ArrayList<>();
        cands98.add(base98.m_7495_());
        if (fx98 != 0 || fz98 != 0) {
            cands98.add(base98.m_7918_(fx98, -1, fz98));
            cands98.add(base98.m_7918_(fx98, 0, fz98));
        }
        for (BlockPos p98 : cands98) { if (this.eonDig98(p98)) return; }
    }

    /**
     * Digs along the dominant horizontal axis only, with ties going to x: dx = -3, dz = 2 gives fx
     * = -1, fz = 0. It tries the foot-level block first, then the one above it.
     */
    private void eonDigForward98(LivingEntity target) {
        BlockPos base98 = this.m_20183_();
        double dx98 = target.m_20185_() - this.m_20185_();
        double dz98 = target.m_20189_() - this.m_20189_();
        int fx98 = 0, fz98 = 0;
        if (Math.abs(dx98) >= Math.abs(dz98)) fx98 = this.eonSign98(dx98);
        else fz98 = this.eonSign98(dz98);
        if (fx98 == 0 && fz98 == 0) return;
        BlockPos front98 = base98.m_7918_(fx98, 0, fz98);
        if (this.eonDig98(front98)) return;
        this.eonDig98(front98.m_7494_());
    }

    private boolean eonDig98(BlockPos pos98) {
        net.minecraft.world.level.block.state.BlockState st98 = this.m_9236_().m_8055_(pos98);
        if (st98.m_60795_()) return false;
        boolean infected98 = st98.m_204336_(ModBlockTags.VOID);
        if (!this.eonDiggable98(st98, pos98, false)) {
            if (!infected98) return false;
            if (VoidTier.ambientLight(this) >= DIG_INFECTED_LIGHT_LIMIT) return false;
            if (!this.eonDiggable98(st98, pos98, true)) return false;
        }
        this.m_9236_().m_46953_(pos98, false, this);
        if (!infected98) JiranVeinBlock.placeAfterBreak(this.m_9236_(), pos98, st98);
        return true;
    }

    /**
     * Rejects air, VOID-tagged blocks unless allowInfected98 is set, states where m_155947_ is
     * true, states with an empty collision shape, and hardness below 0 or above DIG_MAX_HARDNESS
     * (3.0 itself passes).
     */
    private boolean eonDiggable98(net.minecraft.world.level.block.state.BlockState st98, BlockPos pos98, boolean allowInfected98) {
        if (st98.m_60795_()) return false;
        if (!allowInfected98 && st98.m_204336_(ModBlockTags.VOID)) return false;
        if (st98.m_155947_()) return false;
        if (st98.m_60812_(this.m_9236_(), pos98).m_83281_()) return false;
        float h98 = st98.m_60800_(this.m_9236_(), pos98);
        return !(h98 < 0f) && !(h98 > DIG_MAX_HARDNESS);
    }

    /**
     * Samples the block column 0.8 blocks toward the target horizontally; a target 3 east at X
     * 10.5 probes floor(11.3) = 11 at foot and head height, and both must have collision shapes. A
     * target within 0.001 horizontally reports no wall.
     */
    private boolean eonWallAhead98() {
        LivingEntity target = this.m_5448_();
        if (target == null) return false;
        double dx = target.m_20185_() - this.m_20185_();
        double dz = target.m_20189_() - this.m_20189_();
        double len = Math.sqrt(dx * dx + dz * dz);
        if (len < 0.001) return false;
        int fx = Mth.m_14107_(this.m_20185_() + dx / len * 0.8);
        int fz = Mth.m_14107_(this.m_20189_() + dz / len * 0.8);
        BlockPos p1 = new BlockPos(fx, Mth.m_14107_(this.m_20186_()), fz);
        BlockPos p2 = new BlockPos(fx, Mth.m_14107_(this.m_20186_() + 1), fz);
        return this.eonSolid98(p1) && this.eonSolid98(p2);
    }

    private boolean eonSolid98(BlockPos p) {
        return !this.m_9236_().m_8055_(p).m_60812_(this.m_9236_(), p).m_83281_();
    }

    public boolean isBitingState() {
        return this.attackTicks > 0;
    }

    public boolean isLeapAirborne() {
        return this.leapAirborne;
    }

    /**
     * A bite can start only when no bite is running, the cooldown is zero, and the mob is neither
     * leaping nor in its landing frames.
     */
    public boolean canStartBite() {
        return this.attackTicks == 0 && this.attackCooldown == 0 && !this.leapAirborne && this.landTicks == 0;
    }

    public void startBite() {
        this.attackTicks = BITE_LENGTH;
    }

    /**
     * While a bite runs the head turns toward the target each step, and the hit fires once at the
     * BITE_HIT_TICK mark; DATA_ATTACKING is rewritten every call.
     */
    private void tickAttack() {
        if (this.attackCooldown > 0) {
            this.attackCooldown--;
        }
        if (this.attackTicks > 0) {
            this.attackTicks--;
            LivingEntity target = this.m_5448_();
            if (target != null) this.m_21563_().m_24960_(target, 30.0f, 30.0f);
            if (this.attackTicks == BITE_LENGTH - BITE_HIT_TICK) {
                this.performBite(target);
            }
            if (this.attackTicks == 0) {
                this.attackCooldown = 0;
            }
        }
        this.f_19804_.m_135381_(DATA_ATTACKING, this.attackTicks > 0);
    }

    private void performBite(LivingEntity target) {
        if (target == null || !target.m_6084_()) return;
        // 4.41 is BITE_HIT_RANGE squared, so the target may step slightly beyond the trigger range
        // during the wind-up and still be hit.
        if (this.m_20280_(target) > 4.41) return;
        // Clearing f_19802_ first lets the bite land even if the target was hit moments earlier.
        target.f_19802_ = 0;
        this.m_7327_(target);
    }

    /**
     * Marks the target before the superclass attack runs; biomass is added whatever the result,
     * and true damage, infection level 1 for 200 ticks and a 100-tick effect follow only if the
     * target is still alive.
     */
    @Override
    public boolean m_7327_(net.minecraft.world.entity.Entity target) {
        if (target instanceof LivingEntity livingTarget) VoidMiteNoKnockback.mark(livingTarget);
        boolean result = super.m_7327_(target);
        VoidBiomass.add(this, 0.34f);
        if (target instanceof LivingEntity living && living.m_6084_()) {
            TrueDamage.applyFrom(this, living, BITE_TRUE_DAMAGE);
            VoidInfection.apply(this, living, 1, 200);
            living.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 0, false, true));
        }
        return result;
    }

    /**
     * Launches only with a target, cooldown zero, no bite running, not climbing or airborne,
     * m_20096_ true and within 12 blocks. Navigation is stopped so it does not steer the jump. A
     * target 6 east and 8 south gives dh = 10 and velocity (0.78, 0.45, 1.04); under 0.5 blocks
     * horizontally it does not leap.
     */
    private void tickLeap() {
        if (this.leapCooldown > 0) this.leapCooldown--;
        LivingEntity target = this.m_5448_();
        if (target == null) return;
        if (this.leapCooldown > 0) return;
        if (this.attackTicks > 0) return;
        if (this.climbing) return;
        if (this.leapAirborne) return;
        if (!this.m_20096_()) return;
        if (this.m_20280_(target) > LEAP_RANGE * LEAP_RANGE) return;
        double dx = target.m_20185_() - this.m_20185_(), dz = target.m_20189_() - this.m_20189_();
        double dh = Math.sqrt(dx * dx + dz * dz);
        if (dh < 0.5) return;
        double nx = dx / dh, nz = dz / dh;
        this.m_21573_().m_26573_();
        this.m_20334_(nx * LEAP_VH, LEAP_VY, nz * LEAP_VH);
        this.f_19812_ = true;
        this.f_19864_ = true;
        this.m_21563_().m_24960_(target, 30.0f, 30.0f);
        this.leapCooldown = LEAP_COOLDOWN_TICKS;
        this.leapAirborne = true;
        this.leapHitDone = false;
        this.f_19804_.m_135381_(DATA_LEAPING, true);
    }

    /**
     * Registers the hit on the first step the mob's box, grown by 0.3, overlaps the target's box;
     * leapHitDone limits it to one per leap.
     */
    private void tickLeapHit93() {
        if (!this.leapAirborne || this.leapHitDone) return;
        LivingEntity target = this.m_5448_();
        if (target == null || !target.m_6084_()) return;
        if (!this.m_20191_().m_82400_(0.3).m_82381_(target.m_20191_())) return;
        this.leapHitDone = true;
        this.performLeapHit93(target);
    }

    private void performLeapHit93(LivingEntity target) {
        VoidMiteNoKnockback.mark(target);
        target.f_19802_ = 0;
        // Damage is the current value of attribute f_22281_, pack and light modifiers included,
        // plus the flat bonus, followed by separate true damage.
        float base = (float) this.m_21133_(Attributes.f_22281_) + LEAP_BONUS_DAMAGE;
        target.m_6469_(this.m_269291_().m_269333_(this), base);
        TrueDamage.applyFrom(this, target, LEAP_TRUE_DAMAGE);
        VoidBiomass.add(this, 0.34f);
        if (target.m_6084_()) {
            VoidInfection.apply(this, target, 1, 200);
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 0, false, true));
        }
    }

    /**
     * Removes air-free blocks where m_60791_ is positive and hardness lies in [0,
     * BREAK_MAX_HARDNESS). Unlike eonDig98, JiranVeinBlock.placeAfterBreak runs even for
     * VOID-tagged blocks.
     */
    @Override
    public void tryBreakBlock(BlockPos pos) {
        BlockState state = this.m_9236_().m_8055_(pos);
        if (state.m_60795_()) return;
        if (state.m_60791_() <= 0) return;
        float hardness = state.m_60800_(this.m_9236_(), pos);
        if (hardness < 0 || hardness >= BREAK_MAX_HARDNESS) return;
        BlockState __veinPre = this.m_9236_().m_8055_(pos); this.m_9236_().m_46953_(pos, false, this); JiranVeinBlock.placeAfterBreak(this.m_9236_(), pos, __veinPre);
    }

    /**
     * A leap ends when m_20096_, m_20069_ or m_20077_ becomes true. The landing flag then stays
     * set for LAND_ANIM_TICKS steps and clears on the fifth decrement.
     */
    private void updateAnimationState() {
        if (this.leapAirborne && (this.m_20096_() || this.m_20069_() || this.m_20077_())) {
            this.leapAirborne = false;
            this.f_19804_.m_135381_(DATA_LEAPING, false);
            this.landTicks = LAND_ANIM_TICKS;
            this.f_19804_.m_135381_(DATA_LANDING, true);
        }
        if (this.landTicks > 0) {
            this.landTicks--;
            if (this.landTicks == 0) this.f_19804_.m_135381_(DATA_LANDING, false);
        }
    }

    /**
     * Each synced key needs a default here before any get or set in this class.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_ATTACKING, false);
        this.f_19804_.m_135372_(DATA_LEAPING, false);
        this.f_19804_.m_135372_(DATA_LANDING, false);
        this.f_19804_.m_135372_(DATA_CLIMBING, false);
        this.f_19804_.m_135372_(DATA_PHASE_INVULN, 0);
    }

    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.animCache;
    }

    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Single controller named main with a transition length of 2.
        controllers.add(new AnimationController<>(this, "main", 2, this::animationPredicate));
    }

    /**
     * Checked in priority order: leaping, then climbing (which reuses the leap animation),
     * landing, biting, walking when horizontal speed squared exceeds 0.0001, and otherwise idle.
     */
    private PlayState animationPredicate(AnimationState<VoidAnt> state) {
        if (this.f_19804_.m_135370_(DATA_LEAPING)) {
            state.getController().setAnimation(VoidAntAnimations.LEAP);
            return PlayState.CONTINUE;
        }
        if (this.f_19804_.m_135370_(DATA_CLIMBING)) {
            state.getController().setAnimation(VoidAntAnimations.LEAP);
            return PlayState.CONTINUE;
        }
        if (this.f_19804_.m_135370_(DATA_LANDING)) {
            state.getController().setAnimation(VoidAntAnimations.LEAP_LAND);
            return PlayState.CONTINUE;
        }
        if (this.f_19804_.m_135370_(DATA_ATTACKING)) {
            state.getController().setAnimation(VoidAntAnimations.BITE);
            return PlayState.CONTINUE;
        }
        if (this.m_20184_().m_165925_() > 0.0001) {
            state.getController().setAnimation(VoidAntAnimations.WALK);
            return PlayState.CONTINUE;
        }
        state.getController().setAnimation(VoidAntAnimations.IDLE);
        return PlayState.CONTINUE;
    }

    protected net.minecraft.sounds.SoundEvent m_7515_() {
        return SoundEvents.f_12419_;
    }

    protected net.minecraft.sounds.SoundEvent m_7975_(net.minecraft.world.damagesource.DamageSource source) {
        return SoundEvents.f_12421_;
    }

    protected net.minecraft.sounds.SoundEvent m_5592_() {
        return SoundEvents.f_12420_;
    }

    @Override
    public float m_6121_() {
        return 0.7f;
    }

    /**
     * Sounds in the minecraft namespace whose path begins with entity.silverfish play at 70%
     * pitch, so 1.0 becomes 0.7; others pass unchanged.
     */
    @Override
    public void m_5496_(net.minecraft.sounds.SoundEvent sound, float volume, float pitch) {
        net.minecraft.resources.ResourceLocation id = sound.m_11660_();
        if (id.m_135827_().equals("minecraft") && id.m_135815_().startsWith("entity.silverfish")) {
            pitch *= 0.7f;
        }
        super.m_5496_(sound, volume, pitch);
    }

    /**
     * Looks up the spider step sound by id on each step and plays it at volume 0.15; if the lookup
     * throws or returns null, no step sound plays.
     */
    protected void m_7355_(BlockPos pos, BlockState state) {
        net.minecraft.sounds.SoundEvent eonS93 = null;
        try {
            eonS93 = net.minecraftforge.registries.ForgeRegistries.SOUND_EVENTS
                    .getValue(new net.minecraft.resources.ResourceLocation("minecraft", "entity.spider.step"));
        } catch (Throwable ignored) {
        }
        if (eonS93 == null) return;
        this.m_5496_(eonS93, 0.15f, 1.0f);
    }
}
