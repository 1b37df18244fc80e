/*
 * Client-to-server message carrying a name of at most 64 characters, applied on the main thread to
 * the sender's void anvil menu, if one is open.
 */
package com.weldelio.network;

import com.weldelio.menu.VoidAnvilMenu;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.network.NetworkEvent;

public record VoidAnvilNamePacket(String name) {

    public static void encode(VoidAnvilNamePacket msg, FriendlyByteBuf buf) {
        // The 64 limit appears in both encode and decode, so the two values must stay equal.
        buf.m_130072_(msg.name(), 64);
    }

    public static VoidAnvilNamePacket decode(FriendlyByteBuf buf) {
        return new VoidAnvilNamePacket(buf.m_130136_(64));
    }

    public static void handle(VoidAnvilNamePacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            Player player = ctx.getSender();
            if (player == null) return;
            AbstractContainerMenu menu = player.f_36096_;
            // If the sender's menu is of any other type, the name is ignored.
            if (menu instanceof VoidAnvilMenu anvilMenu) {
                anvilMenu.eonSetItemName(msg.name());
            }
        });
        ctx.setPacketHandled(true);
    }
}
