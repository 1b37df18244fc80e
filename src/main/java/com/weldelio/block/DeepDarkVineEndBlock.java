/*
 * Tip of a vine that grows one block per scheduled tick, in the direction given by its DOWN
 * property. When it grows, it places a new tip ahead and turns its own cell into a plain vine
 * segment. Placement on a server schedules the first tick, and each new tip schedules its own tick
 * the same way. A blocked tip that stays in place reschedules itself. The tip becomes a lotus when
 * the vine reaches a per-base length threshold, when the next position fails the level's height
 * check, or on half of its blocked ticks.
 */
package com.weldelio.block;

import com.weldelio.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class DeepDarkVineEndBlock extends DeepDarkVineBlock {
    public static final int GROWTH_INTERVAL = 100;
    public static final int MIN_MATURE_LENGTH = 12;
    public static final int MATURE_RANGE = 9;

    public DeepDarkVineEndBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        super.m_6807_(state, level, pos, oldState, isMoving);
        if (level instanceof ServerLevel server) {
            server.m_186460_(pos, this, GROWTH_INTERVAL);
        }
    }

    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        boolean down = state.m_61143_(DOWN);
        Direction dir = down ? Direction.DOWN : Direction.UP;
        // Start one block behind the tip and walk backwards over plain vine segments. The tip
        // itself counts as length 1.
        BlockPos.MutableBlockPos cursor = pos.m_122032_().m_122173_(dir.m_122424_());
        int length = 1;
        int guard = 0;
        // The guard allows at most 64 steps, so length never exceeds 65.
        while (guard++ < 64 && level.m_8055_(cursor).m_60734_() == ModBlocks.DEEP_DARK_VINE.get()) {
            length++;
            cursor.m_122173_(dir.m_122424_());
        }
        // The cursor now rests on the first non-vine block behind the vine. An immutable copy of
        // it seeds the threshold, so every tick of this vine gets the same value.
        BlockPos base = cursor.m_7949_();
        // The threshold is always in the range 12 to 20. floorMod keeps a negative hash in range:
        // a hash of -5 gives 4, so the threshold is 16.
        int threshold = 12 + Math.floorMod(hash(base), 9);
        if (length >= threshold) {
            level.m_46597_(pos, ModBlocks.DEEP_DARK_LOTUS.get().m_49966_().m_61124_(DOWN, down));
            return;
        }
        BlockPos next = pos.m_121945_(dir);
        if (level.m_151570_(next)) {
            level.m_46597_(pos, ModBlocks.DEEP_DARK_LOTUS.get().m_49966_().m_61124_(DOWN, down));
            return;
        }
        if (!canGrowInto(level.m_8055_(next))) {
            // When blocked, a coin flip decides between turning into a lotus now and retrying
            // after GROWTH_INTERVAL ticks.
            if (level.m_213780_().m_188501_() < 0.5F) {
                level.m_46597_(pos, ModBlocks.DEEP_DARK_LOTUS.get().m_49966_().m_61124_(DOWN, level.m_8055_(pos).m_61143_(DOWN)));
                return;
            }
            level.m_186460_(pos, this, GROWTH_INTERVAL);
            return;
        }
        // The new tip inherits the same direction. The old position becomes a plain segment, so
        // the next backwards walk counts it.
        level.m_46597_(next, ModBlocks.DEEP_DARK_VINE_END.get().m_49966_().m_61124_(DOWN, down));
        level.m_46597_(pos, ModBlocks.DEEP_DARK_VINE.get().m_49966_().m_61124_(DOWN, down));
    }

    private static boolean canGrowInto(BlockState state) {
        return state.m_60795_() || state.m_60713_(ModBlocks.SHADOW_DEVOURER_GRASS.get());
    }

    private static int hash(BlockPos pos) {
        // The coordinates are multiplied by large constants and XORed in long arithmetic, then
        // truncated to an int, which may be negative.
        return (int)((long)pos.m_123341_() * 73856093L ^ (long)pos.m_123342_() * 19349663L ^ (long)pos.m_123343_() * 83492791L);
    }
}
