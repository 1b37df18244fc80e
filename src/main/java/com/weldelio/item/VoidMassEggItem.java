/*
 * When used on a block, spawns a void mass one block out from the clicked face. It picks the
 * aquatic type when water is found at that spot, at the clicked block, or below that spot. The
 * client side only returns success, and all spawning happens on the server.
 */
package com.weldelio.item;

import com.weldelio.registry.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluids;

public class VoidMassEggItem extends Item {
    public static final String EONM357_EGG = "EONM357EGG";

    public VoidMassEggItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        Level level = ctx.m_43725_();
        if (level.m_5776_()) {
            return InteractionResult.SUCCESS;
        }

        BlockPos pos = ctx.m_8083_().m_121945_(ctx.m_43719_());
        boolean water = false;
        // All three fluid checks are combined, so water in any one of those positions is enough to
        // choose the aquatic entity.
        water = level.m_6425_(pos).m_76152_().m_6212_(Fluids.f_76193_)
                || level.m_6425_(ctx.m_8083_()).m_76152_().m_6212_(Fluids.f_76193_)
                || level.m_6425_(pos.m_7495_()).m_76152_().m_6212_(Fluids.f_76193_);
        EntityType<?> type = water ? ModEntities.AQUATIC_VOID_MASS.get() : ModEntities.VOIDMASS.get();
        Entity spawned = type.m_20615_(level);
        if (spawned == null) {
            return InteractionResult.PASS;
        }

        // Centres the entity on the target block horizontally and turns it to ctx.m_7074_; only
        // Mob subclasses get the m_21530_ call.
        spawned.m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D,
                ctx.m_7074_(), 0.0F);
        if (spawned instanceof Mob mob) {
            mob.m_21530_();
        }
        if (level instanceof ServerLevel) {
            level.m_7967_(spawned);
        }
        ItemStack stack = ctx.m_43722_();
        // The stack is left untouched for a player with the creative flag, and also when the
        // context has no player.
        if (ctx.m_43723_() != null && !ctx.m_43723_().m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
        return InteractionResult.CONSUME;
    }
}
