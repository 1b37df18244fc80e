/*
 * Carries a beam path, an ordered list of points, from server to client and hands it to the client
 * beam effect. encode writes the point count and then each point's coordinates, and decode reads
 * them back in that same order. handle queues the effect on the main thread and runs it only on
 * the client side.
 */
package com.weldelio.network;

import com.weldelio.client.SkycleaverBeamFx;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server-to-client path of a skycleaver beam, as its points in order.
 */
public record SkycleaverBeamPacket(List<Vec3> path) {

    public static void encode(SkycleaverBeamPacket msg, FriendlyByteBuf buf) {
        // The point count comes first so decode knows how many to read.
        buf.m_130130_(msg.path().size());
        // Each point takes 24 bytes as three doubles, so a 10-point path carries 240 bytes after
        // the count.
        for (Vec3 p : msg.path()) {
            buf.writeDouble(p.f_82479_);
            buf.writeDouble(p.f_82480_);
            buf.writeDouble(p.f_82481_);
        }
    }

    public static SkycleaverBeamPacket decode(FriendlyByteBuf buf) {
        int n = buf.m_130242_();
        List<Vec3> path = new ArrayList<>(n);
        for (int i = 0; i < n; i++) path.add(new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()));
        return new SkycleaverBeamPacket(path);
    }

    public static void handle(SkycleaverBeamPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                SkycleaverBeamFx.add(msg.path())));
        ctx.setPacketHandled(true);
    }
}
