/*
 * Drives a monster whose server-side state advances in m_8119_: on the first server tick its level
 * is taken from the world phase, and every tenth tick it absorbs nearby item entities into a
 * resource pool. It then spends that pool on level-ups, checks for a one-time frenzy at low
 * health, and picks sword or bow by target distance. Each step writes synced data fields, which
 * the client reads through the getters to choose animations in registerControllers. Level and
 * resources are saved and loaded, while cooldowns and the frenzy timer are not. Instances in
 * afterimage mode skip this logic entirely.
 */
package com.weldelio.entity;

import com.weldelio.combat.LostEconomy;
import com.weldelio.registry.EonAfterimageContent;
import com.weldelio.registry.EonLostArrowContent;
import com.weldelio.world.WorldInfectionData;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * 执念·失序者 (test content, see EonTestGate): levels up with the resources it gathers (LostEconomy),
 * fights with a bow at range and a sword up close, and at low health enters a frenzy shown with
 * afterimages (EonAfterimage).
 */
public class LostOne extends Monster implements GeoEntity {

    /**
     * Synced values written only by the server-side methods below; client copies read them through
     * the getters and the animation controller.
     */
    private static final EntityDataAccessor<Integer> DATA_LEVEL = SynchedEntityData.m_135353_(LostOne.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_BOW_OUT = SynchedEntityData.m_135353_(LostOne.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Float> DATA_BOW_PULL = SynchedEntityData.m_135353_(LostOne.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Boolean> DATA_SWORD_OUT = SynchedEntityData.m_135353_(LostOne.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_FRENZY = SynchedEntityData.m_135353_(LostOne.class, EntityDataSerializers.f_135035_);
    /**
     * Remaining ticks of damage immunity: set to 20 by the frenzy, counted down once per server
     * tick, and checked by m_6469_ to reject all damage while above zero.
     */
    private static final EntityDataAccessor<Integer> DATA_PHASE = SynchedEntityData.m_135353_(LostOne.class, EntityDataSerializers.f_135028_);

    /**
     * Compared against squared distances from m_20280_, so 9.0 means 3 blocks and the bow value
     * 576 means 24 blocks.
     */
    private static final double MELEE_RANGE_SQR = 9.0;
    private static final double BOW_RANGE_SQR = 24.0 * 24.0;
    /**
     * Bow pull grows by 1/PULL_TICKS per tick while in bow range, so a shot comes roughly every
     * PULL_TICKS ticks.
     */
    private static final int PULL_TICKS = 20;
    /**
     * Length of the frenzy flag and also the life given to each afterimage it spawns.
     */
    private static final int FRENZY_TICKS = 100;

    /** Afterimage state: set by EonAfterimage and by the frenzy that spawns it. */
    public boolean eonGhostMode = false;
    public int eonGhostLife = 0;
    public UUID eonGhostOwner;
    public float eonGhostYawOff = 0.0F;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache((GeoEntity) this);
    /**
     * Stays false until the first server tick assigns a level from the phase; loading sets it from
     * whether the tag holds a saved level, so a saved level is not overwritten.
     */
    private boolean levelSet = false;
    /**
     * Resource pool filled by gather, clamped to resourceCap of the current level, spent by
     * tryUpgrade and saved with the entity.
     */
    private float resources = 0.0F;
    /**
     * Game time before which no upgrade may happen; it is not saved, so after a reload it starts
     * at 0 and the next upgrade is not delayed.
     */
    private long nextUpgrade = 0L;
    private int meleeCd = 0;
    private int frenzyTicks = 0;
    /**
     * Ensures the frenzy triggers at most once per entity; restored on load from current health.
     */
    private boolean frenzyUsed = false;

    public LostOne(EntityType<? extends LostOne> type, Level level) {
        super(type, level);
        this.f_21364_ = 20;
    }

    @Override
    protected void m_8099_() {
        // Besides FloatGoal only targeting goals are added, with retaliation ranked above hunting
        // the nearest player; attacks come from fight() rather than from goals.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this, new Class[0]));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal(this, Player.class, true));
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_().m_22268_(Attributes.f_22276_, 60.0).m_22268_(Attributes.f_22281_, 6.0)
                .m_22268_(Attributes.f_22279_, 0.3D).m_22268_(Attributes.f_22277_, 40.0)
                .m_22268_(Attributes.f_22284_, 4.0);
    }

    @Override
    protected void m_8097_() {
        // The super call must run first so the inherited synced fields are defined before these
        // defaults; level stays 0 until the first server tick sets it.
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_LEVEL, 0);
        this.f_19804_.m_135372_(DATA_BOW_OUT, false);
        this.f_19804_.m_135372_(DATA_BOW_PULL, 0.0F);
        this.f_19804_.m_135372_(DATA_SWORD_OUT, false);
        this.f_19804_.m_135372_(DATA_FRENZY, false);
        this.f_19804_.m_135372_(DATA_PHASE, 0);
    }

    public int eonLevelView() { return this.f_19804_.m_135370_(DATA_LEVEL); }
    public boolean eonBowOut() { return this.f_19804_.m_135370_(DATA_BOW_OUT); }
    public float eonBowPull() { return this.f_19804_.m_135370_(DATA_BOW_PULL); }
    public boolean eonSwordOut() { return this.f_19804_.m_135370_(DATA_SWORD_OUT); }
    /** The sword tier follows the level; LostOneSwordLayer picks the sword from it. */
    public int eonSwordLv() { return eonLevelView(); }
    public boolean eonFrenzyShown() { return this.f_19804_.m_135370_(DATA_FRENZY); }
    public int getPhaseInvulnTicksRemaining() { return this.f_19804_.m_135370_(DATA_PHASE); }

    /**
     * Falls back to phase 0 when the level has no infection data.
     */
    private int phase() {
        WorldInfectionData wd = WorldInfectionData.get(this.m_9236_());
        return wd == null ? 0 : wd.getPhase();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Client copies only display synced data, and afterimage-mode instances never gather,
        // level, frenzy or fight.
        if (this.m_9236_().m_5776_() || this.eonGhostMode) return;
        int ph = phase();
        if (!this.levelSet) {
            // The first level comes from the world phase at the first server tick.
            this.levelSet = true;
            this.f_19804_.m_135381_(DATA_LEVEL, LostEconomy.initialLevel(ph));
        }
        int inv = getPhaseInvulnTicksRemaining();
        // Counts the immunity window down by one per server tick.
        if (inv > 0) this.f_19804_.m_135381_(DATA_PHASE, inv - 1);
        if (this.meleeCd > 0) this.meleeCd--;
        // Entity age modulo 10 limits item scanning to one tick in ten.
        if (this.f_19797_ % 10 == 0) gather();
        // Upgrade runs after gathering so resources picked up this tick can pay at once, and fight
        // runs last so an arrow uses the newest level.
        tryUpgrade(ph);
        tickFrenzy();
        fight();
    }

    /** Picks up item entities within two blocks; each is worth its LostEconomy value times the gain multiplier. */
    private void gather() {
        int lv = eonLevelView();
        for (ItemEntity it : this.m_9236_().m_45976_(ItemEntity.class, this.m_20191_().m_82400_(2.0))) {
            float v = LostEconomy.itemPickupValue(it.m_32055_());
            if (v <= 0F) continue;
            // Example: an item worth 2 with a gain multiplier of 1.5 adds 3, but the total never
            // passes resourceCap(lv); the item is removed even when the pool is already full.
            this.resources = Math.min(LostEconomy.resourceCap(lv), this.resources + v * LostEconomy.gainMultiplier(lv));
            it.m_146870_();
        }
    }

    /** One level at a time, at most once per UPGRADE_COOLDOWN_TICKS, and never past the phase's cap. */
    private void tryUpgrade(int ph) {
        int lv = eonLevelView();
        long now = this.m_9236_().m_46467_();
        // The cap is read from the phase on every tick, so a higher world phase can unlock further
        // levels.
        if (lv >= LostEconomy.levelCap(ph) || now < this.nextUpgrade) return;
        int cost = LostEconomy.upgradeCost(lv);
        if (this.resources < cost) return;
        this.resources -= cost;
        // Example: an upgrade at game time 1000 blocks the next one until 1000 plus
        // UPGRADE_COOLDOWN_TICKS.
        this.nextUpgrade = now + LostEconomy.UPGRADE_COOLDOWN_TICKS;
        this.f_19804_.m_135381_(DATA_LEVEL, lv + 1);
    }

    /** Below 40% health, once: a frenzy with two afterimages and a short phase invulnerability. */
    private void tickFrenzy() {
        // The countdown runs before the trigger check, and the synced frenzy flag is cleared on
        // the tick the counter reaches zero.
        if (this.frenzyTicks > 0 && --this.frenzyTicks == 0) this.f_19804_.m_135381_(DATA_FRENZY, false);
        // Triggers when current health drops below 40% of maximum; with a maximum of 60 that means
        // below 24.
        if (this.frenzyUsed || this.m_21223_() >= this.m_21233_() * 0.4F) return;
        this.frenzyUsed = true;
        this.frenzyTicks = FRENZY_TICKS;
        this.f_19804_.m_135381_(DATA_FRENZY, true);
        this.f_19804_.m_135381_(DATA_PHASE, 20);
        // Two afterimages are placed at this entity's position, yawed 30 degrees to either side; a
        // null from create skips that one.
        for (float off : new float[]{-30.0F, 30.0F}) {
            EonAfterimage ghost = EonAfterimageContent.create(this.m_9236_());
            if (ghost == null) continue;
            ghost.eonGhostOwner = this.m_20148_();
            ghost.eonGhostLife = FRENZY_TICKS;
            ghost.eonGhostYawOff = off;
            ghost.m_7678_(this.m_20185_(), this.m_20186_(), this.m_20189_(), this.m_146908_() + off, 0.0F);
            this.m_9236_().m_7967_(ghost);
        }
    }

    /** Sword within three blocks, bow out to 24 blocks: a full pull takes PULL_TICKS and fires one arrow. */
    private void fight() {
        LivingEntity t = this.m_5448_();
        // A missing or dead target gives an infinite distance, so both weapons are put away and
        // the bow pull resets to 0.
        double d = t == null || !t.m_6084_() ? Double.MAX_VALUE : this.m_20280_(t);
        boolean melee = d <= MELEE_RANGE_SQR;
        boolean bow = !melee && d <= BOW_RANGE_SQR;
        this.f_19804_.m_135381_(DATA_SWORD_OUT, melee);
        this.f_19804_.m_135381_(DATA_BOW_OUT, bow);
        // t is non-null here because melee needs a finite distance; the 20-tick cooldown limits
        // hits to one per second.
        if (melee && this.meleeCd == 0) {
            this.m_7327_(t);
            this.meleeCd = 20;
        }
        // Leaving bow range resets the pull, so each shot needs a full uninterrupted draw.
        float pull = bow ? this.eonBowPull() + 1.0F / PULL_TICKS : 0.0F;
        if (pull >= 1.0F) {
            shoot(t);
            pull = 0.0F;
        }
        this.f_19804_.m_135381_(DATA_BOW_PULL, pull);
    }

    private void shoot(LivingEntity t) {
        if (EonLostArrowContent.TYPE == null) return;
        EonLostArrow arrow = EonLostArrowContent.TYPE.m_20615_(this.m_9236_());
        if (arrow == null) return;
        int lv = eonLevelView();
        arrow.eonLevel = lv;
        // Example: level 8 gives physical damage 12 and splash radius 1.5 + 0.25 × 2 = 2.0; below
        // level 6 the splash is 0.
        arrow.eonPhys = 4.0F + lv;
        // From level 6 the arrows splash, wider with each level.
        arrow.eonSplash = lv >= 6 ? 1.5F + 0.25F * (lv - 6) : 0.0F;
        arrow.m_5602_(this);
        arrow.m_6034_(this.m_20185_(), this.m_20188_() - 0.1, this.m_20189_());
        // The aim vector runs from the arrow's spawn height to half a block below the target's
        // eyes.
        arrow.m_6686_(t.m_20185_() - this.m_20185_(), t.m_20188_() - 0.5 - arrow.m_20186_(), t.m_20189_() - this.m_20189_(), 1.8F, 2.0F);
        this.m_9236_().m_7967_(arrow);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // While immunity ticks remain, all damage is refused and false is returned without calling
        // the parent.
        if (getPhaseInvulnTicksRemaining() > 0) return false;
        return super.m_6469_(source, amount);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("EonLostLevel", eonLevelView());
        tag.m_128350_("EonLostRes", this.resources);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // When the key is missing, levelSet stays false, so the first tick assigns a level from
        // the phase instead of keeping the loaded 0.
        this.levelSet = tag.m_128441_("EonLostLevel");
        this.f_19804_.m_135381_(DATA_LEVEL, tag.m_128451_("EonLostLevel"));
        this.resources = tag.m_128457_("EonLostRes");
        // tickFrenzy runs every server tick, so one saved below 40% health has already frenzied.
        this.frenzyUsed = this.m_21223_() < this.m_21233_() * 0.4F;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar regs) {
        // Priority runs frenzy, then active bow draw, then sword, then walk or idle; the 3 is
        // GeckoLib's transition time in ticks.
        regs.add(new AnimationController<>(this, "main", 3, state -> {
            if (eonFrenzyShown()) return state.setAndContinue(LostOneAnimations.FRENZY);
            // Pull above zero, rather than the bow-out flag, selects the shooting animation, so it
            // plays only while drawing.
            if (eonBowPull() > 0.0F) return state.setAndContinue(state.isMoving() ? LostOneAnimations.SHOOT_MOVE : LostOneAnimations.SHOOT);
            if (eonSwordOut()) return state.setAndContinue(LostOneAnimations.MELEE_DASH);
            return state.setAndContinue(state.isMoving() ? LostOneAnimations.WALK : LostOneAnimations.IDLE);
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
