/*
 * Spawn item that places one of two entity types on the block beside the clicked face: the aquatic
 * one if water is found nearby, otherwise the void one. The spawned mob is made persistent, and
 * one item is used up unless a creative player used it.
 */
package com.weldelio.item;

import com.weldelio.registry.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/** 凝结者孵化蛋：根据放置处是否有水生成对应体型。 */
public class LargeClumpEggItem extends Item {

    public static final String EONM372 = "EONM372EGG";

    public LargeClumpEggItem(Properties p){ super(p); }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx){ // 右键放置
        Level level = ctx.m_43725_();
        if(level.m_5776_()) return InteractionResult.SUCCESS;
        BlockPos pos = ctx.m_8083_().m_121945_(ctx.m_43719_());
        // 水判定
        boolean water = level.m_6425_(pos).m_76152_().m_6212_(net.minecraft.world.level.material.Fluids.f_76193_)
                || level.m_6425_(ctx.m_8083_()).m_76152_().m_6212_(net.minecraft.world.level.material.Fluids.f_76193_)
                || level.m_6425_(pos.m_7495_()).m_76152_().m_6212_(net.minecraft.world.level.material.Fluids.f_76193_);
        // Water counts if it is in the spawn block, in the clicked block or in the block below the
        // spawn block; any one of the three is enough.
        EntityType<?> type = water ? ModEntities.AQUATIC_LARGE_CLUMP.get() : ModEntities.LARGE_VOID_CLUMP.get();
        var spawned = type.m_20615_(level);
        if(spawned == null) return InteractionResult.PASS;
        spawned.m_7678_(pos.m_123341_()+0.5, pos.m_123342_(), pos.m_123343_()+0.5, ctx.m_7074_(), 0);
        // Persistence keeps the spawned mob from despawning naturally; entity types that are not
        // mobs skip this step.
        if(spawned instanceof net.minecraft.world.entity.Mob mob){ mob.m_21530_(); }
        if(level instanceof ServerLevel) level.m_7967_(spawned);
        ItemStack st = ctx.m_43722_();
        // No item is used when the context has no player.
        if(ctx.m_43723_() != null && !ctx.m_43723_().m_150110_().f_35937_) st.m_41774_(1);
        return InteractionResult.CONSUME;
    }
}
