/*
 * Runs a flying three-headed boss built on the vanilla wither. Each AI update in m_8024_ does
 * several things in order: it checks the half-health phase switch, keeps or finds a target,
 * repeats a level call, regenerates, and advances one skill state machine. It then damages
 * whatever touches the body and crushes blocks it presses against. The state machine in
 * tickSkillState lets only one of skull barrage, supernova charge or dash run at a time, and it
 * counts the others' cooldowns down only while none is active. With no target it wanders and fires
 * at bright blocks. Phase, dashing and armor flags live in synced entity data, and phase and
 * cooldowns also go into the saved tag.
 */
package com.weldelio.entity;

import com.weldelio.EchoConfig;
import com.weldelio.combat.RoarAugment;
import com.weldelio.combat.VoidCreature;
import com.weldelio.combat.VoidExplosion;
import com.weldelio.combat.VoidInfection;
import com.weldelio.combat.VoidTier;
import com.weldelio.event.ModEffectEvents;
import com.weldelio.registry.ModEffects;
import com.weldelio.util.vx.Vt5;
import com.weldelio.util.vx.TrueDamageEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Durations and cooldowns below are counts of AI update calls or of the step counter f_19797_, and
 * distances are in blocks.
 */
public class SolitudeWinter extends WitherBoss implements VoidCreature, RoarAugment {
    // ---- movement ------------------------------------------------------
    private static final double FLY_SPEED = 0.50;
    /**
     * Multiplies the unit dash direction, so one 15-step dash covers 15 × 1.8 = 27 blocks.
     */
    private static final double DASH_SPEED = 1.8;
    private static final double FLY_ACCEL_LERP = 0.15;

    /**
     * Box-query radius for finding a new target. The squared-distance check in findNearestThreat
     * trims the box corners back to a sphere.
     */
    private static final double AGGRO_RADIUS = 64.0;
    /**
     * Inside this distance a candidate is accepted without the m_142582_ sight check. From 32 to
     * 64 blocks it must pass that check.
     */
    private static final double THROUGH_WALL_RADIUS = 32.0;
    /**
     * A held target is dropped only beyond this distance, which is wider than AGGRO_RADIUS so a
     * target cannot flicker in and out at the edge.
     */
    private static final double AGGRO_KEEP_RADIUS = 84.0;
    /**
     * A new target is searched for at most once per this many updates, and only while no target is
     * held.
     */
    private static final int TARGET_SCAN_INTERVAL = 20;

    /**
     * In phase one the boss circles 6 blocks out and 7 blocks above the target's feet.
     */
    private static final double HOVER_Y_PHASE1 = 7.0;
    private static final double HOVER_RADIUS_PHASE1 = 6.0;
    /**
     * In phase two hoverPosition ignores the radius and puts the boss 1 block above the target's
     * own position.
     */
    private static final double HOVER_Y_PHASE2 = 1.0;
    private static final double HOVER_RADIUS_PHASE2 = 2.5;
    /**
     * Radians added per hover call, so one full circle takes about 2π / 0.03 ≈ 209 calls.
     */
    private static final double ORBIT_SPEED = 0.030;

    // ---- heads -----------------------------------------------------------
    private static final double HEAD_HEIGHT = 3.0;
    /**
     * Side heads sit 1.3 blocks out from the body centre and 0.8 below the centre head.
     */
    private static final double HEAD_SIDE_OFFSET = 1.3;
    /**
     * Head i fires when (f_19797_ + 10·i) % 30 == 0. Head 0 fires at step 0, head 2 at 10 and head
     * 1 at 20 (mod 30), so one skull leaves every 10 steps.
     */
    private static final int FIRE_INTERVAL = 30;
    private static final int FIRE_STAGGER = 10;
    /**
     * The fifth, tenth, fifteenth skull and so on are strong outside the armor phase.
     */
    private static final int STRONG_SKULL_EVERY = 5;

    // ---- skull barrage --------------------------------------------------
    private static final int BARRAGE_DURATION = 100;
    /**
     * The shot timer is decremented before it is tested, so volleys come on the 2nd, 4th, …, 100th
     * barrage call: 50 volleys of two skulls each.
     */
    private static final int BARRAGE_SHOT_INTERVAL = 2;
    /**
     * Also the field's starting value, so the first barrage waits for 500 free updates after
     * spawning.
     */
    private static final int BARRAGE_COOLDOWN = 500;
    /**
     * Degrees of body yaw added per barrage call: 100 calls give 2600°, a little over seven turns.
     */
    private static final float BARRAGE_SPIN = 26f;

    // ---- supernova gathering --------------------------------------------
    private static final int SUPERNOVA_CHARGE = 120;
    /**
     * Set when the charge starts. Since cooldowns freeze while a skill runs, it counts only from
     * the explosion onward.
     */
    private static final int SUPERNOVA_COOLDOWN = 600;
    /**
     * Entities inside this box radius are pulled in during the charge. Only those within
     * SUPERNOVA_RADIUS of the centre are then hit.
     */
    private static final double SUPERNOVA_PULL_RADIUS = 20.0;
    private static final double SUPERNOVA_RADIUS = 14.0;
    private static final float SUPERNOVA_BLOCK_POWER = 7.0f;
    /**
     * Scaled by a distance falloff that never drops below 0.15. At 7 blocks the falloff is 0.5,
     * giving 75 damage and 12.5 true damage before the tier multiplier.
     */
    private static final float SUPERNOVA_DAMAGE = 150.0f;
    private static final float SUPERNOVA_TRUE_DAMAGE = 25.0f;
    private static final int SUPERNOVA_DEBUFF_TICKS = 400;
    private static final float BLOCK_RESIST_CAP = 0.80f;

    // ---- dash (phase two) -----------------------------------------------
    private static final int DASH_WINDUP = 70;
    /**
     * beginDash is called six times per sequence. Each call spends one charge and the last one
     * leaves zero, which starts the cooldown.
     */
    private static final int DASH_COUNT = 6;
    private static final int DASH_TICKS = 15;
    private static final int DASH_GAP = 4;
    private static final int DASH_COOLDOWN = 300;
    /**
     * While flying, side skulls fire when the remaining count is 12, 9, 6 or 3: four pairs per
     * dash.
     */
    private static final int PERP_SHOT_INTERVAL = 3;

    // ---- void contact / regen -------------------------------------------
    private static final float CONTACT_DAMAGE = 5.0f;
    private static final float CONTACT_TRUE_DAMAGE = 1.0f;
    private static final float CONTACT_DASH_DAMAGE = 20.0f;
    private static final float CONTACT_DASH_TRUE_DAMAGE = 10.0f;
    private static final float CONTACT_INFECTION_CHANCE = 0.10f;
    /**
     * Infection length used on the 10% of contact hits that roll under CONTACT_INFECTION_CHANCE.
     */
    private static final int CONTACT_INFECTION_TICKS = 200;
    /**
     * Healed once every 20 steps, and only while below maximum health.
     */
    private static final float REGEN_PER_SECOND = 1.5f;
    /**
     * Healing granted each time one of the boss's own hits takes a victim from above zero health
     * to zero or below.
     */
    private static final float KILL_HEAL = 5.0f;

    // ---- void crush ------------------------------------------------------
    private static final int CRUSH_TICKS = 5;
    private static final int CRUSH_DASH_TICKS = 1;
    /**
     * Blocks whose hardness is negative or at least 50 are never crushed.
     */
    private static final float CRUSH_MAX_HARDNESS = 50.0f;

    // ---- dark seek -------------------------------------------------------
    private static final double WANDER_MIN_RANGE = 12.0;
    private static final double WANDER_MAX_RANGE = 30.0;
    /**
     * Idle flying height above the local surface top is re-rolled in this 4–5 block range with
     * each new wander point.
     */
    private static final double WANDER_ALT_MIN = 4.0;
    private static final double WANDER_ALT_MAX = 5.0;
    private static final double WANDER_ARRIVE = 3.0;
    /**
     * Below surface top + 1.5 the idle code only climbs, aiming for surface top + 4.5 at 0.45 per
     * call.
     */
    private static final double SURFACE_RESCUE_GAP = 1.5;
    private static final double RESCUE_LIFT_SPEED = 0.45;
    /**
     * While the supernova charges or waits to start, the boss rises 0.45 per call whenever it is
     * less than 1 block above the surface top.
     */
    private static final double NOVA_MIN_GAP = 1.0;
    private static final double NOVA_LIFT_SPEED = 0.45;
    private static final double DARK_SEEK_RADIUS = 54.0;
    private static final int LIGHT_BLOCK_SCAN_RADIUS = 16;
    /**
     * Bright-block shots are tried once per this many idle updates.
     */
    private static final int LIGHT_SHOT_INTERVAL = 30;
    /**
     * afterDarkRoar only hurts affected entities within this distance of the boss, measured as
     * squared distance.
     */
    private static final double ROAR_BONUS_RADIUS = 16.0;

    @Override
    public boolean m_8028_() {
        // Gives the inherited answer unless the PEACEFUL_BACKDOOR config value is true, in which
        // case the result is false.
        return super.m_8028_() && !EchoConfig.PEACEFUL_BACKDOOR.get().booleanValue();
    }

    /**
     * Remaining invulnerability count. The setter clamps it at zero and m_8119_ lowers it by one
     * per call on the server.
     */
    private static final EntityDataAccessor<Integer> DATA_PHASE_INVULN = SynchedEntityData.m_135353_(SolitudeWinter.class, EntityDataSerializers.f_135028_);
    /**
     * True only while a dash is actually flying. Contact damage and the crush threshold both read
     * it.
     */
    private static final EntityDataAccessor<Boolean> DATA_DASHING = SynchedEntityData.m_135353_(SolitudeWinter.class, EntityDataSerializers.f_135035_);
    /**
     * Set when phase two begins and never cleared afterwards. Shot strength, projectile deflection
     * and m_7090_ all read it.
     */
    private static final EntityDataAccessor<Boolean> DATA_ARMOR = SynchedEntityData.m_135353_(SolitudeWinter.class, EntityDataSerializers.f_135035_);

    /**
     * A purple bar of its own whose progress is set from the health fraction in every m_8119_
     * call.
     */
    private final ServerBossEvent eonBossBar = new ServerBossEvent(
            Component.m_237115_("entity.echo_of_nothingness.solitude_winter").m_130944_(new ChatFormatting[] { ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD }), BossEvent.BossBarColor.PURPLE,
            BossEvent.BossBarOverlay.PROGRESS);

    private boolean phaseTwo;
    /**
     * Starts true, so a fresh boss begins its first supernova charge once f_19797_ reaches 10,
     * whether or not it has a target.
     */
    private boolean pendingSpawnNova = true;
    /**
     * Makes the death explosion run at most once per instance. It is not saved.
     */
    private boolean deathNovaDone;
    private int targetScanTimer;
    private final LivingEntity[] headTargets = new LivingEntity[3];
    private int headTargetTimer;
    private final float[] eonHeadYaw = new float[3];
    private final float[] eonHeadPitch = new float[3];
    /**
     * Passed through floorMod, so the every-fifth pattern stays within 0–4 even after the int
     * wraps negative.
     */
    private int shotCounter;

    /**
     * Barrage state: barrageTicks counts the calls left, barrageShotTimer counts down to the next
     * volley, and barrageCooldown counts down to the next start.
     */
    private int barrageTicks, barrageShotTimer, barrageCooldown = BARRAGE_COOLDOWN;

    private int supernovaCharge, supernovaCooldown;
    /**
     * Dash state: windup, flight and pause counters are mutually exclusive stages, and dashCharges
     * is the number of dashes still to launch.
     */
    private int dashWindup, dashTicksLeft, dashPause, dashCharges, dashCooldown;
    @Nullable
    private Vec3 dashDir;

    private double orbitAngle;
    @Nullable
    private Vec3 wanderTarget;
    private int wanderTimer;
    /**
     * Starts at 4.5, inside the 4–5 range later rolled by tickIdleDarkSeek.
     */
    private double wanderAlt = WANDER_ALT_MAX - 0.5;
    private int lightShotCooldown;

    /**
     * For each block being pressed, the number of consecutive updates it has been touched. Entries
     * are removed when crushed or no longer touched.
     */
    private final Map<BlockPos, Integer> crushContacts = new HashMap<>();

    private static final double SKULL_SPEED = 0.8;

    public SolitudeWinter(EntityType<? extends SolitudeWinter> entityType, Level level) {
        super((EntityType<? extends WitherBoss>) entityType, level);
        // m_31510_(0) is also called in m_6518_ and on the first step of m_8119_, so the value
        // holds however the entity starts.
        m_31510_(0);
        this.f_21364_ = 200;
        // Both calls pass a predicate that matches every entry.
        this.f_21345_.m_262460_(goal -> true);
        this.f_21346_.m_262460_(goal -> true);
    }

    public static AttributeSupplier.Builder m_31501_() {
        // Starts from the inherited builder and overrides five attribute values.
        return WitherBoss.m_31501_().m_22268_(Attributes.f_22276_, 600.0).m_22268_(Attributes.f_22284_, 20.0).m_22268_(Attributes.f_22279_, 0.75).m_22268_(Attributes.f_22277_, 64.0)
                .m_22268_(Attributes.f_22278_, 1.0);
    }

    @Override
    public VoidTier getVoidTier() {
        return VoidTier.PRIMORDIAL;
    }

    @Override
    public boolean isPhaseInvulnerable() {
        // The supernova charge counts as an invulnerable window even when the synced counter is
        // zero.
        return getPhaseInvulnTicksRemaining() > 0 || this.supernovaCharge > 0;
    }

    @Override
    public int getPhaseInvulnTicksRemaining() {
        return this.f_19804_.m_135370_(DATA_PHASE_INVULN);
    }

    @Override
    public void setPhaseInvulnTicksRemaining(int ticks) {
        this.f_19804_.m_135381_(DATA_PHASE_INVULN, Math.max(0, ticks));
    }

    @Override
    public void onPhaseDodge() {
        if (this.m_9236_() instanceof ServerLevel server) {
            server.m_8767_(ParticleTypes.f_123760_, m_20185_(), m_20186_() + m_20206_() * 0.5, m_20189_(), 24, 1.0, 1.6, 1.0, 0.05);
            server.m_8767_(ParticleTypes.f_123771_, m_20185_(), m_20186_() + m_20206_() * 0.5, m_20189_(), 12, 1.0, 1.6, 1.0, 0.0);
        }
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_PHASE_INVULN, 0);
        this.f_19804_.m_135372_(DATA_DASHING, false);
        this.f_19804_.m_135372_(DATA_ARMOR, false);
    }

    /**
     * The armor flag is not written here; m_7378_ rebuilds it from phaseTwo.
     */
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("EonPhaseTwo", this.phaseTwo);
        tag.m_128379_("EonSpawnNova", this.pendingSpawnNova);
        tag.m_128405_("EonBarrageCd", this.barrageCooldown);
        tag.m_128405_("EonNovaCd", this.supernovaCooldown);
        tag.m_128405_("EonDashCd", this.dashCooldown);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.phaseTwo = tag.m_128471_("EonPhaseTwo");
        this.pendingSpawnNova = tag.m_128471_("EonSpawnNova");
        this.barrageCooldown = tag.m_128451_("EonBarrageCd");
        this.supernovaCooldown = tag.m_128451_("EonNovaCd");
        this.dashCooldown = tag.m_128451_("EonDashCd");
        // Only turns armor on. A tag without phase two leaves the flag at its default.
        if (this.phaseTwo) {
            this.f_19804_.m_135381_(DATA_ARMOR, true);
        }
    }

    public void m_6457_(ServerPlayer player) {
        this.eonBossBar.m_6543_(player);
    }

    public void m_6452_(ServerPlayer player) {
        this.eonBossBar.m_6539_(player);
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // When Vt5.aegisBlockRemove returns true, this returns before the bar call and before the
        // inherited removal runs.
        if (Vt5.aegisBlockRemove(this, reason)) return;
        if (!this.m_9236_().f_46443_) {
            this.eonBossBar.m_7706_();
        }
        super.m_142687_(reason);
    }

    @Nullable
    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, @Nullable SpawnGroupData spawnData, @Nullable CompoundTag dataTag) {
        // After the inherited setup, this resets the m_31510_ value, calls m_21530_, and sends the
        // level the same 0, 6000, true, true call that updateWeather repeats.
        SpawnGroupData data = super.m_6518_(level, difficulty, spawnType, spawnData, dataTag);
        m_31510_(0);
        m_21530_();
        level.m_6018_().m_8606_(0, 6000, true, true);
        return data;
    }

    /**
     * Runs the inherited step first, then the server-only bookkeeping. The bar shows health over
     * maximum clamped to 0–1, so 300 of 600 shows 0.5.
     */
    @Override
    public void m_8119_() {
        if (this.f_19797_ == 0) m_31510_(0);
        super.m_8119_();
        if (!this.m_9236_().f_46443_) {
            int invuln = getPhaseInvulnTicksRemaining();
            if (invuln > 0) {
                setPhaseInvulnTicksRemaining(invuln - 1);
            }
            this.eonBossBar.m_142711_(Mth.m_14036_(m_21223_() / m_21233_(), 0.0F, 1.0F));
            this.eonBossBar.m_8321_(m_6084_());
        }
    }

    /**
     * Order matters. updatePhase runs first so a phase switch affects this call's skill choice,
     * and the target is read only after updateTarget may have dropped it.
     */
    @Override
    protected void m_8024_() {
        if (m_21224_())
            return;
        updatePhase();
        updateTarget();
        updateWeather();
        updateRegen();
        LivingEntity target = this.m_5448_();
        tickSkillState(target);
        updateContactDamage();
        updateBlockCrush();
    }

    /**
     * Fires once when health falls to half of maximum, for example 300 of 600. Zeroing the
     * supernova cooldown makes the next choice with a target a supernova unless a barrage is also
     * ready.
     */
    private void updatePhase() {
        if (!this.phaseTwo && m_21223_() <= m_21233_() * 0.5f) {
            this.phaseTwo = true;
            this.supernovaCooldown = 0;
            this.f_19804_.m_135381_(DATA_ARMOR, true);
            this.m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12554_, this.m_5720_(), 2.0f, 0.6f);
        }
    }

    /** True while the armor phase (phase two) is active. */
    public boolean isArmorPhase() {
        return this.f_19804_.m_135370_(DATA_ARMOR);
    }

    /** Reports the armor phase as the wither's powered state. */
    public boolean m_7090_() {
        return this.f_19804_.m_135370_(DATA_ARMOR);
    }

    /**
     * The drop check runs on every call, but the scan timer gates the search. The timer is
     * reloaded before the held-target check, so a search comes at most every 20 calls.
     */
    private void updateTarget() {
        LivingEntity current = this.m_5448_();
        if (current != null && (!current.m_6084_() || m_20280_(current) > AGGRO_KEEP_RADIUS * AGGRO_KEEP_RADIUS
                || !isAttackable(current))) {
            m_6710_(null);
            current = null;
        }
        if (--targetScanTimer > 0)
            return;
        targetScanTimer = TARGET_SCAN_INTERVAL;
        if (current != null)
            return;
        LivingEntity found = findNearestThreat();
        if (found != null) {
            m_6710_(found);
            // Clearing the wander point means idle wandering picks a fresh point once this target
            // is lost.
            wanderTarget = null;
        }
    }

    /**
     * Picks the closest living candidate by squared distance. Within 32 blocks walls are ignored;
     * from 32 to 64 the m_142582_ check must pass, so a player 40 blocks away is skipped when that
     * check fails.
     */
    private LivingEntity findNearestThreat() {
        LivingEntity best = null;
        double bestD = Double.MAX_VALUE;
        List<LivingEntity> candidates = this.m_9236_().m_6443_(LivingEntity.class, this.m_20191_().m_82400_(AGGRO_RADIUS), this::isAttackable);
        for (LivingEntity e : candidates) {
            double d = m_20280_(e);
            if (d > AGGRO_RADIUS * AGGRO_RADIUS)
                continue;
            boolean throughWall = d <= THROUGH_WALL_RADIUS * THROUGH_WALL_RADIUS;
            if (!throughWall && !m_142582_(e))
                continue;
            if (d < bestD) {
                bestD = d;
                best = e;
            }
        }
        return best;
    }

    /**
     * Excludes the boss itself, dead entities, void creatures, and players for whom m_7500_ or
     * m_5833_ is true. Every other living entity qualifies.
     */
    private boolean isAttackable(LivingEntity e) {
        if (e == this || !e.m_6084_())
            return false;
        if (VoidCreature.isVoid(e))
            return false;
        if (e instanceof Player p)
            return !p.m_7500_() && !p.m_5833_();
        return true;
    }

    /**
     * Every 100 steps, and only when m_46470_ is false on a server level, repeats the spawn-time
     * m_8606_(0, 6000, true, true) call.
     */
    private void updateWeather() {
        if (this.f_19797_ % 100 != 0)
            return;
        if (this.m_9236_() instanceof ServerLevel server && !server.m_46470_()) {
            server.m_8606_(0, 6000, true, true);
        }
    }

    private void updateRegen() {
        if (this.f_19797_ % 20 != 0 || m_21223_() >= m_21233_())
            return;
        m_5634_(REGEN_PER_SECOND);
    }

    /**
     * Public so other code can grant the same heal. Inside this class it is called whenever a
     * supernova or contact hit takes a victim from above zero to zero or below.
     */
    public void onKillCredit() {
        if (!this.m_9236_().f_46443_ && m_6084_()) {
            m_5634_(KILL_HEAL);
        }
    }

    /**
     * At most one skill runs per call, and an active skill returns early, so cooldowns only tick
     * while the boss is free. With a target the order of choice is barrage, supernova, dash (phase
     * two only), then plain hovering with head fire. Without a target it wanders.
     */
    private void tickSkillState(@Nullable LivingEntity target) {
        // The lift runs before the spawn-delay return, so the boss climbs off the ground even
        // while waiting for its first supernova.
        if (this.pendingSpawnNova || supernovaCharge > 0) {
            novaAltitudeGuard();
        }
        if (this.pendingSpawnNova) {
            if (this.f_19797_ < 10)
                return;
            this.pendingSpawnNova = false;
            startSupernovaCharge();
            return;
        }
        if (barrageTicks > 0) {
            tickBarrage();
            return;
        }
        if (supernovaCharge > 0) {
            tickSupernovaCharge();
            return;
        }
        if (dashWindup > 0 || dashTicksLeft > 0 || dashPause > 0) {
            tickDash(target);
            return;
        }
        if (barrageCooldown > 0)
            barrageCooldown--;
        if (supernovaCooldown > 0)
            supernovaCooldown--;
        if (dashCooldown > 0)
            dashCooldown--;
        if (barrageCooldown <= 0 && target != null) {
            startBarrage();
        } else if (supernovaCooldown <= 0 && target != null) {
            startSupernovaCharge();
        } else if (this.phaseTwo && dashCooldown <= 0 && target != null) {
            startDashWindup();
            // The flag is cleared here and set again only by beginDash when the first flight
            // starts.
            setDashing(false);
        } else if (target != null) {
            m_21563_().m_24960_(target, 30.0f, 30.0f);
            steerTo(hoverPosition(target), FLY_SPEED);
            tickHeadAttacks(target);
        } else {
            tickIdleDarkSeek();
        }
    }

    public boolean isDashing() {
        return this.f_19804_.m_135370_(DATA_DASHING);
    }

    private void setDashing(boolean value) {
        this.f_19804_.m_135381_(DATA_DASHING, value);
    }

    /**
     * Sets these two values before the inherited step on every call.
     */
    @Override
    public void m_8107_() {
        m_20242_(true);
        this.f_19789_ = 0.0f;
        super.m_8107_();
    }

    /**
     * Clears the stored velocity and moves by the given vector, so each call moves exactly this
     * far and nothing carries over between calls.
     */
    private void flyMove(Vec3 velocity) {
        m_20256_(Vec3.f_82478_);
        m_6478_(MoverType.SELF, velocity);
    }

    /**
     * Moves at most `speed` toward dest. With dest 0.3 away and speed 0.5 it lands exactly on
     * dest; 10 away it moves 0.5. Below 1e-4 it does not move.
     */
    private void steerTo(Vec3 dest, double speed) {
        Vec3 delta = dest.m_82546_(m_20182_());
        double dist = delta.m_82553_();
        if (dist < 1.0E-4)
            return;
        flyMove(dist <= speed ? delta : delta.m_82541_().m_82490_(speed));
    }

    /**
     * In phase one the orbit angle advances only when this is called, so the circling pauses while
     * a skill runs.
     */
    private Vec3 hoverPosition(LivingEntity target) {
        if (this.phaseTwo) {
            return new Vec3(
                    target.m_20185_(),
                    target.m_20186_() + HOVER_Y_PHASE2,
                    target.m_20189_());
        }
        this.orbitAngle += ORBIT_SPEED;
        double x = target.m_20185_() + Math.cos(this.orbitAngle) * HOVER_RADIUS_PHASE1;
        double z = target.m_20189_() + Math.sin(this.orbitAngle) * HOVER_RADIUS_PHASE1;
        return new Vec3(x, target.m_20186_() + HOVER_Y_PHASE1, z);
    }

    // ---- heads ------------------------------------------------------------

    private Vec3 headPosition(int index) {
        if (index <= 0) {
            return new Vec3(m_20185_(), m_20186_() + HEAD_HEIGHT, m_20189_());
        }
        // side heads sit on opposite sides of the body
        double angle = Math.toRadians(this.f_20883_ + 180.0f * (index - 1));
        return new Vec3(
                m_20185_() + Math.cos(angle) * HEAD_SIDE_OFFSET,
                m_20186_() + HEAD_HEIGHT - 0.8,
                m_20189_() + Math.sin(angle) * HEAD_SIDE_OFFSET);
    }

    /**
     * Head targets are refreshed every 20 steps. A head whose stored target has died falls back to
     * the main target, and only head 0 turns the look control.
     */
    private void tickHeadAttacks(LivingEntity main) {
        if (this.f_19797_ % 20 == 0) {
            refreshHeadTargets(main);
        }
        for (int i = 0; i < 3; i++) {
            if ((this.f_19797_ + i * FIRE_STAGGER) % FIRE_INTERVAL != 0)
                continue;
            LivingEntity t = headTargets[i] != null && headTargets[i].m_6084_() ? headTargets[i] : main;
            if (t == null)
                continue;
            shootSkull(headPosition(i), t.m_20182_().m_82520_(0.0, t.m_20206_() * 0.5, 0.0));
            if (i == 0)
                m_21563_().m_24960_(t, 30.0f, 30.0f);
        }
    }

    /**
     * Every head starts on the main target. The nearest other attackable entity within the
     * 48-block box takes head 1 and the second nearest takes head 2, so with one other entity
     * heads 0 and 2 stay on the main target.
     */
    private void refreshHeadTargets(LivingEntity main) {
        headTargets[0] = main;
        headTargets[1] = main;
        headTargets[2] = main;
        List<LivingEntity> others = this.m_9236_().m_6443_(LivingEntity.class, this.m_20191_().m_82400_(48.0),
                e -> isAttackable(e) && e != main);
        others.sort((a, b) -> Double.compare(m_20280_(a), m_20280_(b)));
        if (!others.isEmpty())
            headTargets[1] = others.get(0);
        if (others.size() > 1)
            headTargets[2] = others.get(1);
        updateHeadTargets(headTargets[0], headTargets[1], headTargets[2]);
    }

    private void updateHeadTargets(@Nullable LivingEntity h0, @Nullable LivingEntity h1, @Nullable LivingEntity h2) {
        // Id 0 is sent for an empty head, which is how the idle code clears all three.
        m_31454_(0, h0 == null ? 0 : h0.m_19879_());
        m_31454_(1, h1 == null ? 0 : h1.m_19879_());
        m_31454_(2, h2 == null ? 0 : h2.m_19879_());
    }

    private void shootSkull(Vec3 from, Vec3 to) {
        // every fifth skull, and every skull in the armor phase, is strong
        boolean strong = isArmorPhase() || Math.floorMod(this.shotCounter++, STRONG_SKULL_EVERY) == STRONG_SKULL_EVERY - 1;
        shootSkull(from, to, strong);
    }

    private void shootSkull(Vec3 from, Vec3 to, boolean strong) {
        Vec3 aim = to.m_82546_(from);
        // Nothing is fired when the source and aim point coincide.
        if (aim.m_82556_() < 1.0E-4)
            return;
        SolitudeWinterSkull skull = new SolitudeWinterSkull(this.m_9236_(), this, aim, strong);
        skull.m_6034_(from.f_82479_, from.f_82480_, from.f_82481_);
        this.m_9236_().m_7967_(skull);
        if (!this.m_20067_()) {
            // A strong skull plays at pitch 1.4, a normal one at 1.0.
            this.m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12558_, this.m_5720_(), 0.8f, strong ? 1.4f : 1.0f);
        }
    }

    // ---- skill: skull barrage ---------------------------------------------

    private void startBarrage() {
        barrageTicks = BARRAGE_DURATION;
        barrageShotTimer = BARRAGE_SHOT_INTERVAL;
        // The cooldown is set at start but only counts once the barrage and any other skill have
        // ended.
        barrageCooldown = BARRAGE_COOLDOWN;
        if (this.m_9236_() instanceof ServerLevel server) {
            server.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12554_, this.m_5720_(), 2.0f, 0.5f);
        }
    }

    private void tickBarrage() {
        barrageTicks--;
        // Body and head yaw follow the spun yaw, so the head positions used for firing turn with
        // it.
        m_146922_(m_146908_() + BARRAGE_SPIN);
        this.f_20883_ = m_146908_();
        this.f_20885_ = m_146908_();
        if (--barrageShotTimer <= 0) {
            barrageShotTimer = BARRAGE_SHOT_INTERVAL;
            for (int i = 0; i < 2; i++) {
                // Each volley has two skulls with random yaw within ±120° of the body and pitch
                // within ±30°, each from a random head, aimed at a point 32 blocks out.
                float yaw = m_146908_() + ((this.f_19796_.m_188501_() - 0.5f) * 240.0f);
                float pitch = (this.f_19796_.m_188501_() - 0.5f) * 60.0f;
                Vec3 dir = Vec3.m_82498_(pitch, yaw);
                Vec3 from = headPosition(this.f_19796_.m_188503_(3));
                shootSkull(from, from.m_82549_(dir.m_82490_(32.0)));
            }
        }
    }

    // ---- skill: supernova -------------------------------------------------

    private void startSupernovaCharge() {
        supernovaCharge = SUPERNOVA_CHARGE;
        supernovaCooldown = SUPERNOVA_COOLDOWN;
        if (this.m_9236_() instanceof ServerLevel server) {
            server.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12512_, this.m_5720_(), 2.0f, 0.8f);
        }
    }

    private void tickSupernovaCharge() {
        // Counts down before the server check, so the charge ends on time even where the rest of
        // the method is skipped.
        supernovaCharge--;
        if (!(this.m_9236_() instanceof ServerLevel server)) return;
        if (this.f_19797_ % 5 == 0) {
            onPhaseDodge();
        }
        double t = supernovaCharge / (double) SUPERNOVA_CHARGE;
        // The particle ring shrinks as the charge runs down: t = charge/120, so at 60 left the
        // radius is 2 + 6·0.5 = 5, and it nears 2 at the end.
        double gatherRadius = 2.0 + 6.0 * t;
        for (int i = 0; i < 12; i++) {
            double angle = this.f_19796_.m_188500_() * Math.PI * 2.0;
            double px = m_20185_() + Math.cos(angle) * gatherRadius;
            double pz = m_20189_() + Math.sin(angle) * gatherRadius;
            double py = m_20186_() + this.f_19796_.m_188500_() * 3.0;
            server.m_8767_(ParticleTypes.f_123760_, px, py, pz, 1, 0.0, 0.0, 0.0, 0.0);
            if (i % 3 == 0) {
                server.m_8767_(ParticleTypes.f_123771_, px, py, pz, 1, 0.0, 0.0, 0.0, 0.0);
            }
        }
        // The pull skips only the boss and players for whom m_7500_ or m_5833_ is true, so void
        // creatures are pulled as well.
        for (LivingEntity e : server.m_6443_(LivingEntity.class, this.m_20191_().m_82400_(SUPERNOVA_PULL_RADIUS), LivingEntity::m_6084_)) {
            if (e == this || e instanceof Player p && (p.m_7500_() || p.m_5833_()))
                continue;
            Vec3 pull = m_20182_().m_82520_(0.0, 1.0, 0.0).m_82546_(e.m_20182_());
            if (pull.m_82556_() < 1.0E-4)
                continue;
            // Each entity gets a 0.09 step toward the point one block above the boss. The downward
            // part is capped at −0.05 so the pull mostly drags sideways and up.
            pull = pull.m_82541_().m_82490_(0.09);
            e.m_5997_(pull.f_82479_, Math.max(pull.f_82480_, -0.05), pull.f_82481_);
            e.f_19864_ = true;
        }
        if (supernovaCharge <= 0) {
            supernovaExplode();
        }
    }

    /**
     * Also run once from m_6667_. Zeroing the charge first ends the charge's invulnerability even
     * when called early.
     */
    private void supernovaExplode() {
        supernovaCharge = 0;
        if (!(this.m_9236_() instanceof ServerLevel server))
            return;
        double x = m_20185_(), y = m_20186_() + m_20206_() * 0.5, z = m_20189_();
        VoidExplosion.breakBlocks(server, x, y, z, SUPERNOVA_BLOCK_POWER, 0.8f);
        for (LivingEntity e : server.m_6443_(LivingEntity.class, this.m_20191_().m_82400_(SUPERNOVA_RADIUS), LivingEntity::m_6084_)) {
            if (e == this || VoidCreature.isVoid(e))
                continue;
            if (e instanceof Player p && (p.m_7500_() || p.m_5833_()))
                continue;
            // The query box is wider than the blast, so true distance from the mid-height centre
            // filters again. At 14 blocks the falloff floor of 0.15 gives 22.5 damage.
            double dist = Math.sqrt(e.m_20275_(x, y, z));
            if (dist > SUPERNOVA_RADIUS)
                continue;
            float falloff = Math.max(0.15f, 1.0f - (float) (dist / SUPERNOVA_RADIUS));
            float damage = SUPERNOVA_DAMAGE * falloff * VoidTier.lightAttackMultiplier(this);
            float pierce = SUPERNOVA_TRUE_DAMAGE * falloff * VoidTier.lightAttackMultiplier(this);
            float before = e.m_21223_();
            // f_19802_ is cleared on the victim before the hit, and the true damage follows the
            // normal hit.
            e.f_19802_ = 0;
            e.m_6469_(m_269291_().m_269333_(this), damage);
            TrueDamageEntry.applyFrom(this, e, pierce);
            // Both debuffs last 400 steps. DARKNESS_EMBRACE gets amplifier 4 and the infection
            // gets level 5.
            e.m_7292_(new MobEffectInstance(ModEffects.DARKNESS_EMBRACE.get(), SUPERNOVA_DEBUFF_TICKS, 4, false, true, true));
            VoidInfection.apply(e, 5, SUPERNOVA_DEBUFF_TICKS);
            if (before > 0.0f && e.m_21223_() <= 0.0f) {
                onKillCredit();
            }
        }
        VoidExplosion.spawnBigExplosionFx(server, x, y, z);
        server.m_6263_(null, x, y, z, SoundEvents.f_12563_, this.m_5720_(), 2.0f, 0.7f);
    }

    // ---- skill: dash (phase two) ------------------------------------------

    private void startDashWindup() {
        // Charges stay at zero through the windup and are filled only when it ends.
        dashWindup = DASH_WINDUP;
        dashCharges = 0;
    }

    /**
     * Three stages run in turn: windup, flight and pause. When the windup ends the first dash is
     * launched in the same call, and each pause launches the next dash, re-aimed at the target's
     * current position.
     */
    private void tickDash(@Nullable LivingEntity target) {
        if (dashWindup > 0) {
            dashWindup--;
            // Windup particles appear over the centre head every fourth step as a warning.
            if (this.m_9236_() instanceof ServerLevel server && this.f_19797_ % 4 == 0) {
                Vec3 hp = headPosition(0);
                server.m_8767_(ParticleTypes.f_123744_, hp.f_82479_, hp.f_82480_ + 0.4, hp.f_82481_, 2, 0.15, 0.15, 0.15, 0.01);
            }
            if (dashWindup == 0) {
                dashCharges = DASH_COUNT;
                beginDash(target);
            }
            return;
        }
        if (dashTicksLeft > 0) {
            dashTicksLeft--;
            if (dashDir != null)
                flyMove(dashDir.m_82490_(DASH_SPEED));
            if (this.phaseTwo && dashTicksLeft > 0 && dashTicksLeft % PERP_SHOT_INTERVAL == 0) {
                shootPerpendicularSkulls();
            }
            if (this.m_9236_() instanceof ServerLevel server) {
                server.m_8767_(ParticleTypes.f_123760_, m_20185_(), m_20186_() + 1.5, m_20189_(), 8, 0.6, 1.2, 0.6, 0.08);
                if (this.f_19797_ % 2 == 0) {
                    server.m_8767_(ParticleTypes.f_235898_, m_20185_(), m_20186_() + 1.0, m_20189_(), 2, 0.5, 1.0, 0.5, 0.02);
                }
            }
            // A finished dash either waits DASH_GAP calls for the next one or, with no charges
            // left, starts the 300-call cooldown.
            if (dashTicksLeft == 0) {
                if (dashCharges > 0) {
                    dashPause = DASH_GAP;
                    setDashing(false);
                } else {
                    dashCooldown = DASH_COOLDOWN;
                    setDashing(false);
                }
            }
            return;
        }
        if (dashPause > 0) {
            dashPause--;
            if (dashPause == 0)
                beginDash(target);
        }
    }

    /**
     * A missing or dead target ends the whole sequence and still applies the cooldown. Otherwise
     * the dash aims at the target's mid-height, using the look vector when the boss is already at
     * that point.
     */
    private void beginDash(@Nullable LivingEntity target) {
        if (target == null || !target.m_6084_()) {
            dashCharges = 0;
            dashCooldown = DASH_COOLDOWN;
            setDashing(false);
            return;
        }
        dashCharges--;
        Vec3 aim = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.5, 0.0).m_82546_(m_20182_());
        dashDir = aim.m_82556_() < 1.0E-4 ? m_20154_() : aim.m_82541_();
        dashTicksLeft = DASH_TICKS;
        setDashing(true);
    }

    /**
     * The dash direction is flattened to the horizontal plane and turned 90°: heading east (1,0,0)
     * gives left (0,0,1) and right (0,0,−1). Both skulls are forced strong and aimed 40 blocks
     * out.
     */
    private void shootPerpendicularSkulls() {
        Vec3 dir = this.dashDir != null ? this.dashDir : m_20154_();
        Vec3 flat = new Vec3(dir.f_82479_, 0.0, dir.f_82481_);
        if (flat.m_82556_() < 1.0E-4) {
            Vec3 look = m_20154_();
            flat = new Vec3(look.f_82479_, 0.0, look.f_82481_);
            if (flat.m_82556_() < 1.0E-4)
                return;
        }
        flat = flat.m_82541_();
        Vec3 left = new Vec3(-flat.f_82481_, 0.0, flat.f_82479_);
        Vec3 right = left.m_82490_(-1.0);
        Vec3 from = headPosition(0);
        shootSkull(from, from.m_82549_(left.m_82490_(40.0)), true);
        shootSkull(from, from.m_82549_(right.m_82490_(40.0)), true);
    }

    // ---- void contact + crush --------------------------------------------

    private void updateContactDamage() {
        boolean dashing = isDashing();
        float physical = dashing ? CONTACT_DASH_DAMAGE : CONTACT_DAMAGE;
        float pierce = dashing ? CONTACT_DASH_TRUE_DAMAGE : CONTACT_TRUE_DAMAGE;
        for (LivingEntity e : this.m_9236_().m_6443_(LivingEntity.class, this.m_20191_().m_82400_(0.15), this::isAttackable)) {
            float before = e.m_21223_();
            e.f_19802_ = 0;
            e.m_6469_(m_269291_().m_269333_(this), physical * VoidTier.lightAttackMultiplier(this));
            TrueDamageEntry.applyFrom(this, e, pierce * VoidTier.lightAttackMultiplier(this));
            double dx = e.m_20185_() - m_20185_();
            double dz = e.m_20189_() - m_20189_();
            // When the victim is centred on the boss horizontally, random Gaussian components are
            // used for the direction.
            if (dx * dx + dz * dz < 1.0E-4) {
                dx = this.f_19796_.m_188583_();
                dz = this.f_19796_.m_188583_();
            }
            e.m_147240_(0.6, -dx, -dz);
            if (this.f_19796_.m_188501_() < CONTACT_INFECTION_CHANCE) {
                VoidInfection.apply(e, 3, CONTACT_INFECTION_TICKS);
            }
            if (before > 0.0f && e.m_21223_() <= 0.0f) {
                onKillCredit();
            }
        }
    }

    /**
     * While the rule read through f_46132_ is off, all counts are dropped so none resume later.
     * Otherwise each solid, breakable block in the box grown by 0.3 gains one count per call and
     * is crushed on reaching the threshold: five consecutive calls normally, or one while dashing.
     */
    private void updateBlockCrush() {
        if (!this.m_9236_().m_46469_().m_46207_(GameRules.f_46132_)) {
            crushContacts.clear();
            return;
        }
        if (!(this.m_9236_() instanceof ServerLevel server))
            return;
        int required = isDashing() ? CRUSH_DASH_TICKS : CRUSH_TICKS;
        AABB box = this.m_20191_().m_82400_(0.3);
        BlockPos min = BlockPos.m_274561_(box.f_82288_, box.f_82289_, box.f_82290_);
        BlockPos max = BlockPos.m_274561_(box.f_82291_, box.f_82292_, box.f_82293_);
        List<BlockPos> touching = new ArrayList<>();
        for (BlockPos pos : BlockPos.m_121940_(min, max)) {
            BlockState state = server.m_8055_(pos);
            // Positions for which m_60795_ holds are skipped.
            if (state.m_60795_())
                continue;
            float hardness = state.m_60800_(server, pos);
            if (hardness < 0.0f || hardness >= CRUSH_MAX_HARDNESS)
                continue;
            BlockPos key = pos.m_7949_();
            touching.add(key);
            int ticks = crushContacts.merge(key, 1, Integer::sum);
            if (ticks >= required) {
                VoidExplosion.crushBlock(server, key);
                crushContacts.remove(key);
            }
        }
        // Clears counts for blocks not touched this call, so contact must be unbroken to reach the
        // threshold.
        crushContacts.keySet().removeIf(p -> !touching.contains(p));
    }

    // ---- idle: dark seek --------------------------------------------------

    private void tickIdleDarkSeek() {
        if (wanderTarget == null || wanderTimer <= 0 || m_20275_(wanderTarget.f_82479_, wanderTarget.f_82480_, wanderTarget.f_82481_) < WANDER_ARRIVE * WANDER_ARRIVE) {
            wanderTarget = pickWanderTarget();
            wanderAlt = WANDER_ALT_MIN + this.f_19796_.m_188500_() * (WANDER_ALT_MAX - WANDER_ALT_MIN);
            wanderTimer = 160 + this.f_19796_.m_188503_(120);
        }
        wanderTimer--;
        double groundTop = surfaceTopY(m_20185_(), m_20189_());
        // Climbing out takes priority over travel. While too low the boss only rises, to surface
        // top + 4.5.
        if (m_20186_() < groundTop + SURFACE_RESCUE_GAP) {
            steerTo(new Vec3(m_20185_(), groundTop + WANDER_ALT_MIN + 0.5, m_20189_()), RESCUE_LIFT_SPEED);
        } else if (wanderTarget == null) {
            steerTo(new Vec3(m_20185_(), groundTop + wanderAlt, m_20189_()), FLY_SPEED * 0.5);
        } else {
            steerTo(new Vec3(wanderTarget.f_82479_, groundTop + wanderAlt, wanderTarget.f_82481_), FLY_SPEED * 0.7);
        }
        // Keeps the heads cleared while idle, in case a target was dropped between refreshes.
        if (this.f_19797_ % 20 == 0)
            updateHeadTargets(null, null, null);
        if (--lightShotCooldown <= 0) {
            lightShotCooldown = LIGHT_SHOT_INTERVAL;
            BlockPos lit = findLitBlock();
            if (lit != null) {
                shootSkull(headPosition(0), Vec3.m_82512_(lit));
            }
        }
    }

    /**
     * Tries up to eight random points 12–30 blocks away and skips any column where m_46805_ is
     * false. After eight failures it returns null, and the idle code then only holds height.
     */
    @Nullable
    private Vec3 pickWanderTarget() {
        for (int attempt = 0; attempt < 8; attempt++) {
            double angle = this.f_19796_.m_188500_() * Math.PI * 2.0;
            double dist = WANDER_MIN_RANGE + this.f_19796_.m_188500_() * (WANDER_MAX_RANGE - WANDER_MIN_RANGE);
            double x = m_20185_() + Math.cos(angle) * dist;
            double z = m_20189_() + Math.sin(angle) * dist;
            if (!this.m_9236_().m_46805_(BlockPos.m_274561_(x, m_20186_(), z)))
                continue;
            return new Vec3(x, surfaceTopY(x, z) + wanderAlt, z);
        }
        return null;
    }

    /**
     * Runs only on the server. It lifts 0.45 per call while the boss is less than 1 block above
     * the surface top.
     */
    private void novaAltitudeGuard() {
        if (this.m_9236_().f_46443_)
            return;
        double groundTop = surfaceTopY(m_20185_(), m_20189_());
        if (m_20186_() < groundTop + NOVA_MIN_GAP) {
            flyMove(new Vec3(0.0, NOVA_LIFT_SPEED, 0.0));
        }
    }

    /**
     * Where m_46805_ is false it returns the boss's own Y. The idle check then sees the boss as
     * less than 1.5 above the surface and climbs.
     */
    private double surfaceTopY(double x, double z) {
        BlockPos pos = BlockPos.m_274561_(x, m_20186_(), z);
        if (!this.m_9236_().m_46805_(pos))
            return m_20186_();
        BlockPos top = this.m_9236_().m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos);
        return top.m_123342_() + 1.0;
    }

    /**
     * Samples 48 random positions in a 33×9×33 box around the boss and keeps the brightest one
     * whose light is above 11, so only 12 or more counts. Ties keep the earlier sample, and it
     * returns null when none qualify.
     */
    private BlockPos findLitBlock() {
        BlockPos origin = m_20183_();
        BlockPos best = null;
        int bestLight = 11;
        for (int i = 0; i < 48; i++) {
            int dx = this.f_19796_.m_188503_(LIGHT_BLOCK_SCAN_RADIUS * 2 + 1) - LIGHT_BLOCK_SCAN_RADIUS;
            int dy = this.f_19796_.m_188503_(9) - 4;
            int dz = this.f_19796_.m_188503_(LIGHT_BLOCK_SCAN_RADIUS * 2 + 1) - LIGHT_BLOCK_SCAN_RADIUS;
            BlockPos pos = origin.m_7918_(dx, dy, dz);
            if (!this.m_9236_().m_46805_(pos) || this.m_9236_().m_8055_(pos).m_60795_())
                continue;
            int light = this.m_9236_().m_46803_(pos);
            if (light > bestLight) {
                bestLight = light;
                best = pos;
            }
        }
        return best;
    }

    // ---- dark roar --------------------------------------------------------

    @Override
    public void afterDarkRoar(LivingEntity source, List<LivingEntity> affected) {
        for (LivingEntity e : affected) {
            if (VoidCreature.isVoid(e))
                continue;
            if (e instanceof Player p && (p.m_7500_() || p.m_5833_()))
                continue;
            if (e.m_20280_(this) > ROAR_BONUS_RADIUS * ROAR_BONUS_RADIUS)
                continue;
            int light = VoidTier.ambientLight(e);
            float damage = e.m_21233_() * 0.04f * (15 - light);
            if (damage > 0.01f) {
                TrueDamageEntry.applyFrom(this, e, damage);
            }
        }
    }

    // ---- defenses ---------------------------------------------------------

    /**
     * In the armor phase, projectiles other than holy grenades are deflected
     * instead of dealing damage.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Only projectiles are deflected. Melee and sources with no direct projectile go to the
        // inherited handler even in the armor phase, and the check runs only on the server.
        if (isArmorPhase() && !this.m_9236_().f_46443_) {
            Entity direct = source.m_7640_();
            if (direct instanceof Projectile projectile
                    && !(direct instanceof HolyGrenadeEntity)) {
                deflectProjectile(projectile);
                // Returning false before the inherited call means the deflected hit deals no
                // damage at all.
                return false;
            }
        }
        return super.m_6469_(source, amount);
    }

    /** Reverses the projectile's flight and takes ownership of it. */
    private void deflectProjectile(Projectile projectile) {
        Vec3 velocity = projectile.m_20184_();
        // A projectile at rest takes its direction from the offset between it and the boss
        // instead.
        if (velocity.m_82556_() < 1.0e-6) {
            velocity = projectile.m_20182_().m_82546_(m_20182_());
        }
        // Normalising before scaling makes the new speed always 0.9, whatever the old speed was: a
        // projectile at 3.0 leaves at 0.9.
        projectile.m_20256_(velocity.m_82541_().m_82490_(-0.9)); // some speed lost
        // The boss becomes the owner, so later hits from the projectile count as its own.
        projectile.m_5602_(this);
        projectile.f_19812_ = true;
        if (this.m_9236_() instanceof ServerLevel server) {
            server.m_8767_(ParticleTypes.f_123771_, projectile.m_20185_(), projectile.m_20186_(), projectile.m_20189_(),
                    10, 0.2, 0.2, 0.2, 0.01);
        }
    }

    @Override
    public boolean m_7301_(MobEffectInstance instance) {
        MobEffect effect = instance.m_19544_();
        // Void infection is always refused. Effects on the ModEffectEvents allow list are always
        // accepted, and any other effect gets the inherited answer.
        if (effect == ModEffects.VOID_INFECTION.get())
            return false;
        if (ModEffectEvents.isAllowedEffect(effect))
            return true;
        return super.m_7301_(instance);
    }

    @Override
    public void m_6667_(DamageSource source) {
        // The explosion uses the boss's position at death and runs before the inherited death
        // handling, once per instance.
        if (!this.m_9236_().f_46443_ && !deathNovaDone) {
            deathNovaDone = true;
            supernovaExplode();
        }
        super.m_6667_(source);
    }

    @Override
    public MobType m_6336_() {
        return MobType.f_21641_;
    }

    /**
     * Left empty, so this call has no effect on the boss; the contact code calls the same method
     * on its victims with strength 0.6.
     */
    @Override
    public void m_147240_(double strength, double x, double z) {
    }

    public boolean m_6094_() {
        return false;
    }
}
