/*
 * Draws a vertical meter bar near the left edge of the in-game GUI while the player wears four
 * armor pieces that each pass ZhanlongArmorItem.passiveOn. The meter value and active flag arrive
 * through accept and are stored in volatile statics that onRender reads every frame. The fill
 * height is proportional to the meter, and the colour changes when the meter runs low.
 */
package com.weldelio.client;

import com.weldelio.item.ZhanlongArmorItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "echo_of_nothingness", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ZhanlongHud {
    /**
     * Full-scale meter value; accept clamps incoming values to 0..300.
     */
    public static final int MAX = 300;
    private static final int COLOR_BG = 0x66000000;
    private static final int COLOR_BORDER = 0xAA9B30FF;
    private static final int COLOR_FILL = 0xFF9B30FF;
    private static final int COLOR_FILL_LOW = 0xFFE04A6A;

    /**
     * volatile makes values written by accept visible to whichever thread renders.
     */
    private static volatile int meter = 0;
    private static volatile boolean active = false;

    private ZhanlongHud() {}

    public static void accept(int newMeter, boolean newActive) {
        // Clamping example: -5 becomes 0 and 450 becomes 300.
        meter = Math.max(0, Math.min(MAX, newMeter));
        active = newActive;
    }

    @SubscribeEvent
    public static void onRender(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer p = mc.f_91074_;
        // Skips drawing when there is no local player or when the option flag f_92062_ is set.
        if (p == null || mc.f_91066_.f_92062_) {
            return;
        }
        // Hidden only when the meter is empty and the flag is off; active with meter 0 still draws
        // an empty framed bar.
        if (meter <= 0 && !active) {
            return;
        }
        if (!wearingFullSet(p)) {
            return;
        }
        GuiGraphics g = event.getGuiGraphics();
        int x = 8;
        int h = 96;
        int w = 6;
        // Centres the 96-pixel bar on m_85446_; e.g. 480 gives y = (480 - 96) / 2 = 192.
        int y = (event.getWindow().m_85446_() - h) / 2;
        g.m_280509_(x - 1, y - 1, x + w + 1, y + h + 1, COLOR_BG);
        g.m_280637_(x - 1, y - 1, w + 2, h + 2, COLOR_BORDER);
        // Meter 150 fills round(96 * 0.5) = 48 pixels, growing upward from the bottom edge.
        int filled = (int) Math.round(h * (meter / (double) MAX));
        int top = y + h - filled;
        // Below 60, one fifth of MAX, the bar switches to the low colour.
        int color = meter < 60.0F ? COLOR_FILL_LOW : COLOR_FILL;
        g.m_280509_(x, top, x + w, y + h, color);
    }

    /**
     * Returns false at the first of the four slots whose stack fails passiveOn.
     */
    private static boolean wearingFullSet(LocalPlayer p) {
        for (EquipmentSlot slot : new EquipmentSlot[] {
                EquipmentSlot.HEAD,
                EquipmentSlot.CHEST,
                EquipmentSlot.LEGS,
                EquipmentSlot.FEET
        }) {
            ItemStack s = p.m_6844_(slot);
            if (!ZhanlongArmorItem.passiveOn(s)) {
                return false;
            }
        }
        return true;
    }
}
