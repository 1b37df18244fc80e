/*
 * Turns a block into an item that adds five gray translated lines under the standard tooltip. On
 * the client it also supplies a custom item renderer, built once per registered extension and then
 * reused.
 */
package com.weldelio.item;

import com.weldelio.client.renderer.VoidAnvilItemRenderer;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import org.jetbrains.annotations.Nullable;

public class VoidAnvilItem extends BlockItem {
    /**
     * Tooltip keys run from suffix 1 up to this count inclusive, so raising it needs a matching
     * translation entry for each new number.
     */
    private static final int EON_TOOLTIP_LINES = 5;

    public VoidAnvilItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        // The loop is 1-based and inclusive, so the keys end in .1 through .5 in that order, each
        // styled gray after super has added its own lines.
        for (int i = 1; i <= EON_TOOLTIP_LINES; i++) {
            tooltip.add(Component.m_237115_("tooltip.echo_of_nothingness.void_anvil." + i)
                    .m_130940_(ChatFormatting.GRAY));
        }
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private BlockEntityWithoutLevelRenderer eonRenderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // The renderer is built on the first request rather than at registration, and the
                // cached instance is returned on every later call.
                if (eonRenderer == null) {
                    eonRenderer = new VoidAnvilItemRenderer();
                }
                return eonRenderer;
            }
        });
    }
}
