/*
 * Spawn egg for HushrotPig. A server-side use creates the pig from the registered type and centres
 * it on the block next to the clicked face, with the player's yaw or 0 when there is no player. It
 * then calls m_21530_, adds the pig, shrinks the stack and plays a sound at the spot. Client
 * levels only get a side-dependent result, and any Throwable during the use is swallowed into
 * PASS.
 */
package com.weldelio.item;

import com.weldelio.entity.HushrotPig;
import com.weldelio.registry.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * 沉默猪刷怪蛋。
 * EONM249_PIGE
 */
public class HushrotPigEggItem extends Item {

    public static final String EONM249_PIGE = "EONM249PIGE";

    public HushrotPigEggItem(Properties p) { super(p); }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        try {
        Level level = ctx.m_43725_();
        if (!(level instanceof ServerLevel serverLevel)) {
            return InteractionResult.m_19078_(level.m_5776_());
        }
        BlockPos pos = ctx.m_8083_().m_121945_(ctx.m_43719_());
        HushrotPig pig = ModEntities.HUSHROT_PIG.get().m_20615_(serverLevel);
        // A null from creation returns PASS before anything is placed, so the stack is left
        // untouched.
        if (pig == null) return InteractionResult.PASS;
        Player player = ctx.m_43723_();
        pig.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5,
                player != null ? player.m_146908_() : 0.0F, 0.0F);
        pig.m_21530_();
        serverLevel.m_7967_(pig);
        ItemStack stack = ctx.m_43722_();
        if (player == null || !player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
        // The sound plays after the pig is added, at the same centred position, with a lowered
        // pitch of 0.7.
        serverLevel.m_6263_(null, pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5,
                SoundEvents.f_12233_, SoundSource.NEUTRAL, 1.0F, 0.7F);
        return InteractionResult.CONSUME;
        } catch (Throwable ignored) {
            return InteractionResult.PASS;
        }
    }
}
