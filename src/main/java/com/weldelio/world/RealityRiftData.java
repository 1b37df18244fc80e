/*
 * Holds the reality rift controller's persistent state in the data storage of the level returned
 * by server.m_129783_. It covers four tick counters that are kept non-negative, the last phase,
 * the active rift's UUID, the game time it was last seen and its block position. Integer.MIN_VALUE
 * marks an unset phase or position, and hasRiftPos tests only riftX for it. Each setter marks the
 * data for saving except setRiftLastSeen. load and m_7176_ use matching tag keys, and get returns
 * null until the server and that level exist.
 */
package com.weldelio.world;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persistent controller data for the reality rift.
 */
public class RealityRiftData extends SavedData {
    public static final String DATA_NAME = "echo_of_nothingness_reality_rift";
    public static final String EONRIFT_DATA = "EONRIFT_DATA";

    private int cooldownTicks;
    private int hardCooldownTicks;
    private int warningTicks;
    private int retryTicks;
    /**
     * Integer.MIN_VALUE means no phase has been recorded; load restores that value when the
     * LastPhase key is absent.
     */
    private int lastPhase = Integer.MIN_VALUE;
    @Nullable private UUID activeRift;
    private long riftLastSeen;
    /**
     * The three coordinates are set and cleared together through setRiftPos and clearRiftPos,
     * which keeps the riftX-only check in hasRiftPos consistent.
     */
    private int riftX = Integer.MIN_VALUE;
    private int riftY = Integer.MIN_VALUE;
    private int riftZ = Integer.MIN_VALUE;

    public int getCooldownTicks() { return cooldownTicks; }
    public int getHardCooldownTicks() { return hardCooldownTicks; }
    public int getWarningTicks() { return warningTicks; }
    public int getRetryTicks() { return retryTicks; }
    public int getLastPhase() { return lastPhase; }
    @Nullable public UUID getActiveRift() { return activeRift; }
    public long getRiftLastSeen() { return riftLastSeen; }
    /**
     * Negative input becomes 0, so setCooldownTicks(-5) stores 0.
     */
    public void setCooldownTicks(int ticks) { cooldownTicks = Math.max(0, ticks); m_77762_(); }
    public void setHardCooldownTicks(int ticks) { hardCooldownTicks = Math.max(0, ticks); m_77762_(); }
    public void setWarningTicks(int ticks) { warningTicks = Math.max(0, ticks); m_77762_(); }
    public void setRetryTicks(int ticks) { retryTicks = Math.max(0, ticks); m_77762_(); }
    public void setLastPhase(int phase) { lastPhase = phase; m_77762_(); }
    public void setActiveRift(@Nullable UUID uuid) { activeRift = uuid; m_77762_(); }
    /**
     * Unlike the other setters, this one does not mark the data, so a change to the last-seen time
     * alone is saved only when some other change marks the data.
     */
    public void setRiftLastSeen(long gameTime) { riftLastSeen = gameTime; }
    public int getRiftX() { return riftX; }
    public int getRiftY() { return riftY; }
    public int getRiftZ() { return riftZ; }
    public void setRiftPos(int x, int y, int z) { riftX = x; riftY = y; riftZ = z; m_77762_(); }
    public void clearRiftPos() { riftX = Integer.MIN_VALUE; riftY = Integer.MIN_VALUE; riftZ = Integer.MIN_VALUE; m_77762_(); }
    public boolean hasRiftPos() { return riftX != Integer.MIN_VALUE; }

    public static RealityRiftData load(CompoundTag tag) {
        RealityRiftData d = new RealityRiftData();
        // The clamp is applied again on load so a stored negative value also reads as 0.
        d.cooldownTicks = Math.max(0, tag.m_128451_("Cooldown"));
        d.hardCooldownTicks = Math.max(0, tag.m_128451_("HardCooldown"));
        d.warningTicks = Math.max(0, tag.m_128451_("Warning"));
        d.retryTicks = Math.max(0, tag.m_128451_("Retry"));
        d.lastPhase = tag.m_128441_("LastPhase") ? tag.m_128451_("LastPhase") : Integer.MIN_VALUE;
        d.riftLastSeen = tag.m_128454_("RiftSeen");
        // The key is tested first because a missing coordinate must read as the Integer.MIN_VALUE
        // sentinel rather than 0, which is a real coordinate.
        d.riftX = tag.m_128441_("RiftX") ? tag.m_128451_("RiftX") : Integer.MIN_VALUE;
        d.riftY = tag.m_128441_("RiftY") ? tag.m_128451_("RiftY") : Integer.MIN_VALUE;
        d.riftZ = tag.m_128441_("RiftZ") ? tag.m_128451_("RiftZ") : Integer.MIN_VALUE;
        // m_7176_ writes an empty string for a null UUID; a malformed string is caught and leaves
        // activeRift null.
        String uuid = tag.m_128461_("ActiveRift");
        if (!uuid.isEmpty()) {
            try { d.activeRift = UUID.fromString(uuid); } catch (Throwable ignored) { d.activeRift = null; }
        }
        return d;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128405_("Cooldown", cooldownTicks);
        tag.m_128405_("HardCooldown", hardCooldownTicks);
        tag.m_128405_("Warning", warningTicks);
        tag.m_128405_("Retry", retryTicks);
        // Sentinel values are written as they are, so an unset phase or position reads back as
        // unset.
        tag.m_128405_("LastPhase", lastPhase);
        tag.m_128356_("RiftSeen", riftLastSeen);
        tag.m_128405_("RiftX", riftX);
        tag.m_128405_("RiftY", riftY);
        tag.m_128405_("RiftZ", riftZ);
        tag.m_128359_("ActiveRift", activeRift == null ? "" : activeRift.toString());
        return tag;
    }

    @Nullable
    public static RealityRiftData get(MinecraftServer server) {
        // Returns null when the server or its level is not available yet; otherwise the data is
        // loaded or created under DATA_NAME.
        if (server == null || server.m_129783_() == null) return null;
        return server.m_129783_().m_8895_()
                .m_164861_(RealityRiftData::load, RealityRiftData::new, DATA_NAME);
    }
}
