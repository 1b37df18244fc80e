/*
 * Draws two centred text lines above the hotbar after the rest of the GUI: the infection phase
 * and, when the requirement is finite, the current points over the required points. It reads both
 * values from ClientInfectionState on every frame. It returns without drawing when there is no
 * player, the GUI is hidden, the phase is negative or the HUD is disabled in EchoConfig.
 */
package com.weldelio.client.hud;

import com.weldelio.EchoConfig;
import com.weldelio.network.ClientInfectionState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * HUD 感染度显示叠层（客户端）。
 *
 * <p>在动作栏上方居中绘制当前感染阶段与感染度进度，
 * 增量 — 不替换 Minecraft HUD 的任何部分。</p>
 *
 * <p>在所有 Minecraft GUI 之后注册在 {@link RenderGuiEvent.Post} 上，
 * 使叠层出现在聊天、热栏、生命和其他 HUD 元素之上。</p>
 *
 * <p>仅当玩家的 Echo of Nothingness 感染阶段 {@code >= 0} 时才可见。</p>
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class InfectionHudOverlay {
    private InfectionHudOverlay() {}

    /** 通用 HUD 名称的配色。 */
    private static final int COLOR_LABEL = 0xB060FF;
    /** 感染值的强调色（紫色）。 */
    private static final int COLOR_VALUE = 0x9B30FF;

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        if (mc.f_91066_.f_92062_) return; // 游戏隐藏时不绘制HUD

        int phase = ClientInfectionState.getPhase();
        if (phase < 0) return; // 尚未感染

        if (!EchoConfig.HUD_ENABLED.get()) return; // 通过配置可选退出

        GuiGraphics g = event.getGuiGraphics();
        int w = event.getWindow().m_85445_();
        int h = event.getWindow().m_85446_();

        // x is the screen centre plus the configured offset. With a scaled height of 240 and zero
        // offsets, y = 240 - 43 = 197, and the value line sits 10 pixels higher at 187.
        int x = w / 2 + EchoConfig.HUD_OFFSET_X.get();
        // 锚定在热栏上方（动作栏上方约 32px）。
        int y = h - 32 - 11 + EchoConfig.HUD_OFFSET_Y.get();

        // 第1行：阶段标签（居中）
        String phaseLabel = "世界污染 · 阶段 " + phase;
        g.m_280653_(mc.f_91062_, Component.m_237113_(phaseLabel), x, y, COLOR_LABEL);

        // 第2行：数值（居中，在标签上方）
        float points = ClientInfectionState.getPoints();
        float required = ClientInfectionState.getRequired();
        // The value line is drawn only for a requirement that is positive and below
        // Float.MAX_VALUE; otherwise only the phase label shows.
        if (required > 0 && required < Float.MAX_VALUE) {
            // %.0f rounds both numbers to whole values, so 12.6 and 40 show as 13 / 40.
            String val = String.format("%.0f / %.0f", points, required);
            g.m_280653_(mc.f_91062_, Component.m_237113_(val), x, y - 10, COLOR_VALUE);
        }
    }
}
