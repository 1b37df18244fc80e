package com.weldelio.util;

import java.util.function.BiPredicate;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Search of the loaded blocks in a box around an origin, a budget of positions per call; keeps the nearest match. */
public final class LoadedBlockSearch {
    private final BlockPos origin;
    private final int h, v, side, height;
    private final long total;
    private long next;
    private BlockPos best;
    private double bestDist = Double.MAX_VALUE;

    public LoadedBlockSearch(BlockPos origin, int horizontalRange, int verticalRange) {
        this.origin = origin.m_7949_();
        this.h = Math.max(0, horizontalRange);
        this.v = Math.max(0, verticalRange);
        this.side = 2 * h + 1;
        this.height = 2 * v + 1;
        this.total = (long) side * side * height;
    }

    /** Whether a search from pos may go on with this one (within 2 blocks of its origin). */
    public boolean near(BlockPos pos) {
        return pos != null && Math.abs(pos.m_123341_() - origin.m_123341_()) <= 2
                && Math.abs(pos.m_123342_() - origin.m_123342_()) <= 2
                && Math.abs(pos.m_123343_() - origin.m_123343_()) <= 2;
    }

    /** Looks at up to budget more positions; true once every position was looked at. */
    public boolean advance(Level level, int budget, Predicate<BlockState> quick, BiPredicate<BlockPos, BlockState> accept) {
        for (int n = 0; n < budget && next < total; n++, next++) {
            int dx = (int) (next % side) - h;
            int dz = (int) (next / side % side) - h;
            int dy = (int) (next / ((long) side * side)) - v;
            BlockPos pos = origin.m_7918_(dx, dy, dz);
            if (!level.m_46749_(pos)) continue;
            double d = (double) dx * dx + (double) dy * dy + (double) dz * dz;
            if (d >= bestDist) continue;
            BlockState state = level.m_8055_(pos);
            if (quick.test(state) && accept.test(pos, state)) { best = pos; bestDist = d; }
        }
        return next >= total;
    }

    /** The nearest accepted position, or null. */
    public BlockPos result() {
        return best;
    }
}
