/*
 * Defines a curio for the SPECIAL slot that adds 5.0 to minecraft:generic.max_health and gives its
 * wearer two kinds of healing through eonTick. An emergency heal of EMERGENCY_HEAL runs when
 * health is below 20% of the maximum and the item has no active cooldown; it then starts a
 * 2400-tick cooldown. A further REGEN_AMOUNT is applied every 100 ticks while health is below the
 * maximum. At most one may be worn. The name is coloured light red and two translated tooltip
 * lines are added in blue.
 */
package com.weldelio.curio;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class CurioHeartContainer extends CurioItem {

    private static final double MAX_HEALTH_BONUS = 5.0;
    private static final int REGEN_INTERVAL_TICKS = 100;
    private static final float REGEN_AMOUNT = 1.0f;
    // Emergency heal below 20% health, with a cooldown on the item
    private static final float EMERGENCY_THRESHOLD = 0.2f;
    private static final float EMERGENCY_HEAL = 20.0f;
    private static final int EMERGENCY_COOLDOWN_TICKS = 2400;

    private static final int MAX_EQUIPPED = 1;

    private static final int NAME_COLOR = 0xFF7F7F;

    public CurioHeartContainer(Properties properties, String descriptionKey) {
        super(properties,
                EnumSet.of(CurioSlotType.SPECIAL),
                List.of(CurioAttribute.add("minecraft:generic.max_health", MAX_HEALTH_BONUS)),
                CurioHeartContainer::eonTick,
                1
        );
        // MAX_EQUIPPED is passed through withMaxEquipped. With a cap of 1, CurioEquip and
        // CurioInventory.isItemValid reject a second copy whenever maxEquipped() reports that cap.
        withDescription(descriptionKey).withMaxEquipped(MAX_EQUIPPED);
    }

    // Light red item name.
    @Override
    public Component m_7626_(ItemStack stack) {
        return super.m_7626_(stack).m_6881_().m_130938_(style -> style.m_178520_(NAME_COLOR));
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);

        tooltip.add(
                Component.m_237115_("tooltip.echo_of_nothingness.curio_heart_container.regen")
                        .m_130940_(ChatFormatting.BLUE)
        );

        tooltip.add(
                Component.m_237115_("tooltip.echo_of_nothingness.curio_heart_container.emergency")
                        .m_130940_(ChatFormatting.BLUE)
        );
    }

    private static void eonTick(Player player, int slot, ItemStack stack) {
        // Returns early on the m_5776_ side, the same check used as server only in CurioEvents,
        // and when m_21223_ is at or below 0.
        if (player == null || player.m_9236_().m_5776_()) return;
        // Skip dead players.
        if (player.m_21223_() <= 0.0f) return;

        Item item = stack.m_41720_();
        float maxHealth = player.m_21233_();

        // With maxHealth 25 the threshold is 25 * 0.2 = 5.0, so at 4 health the heal runs. The
        // cooldown is keyed by the Item, not the stack.
        if (player.m_21223_() < maxHealth * EMERGENCY_THRESHOLD
                && !player.m_36335_().m_41519_(item)) {
            player.m_5634_(EMERGENCY_HEAL);
            player.m_36335_().m_41524_(item, EMERGENCY_COOLDOWN_TICKS);
        }

        // Fires on one tick in every 100 of the player's f_19797_ counter and can run on the same
        // tick as the emergency heal. Health is read again here, so a heal that already reached
        // the maximum skips it.
        if ((player.f_19797_ % REGEN_INTERVAL_TICKS) == 0
                && player.m_21223_() < maxHealth) {
            player.m_5634_(REGEN_AMOUNT);
        }
    }
}
