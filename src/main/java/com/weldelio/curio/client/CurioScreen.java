/*
 * Client screen for CurioMenu: a 176×204 panel with a live player preview on the left, a
 * scrollable column of curio rows on the right, and fixed inventory and hotbar rows below. The
 * only state is scroll. The scroll handler changes it, and every frame the render calls
 * ensureSlots, which rebuilds the menu's slot objects at y = LIST_Y + group * ROW_H - scroll. Slot
 * boxes, group labels and slot visibility all use that same formula, so any change to row geometry
 * must be made in all of them. Item tooltips are drawn by hand after the normal render, and the
 * inherited tooltip path is left empty.
 */
package com.weldelio.curio.client;

import com.weldelio.curio.CurioMenu;
import com.weldelio.curio.CurioSlot;
import com.weldelio.curio.CurioSlotLayout;
import com.weldelio.curio.CurioSlotType;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;

/**
 * <h3>饰品栏 Screen</h3>
 *
 * <ul>
 *   <li>176×204，右侧竖向可滚动列表，每组一行，行高 {@value #ROW_H}px。</li>
 *   <li>左侧：玩家 3D 预览（同原版 InventoryScreen）。</li>
 *   <li>底部：标准 9×3 背包 + 9 hotbar。</li>
 * </ul>
 *
 * <p>槽位坐标由本 Screen 按滚动量重建（{@link #ensureSlots()}）。</p>
 */
public class CurioScreen extends AbstractContainerScreen<CurioMenu> {

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("echo_of_nothingness", "textures/gui/curio_panel.png");

    private static final int PANEL_W = 176, PANEL_H = 204;

    /** 预览人物中心（面板左侧）。 */
    private static final int PREVIEW_CX = 33, PREVIEW_CY = 110;
    /**
     * PREVIEW_HEAD_PX is subtracted from the preview centre when the gaze is worked out, so the
     * model looks toward the pointer from a point 56 px above its centre.
     */
    private static final int PREVIEW_HEAD_PX = 56, PREVIEW_SCALE = 34;

    /** 竖向列表 viewport（panel 坐标）。 */
    private static final int LIST_X = 64;
    private static final int LIST_Y = 16;
    private static final int LIST_W = 104;
    /**
     * LIST_H sets both the visible height and MAX_SCROLL. If ORDER held eight groups, CONTENT_H
     * would be 160 and scrolling would stop at 60. With five or fewer groups MAX_SCROLL is 0, so
     * scrolling and the scrollbar do nothing.
     */
    private static final int LIST_H = 100;

    /** 部位名标签列宽。 */
    private static final int LABEL_W = 24;
    /** 槽位列起始 x（panel 坐标）。 */
    private static final int SLOT_X0 = 88;
    /** 滚动条 x（面板坐标）。 */
    private static final int SCROLLBAR_X = 170;
    private static final int SCROLLBAR_W = 3;

    /** 每组行高。 */
    private static final int ROW_H = 20;
    /** 内容总高度。 */
    private static final int CONTENT_H = CurioSlotLayout.ORDER.length * ROW_H;
    /** 最大滚动量。 */
    private static final int MAX_SCROLL = Math.max(0, CONTENT_H - LIST_H);

    /** 背包 9×3 起点（panel 坐标）。 */
    private static final int INV_X = 7, INV_Y = 122;
    /** hotbar 起点（panel 坐标）。 */
    private static final int HOTBAR_Y = 176;

    /**
     * scroll starts at 0 and changes only in steps of ROW_H, clamped to 0..MAX_SCROLL. Because
     * MAX_SCROLL is 20n - 100, scroll always stays a multiple of 20.
     */
    private int scroll = 0;

    public CurioScreen(CurioMenu menu, Inventory playerInv, Component title) {
        super(menu, playerInv, title);
        this.f_97726_ = PANEL_W;
        this.f_97727_ = PANEL_H;
        // 把背包标题移出可视范围。
        this.f_97731_ = 10000;
    }

    /**
     * 按当前 {@link #scroll} 重建菜单槽位：饰品槽按组逐行排布并设置可见性，
     * 背包/hotbar 槽位位置固定。首个饰品槽已处于当前位置时跳过。
     */
    private void ensureSlots() {
        // The rebuild runs only when the menu holds exactly TOTAL_SLOTS slots, because the loops
        // below read the old list at fixed positions up to CURIO_SLOTS + 35.
        if (f_97732_.f_38839_.size() != CurioMenu.TOTAL_SLOTS) return;
        // The early exit compares only the first curio slot's y with group 0's row. At scroll 40
        // that row is at 16 - 40 = -24, so a first slot already at -24 means nothing has moved.
        if (f_97732_.f_38839_.get(0) instanceof CurioSlot cs && cs.f_40221_ == LIST_Y - scroll) return; // 已是当前位置，无需更新

        // The old list is copied before it is cleared, so the new slots can still take their
        // f_40218_ and m_150661_() from it.
        List<Slot> old = new ArrayList<>(f_97732_.f_38839_);
        List<Slot> rebuilt = new ArrayList<>(old.size());

        // 饰品槽：逐组成行，行超出 viewport 时隐藏
        int idx = 0;
        for (int g = 0; g < CurioSlotLayout.ORDER.length; g++) {
            CurioSlotType type = CurioSlotLayout.ORDER[g];
            // Example: at scroll 20, group 3 lands at 16 + 60 - 20 = 56.
            int rowY = LIST_Y + g * ROW_H - scroll;
            // A group shows only when its whole 18 px row fits between y 16 and 116. At scroll 0,
            // rows 0–4 start at 16, 36, 56, 76 and 96 and are shown, while row 5 at 116 is hidden.
            boolean groupVisible = rowY >= LIST_Y && rowY + 18 <= LIST_Y + LIST_H;
            for (int i = 0; i < type.count(); i++) {
                Slot source = old.get(idx);
                // Slot i of a row sits in column i, 18 px apart from x 88. It reuses the old
                // slot's f_40218_ and gets the running index idx.
                CurioSlot slot = new CurioSlot(source.f_40218_, idx, type, i, SLOT_X0 + i * 18, rowY);
                slot.f_40219_ = idx;
                slot.setVisible(groupVisible);
                rebuilt.add(slot);
                idx++;
            }
        }
        // 背包 9×3
        for (int i = 0; i < 27; i++) {
            Slot source = old.get(CurioMenu.CURIO_SLOTS + i);
            // Inventory slot i goes to column i % 9 and row i / 9; for example, i = 13 lands at
            // (79, 140).
            Slot slot = new Slot(source.f_40218_, source.m_150661_(), INV_X + i % 9 * 18, INV_Y + i / 9 * 18);
            slot.f_40219_ = CurioMenu.CURIO_SLOTS + i;
            rebuilt.add(slot);
        }
        // hotbar
        for (int i = 0; i < 9; i++) {
            Slot source = old.get(CurioMenu.CURIO_SLOTS + 27 + i);
            Slot slot = new Slot(source.f_40218_, source.m_150661_(), INV_X + i * 18, HOTBAR_Y);
            slot.f_40219_ = CurioMenu.CURIO_SLOTS + 27 + i;
            rebuilt.add(slot);
        }
        // The list is emptied and refilled in place rather than replaced, so the menu keeps the
        // same list object.
        f_97732_.f_38839_.clear();
        f_97732_.f_38839_.addAll(rebuilt);
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        double lx = mx - f_97735_, ly = my - f_97736_;
        if (lx >= LIST_X && lx <= LIST_X + LIST_W && ly >= LIST_Y && ly <= LIST_Y + LIST_H) {
            // One notch moves one ROW_H row, and positive delta scrolls up. From scroll 20, delta
            // 1 gives 0, and delta -1 gives 40 capped at MAX_SCROLL.
            int step = (int) Math.round(delta);
            if (step != 0) {
                scroll = Mth.m_14045_(scroll - step * ROW_H, 0, MAX_SCROLL);
                ensureSlots();
            }
            // Inside the viewport the handler returns true even when delta rounds to 0, so the
            // event never reaches the parent handler there.
            return true;
        }
        return super.m_6050_(mx, my, delta);
    }

    /** Shift+右键快速移动槽位物品。 */
    @Override
    protected void m_6597_(Slot slot, int slotId, int button, ClickType type) {
        // When Screen.m_96638_() is true, a button-1 click on a slot whose m_6657_() holds is
        // re-sent as button 0 with ClickType.QUICK_MOVE. Every other click passes through
        // unchanged.
        if (button == 1 && Screen.m_96638_()
                && slot != null && slot.m_6657_()) {
            super.m_6597_(slot, slotId, 0, ClickType.QUICK_MOVE);
            return;
        }
        super.m_6597_(slot, slotId, button, type);
    }

    /** 部位名 / 槽位框是否在可视区内（off-viewport 时隐藏）。 */
    private boolean isGroupVisible(int g) {
        // Uses the same row formula and fit test as ensureSlots, so a label hides exactly when its
        // slots do.
        int y = LIST_Y + g * ROW_H - scroll;
        return y >= LIST_Y && y + 18 <= LIST_Y + LIST_H;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        ensureSlots();   // 在背景与槽渲染前同步槽位位置
        this.m_280273_(g);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        // The hand-made tooltip is drawn only when f_97732_.m_142621_() passes m_41619_(), and
        // only for a hovered slot whose m_6657_() holds.
        if (f_97732_.m_142621_().m_41619_()) {
            // 手动查找悬停槽并渲染物品 tooltip。
            Slot hovered = findHoveredSlot(mouseX, mouseY);
            if (hovered != null && hovered.m_6657_()) {
                g.m_280153_(this.f_96547_, hovered.m_7993_(), mouseX, mouseY);
            }
        }
    }

    /** 逐槽命中测试，找出当前悬停的激活槽。 */
    private Slot findHoveredSlot(int mouseX, int mouseY) {
        // Slots are tested in list order, and the first one passing m_6659_() whose 16×16 area
        // holds the pointer wins. Null means no slot matched.
        for (Slot s : f_97732_.f_38839_) {
            if (!s.m_6659_()) continue;
            if (m_6774_(s.f_40220_, s.f_40221_, 16, 16, mouseX, mouseY)) return s;
        }
        return null;
    }

    /** 默认 tooltip 留空，由 {@link #m_88315_} 手动渲染。 */
    @Override
    protected void m_280072_(GuiGraphics g, int mouseX, int mouseY) {
        // intentionally empty
    }

    /** 绘制面板背景、玩家预览、槽框与滚动条。 */
    @Override
    protected void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        // 1) 整个 panel 背景
        g.m_280218_(TEXTURE, f_97735_, f_97736_, 0, 0, PANEL_W, PANEL_H);

        // 2) 3D 玩家预览
        if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
            // cx and cy are screen coordinates. The gaze offsets are measured from them, with the
            // vertical offset taken from 56 px higher.
            int cx = f_97735_ + PREVIEW_CX, cy = f_97736_ + PREVIEW_CY;
            InventoryScreen.m_274545_(g, cx, cy, PREVIEW_SCALE,
                    cx - mouseX, cy - PREVIEW_HEAD_PX - mouseY,
                    this.f_96541_.f_91074_);
        }

        // 3) 饰品槽框（off-viewport 跳过）
        for (Slot s : f_97732_.f_38839_) {
            // Only CurioSlot instances marked visible get a box, so rows scrolled out of view
            // leave the list area bare.
            if (s instanceof CurioSlot cs && cs.isVisible()) drawSlotBox(g, s, mouseX, mouseY);
        }
        // 4) 背包/hotbar 槽框
        for (int i = CurioMenu.CURIO_SLOTS; i < CurioMenu.TOTAL_SLOTS; i++) {
            // Inventory and hotbar boxes are always drawn, read by position from CURIO_SLOTS up to
            // TOTAL_SLOTS - 1.
            drawSlotBox(g, f_97732_.f_38839_.get(i), mouseX, mouseY);
        }
        // 5) 滚动条（仅当有滚动空间）
        renderScrollbar(g);
    }

    /** 在 atlas 上画单个 18×18 槽框；hover 时叠加高亮框。 */
    private void drawSlotBox(GuiGraphics g, Slot s, int mouseX, int mouseY) {
        // uv=(176, 0)：默认 18×18 槽框
        g.m_280218_(TEXTURE, f_97735_ + s.f_40220_, f_97736_ + s.f_40221_, 176, 0, 18, 18);
        // uv=(194, 0)：悬停高亮框
        if (m_6774_(s.f_40220_, s.f_40221_, 16, 16, mouseX, mouseY)) {
            // The highlight uses the same 16×16 test as findHoveredSlot, so the lit box belongs to
            // the slot whose tooltip shows.
            g.m_280218_(TEXTURE, f_97735_ + s.f_40220_, f_97736_ + s.f_40221_, 194, 0, 18, 18);
        }
    }

    /** 绘制滚动条（列表可滚时），直接 fill 暗槽 + 高亮 thumb。 */
    private void renderScrollbar(GuiGraphics g) {
        // When MAX_SCROLL is 0 nothing is drawn, which also keeps the division further down away
        // from zero.
        if (MAX_SCROLL <= 0) return;
        int trackX = f_97735_ + SCROLLBAR_X, trackY = f_97736_ + LIST_Y;
        g.m_280509_(trackX, trackY, trackX + SCROLLBAR_W, trackY + LIST_H, 0x55120C1C);
        // Thumb height is the visible share of the content, but at least 14 px. With CONTENT_H 160
        // it is 100 * 100 / 160 = 62.
        int thumbH = Math.max(14, LIST_H * LIST_H / CONTENT_H);
        // The thumb moves linearly along the remaining track. At scroll 40 of 60 with a 62 px
        // thumb, it sits (100 - 62) * 40 / 60 = 25 px down.
        int thumbY = trackY + (LIST_H - thumbH) * scroll / MAX_SCROLL;
        g.m_280509_(trackX, thumbY, trackX + SCROLLBAR_W, thumbY + thumbH, 0xFF6E3F9E);
        // A 1 px strip on the thumb's left edge is painted over it in a second colour.
        g.m_280509_(trackX, thumbY, trackX + 1, thumbY + thumbH, 0xFF9C63D8);
    }

    /** 绘制标题与各组部位名（缩放 0.75，随可视区隐藏）。 */
    @Override
    protected void m_280003_(GuiGraphics g, int mouseX, int mouseY) {
        g.m_280614_(this.f_96547_, this.f_96539_, 8, 4, 0xFFB79BDB, false);
        for (int group = 0; group < CurioSlotLayout.ORDER.length; group++) {
            if (!isGroupVisible(group)) continue;   // 标签随槽一同按 viewport 隐藏，避免越界
            CurioSlotType type = CurioSlotLayout.ORDER[group];
            // rowY repeats the slot formula, and the label is offset 5 px below the row top, at x
            // LIST_X, before the 0.75 scale.
            int rowY = LIST_Y + group * ROW_H - scroll;
            var pose = g.m_280168_();
            // The translate and scale are applied between m_85836_ and m_85849_ for each group
            // separately.
            pose.m_85836_();
            pose.m_252880_(LIST_X, rowY + 5, 0);
            pose.m_85841_(0.75f, 0.75f, 1f);
            g.m_280614_(this.f_96547_, Component.m_237115_(type.translationKey()),
                    0, 0, 0xFF8C6FB8, false);
            pose.m_85849_();
        }
    }

}
