/*
 * Grass that converts neighbouring blocks into grass or covered matter and grows plants above
 * itself, all from m_213898_. Each call first runs JiranBerryBushBlock.eonGrassTick. A light check
 * and a random roll then decide whether everything after them runs: neighbour conversion,
 * DeepDarkGrowth.trySpawn, turning JIRAN_DIRT above into grass, and two chance rolls for cone
 * grass and devourer grass. Removal and player breaking are reported to EonVeinGuard, and drops
 * are withheld unless the loot context's entity is a Player.
 */
package com.weldelio.block;

import com.weldelio.registry.ModBlocks;
import com.weldelio.world.DeepDarkGrowth;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class JiranGrassBlock extends Block {
    public static final String EON_C65_GRASS = "EONC177GRASS";
    public static final String EON_C62_MARK = "EONC177GRASSHALF";
    public static final float SHADOW_GRASS_CHANCE = 0.05f;
    public static final float EON_M323_CONE_CHANCE = 0.012f;

    public JiranGrassBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public boolean m_6724_(BlockState state) {
        return true;
    }

    @Override
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        JiranBerryBushBlock.eonGrassTick(level, pos, random);
        // light is read at the cell above. At 15 the method stops right away, skipping even
        // trySpawn and the plant rolls. At 0 only the later 0.5 roll gates the rest. In between,
        // light 6 gives spreadChance (15 - 6) / 15 = 0.6 before that roll.
        int light = level.m_46803_(pos.m_7494_());
        if (light >= 15) return;
        if (light > 0) {
            float spreadChance = (15 - light) / 15.0f;
            if (random.m_188501_() >= spreadChance) return;
        }
        // A failed roll here skips trySpawn and every plant step as well, not just the spreading.
        if (random.m_188501_() < 0.5f) return;

        // Makes four independent tries at horizontal neighbours in the same layer. There is no
        // return after a success, so one call can convert several cells. An offset of (0,0) uses
        // up a try.
        for (int i = 0; i < 4; i++) {
            int dx = random.m_188503_(3) - 1;
            int dz = random.m_188503_(3) - 1;
            if (dx == 0 && dz == 0) continue;
	            BlockPos target = pos.m_7918_(dx, 0, dz);
	            BlockState ts = level.m_8055_(target);
	            // The three vanilla Blocks entries and JIRAN_DIRT match none of the covered
	            // branches, so they fall to the final else and become JIRAN_GRASS_BLOCK. The three
	            // jiran materials become their covered forms.
	            if (canConvert(ts)) {
	                BlockPos above = target.m_7494_();
                BlockState up = level.m_8055_(above);
                if (!up.m_60819_().m_76178_() || up.m_60804_(level, above)) continue;
	                if (level.m_8055_(target).m_60713_(ModBlocks.SOFT_JIRAN_MATTER.get())) {
	                    level.m_46597_(target, ModBlocks.COVERED_SOFT_MATTER.get().m_49966_());
	                } else if (level.m_8055_(target).m_60713_(ModBlocks.JIRAN_STONE.get())) {
	                    level.m_46597_(target, ModBlocks.COVERED_JIRAN_STONE.get().m_49966_());
	                } else if (level.m_8055_(target).m_60713_(ModBlocks.HARD_JIRAN_MATTER.get())) {
	                    level.m_46597_(target, ModBlocks.COVERED_HARD_MATTER.get().m_49966_());
	                } else if (level.m_8055_(target).m_60713_(ModBlocks.SOFT_JIRAN_MATTER.get())) {
	                    level.m_46597_(target, ModBlocks.COVERED_SOFT_MATTER.get().m_49966_());
	                } else if (level.m_8055_(target).m_60713_(ModBlocks.JIRAN_STONE.get())) {
	                    level.m_46597_(target, ModBlocks.COVERED_JIRAN_STONE.get().m_49966_());
	                } else if (level.m_8055_(target).m_60713_(ModBlocks.HARD_JIRAN_MATTER.get())) {
	                    level.m_46597_(target, ModBlocks.COVERED_HARD_MATTER.get().m_49966_());
	                } else {
	                    level.m_46597_(target, ModBlocks.JIRAN_GRASS_BLOCK.get().m_49966_());
	                }
            }
        }

        // Reached whenever both gates passed, whether or not any neighbour was converted.
        DeepDarkGrowth.trySpawn(level, pos, random);

        BlockPos upPos = pos.m_7494_();
        // Dirt directly above becomes grass when the cell above it passes the same fluid and
        // m_60804_ test used for spreading. This lets grass climb a dirt column one block at a
        // time.
        if (level.m_8055_(upPos).m_60713_(ModBlocks.JIRAN_DIRT.get())) {
            BlockPos upTop = upPos.m_7494_();
            BlockState upState = level.m_8055_(upTop);
            if (upState.m_60819_().m_76178_() && !upState.m_60804_(level, upTop)) {
                level.m_46597_(upPos, ModBlocks.JIRAN_GRASS_BLOCK.get().m_49966_());
            }
        }

        // Cone grass may go into a cell passing m_60795_ or one holding devourer grass, and the
        // cell above that must also pass m_60795_. It is placed through
        // ShadowConeGrassBlock.m_153173_ with 3, as in eonPlant.
        if (random.m_188501_() < EON_M323_CONE_CHANCE) {
            BlockPos eonAbove = pos.m_7494_();
            BlockState eonUp = level.m_8055_(eonAbove);
            if ((eonUp.m_60795_() || eonUp.m_60713_(ModBlocks.SHADOW_DEVOURER_GRASS.get()))
                    && level.m_8055_(eonAbove.m_7494_()).m_60795_()) {
                com.weldelio.block.ShadowConeGrassBlock.m_153173_(level, ModBlocks.SHADOW_CONE_GRASS.get().m_49966_()
                        .m_61124_(com.weldelio.block.ShadowConeGrassBlock.VARIANT, random.m_188503_(2)), eonAbove, 3);
            }
        }

        // This roll comes after the cone roll, so it sees whatever that roll just placed above.
        if (random.m_188501_() < SHADOW_GRASS_CHANCE) {
            BlockPos above = pos.m_7494_();
            if (level.m_8055_(above).m_60795_()) {
                level.m_46597_(above, ModBlocks.SHADOW_DEVOURER_GRASS.get().m_49966_()
                        .m_61124_(ShadowDevourerGrassBlock.VARIANT, random.m_188503_(3)));
            }
        }
    }

	    /**
	     * Matches three vanilla Blocks fields and four mod blocks. This is wider than
	     * eonCoverTarget, which has no vanilla entries.
	     */
	    private static boolean canConvert(BlockState state) {
	        return state.m_60713_(Blocks.f_50493_)
	                || state.m_60713_(Blocks.f_50440_)
	                || state.m_60713_(Blocks.f_50195_)
	                || state.m_60713_(ModBlocks.JIRAN_DIRT.get())
	                || state.m_60713_(ModBlocks.SOFT_JIRAN_MATTER.get())
	                || state.m_60713_(ModBlocks.JIRAN_STONE.get())
	                || state.m_60713_(ModBlocks.HARD_JIRAN_MATTER.get());
	    }

    // 方块被移除后交给 EonVeinGuard 处理；玩家破坏前先标记位置。
    @Override
    public void m_6810_(BlockState state, net.minecraft.world.level.Level level, BlockPos pos, BlockState newState, boolean moving) {
        // super runs before EonVeinGuard sees the removal.
        super.m_6810_(state, level, pos, newState, moving);
        EonVeinGuard.afterRemoval(level, pos, state, newState);
    }

    @Override
    public void m_5707_(net.minecraft.world.level.Level level, BlockPos pos, BlockState state, net.minecraft.world.entity.player.Player player) {
        EonVeinGuard.markPlayer(pos);
        super.m_5707_(level, pos, state, player);
    }

    /** 战利品上下文的 THIS_ENTITY 不是玩家时，不产出任何掉落。 */
    @Override
    public java.util.List<net.minecraft.world.item.ItemStack> m_49635_(BlockState state, net.minecraft.world.level.storage.loot.LootParams.Builder params) {
        // The state is added to the builder before it is built with f_81421_, and f_81455_ is read
        // from the result. Any non-Player value yields an empty list, and a null entity also fails
        // the instanceof test. super receives the same builder.
        params.m_287286_(net.minecraft.world.level.storage.loot.parameters.LootContextParams.f_81461_, state);
        net.minecraft.world.level.storage.loot.LootParams lp = params.m_287235_(net.minecraft.world.level.storage.loot.parameters.LootContextParamSets.f_81421_);
        net.minecraft.world.entity.Entity e = lp.m_287251_(net.minecraft.world.level.storage.loot.parameters.LootContextParams.f_81455_);
        if (!(e instanceof net.minecraft.world.entity.player.Player)) return java.util.List.of();
        return super.m_49635_(state, params);
    }

}
