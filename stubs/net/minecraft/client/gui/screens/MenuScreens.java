// Stand-in for Minecraft's net.minecraft.client.gui.screens.MenuScreens.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import java.util.HashMap;
import java.util.Map;

public class MenuScreens {
    public static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    public static <M extends AbstractContainerMenu, U extends Screen & MenuAccess<M>> void m_96206_(MenuType<? extends M> type, ScreenConstructor<M, U> factory) {
        SCREENS.put(type, factory);
    }
    /** Host hook, the client's side of a menu the server opened: the type builds the client's menu from the server's
     *  data, it becomes the client player's open menu, and the registered screen shows it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void open(MenuType<?> type, int id, Component title, FriendlyByteBuf data) {
        ScreenConstructor c = SCREENS.get(type);
        Inventory inventory = Minecraft.m_91087_().f_91074_.m_150109_();
        if (c == null) return;
        AbstractContainerMenu menu = type.create(id, inventory, data);
        Minecraft.m_91087_().f_91074_.f_36096_ = menu;
        Minecraft.m_91087_().m_91152_(c.m_96214_(menu, inventory, title));
    }

    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen & MenuAccess<T>> {
        U m_96214_(T menu, Inventory inventory, Component title);
    }
}
