package com.weldelio.world;

import com.weldelio.util.EonLog;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Finds a spawn point for a Reality Rift near a random player.
 * Tries surface and cave spots in random order, then any open column. Loads at most
 * one unloaded chunk; otherwise skips chunks that are not already loaded.
 */
public final class RealityRiftLocator {
	public static final String EONRIFT_LOC = "EONRIFT_LOC";
    private static final double MIN_MARGIN = 6.0;
    private static final double RANGE = 40.0;
    private static final double FALLBACK_MIN_DIST = 8.0;
    private static final int ATTEMPTS = 8;
    private static final int ROUNDS = 3;
    private static final int FORCE_LOAD_BUDGET = 1;

    private RealityRiftLocator() {}

    public static Vec3 locate(ServerLevel level) {
        List<ServerPlayer> players = level.m_6907_();
        if (players.isEmpty()) {
            return null;
        }
        // Keep the search ring outside the phase's aura. With an aura radius of 10, near is 16 and
        // far is 56 blocks from the anchor player.
        double aura = RealityRiftBuffs.radiusFor(currentPhase(level));
        double near = aura + MIN_MARGIN;
        double far = near + RANGE;
        // The budget is shared across all rounds, but only round 1 may spend it, so one locate
        // call loads at most one chunk.
        int budget = FORCE_LOAD_BUDGET;

        for (int round = 0; round < ROUNDS; round++) {
            boolean forceLoad = round == 1; // second pass may load one unloaded chunk
            boolean loosen = round == 2; // last pass ignores the aura margin
            double min = loosen ? FALLBACK_MIN_DIST : near;
            // The max keeps the last round's range at least one block wide.
            double max = loosen ? Math.max(min + 1.0, far) : far;
            for (int i = 0; i < ATTEMPTS; i++) {
                ServerPlayer anchor = players.get(level.f_46441_.m_188503_(players.size()));
                double ang = level.f_46441_.m_188500_() * Math.PI * 2.0;
                // The square root of a uniform roll pushes picks toward the outer edge. A roll of
                // 0.25 lands halfway between min and max.
                double dist = min + (max - min) * Math.sqrt(level.f_46441_.m_188500_());
                int bx = Mth.m_14107_(anchor.m_20185_() + Math.cos(ang) * dist);
                int bz = Mth.m_14107_(anchor.m_20189_() + Math.sin(ang) * dist);
                if (!level.m_46805_(new BlockPos(bx, 64, bz))) {
                    if (!forceLoad || budget <= 0) {
                        continue;
                    }
                    // The budget is spent before the load is attempted, so a load that throws
                    // still uses it up.
                    budget--;
                    try {
                        // Shifting by 4 turns block coordinates into 16-block chunk coordinates,
                        // rounding down for negatives too (-1 >> 4 is -1).
                        level.m_6325_(bx >> 4, bz >> 4);
                    } catch (Exception ignored) {
						EonLog.swallow("RealityRiftLocator#3", ignored);
                        continue;
                    }
                }
                BlockPos found = pickSpot(level, bx, bz);
                if (found != null) {
                    // The result is centred on the block and raised two blocks above the feet,
                    // which is the top air block hasSpace checks.
                    return new Vec3(found.m_123341_() + 0.5, found.m_123342_() + 2.0, found.m_123343_() + 0.5);
                }
            }
        }
        return null;
    }

    /** Current infection phase as an int (0..10); falls back to phase 0 scaling if unavailable. */
    private static int currentPhase(ServerLevel level) {
        try {
            WorldInfectionData data = WorldInfectionData.get(level);
            if (data == null) {
                return 0;
            }
            // Out-of-range phases are clamped. Missing data or any failure falls back to 0.
            return Math.max(0, Math.min(10, data.getPhase()));
        } catch (Exception ignored) {
			EonLog.swallow("RealityRiftLocator#4", ignored);
            return 0;
        }
    }

    /** Tries surface or cave first (surface 60% of the time), then the other, then any open column; null if none. */
    private static BlockPos pickSpot(ServerLevel level, int bx, int bz) {
        boolean surfaceFirst = level.f_46441_.m_188500_() < 0.6;
        BlockPos spot = surfaceFirst ? surfaceSpot(level, bx, bz) : caveSpot(level, bx, bz);
        if (spot != null) {
            return spot;
        }
        spot = surfaceFirst ? caveSpot(level, bx, bz) : surfaceSpot(level, bx, bz);
        if (spot != null) {
            return spot;
        }
        return anySpot(level, bx, bz);
    }

    /** Scans down up to 32 blocks from the heightmap surface. */
    private static BlockPos surfaceSpot(ServerLevel level, int bx, int bz) {
        int surface;
        try {
            surface = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, bx, bz);
        } catch (Exception ignored) {
			EonLog.swallow("RealityRiftLocator#2", ignored);
            return null;
        }
        // The scan never goes below one above m_141937_(), so the ground block checked underneath
        // stays at or above it. That is 33 heights at most.
        int columnMin = Math.max(level.m_141937_() + 1, surface - 32);
        for (int y = surface; y >= columnMin; y--) {
            BlockPos at = new BlockPos(bx, y, bz);
            if (hasSpace(level, at) && hasGroundBelow(level, at)) {
                return at;
            }
        }
        return null;
    }

    /** Underground spot, scanned downward up to 32 blocks from a random height in the cave band. */
    private static BlockPos caveSpot(ServerLevel level, int bx, int bz) {
        // The default band is 40..110, kept 8 blocks inside both build limits. If that leaves
        // nothing, the whole height minus 8 at each end is used instead.
        int caveTop = Math.min(110, level.m_151558_() - 8);
        int caveMin = Math.max(40, level.m_141937_() + 8);
        if (caveTop <= caveMin) {
            caveMin = level.m_141937_() + 8;
            caveTop = level.m_151558_() - 8;
        }
        if (caveTop <= caveMin) {
            return null;
        }
        // The guard above keeps the bound at least 1, so start falls in caveMin..caveTop-1.
        int start = caveMin + level.f_46441_.m_188503_(caveTop - caveMin);
        int from = Math.max(caveMin, start - 32);
        for (int y = start; y >= from; y--) {
            BlockPos at = new BlockPos(bx, y, bz);
            if (hasSpace(level, at) && hasGroundBelow(level, at)) {
                return at;
            }
        }
        return null;
    }

    /** Last resort: scans down up to 128 blocks from just below the build limit. */
    private static BlockPos anySpot(ServerLevel level, int bx, int bz) {
        // This starts two below m_151558_(), so hasSpace's extra check at feet+2 lands on
        // m_151558_() itself.
        int top = level.m_151558_() - 2;
        int bottom = Math.max(level.m_141937_() + 1, top - 128);
        for (int y = top; y >= bottom; y--) {
            BlockPos at = new BlockPos(bx, y, bz);
            if (hasSpace(level, at) && hasGroundBelow(level, at)) {
                return at;
            }
        }
        return null;
    }

    /** 3x2x3 of air around the feet plus one more air block above the centre. */
    private static boolean hasSpace(ServerLevel level, BlockPos feet) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                for (int dy = 0; dy <= 1; dy++) {
                    BlockPos at = feet.m_7918_(dx, dy, dz);
                    // The loop stops at the first non-air block. All 18 blocks must be air before
                    // the single block above the centre is checked.
                    if (!level.m_8055_(at).m_60795_()) {
                        return false;
                    }
                }
            }
        }
        return level.m_8055_(feet.m_7918_(0, 2, 0)).m_60795_();
    }

    /** Something solid underfoot. */
    private static boolean hasGroundBelow(ServerLevel level, BlockPos feet) {
        try {
            BlockPos ground = feet.m_7495_();
            BlockState state = level.m_8055_(ground);
            // The block must be non-air and also pass the m_60783_ check for its upward face. Any
            // failure reads as no ground.
            return !state.m_60795_() && state.m_60783_(level, ground, Direction.UP);
        } catch (Exception ignored) {
			EonLog.swallow("RealityRiftLocator#1", ignored);
            return false;
        }
    }
}
