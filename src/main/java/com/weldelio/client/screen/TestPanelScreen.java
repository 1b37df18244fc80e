/*
 * Builds a centered 220x150 test panel whose sky controls are always added and whose cheat
 * controls are added only when canUseCheats passes: a points field and a phase field, counter and
 * forced-infection toggles, and a structure button. The sky buttons read and write InfectedSky
 * directly. The cheat buttons turn clicks into command strings that send dispatches through the
 * local player. When cheats are off, both field references are null, and the render path relies on
 * drawFieldBox skipping null so the groove frames disappear along with their fields.
 */
package com.weldelio.client.screen;

import com.weldelio.client.sky.InfectedSky;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** 虚无之册 · 测试面板。
 *  功能：天空感染开关/优先级预设、虚空点数、阶段、反击模式、
 *  强制感染开关、生成虚空管木结构。
 *  作弊类控件仅在创造模式下显示；天空设置永远可用。
 *  界面风格统一（共用 eon_panel 背景 + 命令框 + 凹槽输入框）。 */
public class TestPanelScreen extends Screen {

    public static final String EONM339 = "EONM339PANEL";

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("echo_of_nothingness", "textures/gui/eon_panel.png");
    private static final int PANEL_W = 220;
    private static final int PANEL_H = 150;

    private static final int FIELD_W = 90;
    private static final int BUTTON_W = 100;
    /**
     * Two half-width buttons plus a 4px gap exactly fill the 200px between the 10px side margins:
     * 10 + 98 + 4 + 98 = 210, leaving 10px on the right.
     */
    private static final int HALF_W = (PANEL_W - 20 - 4) / 2;   // 98
    // 行布局：每行 20px，间隔 22px
    private static final int ROW_SKY_Y   = 24;
    private static final int ROW1_Y      = 46;
    private static final int ROW2_Y      = 68;
    private static final int WIDE1_Y     = 90;
    private static final int WIDE2_Y     = 112;

    /**
     * InfectedSky.priority() is used directly as an index into this array, so it must stay within
     * 0 to 2 or the label lookup throws.
     */
    private static final String[] PRIORITY_NAMES = {"低", "中", "高"};

    private EditBox pointsBox;
    private EditBox phaseBox;

    /**
     * Both toggles keep their state only in this screen instance and are never read back, so each
     * new screen starts with both off.
     */
    private boolean counterOn = false;
    private boolean forceInfectionOn = false;

    private int left;
    private int top;

    public TestPanelScreen() {
        super(Component.m_237113_("虚无之册 · 测试面板"));
    }

    /** 是否处于作弊模式（创造模式）。生存下隐藏作弊类控件。 */
    private static boolean canUseCheats() {
        // Returns false when there is no local player, so cheat controls are hidden in that case.
        Minecraft mc = Minecraft.m_91087_();
        return mc.f_91074_ != null && mc.f_91074_.m_7500_();
    }

    @Override
    protected void m_7856_() {
        // Centers the panel; for example, a width of 427 gives left = (427 - 220) / 2 = 103.
        this.left = (this.f_96543_ - PANEL_W) / 2;
        this.top = (this.f_96544_ - PANEL_H) / 2;

        // 天空设置永远可见：启用开关 + 优先级预设（独占一行）
        this.m_142416_(new EonPanelButton(
                this.left + 10, this.top + ROW_SKY_Y, HALF_W, 20,
                Component.m_237113_("感染天空：" + (InfectedSky.skyEnabled() ? "开" : "关")),
                b -> {
                    // The current state is read from InfectedSky on each click, so the label
                    // follows the real setting rather than a cached copy.
                    boolean next = !InfectedSky.skyEnabled();
                    InfectedSky.setSkyEnabled(next);
                    b.m_93666_(Component.m_237113_("感染天空：" + (next ? "开" : "关")));
                }));

        this.m_142416_(new EonPanelButton(
                this.left + 10 + HALF_W + 4, this.top + ROW_SKY_Y, HALF_W, 20,
                Component.m_237113_("天空优先级：" + PRIORITY_NAMES[InfectedSky.priority()]),
                b -> {
                    // Cycles low, medium, high and back; for example, 2 becomes (2 + 1) % 3 = 0.
                    int next = (InfectedSky.priority() + 1) % PRIORITY_NAMES.length;
                    InfectedSky.setPriority(next);
                    b.m_93666_(Component.m_237113_("天空优先级：" + PRIORITY_NAMES[next]));
                }));

        // 作弊类控件：非作弊模式下不显示任何对应控件
        if (canUseCheats()) {
            // 虚空点数行与阶段行
            this.pointsBox = createField(this.left + 10, this.top + ROW1_Y, FIELD_W, "100");
            // Defaults are 100 points and phase 2, shown as editable text.
            this.phaseBox = createField(this.left + 10, this.top + ROW2_Y, FIELD_W, "2");

            // The field text is read and sanitised at click time, so typing "abc" sends
            // "eon_vution addpoints 0".
            this.m_142416_(new EonPanelButton(
                    this.left + 10 + FIELD_W + 4, this.top + ROW1_Y, BUTTON_W, 20,
                    Component.m_237113_("给予虚空点数"),
                    b -> send("eon_vution addpoints " + safe(pointsBox.m_94155_()))));

            this.m_142416_(new EonPanelButton(
                    this.left + 10 + FIELD_W + 4, this.top + ROW2_Y, BUTTON_W, 20,
                    Component.m_237113_("调整阶段 (0~10)"),
                    b -> send("eon_vution setphase " + safe(phaseBox.m_94155_()))));

            // 反击模式开关
            this.m_142416_(new EonPanelButton(
                    this.left + 10, this.top + WIDE1_Y, HALF_W, 20,
                    Component.m_237113_("反击模式：关"),
                    b -> {
                        // The flag flips first, so the new label and the sent command both reflect
                        // the new state.
                        this.counterOn = !this.counterOn;
                        b.m_93666_(Component.m_237113_("反击模式：" + (this.counterOn ? "开" : "关")));
                        send("eon_vution counterMode " + (this.counterOn ? "true" : "false"));
                    }));

            // 强制感染开关
            this.m_142416_(new EonPanelButton(
                    this.left + 10 + HALF_W + 4, this.top + WIDE1_Y, HALF_W, 20,
                    Component.m_237113_("强制感染：关"),
                    b -> {
                        this.forceInfectionOn = !this.forceInfectionOn;
                        b.m_93666_(Component.m_237113_("强制感染：" + (this.forceInfectionOn ? "开" : "关")));
                        send("eon_vution voidInfectionForce " + (this.forceInfectionOn ? "true" : "false"));
                    }));

            // 生成虚空管木结构
            this.m_142416_(new EonPanelButton(
                    this.left + 10, this.top + WIDE2_Y, PANEL_W - 20, 20,
                    Component.m_237113_("生成结构：虚空管木"),
                    b -> send("eon_structure voidconduitree")));
        } else {
            // The nulls are required because render and drawFieldBox test these fields to decide
            // whether to draw the groove frames.
            this.pointsBox = null;
            this.phaseBox = null;
        }
    }

    private EditBox createField(int x, int y, int width, String initial) {
        // The 18px height plus the 2px frame that drawFieldBox adds on each side gives a 22px
        // groove.
        EditBox box = new EditBox(this.f_96547_, x, y, width, 18, Component.m_237119_());
        box.m_94144_(initial);
        box.m_94182_(false);
        box.m_94202_(0xFFB79BDB);
        box.m_94205_(0xFF7A5C9E);
        // Registering the box makes the screen render it and route input to it.
        this.m_142416_(box);
        return box;
    }

    /** 解析为非负整数，无法解析时返回 "0"。 */
    private static String safe(String s) {
        // Trims, parses and clamps at zero: " -5 " gives "0", "42" gives "42", and overflowing,
        // non-numeric or null text is caught and gives "0".
        try {
            return Integer.toString(Math.max(0, Integer.parseInt(s.trim())));
        } catch (Throwable ignored) {
            return "0";
        }
    }

    private void send(String cmd) {
        // With no local player the command is silently dropped.
        if (Minecraft.m_91087_().f_91074_ != null) {
            Minecraft.m_91087_().f_91074_.f_108617_.m_246623_(cmd);
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Draw order matters: the background, then the panel texture, then the groove frames, then
        // the widgets via super so the fields sit on their frames, then the text on top.
        this.m_280273_(g);
        g.m_280218_(TEXTURE, this.left, this.top, 0, 0, PANEL_W, PANEL_H);

        // 凹槽框：输入框外凸 2px
        drawFieldBox(g, this.pointsBox);
        drawFieldBox(g, this.phaseBox);

        super.m_88315_(g, mouseX, mouseY, partialTick);

        // 标题
        g.m_280653_(this.f_96547_, this.f_96539_, this.left + PANEL_W / 2, this.top + 5, 0xFFB79BDB);
        // 底部提示
        g.m_280653_(this.f_96547_,
                Component.m_237113_(canUseCheats() ? "创造模式 + Shift 右键打开" : "天空盒设置 · Shift 右键打开"),
                this.left + PANEL_W / 2, this.top + PANEL_H - 13, 0xFF6E4A92);
    }

    /** 输入框凹槽底框。 */
    private void drawFieldBox(GuiGraphics g, EditBox box) {
        // This is null whenever cheats were unavailable when the widgets were added.
        if (box == null) return;
        // The frame grows 2px on every side; a field at x=113 with width 90 gives a frame from 111
        // spanning 94px.
        int x = box.m_252754_() - 2, y = box.m_252907_() - 2;
        int w = box.m_5711_() + 4, h = box.m_93694_() + 4;
        g.m_280509_(x, y, x + w, y + h, 0xFF0A0712);
        // Lighter top and left edges with darker bottom and right edges give the inset look.
        g.m_280509_(x, y, x + w, y + 1, 0xFF3A2A52);
        g.m_280509_(x, y, x + 1, y + h, 0xFF3A2A52);
        g.m_280509_(x, y + h - 1, x + w, y + h, 0xFF1E162C);
        g.m_280509_(x + w - 1, y, x + w, y + h, 0xFF1E162C);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /** 统一风格的命令框：暗紫底 + 紫边框 + 淡紫文字。 */
    private static final class EonPanelButton extends Button {
        private static final int EDGE = 0xFF7A3FB8;     // 按钮悬停边框（紫）
        private static final int EDGE_DIM = 0xFF3A2A52; // 按钮非悬停边框（暗紫）

        private EonPanelButton(int x, int y, int width, int height, Component message, OnPress onPress) {
            super(x, y, width, height, message, onPress, f_252438_);
        }

        @Override
        protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            // hot selects the brighter fill, border and text colours.
            boolean hot = this.m_198029_();
            int x = this.m_252754_(), y = this.m_252907_();
            // Fills the whole rectangle first, then draws four 1px border strips over its edges.
            g.m_280509_(x, y, x + this.f_93618_, y + this.f_93619_, hot ? 0xF02A1B3D : 0xF0120D1E);
            int edge = hot ? EDGE : EDGE_DIM;
            g.m_280509_(x, y, x + this.f_93618_, y + 1, edge);
            g.m_280509_(x, y + this.f_93619_ - 1, x + this.f_93618_, y + this.f_93619_, edge);
            g.m_280509_(x, y, x + 1, y + this.f_93619_, edge);
            g.m_280509_(x + this.f_93618_ - 1, y, x + this.f_93618_, y + this.f_93619_, edge);
            // The text is centered horizontally, and for a 20px-high button it starts (20 - 8) / 2
            // = 6px down.
            g.m_280653_(Minecraft.m_91087_().f_91062_, this.m_6035_(),
                    x + this.f_93618_ / 2, y + (this.f_93619_ - 8) / 2, hot ? 0xFFE0C6FF : 0xFFB79BDB);
        }
    }
}
