// Stand-in for Minecraft's net.minecraft.client.gui.screens.inventory.ItemCombinerScreen.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ItemCombinerMenu;

public abstract class ItemCombinerScreen<T extends ItemCombinerMenu> extends AbstractContainerScreen<T> {
    /**
     * The texture is dropped here; Minecraft draws it as the background before the error icon.
     */
    public ItemCombinerScreen(T menu, Inventory inventory, Component title, ResourceLocation texture) {
        super(menu, inventory, title);
    }
    @Override
    protected void m_7856_() {
        super.m_7856_();
        m_5653_();
    }
    protected void m_5653_() {}
    @Override
    protected void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY) { m_266390_(g, f_97735_, f_97736_); }
    protected abstract void m_266390_(GuiGraphics g, int x, int y);
}
