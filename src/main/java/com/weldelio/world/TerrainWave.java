package com.weldelio.world;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;

/**
 * Spreads {@link VoidTerraform} conversion over several ticks.
 *
 * <p>Offsets around an origin are precomputed nearest-first, so the hot path is
 * array reads. Each call reads at most {@link #READS_PER_TICK} positions and
 * converts at most the remaining budget of blocks.
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class TerrainWave {
    /**
     * Offsets are stored shifted by this radius in 7 bits per axis, so -48..48 becomes 0..96,
     * inside 0..127.
     */
    private static final int MAX_RADIUS = 48;

    @SubscribeEvent
    public static void warmUp(FMLCommonSetupEvent event) {
        // Calling this initialises the class, so the offset table is built during setup.
    }

    /** END[d] is the number of offsets whose squared distance is at most d. */
    private static final int[] END = new int[MAX_RADIUS * MAX_RADIUS];
    /** Offsets sorted nearest-first: a cursor into this array is a resumable position, and the wave's edge stays roughly spherical. */
    private static final int[] ORDER = offsets();

    /** Positions read per call at most. */
    private static final int READS_PER_TICK = 512;

    // --- instance state: one per wave ---

    private final int limit;
    private BlockPos origin;
    private int cursor;
    private int remaining;

    /**
     * radius must be 1..48: 0 indexes END at -1, and above 48 runs past its end. Radius 2 walks d
     * < 4, the 27 offsets of the 3×3×3 cube.
     */
    public TerrainWave(int radius) {
        // Only offsets with a squared distance below radius² are walked.
        this.limit = END[radius * radius - 1];
    }

    public boolean pending() { return remaining > 0; }

    /**
     * True once every offset inside the radius has been read, whatever the budget did.
     */
    public boolean done() { return cursor == limit; }

    public void reset() { remaining = 0; cursor = 0; origin = null; }

    /**
     * Convert up to {@code budget} blocks, continuing where the last call left
     * off. Starts over from the new centre when it has moved by more than two
     * blocks.
     *
     * @return the blocks that actually changed.
     */
    public List<BlockPos> advance(Level level, BlockPos centre, int budget) {
        // Squared distance above 4 means a move of more than two blocks: a shift of (2,1,0) scores
        // 5 and restarts. A restart resets the cursor but keeps the remaining budget.
        if (origin == null || origin.m_123331_(centre) > 4) { origin = centre.m_7949_(); cursor = 0; }
        // A budget of 0 or less keeps whatever budget the last call left over.
        if (budget > 0) remaining = budget;
        List<BlockPos> changed = new ArrayList<>();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // Reads are capped even while budget remains, so a sparse area can take several calls.
        int end = Math.min(limit, cursor + READS_PER_TICK);
        while (cursor < end && remaining > 0) {
            int v = ORDER[cursor++];
            // Unpacks x from bits 14 and up, y from bits 7..13 and z from bits 0..6, each minus
            // the radius.
            p.m_122178_(origin.m_123341_() + (v >> 14) - MAX_RADIUS,
                    origin.m_123342_() + ((v >> 7) & 127) - MAX_RADIUS,
                    origin.m_123343_() + (v & 127) - MAX_RADIUS);
            // p is reused for every read, so the list gets m_7949_() of it rather than p itself.
            // Budget drops only for blocks that actually changed.
            if (VoidTerraform.convert(level, p)) { changed.add(p.m_7949_()); remaining--; }
        }
        // Once the whole sphere has been walked, any leftover budget is dropped.
        if (done()) remaining = 0;
        return changed;
    }

    private static int[] offsets() {
        // Counting sort of the cube's offsets by squared distance; each offset is
        // packed as 7 bits per axis.
        for (int x = -MAX_RADIUS; x <= MAX_RADIUS; x++) for (int y = -MAX_RADIUS; y <= MAX_RADIUS; y++) for (int z = -MAX_RADIUS; z <= MAX_RADIUS; z++) {
            int d = x * x + y * y + z * z;
            // Only d < 48² = 2304 is kept, so the cube's corners beyond that are left out of the
            // table.
            if (d < END.length) END[d]++;
        }
        int[] rstart = new int[END.length];
        for (int i2 = 1; i2 < END.length; i2++) {
            // rstart[d] becomes the count of offsets nearer than d, the first slot for distance d;
            // END[d] becomes the count at distance d or less. Afterwards END[0] = 1, END[1] = 7
            // and rstart[1] = 1.
            rstart[i2] = END[i2 - 1];
            END[i2] += END[i2 - 1];
        }
        int[] o = new int[END[END.length - 1]];
        for (int x = -MAX_RADIUS; x <= MAX_RADIUS; x++) for (int y = -MAX_RADIUS; y <= MAX_RADIUS; y++) for (int z = -MAX_RADIUS; z <= MAX_RADIUS; z++) {
            int d = x * x + y * y + z * z;
            // Offsets at the same distance keep the x, y, z loop order.
            if (d < END.length) o[rstart[d]++] = (x + MAX_RADIUS) << 14 | (y + MAX_RADIUS) << 7 | (z + MAX_RADIUS);
        }
        return o;
    }
}
