/*
 * Spawn-egg item that, used on a block, creates one AbyssalWalker from the registered entity type
 * and places it centred on the block beside the clicked face. It adds the walker only to a
 * ServerLevel, then takes one egg from the stack unless the player's f_35937_ flag is set.
 */
package com.weldelio.item;

import com.weldelio.entity.AbyssalWalker;
import com.weldelio.registry.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * 深渊行者刷怪蛋 EONM438。
 */
public class AbyssalWalkerEggItem extends Item {

    public static final String EONM438 = "EONM438EGG";

    public AbyssalWalkerEggItem(Properties p) { super(p); }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        Level level = ctx.m_43725_();
        // Client-side calls stop here with SUCCESS, so creating and adding the entity happens only
        // on the server instance.
        if (level.m_5776_()) return InteractionResult.SUCCESS;
        // The target is the block next to the clicked face, and 0.5 is added to x and z to centre
        // the walker: block (10, 64, -3) gives (10.5, 64, -2.5).
        BlockPos pos = ctx.m_8083_().m_121945_(ctx.m_43719_());
        AbyssalWalker walker = ModEntities.ABYSSAL_WALKER.get().m_20615_(level);
        if (walker == null) return InteractionResult.PASS;
        walker.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5,
                ctx.m_7074_(), 0.0F);
        if (level instanceof ServerLevel) level.m_7967_(walker);
        ItemStack stack = ctx.m_43722_();
        if (ctx.m_43723_() != null && !ctx.m_43723_().m_150110_().f_35937_) stack.m_41774_(1);
        return InteractionResult.CONSUME;
    }
}
