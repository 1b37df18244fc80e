/*
 * Carries one phantom's id, position, yaw, health and removal flag from server to client. encode
 * and decode must keep the same field order, and handle queues the update of PhantomClientState
 * onto the main thread, running it only on the client.
 */
package com.weldelio.network;

import com.weldelio.client.PhantomClientState;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server-to-client state of one phantom; removed tells the client to forget it.
 */
public record PhantomSyncPacket(UUID id, double x, double y, double z, float yaw, int hp, int maxHp, boolean removed) {

    public static void encode(PhantomSyncPacket msg, FriendlyByteBuf buf) {
        // Written in the order decode reads them.
        buf.m_130077_(msg.id());
        buf.writeDouble(msg.x());
        buf.writeDouble(msg.y());
        buf.writeDouble(msg.z());
        buf.writeFloat(msg.yaw());
        buf.writeInt(msg.hp());
        buf.writeInt(msg.maxHp());
        buf.writeBoolean(msg.removed());
    }

    public static PhantomSyncPacket decode(FriendlyByteBuf buf) {
        // Java evaluates constructor arguments left to right, so the reads follow exactly the
        // order encode writes.
        return new PhantomSyncPacket(buf.m_130259_(), buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readFloat(), buf.readInt(), buf.readInt(), buf.readBoolean());
    }

    public static void handle(PhantomSyncPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // enqueueWork defers to the main thread, and DistExecutor runs the update only on a
        // client, so a dedicated server ignores the packet.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                PhantomClientState.update(msg)));
        // Marked handled at once, even though the queued update runs later.
        ctx.setPacketHandled(true);
    }
}
