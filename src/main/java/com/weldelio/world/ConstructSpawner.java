/*
 * Adds Cytokinesis Stalks, and sometimes Voidbrood Spires, to server levels once the world
 * infection phase reaches a configured minimum. onVoidDeath turns a void creature's death into a
 * tier- and phase-scaled expected number of constructs. onFinalizeSpawn gives naturally spawned
 * dark-area Zombies a single chance to bring a Stalk. Both handlers divide their chance by one
 * plus the number of Stalks within 32 blocks. Both then place Stalks through spawnNear, which
 * samples nearby positions, finds ground with findGround and keeps the lowest-light spot.
 */
package com.weldelio.world;

import com.weldelio.EchoConfig;
import com.weldelio.combat.ConstructConfig;
import com.weldelio.combat.VoidCreature;
import com.weldelio.combat.VoidTier;
import com.weldelio.entity.CytokinesisStalk;
import com.weldelio.entity.VoidbroodSpire;
import com.weldelio.registry.ModConstructs;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Phase-based hostile construct spawn rules.
 *
 * Dying void creatures can spawn Cytokinesis Stalks (or, from phase 5, Voidbrood
 * Spires) near where they died. Naturally spawning Zombies in the dark can bring
 * a Stalk with them. Stalks are placed on the darkest nearby ground found.
 *
 * Chances are configurable, scale with the phase and are reduced by Stalks
 * already standing nearby.
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ConstructSpawner {

    private ConstructSpawner() {}

    @SubscribeEvent
    public static void onVoidDeath(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.m_9236_().m_5776_()) return;
        if (!(victim instanceof VoidCreature vc)) return;
        // Only server levels continue, because WorldInfectionData and the level's random source
        // are read from a ServerLevel.
        if (!(victim.m_9236_() instanceof ServerLevel level)) return;
        WorldInfectionData wid = WorldInfectionData.get(level);
        if (wid == null) return;
        int phase = wid.getPhase();
        // Below the configured minimum phase (number 2 in the call), no death can produce a
        // construct.
        if (phase < ConstructConfig.num(EchoConfig.CONSTRUCT_SPAWN_MIN_PHASE, 2)) return;
        double base = killChance(vc.getVoidTier());
        // The tier chance grows linearly with the phase, so a MATURE kill worth 0.02 gives 0.02 at
        // phase 2 and 0.06 at phase 4; p can exceed 1.
        double p = base * (phase - 1);
        if (p <= 0) return;
        // Cytokinesis Stalks within 32 blocks reduce the construct spawn chance.
        int __eonNearStalks = level.m_45976_(CytokinesisStalk.class,
                new AABB(victim.m_20183_()).m_82400_(32.0)).size();
        // For example, two nearby Stalks turn p = 0.06 into 0.02, and the divisor grows with every
        // further Stalk.
        if (__eonNearStalks > 0) p = p / (__eonNearStalks + 1);
        int count = (int) Math.floor(p);
        // p is treated as an expected count: p = 2.4 always yields 2 constructs and a third with a
        // 40% roll.
        if (level.f_46441_.m_188500_() < (p - count)) count++;
        for (int i = 0; i < count; i++) {
            // From phase 5, a (phase - 3) * 5% chance to spawn a Spire instead of a Stalk.
            if (phase >= 5 && level.f_46441_.m_188500_() < (phase - 3) * 0.05) {
                VoidbroodSpire.spawnSpire(level, victim.m_20183_(), 16);
            } else {
                // Death-driven Stalks search a 16-block radius, twice the radius used for
                // Zombie-driven ones.
                spawnNear(level, victim.m_20183_(), 16);
            }
        }
    }

    /**
     * Returns 0 for a null or unlisted tier, which makes onVoidDeath return before rolling.
     * Otherwise the number rises from BASIC to ROOT, and ROOT's 1.0 gives at least two constructs
     * at phase 3 when no Stalks are nearby.
     */
    private static double killChance(VoidTier tier) {
        if (tier == null) return 0;
        switch (tier) {
            case BASIC: return ConstructConfig.num(EchoConfig.CONSTRUCT_KILL_CHANCE_BASIC, 0.002);
            case LOW: return ConstructConfig.num(EchoConfig.CONSTRUCT_KILL_CHANCE_LOW, 0.005);
            case ASCENDED: return ConstructConfig.num(EchoConfig.CONSTRUCT_KILL_CHANCE_ASCENDED, 0.010);
            case MATURE: return ConstructConfig.num(EchoConfig.CONSTRUCT_KILL_CHANCE_MATURE, 0.020);
            case ULTIMATE: return ConstructConfig.num(EchoConfig.CONSTRUCT_KILL_CHANCE_ULTIMATE, 0.050);
            case PRIMORDIAL: return ConstructConfig.num(EchoConfig.CONSTRUCT_KILL_CHANCE_PRIMORDIAL, 0.200);
            case EXTINCTION: return ConstructConfig.num(EchoConfig.CONSTRUCT_KILL_CHANCE_EXTINCTION, 0.600);
            case ROOT: return ConstructConfig.num(EchoConfig.CONSTRUCT_KILL_CHANCE_ROOT, 1.000);
            default: return 0;
        }
    }

    @SubscribeEvent
    public static void onFinalizeSpawn(MobSpawnEvent.FinalizeSpawn event) {
        Mob mob = event.getEntity();
        if (!(mob instanceof Zombie)) return;
        // Only Zombies spawned as NATURAL qualify, so spawner-spawned or summoned Zombies never
        // bring a Stalk.
        if (event.getSpawnType() != MobSpawnType.NATURAL) return;
        ServerLevel level = event.getLevel().m_6018_();
        WorldInfectionData wid = WorldInfectionData.get(level);
        if (wid == null) return;
        if (wid.getPhase() < ConstructConfig.num(EchoConfig.CONSTRUCT_SPAWN_MIN_PHASE, 2)) return;
        // The light value at the Zombie's position must be below 8, the same kind of value
        // spawnNear later minimises.
        if (level.m_46803_(mob.m_20183_()) >= 8) return;
        double __eonZombieChance = ConstructConfig.num(EchoConfig.CONSTRUCT_ZOMBIE_SPAWN_CHANCE, 0.10);
        int __eonNearStalks2 = level.m_45976_(CytokinesisStalk.class,
                new AABB(mob.m_20183_()).m_82400_(32.0)).size();
        if (__eonNearStalks2 > 0) __eonZombieChance = __eonZombieChance / (__eonNearStalks2 + 1);
        // A single roll allows at most one Stalk per Zombie spawn, unlike the possibly multiple
        // constructs from a death.
        if (level.f_46441_.m_188500_() >= __eonZombieChance) return;
        spawnNear(level, mob.m_20183_(), 8);
    }

    /**
     * Tries 48 random offsets, each within plus or minus radius on both horizontal axes and plus
     * or minus 4 vertically. On a tie in light value, the earlier sample is kept. If no sample
     * finds ground, the origin column is tried before giving up quietly.
     */
    private static void spawnNear(ServerLevel level, BlockPos origin, int radius) {
        RandomSource rnd = level.f_46441_;
        BlockPos best = null;
        int bestLight = Integer.MAX_VALUE;
        for (int i = 0; i < 48; i++) {
            BlockPos p = origin.m_7918_(
                    rnd.m_188503_(radius * 2 + 1) - radius,
                    rnd.m_188503_(9) - 4,
                    rnd.m_188503_(radius * 2 + 1) - radius);
            BlockPos ground = findGround(level, p);
            if (ground == null) continue;
            int light = level.m_46803_(ground);
            if (light < bestLight) {
                bestLight = light;
                best = ground;
            }
        }
        if (best == null) best = findGround(level, origin);
        if (best == null) return;
        CytokinesisStalk stalk = ModConstructs.CYTOKINESIS_STALK.get().m_20615_(level);
        if (stalk == null) return;
        // The Stalk is centred on the block with a random yaw in [0, 360).
        stalk.m_7678_(best.m_123341_() + 0.5, best.m_123342_(), best.m_123343_() + 0.5, rnd.m_188501_() * 360f, 0);
        stalk.m_21530_();
        level.m_7967_(stalk);
        level.m_8767_(ParticleTypes.f_235898_, best.m_123341_() + 0.5, best.m_123342_() + 0.6, best.m_123343_() + 0.5,
                24, 0.5, 0.6, 0.5, 0.02);
        // The effects are tied to the placed position, so they appear only when a Stalk was
        // actually added.
        level.m_6263_(null, best.m_123341_() + 0.5, best.m_123342_() + 0.5, best.m_123343_() + 0.5,
                SoundEvents.f_11700_, SoundSource.HOSTILE, 1.2f, 0.5f);
    }

    /**
     * Scans seven positions from 3 above p down to 3 below, so the highest qualifying spot wins. A
     * spot qualifies when its block has a non-empty collision shape and the two blocks above it
     * both pass m_60795_.
     */
    private static BlockPos findGround(ServerLevel level, BlockPos p) {
        for (int dy = 3; dy >= -3; dy--) {
            BlockPos g = p.m_7918_(0, dy, 0);
            if (!level.m_8055_(g).m_60812_(level, g).m_83281_()
                    && level.m_8055_(g.m_7494_()).m_60795_()
                    && level.m_8055_(g.m_6630_(2)).m_60795_()) {
                // Returns the block above the solid one, the cell the Stalk will occupy; null
                // means no such spot in the column.
                return g.m_7494_();
            }
        }
        return null;
    }
}
