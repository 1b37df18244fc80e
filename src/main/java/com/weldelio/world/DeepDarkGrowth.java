/*
 * Decides what grows from a soil block each time it is ticked. It first tries a Jiran spike, then
 * a deep-dark vine end above or below the soil, and passes the block to DreamstillGrowth only when
 * neither branch claims it. Vines must keep their distance from existing vines, vine ends and
 * deep-dark lotuses.
 */
package com.weldelio.world;

import com.weldelio.block.DeepDarkVineBlock;
import com.weldelio.block.JiranSpikeBlock;
import com.weldelio.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Occasionally grows a Jiran spike or a deep-dark vine end ({@link DeepDarkVineBlock})
 * from a soil block, keeping vines at least {@value #MIN_SPACING} blocks apart, and
 * otherwise falls back to Dreamstill lotus growth.
 */
public final class DeepDarkGrowth {

    private DeepDarkGrowth() {}

    public static final String EON_C66_SPAWN = "EONC177SPAWN";

    /**
     * This roll happens only after the spike roll has failed, so a vine is tried with an overall
     * chance of about 0.9333 × 0.05 ≈ 0.0467.
     */
    public static final float SPAWN_CHANCE = 0.05f;
    public static final int MIN_SPACING = 5;

    public static void trySpawn(ServerLevel level, BlockPos soilPos, RandomSource random) {
        if (trySpawnVineAndSpike(level, soilPos, random)) return;
        DreamstillGrowth.trySpawn(level, soilPos, random);
    }

    private static boolean trySpawnVineAndSpike(ServerLevel level, BlockPos soilPos, RandomSource random) {
        // About one call in 15 goes to the spike attempt, and it returns true whatever that
        // attempt does, so the lotus fallback is skipped.
        if (random.m_188501_() < 0.06666667F) {
            JiranSpikeBlock.eonTryNaturalSpawn(level, soilPos, random, false);
            return true;
        }
        if (random.m_188501_() >= SPAWN_CHANCE) return false;
        if (hasNearbyVine(level, soilPos)) return false;

        BlockState above = level.m_8055_(soilPos.m_7494_());
        BlockState below = level.m_8055_(soilPos.m_7495_());
        boolean canUp = canGrowInto(above);
        boolean canDown = canGrowInto(below);
        if (!canUp && !canDown) return false;

        // When both directions are open, a coin flip decides; otherwise the vine grows into
        // whichever side is open. For example, with air above and stone below, grow is false and
        // the vine end is placed above with DOWN false.
        boolean grow = canUp && canDown ? random.m_188499_() : canDown;
        if (hasNearbyVine(level, soilPos)) return false;

        // The same boolean chooses the target block and sets the DOWN property, so a downward vine
        // always sits below the soil.
        BlockPos target = grow ? soilPos.m_7495_() : soilPos.m_7494_();
        level.m_46597_(target,
                ModBlocks.DEEP_DARK_VINE_END.get().m_49966_().m_61124_(DeepDarkVineBlock.DOWN, grow));
        return true;
    }

    private static boolean canGrowInto(BlockState state) {
        // Air, or the shadow devourer grass block, can be replaced by a vine end.
        return state.m_60795_() || state.m_60713_(ModBlocks.SHADOW_DEVOURER_GRASS.get());
    }

    /**
     * Scans a vertical cylinder around the centre: horizontal offsets with dx² + dz² ≤ 25, over 11
     * layers from dy −5 to +5. A deep-dark lotus counts as an existing vine here.
     */
    public static boolean hasNearbyVine(ServerLevel level, BlockPos center) {
        Block vine = ModBlocks.DEEP_DARK_VINE.get();
        Block end = ModBlocks.DEEP_DARK_VINE_END.get();
        Block lotus = ModBlocks.DEEP_DARK_LOTUS.get();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int dy = -MIN_SPACING; dy <= MIN_SPACING; dy++) {
            for (int dx = -MIN_SPACING; dx <= MIN_SPACING; dx++) {
                for (int dz = -MIN_SPACING; dz <= MIN_SPACING; dz++) {
                    if (dx * dx + dz * dz > MIN_SPACING * MIN_SPACING) continue;
                    cursor.m_122178_(center.m_123341_() + dx, center.m_123342_() + dy, center.m_123343_() + dz);
                    Block b = level.m_8055_(cursor).m_60734_();
                    if (b == vine || b == end || b == lotus) return true;
                }
            }
        }
        return false;
    }
}
