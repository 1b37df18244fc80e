/*
 * Configurable food whose eating result adds a VoidInfection level and copies of preset effects to
 * the eater. Constructor arguments set the infection level, its duration in ticks, an optional
 * tooltip translation key and any number of effect templates. The finish-eating override lets the
 * base class produce the returned stack first, then applies the extras on the server only.
 */
package com.weldelio.item;

import com.weldelio.combat.VoidInfection;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * 食物基类：食用时施加感染等级与可选附加效果。
 */
public class EonFoodItem extends Item {

    private final String tooltipKey;
    private final int infectionLevel;
    private final int infectionTicks;
    /**
     * These are templates only: each meal adds a new copy, so the shared instances are never
     * handed to an entity.
     */
    private final MobEffectInstance[] effects;

    public EonFoodItem(Item.Properties properties, String tooltipKey,
                       int infectionLevel, int infectionTicks,
                       MobEffectInstance... effects) {
        super(properties);
        this.tooltipKey = tooltipKey;
        this.infectionLevel = infectionLevel;
        this.infectionTicks = infectionTicks;
        // A null varargs array becomes empty so the loop needs no null check; null elements inside
        // the array are still skipped there.
        this.effects = effects == null ? new MobEffectInstance[0] : effects;
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        ItemStack result = super.m_5922_(stack, level, entity);
        if (!level.m_5776_() && entity != null) {
            // A level of 0 or below applies no infection, so a food can carry only effects.
            if (infectionLevel > 0) {
                VoidInfection.apply(entity, infectionLevel, infectionTicks);
            }
            for (MobEffectInstance effect : effects) {
                if (effect != null) {
                    entity.m_7292_(new MobEffectInstance(effect));
                }
            }
        }
        return result;
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        if (tooltipKey != null) {
            tooltip.add(Component.m_237115_(tooltipKey).m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        }
    }
}
