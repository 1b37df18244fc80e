/*
 * Runs a stationary void summoner that spends its biomass to drop sacs near a target, keeps a
 * roster of its spawned children weighted by tier, links nearby void creatures for buffs, and
 * teleports to dark spots when badly hurt or standing in light. The per-tick method does all of
 * this on the server. It counts down cooldowns, runs the wormhole freeze sequence, refreshes links
 * every 40 ticks and runs the pillar routines. It then dispatches on the state field st234 (1
 * teleport away, 2 appear, 3 summon); each state returns early, so only one action runs per tick.
 * The synced byte DATA_ST mirrors st234 so the client animation predicate can follow it, and save
 * and load persist only the summon roster and the infected block list.
 */
package com.weldelio.entity;

import com.weldelio.combat.EonPhaseDodgeFx;
import com.weldelio.combat.EonSpireLink;
import com.weldelio.combat.RadianceDamage;
import com.weldelio.combat.VoidBiomass;
import com.weldelio.combat.VoidCreature;
import com.weldelio.combat.VoidTier;
import com.weldelio.registry.ModBlockTags;
import com.weldelio.registry.ModEntities;
import com.weldelio.util.EonDiagLog;
import com.weldelio.util.EonLog;
import com.weldelio.world.TerrainWave;
import com.weldelio.world.VoidTerraform;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class VoidbroodSpire extends PathfinderMob implements VoidCreature, GeoEntity {

    public static final String EONM234_SP = "EONM234SP";
    /**
     * Ceiling on the weighted summon total used by atCap234 and by the soft relief in the tick; 16
     * equals four ASCENDED children at weight 4 or thirty-two BASIC ones at 0.5.
     */
    public static final float CAP = 16f;

    /**
     * Animation names played by the single GeckoLib controller; pred234 picks one of them from
     * DATA_ST.
     */
    private static final RawAnimation A_IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation A_SUM = RawAnimation.begin().thenPlay("drop_vesicle");
    private static final RawAnimation A_TP = RawAnimation.begin().thenPlay("blink_escape");
    private static final RawAnimation A_APP = RawAnimation.begin().thenPlay("appear");

    /**
     * Synced count of phase invulnerability ticks; the setter clamps it to zero or more and the
     * tick lowers it by one while positive.
     */
    private static final EntityDataAccessor<Integer> DATA_PINV = SynchedEntityData.m_135353_(VoidbroodSpire.class,
            EntityDataSerializers.f_135028_);
    /**
     * Client-visible copy of st234, written at every state change so pred234 can choose the
     * matching animation.
     */
    private static final EntityDataAccessor<Byte> DATA_ST = SynchedEntityData.m_135353_(VoidbroodSpire.class,
            EntityDataSerializers.f_135027_);
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    // state: 0 idle, 1 teleporting away, 2 appearing, 3 summoning
    private int st234 = 0, t234 = 0;
    /**
     * Cooldowns in ticks. spCd starts at 600, so the special summon cannot fire in the first 600
     * ticks, and none of these counters are written by save, so they restart from these values
     * after a load.
     */
    private int sumCd = 0, emCd = 0, spCd = 600, tpCd = 0, emTpCd = 0, voidCallCd = 0, phaseDodgeCd = 0;
    /**
     * Periodic counters: softT runs to 400, boostT to 100, linkT to 40, scan to 20, terr to
     * EONM742_TERRAIN_CD, crush to 10 and light to 40. softRelief is only ever incremented and is
     * subtracted from the summon pressure.
     */
    private int softT = 0, softRelief = 0, boostT = 0, linkT = 0, scan = 0, terr = 0, crush = 0, light = 0;
    /**
     * Hysteresis flag kept by atCap234 and read by softBlocked.
     */
    private boolean blocked238 = false;

    private static final SoundEvent SND_HURT = SoundEvent.m_262824_(new ResourceLocation("echo_of_nothingness", "eon_spire_hurt"));
    /**
     * Teleport destination set by startTp or specialTp and applied when tickTp reaches tick 40.
     */
    private double tx, ty, tz;
    /**
     * Summon parameters captured by startSummon and read by doSpawn at tick 21 of the summon
     * state; the target is held by UUID and looked up again at that point.
     */
    private boolean pendSpecial = false, pendEmpty = false;
    private UUID pendTarget = null;

    /**
     * Roster of spawned children with the tier recorded at registration; usedSlots234 prunes it,
     * and fillLink draws link candidates from it.
     */
    private final List<Summon234> sums = new ArrayList<>();
    /**
     * linksL holds up to 5 LOW-tier links and linksA up to 2 ASCENDED ones; frozen is a snapshot
     * of both that the wormhole sequence works on.
     */
    private final List<UUID> linksL = new ArrayList<>(), linksA = new ArrayList<>(), frozen = new ArrayList<>();
    private int frozenT = 0;
    /**
     * Positions added by surface terraform passes; entries that lose the VOID tag are pruned, and
     * reaching 3072 entries triggers a forced teleport.
     */
    private final List<BlockPos> inf = new ArrayList<>();
    /**
     * caveDone is 1 once the cave wave has finished; recheck counts terrain passes spent in a cave
     * before that wave is allowed to restart.
     */
    private int caveDone = 0, caveCnt = 0, recheck = 0;
    private final TerrainWave caveWave = new TerrainWave(48);

    /**
     * Intervals, radii and per-run counts for the revive, recycle and lotus routines in
     * eonPillar742Tick, plus the terrain pass interval, cost and minimum biomass ratio.
     */
    private static final int EONM742_REVIVE_PERIOD = 200;
    private static final int EONM742_REVIVE_R = 30;
    private static final int EONM742_REVIVE_N = 2;
    private static final int EONM742_RECYCLE_PERIOD = 100;
    private static final int EONM742_RECYCLE_R = 30;
    private static final int EONM742_RECYCLE_N = 3;
    private static final float EONM742_RECYCLE_GAIN = 0.5f;
    private static final int EONM742_SCAN_DY = 12, EONM742_SCAN_CAP = 7300;
    private static final int EONM742_LOTUS_PERIOD = 200;
    private static final int EONM742_TERRAIN_CD = 7;
    private static final float EONM742_TERRAIN_COST = 1.5f, EONM742_TERRAIN_RATIO = 0.4f;
    private static final int EONM742_LINK_ASC = 2;
    public static final boolean EONM240_ANCHOR_CREATIVE = true;

    /**
     * Each countdown starts at its full period, so the first revive runs 200 ticks after creation
     * and the first recycle after 100.
     */
    private int eon742ReviveCd = EONM742_REVIVE_PERIOD, eon742RecycleCd = EONM742_RECYCLE_PERIOD,
            eon742ScanLayer = 0, eon742LotusCd = EONM742_LOTUS_PERIOD;
    /**
     * Three independent countdowns that run only on a server level. Revive and recycle both
     * post-increment eon742ScanLayer, so every search passes a new layer index to
     * eonm742FindBlocks. Revive asks for at most 2 matches in radius 30 and recycle for at most 3,
     * each feeding the matching CytokinesisStalk routine.
     */
    private void eonPillar742Tick() {
        if (!(m_9236_() instanceof ServerLevel sl)) return;
        BlockPos o = m_20183_();
        if (--eon742ReviveCd <= 0) {
            eon742ReviveCd = EONM742_REVIVE_PERIOD;
            for (BlockPos p : CytokinesisStalk.eonm742FindBlocks(sl, o, EONM742_REVIVE_R, EONM742_SCAN_DY,
                    eon742ScanLayer++, EONM742_SCAN_CAP, true, EONM742_REVIVE_N, f_19796_))
                CytokinesisStalk.eonm742ReviveRemains(sl, p, this, f_19796_);
        }
        if (--eon742RecycleCd <= 0) {
            eon742RecycleCd = EONM742_RECYCLE_PERIOD;
            for (BlockPos p : CytokinesisStalk.eonm742FindBlocks(sl, o, EONM742_RECYCLE_R, EONM742_SCAN_DY,
                    eon742ScanLayer++, EONM742_SCAN_CAP, false, EONM742_RECYCLE_N, f_19796_))
                CytokinesisStalk.eonm742RecycleSplat(sl, p, this, this, EONM742_RECYCLE_GAIN);
        }
        if (--eon742LotusCd <= 0) {
            eon742LotusCd = EONM742_LOTUS_PERIOD;
            CytokinesisStalk.eonm742TryPlantLotus(sl, this);
        }
    }

    /**
     * Immutable roster entry. Its weight comes from the recorded tier, and usedSlots234 drops the
     * entry once the live entity reports a different tier.
     */
    public static class Summon234 {
        public final UUID id;
        public final VoidTier tier;

        public Summon234(UUID i, VoidTier t) {
            this.id = i;
            this.tier = t;
        }
    }

    public VoidbroodSpire(EntityType<? extends PathfinderMob> t, Level l) {
        super(t, l);
        this.f_21345_.m_262460_(g -> true);
        this.f_21346_.m_262460_(g -> true);
        this.f_21364_ = 60;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_().m_22268_(Attributes.f_22276_, 80.0).m_22268_(Attributes.f_22284_, 15.0)
                .m_22268_(Attributes.f_22281_, 0.0).m_22268_(Attributes.f_22279_, 0.0)
                .m_22268_(Attributes.f_22277_, 64.0).m_22268_(Attributes.f_22278_, 1.0);
    }

    @Override
    public VoidTier getVoidTier() {
        // The light threshold of this tier decides when damage can be dodged, when the spire
        // teleports out of light and which spots findDark accepts.
        return VoidTier.CONSTRUCT_II;
    }

    @Override
    public int getPhaseInvulnTicksRemaining() {
        return this.f_19804_.m_135370_(DATA_PINV);
    }

    @Override
    public void setPhaseInvulnTicksRemaining(int t) {
        this.f_19804_.m_135381_(DATA_PINV, Math.max(0, t));
    }

    /**
     * Registers both synced values with zero defaults, so the phase timer starts at 0 and the
     * client animation starts idle.
     */
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_PINV, 0);
        this.f_19804_.m_135372_(DATA_ST, (byte) 0);
    }

    /**
     * These overrides have empty bodies or return constants, so the base behaviour they replace
     * does not apply to this entity.
     */
    public void m_147240_(double s, double x, double z) {
    }

    @Override
    public void m_5997_(double x, double y, double z) {
    }

    public void m_7334_(Entity e) {
    }

    public boolean m_6094_() {
        return false;
    }

    public boolean m_6063_() {
        return false;
    }

    public boolean m_6785_(double d) {
        return false;
    }

    public boolean m_142535_(float d, float m, DamageSource s) {
        return false;
    }

    public boolean m_6040_() {
        return true;
    }

    public void m_7601_(BlockState s, Vec3 v) {
    }

    public float m_6100_() {
        return 0.55f;
    }

    protected SoundEvent m_7975_(DamageSource s) {
        return SoundEvents.f_12414_;
    }

    protected SoundEvent m_5592_() {
        return SoundEvents.f_12413_;
    }

    protected void m_7355_(BlockPos p, BlockState s) {
    }

    /**
     * Plays the custom hurt sound at pitch 0.7 unless m_20067_() is true.
     */
    protected void m_6677_(DamageSource s) {
        if (this.m_20067_()) return;
        this.m_5496_(SND_HURT, this.m_6121_(), 0.7f);
    }

    /**
     * Each summon is written as two longs for the UUID halves plus the tier ordinal, and the
     * infected positions as one array of packed longs; cooldowns, links and state are not written.
     */
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        ListTag lt = new ListTag();
        for (Summon234 s : this.sums) {
            CompoundTag c = new CompoundTag();
            c.m_128356_("U", s.id.getMostSignificantBits());
            c.m_128356_("L", s.id.getLeastSignificantBits());
            c.m_128405_("T", s.tier.ordinal());
            lt.add(c);
        }
        tag.m_128365_("EonSpireSummons234", lt);
        long[] arr = new long[this.inf.size()];
        for (int i = 0; i < arr.length; i++) arr[i] = this.inf.get(i).m_121878_();
        tag.m_128388_("EonSpireInf234", arr);
    }

    /**
     * Clears both lists before reading, so a load replaces rather than appends. Type 10 in the
     * list read is the NBT compound tag id.
     */
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.sums.clear();
        VoidTier[] v = VoidTier.values();
        ListTag lt = tag.m_128437_("EonSpireSummons234", 10);
        for (int i = 0; i < lt.size(); i++) {
            CompoundTag c = lt.m_128728_(i);
            int o = c.m_128451_("T");
            // A saved ordinal that is negative or not below values().length falls back to BASIC
            // instead of throwing.
            VoidTier t = (o >= 0 && o < v.length) ? v[o] : VoidTier.BASIC;
            this.sums.add(new Summon234(new UUID(c.m_128454_("U"), c.m_128454_("L")), t));
        }
        this.inf.clear();
        for (long l : tag.m_128467_("EonSpireInf234")) this.inf.add(BlockPos.m_122022_(l));
    }

    /**
     * Weight each tier adds to the summon total; every tier other than BASIC, LOW and ASCENDED
     * counts 2. Example: 2 ASCENDED, 4 LOW and 4 BASIC give 8 + 4 + 2 = 14.
     */
    public float summonWeight(VoidTier t) {
        if (t == VoidTier.BASIC) return 0.5f;
        if (t == VoidTier.LOW) return 1.0f;
        if (t == VoidTier.ASCENDED) return 4.0f;
        return 2.0f;
    }

    /**
     * Ignores null and children whose UUID is already listed. The tier comes from the child itself
     * when it is a VoidCreature, otherwise from fb.
     */
    public void registerSummon234(Entity child, VoidTier fb) {
        if (child == null) return;
        for (Summon234 s : this.sums) if (s.id.equals(child.m_20148_())) return;
        VoidTier t = fb;
        if (child instanceof VoidCreature vc) t = vc.getVoidTier();
        this.sums.add(new Summon234(child.m_20148_(), t));
    }

    /**
     * Sums the weights of live children while pruning the roster. Entries whose lookup returns
     * nothing or a dead entity are removed, and so are children whose current tier differs from
     * the recorded one; those are not re-added. Any throwable yields 0, which makes the cap look
     * empty.
     */
    public float usedSlots234() {
        try {
            if (!(this.m_9236_() instanceof ServerLevel sl)) return 0f;
            float used = 0f;
            Iterator<Summon234> it = this.sums.iterator();
            while (it.hasNext()) {
                Summon234 s = it.next();
                Entity e = null;
                e = sl.m_8791_(s.id);
                if (e == null || !e.m_6084_()) {
                    it.remove();
                    continue;
                }
                if (e instanceof VoidCreature vc && vc.getVoidTier() != s.tier) {
                    it.remove();
                    continue;
                }
                used += summonWeight(s.tier);
            }
            return used;
        } catch (Throwable ignored) {
            return 0f;
        }
    }

    /**
     * May go negative once softRelief exceeds the used slots; decayedUsed clamps that to 0.
     */
    public float pressure() {
        return usedSlots234() - this.softRelief;
    }
    
    public float decayedUsed() {
        float u = pressure();
        if (u < 0f) u = 0f;
        return u;
    }

    public boolean softBlocked() {
        return this.blocked238;
    }

    /**
     * Hysteresis on the summon cap: blocking starts once pressure reaches CAP (16) and only
     * lifts when it falls to 14 or below. Pressure of 15 keeps whichever state is already set, so
     * the flag does not flip on every summon or death.
     */
    public boolean atCap234() {
        // Example with weights: three ASCENDED (12) plus four LOW (4) reach 16 and set the flag;
        // losing one LOW gives 15 and the flag stays set; losing a second gives 14 and clears it.
        float d238 = decayedUsed();
        if (this.blocked238) {
            if (d238 <= CAP - 2f)
                this.blocked238 = false;
        } else if (d238 >= CAP) {
            this.blocked238 = true;
        }
        return this.blocked238;
    }

    /**
     * Counts live ASCENDED children without pruning the roster; the tick only starts a special
     * summon while this is below 2.
     */
    public int ascCount() {
        try {
            if (!(this.m_9236_() instanceof ServerLevel sl)) return 0;
            int n = 0;
            for (Summon234 s : this.sums) {
                if (s.tier != VoidTier.ASCENDED) continue;
                Entity e = sl.m_8791_(s.id);
                if (e != null && e.m_6084_()) n++;
            }
            return n;
        } catch (Exception ignored) {
            EonLog.swallow("VoidbroodSpire#5", ignored);
            return 0;
        }
    }

    /**
     * True in the teleport-away and appear states, during which all damage is rejected.
     */
    private boolean eonAnimActive() {
        return this.st234 == 1 || this.st234 == 2;
    }

    /**
     * While teleporting or appearing, the phase timer is kept at 2 or more and damage is refused.
     * Otherwise a dodge needs all of: server side, a positive amount, phaseDodgeCd elapsed,
     * ambient light at or under the tier threshold, a non-radiance source and a 35% roll. A dodge
     * sets 14 invulnerability ticks, passes the source and amount to
     * RadianceDamage.pierceRadiance, starts a 60-tick cooldown and returns false.
     */
    public boolean m_6469_(DamageSource src, float amt) {
        if (eonAnimActive()) {
            setPhaseInvulnTicksRemaining(Math.max(2, getPhaseInvulnTicksRemaining()));
            return false;
        }
        if (!m_9236_().m_5776_() && amt > 0 && phaseDodgeCd <= 0
                && VoidTier.ambientLight(this) <= getVoidTier().getLightThreshold()
                && !RadianceDamage.isRadiance(src)
                && this.f_19796_.m_188501_() < 0.35F) {
            setPhaseInvulnTicksRemaining(14);
            RadianceDamage.pierceRadiance(this, src, amt);
            phaseDodgeCd = 60;
            EonPhaseDodgeFx.burst(this);
            return false;
        }
        // Only damage the base class accepts, dealt by a living non-void attacker, calls the
        // allies through tryVoidCall234.
        boolean r = super.m_6469_(src, amt);
        if (r && !m_9236_().m_5776_()) {
            Entity a = src.m_7639_();
            if (a instanceof LivingEntity le && !VoidCreature.isVoid(le))
                tryVoidCall234(le);
        }
        return r;
    }

    /**
     * Per-tick driver. Timers and cooldowns advance before the state dispatch, so they keep
     * running while a teleport or summon animation is playing.
     */
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().m_5776_())
            return;
        if (getPhaseInvulnTicksRemaining() > 0)
            setPhaseInvulnTicksRemaining(getPhaseInvulnTicksRemaining() - 1);
        // Passive income of 0.3 biomass every 20 ticks, or 0.9 per 60 ticks.
        if (this.f_19797_ % 20 == 0) VoidBiomass.add(this, 0.3f);
        if (sumCd > 0) sumCd--;
        if (emCd > 0) emCd--;
        if (spCd > 0) spCd--;
        if (tpCd > 0) tpCd--;
        if (emTpCd > 0) emTpCd--;
        if (voidCallCd > 0) voidCallCd--;
        if (phaseDodgeCd > 0) phaseDodgeCd--;
        // Freeze sequence from spawnWormholes: frozenT starts at 30 and is decremented before
        // use, so allies are held 15 ticks, moved on the 15th, then held 15 more and released at
        // 0.
        if (frozenT > 0) {
            frozenT--;
            freezeTick();
            if (frozenT == 15)
                wormholeTp();
            if (frozenT <= 0)
                releaseFreeze();
        }
        // Every 400 ticks with the decayed total above 14, softRelief grows by one, lowering the
        // pressure so a roster that stays crowded slowly frees room for summons.
        if (++softT >= 400) {
            softT = 0;
            if (decayedUsed() > CAP - 2f)
                softRelief++;
        }
        if (++boostT >= 100) {
            boostT = 0;
            EonSpireLink.accel234(this);
        }
        // maintainLinks prunes and refills links first, so buffLinks then refreshes the buff on
        // the current set.
        if (++linkT >= 40) {
            linkT = 0;
            maintainLinks();
            buffLinks();
        }
        // Runs before the state dispatch, so revive, recycle and lotus continue while the spire is
        // teleporting or summoning.
        eonPillar742Tick();
        // Each active state returns early, which suspends the escape checks, targeting, summoning,
        // crushing, light removal and terrain work until it ends.
        if (st234 == 1) {
            tickTp();
            return;
        }
        if (st234 == 2) {
            tickAppear();
            return;
        }
        if (st234 == 3) {
            tickSummon234();
            return;
        }
        // Emergency escape when m_21223_() is below 20% of m_21233_(), at most once per 800 ticks;
        // it teleports even if no dark spot exists.
        if (m_21223_() < m_21233_() * 0.2f && emTpCd <= 0) {
            emTpCd = 800;
            startTp(true);
            return;
        }
        // Leaves light at most once per 300 ticks. tpCd is set even when startTp finds no dark
        // spot and does nothing.
        if (VoidTier.ambientLight(this) > getVoidTier().getLightThreshold() && tpCd <= 0) {
            tpCd = 300;
            startTp(false);
            return;
        }
        // The target is re-chosen every 20 ticks; between scans the current one is reused.
        if (--scan <= 0) {
            scan = 20;
            updateTarget234();
        }
        LivingEntity tgt = m_5448_();
        if (tgt == null) {
            // Without a set target, the nearest eligible entity within 32 blocks is used for this
            // tick only and is not stored as the target.
            tgt = anchorFallback();
        }
        float ratio = VoidBiomass.ratio(this);
        boolean capNow = atCap234();
        if (tgt != null && tgt.m_6084_()) {
            // Special summon: needs a biomass ratio of 0.7 or more and fewer than 2 live ASCENDED
            // children, and pays 15; if the payment fails, it retries after 20 ticks instead of
            // 600.
            if (spCd <= 0 && ratio >= 0.7f && ascCount() < 2) {
                if (VoidBiomass.consume(this, 15f)) {
                    spCd = 600;
                    startSummon(tgt, true, false);
                    return;
                }
                spCd = 20;
            }
            // Targeted summon at weight cap costs 1 and passes empty=true to the sac; below cap it
            // costs 5. Success sets a 60-tick cooldown and failure a 20-tick retry.
            if (emCd <= 0) {
                float cost238 = capNow ? 1f : 5f;
                boolean c248 = eonPay(cost238);
                if (c248) {
                    emCd = 60;
                    startSummon(tgt, false, capNow);
                    return;
                }
                emCd = 20;
            }
        } else if (sumCd <= 0 && ratio >= 0.7f && !capNow) {
            if (VoidBiomass.consume(this, 5f)) {
                sumCd = 200;
                startSummon(null, false, false);
                return;
            }
            sumCd = 20;
        }
        // Reached only on ticks where no summon or teleport started.
        tickCrush234();
        tickLight();
        tickTerrain234();
    }

    /**
     * Ignores players for which m_7500_() or m_5833_() is true. Once per 300 ticks, every other
     * live void mob within 32 blocks of the box gets the attacker through m_6710_ and m_6703_ and
     * a 200-tick fury effect when one is available; then the linked allies start the wormhole
     * sequence.
     */
    private void tryVoidCall234(LivingEntity attacker) {
        if (attacker instanceof Player p238c && (p238c.m_7500_() || p238c.m_5833_()))
            return;
        if (voidCallCd > 0)
            return;
        voidCallCd = 300;
        if (m_9236_() instanceof ServerLevel sl) {
            List<Mob> allies = sl.m_6443_(Mob.class, m_20191_().m_82400_(32),
                    e -> e != this && e.m_6084_() && VoidCreature.isVoid(e));
            MobEffect fury = EonSpireLink.fury234();
            for (Mob m : allies) {
                m.m_6710_(attacker);
                m.m_6703_(attacker);
                if (fury != null)
                    m.m_7292_(new MobEffectInstance(fury, 200, 0, false, false, true));
            }
            m_5496_(SoundEvents.f_215769_, 1f, 0.5f);
            sl.m_8767_(ParticleTypes.f_235898_, m_20185_(), m_20186_() + 1, m_20189_(), 24, 0.6, 0.8, 0.6, 0.02);
            spawnWormholes(sl);
        }
    }

    /**
     * Snapshots both link lists into frozen and sets frozenT to 30; with no links nothing is
     * frozen. A wormhole is placed at the feet of each live linked entity.
     */
    private void spawnWormholes(ServerLevel sl) {
        List<UUID> all = new ArrayList<>();
        all.addAll(this.linksL);
        all.addAll(this.linksA);
        this.frozen.clear();
        this.frozen.addAll(all);
        if (this.frozen.isEmpty())
            return;
        this.frozenT = 30;
        for (UUID u : this.frozen) {
            Entity e = null;
            e = sl.m_8791_(u);
            if (e instanceof LivingEntity le && le.m_6084_() && e != null) {
                VoidWormhole w = ModEntities.VOID_WORMHOLE.get().m_20615_(sl);
                if (w != null) {
                    w.m_7678_(le.m_20185_(), le.m_20186_() + 0.05, le.m_20189_(), le.m_146908_(), 0f);
                    sl.m_7967_(w);
                }
            }
        }
    }

    /**
     * Each tick of the sequence zeroes motion, calls m_26573_ on mob navigation and sets
     * m_20331_(true) on every live frozen entity.
     */
    private void freezeTick() {
        if (m_9236_() instanceof ServerLevel sl) {
            for (UUID u : this.frozen) {
                Entity e = null;
                e = sl.m_8791_(u);
                if (e instanceof LivingEntity le && le.m_6084_() && e != null) {
                    le.m_20334_(0, 0, 0);
                    if (le instanceof Mob mm)
                        mm.m_21573_().m_26573_();
                    le.m_20331_(true);
                }
            }
        }
    }

    /**
     * Tries up to 12 random columns within 8 blocks of the spire on each axis, using ground234. If
     * none qualifies the entity stays where it is, but the sound still plays.
     */
    private void wormholeTp() {
        if (m_9236_() instanceof ServerLevel sl) {
            for (UUID u : this.frozen) {
                Entity e = null;
                e = sl.m_8791_(u);
                if (e instanceof LivingEntity le && le.m_6084_() && e != null) {
                    BlockPos g = null;
                    int i = 0;
                    while (i < 12 && g == null) {
                        int dx = this.f_19796_.m_188503_(17) - 8, dz = this.f_19796_.m_188503_(17) - 8;
                        g = ground234(sl, m_20183_().m_7918_(dx, 0, dz));
                        i++;
                    }
                    if (g != null)
                        le.m_6021_(g.m_123341_() + 0.5, g.m_123342_(), g.m_123343_() + 0.5);
                    le.m_5496_(SoundEvents.f_11852_, 1f, 0.9f);
                }
            }
        }
    }

    /**
     * Sets m_20331_(false) on every frozen entity that can still be found, dead or alive, then
     * empties the snapshot.
     */
    private void releaseFreeze() {
        if (m_9236_() instanceof ServerLevel sl) {
            for (UUID u : this.frozen) {
                Entity e = null;
                e = sl.m_8791_(u);
                if (e instanceof LivingEntity le)
                    le.m_20331_(false);
            }
            this.frozen.clear();
        }
    }

    /**
     * Keeps up to 5 LOW links and 2 ASCENDED links, refilling only after the pruning step.
     */
    private void maintainLinks() {
        if (m_9236_() instanceof ServerLevel sl) {
            cleanupLinks(sl, this.linksL, 5);
            cleanupLinks(sl, this.linksA, 2);
            if (this.linksL.size() < 5)
                fillLink(sl, this.linksL, VoidTier.LOW, 5);
            if (this.linksA.size() < 2)
                fillLink(sl, this.linksA, VoidTier.ASCENDED, 2);
        }
    }

    /**
     * Dropped links get a relink time 400 game ticks ahead in their persistent data; fillLink
     * skips them until then.
     */
    private void cleanupLinks(ServerLevel sl, List<UUID> list, int max) {
        // An entry is dropped when the lookup finds no living entity or finds a dead one; the buff
        // removal and relink stamp apply only when an entity object was found.
        Iterator<UUID> it = list.iterator();
        while (it.hasNext()) {
            UUID u = it.next();
            Entity e = null;
            e = sl.m_8791_(u);
            boolean bad = false;
            if (!(e instanceof LivingEntity) || !((LivingEntity) e).m_6084_())
                bad = true;
            if (bad) {
                it.remove();
                if (e instanceof LivingEntity le24) {
                    EonSpireLink.clearBuff(le24);
                    le24.getPersistentData().m_128356_("EonSpireRelink234", sl.m_46467_() + 400);
                }
            }
        }
    }

    /**
     * Candidates come first from the roster, then, only if fewer than max were found, from every
     * living entity within 32 blocks, excluding sacs and spires. A UUID can therefore appear
     * twice, which the contains check absorbs. Entities whose relink time lies in the future are
     * skipped; each accepted one is tagged to this spire and buffed until the list reaches max.
     */
    private void fillLink(ServerLevel sl, List<UUID> list, VoidTier tier, int max) {
        List<LivingEntity> cands = new ArrayList<>();
        for (Summon234 s : this.sums) {
            Entity e = null;
            e = sl.m_8791_(s.id);
            if (e instanceof LivingEntity le && le.m_6084_() && e != null && !(e instanceof VoidSac)
                    && tierOf(le) == tier)
                cands.add(le);
        }
        if (cands.size() < max)
            for (LivingEntity le : sl.m_45976_(LivingEntity.class, m_20191_().m_82400_(32))) {
                if (le != this && le.m_6084_() && !(le instanceof VoidSac) && !(le instanceof VoidbroodSpire) && tierOf(le) == tier)
                    cands.add(le);
            }
        for (LivingEntity le : cands) {
            if (list.size() >= max)
                break;
            UUID u = le.m_20148_();
            if (list.contains(u))
                continue;
            long rel = 0;
            rel = le.getPersistentData().m_128454_("EonSpireRelink234");
            if (rel > sl.m_46467_())
                continue;
            list.add(u);
            EonSpireLink.tagLinked(le, this);
            EonSpireLink.applyBuff(le);
        }
    }

    /**
     * Returns null for non-void entities, so they never match the non-null tier that fillLink asks
     * for.
     */
    private VoidTier tierOf(LivingEntity le) {
        if (le instanceof VoidCreature vc)
            return vc.getVoidTier();
        return null;
    }

    private void buffLinks() {
        if (m_9236_() instanceof ServerLevel sl) {
            for (UUID u : this.linksL) {
                Entity e = null;
                e = sl.m_8791_(u);
                if (e instanceof LivingEntity le && le.m_6084_() && e != null)
                    EonSpireLink.applyBuff(le);
            }
            for (UUID u : this.linksA) {
                Entity e = null;
                e = sl.m_8791_(u);
                if (e instanceof LivingEntity le && le.m_6084_() && e != null)
                    EonSpireLink.applyBuff(le);
            }
        }
    }

    /**
     * Adds d's whole biomass to this spire; d's own amount is not changed here.
     */
    public void absorbFull(LivingEntity d) {
        float b = VoidBiomass.get(d);
        if (b > 0f)
            VoidBiomass.add(this, b);
    }

    /**
     * Enters state 3 at tick 0. The target is stored by UUID only if it is alive, so doSpawn
     * treats a dead target as no target.
     */
    private void startSummon(LivingEntity tgt, boolean special, boolean empty) {
        this.st234 = 3;
        this.t234 = 0;
        this.f_19804_.m_135381_(DATA_ST, (byte) 3);
        this.pendSpecial = special;
        this.pendEmpty = empty;
        this.pendTarget = (tgt != null && tgt.m_6084_()) ? tgt.m_20148_() : null;
    }

    /**
     * The sac spawns at tick 21 and the state returns to idle at tick 40, 19 ticks later.
     */
    private void tickSummon234() {
        this.t234++;
        if (this.t234 == 21)
            doSpawn();
        if (this.t234 >= 40) {
            this.st234 = 0;
            this.f_19804_.m_135381_(DATA_ST, (byte) 0);
        }
    }

    /**
     * Caps diagnostic placement lines at 60 per spire instance.
     */
    private int dbg240N = 0;
    private static final double EONM241_ANCHOR_R = 32.0;

    /**
     * Same filter as updateTarget234 (not self, not void, not excluded players) but with a
     * 32-block box and no line-of-sight check; any exception gives null.
     */
    private LivingEntity anchorFallback() {
        try {
            LivingEntity t = m_5448_();
            if (t != null && t.m_6084_())
                return t;
            List<LivingEntity> list = m_9236_().m_45976_(LivingEntity.class,
                    m_20191_().m_82400_(EONM241_ANCHOR_R));
            LivingEntity best = null;
            double bd = Double.MAX_VALUE;
            for (LivingEntity e : list) {
                if (e == null || e == this || !e.m_6084_())
                    continue;
                if (VoidCreature.isVoid(e))
                    continue;
                if (e instanceof Player p && (p.m_7500_() || p.m_5833_()))
                    continue;
                double d = m_20280_(e);
                if (d < bd) {
                    bd = d;
                    best = e;
                }
            }
            return best;
        } catch (Exception ignored) {
            EonLog.swallow("VoidbroodSpire#4", ignored);
            return null;
        }
    }

    @SuppressWarnings("unused")
    private LivingEntity anchorPlayer() {
        Player p = m_9236_().m_45930_(this, 48.0);
        if (p != null && p.m_6084_() && !p.m_5833_())
            return p;
        return null;
    }

    /**
     * Checks only the perimeter of each square ring, from radius 1 out to r, and returns the first
     * hit. For r = 3 that is 8 + 16 + 24 = 48 columns.
     */
    private BlockPos nearGround(ServerLevel sl, BlockPos base, int r) {
        for (int ring = 1; ring <= r; ring++)
            for (int dx = -ring; dx <= ring; dx++)
                for (int dz = -ring; dz <= ring; dz++) {
                    if (Math.abs(dx) != ring && Math.abs(dz) != ring)
                        continue;
                    BlockPos g = ground234(sl, base.m_7918_(dx, 0, dz));
                    if (g != null)
                        return g;
                }
        return null;
    }

    /**
     * Pays cost from biomass and reports whether the stored amount really fell. If consume reports
     * success while the amount did not drop, it is set to b0 minus cost, never below 0. Example:
     * b0 = 10, cost 5 gives 5 and true; with b0 = 0 nothing can fall, so the result is false.
     * Exceptions return true.
     */
    private boolean eonPay(float cost) {
        try {
            float b0 = VoidBiomass.get(this);
            boolean ok = VoidBiomass.consume(this, cost);
            float b1 = VoidBiomass.get(this);
            if (ok && b0 > 0.0001f && b1 > b0 - 0.0001f) {
                VoidBiomass.set(this, Math.max(0f, b0 - cost));
                b1 = VoidBiomass.get(this);
                bioLog("PAY-FIX " + b0 + "->" + b1 + " cost=" + cost);
            }
            bioLog("PAY cost=" + cost + " consume=" + ok + " " + b0 + "->" + b1);
            return b1 < b0 - 0.0001f;
        } catch (Exception ignored) {
            EonLog.swallow("VoidbroodSpire#3", ignored);
            return true;
        }
    }

    /**
     * Appends one UTF-8 line to the log file, creating it and its folder as needed, only when
     * EonDiagLog.enabled() is true; write errors go to EonLog.swallow.
     */
    private static void bioLog(String s) {
        try {
            if (!EonDiagLog.enabled()) return;
            File f = new File("logs/eon_spire_bio248.log");
            File p = f.getParentFile();
            if (p != null && !p.exists()) p.mkdirs();
            Files.write(f.toPath(),
                    ("[bio] " + s + System.lineSeparator()).getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (Exception ignored) {
            EonLog.swallow("VoidbroodSpire#2", ignored);
        }
    }

    private static void dbg(String s) {
        try {
            if (!EonDiagLog.enabled()) return;
            File f = new File("logs/eon_spire240.log");
            File p = f.getParentFile();
            if (p != null && !p.exists()) p.mkdirs();
            Files.write(f.toPath(), ("[spire] " + s + System.lineSeparator()).getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (Exception ignored) {
            EonLog.swallow("VoidbroodSpire#1", ignored);
        }
    }

    /**
     * Picks the sac position. A target more than 2 blocks above the MOTION_BLOCKING height of its
     * column gets an airborne sac one block below its feet. Otherwise the target's own column is
     * tried, then rings up to radius 3, then its exact position. Without a target, 16 random
     * columns within 12 blocks are tried, then the spire's own column, and if all fail the spire's
     * position is used.
     */
    private void doSpawn() {
        if (m_9236_() instanceof ServerLevel sl) {
            boolean air = false;
            double x = m_20185_(), y = m_20186_(), z = m_20189_();
            LivingEntity tgt = null;
            if (this.pendTarget != null) {
                Entity e = sl.m_8791_(this.pendTarget);
                if (e instanceof LivingEntity le && le.m_6084_() && e != null)
                    tgt = le;
            }
            if (tgt != null) {
                int gy = sl.m_6924_(Heightmap.Types.MOTION_BLOCKING, Mth.m_14107_(tgt.m_20185_()),
                        Mth.m_14107_(tgt.m_20189_()));
                if (tgt.m_20186_() - gy > 2) {
                    air = true;
                    x = tgt.m_20185_();
                    y = tgt.m_20186_() - 1;
                    z = tgt.m_20189_();
                } else {
                    BlockPos g = ground234(sl, tgt.m_20183_());
                    if (g == null)
                        g = nearGround(sl, tgt.m_20183_(), 3);
                    if (g != null) {
                        x = g.m_123341_() + 0.5;
                        y = g.m_123342_();
                        z = g.m_123343_() + 0.5;
                    } else {
                        x = tgt.m_20185_();
                        y = tgt.m_20186_();
                        z = tgt.m_20189_();
                    }
                }
            } else {
                BlockPos g = null;
                int i = 0;
                while (i < 16 && g == null) {
                    int dx = this.f_19796_.m_188503_(25) - 12, dz = this.f_19796_.m_188503_(25) - 12;
                    g = ground234(sl, m_20183_().m_7918_(dx, 0, dz));
                    i++;
                }
                if (g == null)
                    g = ground234(sl, m_20183_());
                if (g != null) {
                    x = g.m_123341_() + 0.5;
                    y = g.m_123342_();
                    z = g.m_123343_() + 0.5;
                }
            }
            if (dbg240N < 60) {
                dbg240N++;
                dbg("place air=" + air + " tgt=" + (tgt == null ? "null" : tgt.m_6095_()) + " dst="
                        + (int) x + "," + (int) y + "," + (int) z + " self=" + (int) m_20185_() + ","
                        + (int) m_20186_() + "," + (int) m_20189_() + " pend=" + (this.pendTarget != null));
            }
            // If the entity type yields no instance, the spawn is skipped, but the summon state
            // still runs to tick 40.
            VoidSac sac = ModEntities.VOID_SAC.get().m_20615_(sl);
            if (sac == null)
                return;
            sac.m_7678_(x, y, z, this.f_19796_.m_188501_() * 360f, 0f);
            // Sends the special and empty flags captured at startSummon plus the airborne result
            // computed here.
            sac.setFlags(this.pendSpecial, air, this.pendEmpty);
            sac.tagSpire(this);
            sac.m_21530_();
            sl.m_7967_(sac);
            // BASIC is only the fallback; registerSummon234 records the sac's own tier when it is
            // a VoidCreature.
            registerSummon234(sac, VoidTier.BASIC);
            sl.m_8767_(ParticleTypes.f_123760_, x, y + 0.6, z, 16, 0.3, 0.4, 0.3, 0.05);
        }
    }

    /**
     * Looks for a dark spot within 32 blocks. A voluntary escape with no dark spot is cancelled,
     * while an emergency one teleports in place so the invulnerable animation still plays.
     */
    private void startTp(boolean emergency) {
        BlockPos d = findDark(32);
        if (d == null) {
            if (!emergency)
                return;
            d = m_20183_();
        }
        this.tx = d.m_123341_() + 0.5;
        this.ty = d.m_123342_();
        this.tz = d.m_123343_() + 0.5;
        this.st234 = 1;
        this.t234 = 0;
        this.f_19804_.m_135381_(DATA_ST, (byte) 1);
    }

    /**
     * Like an emergency startTp: it always enters the teleport state, falling back to the current
     * position.
     */
    private void specialTp() {
        BlockPos d = findDark(32);
        if (d == null)
            d = m_20183_();
        this.tx = d.m_123341_() + 0.5;
        this.ty = d.m_123342_();
        this.tz = d.m_123343_() + 0.5;
        this.st234 = 1;
        this.t234 = 0;
        this.f_19804_.m_135381_(DATA_ST, (byte) 1);
    }

    /**
     * Keeps the phase timer at 2 or more on every tick and emits particles every third tick. At
     * tick 40 the spire moves to the stored spot with zero motion and enters the appear state.
     */
    private void tickTp() {
        this.t234++;
        setPhaseInvulnTicksRemaining(Math.max(2, getPhaseInvulnTicksRemaining()));
        if (m_9236_() instanceof ServerLevel sl && this.t234 % 3 == 0) {
            sl.m_8767_(ParticleTypes.f_123760_, m_20185_(), m_20186_() + 1, m_20189_(), 12, 0.5, 0.9, 0.5, 0.15);
            sl.m_8767_(ParticleTypes.f_123789_, m_20185_(), m_20186_() + 1, m_20189_(), 6, 0.4, 0.8, 0.4, 0.05);
        }
        if (this.t234 >= 40) {
            m_6021_(this.tx, this.ty, this.tz);
            m_20334_(0, 0, 0);
            m_5496_(SoundEvents.f_11852_, 1.4f, 0.6f);
            this.st234 = 2;
            this.t234 = 0;
            this.f_19804_.m_135381_(DATA_ST, (byte) 2);
        }
    }

    /**
     * 40 more invulnerable ticks, so a full escape takes 80 ticks before the spire returns to
     * idle.
     */
    private void tickAppear() {
        this.t234++;
        setPhaseInvulnTicksRemaining(Math.max(2, getPhaseInvulnTicksRemaining()));
        if (this.t234 >= 40) {
            this.st234 = 0;
            this.f_19804_.m_135381_(DATA_ST, (byte) 0);
        }
    }

    /**
     * Samples 40 random positions within r blocks horizontally and 4 vertically, skipping those
     * where m_46805_ is false. In each, it scans dy from 3 down to -3 for a block with a non-empty
     * collision shape whose next two blocks up satisfy m_60795_, and takes the spot above it. The
     * sample with the lowest m_46803_ value wins, but only if that value is at or under the tier
     * threshold; otherwise the result is null.
     */
    private BlockPos findDark(int r) {
        BlockPos o = m_20183_(), best = null;
        int bl = Integer.MAX_VALUE;
        for (int i = 0; i < 40; i++) {
            BlockPos p = o.m_7918_(this.f_19796_.m_188503_(r * 2 + 1) - r, this.f_19796_.m_188503_(9) - 4,
                    this.f_19796_.m_188503_(r * 2 + 1) - r);
            if (!m_9236_().m_46805_(p))
                continue;
            BlockPos g = null;
            for (int dy = 3; dy >= -3; dy--) {
                BlockPos q = p.m_7918_(0, dy, 0);
                if (!m_9236_().m_8055_(q).m_60812_(m_9236_(), q).m_83281_() && m_9236_().m_8055_(q.m_7494_()).m_60795_()
                        && m_9236_().m_8055_(q.m_6630_(2)).m_60795_()) {
                    g = q.m_7494_();
                    break;
                }
            }
            if (g == null)
                continue;
            int l = m_9236_().m_46803_(g);
            if (l < bl) {
                bl = l;
                best = g;
            }
        }
        if (best != null && bl <= getVoidTier().getLightThreshold())
            return best;
        return null;
    }

    /**
     * Drops the current target when it is dead or more than 64 blocks away (squared 4096). A
     * replacement is the nearest non-void entity, excluding players for which m_7500_() or
     * m_5833_() is true; beyond 32 blocks it also needs m_142582_ to be true.
     */
    private void updateTarget234() {
        LivingEntity cur = m_5448_();
        if (cur != null && (!cur.m_6084_() || m_20280_(cur) > 64 * 64)) {
            m_6710_(null);
            cur = null;
        }
        if (cur != null)
            return;
        List<LivingEntity> list = m_9236_().m_45976_(LivingEntity.class, m_20191_().m_82400_(64));
        LivingEntity best = null;
        double bd = Double.MAX_VALUE;
        for (LivingEntity e : list) {
            if (e == this || !e.m_6084_())
                continue;
            if (VoidCreature.isVoid(e))
                continue;
            if (e instanceof Player p && (p.m_7500_() || p.m_5833_()))
                continue;
            double d = m_20280_(e);
            if (d > 64 * 64 || (d > 32 * 32 && !m_142582_(e)))
                continue;
            if (d < bd) {
                bd = d;
                best = e;
            }
        }
        if (best != null)
            m_6710_(best);
    }

    /**
     * Every 10 ticks, checks whether any position overlapping the box from m_82406_(0.05) has a
     * non-empty collision shape. If so, it removes up to 8 blocks in the box from m_82400_(0.1),
     * skipping those where m_60795_ is true, those with an empty shape and those whose m_60800_
     * value is negative or 8 and above.
     */
    private void tickCrush234() {
        if (--this.crush > 0)
            return;
        this.crush = 10;
        AABB box = m_20191_().m_82406_(0.05);
        boolean blocked = false;
        BlockPos mn = BlockPos.m_274561_(box.f_82288_, box.f_82289_, box.f_82290_),
                mx = BlockPos.m_274561_(box.f_82291_, box.f_82292_, box.f_82293_);
        for (BlockPos p : BlockPos.m_121940_(mn, mx)) {
            if (!m_9236_().m_8055_(p).m_60812_(m_9236_(), p).m_83281_()) {
                blocked = true;
                break;
            }
        }
        if (!blocked)
            return;
        int br = 0;
        AABB b2 = m_20191_().m_82400_(0.1);
        BlockPos mn2 = BlockPos.m_274561_(b2.f_82288_, b2.f_82289_, b2.f_82290_),
                mx2 = BlockPos.m_274561_(b2.f_82291_, b2.f_82292_, b2.f_82293_);
        for (BlockPos p : BlockPos.m_121940_(mn2, mx2)) {
            if (br >= 8)
                break;
            BlockState s = m_9236_().m_8055_(p);
            if (s.m_60795_() || s.m_60812_(m_9236_(), p).m_83281_())
                continue;
            float h = s.m_60800_(m_9236_(), p);
            if (h < 0 || h >= 8)
                continue;
            m_9236_().m_46953_(p, false, this);
            br++;
        }
    }

    /**
     * Every 40 ticks, removes blocks within a 12-block sphere (squared distance up to 144) that
     * have a positive m_60791_() value and an m_60800_ value in the range 0 up to but not
     * including 0.5.
     */
    private void tickLight() {
        if (--this.light > 0)
            return;
        this.light = 40;
        BlockPos o = m_20183_();
        for (BlockPos p : BlockPos.m_121940_(o.m_7918_(-12, -12, -12), o.m_7918_(12, 12, 12))) {
            // The loop covers the 25 by 25 by 25 cube; this check trims it to the sphere.
            if (p.m_123331_(o) > 144)
                continue;
            BlockState s = m_9236_().m_8055_(p);
            if (s.m_60791_() <= 0)
                continue;
            float h = s.m_60800_(m_9236_(), p);
            if (h < 0 || h >= 0.5f)
                continue;
            m_9236_().m_46953_(p, false, this);
        }
    }

    /**
     * An unfinished cave wave keeps advancing with budget 0 while the feet stay under cover,
     * bypassing the interval and cost; out in the open the wave is reset. Every 7 ticks, infected
     * entries that are loaded but no longer VOID-tagged are pruned. The pass then needs a biomass
     * ratio of 0.4 or more and pays 1.5.
     */
    private void tickTerrain234() {
        if (this.caveWave.pending()) {
            if (!m_9236_().m_45527_(m_20183_())) {
                caveTick(0);
                return;
            }
            this.caveWave.reset();
        }
        if (--this.terr > 0)
            return;
        this.terr = EONM742_TERRAIN_CD;
        this.inf.removeIf(p -> m_9236_().m_46805_(p)
                && !m_9236_().m_8055_(p).m_204336_(ModBlockTags.VOID));
        BlockPos feet = m_20183_();
        boolean cave = !m_9236_().m_45527_(feet);
        if (cave) {
            // After a finished cave wave, 100 terrain passes (700 ticks) must elapse before the
            // wave is reset and may run again.
            if (this.caveDone != 0) {
                if (++this.recheck < 100)
                    return;
                this.recheck = 0;
                this.caveDone = 0;
                this.caveWave.reset();
            }
        } else if (this.inf.size() >= 3072) {
            this.inf.clear();
            specialTp();
            return;
        }
        if (VoidBiomass.ratio(this) < EONM742_TERRAIN_RATIO)
            return;
        if (!VoidBiomass.consume(this, EONM742_TERRAIN_COST))
            return;
        if (cave) {
            caveTick(20);
        } else {
            // The budget never lets the list pass 3072. Example: with 3060 entries the pass may
            // infect at most 12 blocks.
            int budget = Math.min(20, 3072 - this.inf.size());
            if (budget > 0) {
                List<BlockPos> done = VoidTerraform.pass(m_9236_(), feet, 10, budget);
                if (done != null && !done.isEmpty())
                    this.inf.addAll(done);
            }
        }
    }

    /**
     * Advances the cave wave from m_20183_().m_7495_() with the given budget, tallies the returned
     * positions and marks the cave done once the wave reports completion.
     */
    private void caveTick(int budget) {
        this.caveCnt += this.caveWave.advance(m_9236_(), m_20183_().m_7495_(), budget).size();
        if (this.caveWave.done())
            this.caveDone = 1;
    }

    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    public void registerControllers(AnimatableManager.ControllerRegistrar c) {
        c.add(new AnimationController[] { new AnimationController(this, "spire", 2, this::pred234) });
    }

    /**
     * Reads DATA_ST rather than st234 because only the synced value reaches the client; every
     * state keeps the controller in CONTINUE.
     */
    private PlayState pred234(AnimationState<VoidbroodSpire> st) {
        int s = this.f_19804_.m_135370_(DATA_ST);
        if (s == 1) {
            st.getController().setAnimation(A_TP);
            return PlayState.CONTINUE;
        }
        if (s == 2) {
            st.getController().setAnimation(A_APP);
            return PlayState.CONTINUE;
        }
        if (s == 3) {
            st.getController().setAnimation(A_SUM);
            return PlayState.CONTINUE;
        }
        st.getController().setAnimation(A_IDLE);
        return PlayState.CONTINUE;
    }

    /**
     * Samples 32 random columns within radius horizontally and 4 blocks vertically and keeps the
     * ground spot with the lowest m_46803_ value. It falls back to the ground at around and then
     * to around itself. The new spire is announced to every player in the level.
     */
    public static void spawnSpire(ServerLevel sl, BlockPos around, int radius) {
        BlockPos best = null;
        int bl = Integer.MAX_VALUE;
        for (int i = 0; i < 32; i++) {
            BlockPos p = around.m_7918_(sl.f_46441_.m_188503_(radius * 2 + 1) - radius,
                    sl.f_46441_.m_188503_(9) - 4, sl.f_46441_.m_188503_(radius * 2 + 1) - radius);
            BlockPos g = ground234(sl, p);
            if (g == null)
                continue;
            int l = sl.m_46803_(g);
            if (l < bl) {
                bl = l;
                best = g;
            }
        }
        if (best == null)
            best = ground234(sl, around);
        if (best == null)
            best = around;
        VoidbroodSpire sp = ModEntities.VOIDBROOD_SPIRE.get().m_20615_(sl);
        if (sp == null)
            return;
        sp.m_7678_(best.m_123341_() + 0.5, best.m_123342_(), best.m_123343_() + 0.5, sl.f_46441_.m_188501_() * 360f, 0f);
        sp.m_21530_();
        sl.m_7967_(sp);
        eonBell(sl, best.m_123341_() + 0.5, best.m_123342_(), best.m_123343_() + 0.5);
        sl.m_8767_(ParticleTypes.f_235898_, best.m_123341_() + 0.5, best.m_123342_() + 1, best.m_123343_() + 0.5, 30,
                0.7, 0.9, 0.7, 0.03);
    }

    /**
     * Sends the sound to each player at that player's own position with volume 8 and pitch 0.5, so
     * every player in the level hears it whatever the distance; the x, y and z arguments are not
     * used.
     */
    public static void eonBell(ServerLevel sl, double x, double y, double z) {
        for (ServerPlayer sp : sl.m_6907_())
            sp.f_8906_.m_9829_(new ClientboundSoundPacket(Holder.m_205709_(SoundEvents.f_11699_),
                    SoundSource.HOSTILE, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(), 8f, 0.5f,
                    sp.m_217043_().m_188505_()));
    }

    /**
     * Scans from 3 above p down to 4 below, top first. It returns the first position where
     * m_46805_ holds, the position and the one above satisfy m_60795_, and the one below has a
     * non-empty collision shape. For p at y 64 it checks y 67 down to 60 and returns null if none
     * fits.
     */
    private static BlockPos ground234(ServerLevel sl, BlockPos p) {
        for (int dy = 3; dy >= -4; dy--) {
            BlockPos g = p.m_7918_(0, dy, 0);
            if (sl.m_46805_(g) && sl.m_8055_(g).m_60795_() && sl.m_8055_(g.m_7494_()).m_60795_()) {
                BlockPos b = g.m_7495_();
                if (!sl.m_8055_(b).m_60812_(sl, b).m_83281_())
                    return g;
            }
        }
        return null;
    }
}
