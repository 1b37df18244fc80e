/*
 * A client-to-server request with no payload that asks the server to open the curio menu for the
 * player who sent it. decode always returns the shared INSTANCE, since there is nothing to read.
 */
package com.weldelio.curio;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * 客戶端 → 伺服器:請入奇遺書。無荷。
 */
public final class OpenCurioMenuPacket {

    public static final OpenCurioMenuPacket INSTANCE = new OpenCurioMenuPacket();

    private OpenCurioMenuPacket() {}

    public static void encode(OpenCurioMenuPacket msg, FriendlyByteBuf buf) {
        // 無荷
    }

    public static OpenCurioMenuPacket decode(FriendlyByteBuf buf) {
        return INSTANCE;
    }

    public static void handle(OpenCurioMenuPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer player = ctx.getSender();
        // There is no sender when the packet did not come from a player, so nothing opens, but the
        // packet is still marked handled.
        if (player != null) {
            // Network handling runs off the server thread, so the menu is opened on the queued
            // main-thread task.
            ctx.enqueueWork(() -> CurioMenu.openFor(player));
        }
        ctx.setPacketHandled(true);
    }
}
