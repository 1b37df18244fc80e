// Stand-in for Forge's net.minecraftforge.network.PacketDistributor. The host has one client, so a target reaches
// it once when it names a player (PLAYER), or always (ALL, TRACKING_*: the one player sees everything).
package net.minecraftforge.network;

import java.util.function.Supplier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(true);
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>(false);
    public static final PacketDistributor<Entity> TRACKING_ENTITY = new PacketDistributor<>(false);
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>(false);

    private final boolean needsPlayer;

    private PacketDistributor(boolean needsPlayer) { this.needsPlayer = needsPlayer; }

    public PacketTarget with(Supplier<T> input) { return new PacketTarget(!needsPlayer || input.get() != null); }

    public PacketTarget noArg() { return new PacketTarget(true); }

    public static class PacketTarget {
        public final boolean reachesClient;

        PacketTarget(boolean reachesClient) { this.reachesClient = reachesClient; }
    }
}
