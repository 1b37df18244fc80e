/*
 * Right-clicking a block spawns a JiranPhantom centred on the block beside the clicked face,
 * facing the context's rotation with zero pitch. One item is used up unless a creative player used
 * it.
 */
package com.weldelio.item;

import com.weldelio.entity.JiranPhantom;
import com.weldelio.registry.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public class JiranPhantomEggItem extends Item {

    public static final String EONM355_EGG = "EONM355EGG";

    public JiranPhantomEggItem(Properties p){ super(p); }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx){
        Level level = ctx.m_43725_();
        // The client only reports success; creating the entity, spawning it and using up the item
        // all happen on the server.
        if(level.m_5776_()) return InteractionResult.SUCCESS;

        BlockPos pos = ctx.m_8083_().m_121945_(ctx.m_43719_());
        JiranPhantom ph = ModEntities.JIRAN_PHANTOM.get().m_20615_(level);
        if(ph == null) return InteractionResult.PASS;

        ph.m_7678_(pos.m_123341_()+0.5, pos.m_123342_(), pos.m_123343_()+0.5,
                ctx.m_7074_(), 0);
        if(level instanceof ServerLevel){
            level.m_7967_(ph);
        }
        ItemStack st = ctx.m_43722_();
        // When the context has no player, nothing is consumed.
        if(ctx.m_43723_() != null && !ctx.m_43723_().m_150110_().f_35937_){
            st.m_41774_(1);
        }
        return InteractionResult.CONSUME;
    }
}
