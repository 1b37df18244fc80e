/*
 * Spawn egg for the registered fusion-beast type, following the same server-only, catch-all
 * pattern as the other Hushrot eggs. The created entity is held as a plain Entity, so m_21530_ is
 * called only when it turns out to be a Mob. Positioning with the player's yaw, stack shrinking
 * and the placement sound otherwise match. Any Throwable during the use is swallowed into PASS.
 */
package com.weldelio.item;

import com.weldelio.registry.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * 融合兽刷怪蛋。
 * EONM253_BEASTE
 */
public class HushrotFusionBeastEggItem extends Item {

    public static final String EONM253_BEASTE = "EONM253BEASTE";

    public HushrotFusionBeastEggItem(Properties p) { super(p); }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        try {
            Level level = ctx.m_43725_();
            if (!(level instanceof ServerLevel serverLevel)) {
                return InteractionResult.m_19078_(level.m_5776_());
            }
            BlockPos pos = ctx.m_8083_().m_121945_(ctx.m_43719_());
            // It is held as Entity rather than a concrete class, so the instanceof check below
            // decides whether the Mob-only call applies.
            Entity beast = ModEntities.HUSHROT_FUSION_BEAST.get().m_20615_(serverLevel);
            if (beast == null) return InteractionResult.PASS;
            Player player = ctx.m_43723_();
            beast.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5,
                    player != null ? player.m_146908_() : 0.0F, 0.0F);
            if (beast instanceof Mob mob) {
                mob.m_21530_();
            }
            serverLevel.m_7967_(beast);
            ItemStack stack = ctx.m_43722_();
            // The egg is spent unless a player is present with f_35937_ set; a use without a
            // player always costs one.
            if (player == null || !player.m_150110_().f_35937_) {
                stack.m_41774_(1);
            }
            serverLevel.m_6263_(null, pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5,
                    SoundEvents.f_12361_, SoundSource.NEUTRAL, 1.0F, 0.7F);
            return InteractionResult.CONSUME;
        } catch (Throwable ignored) {
            return InteractionResult.PASS;
        }
    }
}
