package com.weldelio.combat;

import com.weldelio.EchoConfig;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Biomass gain, healing, sharing and evolution for void creatures.
 *
 * Gain:
 *   - assimilation: {@link #hookAssimilation} bursts obsidian tears and
 *     grants biomass to the source (or the remembered infector).
 *   - everything else: a VoidCreature killer gains biomass on the kill.
 * The amount granted is the victim's max HP divided by a configurable divisor,
 * with a configurable minimum.
 *
 * Ticked passives (every 20 ticks):
 *   - heal over time, paid for with stored biomass when health is low
 *   - evolution into the next tier once the biomass bar has stayed full
 *   - sharing biomass with a nearby creature (every 40 ticks)
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VoidBiomassEvents {

    /** Minimum ticks between two assimilation hooks for the same victim. */
    private static final long ASSIM_DEDUPE_TICKS = 100L;
    /** How long after a hit an infector is remembered. */
    private static final long INFECTOR_MEMORY_TICKS = 1200L;
    /** Ticks after an evolution before the new creature may start evolving again. */
    private static final long EVOLVE_GRACE_TICKS = 200L;

    private VoidBiomassEvents() {}

    /**
     * Weak keys let an entry drop once its entity object is collected. Expired entries stay in
     * place and are only ignored or overwritten.
     */
    private static final Map<LivingEntity, LivingEntity> INFECTOR = new WeakHashMap<>();
    private static final Map<LivingEntity, Long> INFECTOR_TICK = new WeakHashMap<>();
    private static final Map<LivingEntity, Long> ASSIM_HOOK = new WeakHashMap<>();
    /**
     * Holds at most one running heal-over-time per creature. tryStartHeal starts no other while an
     * entry exists.
     */
    private static final Map<LivingEntity, HealState> HEALS = new WeakHashMap<>();

    /**
     * perTick is fixed when the heal starts. ticks counts down once per entity tick, and the entry
     * is removed when it reaches zero.
     */
    private static final class HealState {
        final float perTick;
        int ticks;

        HealState(float perTick, int ticks) {
            this.perTick = perTick;
            this.ticks = ticks;
        }
    }

    // ----------------------------------------------------------- gain: recording

    /** Biomass is enabled by config; defaults to enabled when the config is unavailable. */
    private static boolean enabled() {
        try {
            return !com.weldelio.EchoConfig.SPEC.isLoaded()
                    || com.weldelio.EchoConfig.BIOMASS_ENABLED.get();
        } catch (Throwable ignored) {
            return true;
        }
    }

    private static long now(LivingEntity entity) {
        return entity.m_9236_().m_46467_();
    }

    public static void rememberInfector(LivingEntity victim, LivingEntity source) {
        if (victim == null || source == null) return;
        if (victim.m_9236_().m_5776_()) return;
        INFECTOR.put(victim, source);
        INFECTOR_TICK.put(victim, now(victim));
    }

    public static LivingEntity infectorOf(LivingEntity victim) {
        if (victim == null) return null;
        LivingEntity src = INFECTOR.get(victim);
        Long tick = INFECTOR_TICK.get(victim);
        if (src == null || tick == null) return null;
        // A hit recorded at game time 1000 is returned up to 2200 and gives null from 2201.
        if (now(victim) - tick > INFECTOR_MEMORY_TICKS) return null;
        return src;
    }

    // ----------------------------------------------------------- gain: detection

    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.m_9236_().m_5776_()) return;
        net.minecraft.world.entity.Entity attacker = event.getSource().m_7639_();
        if (attacker == null) attacker = event.getSource().m_7640_();
        // Only void creature attackers are remembered. The cast assumes every VoidCreature is a
        // LivingEntity.
        if (attacker instanceof VoidCreature) {
            rememberInfector(victim, (LivingEntity) attacker);
        }
    }

    // ----------------------------------------------------------- assimilation path

    /**
     * Called when a victim is assimilated. Repeat calls for the same victim
     * within {@link #ASSIM_DEDUPE_TICKS} are ignored; otherwise obsidian tears
     * burst and biomass goes to the source, or to the remembered infector if
     * the source is missing or dead.
     */
    public static void hookAssimilation(LivingEntity victim, LivingEntity source) {
        if (victim == null || victim.m_9236_().m_5776_()) return;
        if (!enabled()) return;
        long t = now(victim);
        Long last = ASSIM_HOOK.get(victim);
        // The same victim can arrive here twice: from the assimilation call, and from onDeath when
        // it carries EonAssimilated. This check keeps it to one burst and one grant.
        if (last != null && t - last < ASSIM_DEDUPE_TICKS) return;
        // The stamp is set before the grant, so a repeat within 100 ticks is dropped even if the
        // first call granted nothing.
        ASSIM_HOOK.put(victim, t);

        spawnObsidianTears(victim);

        LivingEntity src = source;
        // A missing or dead source falls back to the infector remembered within the last 1200
        // ticks. A fallback that is not a void creature gets nothing.
        if (src == null || !src.m_6084_()) src = infectorOf(victim);
        if (src instanceof VoidCreature) grant(src, victim);
    }

    // ----------------------------------------------------------- gain: kill path

    /**
     * Single grant: victim max HP / divisor, at least the minimum gain. Both
     * come from config and default to 20 and 0.5.
     */
    private static void grant(LivingEntity gainer, LivingEntity victim) {
        if (!enabled()) return;
        if (!(gainer instanceof VoidCreature)) return;
        if (!gainer.m_6084_()) return;
        double divisor = 20.0;
        double minGain = 0.5;
        try {
            if (com.weldelio.EchoConfig.SPEC.isLoaded()) {
                divisor = com.weldelio.EchoConfig.BIOMASS_GAIN_DIVISOR.get();
                minGain = com.weldelio.EchoConfig.BIOMASS_MIN_GAIN.get();
            }
        } catch (Throwable ignored) {}
        // A zero or negative divisor is replaced by 20, so the division stays finite and the gain
        // positive.
        if (divisor <= 0.0) divisor = 20.0;
        // Victim max HP 40 with divisor 20 gives 2.0. Max HP 6 gives 0.3, which is raised to the
        // 0.5 minimum.
        float amount = Math.max(victim.m_21233_() / (float) divisor, (float) minGain);
        VoidBiomass.add(gainer, amount);
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.m_9236_().m_5776_()) return;

        if (!enabled()) return;

        // The killer is the living entity that caused the damage, if any.
        LivingEntity killer = null;
        if (event.getSource().m_7639_() instanceof LivingEntity le) {
            killer = le;
        }

        // VoidBiomassInherit also handles this death but skips assimilated victims, so these are
        // paid only through the hook.
        boolean assimilated = victim.getPersistentData().m_128471_("EonAssimilated");
        if (assimilated) {
            // Assimilated victims go through the hook, which dedupes and falls
            // back to the remembered infector.
            hookAssimilation(victim, killer);
            // Returning here keeps an assimilated kill from also paying through the kill grant
            // below.
            return;
        }
        // Ordinary kills by a void creature grant biomass directly.
        if (killer instanceof VoidCreature) {
            // When the victim is itself a void creature, VoidBiomassInherit may also pass half its
            // biomass to this killer a few ticks later.
            grant(killer, victim);
        }
    }

    // ----------------------------------------------------------- ticked passives

    @SubscribeEvent
    public static void onLivingTick(net.minecraftforge.event.entity.living.LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().m_5776_()) return;
        if (!(entity instanceof VoidCreature vc)) return;
        if (!enabled()) return;

        // A running heal-over-time is applied every tick.
        HealState hs = HEALS.get(entity);
        // The heal runs every tick, ahead of the 20-tick gate, so it is spread over its full tick
        // count.
        if (hs != null) {
            entity.m_5634_(hs.perTick);
            if (--hs.ticks <= 0) HEALS.remove(entity);
        }

        // Passive checks run every 20th tick. Sharing runs on multiples of 40, which is every
        // second pass.
        if (entity.f_19797_ % 20 != 0) return;

        tryStartHeal(entity);
        trySpecialAbility(entity);
        tickEvolve(entity, vc);
        if (entity.f_19797_ % 40 == 0) tryShare(entity, vc);
    }

    /**
     * A heal starts when the health ratio is below hpThreshold, biomass is at least bioThreshold
     * of the cap, and the cooldown has passed. Half the stored biomass is spent. With cap 100 and
     * biomass 80, 40 is consumed; times 3 gives 120 over 200 ticks, or 0.6 per tick.
     */
    private static void tryStartHeal(LivingEntity entity) {
        if (HEALS.containsKey(entity)) return;
        float cap = VoidBiomass.capOf(entity);
        // A non-positive cap or max value stops here. The second guard also protects the division
        // below.
        if (cap <= 0.0f) return;
        if (entity.m_21233_() <= 0.0f) return;
        double hpThreshold = 0.4;
        double bioThreshold = 0.6;
        int cdSeconds = 90;
        int durSeconds = 10;
        double outMultiplier = 3.0;
        try {
            if (com.weldelio.EchoConfig.SPEC.isLoaded()) {
                hpThreshold = com.weldelio.EchoConfig.BIOMASS_HEAL_HEALTH_THRESHOLD.get();
                bioThreshold = com.weldelio.EchoConfig.BIOMASS_HEAL_BIOMASS_THRESHOLD.get();
                cdSeconds = com.weldelio.EchoConfig.BIOMASS_HEAL_COOLDOWN_SECONDS.get();
                durSeconds = com.weldelio.EchoConfig.BIOMASS_HEAL_DURATION_SECONDS.get();
                outMultiplier = com.weldelio.EchoConfig.BIOMASS_HEAL_OUTPUT_MULTIPLIER.get();
            }
        } catch (Throwable ignored) {}
        if (entity.m_21223_() / entity.m_21233_() >= hpThreshold) return;
        float bio = VoidBiomass.get(entity);
        if (bio < cap * (float) bioThreshold) return;
        long t = now(entity);
        if (t < entity.getPersistentData().m_128454_("EonBiomassHealCd")) return;
        float consumed = bio * 0.5f;
        if (!VoidBiomass.consume(entity, consumed)) return;
        // At least one tick, so a zero or negative duration cannot cause a division by zero.
        int ticks = Math.max(1, durSeconds * 20);
        float total = (float) (consumed * outMultiplier);
        HEALS.put(entity, new HealState(total / (float) ticks, ticks));
        // The cooldown is set only after a successful consume. 90 s becomes game time + 1800.
        entity.getPersistentData().m_128356_("EonBiomassHealCd", t + (long) cdSeconds * 20L);
    }

    private static void tryShare(LivingEntity self, VoidCreature selfVc) {
        if (specialShare(self)) return;
        // Constructs never share here; sharing to constructs takes precedence
        // over sharing with a peer.
        if (VoidConstructShare.isConstruct(self)) return;
        if (VoidConstructShare.tryShareToConstructs(self, selfVc)) return;
        double radius = 16.0;
        double targetRatio = 0.6;
        int cdSeconds = 45;
        try {
            if (com.weldelio.EchoConfig.SPEC.isLoaded()) {
                radius = com.weldelio.EchoConfig.BIOMASS_SHARE_RADIUS.get();
                targetRatio = com.weldelio.EchoConfig.BIOMASS_SHARE_TARGET_RATIO.get();
                cdSeconds = com.weldelio.EchoConfig.BIOMASS_SHARE_COOLDOWN_SECONDS.get();
            }
        } catch (Throwable ignored) {}
        long t = now(self);
        if (t < self.getPersistentData().m_128454_("EonBiomassShareCd")) return;
        float mine = VoidBiomass.get(self);
        // Creatures holding 0.5 or less do not share.
        if (mine <= 0.5f) return;
        List<LivingEntity> list = self.m_9236_().m_6443_(LivingEntity.class,
                self.m_20191_().m_82400_(radius),
                other -> other != self && other.m_6084_() && other instanceof VoidCreature);
        LivingEntity best = null;
        double bestD = Double.MAX_VALUE;
        for (LivingEntity c : list) {
            // The filter admits only VoidCreature, so this cast holds.
            VoidCreature cvc = (VoidCreature) c;
            // Biomass flows only to peers of equal or higher tier that are already at least
            // targetRatio full, 60% by default.
            if (!cvc.getVoidTier().atLeast(selfVc.getVoidTier())) continue;
            float cCap = VoidBiomass.capOf(c);
            if (cCap <= 0.0f || VoidBiomass.get(c) < cCap * (float) targetRatio) continue;
            double d = self.m_20280_(c);
            // On equal distance, the first candidate in list order is kept.
            if (d < bestD) { bestD = d; best = c; }
        }
        if (best == null) return;
        float room = VoidBiomass.capOf(best) - VoidBiomass.get(best);
        // Half of own stock, limited by the receiver's headroom: holding 10 with 3 room moves 3.
        float amount = Math.min(mine * 0.5f, room);
        if (amount <= 0.01f) return;
        VoidBiomass.consume(self, amount);
        VoidBiomass.add(best, amount);
        // The cooldown starts only after a transfer. A pass with no receiver tries again on the
        // next 40-tick pass.
        self.getPersistentData().m_128356_("EonBiomassShareCd", t + (long) cdSeconds * 20L);
    }

    /** Special sharing hook; no creature uses one, so the default share always runs. */
    private static boolean specialShare(LivingEntity self) {
        return false;
    }

    /** Special ability hook; currently does nothing. */
    public static void trySpecialAbility(LivingEntity entity) {}

    /**
     * Evolution: once the biomass bar is full a countdown starts (config delay,
     * at least one second); if the bar stays full until it runs out, the
     * creature evolves into its tier's target. Losing the full bar resets the
     * countdown.
     */
    private static void tickEvolve(LivingEntity entity, VoidCreature vc) {
        boolean evolveEnabled = true;
        int delaySeconds = 60;
        try {
            if (com.weldelio.EchoConfig.SPEC.isLoaded()) {
                evolveEnabled = com.weldelio.EchoConfig.BIOMASS_EVOLVE_ENABLED.get();
                delaySeconds = com.weldelio.EchoConfig.BIOMASS_EVOLVE_DELAY_SECONDS.get();
            }
        } catch (Throwable ignored) {}
        if (!evolveEnabled) return;
        long t = now(entity);
        long just = entity.getPersistentData().m_128454_("EonJustEvolved");
        // A positive EonJustEvolved blocks evolution for 200 ticks, which is ten 20-tick passes.
        if (just > 0L && t - just < EVOLVE_GRACE_TICKS) return;
        String target = VoidBiomass.evolveTarget(vc.getVoidTier());
        if (target == null || target.isEmpty()) return;
        int timer = entity.getPersistentData().m_128451_("EonBiomassEvolve");
        if (!VoidBiomass.isFull(entity)) {
            if (timer != 0) entity.getPersistentData().m_128405_("EonBiomassEvolve", 0);
            return;
        }
        if (timer <= 0) {
            // The arming pass does not count down. A 60 s delay gives 1200, so evolution comes 60
            // passes later. The minimum of 20 means the very next full pass.
            entity.getPersistentData().m_128405_("EonBiomassEvolve", Math.max(20, delaySeconds * 20));
            spawnObsidianTears(entity);
            return;
        }
        // Each call is one 20-tick pass, hence the step of 20.
        timer -= 20;
        if (timer > 0) {
            entity.getPersistentData().m_128405_("EonBiomassEvolve", timer);
            return;
        }
        // The timer is cleared before evolving. If doEvolve bails out on a bad target, the
        // countdown re-arms on the next full pass.
        entity.getPersistentData().m_128405_("EonBiomassEvolve", 0);
        doEvolve(entity, target);
    }

    /**
     * Replaces {@code old} with a new entity of the target type, carrying over
     * position, rotation, custom name and biomass.
     */
    private static void doEvolve(LivingEntity old, String targetId) {
        if (old.m_9236_().m_5776_()) return;
        ResourceLocation id;
        try {
            // An unparsable id leaves the old creature in place.
            id = new ResourceLocation(targetId);
        } catch (Throwable ignored) {
            return;
        }
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(id);
        if (type == null) return;
        Entity created;
        try {
            created = type.m_20615_(old.m_9236_());
        } catch (Throwable ignored) {
            return;
        }
        if (!(created instanceof LivingEntity neo)) {
            // A non-living result is dropped with the same call that ends the old creature below,
            // and the old creature stays.
            if (created != null) created.m_146870_();
            return;
        }
        neo.m_7678_(old.m_20185_(), old.m_20186_(), old.m_20189_(), old.m_146908_(), old.m_146909_());
        if (old.m_8077_()) {
            neo.m_6593_(old.m_7770_());
            neo.m_20340_(old.m_20151_());
        }
        if (neo instanceof VoidCreature) {
            // Biomass carries over only into another void creature. The HEALS entry and the heal
            // and share cooldowns are not copied.
            VoidBiomass.set(neo, VoidBiomass.get(old));
        }
        neo.getPersistentData().m_128405_("EonBiomassEvolve", 0);
        // This starts the grace period that tickEvolve reads on the new creature.
        neo.getPersistentData().m_128356_("EonJustEvolved", old.m_9236_().m_46467_());
        old.m_9236_().m_7967_(neo);
        if (old.m_9236_() instanceof ServerLevel sl) {
            spawnObsidianTearsAt(sl, neo.m_20185_(), neo.m_20186_() + neo.m_20206_() * 0.5, neo.m_20189_(), 24);
            sl.m_6263_(null, neo.m_20185_(), neo.m_20186_(), neo.m_20189_(), SoundEvents.f_11852_, neo.m_5720_(),
                    1.2f, 0.6f);
        }
        // The old creature is removed last, after its biomass and position were read and the new
        // one was added.
        old.m_146870_();
    }

    private static void spawnObsidianTears(LivingEntity entity) {
        if (entity.m_9236_() instanceof ServerLevel sl) {
            spawnObsidianTearsAt(sl, entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5,
                    entity.m_20189_(), 10);
        }
    }

    private static void spawnObsidianTearsAt(ServerLevel level, double x, double y, double z, int count) {
        level.m_8767_(ParticleTypes.f_123787_, x, y, z, count, 0.25, 0.35, 0.25, 0.02);
    }
}
