/*
 * A rotated pillar block that forwards each call of m_213898_ to DeepDarkGrowth.trySpawn with the
 * same server level, position and random source. It also reports to EonVeinGuard twice: when a
 * player starts breaking it, and after the block is replaced. Its loot comes only from a loot
 * context whose entity is a player.
 */
package com.weldelio.block;

import com.weldelio.world.DeepDarkGrowth;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

public class JiranInfectedPillarBlock extends RotatedPillarBlock {

    public JiranInfectedPillarBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * Returns true for every state, with no condition on the state.
     */
    @Override public boolean m_6724_(BlockState state) { return true; }

    @Override
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        DeepDarkGrowth.trySpawn(level, pos, random);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        // The superclass removal runs first. EonVeinGuard.afterRemoval then receives both the
        // removed state and the state replacing it.
        super.m_6810_(state, level, pos, newState, moving);
        EonVeinGuard.afterRemoval(level, pos, state, newState);
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // The position is marked before super runs, so the mark already exists when the superclass
        // handling happens.
        EonVeinGuard.markPlayer(pos);
        super.m_5707_(level, pos, state, player);
    }

    // Only drops loot when broken by a player
    @Override
    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder builder) {
        // The state goes into the builder first, so both the params built on the next line and the
        // later super call carry it.
        builder.m_287286_(LootContextParams.f_81461_, state);
        LootParams params = builder.m_287235_(LootContextParamSets.f_81421_);
        Entity entity = params.m_287251_(LootContextParams.f_81455_);
        // A null entity also fails instanceof, so a context with no entity at all yields an empty
        // list.
        if (!(entity instanceof Player)) return List.<ItemStack>of();
        return super.m_49635_(state, builder);
    }
}
