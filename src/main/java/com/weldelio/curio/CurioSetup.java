/*
 * Registers the curio menu type and connects the curio capability, menus and items to the mod
 * event bus. The mod must call init with that bus. init sets up the capability, attaches the menu
 * and item registers to the bus, and adds a listener. That listener registers ICurioInventory as a
 * capability type when the capability registration event fires.
 */
package com.weldelio.curio;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/**
 * 奇遺 · 總初始化。
 *
 * <p>登奇遺之介面、物事與能力於模組匯流排。</p>
 */
public final class CurioSetup {

    private CurioSetup() {}

    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.f_256798_, "echo_of_nothingness");

    /**
     * IForgeMenuType passes the client-side factory the extra data buffer sent when the menu
     * opens, so CurioMenu receives that buffer.
     */
    public static final RegistryObject<MenuType<CurioMenu>> CURIO_MENU =
            MENUS.register("curio_menu",
                    () -> IForgeMenuType.create((windowId, inventory, data) -> new CurioMenu(windowId, inventory, data)));

    /**
     * 登奇遺於模組匯流排。
     *
     * @param modBus 模組匯流。
     */
    public static void init(IEventBus modBus) {
        CurioCapability.init();
        // Until MENUS is attached to the bus, CURIO_MENU stays unbound and calling get() on it
        // fails.
        MENUS.register(modBus);
        CurioItems.register(modBus);
        modBus.addListener(CurioSetup::onRegisterCapabilities);
    }

    /**
     * 註冊 {@link ICurioInventory} 之能力。
     *
     * @param event 能力註冊。
     */
    private static void onRegisterCapabilities(RegisterCapabilitiesEvent event) {
        event.register(ICurioInventory.class);
    }
}
