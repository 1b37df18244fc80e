/*
 * Sends one segment of a ricochet chain from server to client for the line effect. encode and
 * decode keep one order of six doubles: start x, y, z, then end x, y, z. handle runs the effect on
 * the main thread, and only on the client.
 */
package com.weldelio.network;

import com.weldelio.client.VoidChainLineFx;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server-to-client line of a ricochet chain, from one hit to the next.
 */
public record VoidChainLinePacket(double x1, double y1, double z1, double x2, double y2, double z2) {

    public static void encode(VoidChainLinePacket msg, FriendlyByteBuf buf) {
        buf.writeDouble(msg.x1());
        buf.writeDouble(msg.y1());
        buf.writeDouble(msg.z1());
        buf.writeDouble(msg.x2());
        buf.writeDouble(msg.y2());
        buf.writeDouble(msg.z2());
    }

    public static VoidChainLinePacket decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the six reads match the order encode wrote
        // them in.
        return new VoidChainLinePacket(buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readDouble(), buf.readDouble(), buf.readDouble());
    }

    public static void handle(VoidChainLinePacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                VoidChainLineFx.add(msg.x1(), msg.y1(), msg.z1(), msg.x2(), msg.y2(), msg.z2())));
        ctx.setPacketHandled(true);
    }
}
