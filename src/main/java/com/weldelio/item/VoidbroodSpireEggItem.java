/*
 * On the server, spawns a VoidbroodSpire centred on the block beside the clicked face, calls
 * m_21530_ on it and turns it to the player's yaw, or 0 with no player. It then takes one egg
 * unless the player has the creative flag, and plays a low-pitched sound at that spot. On the
 * client it only returns the m_19078_ result.
 */
package com.weldelio.item;

import com.weldelio.entity.VoidbroodSpire;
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
 * Spawns a persistent VoidbroodSpire on the clicked face.
 */
public class VoidbroodSpireEggItem extends Item {
    public static final String EONM234_EGG = "EONM234EGG";

    public VoidbroodSpireEggItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        try {
            Level level = ctx.m_43725_();
            if (!(level instanceof ServerLevel serverLevel)) {
                return InteractionResult.m_19078_(level.m_5776_());
            }
            BlockPos pos = ctx.m_8083_().m_121945_(ctx.m_43719_());
            // The raw EntityType cast and the cast to VoidbroodSpire mean a type mismatch throws,
            // and the catch below turns that into PASS.
            VoidbroodSpire spire = (VoidbroodSpire) ((EntityType) ModEntities.VOIDBROOD_SPIRE.get()).m_20615_(serverLevel);
            if (spire == null) {
                return InteractionResult.PASS;
            }
            Player player = ctx.m_43723_();
            spire.m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D,
                    player != null ? player.m_146908_() : 0.0F, 0.0F);
            spire.m_21530_();
            serverLevel.m_7967_(spire);

            ItemStack stack = ctx.m_43722_();
            // Unlike VoidMassEggItem, a use with no player does consume one egg here.
            if (player == null || !player.m_150110_().f_35937_) {
                stack.m_41774_(1);
            }
            serverLevel.m_6263_(null, pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D,
                    SoundEvents.f_11852_, SoundSource.NEUTRAL, 1.0F, 0.6F);
            return InteractionResult.CONSUME;
        } catch (Throwable ignored) {
            return InteractionResult.PASS;
        }
    }
}
