/*
 * Server-to-client message carrying an int meter and an active flag for the Zhanlong flight HUD.
 */
package com.weldelio.network;

import com.weldelio.client.ZhanlongHud;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Plain immutable holder whose accessors match the record-style packets registered next to it.
 */
public final class ZhanlongFlightPacket {
    private final int meter;
    private final boolean active;

    public ZhanlongFlightPacket(int meter, boolean active) {
        this.meter = meter;
        this.active = active;
    }

    public int meter() { return meter; }
    public boolean active() { return active; }

    /**
     * The meter is written before the flag, and decode must read them in the same order.
     */
    public static void encode(ZhanlongFlightPacket p, FriendlyByteBuf buf) {
        buf.m_130130_(p.meter);
        buf.writeBoolean(p.active);
    }

    public static ZhanlongFlightPacket decode(FriendlyByteBuf buf) {
        return new ZhanlongFlightPacket(buf.m_130242_(), buf.readBoolean());
    }

    public static void handle(ZhanlongFlightPacket p, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        // enqueueWork moves the call to the client thread, and DistExecutor keeps ZhanlongHud from
        // loading on a dedicated server.
        c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                ZhanlongHud.accept(p.meter, p.active)));
        c.setPacketHandled(true);
    }
}
