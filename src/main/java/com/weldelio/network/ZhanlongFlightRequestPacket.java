/*
 * Empty client-to-server message that asks the server to start Zhanlong flight for the sending
 * player.
 */
package com.weldelio.network;

import com.weldelio.combat.ZhanlongPassives;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public final class ZhanlongFlightRequestPacket {

    /**
     * There is no payload, so decode makes a new instance without reading anything.
     */
    public static void encode(ZhanlongFlightRequestPacket p, FriendlyByteBuf buf) {
        // 无数据
    }

    public static ZhanlongFlightRequestPacket decode(FriendlyByteBuf buf) {
        return new ZhanlongFlightRequestPacket();
    }

    public static void handle(ZhanlongFlightRequestPacket p, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        ServerPlayer sp = c.getSender();
        c.enqueueWork(() -> {
            // A null sender is skipped on the main thread, and the packet is marked handled in
            // either case.
            if (sp != null) ZhanlongPassives.requestStartFlight(sp);
        });
        c.setPacketHandled(true);
    }
}
