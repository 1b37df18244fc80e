package com.weldelio.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * A row of mode tabs (rename and grind) for the Void Anvil, drawn just above the
 * top border of the screen panel.
 */
public final class VoidAnvilTabs {

    public static final int EON_TAB_W = 20;
    public static final int EON_TAB_H = 20;
    /**
     * Leaves a 2 px gap. With leftPos 100, tab 0 starts at 106 and tab 1 at 128.
     */
    private static final int EON_TAB_STEP = EON_TAB_W + 2;

    private VoidAnvilTabs() {}

    private static int eonTabX(int leftPos, int index) {
        return leftPos + 6 + index * EON_TAB_STEP;
    }

    private static int eonTabY(int topPos) {
        // The tab runs from topPos - 18 to topPos + 2, overlapping the panel top by 2 px.
        return topPos - EON_TAB_H + 2;
    }

    /** @param grindActive whether the grind tab is highlighted instead of the rename tab. */
    public static void eonRender(GuiGraphics g, int leftPos, int topPos, boolean grindActive) {
        eonRenderTab(g, leftPos, topPos, 0, Items.f_42146_, !grindActive); // rename tab
        eonRenderTab(g, leftPos, topPos, 1, Items.f_42773_, grindActive);  // grind tab
    }

    private static void eonRenderTab(GuiGraphics g, int leftPos, int topPos, int index,
            Item display, boolean active) {
        int x = eonTabX(leftPos, index);
        int y = eonTabY(topPos);
        int border = 0xFF000000;
        int fill = active ? 0xFFC6C6C6 : 0xFF8B8B8B;

        g.m_280509_(x, y, x + EON_TAB_W, y + EON_TAB_H, border);
        // Inset by 1 px, leaving a 1 px black frame from the previous fill.
        g.m_280509_(x + 1, y + 1, x + EON_TAB_W - 1, y + EON_TAB_H - 1, fill);
        g.m_280480_(new ItemStack(display), x + 2, y + 2);
    }

    /** @return the tab index under the click, or -1. */
    public static int eonHit(int leftPos, int topPos, double mx, double my) {
        // The tab count of 2 must match the tabs drawn in eonRender. Bounds are half-open like the
        // drawn rectangle, so the gap between tabs returns -1.
        for (int i = 0; i < 2; i++) {
            int x = eonTabX(leftPos, i);
            int y = eonTabY(topPos);
            if (mx >= x && mx < x + EON_TAB_W && my >= y && my < y + EON_TAB_H) return i;
        }
        return -1;
    }

}
