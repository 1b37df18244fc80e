/*
 * Defines a stationary void construct mob that the server runs from one tick method and that
 * renders through GeckoLib. Each server tick first runs the upkeep steps: phase invulnerability,
 * domain registration, spire evolution, biomass regeneration, cooldowns and the
 * remains/splat/lotus tasks. After that, an active burrow or summon sequence takes the whole tick;
 * otherwise the stalk rescans its target, may start a summon or burrow, and then crushes blocks,
 * breaks light sources and spreads infected terrain. Summoned children are tracked by UUID and
 * tier, and their weights count against a slot cap. That list and the infected-block list are
 * saved to and loaded from NBT. A synced animation byte, written on the server as each sequence
 * starts and ends, is the only thing the client predicate reads to pick an animation.
 */
package com.weldelio.entity;

import com.weldelio.EchoConfig;
import com.weldelio.combat.ConstructConfig;
import com.weldelio.combat.VoidBiomass;
import com.weldelio.combat.VoidCreature;
import com.weldelio.combat.VoidDomain;
import com.weldelio.combat.VoidTier;
import com.weldelio.registry.ModBlockTags;
import com.weldelio.registry.ModConstructs;
import com.weldelio.registry.ModEntities;
import com.weldelio.util.EonEntityScan;
import com.weldelio.util.EonLog;
import com.weldelio.util.vx.Vt5;
import com.weldelio.world.TerrainWave;
import com.weldelio.world.VoidTerraform;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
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

public class CytokinesisStalk extends PathfinderMob implements VoidCreature, GeoEntity {
    public static final String EON_C67_MARK = "EONC177STALKFIX";
    public static final String EON_C66_STALK = "EONC177STALK";
    public static final String EON_C61_MARK = "EONC177STALK512";
    /**
     * 和平模式下消失；开启 EchoConfig.PEACEFUL_BACKDOOR 时不消失。
     */
    @Override
    public boolean m_8028_() {
        // The config flag is read on every call, so changing it takes effect for entities that
        // already exist.
        return super.m_8028_() && !com.weldelio.EchoConfig.PEACEFUL_BACKDOOR.get();
    }

    private static final RawAnimation ANIM_IDLE = RawAnimation.begin().thenLoop("idle");

    public static final String EON_C70_DIAG = "EONC177DIAG";

    /**
     * Summon, burrow and emerge play once. The server tick counters, not the clip lengths, decide
     * when the synced state goes back to idle.
     */
    private static final RawAnimation ANIM_SUMMON = RawAnimation.begin().thenPlay("summon");

    private static final RawAnimation ANIM_BURROW = RawAnimation.begin().thenPlay("burrow");

    private static final RawAnimation ANIM_EMERGE = RawAnimation.begin().thenPlay("emerge");

    /**
     * The summon wind-up lasts 20 ticks. The counter is decremented before the check, so the
     * cystoid is thrown when it reaches SUMMON_THROW_AT, which is the 15th tick after the start.
     */
    private static final int SUMMON_TICKS = 20;

    private static final int SUMMON_THROW_AT = 5;

    /**
     * A burrow spends 45 ticks sinking before the teleport, then EMERGE_TICKS rising. That makes
     * 85 ticks of forced phase invulnerability in total.
     */
    private static final int BURROW_TICKS = 45;

    private static final int EMERGE_TICKS = 40;

    private static final int TARGET_SCAN_INTERVAL = 20;

    /**
     * usedSlots returns the cached value for ten calls between full recounts of the summon list.
     */
    private static final int USED_RECHECK_TICKS = 10;

    /**
     * These byte values are written to DATA_ANIM on the server and matched one to one in
     * animationPredicate. Any other value plays idle.
     */
    public static final byte ANIM_STATE_IDLE = 0;

    public static final byte ANIM_STATE_SUMMON = 1;

    public static final byte ANIM_STATE_BURROW = 2;

    public static final byte ANIM_STATE_EMERGE = 3;

    /**
     * The remaining phase-invulnerability ticks are synced so both sides see them. The setter
     * clamps negative values to zero.
     */
    private static final EntityDataAccessor<Integer> DATA_PHASE_INVULN = SynchedEntityData
            .m_135353_(CytokinesisStalk.class, EntityDataSerializers.f_135028_);

    private static final EntityDataAccessor<Byte> DATA_ANIM = SynchedEntityData.m_135353_(CytokinesisStalk.class,
            EntityDataSerializers.f_135027_);

    private final AnimatableInstanceCache animCache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Cooldown for calm-state summons. The combat path in tryStartSummon does not check it.
     */
    private int summonCooldown = 0;

    /**
     * Cooldown for combat summons. It is also set to 20 ticks after a failed biomass payment, so
     * the stalk retries one second later.
     */
    private int summonEmergencyCooldown = 0;

    private int summonTicks = 0;

    /**
     * Set when a summon starts in combat. throwCystoid then aims at the live target instead of a
     * random spot nearby.
     */
    private boolean summonEmergency = false;

    /**
     * Set when the summon cap was reached at start. The thrown cystoid is then not tagged or
     * registered, so it takes no slot.
     */
    private boolean summonEmpty = false;

    private int burrowCooldown = 0;

    /**
     * 0 means no burrow, 1 means sinking toward the stored destination, 2 means emerging after the
     * teleport.
     */
    private int burrowPhase = 0;

    private int burrowTicks = 0;

    private double burrowX, burrowY, burrowZ;

    private int voidCallCooldown = 0;

    private int lightInterval = 0;

    private int crushInterval = 0;

    private int terrainInterval = 0;

    private int targetScan = 0;

    private int fxInterval = 0;

    /**
     * A value of -1 marks the cache invalid and forces the next usedSlots call to recount. Loading
     * and registerSummon both reset it.
     */
    private float cachedUsed = -1f;

    private int usedRecheck = 0;

    /**
     * Surface blocks converted by VoidTerraform.pass. The list caps surface spreading and is
     * stored as packed longs. Blocks changed by the cave wave are never added.
     */
    private final List<BlockPos> infected = new ArrayList<>();

    private int eonDiag70N = 0;

    private int eonHb70 = 0;

    public static final String EON_C74_WAVE = "EONC177WAVE";

    /**
     * Drives terrain spreading while the stalk has no sky above it. It advances from the block
     * under its feet.
     */
    private final TerrainWave caveWave = new TerrainWave(24);

    /**
     * After the cave wave finishes, the stalk waits this many terrain passes before resetting it
     * and starting again.
     */
    private static final int EON_C74_RECHECK = 100;

    /**
     * 0 while the cave wave is unfinished, 1 once caveWave.done() has reported completion.
     */
    private int eonCaveDone74 = 0;

    private int eonCaveCount74 = 0;

    private int eonRecheck74 = 0;

    /**
     * Children counted against the summon cap. Each entry keeps the tier recorded at registration.
     */
    private final List<Summon> summons = new ArrayList<>();

    public static final String EONM742 = "EONM742PILLAR";

    private static final int EONM742_REVIVE_PERIOD = 200;

    /**
     * Revive and recycle both scan a disk of radius 24 and act on at most one block per scan.
     */
    private static final int EONM742_REVIVE_R = 24;

    private static final int EONM742_REVIVE_N = 1;

    private static final int EONM742_RECYCLE_PERIOD = 100;

    private static final int EONM742_RECYCLE_R = 24;

    private static final int EONM742_RECYCLE_N = 1;

    /**
     * Biomass given to the stalk for each splat block it recycles.
     */
    private static final float EONM742_RECYCLE_GAIN = 0.5f;

    /**
     * Scans cover one layer at a time, rotating through 25 layers (12 below, the stalk's own
     * layer, 12 above).
     */
    private static final int EONM742_SCAN_DY = 12;

    /**
     * A radius-24 disk has about 1,800 columns, so with these constants a single layer scan never
     * reaches this cap.
     */
    private static final int EONM742_SCAN_CAP = 4300;

    private static final int EONM742_LOTUS_PERIOD = 200;

    /**
     * Lotus planting needs biomass strictly above 60% of the cap and costs 10 biomass.
     */
    private static final float EONM742_LOTUS_RATIO = 0.6f;

    private static final float EONM742_LOTUS_COST = 10f;

    private static final double EONM742_TERRAIN_COST_MUL = 0.5;

    private static final double EONM742_TERRAIN_CD_MUL = 0.7;

    /**
     * tickTerrain uses min(config ratio, 0.4), so terrain spreading starts at 40% biomass even
     * when the config asks for more.
     */
    private static final double EONM742_TERRAIN_RATIO = 0.4;

    /**
     * Built lazily and shared by every stalk. They are filled once by eonm742EnsurePools and not
     * rebuilt afterwards.
     */
    private static List<EntityType<?>> EONM742_POOL_BASIC = null;

    private static List<EntityType<?>> EONM742_POOL_LOW = null;

    /**
     * The block under a lotus spot must carry this tag.
     */
    private static final TagKey<Block> EONM742_SOIL = TagKey.m_203882_(Registries.f_256747_,
            new ResourceLocation("echo_of_nothingness", "infection_blocks"));

    private int eon742ReviveCd = 200;

    private int eon742RecycleCd = 100;

    /**
     * Shared by the revive and recycle scans and incremented by each scan. The two tasks therefore
     * step through the layer cycle together.
     */
    private int eon742ScanLayer = 0;

    private int eon742LotusCd = 200;

    /**
     * 12000 ticks must pass before spire evolution can begin. The count restarts whenever the
     * world infection phase rises from below 3 to 3 or more.
     */
    private int eonSpireCd70 = 12000;

    /**
     * Counts consecutive ticks with near-full biomass. It resets to zero whenever biomass drops,
     * the phase is below 3, or the cooldown is running.
     */
    private int eonSpireEvo70 = 0;

    /**
     * The phase seen on the previous tick, starting at -1, used to detect the rise to phase 3.
     */
    private int eonSpirePhase70 = -1;

    public CytokinesisStalk(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        // Both selectors are cleared with an always-true filter, so no goals run. Targeting and
        // every action come from the tick method instead.
        f_21345_.m_262460_(g -> true);
        f_21346_.m_262460_(g -> true);
        f_21364_ = 30;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Base attributes for the entity type. The aggro and void-call ranges used below come from
        // config, not from these values.
        return Mob.m_21552_().m_22268_(Attributes.f_22276_, 40.0)
                .m_22268_(Attributes.f_22284_, 10.0)
                .m_22268_(Attributes.f_22281_, 0.0)
                .m_22268_(Attributes.f_22279_, 0.0)
                .m_22268_(Attributes.f_22277_, 32.0)
                .m_22268_(Attributes.f_22278_, 1.0);
    }

    @Override
    public VoidTier getVoidTier() {
        // The tier's light threshold decides when the stalk burrows and which spots count as dark
        // enough.
        return VoidTier.CONSTRUCT_I;
    }

    @Override
    public int getPhaseInvulnTicksRemaining() {
        return f_19804_.m_135370_(DATA_PHASE_INVULN);
    }

    @Override
    public void setPhaseInvulnTicksRemaining(int ticks) {
        f_19804_.m_135381_(DATA_PHASE_INVULN, Math.max(0, ticks));
    }

    /**
     * An immutable record of a child's UUID and its tier at registration. The tier gives the slot
     * weight and detects a child whose tier has since changed.
     */
    public static final class Summon {
        public final UUID id;

        public final VoidTier tier;

        public Summon(UUID id, VoidTier tier) {
            this.id = id;
            this.tier = tier;
        }
    }

    @Override
    protected void m_8097_() {
        // New stalks start idle with no phase invulnerability.
        super.m_8097_();
        f_19804_.m_135372_(DATA_PHASE_INVULN, 0);
        f_19804_.m_135372_(DATA_ANIM, ANIM_STATE_IDLE);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        // Infected positions are packed into a long array. Each summon becomes a compound with the
        // two UUID halves and the tier ordinal, so reordering VoidTier would change the tiers that
        // get loaded.
        super.m_7380_(tag);
        long[] arr = new long[infected.size()];
        for (int i = 0; i < arr.length; i++)
            arr[i] = infected.get(i).m_121878_();
        tag.m_128388_("EonConstructInfected", arr);
        ListTag list = new ListTag();
        for (Summon s : summons) {
            CompoundTag st = new CompoundTag();
            st.m_128356_("U", s.id.getMostSignificantBits());
            st.m_128356_("L", s.id.getLeastSignificantBits());
            st.m_128405_("T", s.tier.ordinal());
            list.add(st);
        }
        tag.m_128365_("EonSummons", list);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Both lists are cleared before reading, so loading into an existing entity does not
        // duplicate entries.
        infected.clear();
        for (long l : tag.m_128467_("EonConstructInfected"))
            infected.add(BlockPos.m_122022_(l));
        summons.clear();
        VoidTier[] vals = VoidTier.values();
        ListTag list = tag.m_128437_("EonSummons", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag st = list.m_128728_(i);
            int o = st.m_128451_("T");
            // An out-of-range ordinal falls back to BASIC instead of throwing.
            VoidTier t = (o >= 0 && o < vals.length) ? vals[o] : VoidTier.BASIC;
            summons.add(new Summon(new UUID(st.m_128454_("U"), st.m_128454_("L")), t));
        }
        // The cache is invalidated so the first usedSlots call after loading recounts the restored
        // summons.
        cachedUsed = -1f;
        usedRecheck = 0;
    }

    /**
     * Defaults are BASIC 0.5, LOW 1.0 and any other tier 1.5. For example, two basic children and
     * one low child use 2.0 slots.
     */
    public float summonWeightOf(VoidTier tier) {
        if (tier == VoidTier.BASIC)
            return (float) com.weldelio.combat.ConstructConfig
                    .num(com.weldelio.EchoConfig.CONSTRUCT_SUMMON_WEIGHT_BASIC, 0.5);
        if (tier == VoidTier.LOW)
            return (float) com.weldelio.combat.ConstructConfig
                    .num(com.weldelio.EchoConfig.CONSTRUCT_SUMMON_WEIGHT_LOW, 1.0);
        return (float) com.weldelio.combat.ConstructConfig
                .num(com.weldelio.EchoConfig.CONSTRUCT_SUMMON_WEIGHT_HIGH, 1.5);
    }

    /**
     * Duplicate UUIDs are ignored. A VoidCreature child reports its own tier, and any other entity
     * gets fallbackTier. The cache is then invalidated.
     */
    public void registerSummon(Entity child, com.weldelio.combat.VoidTier fallbackTier) {
        if (child == null)
            return;
        for (Summon s : summons)
            if (s.id.equals(child.m_20148_()))
                return;
        com.weldelio.combat.VoidTier t = fallbackTier;
        if (child instanceof com.weldelio.combat.VoidCreature vc)
            t = vc.getVoidTier();
        summons.add(new Summon(child.m_20148_(), t));
        cachedUsed = -1f;
        usedRecheck = 0;
    }

    /**
     * Recounts live children on the server and returns 0 on the client. Entries whose entity
     * cannot be found, is no longer alive per m_6084_, or now reports a different tier are removed
     * from the list. The loop sums the weights of the rest. For example, a BASIC cystoid that
     * became a LOW creature is dropped and frees its 0.5.
     */
    public float usedSummonSlots() {
        if (!(m_9236_() instanceof ServerLevel sl))
            return 0f;
        float used = 0f;
        java.util.Iterator<Summon> it = summons.iterator();
        while (it.hasNext()) {
            Summon s = it.next();
            Entity e = null;
            e = sl.m_8791_(s.id);
            if (e == null || !e.m_6084_()) {
                it.remove();
                continue;
            }
            if (e instanceof com.weldelio.combat.VoidCreature vc && vc.getVoidTier() != s.tier) {
                it.remove();
                continue;
            }
            used += summonWeightOf(s.tier);
        }
        return used;
    }

    /**
     * Trace: a recount sets usedRecheck to 10. The next ten calls decrement it to 0 and return the
     * cache, and the call after that recounts. An invalid cache with a positive counter still
     * decrements once and then recounts.
     */
    private float usedSlots() {
        if (usedRecheck > 0) {
            usedRecheck--;
            if (cachedUsed >= 0f)
                return cachedUsed;
        }
        usedRecheck = USED_RECHECK_TICKS;
        cachedUsed = usedSummonSlots();
        return cachedUsed;
    }

    /**
     * The empty override means knockback pushes never move the stalk.
     */
    @Override
    public void m_147240_(double strength, double x, double z) {
    }

    public boolean m_6094_() {
        return false;
    }

    public boolean m_6063_() {
        return false;
    }

    public boolean m_6785_(double distance) {
        return false;
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // When Vt5.aegisBlockRemove vetoes removal, the stalk stays registered in VoidDomain and
        // super removal is skipped.
        if (Vt5.aegisBlockRemove(this, reason))
            return;
        VoidDomain.unregister(this);
        super.m_142687_(reason);
    }

    public boolean m_142535_(float d, float m, DamageSource s) {
        return false;
    }

    protected void m_7355_(BlockPos pos, BlockState state) {
    }

    public boolean m_6040_() {
        return true;
    }

    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12386_;
    }

    protected void m_6677_(DamageSource source) {
        // No hurt sound plays while the entity is silent.
        if (m_20067_())
            return;
        m_5496_(SoundEvents.f_12386_, m_6121_(), 0.7f);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Everything after this runs on the server only.
        if (m_9236_().m_5776_())
            return;
        eonHb70++;
        // A heartbeat diagnostic runs every 100 server ticks.
        if (eonHb70 % 100 == 0) {
            eonDiag70("[EoN-C74] alive tick=" + f_19797_ + " pos=" + m_20183_() + " burrowPhase=" + burrowPhase
                    + " summonTicks=" + summonTicks + " terrainInterval=" + terrainInterval + " bio="
                    + VoidBiomass.ratio(this) + " infected=" + infected.size() + " ccount=" + eonCaveCount74
                    + " cdone=" + eonCaveDone74);
        }

        // The invulnerability countdown, domain registration, spire check, regeneration and
        // cooldowns all run before the early returns. They keep going during burrow and summon
        // sequences.
        tickPhaseInvuln();
        VoidDomain.register(this);
        eonSpireTick70();
        // Every 20 ticks, CONSTRUCT_BIOMASS_REGEN (default 0.1) is added. Zero or negative values
        // skip the add.
        if (f_19797_ % 20 == 0) {
            float regen = (float) ConstructConfig.num(EchoConfig.CONSTRUCT_BIOMASS_REGEN, 0.1);
            if (regen > 0f)
                VoidBiomass.add(this, regen);
        }
        if (summonCooldown > 0)
            summonCooldown--;
        if (summonEmergencyCooldown > 0)
            summonEmergencyCooldown--;
        if (burrowCooldown > 0)
            burrowCooldown--;
        if (voidCallCooldown > 0)
            voidCallCooldown--;

        // The remains, splat and lotus tasks also run during burrow and summon sequences.
        eonPillar742Tick();

        // Burrowing has priority over summoning. While either runs, the stalk does not retarget,
        // start new actions, crush blocks, destroy lights or spread terrain.
        if (burrowPhase != 0) {
            tickBurrow();
            return;
        }
        if (summonTicks > 0) {
            tickSummon();
            return;
        }

        // targetScan starts at 0, so the first server tick scans at once and later scans come
        // every 20 ticks.
        if (--targetScan <= 0) {
            targetScan = TARGET_SCAN_INTERVAL;
            updateTarget();
        }

        tryStartSummon();
        tryStartBurrow();

        tickCrush();
        tickLightDestroy();
        tickTerrain();
    }

    private void updateTarget() {
        LivingEntity cur = m_5448_();
        // The current target is dropped if it is dead, no longer attackable, or more than 48
        // blocks away (2304 in squared distance).
        if (cur != null && (!cur.m_6084_() || !isAttackable(cur)
                || m_20280_(cur) > 48.0 * 48.0)) {
            m_6710_(null);
            cur = null;
        }

        if (cur != null)
            return;

        double radius = ConstructConfig.num(EchoConfig.CONSTRUCT_AGGRO_RADIUS, 32.0);
        // The box query is inflated by the radius, and the squared-distance check below turns it
        // into a sphere.
        List<LivingEntity> list = m_9236_().m_6443_(LivingEntity.class, m_20191_().m_82400_(radius),
                this::isAttackable);
        LivingEntity best = null;
        double bestD = Double.MAX_VALUE;
        for (LivingEntity e : list) {
            double d = m_20280_(e);
            if (d > radius * radius)
                continue;
            // Candidates beyond 8 blocks (64 squared) must also pass m_142582_. The nearest
            // candidate wins.
            if (d > 64.0 && !m_142582_(e))
                continue;
            if (d < bestD) {
                bestD = d;
                best = e;
            }
        }
        if (best != null)
            m_6710_(best);
    }

    private boolean isAttackable(LivingEntity e) {
        // Excludes the stalk itself, dead entities, void creatures, and players for which m_7500_
        // or m_5833_ is true.
        if (e == this || !e.m_6084_())
            return false;
        if (com.weldelio.combat.VoidCreature.isVoid(e))
            return false;
        if (e instanceof Player p)
            return !p.m_7500_() && !p.m_5833_();
        return true;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        boolean result = super.m_6469_(source, amount);
        // Reacts only when the damage went through, on the server, and the source entity is a
        // living non-void creature.
        if (result && !m_9236_().m_5776_()) {
            Entity attacker = source.m_7639_();
            if (attacker instanceof LivingEntity le && !VoidCreature.isVoid(le)) {
                boolean creative = le instanceof Player p && (p.m_7500_() || p.m_5833_());
                boolean callCreative = ConstructConfig.flag(EchoConfig.CONSTRUCT_VOID_CALL_HITS_CREATIVE, false);
                // Players for which m_7500_ or m_5833_ is true trigger nothing unless
                // CONSTRUCT_VOID_CALL_HITS_CREATIVE is set.
                if (!creative || callCreative) {
                    LivingEntity cur = m_5448_();
                    // The attacker replaces the target only when there is no live target. The void
                    // call is attempted either way.
                    if (cur == null || !cur.m_6084_())
                        m_6710_(le);
                    tryVoidCall(le);
                }
            }
        }
        return result;
    }

    private void tryVoidCall(LivingEntity attacker) {
        if (voidCallCooldown > 0)
            return;
        // The cooldown starts before allies are gathered, so a call that reaches no allies still
        // uses it up. The default 30 seconds is 600 ticks.
        voidCallCooldown = ConstructConfig.num(EchoConfig.CONSTRUCT_VOID_CALL_COOLDOWN_SECONDS, 30) * 20;
        double radius = ConstructConfig.num(EchoConfig.CONSTRUCT_VOID_CALL_RADIUS, 32.0);
        // Allies are gathered from the inflated box, not a sphere. Every other living void mob in
        // it is pointed at the attacker.
        List<Mob> allies = m_9236_().m_6443_(Mob.class, m_20191_().m_82400_(radius),
                e -> e != this && e.m_6084_() && VoidCreature.isVoid(e));
        for (Mob m : allies) {
            m.m_6710_(attacker);
            m.m_6703_(attacker);
        }
        m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_215769_, m_5720_(), 1.0f, 0.5f);
        if (m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_235898_, m_20185_(), m_20186_() + 1.0, m_20189_(), 24, 0.6, 0.8, 0.6, 0.02);
        }
    }

    private void tryStartSummon() {
        LivingEntity target = m_5448_();
        // The cap test uses the BASIC weight as the cost of the next child. With cap 8 and 7.6
        // slots used, 7.6 + 0.5 = 8.1 counts as at cap.
        float cap = (float) ConstructConfig.num(EchoConfig.CONSTRUCT_SUMMON_CAP, 8.0);
        float weight = (float) ConstructConfig.num(EchoConfig.CONSTRUCT_SUMMON_WEIGHT_BASIC, 0.5);
        float used = usedSlots();
        boolean atCap = used + weight > cap;

        // Combat path: it ignores summonCooldown and the biomass ratio. At the cap it throws an
        // empty cystoid for CONSTRUCT_EMPTY_CYSTOID_COST (default 1) instead of a full one for 5.
        if (target != null && target.m_6084_()) {
            if (summonEmergencyCooldown > 0)
                return;
            float cost;
            if (atCap) {
                cost = (float) ConstructConfig.num(EchoConfig.CONSTRUCT_EMPTY_CYSTOID_COST, 1.0);
                summonEmpty = true;
            } else {
                cost = (float) ConstructConfig.num(EchoConfig.CONSTRUCT_SUMMON_COST, 5.0);
                summonEmpty = false;
            }
            // A failed payment retries after 20 ticks. A successful one waits the emergency
            // cooldown, 100 ticks by default.
            if (!VoidBiomass.consume(this, cost)) {
                summonEmergencyCooldown = 20;
                return;
            }
            summonEmergencyCooldown = ConstructConfig.num(EchoConfig.CONSTRUCT_SUMMON_EMERGENCY_SECONDS, 5) * 20;
            summonEmergency = true;
            summonTicks = SUMMON_TICKS;
            f_19804_.m_135381_(DATA_ANIM, ANIM_STATE_SUMMON);
            return;
        }

        // Calm path: it needs free slots, no cooldown and a biomass ratio of at least 0.7
        // (default). A failed payment sets no cooldown, so it is retried on the next tick.
        if (atCap)
            return;
        if (summonCooldown > 0)
            return;
        if (VoidBiomass.ratio(this) < ConstructConfig.num(EchoConfig.CONSTRUCT_SUMMON_BIOMASS_RATIO, 0.7))
            return;
        float cost = (float) ConstructConfig.num(EchoConfig.CONSTRUCT_SUMMON_COST, 5.0);
        if (!VoidBiomass.consume(this, cost))
            return;
        summonCooldown = ConstructConfig.num(EchoConfig.CONSTRUCT_SUMMON_COOLDOWN_SECONDS, 20) * 20;
        summonEmergency = false;
        summonEmpty = false;
        summonTicks = SUMMON_TICKS;
        f_19804_.m_135381_(DATA_ANIM, ANIM_STATE_SUMMON);
    }

    private void tickSummon() {
        summonTicks--;
        // The throw happens on the wind-up tick, before the sequence ends at zero and the state
        // returns to idle.
        if (summonTicks == SUMMON_THROW_AT)
            throwCystoid();
        if (summonTicks <= 0) {
            summonTicks = 0;
            f_19804_.m_135381_(DATA_ANIM, ANIM_STATE_IDLE);
        }
    }

    /**
     * Takes the wanted block column and searches from 3 above to 4 below, highest first. It wants
     * a loaded block that passes m_60795_ with the block above also passing it, and a non-empty
     * collision shape below. The result is centred in x and z.
     */
    private Vec3 eonSafeLanding(ServerLevel sl, Vec3 want) {
        int eonBx = Mth.m_14107_(want.f_82479_);
        int eonBy = Mth.m_14107_(want.f_82480_);
        int eonBz = Mth.m_14107_(want.f_82481_);
        // For example, a wanted y of 64.7 floors to 64, so heights 67 down to 60 are tested.
        for (int eonDy = 3; eonDy >= -4; eonDy--) {
            BlockPos eonP = new BlockPos(eonBx, eonBy + eonDy, eonBz);
            if (!sl.m_46805_(eonP))
                continue;
            if (!sl.m_8055_(eonP).m_60795_())
                continue;
            if (!sl.m_8055_(eonP.m_7494_()).m_60795_())
                continue;
            BlockPos eonBelow = eonP.m_7495_();
            if (sl.m_8055_(eonBelow).m_60812_(sl, eonBelow).m_83281_())
                continue;
            return new Vec3(eonBx + 0.5, eonP.m_123342_(), eonBz + 0.5);
        }
        // Fallback: rings around the stalk's own position, radius 1 to 6. Only cells on each
        // ring's edge are visited, since inner cells belong to smaller rings. Heights 2 above to 3
        // below are tried. If nothing fits, the original point is returned.
        BlockPos eonBase = m_20183_();
        for (int eonR = 1; eonR <= 6; eonR++) {
            for (int eonDx = -eonR; eonDx <= eonR; eonDx++) {
                for (int eonDz = -eonR; eonDz <= eonR; eonDz++) {
                    if (Math.abs(eonDx) != eonR && Math.abs(eonDz) != eonR)
                        continue;
                    for (int eonDy = 2; eonDy >= -3; eonDy--) {
                        BlockPos eonQ = eonBase.m_7918_(eonDx, eonDy, eonDz);
                        if (!sl.m_46805_(eonQ))
                            continue;
                        if (!sl.m_8055_(eonQ).m_60795_())
                            continue;
                        if (!sl.m_8055_(eonQ.m_7494_()).m_60795_())
                            continue;
                        BlockPos eonBelow = eonQ.m_7495_();
                        if (sl.m_8055_(eonBelow).m_60812_(sl, eonBelow).m_83281_())
                            continue;
                        return new Vec3(eonQ.m_123341_() + 0.5, eonQ.m_123342_(), eonQ.m_123343_() + 0.5);
                    }
                }
            }
        }
        return want;
    }

    private void throwCystoid() {
        if (!(m_9236_() instanceof ServerLevel sl))
            return;
        // The cystoid is created from its registry type, and a null result aborts the throw.
        Cystoid c = ModConstructs.CYSTOID.get().m_20615_(sl);
        if (c == null)
            return;
        boolean empty = summonEmpty;
        // The throw starts at 90% of the stalk's height.
        Vec3 start = new Vec3(m_20185_(), m_20186_() + m_20206_() * 0.9, m_20189_());
        Vec3 end;
        LivingEntity target = m_5448_();
        // If the target died during the wind-up, the cystoid falls back to a random landing spot.
        if (summonEmergency && target != null && target.m_6084_()) {
            end = new Vec3(target.m_20185_(), target.m_20186_() + 0.1, target.m_20189_());
        } else {
            double angle = f_19796_.m_188500_() * Math.PI * 2;
            // Random landing spots lie 1.5 to 3 blocks away in any horizontal direction, before
            // eonSafeLanding adjusts them.
            double dist = 1.5 + f_19796_.m_188500_() * 1.5;
            end = new Vec3(m_20185_() + Math.cos(angle) * dist, m_20186_(), m_20189_() + Math.sin(angle) * dist);
        }
        end = eonSafeLanding(sl, end);
        c.launchTo(start, end, empty);
        sl.m_7967_(c);
        // Only full cystoids are tagged with this stalk and counted as BASIC summons. Empty ones
        // take no slot.
        if (!empty) {
            c.tagStalk(this);
            registerSummon(c, VoidTier.BASIC);
        }
        sl.m_8767_(ParticleTypes.f_123760_, start.f_82479_, start.f_82480_, start.f_82481_, 12, 0.2, 0.2, 0.2, 0.05);
    }

    private void tryStartBurrow() {
        if (burrowCooldown > 0)
            return;
        // The stalk stays put in darkness and burrows only when its ambient light is above the
        // tier threshold.
        if (VoidTier.ambientLight(this) <= getVoidTier().getLightThreshold())
            return; // 暗中不钻
        BlockPos dest = findDarkSpot();
        if (dest == null)
            return;
        // Only the destination is stored here. The teleport happens when the sinking phase ends in
        // tickBurrow.
        burrowX = dest.m_123341_() + 0.5;
        burrowY = dest.m_123342_();
        burrowZ = dest.m_123343_() + 0.5;
        burrowPhase = 1;
        burrowTicks = BURROW_TICKS;
        f_19804_.m_135381_(DATA_ANIM, ANIM_STATE_BURROW);
        drillParticles(m_20185_(), m_20186_(), m_20189_());
    }

    /**
     * Takes 32 random samples: x and z within r of the stalk, y within 4. Each is snapped to a
     * standing spot, and the darkest is kept, with the first one winning ties. It returns null
     * unless that spot is at or below the tier's light threshold.
     */
    private BlockPos findDarkSpot() {
        int r = Mth.m_14107_(ConstructConfig.num(EchoConfig.CONSTRUCT_BURROW_SCAN_RADIUS, 24.0));
        BlockPos origin = m_20183_();
        BlockPos best = null;
        int bestLight = Integer.MAX_VALUE;
        for (int i = 0; i < 32; i++) {
            // With r = 24, m_188503_(49) - 24 gives offsets from -24 to 24 inclusive.
            BlockPos p = origin.m_7918_(f_19796_.m_188503_(r * 2 + 1) - r, f_19796_.m_188503_(9) - 4,
                    f_19796_.m_188503_(r * 2 + 1) - r);
            BlockPos ground = findGround(p);
            if (ground == null)
                continue;
            int light = m_9236_().m_46803_(ground);
            if (light < bestLight) {
                bestLight = light;
                best = ground;
            }
        }
        if (best != null && bestLight <= getVoidTier().getLightThreshold())
            return best;
        return null;
    }

    /**
     * Searches from 3 above to 3 below, highest first, for a block with a non-empty collision
     * shape whose two blocks above both pass m_60795_. It returns the block above, where the stalk
     * would stand.
     */
    private BlockPos findGround(BlockPos p) {
        for (int dy = 3; dy >= -3; dy--) {
            BlockPos g = p.m_7918_(0, dy, 0);
            if (!m_9236_().m_8055_(g).m_60812_(m_9236_(), g).m_83281_()) {
                if (m_9236_().m_8055_(g.m_7494_()).m_60795_() && m_9236_().m_8055_(g.m_6630_(2)).m_60795_())
                    return g.m_7494_();
            }
        }
        return null;
    }

    private void tickBurrow() {
        burrowTicks--;
        // Invulnerability is refreshed to at least 3 ticks on every burrow tick, so it runs out
        // shortly after the burrow ends.
        setPhaseInvulnTicksRemaining(Math.max(getPhaseInvulnTicksRemaining(), 3));
        // Drill particles appear every third burrow tick.
        if (++fxInterval >= 3) {
            fxInterval = 0;
            drillParticles(m_20185_(), m_20186_(), m_20189_());
        }

        if (burrowPhase == 1 && burrowTicks <= 0) {
            // Velocity is cleared after the teleport so no leftover motion carries the stalk away
            // from the destination.
            m_6021_(burrowX, burrowY, burrowZ);
            m_20334_(0, 0, 0);
            burrowPhase = 2;
            burrowTicks = EMERGE_TICKS;
            f_19804_.m_135381_(DATA_ANIM, ANIM_STATE_EMERGE);
            drillParticles(m_20185_(), m_20186_(), m_20189_());
            return;
        }
        if (burrowPhase == 2 && burrowTicks <= 0) {
            burrowPhase = 0;
            f_19804_.m_135381_(DATA_ANIM, ANIM_STATE_IDLE);
            // Cooldown begins only after emerging. The default 20 seconds is 400 ticks.
            burrowCooldown = ConstructConfig.num(EchoConfig.CONSTRUCT_BURROW_COOLDOWN_SECONDS, 20) * 20;
        }
    }

    private void drillParticles(double x, double y, double z) {
        if (!com.weldelio.combat.EonPerf.fxVisible(this))
            return;
        if (!(m_9236_() instanceof ServerLevel sl))
            return;
        // Particles use the block just below the given point and are skipped when that block
        // passes m_60795_.
        BlockState state = m_9236_().m_8055_(BlockPos.m_274561_(x, y - 0.1, z));
        if (state.m_60795_())
            return;
        sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, state), x, y + 0.1, z, 12, 0.35, 0.15, 0.35, 0.05);
    }

    private void tickCrush() {
        // Runs every 10 ticks and acts only when boxBlocked finds the body overlapping a solid
        // shape.
        if (--crushInterval > 0)
            return;
        crushInterval = 10;
        if (!boxBlocked())
            return;
        float maxHardness = (float) ConstructConfig.num(EchoConfig.CONSTRUCT_CRUSH_MAX_HARDNESS, 3.0);
        AABB box = m_20191_().m_82400_(0.1);
        BlockPos min = BlockPos.m_274561_(box.f_82288_, box.f_82289_, box.f_82290_);
        BlockPos max = BlockPos.m_274561_(box.f_82291_, box.f_82292_, box.f_82293_);
        int broken = 0;
        // Breaks at most 6 blocks per run. Blocks without collision are skipped. Hardness must be
        // at least 0 and below CONSTRUCT_CRUSH_MAX_HARDNESS (default 3.0), so negative-hardness
        // blocks are never broken.
        for (BlockPos p : BlockPos.m_121940_(min, max)) {
            if (broken >= 6)
                break;
            BlockState state = m_9236_().m_8055_(p);
            if (state.m_60795_() || state.m_60812_(m_9236_(), p).m_83281_())
                continue;
            float h = state.m_60800_(m_9236_(), p);
            if (h < 0f || h >= maxHardness)
                continue;
            m_9236_().m_46953_(p, false, this);
            broken++;
        }
    }

    private boolean boxBlocked() {
        // This check uses the box changed by m_82406_(0.05), not the 0.1-inflated box that
        // tickCrush breaks blocks in.
        AABB box = m_20191_().m_82406_(0.05);
        BlockPos min = BlockPos.m_274561_(box.f_82288_, box.f_82289_, box.f_82290_);
        BlockPos max = BlockPos.m_274561_(box.f_82291_, box.f_82292_, box.f_82293_);
        for (BlockPos p : BlockPos.m_121940_(min, max)) {
            if (!m_9236_().m_8055_(p).m_60812_(m_9236_(), p).m_83281_())
                return true;
        }
        return false;
    }

    private void tickLightDestroy() {
        if (--lightInterval > 0)
            return;
        // Runs every CONSTRUCT_LIGHT_INTERVAL_TICKS (default 40).
        lightInterval = ConstructConfig.num(EchoConfig.CONSTRUCT_LIGHT_INTERVAL_TICKS, 40);
        double radius = ConstructConfig.num(EchoConfig.CONSTRUCT_LIGHT_RADIUS, 8.0);
        float maxHardness = (float) ConstructConfig.num(EchoConfig.CONSTRUCT_LIGHT_MAX_HARDNESS, 0.5);
        int r = Mth.m_14107_(radius);
        double r2 = radius * radius;
        BlockPos origin = m_20183_();
        // The loop walks the full cube and then keeps only positions within the radius sphere.
        // Radius 8 means 17³ = 4913 positions per run.
        for (BlockPos p : BlockPos.m_121940_(origin.m_7918_(-r, -r, -r), origin.m_7918_(r, r, r))) {
            if (p.m_123331_(origin) > r2)
                continue;
            BlockState state = m_9236_().m_8055_(p);
            // Only blocks with a positive m_60791_ value and hardness in [0,
            // CONSTRUCT_LIGHT_MAX_HARDNESS) are broken, which is below 0.5 by default.
            if (state.m_60791_() <= 0)
                continue;
            float h = state.m_60800_(m_9236_(), p);
            if (h < 0f || h >= maxHardness)
                continue;
            m_9236_().m_46953_(p, false, this);
        }
    }

    private static void eonDiag70(String msg) {
        try {
            if (!com.weldelio.util.EonDiagLog.enabled())
                return;
            // All stalks share this file. TRUNCATE_EXISTING means it only ever holds the latest
            // message.
            java.io.File eonF70 = new java.io.File("logs/eon_stalk_c74.log");
            java.io.File eonP70 = eonF70.getParentFile();
            if (eonP70 != null && !eonP70.exists())
                eonP70.mkdirs();
            String eonL70 = "[" + java.time.LocalTime.now() + "] " + msg + System.lineSeparator();
            java.nio.file.Files.write(eonF70.toPath(), eonL70.getBytes(java.nio.charset.StandardCharsets.UTF_8),
                    java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.TRUNCATE_EXISTING);
        } catch (Exception eonIgn70) {
            // File errors are passed to EonLog.swallow so diagnostics never break the tick.
            EonLog.swallow("CytokinesisStalk#1", eonIgn70);
        }
        // This debug line is written even when the diagnostic file is disabled.
        EonLog.debug("CytokinesisStalk", msg);
    }

    private void tickTerrain() {
        // While a cave wave is unfinished and the stalk has no sky above, the wave advances every
        // tick with budget 0, paying no biomass and ignoring the interval. If the sky has become
        // visible, the wave is reset instead.
        if (caveWave.pending()) {
            if (!m_9236_().m_45527_(m_20183_())) {
                eonCaveTick74(0);
                return;
            }
            caveWave.reset();
        }
        if (--terrainInterval > 0)
            return;
        // 间隔取配置值的一半再乘 0.7
        terrainInterval = Math.max(1,
                (int) ((ConstructConfig.num(EchoConfig.CONSTRUCT_TERRAIN_INTERVAL_TICKS, 40) / 2) * 0.7));
        int eonStage67 = 0;
        int eonBudget67 = 0;
        boolean eonCave67 = false;
        try {
            // Positions that are loaded but no longer tagged VOID are dropped. Unloaded positions
            // are kept, since they cannot be checked.
            infected.removeIf(p -> m_9236_().m_46805_(p)
                    && !m_9236_().m_8055_(p).m_204336_(ModBlockTags.VOID));
            // The cap is at least 1024, so the default of 384 becomes 1024.
            int max = Math.max(1024, ConstructConfig.num(EchoConfig.CONSTRUCT_TERRAIN_MAX, 384));
            BlockPos eonFeet67 = m_20183_();
            int eonR67 = (int) ConstructConfig.num(EchoConfig.CONSTRUCT_TERRAIN_RADIUS, 10.0);
            eonCave67 = !m_9236_().m_45527_(eonFeet67);
            if (eonCave67) {
                // After a finished cave wave, the stalk waits 100 passes (stage 12) before
                // resetting the wave. Surface spreading instead stops at the cap (stage 1).
                if (eonCaveDone74 != 0) {
                    eonRecheck74++;
                    if (eonRecheck74 < EON_C74_RECHECK) {
                        eonStage67 = 12;
                        return;
                    }
                    eonRecheck74 = 0;
                    eonCaveDone74 = 0;
                    caveWave.reset();
                }
            } else if (infected.size() >= max) {
                eonStage67 = 1;
                return;
            }
            double eonRatio67 = VoidBiomass.ratio(this);
            // With the defaults, min(0.5, 0.4) gives a threshold of 0.4.
            double eonThresh74 = Math.min(ConstructConfig.num(EchoConfig.CONSTRUCT_TERRAIN_RATIO, 0.5),
                    EONM742_TERRAIN_RATIO);
            if (eonRatio67 < eonThresh74) {
                eonStage67 = 2;
                return;
            }
            // 地形腐化按配置耗费的 0.5 倍消耗生物量
            float cost = (float) (ConstructConfig.num(EchoConfig.CONSTRUCT_TERRAIN_COST, 3.0)
                    * EONM742_TERRAIN_COST_MUL);
            // Biomass is paid before the pass, so a pass that converts nothing still costs the
            // full amount (default 3 × 0.5 = 1.5).
            if (!VoidBiomass.consume(this, cost)) {
                eonStage67 = 3;
                return;
            }
            int perPass = ConstructConfig.num(EchoConfig.CONSTRUCT_TERRAIN_PER_PASS, 10);
            java.util.List<BlockPos> eonDone67 = null;
            // The cave budget is perPass with no cap check. The surface budget is limited to the
            // room left under max. For example, 1020 infected with cap 1024 gives min(10, 4) = 4.
            if (eonCave67) {
                eonBudget67 = perPass;
                if (eonBudget67 > 0)
                    eonDone67 = eonCaveTick74(eonBudget67);
            } else {
                eonBudget67 = Math.min(perPass, max - infected.size());
                if (eonBudget67 > 0)
                    eonDone67 = VoidTerraform.pass(m_9236_(), eonFeet67, eonR67, eonBudget67);
            }
            // Stage codes for the log: 10 progress, 4 no budget, 12 cave finished, 5 nothing
            // converted, -1 error, and the early returns 1, 2 and 3.
            if (eonDone67 != null && !eonDone67.isEmpty()) {
                if (!eonCave67)
                    infected.addAll(eonDone67);
                eonStage67 = 10;
            } else if (eonBudget67 <= 0) {
                eonStage67 = 4;
            } else if (eonCave67 && eonCaveDone74 != 0) {
                eonStage67 = 12;
            } else {
                eonStage67 = 5;
            }
        } catch (Throwable e) {
            // 地形处理出错时不中断实体 tick，仍记录诊断
            eonStage67 = -1;
            EonLog.debug("CytokinesisStalk", "[EoN-C74] terrain pass failed: " + e);
        } finally {
            eonDiag70N++;
            // A stage line is logged on every 10th pass, including passes that returned early or
            // failed.
            if (eonDiag70N % 10 == 0) {
                eonDiag70("[EoN-C74] stalk stage=" + eonStage67 + " interval=" + terrainInterval + " size="
                        + infected.size() + " bio=" + VoidBiomass.ratio(this) + " cave=" + eonCave67 + " budget="
                        + eonBudget67 + " ccount=" + eonCaveCount74 + " cdone=" + eonCaveDone74);
            }
        }
    }

    private java.util.List<BlockPos> eonCaveTick74(int budget) {
        // Advances the wave from the block under the stalk's feet, adds the changed count to the
        // running total and latches the done flag.
        java.util.List<BlockPos> changed = caveWave.advance(m_9236_(), m_20183_().m_7495_(), budget);
        eonCaveCount74 += changed.size();
        if (caveWave.done())
            eonCaveDone74 = 1;
        return changed;
    }

    private void eonSpireTick70() {
        if (m_9236_().m_5776_())
            return;
        if (!(m_9236_() instanceof ServerLevel sl))
            return;
        int phase = -1;
        // The phase stays at -1 when no WorldInfectionData exists, which never reaches evolution.
        com.weldelio.world.WorldInfectionData d = com.weldelio.world.WorldInfectionData.get(sl);
        if (d != null) {
            phase = d.getPhase();
        }
        // Reaching phase 3 restarts the 12000-tick wait (10 minutes at 20 ticks per second).
        if (eonSpirePhase70 < 3 && phase >= 3) {
            eonSpireCd70 = 12000;
        }
        eonSpirePhase70 = phase;
        if (eonSpireCd70 > 0) {
            eonSpireCd70--;
            eonSpireEvo70 = 0;
            return;
        }
        if (phase < 3) {
            eonSpireEvo70 = 0;
            return;
        }
        float cap = VoidBiomass.capOf(this);
        if (cap <= 0f)
            return;
        // Full means at least 90% of the cap, with a 0.001 float tolerance. For example, cap 40
        // needs 35.999 or more.
        boolean full = VoidBiomass.get(this) >= cap * 0.9f - 0.001f;
        if (!full) {
            eonSpireEvo70 = 0;
            return;
        }
        eonSpireEvo70++;
        if (eonSpireEvo70 % 20 == 0) {
            sl.m_8767_(ParticleTypes.f_123760_, m_20185_(), m_20186_() + m_20206_(), m_20189_(), 12, 0.5, 0.5, 0.5,
                    0.02);
        }
        // 3600 consecutive full ticks, three minutes, trigger evolution. Any dip resets the count.
        if (eonSpireEvo70 >= 3 * 1200) {
            eonSpireEvolve70(sl);
        }
    }

    private void eonSpireEvolve70(ServerLevel sl) {
        VoidbroodSpire t = ModEntities.VOIDBROOD_SPIRE.get().m_20615_(sl);
        if (t == null)
            return;
        // The spire takes this stalk's position and rotation, and receives the stalk's biomass
        // after it is added to the level.
        t.m_7678_(m_20185_(), m_20186_(), m_20189_(), m_146908_(), m_146909_());
        float bio = VoidBiomass.get(this);
        sl.m_7967_(t);
        VoidBiomass.add(t, bio);
        VoidbroodSpire.eonBell(sl, m_20185_(), m_20186_(), m_20189_());
        sl.m_8767_(ParticleTypes.f_235898_, m_20185_(), m_20186_() + 1.0, m_20189_(), 60, 0.9, 1.1, 0.9, 0.06);
        // The stalk is removed once the spire exists.
        m_146870_();
    }

    public static boolean eonm742IsRemains(net.minecraft.world.level.block.state.BlockState st) {
        // Only the two REMAINS block identities count. Null and states passing m_60795_ are
        // rejected.
        if (st == null || st.m_60795_())
            return false;
        net.minecraft.world.level.block.Block b = st.m_60734_();
        return b == com.weldelio.registry.JiranSplatContent.REMAINS
                || b == com.weldelio.registry.JiranSplatContent.REMAINS_2;
    }

    public static boolean eonm742IsSplat(net.minecraft.world.level.block.state.BlockState st) {
        if (st == null || st.m_60795_())
            return false;
        net.minecraft.world.level.block.Block b = st.m_60734_();
        return b == com.weldelio.registry.JiranSplatContent.SPLAT_GROUND
                || b == com.weldelio.registry.JiranSplatContent.SPLAT_GROUND_2
                || b == com.weldelio.registry.JiranSplatContent.SPLAT_WALL
                || b == com.weldelio.registry.JiranSplatContent.SPLAT_WALL_2;
    }

    /**
     * Scans one horizontal layer of a disk of the given radius. The layer is chosen by layerIndex,
     * then clamped inside the level's height limits. Every in-disk column counts as a check,
     * loaded or not, and reaching maxChecks returns what was found so far.
     */
    public static java.util.List<BlockPos> eonm742FindBlocks(ServerLevel sl, BlockPos origin, int radius, int dy,
            int layerIndex, int maxChecks, boolean wantRemains, int limit, net.minecraft.util.RandomSource rnd) {
        java.util.List<BlockPos> out = new java.util.ArrayList<>();
        if (sl == null || origin == null || rnd == null || limit <= 0 || maxChecks <= 0)
            return out;
        int ox = origin.m_123341_();
        int oy = origin.m_123342_();
        int oz = origin.m_123343_();
        int r2 = radius * radius;
        // dy * 2 + 1 is always odd, so it is never zero. For dy = 12 the index cycles through 25
        // layer offsets.
        int layer = oy + eonm742LayerOffset(Math.floorMod(layerIndex, dy * 2 + 1));
        layer = Math.max(sl.m_141937_(), Math.min(sl.m_151558_() - 1, layer));
        int checks = 0;
        int seen = 0;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                if (dx * dx + dz * dz > r2)
                    continue;
                if (++checks > maxChecks)
                    return out;
                BlockPos p = new BlockPos(ox + dx, layer, oz + dz);
                if (!sl.m_46805_(p))
                    continue;
                net.minecraft.world.level.block.state.BlockState st = sl.m_8055_(p);
                boolean hit = wantRemains ? eonm742IsRemains(st) : eonm742IsSplat(st);
                if (!hit)
                    continue;
                // Reservoir sampling: the first limit hits are kept, then the n-th hit replaces a
                // random slot with probability limit / n. With limit 1, the third hit replaces the
                // kept one with probability 1/3, so each hit is equally likely to be the one kept.
                seen++;
                if (out.size() < limit) {
                    out.add(p);
                } else {
                    int j = rnd.m_188503_(seen);
                    if (j < limit)
                        out.set(j, p);
                }
            }
        }
        return out;
    }

    /**
     * Maps 0, 1, 2, 3, 4 to 0, -1, 1, -2, 2, alternating below and above the origin. Zero and
     * negative inputs map to 0.
     */
    public static int eonm742LayerOffset(int i) {
        if (i <= 0)
            return 0;
        int k = (i + 1) / 2;
        return (i & 1) == 1 ? -k : k;
    }

    /**
     * Converts the 3×3 patch at the centre's height. It skips unloaded blocks, blocks passing
     * m_60795_ and blocks already tagged VOID, and returns how many conversions
     * VoidTerraform.convert reported.
     */
    public static int eonm742Infect3x3(net.minecraft.world.level.Level level,
            net.minecraft.core.BlockPos center) {
        if (level == null || center == null)
            return 0;
        int done = 0;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                BlockPos p = center.m_7918_(dx, 0, dz);
                if (!level.m_46805_(p))
                    continue;
                net.minecraft.world.level.block.state.BlockState st = level.m_8055_(p);
                if (st.m_60795_())
                    continue;
                if (st.m_204336_(com.weldelio.registry.ModBlockTags.VOID))
                    continue;
                if (VoidTerraform.convert(level, p))
                    done++;
            }
        }
        return done;
    }

    /**
     * Builds the pools once from the first level that calls it. Each type is instantiated as a
     * probe and sorted by its void tier. Sacs, stalks, spires, non-void types and tiers other than
     * BASIC or LOW are left out.
     */
    private static void eonm742EnsurePools(net.minecraft.server.level.ServerLevel sl) {
        if (EONM742_POOL_BASIC != null)
            return;
        List<EntityType<?>> basic = new ArrayList<>();
        List<EntityType<?>> low = new ArrayList<>();
        for (net.minecraft.world.entity.EntityType<?> type : EonEntityScan.eonOurTypes()) {
            if (type == null)
                continue;
            net.minecraft.world.entity.Entity probe = EonEntityScan.eonProbe(sl, type, "CytokinesisStalk#742probe");
            if (probe == null)
                continue;
            try {
                if (!(probe instanceof com.weldelio.combat.VoidCreature vc))
                    continue;
                if (probe instanceof com.weldelio.entity.VoidSac
                        || probe instanceof com.weldelio.entity.CytokinesisStalk
                        || probe instanceof com.weldelio.entity.VoidbroodSpire)
                    continue;
                if (vc.getVoidTier() == com.weldelio.combat.VoidTier.BASIC)
                    basic.add(type);
                else if (vc.getVoidTier() == com.weldelio.combat.VoidTier.LOW)
                    low.add(type);
            } finally {
                // Every probe is discarded in the finally block, including ones skipped by
                // continue.
                probe.m_146870_();
            }
        }
        // Each empty pool gets a single fallback type, so the pools are never empty after this.
        if (basic.isEmpty())
            basic.add(ModEntities.VOID_MITE.get());
        if (low.isEmpty())
            low.add(ModEntities.HUSHROT_PIG.get());
        EONM742_POOL_BASIC = basic;
        EONM742_POOL_LOW = low;
        EonLog.debug("CytokinesisStalk", "[" + EONM742 + "] revive pool basic=" + basic.size() + " low=" + low.size());
    }

    public static boolean eonm742ReviveRemains(net.minecraft.server.level.ServerLevel sl,
            net.minecraft.core.BlockPos p, net.minecraft.world.entity.Entity by, net.minecraft.util.RandomSource rnd) {
        if (sl == null || p == null || rnd == null)
            return false;
        if (!eonm742IsRemains(sl.m_8055_(p)))
            return false;
        eonm742EnsurePools(sl);
        // 60% of revivals draw from the BASIC pool and 40% from the LOW pool.
        java.util.List<net.minecraft.world.entity.EntityType<?>> pool = rnd.m_188501_() < 0.6f ? EONM742_POOL_BASIC
                : EONM742_POOL_LOW;
        if (pool == null || pool.isEmpty())
            return false;
        // The entity is created before the block is removed, so a failed creation leaves the
        // remains in place.
        net.minecraft.world.entity.Entity spawned = pool.get(rnd.m_188503_(pool.size())).m_20615_(sl);
        if (spawned == null)
            return false;
        sl.m_46953_(p, false, by);
        // The creature is centred on the block with a random yaw.
        spawned.m_7678_(p.m_123341_() + 0.5, p.m_123342_(), p.m_123343_() + 0.5, rnd.m_188501_() * 360f, 0f);
        if (spawned instanceof net.minecraft.world.entity.Mob mm)
            mm.m_21530_();
        sl.m_7967_(spawned);
        sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_235898_, p.m_123341_() + 0.5,
                p.m_123342_() + 0.4, p.m_123343_() + 0.5, 18, 0.4, 0.3, 0.4, 0.02);
        // A successful revive also infects the 3×3 layer under the remains.
        eonm742Infect3x3(sl, p.m_7495_());
        return true;
    }

    public static boolean eonm742RecycleSplat(net.minecraft.server.level.ServerLevel sl,
            net.minecraft.core.BlockPos p, net.minecraft.world.entity.Entity by,
            net.minecraft.world.entity.LivingEntity owner, float gain) {
        if (sl == null || p == null || owner == null)
            return false;
        if (!eonm742IsSplat(sl.m_8055_(p)))
            return false;
        // The splat is removed first. Biomass is added only for a positive gain, and the layer
        // below is infected.
        sl.m_46953_(p, false, by);
        if (gain > 0f)
            com.weldelio.combat.VoidBiomass.add(owner, gain);
        sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_235898_, p.m_123341_() + 0.5,
                p.m_123342_() + 0.3, p.m_123343_() + 0.5, 8, 0.3, 0.2, 0.3, 0.01);
        eonm742Infect3x3(sl, p.m_7495_());
        return true;
    }

    public static boolean eonm742TryPlantLotus(net.minecraft.server.level.ServerLevel sl,
            net.minecraft.world.entity.LivingEntity owner) {
        if (sl == null || owner == null)
            return false;
        float cap = com.weldelio.combat.VoidBiomass.capOf(owner);
        if (cap <= 0f)
            return false;
        // Needs biomass strictly above 60% of the cap. For example, cap 40 needs more than 24
        // biomass, and planting leaves 10 less.
        if (com.weldelio.combat.VoidBiomass.get(owner) <= cap * EONM742_LOTUS_RATIO)
            return false;
        net.minecraft.world.level.block.Block lotus = com.weldelio.registry.ModBlocks.DREAMSTILL_LOTUS
                .get();
        net.minecraft.core.BlockPos feet = owner.m_20183_();
        if (sl.m_8055_(feet).m_60713_(lotus))
            return false;
        net.minecraft.world.level.block.state.BlockState here = sl.m_8055_(feet);
        // The feet block must pass m_60795_ or m_247087_, and the block below must be in the soil
        // tag. The cost is paid only after all checks pass.
        if (!here.m_60795_() && !here.m_247087_())
            return false;
        if (!sl.m_8055_(feet.m_7495_()).m_204336_(EONM742_SOIL))
            return false;
        if (!com.weldelio.combat.VoidBiomass.consume(owner, EONM742_LOTUS_COST))
            return false;
        sl.m_46597_(feet, lotus.m_49966_());
        sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_235898_, feet.m_123341_() + 0.5,
                feet.m_123342_() + 0.4, feet.m_123343_() + 0.5, 24, 0.5, 0.4, 0.5, 0.02);
        return true;
    }

    private void eonPillar742Tick() {
        if (!(m_9236_() instanceof ServerLevel sl))
            return;
        net.minecraft.core.BlockPos origin = m_20183_();
        // Three independent countdowns: revive every 200 ticks, recycle every 100 and lotus every
        // 200. Each acts on at most one block per run.
        if (--eon742ReviveCd <= 0) {
            eon742ReviveCd = EONM742_REVIVE_PERIOD;
            java.util.List<net.minecraft.core.BlockPos> found = eonm742FindBlocks(sl, origin, EONM742_REVIVE_R,
                    EONM742_SCAN_DY, eon742ScanLayer++, EONM742_SCAN_CAP, true, EONM742_REVIVE_N, f_19796_);
            for (net.minecraft.core.BlockPos p : found) {
                eonm742ReviveRemains(sl, p, this, f_19796_);
            }
        }
        if (--eon742RecycleCd <= 0) {
            eon742RecycleCd = EONM742_RECYCLE_PERIOD;
            java.util.List<net.minecraft.core.BlockPos> found = eonm742FindBlocks(sl, origin, EONM742_RECYCLE_R,
                    EONM742_SCAN_DY, eon742ScanLayer++, EONM742_SCAN_CAP, false, EONM742_RECYCLE_N, f_19796_);
            for (net.minecraft.core.BlockPos p : found) {
                eonm742RecycleSplat(sl, p, this, this, EONM742_RECYCLE_GAIN);
            }
        }
        if (--eon742LotusCd <= 0) {
            eon742LotusCd = EONM742_LOTUS_PERIOD;
            eonm742TryPlantLotus(sl, this);
        }
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return animCache;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The controller uses a 2-tick transition between animations.
        controllers.add(new AnimationController<>(this, "main", 2, this::animationPredicate));
    }

    private PlayState animationPredicate(AnimationState<CytokinesisStalk> state) {
        // Runs on the client and reads only the synced byte. Every branch returns CONTINUE, so
        // some animation is always active.
        byte anim = f_19804_.m_135370_(DATA_ANIM);
        switch (anim) {
            case ANIM_STATE_SUMMON -> {
                state.getController().setAnimation(ANIM_SUMMON);
                return PlayState.CONTINUE;
            }
            case ANIM_STATE_BURROW -> {
                state.getController().setAnimation(ANIM_BURROW);
                return PlayState.CONTINUE;
            }
            case ANIM_STATE_EMERGE -> {
                state.getController().setAnimation(ANIM_EMERGE);
                return PlayState.CONTINUE;
            }
            default -> {
                state.getController().setAnimation(ANIM_IDLE);
                return PlayState.CONTINUE;
            }
        }
    }
}
