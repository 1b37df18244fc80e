package com.weldelio.combat;

import com.weldelio.EchoConfig;
import com.weldelio.entity.EnderHerald;
import com.weldelio.entity.GiantJiranCreeper;
import com.weldelio.entity.HushrotCow;
import com.weldelio.entity.HushrotPig;
import com.weldelio.entity.HushrotSheep;
import com.weldelio.entity.JiranAbomination;
import com.weldelio.entity.JiranCreeper;
import com.weldelio.entity.JiranSkeleton;
import com.weldelio.entity.LargeVoidClump;
import com.weldelio.entity.ShadowSkimPhantom;
import com.weldelio.registry.ModEffects;
import com.weldelio.registry.ModEntities;
import com.weldelio.util.EonEntityScan;
import com.weldelio.util.EonLog;
import com.weldelio.util.vx.TrueDamageEntry;
import com.weldelio.world.WorldInfectionData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Biomass-driven evolution. A low-tier Void creature whose Void Biomass is full while the
 * ambient light is low (at most 12) accrues evolution progress once per second, once the world
 * infection phase is at least 3 and its re-evaluation cooldown has run out. While progress is
 * held the creature gets a countdown buff and a small heal; when the phase-dependent hold time
 * is reached it converts to a stronger form: HushrotSheep/Cow/Pig → HushrotFusionBeast;
 * LargeVoidClump → JiranAbomination or a random ASCENDED type; JiranSkeleton →
 * JiranHunterSkeleton; otherwise JiranAbomination (explicit id links take precedence).
 * The new entity inherits Void Biomass and the original is discarded; nearby low-tier creatures
 * that were counting down are reset and put on a short cooldown.<br>
 * ASCENDED creatures follow a separate path ({@link #eonAsc2Mat277}) towards a MATURE form.<br>
 * Server-only.
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class EonEvolution {

    public static final String EON_C52_TAG = "EONC177JARTAG";
    public static final String EON_C61_EVO_MARK = "EONC177EVOPHASE";

    /** NBT key holding accumulated evolution progress ticks. */
    private static final String KEY = "EonEvolveProg";
    /** Ambient light ceiling for making progress. */
    private static final int LIGHT_PAUSE = 12;
    /** Minimum world infection phase for evolution. */
    private static final int MIN_PHASE = 3;

    public static final boolean EONM277_ASC2MAT_ON = true;
    public static final boolean EONM790SKYCLEAVER_ON = true;
    public static final int EONM277_PHASE_MIN = 4;
    public static final float EONM277_BIO_MIN = 0.7F;
    public static final int EONM277_NEED_SEC = 120;
    public static final int EONM277_CD_SEC = 120;
    private static final String K277_INIT = "EonAsc2MatInit277";
    private static final String K277_CD = "EonAsc2MatCd277";
    private static final String K277_PROG = "EonAsc2MatProg277";
    private static final String K277_PH4 = "EonAsc2MatPh4Seen277";

    private EonEvolution() {}

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity le = event.getEntity();


        // The ascended path runs first and returns true for every ascended creature, even on ticks
        // where it does nothing, so the low-tier code below never sees an ascended creature. If it
        // throws, it returns false and the low-tier checks run instead.
        if (eonAsc2Mat277(le)) {
            return;
        }
        // Low-tier Void creatures only.
        if (!(le instanceof Mob mob)) return;
        if (!(mob instanceof VoidCreature vc) || vc.getVoidTier() != VoidTier.LOW) return;

        if (le.m_9236_().m_5776_()) return;
        if (le.m_21224_()) return;
        if (!(le.m_9236_() instanceof ServerLevel sl)) return;

        // Skip mobs that EonPerf considers inactive.
        if (!EonPerf.active(le)) {
            return;
        }

        CompoundTag pd = le.getPersistentData();

        // ---- (every 1 s / 20 ticks) re-evaluate the start gate and accrue progress ----
        if (mob.f_19797_ % 20 == 0) {
            boolean eonDelay = false;

            // Re-evaluation cooldown: armed once on first sight and once when the phase gate first
            // clears; counts down by 20 per second and blocks progress while it runs.
            if (!pd.m_128441_("EonEvoInit259")) {
                // First sight arms a 1200-tick cooldown, so a newly seen creature waits at least
                // 60 s before accruing progress.
                pd.m_128379_("EonEvoInit259", true);
                pd.m_128356_("EonEvoCd259", 1200L);
            }
            // The cooldown is armed again the first time phase 3 is met. A creature seen before
            // the phase rose still waits 60 s after it does.
            if (!pd.m_128441_("EonEvoPh3Seen259") && eonPhaseOk(sl, le)) {
                pd.m_128379_("EonEvoPh3Seen259", true);
                pd.m_128356_("EonEvoCd259", 1200L);
            }
            long eonCd = pd.m_128454_("EonEvoCd259");
            // The cooldown drops by 20 per second, so 1200 ticks lasts 60 s. Any positive value
            // blocks progress on that second, including the second it was armed.
            if (eonCd > 0L) { pd.m_128356_("EonEvoCd259", eonCd - 20L); eonDelay = true; }

        // When BIOMASS_EVOLVE_ENABLED is false no evolution progress accrues.
        boolean evolveEnabled = true;
        evolveEnabled = EchoConfig.BIOMASS_EVOLVE_ENABLED.get();
        if (evolveEnabled) {
            float cap = VoidBiomass.capOf(le);
            if (cap > 0f) {
                // The 0.001 tolerance lets float rounding count as full. With a cap of 10, biomass
                // 9.9995 still counts.
                boolean full = VoidBiomass.get(le) >= cap - 0.001f;
                long prog = pd.m_128454_(KEY);
                if (prog < 0) prog = 0L;
                // If biomass is full but light, phase or cooldown blocks progress, the stored
                // progress is kept, not reset. Only a drop below full biomass clears it.
                if (full && eonPhaseOk(sl, le) && VoidTier.ambientLight(le) <= LIGHT_PAUSE && !eonDelay) {
                    prog += 20L; // ~1 s of darkness
                    pd.m_128356_(KEY, prog);
                    pd.m_128473_("EonBiomassEvolve");
                } else if (!full) {
                    pd.m_128356_(KEY, 0L); // reset; don't bank idle progress
                }
            }
        }
        } // end per-second re-evaluation

        // ---- active evolution countdown, hold time scaled by phase ----
        long prog = pd.m_128454_(KEY);
        // Progress is only ever written inside the per-second block, but the countdown check runs
        // every tick. A creature therefore evolves on the first tick after crossing the hold time.
        if (prog <= 0L) return;
        if (!eonPhaseOk(sl, le)) return;

        // The 30-tick effects are reapplied every 10 ticks, so they overlap and stay active
        // throughout the countdown.
        if (mob.f_19797_ % 10 == 0) {
            eonCountdownFx(le, sl);
        }

        // For example, at phase 5 the hold time is 40 s, or 800 ticks, reached after 40 qualifying
        // seconds.
        if (prog >= eonNeedTicks(sl)) {
            eonEvolve(le, sl);
        }
    }


    /**
     * An ASCENDED Void creature in phase 4 or later with at least 70% of its biomass cap pays
     * 1 biomass per second and accrues one progress second; after the phase-dependent hold time
     * it converts to a MATURE form. A 2-minute cooldown is armed on first sight, when phase 4 is
     * first reached and after each conversion. Independent of BIOMASS_EVOLVE_ENABLED.
     *
     * @return true iff the entity is an ascended creature handled here (caller skips the low-tier path).
     */
    private static boolean eonAsc2Mat277(LivingEntity le) {
        try {
            if (!(le instanceof Mob)) return false;
            if (!(le instanceof VoidCreature)) return false;
            if (!(le.m_9236_() instanceof ServerLevel)) return false;
            if (le.m_9236_().m_5776_() || le.m_21224_()) return false;
            if (((VoidCreature) le).getVoidTier() != VoidTier.ASCENDED) return false;
            // Returning true rather than false on off-second ticks keeps ascended creatures out of
            // the low-tier path on those ticks as well.
            if (((Mob) le).f_19797_ % 20 != 0) return true; // act once per second

            ServerLevel sl = (ServerLevel) le.m_9236_();
            CompoundTag pd = le.getPersistentData();

            int phase = 4;
            WorldInfectionData d = WorldInfectionData.get(sl);
            if (d != null) phase = d.getPhase();
            boolean ok = phase >= 4;

            // arm the cooldown on first sight and when phase 4 is first reached
            if (!pd.m_128441_(K277_INIT)) {
                pd.m_128379_(K277_INIT, true);
                pd.m_128356_(K277_CD, 2400L);
            }
            if (ok && !pd.m_128441_(K277_PH4)) {
                pd.m_128379_(K277_PH4, true);
                pd.m_128356_(K277_CD, 2400L);
            }

            long cd = pd.m_128454_(K277_CD);
            // The cooldown is 2400 ticks, drained by 20 each second: 120 s, matching
            // EONM277_CD_SEC.
            if (cd > 0L) { pd.m_128356_(K277_CD, cd - 20L); return true; }
            if (!ok) return true; // gate not cleared -> no evolution progress accrues

            // keep buffing while progress is held
            int prog = pd.m_128451_(K277_PROG);
            if (prog > 0) eonAsc2MatBuff277(le, prog);

            float cap = VoidBiomass.capOf(le);
            if (cap <= 0f) return true;
            float bio = VoidBiomass.get(le);
            // At 70%, a cap of 10 needs at least 6.999 biomass. Below that, the stored progress is
            // kept but does not grow.
            if (bio + 0.001f < cap * 0.70f) return true; // need >=70% bio

            // bio cost of 1 per second
            boolean paid = false;
            try { paid = VoidBiomass.consume(le, 1.0f); } catch (Throwable ignored) { paid = false; }
            // When consume reports failure, biomass is set directly to bio - 1, so the
            // one-per-second cost is charged either way.
            if (!paid) VoidBiomass.set(le, bio - 1.0f);

            prog++;
            pd.m_128405_(K277_PROG, prog);
            eonAsc2MatBuff277(le, prog);

            // In this path progress is counted in seconds, not ticks. Clearing it and arming the
            // 2400-tick (120 s) cooldown happen even when no target type exists.
            if (prog >= needSec(sl)) {
                pd.m_128405_(K277_PROG, 0);
                pd.m_128356_(K277_CD, 2400L); // 2-min cooldown after evolution
                EntityType<?> tgt = eonAsc2MatTarget277(le, sl);
                if (tgt != null) eonAsc2MatEvolve277(le, sl, tgt);
            }
            return true;
        } catch (Exception ignored) {
            EonLog.swallow("EonEvolution#6", ignored);
            return false;
        }
    }

    /** Hold time in seconds, 10 s shorter per phase above 4, clamped to 60–120 s. */
    private static int needSec(ServerLevel sl) {
        int phase = 4;
        WorldInfectionData d = WorldInfectionData.get(sl);
        if (d != null) phase = d.getPhase();
        // For example, phase 4 gives 120 s, phase 6 gives 100 s and phase 10 gives 60 s after the
        // clamp. Below phase 4 the upper clamp keeps it at 120.
        int sec = EONM277_NEED_SEC - 10 * (phase - EONM277_PHASE_MIN);
        if (sec < 60) sec = 60;
        if (sec > EONM277_NEED_SEC) sec = EONM277_NEED_SEC;
        return sec;
    }

    /** Buff tick: Resistance II + Speed + fury (if registered), a heal on even progress counts, particles. */
    private static void eonAsc2MatBuff277(LivingEntity le, int prog277) {
        MobEffect fury = EonSpireLink.fury234();
        // The 30-tick effects are reapplied every 20 ticks, so they do not lapse while progress is
        // held.
        le.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 30, 1, false, false, true));
        le.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 30, 0, false, false, true));
        if (fury != null) le.m_7292_(new MobEffectInstance(fury, 30, 0, false, false, true));
        // Heals on even progress counts, so 1 HP every two seconds.
        if (prog277 % 2 == 0) le.m_5634_(1.0f);
        if (le.m_9236_() instanceof ServerLevel) {
            ((ServerLevel) le.m_9236_()).m_8767_(ParticleTypes.f_123760_, le.m_20185_(), le.m_20186_() + le.m_20206_() * 0.6, le.m_20189_(), 8, 0.4, 0.55, 0.4, 0.02);
        }
    }

    /**
     * Ascended -> MATURE target: known ascended sources map to a fixed MATURE form
     * (Skycleaver Phantom / Shadow Hunter / Abyssal Walker); a JiranAbomination picks a random
     * MATURE Void creature; anything else has no target.
     */
    private static EntityType<?> eonAsc2MatTarget277(LivingEntity le, ServerLevel sl) {
        if (le instanceof ShadowSkimPhantom) {
            return (EntityType<?>) com.weldelio.registry.ModEntities.SKYCLEAVER_PHANTOM.get();
        }
        if (le instanceof EnderHerald) {
            return (EntityType<?>) com.weldelio.registry.ModEntities.SHADOW_HUNTER.get();
        }
        if (le instanceof GiantJiranCreeper) {
            return (EntityType<?>) com.weldelio.registry.ModEntities.ABYSSAL_WALKER.get();
        }
        if (le instanceof JiranAbomination) {
            return randomMature(sl);
        }
        return null;
    }

    /** Cached list of every registered entity type whose instance is a MATURE Void creature. */
    private static java.util.List<EntityType<?>> MATURE557 = null;

    private static java.util.List<EntityType<?>> matureList(ServerLevel sl) {
        // The list is built once from the first level passed and reused for the whole run. Every
        // probe entity is discarded after its tier is read.
        if (MATURE557 != null) return MATURE557;
        java.util.List<EntityType<?>> list = new java.util.ArrayList<>();
        for (EntityType<?> type : net.minecraftforge.registries.ForgeRegistries.ENTITY_TYPES) {
            Entity probe = type.m_20615_(sl);
            if (probe instanceof LivingEntity && probe instanceof VoidCreature
                    && ((VoidCreature) probe).getVoidTier() == VoidTier.MATURE) {
                list.add(type);
            }
            if (probe != null) probe.m_146870_();
        }
        // The SHADOW_HUNTER fallback means the cached list is never empty, so randomMature
        // always has a choice unless an exception occurs.
        if (list.isEmpty()) {
            list.add((EntityType<?>) com.weldelio.registry.ModEntities.SHADOW_HUNTER.get());
        }
        MATURE557 = list;
        return list;
    }

    /** Random MATURE Void creature type, or null on failure. */
    private static EntityType<?> randomMature(ServerLevel sl) {
        try {
            java.util.List<EntityType<?>> list = matureList(sl);
            if (list.isEmpty()) return null;
            return list.get(sl.f_46441_.m_188503_(list.size()));
        } catch (Exception ig) {
            EonLog.swallow("EonEvolution#5", ig);
            return null;
        }
    }

    /** Spawn the MATURE form at the source's position, carry the bio across, play FX and kill the source. */
    private static void eonAsc2MatEvolve277(LivingEntity le, ServerLevel sl, EntityType<?> type) {
        Entity made277 = type.m_20615_(sl);
        if (!(made277 instanceof LivingEntity)) {
            if (made277 != null) made277.m_146870_();
            return;
        }
        LivingEntity nl277 = (LivingEntity) made277;
        // Position and angles must be copied before the entity is added to the level, so it
        // appears on the source's spot.
        nl277.m_7678_(le.m_20185_(), le.m_20186_(), le.m_20189_(), le.m_146908_(), le.m_146909_());
        if (nl277 instanceof Mob) {
            ((Mob) nl277).m_21153_(((Mob) nl277).m_21233_());
        }
        sl.m_7967_(nl277);
        // carry the bio across
        VoidBiomass.add(nl277, VoidBiomass.get(le));
        sl.m_8767_(ParticleTypes.f_235898_, le.m_20185_(), le.m_20186_() + 1.0, le.m_20189_(), 40, 0.6, 0.8, 0.6, 0.05);
        sl.m_6263_(null, le.m_20185_(), le.m_20186_(), le.m_20189_(), SoundEvents.f_215769_, SoundSource.HOSTILE, 1.0f, 0.6f);
        // The source is passed 100 times its max health here, instead of being discarded as in
        // eonEvolveTo.
        TrueDamageEntry.applyWithSource(le, le.m_21233_() * 100.0f, le.m_269291_().m_287172_());
    }

    /** Evolution hold time in ticks, shorter at higher phases, floored at 1 s. */
    private static int eonNeedTicks(ServerLevel sl) {
        int sec = 50;
        int phase = MIN_PHASE;
        WorldInfectionData data = WorldInfectionData.get(sl);
        if (data != null) phase = data.getPhase();
        if (phase >= 7) sec = 20;
        else if (phase == 6) sec = 30;
        else if (phase == 5) sec = 40;
        else if (phase == 4) sec = 60;
        else sec = 70;
        if (sec < 1) sec = 1;
        // The hold time is converted from seconds to ticks here. Phase 3 gives 70 s = 1400 ticks,
        // phase 4 gives 1200, phase 7 or higher gives 400.
        return sec * 20;
    }

    /** True when the world infection phase is at least {@link #MIN_PHASE}. */
    private static boolean eonPhaseOk(ServerLevel sl, LivingEntity le) {
        try {
            WorldInfectionData data = WorldInfectionData.get(sl);
            // Missing infection data counts as below the phase gate, so no low-tier evolution
            // happens without it.
            if (data == null) return false;
            return data.getPhase() >= MIN_PHASE;
        } catch (Exception t) {
            EonLog.swallow("EonEvolution#4", t);
            return false;
        }
    }

    /** Countdown effects: Resistance III + Speed + Darkness-Embrace, a small heal and particles. */
    private static void eonCountdownFx(LivingEntity le, ServerLevel sl) {
        le.m_7292_(new net.minecraft.world.effect.MobEffectInstance(
                net.minecraft.world.effect.MobEffects.f_19606_, 30, 2, false, false, true));
        le.m_7292_(new net.minecraft.world.effect.MobEffectInstance(
                net.minecraft.world.effect.MobEffects.f_19596_, 30, 0, false, false, true));
        MobEffect embrace = ModEffects.DARKNESS_EMBRACE.get();
        if (embrace != null) {
            le.m_7292_(new net.minecraft.world.effect.MobEffectInstance(embrace, 30, 0, false, false, true));
        }
        le.m_5634_(0.5f); // 0.5 HP while making progress
        sl.m_8767_(ParticleTypes.f_123760_, le.m_20185_(), le.m_20186_() + le.m_20206_() * 0.6,
                le.m_20189_(), 10, 0.45, 0.6, 0.45, 0.02);
    }

    // =========================================================================
    // Evolution links: a source entity id is mapped to the entity id it evolves into.
    // Lookup goes through ForgeRegistries.ENTITY_TYPES, so an unregistered id is skipped.
    // A source with no link keeps the eonTargetFor class rules.
    // =========================================================================

    /** source entity id → target entity id. Logged at class init. */
    private static final LinkedHashMap<String, String> EVO_ID_LINKS = new LinkedHashMap<>();
    /** Cached pool of ascended types for {@link #eonRandomAscendedType}. */
    private static volatile List<EntityType<?>> cachedAscPool;
    static {
        EVO_ID_LINKS.put("jiran_creeper",    "giant_jiran_creeper");
        EVO_ID_LINKS.put("mad_husk",       "frenzied_hunter");
        EVO_ID_LINKS.put("jiran_phantom",    "shadow_skim_phantom");
        EVO_ID_LINKS.put("shadow_skim_phantom", "skycleaver_phantom");
        EonLog.debug("EonEvolution", "[EoN-EVO] evolution links = " + EVO_ID_LINKS);
        cachedAscPool = null;
    }

    /**
     * Register an additional evolution link; ignored if either id is null.
     * Merges into the same {@link #EVO_ID_LINKS} map used by {@link #eonLinkedTarget}.
     */
    public static void registerEvolutionLink(String fromEntityId, String toEntityId) {
        if (fromEntityId == null || toEntityId == null) return;
        // A later link for the same source id replaces the earlier one.
        EVO_ID_LINKS.put(fromEntityId, toEntityId);
    }

    /** {@code "ns:name"} / {@code "name"} link target of the entity's type, or {@code null} if absent. */
    private static EntityType<?> eonLinkedTarget(LivingEntity le) {
        try {
            // The full "ns:name" id is tried first, then the bare path. A link keyed by path alone
            // therefore matches that name in any namespace.
            if (EVO_ID_LINKS.isEmpty()) return null;
            ResourceLocation from = ForgeRegistries.ENTITY_TYPES.getKey(le.m_6095_());
            if (from == null) return null;
            String to = EVO_ID_LINKS.get(from.toString());
            if (to == null) to = EVO_ID_LINKS.get(from.m_135815_());
            if (to == null) return null;
            // ids without a namespace (':') default to this mod
            ResourceLocation target = to.indexOf(58) >= 0 ? new ResourceLocation(to)
                    : new ResourceLocation("echo_of_nothingness", to);
            return ForgeRegistries.ENTITY_TYPES.getValue(target);
        } catch (Exception ignored) {
            EonLog.swallow("EonEvolution#3", ignored);
            return null;
        }
    }

    // =========================================================================
    // Public force-evolve: advances a Void creature one step immediately.
    //   - LOW tier → the regular evolution target (eonTargetFor);
    //   - ASCENDED → the linked target, else the ascended→MATURE target, else a random MATURE type;
    //   - any other tier → nothing.
    // Returns true if an evolution was performed.
    // =========================================================================
    public static boolean eonForceEvolve(LivingEntity le, ServerLevel sl) {
        try {
            if (le == null || sl == null) return false;
            if (le.m_9236_().m_5776_() || le.m_21224_()) return false;
            // Mobs are not required here, unlike the tick paths, so any living VoidCreature can be
            // forced.
            if (!(le instanceof VoidCreature)) return false;
            VoidTier tier = ((VoidCreature) le).getVoidTier();
            if (tier == VoidTier.LOW) {
                EntityType<?> type600 = eonTargetFor(le, sl);
                if (type600 == null) return false;
                eonEvolveTo(le, sl, type600);
                return true;
            }
            if (tier == VoidTier.ASCENDED) {
                if (le instanceof ShadowSkimPhantom) {}
                EntityType<?> mat = eonLinkedTarget(le);
                // For an ascended creature, an explicit link takes precedence over the fixed
                // ascended-to-MATURE mapping.
                if (mat == null) mat = eonAsc2MatTarget277(le, sl);
                if (mat == null) mat = randomMature(sl);
                if (mat == null) return false;
                eonEvolveTo(le, sl, mat);
                return true;
            }
        } catch (Exception ignored600) {
            EonLog.swallow("EonEvolution#2", ignored600);
            return false;
        }
        return false;
    }

    /** Evolve a low-tier creature into its regular target, if any. */
    private static void eonEvolve(LivingEntity le, ServerLevel sl) {
        EntityType<?> type = eonTargetFor(le, sl);
        if (type == null) return;
        eonEvolveTo(le, sl, type);
    }

    /**
     * Spawn {@code type} on the source's spot (position/angle copy, full health, persistence),
     * migrate the biomass, play FX and discard the source.
     */
    private static void eonEvolveTo(LivingEntity le, ServerLevel sl, EntityType<?> type) {
        Entity made = null;
        made = type.m_20615_(sl);
        if (made instanceof LivingEntity) {
            LivingEntity nl = (LivingEntity) made;
            nl.m_7678_(le.m_20185_(), le.m_20186_(), le.m_20189_(), le.m_146908_(), le.m_146909_());
            if (nl instanceof Mob) {
                Mob nm = (Mob) nl;
                nm.m_21153_(nm.m_21233_());
                if (le instanceof Mob) {
                    Mob om = (Mob) le;
                    // Persistence carries over only when both the source and the new entity are
                    // Mobs.
                    if (om.m_21532_()) nm.m_21530_();
                }
            }
            sl.m_7967_(nl);
            // a charged creeper stays charged after becoming a giant one
            if (le instanceof JiranCreeper creeper && nl instanceof GiantJiranCreeper breaker) {
                nl.getPersistentData().m_128379_("EonChargedRolled115", true);
                if (creeper.eonCharged()) breaker.eonSetCharged(true);
            }
            // Migrate Void Biomass.
            VoidBiomass.add(nl, VoidBiomass.get(le));
            sl.m_8767_(ParticleTypes.f_235898_, le.m_20185_(), le.m_20186_() + 1.0, le.m_20189_(), 40, 0.6, 0.8, 0.6, 0.05);
            sl.m_8767_(ParticleTypes.f_123760_, le.m_20185_(), le.m_20186_() + 1.0, le.m_20189_(), 60, 0.8, 1.0, 0.8, 0.2);
            sl.m_6263_(null, le.m_20185_(), le.m_20186_(), le.m_20189_(), SoundEvents.f_215769_, SoundSource.HOSTILE, 1.0f, 0.6f);
            // If the source was low-tier, reset the countdown of other low-tier creatures within
            // 16 blocks and give them a short re-evaluation cooldown, so a group does not all evolve at once.
            boolean fromLow = le instanceof VoidCreature vcLow && vcLow.getVoidTier() == VoidTier.LOW;
            if (fromLow) {
                // The 16-block inflate is applied to the bounding box on every side, so the search
                // covers a box, not a sphere.
                for (LivingEntity o : sl.m_45976_(LivingEntity.class, le.m_20191_().m_82400_(16.0))) {
                    if (o == le || !o.m_6084_() || !(o instanceof VoidCreature)) continue;
                    if (((VoidCreature) o).getVoidTier() != VoidTier.LOW) continue;
                    CompoundTag opd = o.getPersistentData();
                    // Only neighbours that had progress are reset. They get a 200-tick (10 s)
                    // cooldown before they can accrue again.
                    if (opd.m_128454_(KEY) > 0L) { opd.m_128356_(KEY, 0L); opd.m_128356_("EonEvoCd259", 200L); }
                }
            }
            le.m_146870_(); // replace the original with the evolved form
            return;
        }
        // A created entity that is not living is discarded, and the source is left as it was.
        if (made != null) made.m_146870_();
    }

    /** Entity type the low-tier source evolves into: explicit link first, then by source class. */
    private static EntityType<?> eonTargetFor(LivingEntity le, ServerLevel sl) {
        EntityType<?> eonLinked = eonLinkedTarget(le);
        if (eonLinked != null) return eonLinked;
        if (le instanceof HushrotSheep || le instanceof HushrotCow || le instanceof HushrotPig) {
            EntityType<?> eonFB = (EntityType<?>) ModEntities.HUSHROT_FUSION_BEAST.get();
            if (eonFB != null) return eonFB;
        }
        if (le instanceof LargeVoidClump) {
            // 60% chance of a JiranAbomination, otherwise a random ascended type,
            // falling back to the abomination.
            if (le.m_217043_().m_188501_() < 0.6f) {
                EntityType<?> ab = eonAbominationType(sl);
                if (ab != null) return ab;
            }
            EntityType<?> rnd = eonRandomAscendedType(sl, le);
            if (rnd != null) return rnd;
            EntityType<?> ab252b = eonAbominationType(sl);
            if (ab252b != null) return ab252b;
        }
        if (le instanceof JiranSkeleton) {
            EntityType<?> hunter = eonHunterType();
            if (hunter != null) return hunter;
        }
        // Default: every other low-tier creature becomes a JiranAbomination.
        return eonAbominationType(sl);
    }

    /**
     * Uniformly random ASCENDED type of this mod, excluding JiranAbomination. The pool is built
     * once by probing each type and cached; the type of the entity that first builds it is left
     * out. Returns null if the pool is empty.
     */
    private static EntityType<?> eonRandomAscendedType(ServerLevel sl, LivingEntity le) {
        try {
            List<EntityType<?>> pool = cachedAscPool;
            if (pool == null) {
                pool = new ArrayList<>();
                for (EntityType<?> cand : EonEntityScan.eonOurTypes()) {
                    // The pool is cached once, so the type of whichever entity builds it stays
                    // excluded for every later caller.
                    if (cand == null || cand == le.m_6095_()) continue;
                    Entity probe = EonEntityScan.eonProbe(sl, cand, "EonEvolution#254probe");
                    if (probe == null) continue;
                    boolean ok = false;
                    if (probe instanceof VoidCreature vc252) {
                        if (vc252.getVoidTier() == VoidTier.ASCENDED && !(probe instanceof JiranAbomination)) {
                            ok = true;
                        }
                    }
                    probe.m_146870_();
                    if (ok) pool.add(cand);
                }
                // The shared field is written only after the pool is fully built, so other readers
                // never see a partial list.
                cachedAscPool = pool;
                EonLog.debug("EonEvolution", "[EoN-C252] ascended pool size=" + pool.size());
            }
            if (pool.isEmpty()) return null;
            // The entity's own random source picks the type, while randomMature uses the
            // level's random.
            return pool.get(le.m_217043_().m_188503_(pool.size()));
        } catch (Exception ignored) {
            EonLog.swallow("EonEvolution#1", ignored);
            return null;
        }
    }

    private static volatile EntityType<?> cachedHunter;

    /** {@code jiran_hunter_skeleton} type for a {@link JiranSkeleton} source, cached once resolved; null if unregistered. */
    private static EntityType<?> eonHunterType() {
        EntityType<?> c = cachedHunter;
        if (c != null) return c;
        EntityType<?> t = ForgeRegistries.ENTITY_TYPES.getValue(
                new ResourceLocation("echo_of_nothingness", "jiran_hunter_skeleton"));
        // An unresolved id is not cached, so the registry lookup is retried on each call until it
        // resolves.
        if (t != null) { cachedHunter = t; return t; }
        return null;
    }

    private static volatile EntityType<?> cachedAbomination;

    /**
     * The {@code jiran_abomination} type, cached once resolved. If the id is not registered,
     * this mod's types are probed for one whose instance is a {@link JiranAbomination}.
     */
    private static EntityType<?> eonAbominationType(ServerLevel sl) {
        EntityType<?> c = cachedAbomination;
        if (c != null) return c;
        EntityType<?> t = ForgeRegistries.ENTITY_TYPES.getValue(
                new ResourceLocation("echo_of_nothingness", "jiran_abomination"));
        if (t != null) { cachedAbomination = t; return t; }
        // Fallback: scan for a type whose instance is actually a JiranAbomination.
        for (EntityType<?> cand : EonEntityScan.eonOurTypes()) {
            if (cand == null) continue;
            Entity probe = EonEntityScan.eonProbe(sl, cand, "EonEvolution#abominationProbe");
            if (probe == null) continue;
            boolean match = probe instanceof JiranAbomination;
            probe.m_146870_();
            if (match) { cachedAbomination = cand; return cand; }
        }
        return null;
    }
}
