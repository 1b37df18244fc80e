/*
 * Loads curio NBT sent by the server into the local player's curio capability through
 * deserializeNBT. It does nothing when there is no player or the capability is not a
 * CurioInventory.
 */
package com.weldelio.curio.client;

import com.weldelio.curio.CurioCapability;
import com.weldelio.curio.CurioInventory;
import com.weldelio.curio.ICurioInventory;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;

/**
 * 客戶端奇遺書同步之接收端。SyncCurioPacket 之客戶端處理轉於此。
 */
public final class CurioClientSync {

    private CurioClientSync() {}

    public static void apply(CompoundTag tag) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        ICurioInventory inv = CurioCapability.get(mc.f_91074_);
        if (inv instanceof CurioInventory concrete) {
            concrete.deserializeNBT(tag);
        }
    }
}
