// Stand-in for Forge's net.minecraftforge.network.simple.SimpleChannel: a message is encoded into a FriendlyByteBuf,
// decoded and handled on the receiving side in the same process (client and integrated server share it).
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

public class SimpleChannel {
    private record Message<M>(int index, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {}

    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> byClass = new HashMap<>();
    private final Map<Integer, Message<?>> byIndex = new HashMap<>();

    public SimpleChannel(ResourceLocation name) { this.name = name; }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler, Optional<NetworkDirection> direction) {
        // This stub ignores the direction argument, so a message is handled whichever way it is
        // sent, while Forge drops one that arrives the wrong way.
        Message<M> m = new Message<>(index, encoder, decoder, handler);
        if (byIndex.putIfAbsent(index, m) != null) throw new IllegalArgumentException("Duplicate message index " + index + " on " + name);
        byClass.put(type, m);
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        if (target.reachesClient) deliver(message, null);
    }

    /** The sender is the host's player on the integrated server. */
    public <M> void sendToServer(M message) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        List<ServerPlayer> players = server == null ? List.of() : server.m_6846_().m_11314_();
        deliver(message, players.isEmpty() ? null : players.get(0));
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, ServerPlayer sender) {
        Message<M> out = (Message<M>) byClass.get(message.getClass());
        if (out == null) throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on " + name);
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.m_130130_(out.index);
        out.encoder.accept(message, buf);
        Message<Object> in = (Message<Object>) byIndex.get(buf.m_130242_());
        Object decoded = in.decoder.apply(buf);
        NetworkEvent.Context ctx = new NetworkEvent.Context(sender);
        in.handler.accept(decoded, () -> ctx);
    }
}
