package com.weldelio.curio;

import com.weldelio.curio.client.CurioClientSync;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * 奇遺書能力之 NBT 同步包。單向:伺服器 → 客戶。
 */
public record SyncCurioPacket(CompoundTag data) {

    /**
     * 把 data 灌入網包緩衝。
     *
     * @param msg 包。
     * @param buf 緩衝。
     */
    public static void encode(SyncCurioPacket msg, FriendlyByteBuf buf) {
        // A null data field is sent as an empty CompoundTag.
        buf.m_130079_(msg.data() == null ? new CompoundTag() : msg.data());
    }

    /**
     * 由緩衝造包。
     *
     * @param buf 緩衝。
     * @return SyncCurioPacket。
     */
    public static SyncCurioPacket decode(FriendlyByteBuf buf) {
        CompoundTag tag = buf.m_130260_();
        // A null read becomes an empty tag, so CurioClientSync.apply always gets a non-null
        // CompoundTag.
        return new SyncCurioPacket(tag == null ? new CompoundTag() : tag);
    }

    /**
     * 處理之。客戶端將之用於當地玩家之 {@link ICurioInventory}。伺服器端為空走。
     *
     * @param msg 包。
     * @param ctxSupplier 網包上下文供。
     */
    public static void handle(SyncCurioPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // DistExecutor keeps CurioClientSync, which touches Minecraft, from running on a dedicated
        // server. The double supplier is the shape unsafeRunWhenOn takes.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> CurioClientSync.apply(msg.data())));
        ctx.setPacketHandled(true);
    }
}
