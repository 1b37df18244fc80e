// Stand-in for Minecraft's net.minecraft.client.gui.screens.inventory.AbstractContainerScreen.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen implements MenuAccess<T> {
    protected final T f_97732_;
    protected final Component f_169604_;
    protected int f_97726_ = 176;
    protected int f_97727_ = 166;
    protected int f_97728_ = 8;
    protected int f_97729_ = 6;
    protected int f_97730_ = 8;
    protected int f_97731_ = 166 - 94;
    protected int f_97735_;
    protected int f_97736_;
    protected Slot f_97734_;

    public AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        this.f_97732_ = menu;
        this.f_169604_ = inventory.m_5446_();
    }
    @Override
    protected void m_7856_() {
        this.f_97735_ = (this.f_96543_ - this.f_97726_) / 2;
        this.f_97736_ = (this.f_96544_ - this.f_97727_) / 2;
    }
    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        f_97734_ = findSlot(mouseX, mouseY);
        m_7286_(g, partialTick, mouseX, mouseY);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        m_280003_(g, mouseX, mouseY);
        m_280072_(g, mouseX, mouseY);
    }
    protected abstract void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY);
    protected void m_280003_(GuiGraphics g, int mouseX, int mouseY) {}
    protected void m_280072_(GuiGraphics g, int mouseX, int mouseY) {}
    /** A click on a slot, as a quick move while shift is held, once no widget took it. */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (super.m_6375_(mouseX, mouseY, button)) return true;
        Slot slot = findSlot(mouseX, mouseY);
        if (slot != null) m_6597_(slot, slot.f_40219_, button, m_96638_() ? ClickType.QUICK_MOVE : ClickType.PICKUP);
        return slot != null;
    }
    /** A key no widget took: the inventory key closes the screen; a container screen keeps every key. */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Unlike Minecraft, hotbar number keys and the drop key do nothing to a hovered slot here.
        if (!super.m_7933_(keyCode, scanCode, modifiers) && f_96541_.f_91066_.f_92092_.m_90832_(keyCode, scanCode)) m_7379_();
        return true;
    }
    /** Sends the click to the server's menu with this container id, as the client's click packet does. */
    protected void m_6597_(Slot slot, int slotId, int button, ClickType type) {
        // Unlike Minecraft, whose game mode applies the click to the client's menu before sending,
        // nothing here changes the client's slots.
        f_96541_.f_91074_.f_108617_.m_104955_(new ServerboundContainerClickPacket(f_97732_.f_38840_, slotId, button, type));
    }
    private Slot findSlot(double mouseX, double mouseY) {
        Slot found = null;
        for (Slot s : f_97732_.f_38839_) if (s.m_6659_() && m_6774_(s.f_40220_, s.f_40221_, 16, 16, mouseX, mouseY)) found = s;
        return found;
    }
    @Override
    public void m_86600_() { m_181908_(); }
    public void m_181908_() {}
    @Override
    public T m_6262_() { return f_97732_; }
    protected boolean m_6774_(int x, int y, int width, int height, double mouseX, double mouseY) {
        double mx = mouseX - f_97735_, my = mouseY - f_97736_;
        return mx >= x - 1 && mx < x + width + 1 && my >= y - 1 && my < y + height + 1;
    }
    public int getGuiLeft() { return f_97735_; }
    public int getGuiTop() { return f_97736_; }
    public Slot getSlotUnderMouse() { return f_97734_; }
}
