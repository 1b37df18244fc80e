package com.weldelio.client;

import com.weldelio.item.ZhanlongArmorItem;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Tooltip injector for ZhanlongArmorItem stacks. Listens to ItemTooltipEvent on the
 * CLIENT forge bus.
 *
 * Always shown: armor stats (dark-gray when broken, gray otherwise) and the worn set-piece count.
 * Collapsed view adds a shift hint; shift view shows the piece's passive lines and the set bonus
 * lines. Bonus lines light up (purple + BOLD) ONLY when the local player wears four intact pieces.
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ZhanlongTooltip {

    /** Set bonus description lines. */
    private static final String[] SET_LINES = {
            "tooltip.echo_of_nothingness.zhanlong.set.p1",
            "tooltip.echo_of_nothingness.zhanlong.set.p2",
            "tooltip.echo_of_nothingness.zhanlong.set.p3"
    };

    private ZhanlongTooltip() {}

    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        var stack = event.getItemStack();
        // Any other item returns before a line is added; the pattern binds item so its slot config
        // can be read.
        if (!(stack.m_41720_() instanceof ZhanlongArmorItem item)) return;

        boolean broken = ZhanlongArmorItem.isBroken(stack);
        var cfg = item.eonSlotCfg();
        List<Component> lines = event.getToolTip();

        // Stats lines — armor / toughness / knockback, plus EoN-specific bits.
        lines.add(Component.m_237119_());
        // Broken pieces still list their stats, only dimmed.
        var statColor = broken ? ChatFormatting.DARK_GRAY : ChatFormatting.GRAY;
        lines.add(gray(statColor, Component.m_237110_(
                "tooltip.echo_of_nothingness.zhanlong.stats",
                num(cfg.armor), num(cfg.toughness), num(cfg.knockback))));
        lines.add(gray(statColor, Component.m_237110_(
                "tooltip.echo_of_nothingness.zhanlong.hp", num(cfg.maxHealth))));
        lines.add(gray(statColor, Component.m_237110_(
                "tooltip.echo_of_nothingness.zhanlong.tr", pct(cfg.trueResist))));
        // Zero or negative speed adds no line at all.
        if (cfg.moveSpeed > 0) {
            lines.add(gray(statColor, Component.m_237110_(
                    "tooltip.echo_of_nothingness.zhanlong.speed", pct(cfg.moveSpeed))));
        }

        // cfg is compared by identity with the SlotType constants. The chest's 1.5 and 10% are
        // fixed here, not read from cfg.
        if (cfg == ZhanlongArmorItem.SlotType.CHEST) {
            lines.add(gray(statColor, Component.m_237110_(
                    "tooltip.echo_of_nothingness.zhanlong.reach", num(1.5))));
            lines.add(gray(statColor, Component.m_237110_(
                    "tooltip.echo_of_nothingness.zhanlong.melee_ranged", pct(0.10))));
        }
        if (cfg == ZhanlongArmorItem.SlotType.BOOTS) {
            lines.add(gray(statColor, Component.m_237115_(
                    "tooltip.echo_of_nothingness.zhanlong.boots.press_immune")));
        }

        // Set-bonus gating: count worn and intact pieces on the local player so we
        // can light up the bonus lines when the full set is intact.
        var p = Minecraft.m_91087_().f_91074_;
        int worn = 0;
        int intact = 0;
        // Outside a world p is null, both counts stay 0 and the bonus shows as inactive.
        if (p != null) {
            for (var slot : new EquipmentSlot[]{
                    EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                    EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
                var s = p.m_6844_(slot);
                if (s.m_41720_() instanceof ZhanlongArmorItem) {
                    worn++;
                    // worn counts every set piece and intact only unbroken ones, so four worn with
                    // one broken shows a count of 4 while the bonus stays off.
                    if (!ZhanlongArmorItem.isBroken(s)) intact++;
                }
            }
        }
        // There are only four slots, so this holds only when all four are intact.
        boolean setActive = intact >= 4;

        // The worn count is ALWAYS visible; passive and bonus lines need shift.
        lines.add(Component.m_237110_("tooltip.echo_of_nothingness.zhanlong.set.count", worn)
                .m_130940_(ChatFormatting.GRAY));
        // Returning here means the passive and set lines never appear without shift.
        if (!Screen.m_96638_()) {
            // Collapsed view — hint at shift.
            lines.add(Component.m_237115_("tooltip.echo_of_nothingness.zhanlong.hint")
                    .m_130940_(ChatFormatting.DARK_GRAY));
            return;
        }

        // Shift view — passive effect descriptions.
        // Broken → dark gray; intact → light purple BOLD.
        var passiveColor = broken ? ChatFormatting.DARK_GRAY : ChatFormatting.LIGHT_PURPLE;
        for (String key : cfg.passiveKeys()) {
            MutableComponent line = Component.m_237115_(key).m_130940_(passiveColor);
            // Bold goes on only after the color, and only for an intact piece.
            if (!broken) line = line.m_130940_(ChatFormatting.BOLD);
            lines.add(line);
        }
        // Set bonus block — description lines + conditional active tag. Color follows set activation.
        var bonusColor = setActive ? ChatFormatting.LIGHT_PURPLE : ChatFormatting.DARK_GRAY;
        for (String key : SET_LINES) {
            MutableComponent line = Component.m_237115_(key).m_130940_(bonusColor);
            if (setActive) line = line.m_130940_(ChatFormatting.BOLD);
            lines.add(line);
        }
        if (setActive) {
            lines.add(Component.m_237115_("tooltip.echo_of_nothingness.zhanlong.set.active")
                    .m_130940_(ChatFormatting.LIGHT_PURPLE).m_130940_(ChatFormatting.BOLD));
        }
    }

    /**
     * Despite the name, applies whichever color c is given, dark gray included.
     */
    private static Component gray(ChatFormatting c, Component body) {
        return body.m_6881_().m_130940_(c);
    }

    /**
     * Whole values drop the decimal, others keep one: 3.0 gives "3", 0.75 gives "0.8". Locale.ROOT
     * keeps '.' as the separator in any user locale.
     */
    private static String num(double v) {
        return v == Math.floor(v) ? String.valueOf((int) v) : String.format(Locale.ROOT, "%.1f", v);
    }

    /**
     * Rounds to a whole percent: 0.1 gives "10%", 0.125 gives "13%".
     */
    private static String pct(double v) {
        return Math.round(v * 100) + "%";
    }
}
