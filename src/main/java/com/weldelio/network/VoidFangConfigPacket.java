/*
 * Client-to-server message that sets the auto and tracking flags on a VoidFangItem stack owned by
 * the sender. The stack is looked up by the given slot first, and by a scan of the inventory when
 * that slot does not hold the item.
 */
package com.weldelio.network;

import com.weldelio.item.VoidFangItem;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public record VoidFangConfigPacket(int inventorySlot, boolean auto, boolean tracking) {

    public static void encode(VoidFangConfigPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130130_(packet.inventorySlot);
        buffer.writeBoolean(packet.auto);
        buffer.writeBoolean(packet.tracking);
    }

    public static VoidFangConfigPacket decode(FriendlyByteBuf buffer) {
        return new VoidFangConfigPacket(buffer.m_130242_(), buffer.readBoolean(), buffer.readBoolean());
    }

    public static void handle(VoidFangConfigPacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // The sender is captured on the network thread, and the queued work does nothing if it is
        // null.
        ServerPlayer player = context.getSender();
        context.enqueueWork(() -> {
            if (player == null) return;
            ItemStack stack = ItemStack.f_41583_;
            // Only slots 0 to 40 are read, so an out-of-range slot such as -1 or 41 leaves the
            // empty stack and falls through to the scan.
            if (packet.inventorySlot >= 0 && packet.inventorySlot < 41)
                stack = player.m_150109_().m_8020_(packet.inventorySlot);
            if (!(stack.m_41720_() instanceof VoidFangItem)) stack = scan(player);
            // If neither the slot nor the scan finds the item, the packet changes nothing.
            if (stack.m_41720_() instanceof VoidFangItem) {
                boolean oldTracking = VoidFangItem.tracking(stack);
                VoidFangItem.setAutoEnabled(stack, packet.auto);
                VoidFangItem.setTracking(stack, packet.tracking);
                // The combo is reset only when tracking actually changes: false to true resets it,
                // true to true keeps it.
                if (oldTracking != packet.tracking) VoidFangItem.setComboPercent(stack, 0);
            }
        });
        context.setPacketHandled(true);
    }

    /**
     * Returns the first VoidFangItem stack found in slots 0 to 40 in index order, or the empty
     * stack if none is found.
     */
    private static ItemStack scan(ServerPlayer player) {
        for (int i = 0; i < 41; i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_41720_() instanceof VoidFangItem) return stack;
        }
        return ItemStack.f_41583_;
    }
}
