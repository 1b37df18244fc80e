/*
 * Client-only handlers offer two ways to open the curio menu. One is a button added to each
 * inventory screen after it initialises, and the other is the open-curio key mapping. Both call
 * CurioButton.openCurio.
 */
package com.weldelio.curio.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 奇遺書入:
 * <ul>
 *   <li>物品欄介面上之按鈕點開之</li>
 *   <li>開書快鍵(預設 B)開之</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", value = Dist.CLIENT)
public final class CurioClientEvents {

    private CurioClientEvents() {}

    /** 每開物品欄介面後,設一開奇遺書之按鈕。 */
    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        if (event.getScreen() instanceof InventoryScreen inv) {
            // The button is placed relative to the screen's left and top edges, so it moves with
            // the screen. For example, a guiLeft of 100 gives x = 163.
            int x = inv.getGuiLeft() + 63;
            int y = inv.getGuiTop() + 6;
            event.addListener(new CurioButton(x, y, btn -> CurioButton.openCurio()));
        }
    }

    /** 開書快鍵 — 物品欄介面中、遊戲中皆可發。 */
    @SubscribeEvent
    public static void onKey(InputEvent.Key event) {
        // GLFW reports a press as action 1. Releases and held-key repeats are ignored, so holding
        // the key does not send repeated requests.
        if (event.getAction() != 1) return; // 非按下之時
        // The check uses the mapping's current binding, so it still works after the key is
        // rebound.
        if (!CurioClientSetup.OPEN_CURIO.m_90832_(event.getKey(), event.getScanCode())) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        // 僅於遊戲中與物品欄介面可開, 他屏不攔。
        if (mc.f_91080_ != null && !(mc.f_91080_ instanceof InventoryScreen)) return;
        CurioButton.openCurio();
    }
}
