package com.weldelio.world;

import com.weldelio.block.DeepDarkVineBlock;
import com.weldelio.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Dreamstill Lotus world growth: a small chance to plant a lotus on the block above a
 * soil block. The chance grows with the Dreamstill phase ({@value #PER_PHASE} of the base
 * chance per phase, up to phase 10), and lotuses stay at least {@value #SPACING} blocks apart.
 */
public final class DreamstillGrowth {
    private DreamstillGrowth() {}

    public static final String EONM = "EONM712SPAWN";
    public static final float BASE_CHANCE = 0.020000001F;
    public static final float PER_PHASE = 0.10F;
    public static final int SPACING = 7;

    /** @return true if a lotus was planted this tick */
    public static boolean trySpawn(ServerLevel level, BlockPos soilPos, RandomSource random) {
        // Phase is capped at 10. The chance rises from 0.02 at phase 0 to 0.04 at phase 10.
        int phase = Math.min(10, DreamstillSmoke.phaseOf(level));
        float chance = BASE_CHANCE * (1.0F + PER_PHASE * phase);
        if (random.m_188501_() >= chance) return false;
        BlockPos target = soilPos.m_7494_();
        if (!canGrowInto(level, target)) return false;
        if (hasNearbyLotus(level, target)) return false;
        level.m_46597_(target, ModBlocks.DREAMSTILL_LOTUS.get().m_49966_());
        return true;
    }

    private static boolean canGrowInto(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        // Air always takes a lotus; otherwise only a soft block without collision or block
        // entity may be replaced, and never a vine or another lotus.
        if (state.m_60795_()) return true;
        if (state.m_155947_()) return false;
        if (!state.m_60812_(level, pos).m_83281_()) return false;
        float hardness = state.m_60800_(level, pos);
        // Negative hardness is rejected, as is anything at 1.0 or above.
        if (hardness < 0.0F || hardness >= 1.0F) return false;
        if (state.m_60734_() instanceof DeepDarkVineBlock) return false;
        return state.m_60734_() != ModBlocks.DREAMSTILL_LOTUS.get();
    }

    /**
     * Scans a sphere of radius SPACING around the target, edge included. Unlike the vine check,
     * the vertical distance counts here too.
     */
    private static boolean hasNearbyLotus(ServerLevel level, BlockPos center) {
        Block lotus = ModBlocks.DREAMSTILL_LOTUS.get();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        int r2 = SPACING * SPACING;
        for (int dy = -SPACING; dy <= SPACING; dy++) {
            for (int dx = -SPACING; dx <= SPACING; dx++) {
                for (int dz = -SPACING; dz <= SPACING; dz++) {
                    if (dx * dx + dy * dy + dz * dz > r2) continue;
                    cursor.m_122178_(center.m_123341_() + dx, center.m_123342_() + dy, center.m_123343_() + dz);
                    if (level.m_8055_(cursor).m_60734_() == lotus) return true;
                }
            }
        }
        return false;
    }
}
