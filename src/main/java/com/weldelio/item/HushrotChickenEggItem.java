/*
 * Spawn egg for HushrotChicken. On the server it creates the chicken from the registered type and
 * centres it on the block beside the clicked face, facing the player's yaw. It then calls
 * m_21530_, adds the chicken to the level, uses up one egg and plays a sound there. The whole use
 * runs inside a catch-all, so any Throwable ends it with PASS, and nothing is consumed if the
 * failure comes before the shrink.
 */
package com.weldelio.item;

import com.weldelio.entity.HushrotChicken;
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
 * 沉默鸡刷怪蛋。
 * EONM724_CHICKENEGG
 */
public class HushrotChickenEggItem extends Item {

    public static final String EONM724_CHICKENEGG = "EONM724CHICKENEGG";

    public HushrotChickenEggItem(Properties p) { super(p); }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        try {
            Level level = ctx.m_43725_();
            if (!(level instanceof ServerLevel serverLevel)) {
                // Client levels get the side-dependent result and spawn nothing; only the server
                // instance goes on.
                return InteractionResult.m_19078_(level.m_5776_());
            }
            BlockPos pos = ctx.m_8083_().m_121945_(ctx.m_43719_());
            HushrotChicken chicken = ModEntities.HUSHROT_CHICKEN.get().m_20615_(serverLevel);
            if (chicken == null) return InteractionResult.PASS;
            Player player = ctx.m_43723_();
            chicken.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5,
                    player != null ? player.m_146908_() : 0.0F, 0.0F);
            chicken.m_21530_();
            serverLevel.m_7967_(chicken);
            ItemStack stack = ctx.m_43722_();
            // A missing player counts as not exempt, so the egg is shrunk unless a player is
            // present with f_35937_ set.
            if (player == null || !player.m_150110_().f_35937_) {
                stack.m_41774_(1);
            }
            serverLevel.m_6263_(null, pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5,
                    SoundEvents.f_11750_, SoundSource.NEUTRAL, 0.7F, 0.7F);
            return InteractionResult.CONSUME;
        } catch (Throwable ignored) {
            return InteractionResult.PASS;
        }
    }
}
