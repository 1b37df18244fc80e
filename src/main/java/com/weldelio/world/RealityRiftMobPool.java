package com.weldelio.world;

import com.weldelio.ModTags;
import com.weldelio.combat.VoidCreature;
import com.weldelio.combat.VoidTier;
import com.weldelio.registry.ModEntities;
import com.weldelio.util.EonLog;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * What steps out of a reality rift.
 *
 * Creatures are placed here directly rather than through the natural-spawn
 * rules. Candidates are discovered at runtime from the entity registry and
 * bucketed by their self-declared {@link VoidTier}; a type is opted out simply
 * by not implementing {@link VoidCreature}.
 */
public final class RealityRiftMobPool {

    /** One outcome kind of a single roll. */
    private enum Kind { MITE, LOW, ASCENDED, MATURE }

    /**
     * weight is relative within its row; count is how many creatures of that kind one roll asks
     * for.
     */
    private record Option(int weight, Kind kind, int count) {}

    // TABLE[phase] -> weighted outcomes; weights are relative.
    private static final Option[][] TABLE = new Option[11][];
    static {
        // 0-2: void mites and low-tier creatures
        TABLE[0] = roll(opt(40, Kind.MITE, 1), opt(25, Kind.MITE, 2), opt(35, Kind.LOW, 1));
        // Every row's weights add up to 100, so each weight reads as a percentage: phase 0 gives a
        // single mite 40% of the time.
        TABLE[1] = roll(opt(25, Kind.MITE, 1), opt(20, Kind.MITE, 2), opt(40, Kind.LOW, 1), opt(15, Kind.LOW, 2));
        TABLE[2] = roll(opt(20, Kind.MITE, 1), opt(15, Kind.MITE, 2), opt(45, Kind.LOW, 1), opt(20, Kind.LOW, 2));

        // 3-4: weights tilt toward LOW; an ASCENDED creature may appear
        TABLE[3] = roll(opt(15, Kind.MITE, 1), opt(15, Kind.MITE, 2), opt(45, Kind.LOW, 1), opt(20, Kind.LOW, 2), opt(5, Kind.ASCENDED, 1));
        TABLE[4] = roll(opt(15, Kind.MITE, 2), opt(50, Kind.LOW, 1), opt(27, Kind.LOW, 2), opt(8, Kind.ASCENDED, 1));

        // 5-6: no more mites; a MATURE creature may appear, rarely
        TABLE[5] = roll(opt(50, Kind.LOW, 1), opt(35, Kind.LOW, 2), opt(12, Kind.ASCENDED, 1), opt(3, Kind.MATURE, 1));
        TABLE[6] = roll(opt(30, Kind.LOW, 1), opt(46, Kind.LOW, 2), opt(18, Kind.ASCENDED, 1), opt(6, Kind.MATURE, 1));

        // 7-10: same outcomes as phase 6
        TABLE[7] = TABLE[6]; TABLE[8] = TABLE[6]; TABLE[9] = TABLE[6]; TABLE[10] = TABLE[6];
    }
    private static Option opt(int weight, Kind kind, int count) { return new Option(weight, kind, count); }
    /**
     * Shares its name with the weighted pick below; this overload only builds a row from its
     * arguments.
     */
    private static Option[] roll(Option... options) { return options; }

    /**
     * Filled once by ensureScan. pool hands out these lists directly, so callers must not modify
     * them.
     */
    private static final Map<VoidTier, List<EntityType<?>>> CACHE = new EnumMap<>(VoidTier.class);
    /**
     * Set before the walk, so the scan runs at most once even if it ends early.
     */
    private static boolean SCANNED;

    private RealityRiftMobPool() {}

    /**
     * Roll and place one wave around the tear. Returns how many actually found a
     * spot, which may be fewer than the roll asked for.
     */
    public static int spawnAround(ServerLevel level, double x, double y, double z, int phase) {
        // Phases outside 0..10 are clamped: negatives use row 0, anything above 10 uses row 10,
        // which is row 6.
        Option option = roll(level, Math.max(0, Math.min(10, phase)));
        if (option == null) return 0;

        // Mites bypass the registry scan and are always the one registered mite type.
        List<EntityType<?>> candidates = option.kind() == Kind.MITE
                ? List.of(ModEntities.VOID_MITE.get())
                : pool(level, tierOf(option.kind()));
        // If no creature declares that tier, the wave places nothing rather than falling back to
        // another tier.
        if (candidates.isEmpty()) return 0;

        int placed = 0;
        for (int i = 0; i < option.count(); i++) {
            // Each creature picks its type on its own, so a count of 2 can mix two types from the
            // same tier.
            EntityType<?> type = candidates.get(level.f_46441_.m_188503_(candidates.size()));
            // A creature that finds no spot is not retried; only successes are counted.
            if (trySpawn(level, type, x, y, z)) placed++;
        }
        return placed;
    }

    private static Option roll(ServerLevel level, int phase) {
        Option[] options = TABLE[phase];
        if (options == null || options.length == 0) return null;
        int total = 0;
        for (Option option : options) total += option.weight();
        // Math.max keeps the bound at least 1 when every weight is zero.
        int pick = level.f_46441_.m_188503_(Math.max(1, total));
        int acc = 0;
        for (Option option : options) {
            acc += option.weight();
            // With phase 0 (total 100), a pick of 52 passes the first option (acc 40) and stops at
            // the second (acc 65), which is two mites.
            if (pick < acc) return option;
        }
        // Only reached when the weights add up to zero or less; the last option is then used.
        return options[options.length - 1];
    }

    private static VoidTier tierOf(Kind kind) {
        return switch (kind) {
            case LOW -> VoidTier.LOW;
            case ASCENDED -> VoidTier.ASCENDED;
            case MATURE -> VoidTier.MATURE;
            // BASIC is only the match for MITE, which spawnAround never passes here.
            default -> VoidTier.BASIC;
        };
    }

    /** Walk the live entity registry once and bucket every {@link VoidCreature} by its self-declared tier. */
    private static synchronized void ensureScan(ServerLevel level) {
        if (SCANNED) return;
        SCANNED = true;
        for (EntityType<?> type : ForgeRegistries.ENTITY_TYPES) {
            // MISC types are never probed.
            if (type == null || type.m_20674_() == MobCategory.MISC) continue;
            // Aquatic types are skipped: a land summon has to find its feet in open air.
            if (type.m_204039_(ModTags.Entities.AQUATIC)) continue;
            Entity probe;
            // A throwaway instance is built just to ask its tier; a type whose construction throws
            // is logged and left out for good.
            try { probe = type.m_20615_(level); } catch (Throwable broken) { EonLog.swallow("RealityRiftMobPool#probe", broken); continue; }
            if (probe == null) continue;
            if (probe instanceof VoidCreature vc) {
                VoidTier tier = vc.getVoidTier();
                // A VoidCreature that reports a null tier lands in no bucket.
                if (tier != null) CACHE.computeIfAbsent(tier, k -> new ArrayList<>()).add(type);
            }
            // The probe was never added to the level; it is only marked removed.
            probe.m_146870_();
        }
    }

    private static List<EntityType<?>> pool(ServerLevel level, VoidTier tier) {
        // The first call pays for the whole registry walk, using whichever level asked first;
        // later calls are map lookups.
        ensureScan(level);
        List<EntityType<?>> list = CACHE.get(tier);
        // A tier with no members yields an empty list, never null.
        return list == null ? List.of() : list;
    }

    /** Find a standing spot near the tear, in a loaded chunk and within the world's height limits. */
    private static boolean trySpawn(ServerLevel level, EntityType<?> type, double cx, double cy, double cz) {
        // One above the floor, so the ground block checked below the spot is still inside the
        // world.
        int minY = level.m_141937_() + 1;
        // Two below the top, so the spot and the head block above it stay inside the height
        // limits.
        int maxY = level.m_151558_() - 2;
        // Twelve random columns at most, then the wave gives up on this creature.
        for (int attempt = 0; attempt < 12; attempt++) {
            double angle = level.f_46441_.m_188500_() * Math.PI * 2;
            // Between 4 and 16 blocks from the tear, never closer than 4.
            double dist = 4 + level.f_46441_.m_188500_() * 12;
            int x = Mth.m_14107_(cx + Math.cos(angle) * dist);
            int z = Mth.m_14107_(cz + Math.sin(angle) * dist);
            // The y of 64 only names a block in the column's chunk for the loaded check; the
            // height itself is not used.
            if (!level.m_46805_(new BlockPos(x, 64, z))) continue;
            // First scan the column around the tear's own height, top down, so a
            // rift opened in a cave places its creatures near the caster.
            int from = Math.min(maxY, Mth.m_14107_(cy) + 3);
            // From 3 above to 10 below the tear: with cy = 70.4 that scans y 73 down to 60, 14
            // positions.
            int to   = Math.max(minY, Mth.m_14107_(cy) - 10);
            for (int y = from; y >= to; y--) if (spawnAt(level, type, x, y, z)) return true;
            // Then the surface of that column.
            int top = Math.min(maxY, level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z));
            for (int y = top; y >= Math.max(minY, top - 6); y--) if (spawnAt(level, type, x, y, z)) return true;
        }
        return false;
    }

    /** Spawns the creature on a two-block air gap above solid ground. */
    private static boolean spawnAt(ServerLevel level, EntityType<?> type, int x, int y, int z) {
        BlockPos pos = new BlockPos(x, y, z);
        if (!level.m_46749_(pos)) return false;
        // Both the feet block and the head block must be air.
        if (!level.m_8055_(pos).m_60795_() || !level.m_8055_(pos.m_7494_()).m_60795_()) return false;
        if (!hasGround(level, pos)) return false;
        try {
            Entity entity = type.m_20615_(level);
            if (entity == null) return false;
            // Centred on the block with a random yaw and a level pitch.
            entity.m_7678_(pos.m_123341_() + .5, pos.m_123342_(), pos.m_123343_() + .5, level.f_46441_.m_188501_() * 360f, 0f);
            if (entity instanceof Mob mob) {
                mob.m_6518_(level, level.m_6436_(pos), MobSpawnType.EVENT, null, null);
            }
            // Any failure while creating, setting up or adding the creature counts as no spot.
            return level.m_7967_(entity);
        } catch (Exception ignored) { EonLog.swallow("RealityRiftMobPool#2", ignored); return false; }
    }

    private static boolean hasGround(ServerLevel level, BlockPos pos) {
        try {
            BlockPos below = pos.m_7495_();
            BlockState state = level.m_8055_(below);
            // Ground must be non-air with a sturdy upward face.
            return !state.m_60795_() && state.m_60783_(level, below, Direction.UP);
        } catch (Exception ignored) { EonLog.swallow("RealityRiftMobPool#1", ignored); return false; }
    }

    public static final String EONRIFT_POOL = "EONRIFT_POOL";
}
