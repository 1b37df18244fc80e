/*
 * Models a stationary sac that counts down a life timer on the server and then bursts. The burst
 * damages and infects nearby non-void living entities, converts up to 60 nearby soft blocks, and
 * spawns void creatures before the sac discards itself. Three flag bits synced through DATA_FL
 * (special, air and empty) set the burst radius and damage, which pool creatures are drawn from,
 * and which animation plays. The two creature pools are static, shared by every sac, and built
 * lazily on the first release by probing the mod's entity types and sorting them by tier.
 * releaseContents runs at most once per sac, whether reached through the burst or when the sac
 * dies, and registers each spawn with the parent spire that tagSpire recorded earlier.
 */
package com.weldelio.entity;

import com.weldelio.combat.EonSpireLink;
import com.weldelio.combat.VoidCreature;
import com.weldelio.combat.VoidInfection;
import com.weldelio.combat.VoidTier;
import com.weldelio.registry.ModBlockTags;
import com.weldelio.registry.ModEntities;
import com.weldelio.util.EonEntityScan;
import com.weldelio.util.EonLog;
import com.weldelio.util.vx.TrueDamageEntry;
import com.weldelio.world.VoidTerraform;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Void Sac: an immobile sac that bursts after a short life, hurting nearby non-void
 * entities and releasing void creatures.
 */
public class VoidSac extends PathfinderMob implements VoidCreature, GeoEntity {

    public static final String EONM234_SAC = "EONM234SAC";

    /**
     * Played at volume 1.8 when the sac bursts.
     */
    public static final SoundEvent SND_BURST = SoundEvent.m_262824_(new ResourceLocation("echo_of_nothingness", "eon_sac_burst"));

    private static final RawAnimation A_DROP = RawAnimation.begin().thenPlay("drop");

    private static final RawAnimation A_AIR = RawAnimation.begin().thenPlay("drop_air");

    /**
     * Bit field where 1 means special, 2 means air and 4 means empty. setFlags writes it and the
     * is* accessors read it. It is saved under EonSacF234 and synced to the client so the
     * animation predicate can read the air bit.
     */
    private static final EntityDataAccessor<Integer> DATA_FL = SynchedEntityData.m_135353_(VoidSac.class,
            EntityDataSerializers.f_135028_);

    /**
     * Tick count that is only stored and synced here; its setter clamps negative values to zero.
     */
    private static final EntityDataAccessor<Integer> DATA_PINV =
            SynchedEntityData.m_135353_(VoidSac.class, EntityDataSerializers.f_135028_);

    /**
     * KM and KL hold the two halves of the parent spire's UUID. findSpire only checks that KM
     * is present.
     */
    private static final String KM = "EonSpireSacM234";

    private static final String KL = "EonSpireSacL234";

    /** Aquatic types are left out of the pool when the sac is not in liquid. */
    private static final TagKey<EntityType<?>> AQUATIC_TAG = TagKey.m_203882_(Registries.f_256939_,
            new ResourceLocation("echo_of_nothingness", "aquatic"));

    /**
     * Shared by all sacs and filled once by ensurePools, where null means not built yet. Only
     * POOL_LOW is checked as the built marker, so POOL_ASC is assigned in the same step.
     */
    private static List<EntityType<?>> POOL_LOW = null;

    private static List<EntityType<?>> POOL_ASC = null;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Server ticks left before the burst, decremented once per tick, so a sac bursts after 50
     * ticks by default.
     */
    private int life = 50;

    /**
     * Guards burst234 so that any later call does nothing. It is not saved.
     */
    private boolean burst234 = false;

    /**
     * Guards releaseContents so the burst path and the death path together spawn contents only
     * once.
     */
    private boolean rel234 = false;

    public VoidSac(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        // Strips every goal from both selectors and turns off gravity and AI, so the sac never
        // moves on its own.
        this.f_21345_.m_262460_(g -> true);
        this.f_21346_.m_262460_(g -> true);
        this.m_20242_(true);
        this.m_21557_(true);
        this.f_21364_ = 3;
    }

    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 30.0)
                .m_22268_(Attributes.f_22284_, 10.0)
                .m_22268_(Attributes.f_22281_, 0.0)
                .m_22268_(Attributes.f_22279_, 0.0)
                .m_22268_(Attributes.f_22277_, 8.0)
                .m_22268_(Attributes.f_22278_, 1.0);
    }

    @Override
    public VoidTier getVoidTier() {
        return VoidTier.LOW;
    }

    public int getPhaseInvulnTicksRemaining() {
        return this.f_19804_.m_135370_(DATA_PINV);
    }

    public void setPhaseInvulnTicksRemaining(int ticks) {
        this.f_19804_.m_135381_(DATA_PINV, Math.max(0, ticks));
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_FL, 0);
        this.f_19804_.m_135372_(DATA_PINV, 0);
    }

    /**
     * Packs the three booleans into bits 1, 2 and 4; for example, special plus empty gives 1 | 4 =
     * 5. Each call replaces all three flags at once.
     */
    public void setFlags(boolean special, boolean air, boolean empty) {
        int f = 0;
        if (special) {
            f |= 1;
        }
        if (air) {
            f |= 2;
        }
        if (empty) {
            f |= 4;
        }
        this.f_19804_.m_135381_(DATA_FL, f);
    }

    public boolean isSpecial() {
        return (this.f_19804_.m_135370_(DATA_FL) & 1) != 0;
    }

    public boolean isAir234() {
        return (this.f_19804_.m_135370_(DATA_FL) & 2) != 0;
    }

    public boolean isEmpty234() {
        return (this.f_19804_.m_135370_(DATA_FL) & 4) != 0;
    }

    /**
     * Stores the spire's UUID as two longs in Forge persistent data so that findSpire can rebuild
     * it later, even after a reload.
     */
    public void tagSpire(Entity spire) {
        CompoundTag pd = this.getPersistentData();
        pd.m_128356_(KM, spire.m_20148_().getMostSignificantBits());
        pd.m_128356_(KL, spire.m_20148_().getLeastSignificantBits());
    }

    // Immobile: no knockback, no pushing.
    @Override
    public void m_147240_(double s, double x, double y) {
    }

    @Override
    public void m_5997_(double x, double y, double z) {
    }

    @Override
    public void m_7334_(net.minecraft.world.entity.Entity passenger) {
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_6063_() {
        return false;
    }

    @Override
    public boolean m_6785_(double distance) {
        return false;
    }

    @Override
    public boolean m_142535_(float fallDistance, float damageMultiplier, DamageSource source) {
        return false;
    }

    @Override
    public boolean m_6040_() {
        return true;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12386_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_12385_;
    }

    @Override
    public float m_6100_() {
        return 0.7F;
    }

    @Override
    protected void m_6677_(DamageSource source) {
        // Plays the hurt sound at pitch 0.7 unless the entity is silent.
        if (this.m_20067_()) {
            return;
        }
        this.m_5496_(SoundEvents.f_12386_, this.m_6121_(), 0.7F);
    }

    @Override
    protected void m_7355_(net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState s) {
    }

    // ------------------------------------------------------------------------------------
    // PERSISTENCE
    // ------------------------------------------------------------------------------------

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("EonSacF234", this.f_19804_.m_135370_(DATA_FL));
        tag.m_128405_("EonSacLife234", this.life);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // A missing key reads as 0, so a save without it loads as a plain sac that is neither air
        // nor empty.
        this.f_19804_.m_135381_(DATA_FL, tag.m_128451_("EonSacF234"));
        this.life = tag.m_128451_("EonSacLife234");
        // A stored life of zero or less would burst on the first tick, so it restarts at the
        // default of 50.
        if (this.life <= 0) {
            this.life = 50;
        }
    }

    // ------------------------------------------------------------------------------------
    // LIFECYCLE
    // ------------------------------------------------------------------------------------

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Everything below runs only on the server. Motion is zeroed every tick so that nothing
        // carries the sac away.
        if (this.m_9236_().m_5776_()) {
            return;
        }
        this.m_20334_(0.0, 0.0, 0.0);
        // Every 8th tick sends 3 particles half a block above the sac's position.
        if (this.f_19797_ % 8 == 0 && this.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123760_, this.m_20185_(), this.m_20186_() + 0.5D, this.m_20189_(),
                    3, 0.2D, 0.25D, 0.2D, 0.02D);
        }
        // Pre-decrement: starting from 50, the 50th server tick brings life to 0 and triggers the
        // burst.
        if (--this.life <= 0) {
            this.burst234();
        }
    }

    @Override
    public void m_6667_(DamageSource source) {
        // Contents are released before the superclass death handling runs, and the rel234 guard
        // stops a later burst from spawning a second batch.
        if (!this.m_9236_().m_5776_()) {
            this.releaseContents();
        }
        super.m_6667_(source);
    }

    // ------------------------------------------------------------------------------------
    // BURST
    // ------------------------------------------------------------------------------------

    private void burst234() {
        if (this.burst234) {
            return;
        }
        this.burst234 = true;
        // A special sac uses radius 4.5 with 20 physical and 5 TrueDamageEntry damage. A normal sac uses 4.0,
        // 12 and 2. Both damage values are scaled by the light multiplier, so a multiplier of 0.5
        // turns 12 and 2 into 6 and 1.
        double r = this.isSpecial() ? 4.5D : 4.0D;
        float phys = this.isSpecial() ? 20.0F : 12.0F;
        float tru = this.isSpecial() ? 5.0F : 2.0F;
        // The multiplier scales both damage values before any target is hit.
        float lm = VoidTier.lightAttackMultiplier(this);
        phys *= lm;
        tru *= lm;
        if (this.m_9236_() instanceof ServerLevel sl) {
            // Queries a box grown by r + 1 around the hitbox, and the squared-distance check below
            // trims it to a sphere; for r = 4, anything farther than 16 in squared distance is
            // skipped.
            List<LivingEntity> vs = sl.m_45976_(LivingEntity.class,
                    this.m_20191_().m_82400_(r + 1.0D));
            for (LivingEntity v : vs) {
                if (v == null || !v.m_6084_() || VoidCreature.isVoid(v)) {
                    continue;
                }
                if (v.m_20280_(this) > r * r) {
                    continue;
                }
                // Resetting the invulnerability timer lets both hits below land in the same tick.
                v.f_19802_ = 0;
                if (phys > 0.0F)
                    v.m_6469_(this.m_269291_().m_269333_(this), phys);
                if (tru > 0.0F)
                    TrueDamageEntry.applyFrom(this, v, tru);
                VoidInfection.apply(v, 2, 400);
            }
            // Empty sacs skip the miasma cloud, which uses 85% of the radius, for example 3.4 for
            // a normal sac.
            if (!this.isEmpty234()) {
                EonSpireLink.miasma(sl, this.m_20185_(), this.m_20186_() + 0.2D, this.m_20189_(),
                        r * 0.85D, this.isSpecial());
            }
            int convert = 0;
            // The block scan spans ceil(r) horizontally and 2 vertically, keeping only positions
            // within r of the centre; for r = 4.5, ri is 5, so the box is 11 by 5 by 11.
            int ri = (int) Math.ceil(r);
            BlockPos ctr = this.m_20183_();
            for (BlockPos pos : BlockPos.m_121940_(ctr.m_7918_(-ri, -2, -ri), ctr.m_7918_(ri, 2, ri))) {
                // Only successful conversions count toward the cap of 60, so failed attempts do
                // not use it up.
                if (convert >= 60) {
                    break;
                }
                if (pos.m_123331_(ctr) > r * r) {
                    continue;
                }
                BlockState st = sl.m_8055_(pos);
                // Air and blocks already tagged VOID are left alone.
                if (st.m_60795_() || st.m_204336_(ModBlockTags.VOID)) {
                    continue;
                }
                float h = st.m_60800_(sl, pos);
                // Negative hardness (unbreakable blocks) and hardness of 8 or more are skipped.
                if (h < 0.0F || h >= 8.0F) {
                    continue;
                }
                if (VoidTerraform.convert(sl, pos)) {
                    convert++;
                }
            }
            sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123799_, this.m_20185_(), this.m_20186_() + 0.4D,
                    this.m_20189_(), 40, 0.7D, 0.4D, 0.7D, 0.06D);
            sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_235898_, this.m_20185_(), this.m_20186_() + 0.4D,
                    this.m_20189_(), 18, 0.5D, 0.3D, 0.5D, 0.02D);
        }
        // The sound, the release and the discard run whatever the level type, but releaseContents
        // itself returns early outside a ServerLevel.
        this.m_5496_(SND_BURST, 1.8F, 1.0F);
        this.releaseContents();
        this.m_146870_();
    }

    /** Spawns the sac's contents once; an empty sac releases nothing. */
    private void releaseContents() {
        if (this.rel234) {
            return;
        }
        this.rel234 = true;
        if (this.isEmpty234()) {
            return;
        }
        if (!(this.m_9236_() instanceof ServerLevel sl)) {
            return;
        }
        ensurePools(sl);
        VoidbroodSpire parent = findSpire(sl);
        boolean done = false;
        // A special sac tries one ascended spawn. If the ascended pool yields nothing, it falls
        // back to the normal roll below.
        if (this.isSpecial()) {
            EntityType<?> t = pick234(POOL_ASC);
            if (t != null) {
                spawnOne(sl, t, parent, VoidTier.ASCENDED);
                done = true;
            }
        }
        if (!done) {
            // A roll below 0.35 gives three mites, a roll from 0.35 to 0.70 gives one low-tier
            // creature plus a mite, and anything higher gives two low-tier creatures. For example,
            // 0.5 gives the mixed pair.
            float roll = this.f_19796_.m_188501_();
            if (roll < 0.35F) {
                for (int i = 0; i < 3; i++) {
                    spawnOne(sl, ModEntities.VOID_MITE.get(), parent, VoidTier.BASIC);
                }
            } else if (roll < 0.70F) {
                spawnOne(sl, pick234(POOL_LOW), parent, VoidTier.LOW);
                spawnOne(sl, ModEntities.VOID_MITE.get(), parent, VoidTier.BASIC);
            } else {
                spawnOne(sl, pick234(POOL_LOW), parent, VoidTier.LOW);
                spawnOne(sl, pick234(POOL_LOW), parent, VoidTier.LOW);
            }
        }
    }

    /**
     * Creates the entity through eonProbe, scatters it up to 0.7 blocks on each horizontal axis
     * with a random yaw, and adds it to the level. It then hands the entity to the parent spire if
     * that spire is still alive. A null type or a failed probe spawns nothing.
     */
    private void spawnOne(ServerLevel sl, EntityType<?> t, VoidbroodSpire parent, VoidTier tier) {
        if (t == null) {
            return;
        }
        net.minecraft.world.entity.Entity e = EonEntityScan.eonProbe(sl, t, "VoidSac#spawn234");
        if (e == null) {
            return;
        }
        // (rand − 0.5) × 1.4 spans −0.7 to 0.7; for example, a draw of 0.9 gives 0.56.
        double ox = (this.f_19796_.m_188500_() - 0.5D) * 1.4D;
        double oz = (this.f_19796_.m_188500_() - 0.5D) * 1.4D;
        e.m_7678_(this.m_20185_() + ox, this.m_20186_(), this.m_20189_() + oz, this.f_19796_.m_188501_() * 360.0F, 0.0F);
        if (e instanceof Mob mb) {
            // Spawned mobs are marked persistence-required so they are not despawned like ordinary
            // mobs.
            mb.m_21530_();
        }
        if (e instanceof LivingEntity le) {
            // The effect lasts 100 ticks at amplifier 4, with ambient and particles off and the
            // icon shown.
            le.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 100, 4, false, false, true));
        }
        sl.m_7967_(e);
        if (parent != null && parent.m_6084_()) {
            parent.registerSummon234(e, tier);
        }
    }

    /**
     * Needs tagSpire to have run earlier. The UUID is rebuilt from the two stored halves, and
     * anything that is not a loaded VoidbroodSpire gives null.
     */
    private VoidbroodSpire findSpire(ServerLevel sl) {
        CompoundTag pd = this.getPersistentData();
        if (!pd.m_128441_(KM)) {
            return null;
        }
        net.minecraft.world.entity.Entity e =
                sl.m_8791_(new UUID(pd.m_128454_(KM), pd.m_128454_(KL)));
        return e instanceof VoidbroodSpire vb ? vb : null;
    }

    /**
     * Picks a random type from the pool. Out of liquid, aquatic types are dropped; an air sac
     * weighs flying types double.
     */
    private EntityType<?> pick234(List<EntityType<?>> pool) {
        try {
            if (pool == null || pool.isEmpty()) {
                return null;
            }
            // Dry means the fluid at both the sac's block and the block above it is empty. Aquatic
            // types are filtered out only in that case.
            boolean dry = this.m_9236_().m_6425_(this.m_20183_()).m_76178_()
                    && this.m_9236_().m_6425_(this.m_20183_().m_7494_()).m_76178_();
            if (dry) {
                List<EntityType<?>> d = new ArrayList<>();
                for (EntityType<?> it : pool) {
                    boolean aq = false;
                    try {
                        aq = it.m_204039_(AQUATIC_TAG);
                    } catch (Throwable ig) {
                        aq = false;
                    }
                    if (!aq) {
                        d.add(it);
                    }
                }
                // If filtering would leave nothing, the unfiltered pool is kept.
                if (!d.isEmpty()) {
                    pool = d;
                }
            }
            if (this.isAir234()) {
                // Flying visitor weighting.
                List<EntityType<?>> weighted = new ArrayList<>(pool);
                for (EntityType<?> it : pool) {
                    if (it == ModEntities.JIRAN_PHANTOM.get() || it == ModEntities.VOID_HORSEFLY.get()) {
                        weighted.add(it);
                    }
                }
                pool = weighted;
            }
            return pool.get(this.f_19796_.m_188503_(pool.size()));
        } catch (Exception e) {
            EonLog.swallow("VoidSac#1", e);
            return null;
        }
    }

    /**
     * Builds both pools on first use by creating a throwaway instance of each mod type and reading
     * its tier, leaving out sacs and spires. Every successfully probed instance is discarded in
     * the finally block, including the ones that are skipped.
     */
    private void ensurePools(ServerLevel sl) {
        if (POOL_LOW != null) {
            return;
        }
        List<EntityType<?>> lo = new ArrayList<>();
        List<EntityType<?>> as = new ArrayList<>();
        for (EntityType<?> t : EonEntityScan.eonOurTypes()) {
            if (t == null) {
                continue;
            }
            net.minecraft.world.entity.Entity e = EonEntityScan.eonProbe(sl, t, "VoidSac#create234");
            if (e == null) {
                continue;
            }
            try {
                if (!(e instanceof VoidCreature vc) || e instanceof VoidSac || e instanceof VoidbroodSpire) {
                    continue;
                }
                VoidTier tier = vc.getVoidTier();
                if (tier == VoidTier.LOW) {
                    lo.add(t);
                } else if (tier == VoidTier.ASCENDED) {
                    as.add(t);
                }
            } finally {
                e.m_146870_();
            }
        }
        // A mite keeps the low pool from being empty. The ascended pool stays empty if the
        // registry lacks the fallback type, and special sacs then use the normal roll.
        if (lo.isEmpty()) {
            lo.add(ModEntities.VOID_MITE.get());
        }
        if (as.isEmpty()) {
            EntityType<?> ab =
                    ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("echo_of_nothingness", "jiran_abomination"));
            if (ab != null) {
                as.add(ab);
            }
        }
        // Both statics are set only after both lists are complete.
        POOL_LOW = lo;
        POOL_ASC = as;
        EonLog.debug("VoidSac", "[EoN-C234] sac pool low=" + lo.size() + " asc=" + as.size());
    }

    // ------------------------------------------------------------------------------------
    // GECKOLIB
    // ------------------------------------------------------------------------------------

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Adds one controller with zero transition ticks, driven by pred234.
        controllers.add(new AnimationController<VoidSac>(this, "sac", 0, this::pred234));
    }

    private PlayState pred234(AnimationState<VoidSac> event) {
        // The choice rests on the air bit of the synced DATA_FL, so the client picks the same
        // animation as the server.
        event.getController().setAnimation(this.isAir234() ? A_AIR : A_DROP);
        return PlayState.CONTINUE;
    }
}
