// Stand-in for the host: the registered payloads; delivers a payload in-process through its stream codec to its handler.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.connection.ConnectionType;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    private record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, String version, boolean optional) {
    }

    private static final Map<Identifier, Registration<?>> TO_CLIENT = new HashMap<>();
    private static final Map<Identifier, Registration<?>> TO_SERVER = new HashMap<>();

    static synchronized <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, boolean toClient, String version, boolean optional) {
        Map<Identifier, Registration<?>> map = toClient ? TO_CLIENT : TO_SERVER;
        // The version and optional flag are stored but never compared, unlike NeoForge, which
        // checks them against the other side when a connection opens.
        if (map.putIfAbsent(type.id(), new Registration<>(type, codec, handler, version, optional)) != null)
            throw new IllegalStateException("Payload " + type.id() + " registered twice");
    }

    public static synchronized boolean hasChannel(CustomPacketPayload.Type<?> type, boolean toClient) {
        return (toClient ? TO_CLIENT : TO_SERVER).containsKey(type.id());
    }

    public static void deliver(CustomPacketPayload payload, Player player, boolean toClient) {
        Registration<?> registration;
        synchronized (NetworkRegistry.class) {
            registration = (toClient ? TO_CLIENT : TO_SERVER).get(payload.type().id());
        }
        if (registration == null) throw new IllegalStateException("Unregistered payload " + payload.type().id());
        handle(registration, payload, player, toClient);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void handle(Registration<T> registration, CustomPacketPayload payload, Player player,
            boolean toClient) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), player.registryAccess(), ConnectionType.NEOFORGE);
        registration.codec().encode(buf, (T) payload);
        // A remote player's connection carries the payload as bytes; the start prints each one.
        if (player instanceof net.minecraft.server.level.ServerPlayer remote && remote.connection != null
                && !remote.connection.getConnection().isMemoryConnection())
            System.out.println("[net] " + registration.type().id() + " to the " + (toClient ? "client" : "server") + ": "
                    + buf.readableBytes() + " bytes");
        T decoded = registration.codec().decode(buf);
        // The handler runs at once on the calling thread, unlike NeoForge, where the receiving
        // side decodes the bytes that arrive on its connection.
        registration.handler().handle(decoded, () -> player);
    }

    private NetworkRegistry() {}
}
