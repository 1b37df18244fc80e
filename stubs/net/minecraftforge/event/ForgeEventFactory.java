// Stand-in for Forge's net.minecraftforge.event.ForgeEventFactory.
package net.minecraftforge.event;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ForgeEventFactory {
    /**
     * No events are posted here; Forge fires ArrowNockEvent and ArrowLooseEvent.
     */
    public static InteractionResultHolder<ItemStack> onArrowNock(ItemStack item, Level level, Player player, InteractionHand hand, boolean hasAmmo) { return null; }

    public static int onArrowLoose(ItemStack stack, Level level, Player player, int charge, boolean hasAmmo) { return charge; }
}
