package com.weldelio.entity;

import com.weldelio.combat.DarkRoar;
import com.weldelio.combat.EonKill;
import com.weldelio.combat.VoidBlockBreakAW;
import com.weldelio.combat.VoidBlockBreaker;
import com.weldelio.combat.VoidCreature;
import com.weldelio.combat.VoidPassThrough;
import com.weldelio.combat.VoidTier;
import com.weldelio.util.vx.TrueDamageEntry;
import com.weldelio.world.VoidTerraform;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Abyssal Walker — a giant hulking void brute.
 *
 * Behavior:
 *   • Keeps a target, periodically performs a ritual roar, and when the target is within
 *     20 blocks it PREPS, then leaps at it and crashes down in an explosion with a ground wave.
 *   • Self-destructs (big explosion) when the target is within 12 blocks and the skill is ready.
 *   • Lethal damage starts a death burst instead of an immediate death.
 *   • Explosions heal it instead of hurting it; lightning charges it (bigger explosions).
 */
public class AbyssalWalker extends Monster implements GeoEntity, VoidCreature, VoidBlockBreaker {

    public static final String EONM431AW = "EONM431AW";
    // State-driven animation via the synced state value.
    public static final RawAnimation ANIM_IDLE = RawAnimation.begin().thenLoop("idle");
    public static final RawAnimation ANIM_RUN  = RawAnimation.begin().thenLoop("run");
    public static final RawAnimation ANIM_JUMP_PREP  = RawAnimation.begin().thenPlay("jump_prep");
    public static final RawAnimation ANIM_JUMP       = RawAnimation.begin().thenPlay("jump");
    public static final RawAnimation ANIM_LAND       = RawAnimation.begin().thenPlay("land");
    public static final RawAnimation ANIM_SELF_DESTRUCT = RawAnimation.begin().thenPlay("self_destruct");
    public static final RawAnimation ANIM_DEATH_BURST   = RawAnimation.begin().thenPlay("death_burst");

    private static final EntityDataAccessor<Integer> DATA_PHASE_AW =
        SynchedEntityData.m_135353_(AbyssalWalker.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_STATE_AW =
        SynchedEntityData.m_135353_(AbyssalWalker.class, EntityDataSerializers.f_135028_);
    // "charged" flag — set when struck by lightning. Synced to the client.
    private static final EntityDataAccessor<Boolean> DATA_CHARGED =
        SynchedEntityData.m_135353_(AbyssalWalker.class, EntityDataSerializers.f_135035_);

    // Origin of the current ground wave.
    private double waveX = 0, waveY = 0, waveZ = 0;
    // Delayed jump launch: ticks left and the velocity to apply.
    private int launchDelay = 0;
    private double pvx = 0, pvy = 0, pvz = 0;

    // Base height and yaw pinned at the start of SELF/DEATH.
    private double selfBaseY = 0;
    private float  lockYaw   = 0;
    private long  roarSnd = 0L;

    private final AnimatableInstanceCache animCache = GeckoLibUtil.createInstanceCache(this);

    private int phaseInvulnTicks = 0;

    private int aiTick = 0;
    /** Ticks left while the core is disabled after being hit. */
    private int coreDisabledTicks = 0;
    /** Cooldown between core presence checks. */
    private int eonCoreCd = 0;

    /** Non-player entities hit by the death burst: [lowest health seen, ticks left]. */
    private static final java.util.Map<java.util.UUID, float[]> NOHEAL = new java.util.concurrent.ConcurrentHashMap<>();

    public static boolean isNoHeal(net.minecraft.world.entity.LivingEntity le) {
        // Any exception is logged and treated as not marked.
        try { return le != null && NOHEAL.containsKey(le.m_20148_()); } catch (Exception ig) { com.weldelio.util.EonLog.swallow("AbyssalWalker#2", ig); return false;} }

    private boolean everAirborne = false;      // crash must not fire before the jump actually leaves the ground
    private boolean selfBoomed = false;
    // Set once the death burst has run; until then lethal damage is held off at 1 hp.
    private boolean deathBoomDone = false;

    // Players take 1/3 of the damage during the death burst and 1/2 from other explosions.
    private boolean eonDeathBurstActive = false;
    private boolean eonCorePierce = false;
    private float blastScale(net.minecraft.world.entity.LivingEntity le) {
        if (!(le instanceof net.minecraft.world.entity.player.Player)) return 1.0F;
        // Non-players always take full damage. For example, an 80-damage blast hits a player for
        // 40, or 26.7 during the death burst.
        return eonDeathBurstActive ? (1f/3f) : 0.5f;
    }

    // Cooldowns (ticks)
    private int roarCd = 200;

    private int healCd = 0;

    private int selfCd = 0;
    private final java.util.List<Object[]> roarFuses = new java.util.ArrayList<>(); // [LivingEntity, ticksLeft] — ritual roar fuses

    public static final int ST_IDLE = 0, ST_PREP = 1, ST_JUMP = 2, ST_LAND = 3, ST_SELF = 4, ST_DEATH = 5;
    private int eonState = 0;          // server AI state
    private int eonStateTicks = 0;     // ticks elapsed in the current state
    private int jumpCd = 0;     // cooldown between jumps
    private int counterCd = 0;  // counter-explosion cooldown

    // Counter-explosion trigger vars (server AI).
    private int  hitWindowTicks = 0; private int hitCount = 0; private float hitDamage = 0f;

    // Ground wave state.
    private int waveTicks = 0; private double waveRadius = 0; private float wavePhys = 0, waveTrue = 0;
    // Block terraforming.
    private static final int CARVE_INTERVAL = 6;        // every N ticks
    private static final float CARVE_HARDNESS = 8.0F;
    private static final float PASS_HARDNESS  = 10.0F;  // hardness limit while jumping

    public AbyssalWalker(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        // XP reward
        this.f_21364_ = 40;
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.0, false));
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 24.0F));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        // Targets all living entities except void creatures and creative/spectator players.
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10,
            false, true, le -> le != null && !(le instanceof VoidCreature)
                && !(le instanceof Player p && (p.m_7500_() || p.m_5833_()))));
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
            .m_22268_(Attributes.f_22276_, 130.0)
            .m_22268_(Attributes.f_22284_, 12.0)
            .m_22268_(Attributes.f_22281_, 0.0)
            .m_22268_(Attributes.f_22279_, 0.4)
            .m_22268_(Attributes.f_22278_, 1.0)   // full knockback resistance
            .m_22268_(Attributes.f_22277_, 72.0)
            .m_22268_(ForgeMod.STEP_HEIGHT_ADDITION.get(), 3.0);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_STATE_AW, 0);
        this.f_19804_.m_135372_(DATA_PHASE_AW, 0);
        this.f_19804_.m_135372_(DATA_CHARGED, false);
    }

    // ──────────── VoidCreature API ────────────

    @Override public VoidTier getVoidTier() { return VoidTier.MATURE; }

    @Override public int getPhaseInvulnTicksRemaining() { return f_19804_.m_135370_(DATA_PHASE_AW); }
    @Override public void setPhaseInvulnTicksRemaining(int ticks) { f_19804_.m_135381_(DATA_PHASE_AW, ticks); }

    public boolean isCharged() { return f_19804_.m_135370_(DATA_CHARGED); }
    public void setCharged(boolean v) { f_19804_.m_135381_(DATA_CHARGED, v); }

    // ──────────── Hitbox ────────────

    @Override
    public net.minecraft.world.entity.EntityDimensions m_6972_(net.minecraft.world.entity.Pose pose) {
        // Hitbox 1.2 × 2.8 scaled. The eye height below stays 2.45 at any scale.
        return net.minecraft.world.entity.EntityDimensions.m_20395_(1.20F, 2.80F)
            .m_20388_(this.m_6134_());
    }
    @Override protected float m_6431_(net.minecraft.world.entity.Pose pose,
                                      net.minecraft.world.entity.EntityDimensions dims) {
        return 2.45F;
    }

    @Override public boolean m_6040_() { return true; }
    @Override public boolean m_6063_() { return false; }
    @Override public boolean m_6067_() { return false; }

    // No fall damage from any height.
    @Override public boolean m_142535_(float distance, float multiplier, net.minecraft.world.damagesource.DamageSource source) { return false; }
    @Override protected void m_7840_(double y, boolean onGround,
                                     net.minecraft.world.level.block.state.BlockState state,
                                     net.minecraft.core.BlockPos pos) {}

    @Override public int m_8132_() { return 35; }
    @Override public int m_8085_() { return 60; }

    // ──────────── Sound ────────────

    @Override protected SoundEvent m_7975_(DamageSource src) { return SoundEvents.f_11836_; }
    @Override protected SoundEvent m_5592_()                 { return SoundEvents.f_11835_; }
    @Override protected void m_7355_(BlockPos pos, BlockState state) {
        this.m_5496_(SoundEvents.f_12361_, 0.15F, 1.0F);
    }

    // ──────────── Block breaking ────────────

    @Override
    public void tryBreakBlock(BlockPos pos) {
        if (m_9236_().m_5776_()) return;
        VoidBlockBreakAW.carve(this, pos, 8.0F);
    }

    /** Carves blocks along the jump path with the higher hardness limit. */
    public void carveAlongJump(BlockPos pos) {
        if (m_9236_().m_5776_()) return;
        VoidBlockBreakAW.carve(this, pos, PASS_HARDNESS);
    }

    // ──────────── AI tick ────────────

    @Override
    public void m_8107_() {
        // Until the death burst has run, these death and hurt counters and the flag are forced
        // back to their idle values every tick, so a death sequence started elsewhere cannot
        // advance.
        if (!deathBoomDone) { f_20919_ = 0; f_20916_ = 0; f_20917_ = 0; f_20890_ = false; }
        // SELF/DEATH: hold in place and rise slowly.
        if (!m_9236_().m_5776_() && (this.eonState == ST_SELF || this.eonState == ST_DEATH)) {
            this.m_21573_().m_26573_();
            this.m_20334_(0, 0, 0);
            // eonSetState resets the counter to 0 and eonTickSkills advances it later in the same
            // tick, so this check sees 0 or 1 only at state entry, before any rise.
            if (this.eonStateTicks <= 1) {
                // pin the base height and yaw once at state entry
                selfBaseY = m_20186_(); lockYaw = m_146908_();
            }
            // The durations match the state lengths in eonTickSkills: DEATH bursts at tick 60 and
            // SELF returns to idle at tick 62. For example, SELF at tick 31 gives prog 0.5, a rise
            // of 0.75 blocks.
            double total = (this.eonState == ST_DEATH) ? 60.0 : 62.0;
            // rise up to 1.5 blocks over the state's duration
            double prog537 = Math.min(1.0, this.eonStateTicks / total);
            double ny = selfBaseY + 1.5 * prog537;
            m_6034_(m_20185_(), ny, m_20189_());
            m_146922_(lockYaw);
            f_20883_ = lockYaw; f_20885_ = lockYaw;
        }
        // Velocity is zeroed and position set before the base tick, so the base movement step does
        // not move the Walker this tick.
        super.m_8107_();
        tickPhaseInvuln();
        eonTickSkills();
        eonTickRoarFuses();
        if (!m_9236_().m_5776_()) {
            aiTick++;
            if (coreDisabledTicks > 0) coreDisabledTicks--;
            eonEnsureCore();   // re-spawn a missing core
            if (healCd > 0) healCd--;
            if (selfCd > 0) selfCd--;
            if (aiTick % 6 == 0) {
                tryBreakBlock(m_20183_());
            }
        }
    }

    // ──────────── Animation ────────────

    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return animCache; }


    @Override
    public void registerControllers(software.bernie.geckolib.core.animation.AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new software.bernie.geckolib.core.animation.AnimationController<>(this, "main", 3, this::predicate));
    }

    private PlayState predicate(software.bernie.geckolib.core.animation.AnimationState<AbyssalWalker> state) {
        // The client renders from the synced state. The server field is not visible there.
        switch (this.f_19804_.m_135370_(DATA_STATE_AW)) {
            case ST_PREP:
                state.getController().setAnimation(ANIM_JUMP_PREP); return PlayState.CONTINUE;
            case ST_JUMP:
                state.getController().setAnimation(ANIM_JUMP); return PlayState.CONTINUE;
            case ST_LAND:
                state.getController().setAnimation(ANIM_LAND); return PlayState.CONTINUE;
            case ST_SELF:
                state.getController().setAnimation(ANIM_SELF_DESTRUCT); return PlayState.CONTINUE;
            case ST_DEATH:
                state.getController().setAnimation(ANIM_DEATH_BURST); return PlayState.CONTINUE;
            default:
                // run/idle chosen by horizontal velocity
                if (m_20184_().m_165925_() > 1.0E-4) { state.getController().setAnimation(ANIM_RUN); return PlayState.CONTINUE; }
                state.getController().setAnimation(ANIM_IDLE); return PlayState.CONTINUE;
        }
    }

    // ──────────── Death, core and explosion handling ────────────
    @Override
    public void m_6667_(DamageSource src) {
        // Until the death burst has run, dying starts ST_DEATH and keeps the Walker at 1 hp.
        if (!m_9236_().m_5776_() && !deathBoomDone) {
            // Lethal damage that reaches here before the burst re-enters ST_DEATH only if not
            // already in it, so the 60-tick countdown is not restarted.
            if (eonState != ST_DEATH) eonSetState(ST_DEATH);
            m_21153_(1.0F);
            f_20919_ = 0; f_20916_ = 0;
            return;
        }
        super.m_6667_(src);
    }

    /** Called by {@link AbyssalWalkerCore} when the core is hit.
     *  Disables the core for a while, passes the damage to the body and adds true damage. */
    public void onCoreHit(float amount, AbyssalWalkerCore core) {
        if (m_9236_().m_5776_()) return;
        // 80 ticks = 4 s. During this window explosion healing and the counter-explosion are both
        // suppressed.
        coreDisabledTicks = 80;
        setPhaseInvulnTicksRemaining(0);          // no dodge during the disabled window
        // the core hit skips the phase dodge
        eonCorePierce = true;
        // The finally block clears the pierce flag even if the damage call throws, so later hits
        // can still be dodged.
        try { this.m_6469_(this.m_269291_().m_269264_(), amount); }
        finally { eonCorePierce = false; }
        // For example, a 50-damage core hit adds 10 through TrueDamageEntry.
        TrueDamageEntry.apply(this, amount * 0.20f);
        m_9236_().m_5594_(null, m_20183_(), SoundEvents.f_11913_, m_5720_(), 1.0F, 1.6F);
        if (m_9236_() instanceof ServerLevel sl)
            sl.m_8767_(ParticleTypes.f_123813_, m_20185_(), m_20186_() + m_20206_() * 0.55, m_20189_(),
                3, 0.2, 0.2, 0.2, 0.0);
    }

    /** True while the core is disabled after a hit. */
    public boolean isCoreDisabled() { return coreDisabledTicks > 0; }

    /** True if the entity is a player blocking with a shield, or using an item that can shield-block. */
    public static boolean eonShieldBlocked(net.minecraft.world.entity.LivingEntity le) {
        try {
            if (!(le instanceof net.minecraft.world.entity.player.Player p)) return false;
            if (p.m_21254_()) return true;
            return p.m_6117_() && p.m_21211_().canPerformAction(net.minecraftforge.common.ToolActions.SHIELD_BLOCK);
        } catch (Exception ignored) { com.weldelio.util.EonLog.swallow("AbyssalWalker#1", ignored); return false; }
    }

    /**
     * If the entity blocks with a shield, the shield takes durability damage instead of the
     * entity and true is returned.
     */
    public static boolean eonShieldAbsorb(net.minecraft.world.entity.LivingEntity le, float phys, float tru) {
        if (!eonShieldBlocked(le)) return false;
        // durability cost: phys / 4 + true damage, at least 1
        net.minecraft.world.entity.player.Player p = (net.minecraft.world.entity.player.Player) le;
        // The durability callback breaks the item in whichever hand is in use.
        net.minecraft.world.entity.EquipmentSlot slot = p.m_7655_() == net.minecraft.world.InteractionHand.MAIN_HAND
            ? net.minecraft.world.entity.EquipmentSlot.MAINHAND : net.minecraft.world.entity.EquipmentSlot.OFFHAND;
        net.minecraft.world.item.ItemStack shield = p.m_21211_();
        if (!shield.m_41619_()) {
            // For example, phys 80 and tru 25 cost 80/4 + 25 = 45 durability. Zero or negative
            // inputs still cost 1.
            int dur = Math.max(1, Math.round(Math.max(0f, phys) / 4f + Math.max(0f, tru)));
            shield.m_41622_(dur, p, pl -> pl.m_21166_(slot));
        }
        return true;
    }

    @Override
    public boolean m_6673_(DamageSource src) {
        // Immune to explosion damage.
        if (src.m_269533_(DamageTypeTags.f_268415_)) return true;
        return super.m_6673_(src);
    }

    /** Heals 8 HP from an explosion unless the core is disabled. */
    public void healFromExplosion() {
        if (isCoreDisabled()) return;
        float max = this.m_21233_();
        float h = this.m_21223_();
        // Capped at max health. For example, 125/130 heals to 130, not 133.
        if (h < max) this.m_21153_(Math.min(max, h + 8.0F));
    }

    @Override
    public void m_8038_(ServerLevel level, LightningBolt bolt) {
        // Lightning charges the Walker permanently.
        if (!isCharged()) setCharged(true);
        super.m_8038_(level, bolt);
    }

    /** Explosion damage multiplier from charge: charged ×1.8 else ×1.0. */
    public float chargeMul() { return isCharged() ? 1.8f : 1.0f; }
    /** Light weakens explosions: ambient 0 → ×1.0, 15 → ×0.55, never below ×0.4. */
    public float lightMul() {
        // Any failure reading the light falls back to full strength (×1.0). The 0.4 floor is
        // reached only at light 20 or more.
        try { int l = VoidTier.ambientLight(this); float m = 1f - l*0.03f; return m < 0.4f ? 0.4f : m; }
        catch (Throwable ignored) { return 1.0f; }
    }
    /** Combined scale = charge × light. */
    public float explosionScale() { return chargeMul() * lightMul(); }

    /** Once per second, spawns a core if none is within 6 blocks. */
    private void eonEnsureCore() {
        // Runs the search once every 20 ticks. The other ticks only count down.
        if (eonCoreCd > 0) { eonCoreCd--; return; }
        eonCoreCd = 20;
        if (!m_9236_().m_45976_(AbyssalWalkerCore.class,
                m_20191_().m_82400_(6.0)).isEmpty()) return;
        spawnCore();
    }

    /** Spawn a bound Abyssal Walker Core at the Walker's torso. Safe to call repeatedly — it
     *  only spawns when no core is within reach. */
    public void spawnCore() {
        if (m_9236_().m_5776_()) return;
        if (!m_9236_().m_45976_(AbyssalWalkerCore.class,
                m_20191_().m_82400_(6.0)).isEmpty()) return;
        AbyssalWalkerCore core = com.weldelio.registry.ModEntities.ABYSSAL_WALKER_CORE.get().m_20615_(m_9236_());
        if (core == null) return;
        core.bind(this);
        // The core is placed at 0.55 of the height, about 1.54 blocks up at scale 1.
        core.m_7678_(m_20185_(), m_20186_() + m_20206_() * 0.55, m_20189_(), 0, 0);
        m_9236_().m_7967_(core);
    }

    /** Summon the core when the Walker is added to the world. */
    @Override
    public void onAddedToWorld() {
        super.onAddedToWorld();
        spawnCore();
    }

    /** Re-enables the AI of any mob still held when the Walker leaves the world. */
    @Override
    public void onRemovedFromWorld() {
        for (Object[] o : noAiRestore) ((net.minecraft.world.entity.Mob) o[0]).m_21557_(false);
        noAiRestore.clear();
        super.onRemovedFromWorld();
    }


    // ======================================================================
    // Walker skills: jump, counter-explosion, ritual roar, self-destruct, death burst.
    // ======================================================================

    private static final double LAUNCH = 1.55;


    private void eonTickSkills() {
        if (m_9236_().m_5776_()) return;
        if (jumpCd > 0) jumpCd--;
        if (counterCd > 0) counterCd--;
        // The counters clear as soon as 20 ticks pass with no new hit.
        if (hitWindowTicks > 0) hitWindowTicks--; else { hitCount = 0; hitDamage = 0f; }
        eonTickWave();
        eonEnforceNoHeal();
        eonStateTicks++;
        switch (f_19804_.m_135370_(DATA_STATE_AW)) {
            case ST_PREP:
                setPhaseInvulnTicksRemaining(2);
                this.m_21573_().m_26573_();
                // PREP lasts 31 ticks (about 1.5 s) before the Walker crashes or leaps.
                if (eonStateTicks >= 31) {
                    // target already close: explode in place, otherwise leap
                    if (m_5448_() != null && this.m_20270_(this.m_5448_()) < 3.0) eonJumpExplode();
                    else eonStartJump();
                }
                break;
            case ST_JUMP:  eonTickJump(); break;
            case ST_LAND:
                setPhaseInvulnTicksRemaining(2);
                eonJumpExplode();
                break;
            // SELF blows at tick 49 and returns to idle at tick 62. selfBoomed keeps the blast to
            // once per entry.
            case ST_SELF:  setPhaseInvulnTicksRemaining(2); this.m_21573_().m_26573_(); eonPullNearby(20, 0.20); if (eonStateTicks == 49 && !selfBoomed) { selfBoomed = true; eonSelfDestruct(); } if (eonStateTicks >= 62) { selfBoomed = false; eonSetState(ST_IDLE); } break;
            // DEATH holds health at 1 each tick and bursts at tick 60 (3 s).
            case ST_DEATH: setPhaseInvulnTicksRemaining(2); this.m_21153_(1.0F); eonPullNearby(25, 0.28); this.m_6034_(this.m_20185_(), this.m_20186_() + 0.02, this.m_20189_()); if (eonStateTicks >= 60) eonDeathBurst(); break;
            default: eonTickIdle();
        }
    }

    // Keeps the current target while alive and within 72 blocks; otherwise picks the
    // nearest non-creative, non-spectator player within 72 blocks.
    private void eonUpdateTarget() {
        LivingEntity cur = this.m_5448_();
        if (cur != null && cur.m_6084_() && this.m_20270_(cur) <= 72.0) return;
        // Compares squared distances: 72 × 72 = 5184.
        Player best = null; double bestD = 72.0 * 72.0;
        for (Player p : m_9236_().m_45976_(Player.class, this.m_20191_().m_82400_(72.0))) {
            if (p.m_7500_() || p.m_5833_()) continue;
            double d = this.m_20280_(p);
            if (d < bestD) { bestD = d; best = p; }
        }
        if (best != null) this.m_6710_(best);
    }

    private void eonTickIdle() {
        eonUpdateTarget();
        if (roarCd > 0) roarCd--;
        // After a jump, keep distance until the jump cooldown runs out.
        if (jumpCd > 0) {
            eonAvoidAndKeep();
            return;
        }
        // roarCd keeps counting during the jump cooldown, but the roar only fires once that
        // cooldown is over. 200 ticks = 10 s.
        if (roarCd <= 0) { eonRitualRoar(); roarCd = 200; }
        if (this.m_5448_() != null) {
            // Self-destruct when the target is within 12 blocks; cooldown scaled by light.
            LivingEntity tg = this.m_5448_();
            // Self-destruct is checked before the leap, so a ready self-destruct always wins
            // within 12 blocks. A light multiplier of 0.5, for example, gives a 200-tick cooldown.
            if (selfCd <= 0 && tg != null && this.m_20270_(tg) <= 12.0) { int cd = 400; cd = (int)Math.round(cd * DarkRoar.lightCooldownMultiplier(this)); selfCd = cd; eonSetState(ST_SELF); return; }
            LivingEntity t = this.m_5448_();
            if (t == null) return;
            double d = this.m_20270_(t);
            // At 20 blocks or more no skill starts, and the Walker keeps to its melee goal.
            if (d < 20) {
                eonSetState(ST_PREP);
                this.m_5496_(SoundEvents.f_11837_, 1.0F, 0.5F);
                this.m_5496_(SoundEvents.f_11837_, 1.0F, 0.6F);
            }
        }
    }

    /**
     * The field and the synced value must always change together. The skill switch and animation
     * read the synced value, while the damage and death overrides read the field.
     */
    private void eonSetState(int st) {
        eonState = st; eonStateTicks = 0;
        f_19804_.m_135381_(DATA_STATE_AW, st);
    }

    /** Backs away from nearby threats: a lone one closer than 10 blocks, two closer than 15,
     *  three or more closer than 16. With several threats it moves into the middle of the
     *  widest angular gap between them. */
    private void eonAvoidAndKeep() {
        java.util.List<LivingEntity> th = m_9236_().m_45976_(LivingEntity.class, m_20191_().m_82400_(16.0));
        th.removeIf(e1 -> e1 == this || !e1.m_6084_() || VoidCreature.isVoid(e1)
            || (e1 instanceof Player pp && (pp.m_7500_() || pp.m_5833_())));
        if (th.isEmpty()) return;
        double near = Double.MAX_VALUE;
        for (LivingEntity e : th) near = Math.min(near, Math.sqrt(this.m_20280_(e)));
        boolean go = (th.size() == 1 && near < 10)
            || (th.size() == 2 && near < 15)
            || (th.size() >= 3 && near < 16);
        if (!go) return;
        double ex, ez;
        if (th.size() == 1) {
            LivingEntity t = th.get(0);
            ex = this.m_20185_() - t.m_20185_();
            ez = this.m_20189_() - t.m_20189_();
        } else {
            double[] ang = new double[th.size()];
            for (int i = 0; i < th.size(); i++)
                ang[i] = Math.atan2(th.get(i).m_20189_() - m_20189_(), th.get(i).m_20185_() - m_20185_());
            java.util.Arrays.sort(ang);
            double bestGap = -1, mid = 0;
            for (int i = 0; i < ang.length; i++) {
                // The last gap wraps to the first angle plus 2π. For example, threats at 0 and π/2
                // give gaps of π/2 and 3π/2, so mid = 5π/4, the side facing away from both.
                double a0 = ang[i], a1 = (i + 1 < ang.length) ? ang[i + 1] : ang[0] + 2 * Math.PI;
                if (a1 - a0 > bestGap) { bestGap = a1 - a0; mid = a0 + bestGap * 0.5; }
            }
            ex = Math.cos(mid); ez = Math.sin(mid);
        }
        double len = Math.sqrt(ex * ex + ez * ez);
        // A lone threat at the same x/z gives no direction, and the Walker stays put.
        if (len < 0.001) return;
        ex /= len; ez /= len;
        // Moves to a point 4 blocks out along the escape direction, at speed 1.25.
        this.m_21573_().m_26519_(m_20185_() + ex * 4.0, m_20186_(), m_20189_() + ez * 4.0, 1.25);
    }

    // ═══════════ Jump ═══════════
    private double eonStartY = 0;   // Y at launch

    private boolean eonLandStop() {

        // The tick > 10 guard ignores the first ticks after launch. Falling counts only once 0.2
        // blocks below the launch height.
        return eonStateTicks > 10 && m_20184_().f_82480_ <= 0.0
            && this.m_20186_() <= eonStartY - 0.2;   // falling and below the launch height
    }

    private boolean eonFarFromTarget() {
        LivingEntity t = this.m_5448_();
        return t == null ? true : this.m_20270_(t) >= 3.0;
    }

    private void eonStartJump() {
        eonStartY = this.m_20186_();
        everAirborne = false;
        eonSetState(ST_JUMP);
        double vy = LAUNCH, hSpeed = 1.05;
        LivingEntity t = this.m_5448_();
        if (t != null) {
            double dx = t.m_20185_() - this.m_20185_(), dz = t.m_20189_() - this.m_20189_();
            // The 0.0001 floor avoids dividing by zero when standing right over the target.
            double len = Math.max(0.0001, Math.sqrt(dx * dx + dz * dz));
            this.m_21573_().m_26573_();
            this.m_21573_().m_26573_();
            // the launch toward the target is applied after a 5-tick wind-up
            launchDelay = 5; pvx = (dx/len)*hSpeed; pvy = vy; pvz = (dz/len)*hSpeed;
            this.m_20334_(0, 0, 0);
        } else {
            Vec3 dir = this.m_20154_();
            this.m_20334_(dir.f_82479_ * hSpeed, vy, dir.f_82481_ * hSpeed);
        }
        // Pass mode is switched on here and reset on every exit from the jump: the LAND transition
        // and eonJumpExplode.
        VoidPassThrough.eonUpdatePass171(this, true);
    }

    private void eonTickJump() {
        // Wind-up: hold in place until the delayed launch fires.
        if (launchDelay > 0) {
            launchDelay -= 1;
            if (launchDelay == 0)
                this.m_20334_(pvx, pvy, pvz);
            this.m_21573_().m_26573_();
            return;
        }
        // Steer toward the target, keeping the horizontal speed.
        LivingEntity t = this.m_5448_();
        if (t != null) {
            double dx = t.m_20185_() - this.m_20185_(), dz = t.m_20189_() - this.m_20189_();
            double len = Math.max(0.0001, Math.sqrt(dx * dx + dz * dz));
            Vec3 v = this.m_20184_();
            // The 0.4 floor keeps steering from stalling when horizontal speed has dropped to near
            // zero.
            double hs = Math.max(0.4, Math.sqrt(v.f_82479_ * v.f_82479_ + v.f_82481_ * v.f_82481_));
            this.m_20334_((dx / len) * hs, v.f_82480_, (dz / len) * hs);
            // Crash early when a non-void target is within 3 blocks while airborne.
            if (!VoidCreature.isVoid(t) && this.m_20270_(t) < 3.0
                    && everAirborne && !m_20096_()) { eonJumpExplode(); return; }
        }
        this.m_21573_().m_26573_();
        boolean lost = t == null || !t.m_6084_();
        if (lost) {
            // Target lost: lock onto the nearest valid entity within 20 blocks.
            LivingEntity next533 = null;
            for (LivingEntity c : m_9236_().m_45976_(LivingEntity.class,
                    m_20191_().m_82400_(20.0))) {
                if (c == this || !c.m_6084_() || VoidCreature.isVoid(c)) continue;
                if (c instanceof Player p533 && (p533.m_7500_() || p533.m_5833_())) continue;
                if (next533 == null || m_20270_(c) < m_20270_(next533)) next533 = c;
            }
            // Returning skips the landing checks this tick, so the leap continues toward the new
            // target.
            if (next533 != null) { this.m_6710_(next533); return; }   // flight continues
        }
        // Lands once past tick 10 and no higher than 0.25 above the target's feet.
        boolean atY = t != null && (eonStateTicks > 10) && this.m_20186_() <= t.m_20186_() + 0.25;
        if (lost || atY) {
            VoidPassThrough.eonResetPass(this);
            eonSetState(ST_LAND);
            everAirborne = true;
            // stop rising, keep horizontal speed
            this.m_20334_(this.m_20184_().f_82479_, Math.min(0.0, this.m_20184_().f_82480_), this.m_20184_().f_82481_);
        }
        eonCarveBox(t);
        if (!this.m_20096_()) everAirborne = true;
        // Crash only after having been airborne.
        if (everAirborne && ((m_20096_() && eonStateTicks > 6) || eonLandStop()))
            eonJumpExplode();
        else if (eonStateTicks > 140) eonJumpExplode(); // self-rescue
    }

    private void eonCarveBox(LivingEntity target) {
        // Without a target there is no lower limit, so the carve can reach downward.
        int minY = (target != null) ? target.m_20183_().m_123342_() - 1 : Integer.MIN_VALUE;
        Vec3 dm = m_20184_();
        double hl = Math.sqrt(dm.f_82479_ * dm.f_82479_ + dm.f_82481_ * dm.f_82481_);
        double ox = 0, oz = 0;
        // The second box sits 0.8 blocks ahead along the horizontal motion. When nearly still,
        // both boxes coincide.
        if (hl > 0.001) { ox = (dm.f_82479_ / hl) * 0.8; oz = (dm.f_82481_ / hl) * 0.8; }
        eonCarveAabb(m_20191_().m_82377_(0.45, 0.5, 0.45), minY);
        eonCarveAabb(m_20191_().m_82377_(0.45, 0.5, 0.45).m_82386_(ox, 0, oz), minY);
    }

    private void eonCarveAabb(net.minecraft.world.phys.AABB box, int minY) {
        net.minecraft.core.BlockPos o = net.minecraft.core.BlockPos.m_274561_(box.f_82288_, box.f_82289_, box.f_82290_);
        net.minecraft.core.BlockPos e = net.minecraft.core.BlockPos.m_274561_(box.f_82291_, box.f_82292_, box.f_82293_);
        for (net.minecraft.core.BlockPos p : net.minecraft.core.BlockPos.m_121940_(o, e)) {
            if (p.m_123342_() < minY) continue;   // no carving below the target's feet
            net.minecraft.world.level.block.state.BlockState st = m_9236_().m_8055_(p);
            if (st.m_60795_()) continue;
            float hard = st.m_60800_(m_9236_(), p);
            // Negative hardness marks blocks that cannot be broken.
            if (hard < 0) continue;           // unbreakable
            if (hard >= PASS_HARDNESS) continue;
            VoidTerraform.convert(m_9236_(), p);
        }
    }

    private void eonJumpExplode() {
        // radius 8, center 80 physical / 25 true, edge 30 / 10, blocks within 8, infection 3 for
        // 20 s, slowness II, weakness II, 40 no-AI ticks, self-heal.
        eonExplode(8, 80, 25, 30, 10, 8, 3, 20, 2, 2, 40, true);
        eonSpawnWave(9);
        eonStartWave(30, 9, 15f, 2f);
        // 120 ticks = 6 s of keeping distance before the next skill.
        jumpCd = 120; eonSetState(ST_IDLE);
        VoidPassThrough.eonResetPass(this);
    }

    public void eonCounterExplode() {
        if (counterCd > 0) return; counterCd = 10;
        // Counter blast: radius 6.5, no slowness or weakness, no self-heal. It fires at most every
        // 10 ticks.
        eonExplode(6.5, 80, 15, 20, 8, 6, 2, 20, 0, 0, 40, false);
    }

    private void eonSelfDestruct() {   // largest regular explosion, heals itself
        // With the charge, the radius grows to 16 × 1.8 = 28.8.
        eonExplode(16, 200, 45, 50, 20, 12, 3, 20, 2, 2, 40, true);
        eonSpawnWave(12);
        // SELF still runs 13 ticks after this (49 to 62), so about 47 ticks of the jump cooldown
        // remain at idle.
        eonStartWave(30, 12, 20f, 2f); jumpCd = 60;
    }

    private void eonDeathBurst() {     // final explosion, wave, death and 10 follow-up explosions
        // This flag is set for the rest of the method, so the ten follow-up explosions below also
        // scale player damage to 1/3.
        eonDeathBurstActive = true;
        // Everything nearby (20) loses 20% of its max health as true damage; non-players get marked.
        java.util.List<net.minecraft.world.entity.LivingEntity> b504 = m_9236_().m_45976_(
            net.minecraft.world.entity.LivingEntity.class, this.m_20191_().m_82400_(20.0));
        for (net.minecraft.world.entity.LivingEntity le : b504) {
            if (le == this || VoidCreature.isVoid(le)) continue;
            if (le instanceof net.minecraft.world.entity.player.Player pp && (pp.m_7500_() || pp.m_5833_())) continue;
            // Here a shield takes the 20% as durability. For example, a 20 hp player loses 4
            // durability and no health.
            if (eonShieldAbsorb(le, 0.0f, le.m_21233_() * 0.20f)) continue;
            // For example, a 20 hp player takes 20 × 0.20 × 1/3 ≈ 1.33, and a 40 hp mob takes 8.
            TrueDamageEntry.apply(le, le.m_21233_() * 0.20f * blastScale(le));
            if (!(le instanceof net.minecraft.world.entity.player.Player)) {
                // Stores the health at marking and a 600-tick (30 s) countdown.
                NOHEAL.put(le.m_20148_(), new float[]{le.m_21223_(), 600f});
            }

        }
        // The death burst proper: radius 22, center 300 / 80, edge 100 / 40, blocks within 20, no
        // self-heal.
        eonExplode(22, 300, 80, 100, 40, 20, 4, 20, 10, 10, 160, false);
        eonSpawnWave(20);
        eonStartWave(30, 20, 30f, 6f); eonSetState(ST_IDLE);
        // From here on lethal damage goes through.
        this.deathBoomDone = true;
        TrueDamageEntry.apply(this, m_21223_() + 50f);
        EonKill.killOnce(this, m_269291_().m_287172_());
        TrueDamageEntry.apply(this, m_21223_() + 999f);
        EonKill.killOnce(this, m_269291_().m_287172_());
        // All ten hits use the wave just set up above: radius 20, 30 physical, 6 true, all at
        // once.
        for (int k = 0; k < 10; k++) eonWaveHitNow();
        // The finally block always closes the tag, even if the health write throws.
        try {
            com.weldelio.combat.EonTrueTag.begin(9999f);
            m_21153_(0f);
        } catch (Throwable ignored) {
        } finally {
            com.weldelio.combat.EonTrueTag.end();
        }

        // deathBoomDone is already true, so this call now goes through to the normal death
        // handling.
        this.m_6667_(this.m_269291_().m_287172_());
        for (int k = 0; k < 10; k++) {
            // Each follow-up blast lands at a random angle and a random distance of up to 12
            // blocks from the Walker.
            double ang = f_19796_.m_188500_() * Math.PI * 2, rad = f_19796_.m_188500_() * 12;
            double mx = m_20185_() + Math.cos(ang) * rad, mz = m_20189_() + Math.sin(ang) * rad, my = m_20186_() + 0.3;
            eonExplodeAt(mx, my, mz, 9, 100f, 30f, 30f, 10f, 8, 3, 20, 2, 2, 40);
            m_9236_().m_6263_(null, mx, my, mz, net.minecraft.sounds.SoundEvent.m_262824_(new net.minecraft.resources.ResourceLocation("echo_of_nothingness", "eon_aw_jump")), net.minecraft.sounds.SoundSource.HOSTILE, 2.0F, 1.0F);
        }
    }


    /**
     * Explosion centered on the Walker, shared by jump/counter/self/death: phys/true damage at the
     * center falling off to the edge values, debuffs, sound, terraforming and optional self-heal.
     */
    public void eonExplode(double radius, float phys, float tru, float edgePhys, float edgeTru,
                           double blockRadius, int pollLv, int pollSec, int slowLv, int weakLv, int noAiTicks, boolean healSelf) {
        if (!(m_9236_() instanceof ServerLevel sl)) return;
        // For example, radius 8 becomes 14.4 when charged.
        double rr = radius * (isCharged() ? 1.8 : 1.0);
        float lm = lightMul();
        float cm = chargeMul();
        AABB box520 = this.m_20191_().m_82400_(rr);
        for (LivingEntity le : m_9236_().m_45976_(LivingEntity.class, box520)) {
            if (le == this || VoidCreature.isVoid(le)) continue;
            if (le instanceof Player p && (p.m_7500_() || p.m_5833_())) continue;
            double d = this.m_20270_(le);
            if (d > rr) continue;
            float k = (float) (1.0 - d / rr);
            // Linear falloff. For example, radius 8 uncharged at light 0 with d = 4 gives k = 0.5
            // and 30 + 50 × 0.5 = 55 physical, or 27.5 for a player.
            float damage = (edgePhys + (phys - edgePhys) * k) * lm * cm;
            float trueDmg = (edgeTru + (tru - edgeTru) * k) * lm * cm;
            float psc = blastScale(le); damage *= psc; trueDmg *= psc;
            // The shield is checked after scaling, so durability uses the scaled numbers.
            if (eonShieldAbsorb(le, damage, trueDmg)) continue;
            // Clears the victim's hurt cooldown so several blasts in the same tick all land.
            le.f_19802_ = 0;
            le.m_6469_(m_269291_().m_269036_(null, null), damage);
            TrueDamageEntry.apply(le, trueDmg);
            applyDebuff(le, pollLv, pollSec, slowLv, weakLv, noAiTicks);
        }
        m_5496_(SoundEvents.f_11913_, 3.0F, isCharged() ? 1.25F : 0.85F);
        eonInfect(blockRadius);
        if (healSelf) healFromExplosion();
        sl.m_8767_(ParticleTypes.f_123812_, m_20185_(), m_20186_() + m_20206_() * 0.5, m_20189_(), 2, 0.3, 0.3, 0.3, 0.0);
    }

    private void applyDebuff(LivingEntity le, int pollLv, int pollSec, int slowLv, int weakLv, int noAiTicks) {
        if (pollLv > 0) com.weldelio.combat.VoidInfection.apply(this, le, pollLv, pollSec * 20);
        // The level is converted to an amplifier by subtracting 1, so level 2 becomes amplifier 1.
        // The duration is always 200 ticks.
        if (slowLv > 0) le.m_7292_(new MobEffectInstance(MobEffects.f_19597_, slowSec(weakLv), slowLv - 1));
        if (weakLv > 0) le.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 200, weakLv - 1));
        // Schedule the mob's AI to be re-enabled after noAiTicks.
        if (noAiTicks > 0 && !(le instanceof Player) && le instanceof net.minecraft.world.entity.Mob m && !m.m_21525_()) {
            m.m_21557_(true);
            noAiRestore.add(new Object[] { m, Integer.valueOf(noAiTicks) });
        }
    }
    private int slowSec(int lv) { return 200; }   // 10 seconds

    /**
     * Void terraforming: converts every non-air block within the radius around the Walker.
     */
    private void eonInfect(double radius) {
        if (!(m_9236_() instanceof ServerLevel)) return;
        BlockPos o = m_20183_();
        // Radius 8 scans a 17 × 17 × 17 cube and keeps the sphere. Unlike the jump carve and
        // eonExplodeAt, no hardness limit applies here.
        int r = (int) Math.ceil(radius);
        double rr = radius * radius;
        for (BlockPos p : BlockPos.m_121940_(o.m_7918_(-r, -r, -r), o.m_7918_(r, r, r))) {
            if (p.m_123331_(o) > rr) continue;
            BlockState st = m_9236_().m_8055_(p);
            if (st.m_60795_()) continue;
            VoidTerraform.convert(m_9236_(), p);
        }
    }

    private final java.util.List<Object[]> noAiRestore = new java.util.ArrayList<>(); // [Mob, ticksLeft]
    private static final double ROAR_RANGE = 20.0;

    private static final int ROAR_FUSE_TICKS = 60;   // 3s warning
    private static final int ROAR_FUSE_LIGHT = 8;

    /** Starts a ground wave at the Walker's position and spawns its shockwave. */
    private void eonStartWave(int ticks, double radius, float phys, float tru) {
        waveX=m_20185_(); waveY=m_20186_(); waveZ=m_20189_();
        if (m_9236_() instanceof ServerLevel sl520)
            EonShockwave.eonSpawnJudge(sl520, waveX, waveY, waveZ, radius, phys, tru, ticks);
        waveTicks=ticks; waveRadius=radius; wavePhys=phys; waveTrue=tru;
    }

    /** Counts down the marked entities, tracks their lowest health and drops expired,
     *  player or missing entries. */
    private void eonEnforceNoHeal() {
        if (!(m_9236_() instanceof ServerLevel)) return;
        java.util.Iterator<java.util.Map.Entry<java.util.UUID, float[]>> it506 = NOHEAL.entrySet().iterator();
        while (it506.hasNext()) {
            java.util.Map.Entry<java.util.UUID, float[]> en = it506.next();
            // The map is static and every Walker walks it each server tick. So the 600-tick count
            // drops by one per Walker per tick, and a Walker removes any entry whose entity it
            // cannot find in its own level.
            net.minecraft.world.entity.Entity raw = ((ServerLevel) m_9236_()).m_8791_(en.getKey());
            if (raw instanceof net.minecraft.world.entity.LivingEntity le) {
                if (le instanceof net.minecraft.world.entity.player.Player) continue;
                float[] st506 = en.getValue();
                st506[1] -= 1f;
                if (st506[1] <= 0f) { it506.remove(); continue; }
                if (le.m_21223_() < st506[0]) st506[0] = le.m_21223_();
            }
            else it506.remove();   // entity not found in this level
        }
    }
    /** Hits everything within the full wave radius at once, with void infection. */
    private void eonWaveHitNow() {
        if (!(m_9236_() instanceof ServerLevel)) return;
        double rr=waveRadius;
        AABB box=new AABB(waveX-rr,waveY-rr,waveZ-rr,waveX+rr,waveY+rr,waveZ+rr);
        for (LivingEntity le : m_9236_().m_45976_(LivingEntity.class, box)) {
            if (VoidCreature.isVoid(le)) continue;
            if (le instanceof Player p && (p.m_7500_() || p.m_5833_())) continue;
            if (Math.sqrt(le.m_20275_(waveX,waveY,waveZ)) > rr) continue;
            if (eonShieldAbsorb(le, wavePhys*lightMul(), waveTrue*chargeMul())) continue;
            float psc=blastScale(le);
            le.f_19802_ = 0; le.m_6469_(m_269291_().m_269036_(null, null), wavePhys*lightMul()*psc);
            TrueDamageEntry.apply(le, waveTrue*lightMul()*chargeMul()*psc);
            com.weldelio.combat.VoidInfection.apply(this, le, 2, 400);
            // A 40% chance adds a second, level 3 infection.
            if (f_19796_.m_188501_()<0.4f) com.weldelio.combat.VoidInfection.apply(this, le, 3, 400);
            net.minecraft.world.phys.Vec3 dir=le.m_20182_().m_82492_(waveX,waveY,waveZ).m_82541_().m_82490_(0.6);
            // Players get no knockback. Mobs are pushed 0.6 outward and 0.35 up.
            if (!(le instanceof Player)) le.m_5997_(dir.f_82479_, 0.35, dir.f_82481_);
        }
    }
    /** Releases scheduled AI holds and advances the expanding ground wave. */
    private void eonTickWave() {
        if (!noAiRestore.isEmpty()) {
            java.util.Iterator<Object[]> it = noAiRestore.iterator();
            while (it.hasNext()) { Object[] o = it.next(); int left = ((Integer) o[1]).intValue() - 1;
                if (left <= 0) { ((net.minecraft.world.entity.Mob) o[0]).m_21557_(false); it.remove(); }
                else o[1] = left; }
        }
        if (waveTicks<=0) return;
        waveTicks--;
        // From 30, hits land at 28, 24, … 0, which is 8 hits.
        if (waveTicks%4!=0) return;   // hits every 4 ticks
        // Assumes a 30-tick wave, as all callers use. The front reaches full radius once prog ≥
        // 1/1.45 ≈ 0.69 (waveTicks ≤ 9), so the hits at 8, 4 and 0 cover the full radius.
        double prog=1.0-(Math.max(0, waveTicks))/30.0;
        double rr=waveRadius*Math.min(1.0, prog*1.45);   // front expands over time
        AABB box522=new AABB(waveX-rr,waveY-rr,waveZ-rr,waveX+rr,waveY+rr,waveZ+rr);
        for (LivingEntity le : m_9236_().m_45976_(LivingEntity.class, box522)) {
            if (Math.sqrt(le.m_20275_(waveX,waveY,waveZ)) > rr) continue;
            if (VoidCreature.isVoid(le)) continue;
            if (le instanceof Player p && (p.m_7500_() || p.m_5833_())) continue;
            if (eonShieldAbsorb(le, wavePhys*lightMul(), waveTrue*chargeMul())) continue;
            float psc=blastScale(le);
            le.f_19802_ = 0; le.m_6469_(m_269291_().m_269036_(null, null), wavePhys*lightMul()*psc);
            TrueDamageEntry.apply(le, waveTrue*lightMul()*chargeMul()*psc);
            net.minecraft.world.phys.Vec3 dir=le.m_20182_().m_82492_(waveX,waveY,waveZ).m_82541_().m_82490_(0.6);
            if (!(le instanceof Player)) le.m_5997_(dir.f_82479_, 0.35, dir.f_82481_);
        }
    }

    /** Pulls non-void, non-player mobs within radius toward the Walker every 4 ticks. */
    private void eonPullNearby(double radius, double strength) {
        // Runs only on every 4th tick of the Walker's tick count.
        if (f_19797_ % 4 != 0) return;
        for (LivingEntity le : m_9236_().m_45976_(LivingEntity.class, this.m_20191_().m_82400_(radius))) {
            if (VoidCreature.isVoid(le)) continue;
            if (le instanceof Player) continue;
            Vec3 dir = this.m_20182_().m_82546_(le.m_20182_()).m_82541_().m_82490_(strength);
            le.m_5997_(dir.f_82479_, 0.08, dir.f_82481_);
        }
        if (m_9236_() instanceof ServerLevel sl)
            sl.m_8767_(ParticleTypes.f_123760_, m_20185_(), m_20186_() + 1.0, m_20189_(), 12, radius * 0.4, 1.0, radius * 0.4, 0.4);
    }

    /** Counts raw hits in a 20-tick window; more than 7 hits or over 60 damage triggers the
     *  counter-explosion (not while the core is disabled). */
    private void eonNoteHitRaw(float rawAmount) {
        // Each hit restarts the 20-tick window, so the counts cover hits since the last 20-tick
        // quiet gap. For example, 8 hits one tick apart trigger on the 8th, and any run totalling
        // over 60 damage triggers too.
        hitWindowTicks = 20; hitCount++; hitDamage += rawAmount;
        if (isCoreDisabled()) return;
        // Hits still accumulate while the core is disabled. A run that crosses the limit then
        // fires on the first hit after the core recovers.
        if (hitCount > 7 || hitDamage > 60f) { hitCount = 0; hitDamage = 0; eonCounterExplode(); }
    }

    @Override
    public boolean m_6469_(DamageSource src, float amount) {
        // Explosions don't hurt the Walker; they heal it instead.
        boolean explosion = false;
        explosion = src.m_269533_(DamageTypeTags.f_268415_);
        if (explosion) {
            // The Walker's own explosions skip the Walker itself, so this path only handles other
            // explosion sources. Self-heal from its own blasts goes through healSelf.
            if (!m_9236_().m_5776_() && !isCoreDisabled()) healFromExplosion();
            return false;
        }
        // Hits are counted before the dodge check, so dodged hits still feed the
        // counter-explosion.
        if (!m_9236_().m_5776_() && !isCoreDisabled()) eonNoteHitRaw(amount);
        // Phase dodge: chance by light, always during PREP/JUMP.
        if (!m_9236_().m_5776_() && eonState != 5 && amount > 0 && !eonCorePierce && !isPhaseInvulnerable()) {
            int light517 = VoidTier.ambientLight(this);
            float dodge517 = this.getVoidTier().computeDodgeChance(light517);
            // During PREP and JUMP every hit is dodged, subject only to canPhaseDodge.
            if (eonState == ST_PREP || eonState == ST_JUMP) dodge517 = 1F;
            if (dodge517 > 0 && VoidCreature.canPhaseDodge(this) && f_19796_.m_188501_() < dodge517) {
                this.setPhaseInvulnTicksRemaining(this.getVoidTier().getDodgeInvulnTicks());
                VoidCreature.markPhaseDodge(this);
                com.weldelio.combat.EonPhaseDodgeFx.burst(this);
                return false;
            }
        }
        return super.m_6469_(src, amount);
    }

    /** True while the Walker is in any skill state (PREP, JUMP, LAND, SELF, DEATH). */
    public boolean isJumping() {
        // Reads the synced state, so this also holds on the client.
        int st = 0; st = f_19804_.m_135370_(DATA_STATE_AW);
        return st == ST_PREP || st == ST_JUMP || st == ST_LAND || st == ST_SELF || st == ST_DEATH;
    }

    /**
     * RITUAL ROAR: lights a 3s fuse on every living entity within 20 blocks (at most 64 fuses);
     * a fuse explodes only if its victim stands in darkness (ambient light below 8).
     */
    private void eonRitualRoar() {
        if (m_9236_().m_5776_()) return;
        // At most 64 fuses can be pending at once, across roars.
        if (roarFuses.size() >= 64) return;

        m_5496_(SoundEvents.f_12363_, 1.4F, 0.6F);
        if (m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_235902_, m_20185_(), m_20188_(), m_20189_(), 1, 0, 0, 0, 0);
            sl.m_8767_(ParticleTypes.f_235898_, m_20185_(), m_20186_() + 1.2, m_20189_(),
                30, 1.4, 0.9, 1.4, 0.06);
        }
        for (LivingEntity le : m_9236_().m_45976_(LivingEntity.class, this.m_20191_().m_82400_(20))) {
            if (le == this || !le.m_6084_()) continue;
            if (le instanceof Player p && (p.m_7500_() || p.m_5833_())) continue;
            if (roarFuses.size() >= 64) break;

            // Void creatures get fuses too. Their blast skips infection and bonus damage, and
            // eonExplodeAt skips them, so for them only the blocks are converted.
            roarFuses.add(new Object[] { le, ROAR_FUSE_TICKS });
            m_9236_().m_6263_(null, le.m_20185_(), le.m_20186_() + 0.5, le.m_20189_(),
                SoundEvents.f_12512_, SoundSource.HOSTILE, 0.8F, 1.0F);
        }
    }

    private void eonTickRoarFuses() {
        if (m_9236_().m_5776_()) return;
        if (roarFuses.isEmpty()) return;
        java.util.Iterator<Object[]> it = roarFuses.iterator();
        while (it.hasNext()) {
            Object[] o = it.next();
            LivingEntity le = (LivingEntity) o[0];
            // Fuses drop silently for dead or removed victims and for victims in another level.
            if (le == null || !le.m_6084_() || le.m_9236_() != m_9236_()) { it.remove(); continue; }
            int left = (Integer) o[1] - 1;
            o[1] = left;
            if (left <= 0) {
                it.remove();
                int light = VoidTier.ambientLight(le);
                // only explodes in darkness; in light the fuse burns out silently
                if (light < 8) {
                    eonRitualBlast(le);
                }
            } else if (left % 20 == 0) {
                m_9236_().m_6263_(null, le.m_20185_(), le.m_20186_() + 0.5, le.m_20189_(),
                    SoundEvents.f_12512_, SoundSource.HOSTILE, 0.35F, 1.4F);
            }
        }
    }

    private void eonRitualBlast(LivingEntity victim) {
        if (!VoidCreature.isVoid(victim)) {
            com.weldelio.combat.VoidInfection.apply(this, victim, 2, 200);
        }

        double x = victim.m_20185_(), y = victim.m_20186_() + 0.2, z = victim.m_20189_();

        // Center and edge values are equal, so damage is flat across the 3.5 radius: 20 physical
        // and 5 true before scaling.
        eonExplodeAt(x, y, z, 3.5, 20f, 5f, 20f, 5f, 3.5, 2, 20, 0, 0, 0);
        // extra true damage: 5% of the victim's max health
        if (!VoidCreature.isVoid(victim) && !eonShieldAbsorb(victim, 0f, victim.m_21233_() * 0.05f))
            TrueDamageEntry.apply(victim, victim.m_21233_() * 0.05f);
        if (m_9236_() instanceof ServerLevel sl) sl.m_8767_(ParticleTypes.f_123812_, x, y, z, 1, 0, 0, 0, 0);
        m_5496_(SoundEvents.f_11913_, 2.0F, 1.0F);
    }

    /** Explosion at a given center (unlike eonExplode, which is centered on the Walker).
     *  Full phys/tru at the center falling off to the edge values; then void terraforming
     *  of breakable blocks within blockRadius.
     */
    public void eonExplodeAt(double cx, double cy, double cz, double radius,
                             float phys, float tru, float edgePhys, float edgeTru,
                             double blockRadius, int pollLv, int pollSec, int slowLv, int weakLv, int noAiTicks) {
        if (!(m_9236_() instanceof ServerLevel sl)) return;
        double rr = radius * (isCharged() ? 1.8 : 1.0);
        float lm = lightMul();
        float cm = chargeMul();
        AABB box = new AABB(cx - rr, cy - rr, cz - rr, cx + rr, cy + rr, cz + rr);
        for (LivingEntity le : m_9236_().m_45976_(LivingEntity.class, box)) {
            if (le == this || VoidCreature.isVoid(le)) continue;
            if (le instanceof Player p && (p.m_7500_() || p.m_5833_())) continue;
            // Distance is measured from the given center, not from the Walker.
            double d = Math.sqrt(le.m_20275_(cx, cy, cz));
            if (d > rr) continue;
            float k = (float) (1.0 - d / rr);
            float damage = (edgePhys + (phys - edgePhys) * k) * lm * cm;
            float trueDmg = (edgeTru + (tru - edgeTru) * k) * lm * cm;
            float psc748b = blastScale(le); damage *= psc748b; trueDmg *= psc748b;
            if (eonShieldAbsorb(le, damage, trueDmg)) continue;
            le.f_19802_ = 0;
            le.m_6469_(m_269291_().m_269036_(null, null), damage);
            TrueDamageEntry.apply(le, trueDmg);
        }
        int r = (int) Math.ceil(blockRadius);
        BlockPos o = BlockPos.m_274561_(cx, cy, cz);
        for (BlockPos p : BlockPos.m_121940_(o.m_7918_(-r, -r, -r), o.m_7918_(r, r, r))) {
            if (p.m_123331_(o) > blockRadius * blockRadius) continue;
            BlockState st = m_9236_().m_8055_(p);
            if (st.m_60795_()) continue;
            // skip unbreakable and very hard blocks
            float hard = st.m_60800_(m_9236_(), p);
            if (hard < 0 || hard >= PASS_HARDNESS) continue;
            VoidTerraform.convert(m_9236_(), p);
        }
    }

    /** Plays the wave sound matching the radius (jump, self-destruct or death). */
    private void eonSpawnWave(double maxR) {
        // Radii 9, 12 and 20 from jump, self-destruct and death pick the three sounds.
        String nm = maxR >= 19 ? "eon_aw_death" : maxR >= 11 ? "eon_aw_self" : "eon_aw_jump";
        net.minecraft.sounds.SoundEvent se = net.minecraft.sounds.SoundEvent.m_262824_(
            new net.minecraft.resources.ResourceLocation("echo_of_nothingness", nm));
        m_9236_().m_6263_(null, m_20185_(), m_20186_() + 0.5, m_20189_(), se, net.minecraft.sounds.SoundSource.HOSTILE, 4.0F, 1.0F);
    }

    private void eonSpawnWave477Server(double maxR) { eonSpawnWave(maxR); }

    @Override
    public void m_21153_(float hp) {
        // Until the death burst has run, a lethal health write starts ST_DEATH instead.
        if (!m_9236_().m_5776_() && hp <= 0.0F && !deathBoomDone) {
            if (eonState != ST_DEATH) {
                eonSetState(ST_DEATH);
                m_20331_(true);
                super.m_21153_(1.0F);
                f_20890_ = false;
                f_20916_ = 0; f_20917_ = 0; f_20919_ = 0;
            }
            return;
        }
        super.m_21153_(hp);
    }

    @Override
    public boolean m_21224_() {
        // Reports not dead while the burst is pending, even though health may have been written to
        // zero.
        if (!deathBoomDone && eonState == ST_DEATH) return false;
        return super.m_21224_();
    }

}
