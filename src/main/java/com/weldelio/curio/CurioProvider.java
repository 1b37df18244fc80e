package com.weldelio.curio;

import com.weldelio.network.ModNetwork;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.network.PacketDistributor;

/**
 * Owns one {@link CurioInventory} per player and exposes it through the
 * {@link CurioCapability}.
 *
 * <p>On any content change (server side only) it re-syncs the player's Curio attribute
 * modifiers via {@link CurioAttributes#refresh(Player)} and pushes the inventory to the client.
 */
public class CurioProvider implements ICapabilityProvider, INBTSerializable<CompoundTag> {

    private final Player owner;
    private final CurioInventory inventory = new CurioInventory();
    /**
     * One LazyOptional serves the provider's whole lifetime. After invalidate, every holder sees
     * it as empty.
     */
    private final LazyOptional<ICurioInventory> optional = LazyOptional.of(() -> inventory);

    public CurioProvider(Player owner) {
        this.owner = owner;
        // Whole-inventory changes.
        this.inventory.setChangeListener(this::onContentsChanged);
        // Per-slot changes.
        this.inventory.setSlotChangeListener(this::onSlotChanged);
    }

    private void onContentsChanged() {
        // On the client side, neither modifiers are refreshed nor a packet sent.
        if (owner == null || owner.m_9236_().m_5776_()) {
            return; // attributes only mutate server-side
        }
        // Re-apply (or strip) attribute modifiers to match the current equipment, then
        // push the changed inventory to the client.
        CurioAttributes.refresh(owner);
        // Runs after refresh, once per whole-inventory change.
        syncToClient();
    }

    /**
     * Pushes the server Curio inventory to this player's client so it stays in sync.
     * Does nothing unless {@link #owner} is a server player with an active connection.
     */
    public void syncToClient() {
        if (!(owner instanceof ServerPlayer serverPlayer)) {
            return;
        }
        if (serverPlayer.f_8906_ == null) {
            return; // no connection (yet)
        }
        ModNetwork.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> serverPlayer),
                new SyncCurioPacket(inventory.serializeNBT()));
    }

    private void onSlotChanged(int slot, ItemStack oldStack) {
        // Negative slot indexes are ignored. Per-slot updates pass both the old and the current
        // stack to CurioAttributes.
        if (owner == null || owner.m_9236_().m_5776_() || slot < 0) {
            return;
        }
        CurioAttributes.notifySlotChanged(owner, slot, oldStack, inventory.getStackInSlot(slot));
    }

    /** Direct access to the backing inventory for server-authoritative mutation. */
    public CurioInventory inventory() {
        return inventory;
    }

    /** Drops the capability (call when the provider is detached). */
    public void invalidate() {
        optional.invalidate();
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> capability, @Nullable Direction side) {
        // Only the Curio capability is answered. Every other capability gets an empty optional.
        if (capability == CurioCapability.get()) {
            return optional.cast();
        }
        return LazyOptional.empty();
    }

    @Override
    public CompoundTag serializeNBT() {
        return inventory.serializeNBT();
    }

    @Override
    public void deserializeNBT(CompoundTag nbt) {
        this.inventory.deserializeNBT(nbt);
        // A load is a contents change: apply/strip modifiers for whatever was restored.
        if (owner != null && owner.m_9236_() != null && !owner.m_9236_().m_5776_()) {
            CurioAttributes.refresh(owner);
        }
    }
}
