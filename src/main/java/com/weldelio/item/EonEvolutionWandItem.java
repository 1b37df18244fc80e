/*
 * Wand that, used on a living entity, asks EonEvolution.eonForceEvolve to advance it, on the
 * server only. A true result ends the interaction quietly. A false result, or any Throwable from
 * the call, is treated as having no next stage: the player gets a grey action-bar message and a
 * sound at their position. Client calls return SUCCESS without touching the target.
 */
package com.weldelio.item;

import com.weldelio.combat.EonEvolution;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * 进化杖：对着感染体使用，强制推进一阶段。
 * 低级感染体 → 进升体，进升体 → 成熟体。
 * 直接调用 EonEvolution.eonForceEvolve。
 */
public class EonEvolutionWandItem extends Item {

    public EonEvolutionWandItem(Properties props) {
        super(props);
    }

    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        Level level = player.m_9236_();
        if (level instanceof ServerLevel serverLevel) {
            boolean evolved = false;
            // Any Throwable, errors included, is caught, so a failing evolution reads as having no
            // next stage instead of breaking the interaction.
            try {
                evolved = EonEvolution.eonForceEvolve(target, serverLevel);
            } catch (Throwable ignored) {
                evolved = false;
            }
            if (evolved) {
                return InteractionResult.CONSUME;
            }
            player.m_5661_(Component.m_237113_("这个生物没有可进化的下一阶段").m_130940_(ChatFormatting.GRAY), true);
            serverLevel.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_12507_, SoundSource.PLAYERS, 0.8F, 1.0F);
            // CONSUME is returned for both server outcomes, so a failed attempt still counts as
            // handled.
            return InteractionResult.CONSUME;
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("对着虚空生物使用，强制推进到下一阶段").m_130940_(ChatFormatting.DARK_PURPLE));
        tooltip.add(Component.m_237113_("低级感染体 → 进升体，进升体 → 成熟体").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("无视世界阶段、生物质、光照与倒计时").m_130940_(ChatFormatting.GRAY));
    }
}
