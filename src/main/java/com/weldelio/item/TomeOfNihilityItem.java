/*
 * Item class for the Tome of Nihility. Using it while sneaking opens TestPanelScreen on the
 * client. A plain use sends the chapter text as system chat messages from the server. The hover
 * tooltip shows fixed story lines. The client-only screen call is kept in the nested ClientPanel
 * class and reached through DistExecutor, so it runs only on the client distribution.
 */
package com.weldelio.item;

import com.weldelio.client.screen.TestPanelScreen;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

public class TomeOfNihilityItem extends Item {

    public TomeOfNihilityItem(Properties props) {
        super(props);
    }

    @Override
    public boolean onDroppedByPlayer(ItemStack item, Player player) {
        // Returning true lets the player drop the tome like any other item.
        return true;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Sneaking takes priority over the chat text and returns success on both sides; the screen
        // is opened only when the level is client-side.
        if (player.m_6144_()) {
            if (level.f_46443_) {
                // The nested supplier delays the reference to ClientPanel until the call is
                // confirmed to be on the client distribution.
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> ClientPanel::open);
            }
            return InteractionResultHolder.m_19090_(player.m_21120_(hand));
        }

        ItemStack stack = player.m_21120_(hand);
        // On the client a plain use only reports success, so the chapter messages are sent once,
        // from the server.
        if (level.m_5776_()) {
            return InteractionResultHolder.m_19090_(stack);
        }

        // 按章节输出说明文字
        player.m_213846_(Component.m_237113_("═══ 虚无之册 ═══").m_130944_(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD));
        player.m_213846_(Component.m_237113_("▸ 第一章 · 虚空污染").m_130940_(ChatFormatting.DARK_PURPLE));
        player.m_213846_(Component.m_237113_("  污染会缓慢侵蚀生命，并最终吞噬低血量者。").m_130940_(ChatFormatting.GRAY));
        player.m_213846_(Component.m_237113_("▸ 第二章 · 感染体").m_130940_(ChatFormatting.DARK_PURPLE));
        player.m_213846_(Component.m_237113_("  空骸 / 寂染骷髅 / 寂染苦力怕 / 寂末使").m_130940_(ChatFormatting.GRAY));
        player.m_213846_(Component.m_237113_("▸ 第三章 · 世界污染").m_130940_(ChatFormatting.DARK_PURPLE));
        player.m_213846_(Component.m_237113_("  阶段越高，感染体越强、越频繁。").m_130940_(ChatFormatting.GRAY));
        player.m_213846_(Component.m_237113_("（随进度将展开更多章节）").m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));

        return InteractionResultHolder.m_19090_(stack);
    }

    /**
     * Keeps the call that opens the client screen in its own class, reached only through
     * DistExecutor on the client.
     */
    private static final class ClientPanel {
        private static void open() {
            Minecraft.m_91087_().m_91152_(new TestPanelScreen());
        }
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // The tooltip text is fixed and ignores the stack, the level and the flag; the two empty
        // components act as blank separator lines.
        tooltip.add(Component.m_237113_("当你终于从黑暗中恢复神志，你看向那本书，").m_130940_(ChatFormatting.LIGHT_PURPLE));
        tooltip.add(Component.m_237113_("封面上睁开一只眼球，用审视的眼光盯着你").m_130940_(ChatFormatting.LIGHT_PURPLE));
        tooltip.add(Component.m_237119_());
        tooltip.add(Component.m_237113_("好奇心的驱使下你再次翻开了这本书，此时内容已经变了，")
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("整本书变得空无一物")
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237119_());
        tooltip.add(Component.m_237113_("此书已与你的灵魂绑定，永恒不灭")
                .m_130944_(ChatFormatting.DARK_PURPLE, ChatFormatting.ITALIC));
    }
}
