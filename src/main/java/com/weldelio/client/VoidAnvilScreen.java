package com.weldelio.client;

import com.weldelio.menu.VoidAnvilMenu;
import com.weldelio.network.ModNetwork;
import com.weldelio.network.VoidAnvilNamePacket;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.ItemCombinerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundContainerButtonClickPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Void Anvil screen built on the vanilla anvil texture.
 *
 * Renaming uses a name {@link EditBox} that is synced to the server on every change.
 * Two mode tabs (VoidAnvilTabs) sit above the panel: rename and grind; clicking the
 * grind tab sends a menu button click to the server.
 */
public class VoidAnvilScreen extends ItemCombinerScreen<VoidAnvilMenu> {

    private static final ResourceLocation EON_ANVIL_TEX =
            new ResourceLocation("textures/gui/container/anvil.png");

    private final Player eonPlayer;
    private EditBox eonName;
    /** Last seen left input — used to re-seed the name field when the item changes. */
    private ItemStack eonLastInput = ItemStack.f_41583_;

    public VoidAnvilScreen(VoidAnvilMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, EON_ANVIL_TEX);
        this.eonPlayer = inventory.f_35978_;
        // Title label starts to the right of the input slots.
        this.f_97728_ = 60;
    }

    @Override
    protected void m_5653_() {
        // Name field, placed to the right of the item slot; keeps the typed text across a rebuild.
        String eonOldName = this.eonName == null ? "" : this.eonName.m_94155_();
        this.eonName = new EditBox(this.f_96547_, this.f_97735_ + 62, this.f_97736_ + 24,
                103, 12, Component.m_237115_("container.repair"));
        this.eonName.m_94190_(false);          // keeps focus
        this.eonName.m_94202_(0xFFFFFFFF);     // text colour
        this.eonName.m_94205_(0xFFFFFFFF);     // non-editable colour
        this.eonName.m_94182_(false);          // no border
        this.eonName.m_94199_(50);             // anvil name cap
        this.eonName.m_94151_(this::eonOnNameChanged);
        this.eonName.m_94144_(eonOldName);
        this.m_142416_(this.eonName);
        this.m_264313_(this.eonName);          // initial focus
        this.eonName.m_94186_(false);          // not editable until something is in the left slot
        // Enables the field at once if the left slot is already filled when the screen opens.
        eonUpdateNameField();
    }

    @Override
    public void m_181908_() {
        super.m_181908_();
        if (this.eonName == null) return;
        ItemStack left = this.f_97732_.m_38853_(0).m_7993_();
        // Re-seed the box with the item's current name when the input slot changes.
        if (!ItemStack.m_41728_(left, this.eonLastInput)) {
            this.eonLastInput = left.m_41777_();
            this.eonName.m_94144_(left.m_41619_() ? "" : left.m_41786_().getString());
        }
        eonUpdateNameField();
    }

    private void eonUpdateNameField() {
        if (this.eonName != null) {
            this.eonName.m_94186_(this.f_97732_.m_38853_(0).m_6657_());
        }
    }

    /** Mirror each keystroke to the server (vanilla-anvil behaviour) for live cost & preview. */
    private void eonOnNameChanged(String text) {
        // With an empty left slot nothing is sent, so clearing the slot never sends a name to the
        // server.
        if (!this.f_97732_.m_38853_(0).m_6657_()) return;
        // Vanilla convention: sending the item's current name means "no rename".
        String send = text;
        if (!this.f_97732_.m_38853_(0).m_7993_().m_41788_()
                && text.equals(this.f_97732_.m_38853_(0).m_7993_().m_41786_().getString())) {
            send = "";
        }
        ModNetwork.CHANNEL.sendToServer(new VoidAnvilNamePacket(send));
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partialTick, int mx, int my) {
        super.m_7286_(g, partialTick, mx, my);

        // Name field panel, dimmed while the left slot is empty; the tabs are drawn last.
        int left = this.f_97735_ + 59;
        boolean hasItem = this.f_97732_.m_38853_(0).m_6657_();
        // The strip is read from just below the panel height in the texture: offset 0 with an item
        // present, 16 lower for the dimmed version.
        g.m_280218_(EON_ANVIL_TEX, left, this.f_97736_ + 20, 0,
                this.f_97727_ + (hasItem ? 0 : 16), 110, 16);

        // The rename tab is always drawn as the active one here; a grind click does not change the
        // highlight.
        VoidAnvilTabs.eonRender(g, this.f_97735_, this.f_97736_, false);
    }

    /** Draws the failure cross when an input is present but there is no result. */
    @Override
    protected void m_266390_(GuiGraphics g, int x, int y) {
        if (this.f_97732_.m_38853_(0).m_6657_() || this.f_97732_.m_38853_(1).m_6657_()) {
            // The result slot is looked up by the menu's index rather than a fixed number.
            Slot result = this.f_97732_.m_38853_(this.f_97732_.m_266562_());
            if (!result.m_6657_()) {
                // The cross is taken from the texture just right of the panel (u equals the panel
                // width) and is 28×21.
                g.m_280218_(EON_ANVIL_TEX, x + 99, y + 45, this.f_97726_, 0, 28, 21);
            }
        }
    }

    @Override
    protected void m_280003_(GuiGraphics g, int mouseX, int mouseY) {
        g.m_280614_(this.f_96547_, this.f_169604_, this.f_97730_, this.f_97731_, 0x404040, false);
        g.m_280614_(this.f_96547_, this.f_96539_, this.f_97728_, this.f_97729_, 0x404040, false);

        // Cost label, only shown when the cost is above zero.
        int cost = this.f_97732_.eonCost();
        if (cost > 0) {
            // Green when the result slot lets this player take the item, red otherwise.
            boolean can = this.f_97732_.m_38853_(this.f_97732_.m_266562_()).m_8010_(this.eonPlayer);
            int color = can ? 0x80FF20 : 0xFF6060;
            Component fmt = Component.m_237110_("container.repair.cost", cost);
            // Right-aligns the label. With panel width 176 and text width 50, x = 116, so the text
            // ends at 166 and the backdrop runs 114–168, leaving 2 px of padding each side.
            int x = this.f_97726_ - 8 - this.f_96547_.m_92852_(fmt) - 2;
            g.m_280509_(x - 2, 67, this.f_97726_ - 8, 79, 0x4F000000); // dark panel backdrop
            g.m_280614_(this.f_96547_, fmt, x, 69, color, false);
        }
    }

    /** Keys go to the name field first; Escape still closes the screen. */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256) return super.m_7933_(keyCode, scanCode, modifiers);
        return this.eonName.m_7933_(keyCode, scanCode, modifiers) || this.eonName.m_94204_()
                || super.m_7933_(keyCode, scanCode, modifiers);
    }

    /** Click a mode tab — see VoidAnvilTabs. Only the grind tab sends a network action. */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only the left button is checked against the tabs.
        if (button == 0) {
            int tab = VoidAnvilTabs.eonHit(this.f_97735_, this.f_97736_, mouseX, mouseY);
            if (tab >= 0) {
                // Only the grind tab acts; a click on any tab is consumed.
                if (tab == 1) eonClickTab(tab);
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    /** Sends the tab index to the server as a menu button click. */
    private void eonClickTab(int index) {
        // Without a client player no packet is sent and the click is silently dropped.
        if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
            this.f_96541_.f_91074_.f_108617_.m_104955_(
                    new ServerboundContainerButtonClickPacket(this.f_97732_.f_38840_, index));
        }
    }
}
