/*
 * Defines a rare enchantment in the EON_VOID_CHAIN category for the main or off hand, with levels
 * up to 3 and a dark purple bold name.
 */
package com.weldelio.enchantment;

import com.weldelio.registry.ModEnchantments;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.enchantment.Enchantment;

public class RicochetEnchantment extends Enchantment {

    public RicochetEnchantment() {
        super(Rarity.RARE, ModEnchantments.EON_VOID_CHAIN, new EquipmentSlot[]{
                EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND
        });
    }

    @Override
    public Component m_44700_(int level) {
        return super.m_44700_(level).m_6881_().m_130944_(new ChatFormatting[]{ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD});
    }

    @Override
    public int m_6586_() {
        return 3;
    }

    @Override
    public int m_6183_(int level) {
        // Minimum cost rises by 10 per level, giving 20, 30 and 40; the maximum adds 50, giving
        // 70, 80 and 90.
        return 20 + (level - 1) * 10;
    }

    @Override
    public int m_6175_(int level) {
        return this.m_6183_(level) + 50;
    }

    @Override
    public boolean m_6591_() {
        return true;
    }
}
