/*
 * Binds client renderers for the anvil's block entity, its falling-anvil entity and its shockwave
 * entity, plus screens for its two menu types. Renderers are registered during the renderer event.
 * Screens are bound during client setup through enqueueWork, which defers the binding to a queued
 * task instead of running it in the event handler body.
 */
package com.weldelio.client;

import com.weldelio.client.renderer.VoidAnvilBlockRenderer;
import com.weldelio.client.renderer.VoidAnvilFallingRenderer;
import com.weldelio.client.renderer.VoidAnvilRingRenderer;
import com.weldelio.registry.VoidAnvilContent;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Клиентская сторона Пустотной наковальни.
 *
 * Регистрирует рендереры блока, летящей наковальни и ударной волны,
 * а также экраны меню наковальни и шлифовки.
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class VoidAnvilClient {
    private VoidAnvilClient() {}

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each type is fetched and null-checked first, so an unavailable type is simply left
        // without a renderer.
        if (VoidAnvilContent.beType() != null)
            event.registerBlockEntityRenderer(VoidAnvilContent.beType(), VoidAnvilBlockRenderer::new);
        if (VoidAnvilContent.fallingType() != null)
            event.registerEntityRenderer(VoidAnvilContent.fallingType(), VoidAnvilFallingRenderer::new);
        if (VoidAnvilContent.shockwaveType() != null)
            event.registerEntityRenderer(VoidAnvilContent.shockwaveType(), VoidAnvilRingRenderer::new);
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        event.enqueueWork(() -> {
            // Menu types get the same null guard: if one is null, no screen is bound for it.
            if (VoidAnvilContent.menuType() != null)
                MenuScreens.m_96206_(VoidAnvilContent.menuType(), VoidAnvilScreen::new);
            if (VoidAnvilContent.grindMenuType() != null)
                MenuScreens.m_96206_(VoidAnvilContent.grindMenuType(), VoidGrindScreen::new);
        });
    }
}
