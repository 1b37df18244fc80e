// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphics.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Draw calls do nothing here; drawString returns x, not the text's end x as in Minecraft.
 */
public class GuiGraphics {
    private final PoseStack pose = new PoseStack();

    public PoseStack m_280168_() { return pose; }
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {}
    public void m_280637_(int x, int y, int width, int height, int color) {}
    public void m_280218_(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {}
    public void m_280480_(ItemStack stack, int x, int y) {}
    public void m_280153_(Font font, ItemStack stack, int x, int y) {}
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) { return x; }
    public void m_280653_(Font font, Component text, int x, int y, int color) {}
}
