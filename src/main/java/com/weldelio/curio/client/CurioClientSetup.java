/*
 * Client setup on the mod bus. It registers the open-curio key mapping, which defaults to B, so it
 * appears in the controls and can be rebound. It also binds the curio menu type to CurioScreen, so
 * the client builds that screen when the server opens the menu.
 */
package com.weldelio.curio.client;

import com.weldelio.curio.CurioSetup;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import org.lwjgl.glfw.GLFW;

/**
 * 奇遺書客戶端承:MenuScreens 之系、快鍵 {@code B} 之系。
 * 按鈕與快鍵之事於 {@link CurioClientEvents} 察之。
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness",
        bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class CurioClientSetup {

    private CurioClientSetup() {}

    /**
     * These translation keys give the binding its name and its category in the controls list.
     */
    public static final KeyMapping OPEN_CURIO = new KeyMapping(
            "key.echo_of_nothingness.open_curio",
            GLFW.GLFW_KEY_B,
            "key.categories.echo_of_nothingness");

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // Queued work runs on the main thread after registration, so CURIO_MENU.get() is already
        // bound.
        event.enqueueWork(() -> MenuScreens.m_96206_(
                CurioSetup.CURIO_MENU.get(),
                CurioScreen::new));
    }

    @SubscribeEvent
    public static void onRegisterKeys(RegisterKeyMappingsEvent event) {
        event.register(OPEN_CURIO);
    }
}
