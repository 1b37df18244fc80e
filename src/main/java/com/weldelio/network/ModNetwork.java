/*
 * Creates the mod's single Forge channel, registers all twelve message types with fixed ids and
 * directions, and offers helpers that build and send the infection and rift HUD packets. Server
 * code calls syncTo, syncToAll or sendRiftHud; the nested records encode a fixed field order, and
 * their handlers queue work onto the client thread, where ClientInfectionState or ClientRiftState
 * stores the values. register() must run before any send, because a message type that is not
 * registered cannot be sent.
 */
package com.weldelio.network;

import com.weldelio.client.ClientRiftState;
import com.weldelio.curio.OpenCurioMenuPacket;
import com.weldelio.curio.SyncCurioPacket;
import com.weldelio.world.WorldInfectionData;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Forge 网络：简单通道 + 消息。
 */
public final class ModNetwork {
    private ModNetwork() {}

    private static final String VERSION = "1";

    /**
     * Both sides accept only the exact string "1", so a peer with any other version string for
     * this channel is refused.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("echo_of_nothingness", "main"),
            () -> VERSION,
            v -> VERSION.equals(v),
            v -> VERSION.equals(v)
    );

    /**
     * Ids 0 to 11 must match on client and server, so a new message should take the next free id
     * rather than renumber existing ones. The direction tells Forge which side may receive each
     * message.
     */
    public static void register() {
        CHANNEL.registerMessage(0,
                SyncInfectionPacket.class,
                SyncInfectionPacket::encode,
                SyncInfectionPacket::decode,
                SyncInfectionPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT)
        );

        CHANNEL.registerMessage(1,
                RiftHudPacket.class,
                RiftHudPacket::encode,
                RiftHudPacket::decode,
                RiftHudPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT)
        );

        // PLAY_TO_SERVER messages are sent by the client, and their handlers read the sending
        // player from the context.
        CHANNEL.registerMessage(2,
                OpenCurioMenuPacket.class,
                OpenCurioMenuPacket::encode,
                OpenCurioMenuPacket::decode,
                OpenCurioMenuPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_SERVER)
        );

        CHANNEL.registerMessage(3,
                SyncCurioPacket.class,
                SyncCurioPacket::encode,
                SyncCurioPacket::decode,
                SyncCurioPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT)
        );

        CHANNEL.registerMessage(4,
                PhantomSyncPacket.class,
                PhantomSyncPacket::encode,
                PhantomSyncPacket::decode,
                PhantomSyncPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT)
        );

        CHANNEL.registerMessage(5,
                PhantomAttackPacket.class,
                PhantomAttackPacket::encode,
                PhantomAttackPacket::decode,
                PhantomAttackPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_SERVER)
        );

        CHANNEL.registerMessage(6,
                ZhanlongFlightPacket.class,
                ZhanlongFlightPacket::encode,
                ZhanlongFlightPacket::decode,
                ZhanlongFlightPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT)
        );

        CHANNEL.registerMessage(7,
                ZhanlongFlightRequestPacket.class,
                ZhanlongFlightRequestPacket::encode,
                ZhanlongFlightRequestPacket::decode,
                ZhanlongFlightRequestPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_SERVER)
        );

        CHANNEL.registerMessage(8,
                VoidFangConfigPacket.class,
                VoidFangConfigPacket::encode,
                VoidFangConfigPacket::decode,
                VoidFangConfigPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_SERVER)
        );

        CHANNEL.registerMessage(9,
                VoidChainLinePacket.class,
                VoidChainLinePacket::encode,
                VoidChainLinePacket::decode,
                VoidChainLinePacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT)
        );

        CHANNEL.registerMessage(10,
                SkycleaverBeamPacket.class,
                SkycleaverBeamPacket::encode,
                SkycleaverBeamPacket::decode,
                SkycleaverBeamPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT)
        );

        CHANNEL.registerMessage(11,
                VoidAnvilNamePacket.class,
                VoidAnvilNamePacket::encode,
                VoidAnvilNamePacket::decode,
                VoidAnvilNamePacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_SERVER)
        );
    }

    /**
     * Null player or message is silently dropped instead of reaching the distributor.
     */
    public static void sendTo(ServerPlayer player, Object msg) {
        if (player == null || msg == null) return;
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), msg);
    }

    public static void syncTo(ServerPlayer player) {
        WorldInfectionData data = WorldInfectionData.get(player.m_20194_());
        // Without infection data nothing is sent, so the client keeps its previous values or its
        // -1 defaults.
        if (data == null) return;

        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new SyncInfectionPacket(data.getPhase(), data.getPoints(), data.getPointsRequired()));
    }

    public static void syncToAll(MinecraftServer server) {
        WorldInfectionData data = WorldInfectionData.get(server);
        if (data == null) return;

        // Same payload as syncTo, broadcast to every connected player.
        CHANNEL.send(PacketDistributor.ALL.noArg(),
                new SyncInfectionPacket(data.getPhase(), data.getPoints(), data.getPointsRequired()));
    }

    /**
     * Fixed-size payload: one int and two floats, always written and read in the order phase,
     * points, required.
     */
    public record SyncInfectionPacket(int phase, float points, float required) {
        public static void encode(SyncInfectionPacket msg, FriendlyByteBuf buf) {
            buf.writeInt(msg.phase);
            buf.writeFloat(msg.points);
            buf.writeFloat(msg.required);
        }

        public static SyncInfectionPacket decode(FriendlyByteBuf buf) {
            return new SyncInfectionPacket(buf.readInt(), buf.readFloat(), buf.readFloat());
        }

        public static void handle(SyncInfectionPacket msg, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context c = ctx.get();
            // enqueueWork moves the update off the network thread, and DistExecutor runs the body
            // only on the client, so a dedicated server never touches ClientInfectionState.
            c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
                ClientInfectionState.set(msg.phase(), msg.points(), msg.required());
            }));
            c.setPacketHandled(true);
        }
    }

    /**
     * Overloads without extra send 0, and the server is only null-checked before broadcasting to
     * all players.
     */
    public static void sendRiftHud(MinecraftServer server, int mode, int seconds) {
        sendRiftHud(server, mode, seconds, 0);
    }

    public static void sendRiftHud(MinecraftServer server, int mode, int seconds, int extra) {
        if (server == null) return;
        CHANNEL.send(PacketDistributor.ALL.noArg(), new RiftHudPacket(mode, seconds, extra));
    }

    public static void sendRiftHud(ServerPlayer player, int mode, int seconds) {
        sendRiftHud(player, mode, seconds, 0);
    }

    /**
     * Same packet as the broadcast version, but delivered to one player only.
     */
    public static void sendRiftHud(ServerPlayer player, int mode, int seconds, int extra) {
        if (player == null) return;
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new RiftHudPacket(mode, seconds, extra));
    }

    public record RiftHudPacket(int mode, int seconds, int extra) {
        public static void encode(RiftHudPacket msg, FriendlyByteBuf buf) {
            // decode reads the three ints back in this same order, so the two methods must change
            // together.
            buf.m_130130_(msg.mode);
            buf.m_130130_(msg.seconds);
            buf.m_130130_(msg.extra);
        }

        public static RiftHudPacket decode(FriendlyByteBuf buf) {
            return new RiftHudPacket(buf.m_130242_(), buf.m_130242_(), buf.m_130242_());
        }

        public static void handle(RiftHudPacket msg, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context c = ctx.get();
            c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
                // Runs only on the client thread, handing all three values to ClientRiftState as
                // received.
                ClientRiftState.handle(msg.mode(), msg.seconds(), msg.extra());
            }));
            c.setPacketHandled(true);
        }
    }
}
