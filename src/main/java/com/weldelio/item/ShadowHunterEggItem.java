/*
 * Spawns a shadow hunter on the block beside the clicked face, turned to the player's yaw, uses up
 * one item and plays a low-pitched sound at that spot. All of the work happens only on a server
 * level.
 */
package com.weldelio.item;

import com.weldelio.registry.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * M541 影猎者出生蛋：右键方块放置一只影猎者。
 */
public class ShadowHunterEggItem extends Item {

    public static final String EONM541 = "EONM541EGG";

    public ShadowHunterEggItem(Properties p) { super(p); }

    @Override
	    public InteractionResult m_6225_(UseOnContext ctx){
	        try {
	            Level lv = ctx.m_43725_();
	            // Off a server level nothing spawns; the method returns success on the client and
	            // pass otherwise.
	            if (!(lv instanceof ServerLevel sl)) return InteractionResult.m_19078_(lv.m_5776_());
	            BlockPos p = ctx.m_8083_().m_121945_(ctx.m_43719_());
	            var e = ModEntities.SHADOW_HUNTER.get().m_20615_(sl);
	            if (e == null) return InteractionResult.PASS;
	            var pl = ctx.m_43723_();
	            // Without a player, the yaw falls back to 0; the pitch is always 0.
	            e.m_7678_(p.m_123341_()+0.5, p.m_123342_(), p.m_123343_()+0.5, pl != null ? pl.m_146908_() : 0.0F, 0.0F);
	            sl.m_7967_(e);
	            var st = ctx.m_43722_();
	            // A missing player still consumes an item here; only creative players keep it.
	            if (pl == null || !pl.m_150110_().f_35937_) st.m_41774_(1);
	            sl.m_6263_(null, p.m_123341_()+0.5, p.m_123342_(), p.m_123343_()+0.5, SoundEvents.f_11852_, SoundSource.NEUTRAL, 1.0f, 0.6f);
            return InteractionResult.CONSUME;
        } catch (Throwable ignored) {}
        return InteractionResult.PASS;
    }
}
