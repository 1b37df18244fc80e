/*
 * Central access to the curio inventory capability. The handle is fetched lazily from the
 * capability manager, and both get methods trigger that on first use. get(entity) gives null
 * rather than throwing when there is no entity, handle or attached inventory. syncToClient sends
 * the whole inventory to its owner only.
 */
package com.weldelio.curio;

import com.weldelio.network.ModNetwork;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.network.PacketDistributor;

/**
 * 饰品背包 capability 的统一入口。
 */
public final class CurioCapability {
    private static Capability<ICurioInventory> CURIO;

    private CurioCapability() {}

    public static void init() {
        // Safe to call again: once the handle is set, later calls keep it.
        if (CURIO == null) {
            CURIO = CapabilityManager.get(new CapabilityToken<>() {});
        }
    }

    public static Capability<ICurioInventory> get() {
        if (CURIO == null) init();
        return CURIO;
    }

    /** 查询实体的饰品背包，没有时返回 null。 */
    public static ICurioInventory get(Entity entity) {
        if (entity == null) return null;
        Capability<ICurioInventory> cap = get();
        if (cap == null) return null;
        // orElse(null) turns an absent capability into null, which every caller in this code
        // checks.
        return entity.getCapability(cap).orElse(null);
    }

    /** 向该玩家客户端推送一次饰品背包全量同步。 */
    public static void syncToClient(ServerPlayer player) {
        if (player == null) return;
        ICurioInventory inv = get(player);
        // Only the concrete CurioInventory can be serialized here; any other implementation sends
        // nothing.
        if (inv instanceof CurioInventory concrete) {
            // Only the target player receives the packet, carrying the full inventory NBT rather
            // than a change list.
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new SyncCurioPacket(concrete.serializeNBT()));
        }
    }
}
