/*
 * Right-clicking a block spawns a ShadowSkimPhantom centred on the block beside the clicked face
 * with the context's yaw, then uses up one item unless the user is a creative player or there is
 * no player.
 */
package com.weldelio.item;

import com.weldelio.entity.ShadowSkimPhantom;
import com.weldelio.registry.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public class ShadowSkimPhantomEggItem extends Item {

    public ShadowSkimPhantomEggItem(Properties properties){
        super(properties);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx){
        Level level = ctx.m_43725_();
        // The client returns success at once, so only the server creates and adds the entity.
        if(level.m_5776_()) return InteractionResult.SUCCESS;
        BlockPos pos = ctx.m_8083_().m_121945_(ctx.m_43719_());
        ShadowSkimPhantom ph = ModEntities.SHADOW_SKIM_PHANTOM.get().m_20615_(level);
        if(ph == null) return InteractionResult.PASS;
        ph.m_7678_(pos.m_123341_()+0.5, pos.m_123342_(), pos.m_123343_()+0.5, ctx.m_7074_(), 0);
        if(level instanceof ServerLevel){ level.m_7967_(ph); }
        ItemStack stack = ctx.m_43722_();
        // Consumption needs a non-null player who does not have creative build rights.
        if(ctx.m_43723_() != null && !ctx.m_43723_().m_150110_().f_35937_) stack.m_41774_(1);
        return InteractionResult.CONSUME;
    }
}
