/*
 * Covers nearby jiran stone, hard matter and soft matter with their covered blocks, turns
 * JIRAN_DIRT into JIRAN_GRASS_BLOCK, and grows plants above itself, all from m_213898_. That
 * method uses one roll of ten to pick either the spread path or the plant path.
 * eonCoverFromSplat329 and eonCoverFromSplat331 convert the cells directly below and above a given
 * position. The first changes both cells and leaves JIRAN_DIRT alone, while the second stops after
 * the first change and does turn dirt into grass. Plant placement uses a rank table, so a new
 * plant only goes into a cell that passes m_60795_ or one holding a strictly lower-ranked plant.
 * Several helpers catch exceptions, log them through EonLog.swallow and return a fixed fallback.
 */
package com.weldelio.block;

import com.weldelio.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class JiranCoveredMatterBlock extends Block {
    public static final String EONM329_COVER = "EONM329COVER";

    /**
     * The constructor stores whatever int it is given; these three constants are the values named
     * here.
     */
    public static final int KIND_STONE = 0; // 深紫暗石
    public static final int KIND_HARD = 1;  // 坚硬暗物质
    public static final int KIND_SOFT = 2;  // 柔软暗物质
    /**
     * Fixed at construction and only read back through eonKind329; nothing in this class branches
     * on it.
     */
    private final int kind;

    public JiranCoveredMatterBlock(BlockBehaviour.Properties props, int kind) {
        super(props);
        this.kind = kind;
    }

    public int eonKind329() { return kind; }

    @Override
    public boolean m_6724_(BlockState state) { return true; }

    @Override
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Values 0–2 spread and 3–4 plant, so the two actions never happen in the same call, and
        // values 5 and above do nothing.
        int r = random.m_188503_(10);
        if (r < 3) {
            eonSpread(level, pos, random); // 30% 覆盖邻近可转换方块
        } else if (r < 5) {
            eonPlant(level, pos, random);  // 20% 生长植物
        }
    }

    // 覆盖生长：把邻近可转换方块换成对应 covered_* 变体。
    public static final String EONM330_COVER = "EONM330COVER";
    /**
     * Maps an already-read neighbour state to its converted block by testing four source blocks in
     * order, and returns null for anything else. An exception is logged and also gives null, so
     * eonSpread simply skips that cell. The mapping matches eonCoverTarget, which reads the state
     * from a position itself.
     */
    private Block eonResult(BlockState st) {
        try {
	            if (st.m_60713_(ModBlocks.JIRAN_STONE.get())) return ModBlocks.COVERED_JIRAN_STONE.get();
	            if (st.m_60713_(ModBlocks.HARD_JIRAN_MATTER.get())) return ModBlocks.COVERED_HARD_MATTER.get();
	            if (st.m_60713_(ModBlocks.SOFT_JIRAN_MATTER.get())) return ModBlocks.COVERED_SOFT_MATTER.get();
	            if (st.m_60713_(ModBlocks.JIRAN_DIRT.get())) return ModBlocks.JIRAN_GRASS_BLOCK.get();
	            return null;
	        } catch (Exception e) { com.weldelio.util.EonLog.swallow("JiranCoveredMatterBlock#4", e); return null; }
	    }

    /**
     * Makes up to four random tries at offsets around pos. The offset (0,0,0) is skipped rather
     * than re-rolled, so hitting pos itself uses up a try. A cell is converted only when m_46749_
     * passes, eonResult maps it, and the cell above it passes the fluid and m_60804_ test that
     * JiranGrassBlock also uses.
     */
    private void eonSpread(ServerLevel level, BlockPos pos, RandomSource random) {
        for (int i = 0; i < 4; i++) {
            int dx = random.m_188503_(3) - 1;
            int dz = random.m_188503_(3) - 1;
            int dy = random.m_188503_(3) - 1;
            if (dx == 0 && dz == 0 && dy == 0) continue;
            BlockPos t = pos.m_7918_(dx, dy, dz);
            if (!level.m_46749_(t)) continue;
            Block res = eonResult(level.m_8055_(t));
            if (res == null) continue;
            BlockPos up = t.m_7494_();
            BlockState ups = level.m_8055_(up);
            if (!ups.m_60819_().m_76178_() || ups.m_60804_(level, up)) continue;
            level.m_46597_(t, res.m_49966_());
            return; // 每 tick 最多覆盖一个
        }
    }

    // 植物生长：随机选一种植物放到上方，只替换空气或等级更低的植物。
	    private void eonPlant(ServerLevel level, BlockPos pos, RandomSource random) {
        BlockPos up = pos.m_7494_();
        BlockState cur = level.m_8055_(up);
        // Only k from 0 to 4 chooses a plant; any other k reaches the bare return and nothing is
        // placed.
        int k = random.m_188503_(9);
        net.minecraft.world.level.block.state.BlockState want = null;
        int rank = 0;
        if (k == 0) {
            want = ModBlocks.SHADOW_DEVOURER_GRASS.get().m_49966_()
                    .m_61124_(com.weldelio.block.ShadowDevourerGrassBlock.VARIANT, random.m_188503_(3));
            rank = 1;
        } else if (k == 1) {
            // Cone grass also needs the cell above up to pass m_60795_. The vine repeats this
            // check later for rank 3.
            if (!level.m_8055_(up.m_7494_()).m_60795_()) return;
            want = ModBlocks.SHADOW_CONE_GRASS.get().m_49966_()
                    .m_61124_(com.weldelio.block.ShadowConeGrassBlock.VARIANT, random.m_188503_(2));
            rank = 2;
	        } else if (k == 2) {
	            want = ModBlocks.DEEP_PURPLE_LICHEN.get().m_49966_();
	            rank = 2;
	        } else if (k == 3) {
	            // No new bush is placed while eonBerryNear finds either berry bush block, ripe or
	            // not, near up.
	            if (eonBerryNear(level, up)) return;
	            want = eonPickVariant(ModBlocks.JIRAN_BERRY_BUSH.get().m_49966_(), random);
	            rank = 2;
	        } else if (k == 4) {
	            // A vine end is only placed when no other DEEP_DARK_VINE_END lies in the cube that
	            // eonVineFits scans.
	            if (!eonVineFits(level, up)) return;
	            want = ModBlocks.DEEP_DARK_VINE_END.get().m_49966_();
	            rank = 3;
	        } else return;
	        if (want == null) return;
            // curRank is 0 for any block missing from eonPlantRank, so such a cell is only
            // replaced when it passes m_60795_. For example, lichen (2) replaces devourer grass
            // (1), but devourer grass (1) never replaces a plant.
            int curRank = eonPlantRank(cur);
            // The plant is placed where the cell satisfies m_60795_ or holds a ranked plant whose
            // rank is strictly lower. Equal ranks never replace each other, so lichen, berry bush and cone grass
            // (all rank 2) leave one another alone. Nothing chosen here outranks a vine (3) or
            // lotus (4).
            if (cur.m_60795_() || (curRank > 0 && rank > curRank)) {
                // The k == 4 branch did not test the cell above up, so a vine must pass this check
                // here before being placed.
                if (rank == 3 && !level.m_8055_(up.m_7494_()).m_60795_()) return;
                // Only cone grass goes through ShadowConeGrassBlock.m_153173_ with the argument 3,
                // the same call JiranGrassBlock makes for its cone; every other plant is set
                // directly with m_46597_.
                if (rank == 2 && k == 1) {
                    ShadowConeGrassBlock.m_153173_(level, want, up, 3);
                } else {
                    level.m_46597_(up, want);
                }
            }
	        }

		    /**
		     * Scans dx and dz from -4 to 4 and dy from -1 to 1 around up, 243 cells in all, for
		     * either berry bush block. An exception is logged and counts as a bush found, so a
		     * failed scan places no bush.
		     */
		    private static boolean eonBerryNear(ServerLevel level, BlockPos up) {
		        try {
		            for (int dx = -4; dx <= 4; dx++) for (int dz = -4; dz <= 4; dz++) for (int dy = -1; dy <= 1; dy++) {
		                net.minecraft.world.level.block.state.BlockState s = level.m_8055_(up.m_7918_(dx, dy, dz));
		                if (s.m_60713_(ModBlocks.JIRAN_BERRY_BUSH.get()) || s.m_60713_(ModBlocks.JIRAN_BERRY_BUSH_RIPE.get())) return true;
		            }
		            return false;
		        } catch (Exception e) { com.weldelio.util.EonLog.swallow("JiranCoveredMatterBlock#3", e); return true; }
		    }

		    /**
		     * Copies the values of JiranBerryBushBlock.VARIANT from m_6908_ into a list and picks
		     * one by index m_188503_(size). An empty list or any Throwable returns st as passed
		     * in, so the bush is still placed.
		     */
		    private static net.minecraft.world.level.block.state.BlockState eonPickVariant(net.minecraft.world.level.block.state.BlockState st, RandomSource random) {
		        try {
		            net.minecraft.world.level.block.state.properties.IntegerProperty p = com.weldelio.block.JiranBerryBushBlock.VARIANT;
		            java.util.List<Integer> vals = new java.util.ArrayList<>(p.m_6908_());
		            if (vals.isEmpty()) return st;
		            return st.m_61124_(p, vals.get(random.m_188503_(vals.size())));
		        } catch (Throwable t) { return st; }
		    }

		    /**
		     * Ranks used by eonPlant: devourer grass 1; cone grass, both berry bush blocks and
		     * lichen 2; both vine blocks 3; lotus 4; every other block 0.
		     */
		    private static int eonPlantRank(net.minecraft.world.level.block.state.BlockState s) {
		        if (s.m_60713_(ModBlocks.SHADOW_DEVOURER_GRASS.get())) return 1;
		        if (s.m_60713_(ModBlocks.SHADOW_CONE_GRASS.get())) return 2;
		        if (s.m_60713_(ModBlocks.JIRAN_BERRY_BUSH.get()) || s.m_60713_(ModBlocks.JIRAN_BERRY_BUSH_RIPE.get())) return 2;
		        if (s.m_60713_(ModBlocks.DEEP_PURPLE_LICHEN.get())) return 2;
		        if (s.m_60713_(ModBlocks.DREAMSTILL_LOTUS.get())) return 4;
		        if (s.m_60713_(ModBlocks.DEEP_DARK_VINE_END.get()) || s.m_60713_(ModBlocks.DEEP_DARK_VINE.get())) return 3;
		        return 0;
		    }

	    /** splat 时：自身下方与上方的可转换方块都被覆盖。 */
	    public static void eonCoverFromSplat329(ServerLevel level, BlockState splatState, BlockPos pos) {
        // Converts the cell below and the cell above independently, so both can change. Unlike
        // eonCoverTarget, this set leaves JIRAN_DIRT as it is.
        eonCoverOne330(level, pos.m_7495_());
        eonCoverOne330(level, pos.m_7494_());
    }

    /**
     * Same mapping as eonCoverTarget without JIRAN_DIRT. It has no exception handling and does not
     * report whether it changed the cell.
     */
    private static void eonCoverOne330(ServerLevel level, BlockPos base) {
        BlockState bs = level.m_8055_(base);
        Block cov = null;
        if (bs.m_60713_(ModBlocks.JIRAN_STONE.get())) cov = ModBlocks.COVERED_JIRAN_STONE.get();
        else if (bs.m_60713_(ModBlocks.HARD_JIRAN_MATTER.get())) cov = ModBlocks.COVERED_HARD_MATTER.get();
        else if (bs.m_60713_(ModBlocks.SOFT_JIRAN_MATTER.get())) cov = ModBlocks.COVERED_SOFT_MATTER.get();
        if (cov != null) level.m_46597_(base, cov.m_49966_());
    }

    /**
     * Checks 13×13×13 = 2197 cells, with offsets -6 to 6 on each axis around up. Any
     * DEEP_DARK_VINE_END returns false, but plain DEEP_DARK_VINE does not count. An exception is
     * logged and also returns false, so no vine is placed.
     */
    private static boolean eonVineFits(ServerLevel level, BlockPos up) {
        try {
            for (int dx = -6; dx <= 6; dx++) for (int dy = -6; dy <= 6; dy++) for (int dz = -6; dz <= 6; dz++) {
                if (level.m_8055_(up.m_7918_(dx, dy, dz)).m_60713_(ModBlocks.DEEP_DARK_VINE_END.get())) return false;
            }
            return true;
        } catch (Exception e) { com.weldelio.util.EonLog.swallow("JiranCoveredMatterBlock#2", e); return false; }
	    }

    /** 自身下方/上方是否有任一可转换格。 */
    public static boolean eonConvertible(ServerLevel level, BlockPos pos) {
        // Checks below before above using eonCoverTarget, so JIRAN_DIRT counts here even though
        // eonCoverFromSplat329 would leave it. The world is not changed.
        if (eonCoverTarget(level, pos.m_7495_()) != null) return true;
        if (eonCoverTarget(level, pos.m_7494_()) != null) return true;
        return false;
    }

    /** 覆盖自身下方的可转换方块，不行再覆盖上方的；返回是否有方块被覆盖。 */
	    public static boolean eonCoverFromSplat331(ServerLevel level, BlockPos pos) {
	        // Returns after the first success, so with stone both below and above, only the lower
	        // cell is converted in this call.
	        if (eonCoverOne331(level, pos.m_7495_())) return true;
	        if (eonCoverOne331(level, pos.m_7494_())) return true;
	        return false;
	    }

	    private static Block eonCoverTarget(ServerLevel level, BlockPos base) {
	        BlockState bs = level.m_8055_(base);
	        if (bs.m_60713_(ModBlocks.JIRAN_STONE.get())) return ModBlocks.COVERED_JIRAN_STONE.get();
	        if (bs.m_60713_(ModBlocks.HARD_JIRAN_MATTER.get())) return ModBlocks.COVERED_HARD_MATTER.get();
	        if (bs.m_60713_(ModBlocks.SOFT_JIRAN_MATTER.get())) return ModBlocks.COVERED_SOFT_MATTER.get();
	        if (bs.m_60713_(ModBlocks.JIRAN_DIRT.get())) return ModBlocks.JIRAN_GRASS_BLOCK.get();
	        return null;
	    }

	    /**
	     * Reports true only after m_46597_ has been called. An exception is logged and reported as
	     * false, so eonCoverFromSplat331 then tries the cell above.
	     */
	    private static boolean eonCoverOne331(ServerLevel level, BlockPos base) {
	        try {
	            Block cov = eonCoverTarget(level, base);
	            if (cov == null) return false;
	            level.m_46597_(base, cov.m_49966_());
	            return true;
	        } catch (Exception e) { com.weldelio.util.EonLog.swallow("JiranCoveredMatterBlock#1", e); return false; }
	    }
	}
