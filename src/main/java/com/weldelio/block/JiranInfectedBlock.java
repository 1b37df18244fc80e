/*
 * A block whose m_213898_ calls DeepDarkGrowth.trySpawn. Only when this instance is the
 * JIRAN_STONE block may it also place DEEP_PURPLE_LICHEN above itself. Removal and player breaking
 * are reported to EonVeinGuard, and drops are returned only when the loot context's entity is a
 * Player.
 */
package com.weldelio.block;

import com.weldelio.registry.ModBlocks;
import com.weldelio.world.DeepDarkGrowth;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class JiranInfectedBlock extends Block {
    public JiranInfectedBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public boolean m_6724_(BlockState state) {
        return true;
    }

    @Override
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        DeepDarkGrowth.trySpawn(level, pos, random);
        // 深紫暗石：1/6 几率在上方空气处长出深紫苔藓。
        if (this == ModBlocks.JIRAN_STONE.get() && random.m_188503_(6) == 0) {
            BlockPos u = pos.m_7494_();
            if (level.m_8055_(u).m_60795_()) {
                level.m_46597_(u, ModBlocks.DEEP_PURPLE_LICHEN.get().m_49966_());
            }
        }
    }

    // 方块被移除后交给 EonVeinGuard 处理；玩家破坏前先标记位置。
    @Override
    public void m_6810_(BlockState state, net.minecraft.world.level.Level level, BlockPos pos, BlockState newState, boolean moving) {
        // super runs before EonVeinGuard sees the removal, and the guard gets both the old and
        // new states.
        super.m_6810_(state, level, pos, newState, moving);
        EonVeinGuard.afterRemoval(level, pos, state, newState);
    }

    @Override
    public void m_5707_(net.minecraft.world.level.Level level, BlockPos pos, BlockState state, net.minecraft.world.entity.player.Player player) {
        // The position is marked before super.m_5707_ runs, so the mark is already in place when
        // the inherited handling starts.
        EonVeinGuard.markPlayer(pos);
        super.m_5707_(level, pos, state, player);
    }

    /** 战利品上下文的 THIS_ENTITY 不是玩家时，不产出任何掉落。 */
    @Override
    public java.util.List<net.minecraft.world.item.ItemStack> m_49635_(BlockState state, net.minecraft.world.level.storage.loot.LootParams.Builder params) {
        // Same loot gate as JiranGrassBlock: the state goes in first, then the built parameters
        // are read for f_81455_, and anything but a Player gives an empty list.
        params.m_287286_(net.minecraft.world.level.storage.loot.parameters.LootContextParams.f_81461_, state);
        net.minecraft.world.level.storage.loot.LootParams lp = params.m_287235_(net.minecraft.world.level.storage.loot.parameters.LootContextParamSets.f_81421_);
        net.minecraft.world.entity.Entity e = lp.m_287251_(net.minecraft.world.level.storage.loot.parameters.LootContextParams.f_81455_);
        if (!(e instanceof net.minecraft.world.entity.player.Player)) return java.util.List.of();
        return super.m_49635_(state, params);
    }

}
