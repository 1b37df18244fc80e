/*
 * Client-to-server message carrying a phantom's UUID and a hit flag, which the server forwards to
 * PhantomManager.onPlayerAttack for the sending player on the main thread.
 */
package com.weldelio.network;

import com.weldelio.phantom.PhantomManager;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record PhantomAttackPacket(UUID id, boolean trueHit) {

    public static void encode(PhantomAttackPacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.id());
        buf.writeBoolean(msg.trueHit());
    }

    public static PhantomAttackPacket decode(FriendlyByteBuf buf) {
        return new PhantomAttackPacket(buf.m_130259_(), buf.readBoolean());
    }

    public static void handle(PhantomAttackPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // A null sender means the message did not come from a player, so nothing is queued, though
        // the packet is still marked handled.
        ServerPlayer sender = ctx.getSender();
        if (sender != null) {
            ctx.enqueueWork(() -> PhantomManager.onPlayerAttack(sender, msg.id(), msg.trueHit()));
        }
        ctx.setPacketHandled(true);
    }
}
