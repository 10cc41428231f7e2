package com.belvatix.lib.net;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.connection.ConnectionType;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jspecify.annotations.Nullable;

/**
 * One message of a {@linkplain Channel channel}: the single source of truth for its fields, its
 * validation, and its handler. The instance returned by {@link Channel#toServer}/{@link
 * Channel#toClient} is used to send it from anywhere.
 */
public final class Message<T> {
	private final Channel channel;
	private final CustomPacketPayload.Type<Packet<T>> type;
	private final StreamCodec<RegistryFriendlyByteBuf, T> codec;
	private final StreamCodec<RegistryFriendlyByteBuf, Packet<T>> payloadCodec;
	private final boolean toServer;

	/** The single implementation a server-bound message is handled by. */
	@FunctionalInterface
	public interface ServerHandler<T> {
		/** Receives a message that passed all its validators. */
		void handle(ServerPlayer player, T message);
	}

	/** Returns why a message must not be handled, or null to accept it. */
	@FunctionalInterface
	public interface Validator<T> {
		@Nullable String problem(ServerPlayer player, T message);
	}

	/** The wire form of the message. */
	public record Packet<T>(Message<T> message, T body) implements CustomPacketPayload {
		@Override
		public Type<Packet<T>> type() {
			return message.type;
		}
	}

	/**
	 * Copy-on-write, so a validator added while messages are being handled cannot disturb an
	 * iteration already running.
	 */
	private final List<Validator<T>> validators = new CopyOnWriteArrayList<>();
	ServerHandler<T> serverHandler = (player, message) -> {};
	/**
	 * Volatile, so a handler assigned after registration is seen by the thread that receives the
	 * packet.
	 */
	private volatile Consumer<T> clientHandler = message -> {};

	Message(Channel channel, Identifier id, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, boolean toServer) {
		this.channel = channel;
		this.type = new CustomPacketPayload.Type<>(id);
		// Narrowing the buffer type is sound: a codec for any supertype of RegistryFriendlyByteBuf
		// also works on RegistryFriendlyByteBuf itself.
		this.codec = (StreamCodec<RegistryFriendlyByteBuf, T>) codec;
		// Decoding wraps the body in a Packet bound to this message, so type() answers without a
		// lookup; encoding writes only the body.
		this.payloadCodec = this.codec.map(body -> new Packet<>(this, body), Packet::body);
		this.toServer = toServer;
	}

	public Identifier id() {
		return type.id();
	}

	CustomPacketPayload.Type<Packet<T>> type() {
		return type;
	}

	StreamCodec<RegistryFriendlyByteBuf, Packet<T>> payloadCodec() {
		return payloadCodec;
	}

	/** Add a server-side check; they run in order before the handler, and the first refusal stops the message. */
	public Message<T> validate(Validator<T> validator) {
		// Client-bound messages have no server-side receiver, so a validator on them would never
		// run.
		if (!toServer) throw new IllegalStateException(id() + " goes to clients; only messages to the server are validated");
		validators.add(validator);
		return this;
	}

	/** The client-bound message's handler. */
	public Message<T> onClient(Consumer<T> handler) {
		if (toServer) throw new IllegalStateException(id() + " goes to the server");
		this.clientHandler = handler;
		return this;
	}

	void receiveOnServer(T body, IPayloadContext context) {
		// Packets without a server player are dropped.
		if (context.player() instanceof ServerPlayer player) handleOnServer(player, body);
	}

	private final Map<UUID, Long> refusalsLogged = new ConcurrentHashMap<>();

	private boolean logRefusal(ServerPlayer player) {
		long now = System.nanoTime();
		// Pruning only starts past 64 entries, and then drops players not logged for over 60
		// seconds.
		if (refusalsLogged.size() > 64) refusalsLogged.values().removeIf(at -> now - at > 60e9);
		Long last = refusalsLogged.get(player.getUUID());
		// At most one logged refusal per player per 60 seconds; the refusal itself is still
		// returned every time.
		if (last != null && now - last < 60e9) return false;
		refusalsLogged.put(player.getUUID(), now);
		return true;
	}

	/** Validate, then handle. Returns the refusal, or null when it was handled. */
	public @Nullable String handleOnServer(ServerPlayer player, T message) {
		for (Validator<T> validator : validators) {
			String problem;
			try {
				problem = validator.problem(player, message);
			} catch (RuntimeException e) {
				// A validator that throws counts as a refusal, so the handler never runs on a
				// message whose check failed.
				problem = "validation failed: " + e;
			}
			if (problem != null) {
				if (logRefusal(player)) {
					Channel.LOGGER.warn("Refused {} from {}: {}", id(), player.getGameProfile().name(), problem);
				}
				return problem;
			}
		}
		try {
			serverHandler.handle(player, message);
			return null;
		} catch (RuntimeException e) {
			Channel.LOGGER.error("Handling {} from {} failed", id(), player.getGameProfile().name(), e);
			return "failed: " + e;
		}
	}

	void receiveOnClient(T body) {
		try {
			clientHandler.accept(body);
		} catch (RuntimeException e) {
			Channel.LOGGER.error("Handling {} failed", id(), e);
		}
	}

	private Packet<T> packet(T message) {
		return new Packet<>(this, message);
	}

	/** Send to the server through {@link Channel#clientSender}. */
	public void sendToServer(T message) {
		if (!toServer) throw new IllegalStateException(id() + " goes to clients");
		Channel.clientSender.accept(packet(message));
	}

	/** Send to one player. A connection without this message's channel is skipped, not an error. */
	public void sendTo(ServerPlayer player, T message) {
		if (canSendTo(player)) PacketDistributor.sendToPlayer(player, packet(message));
	}

	/** Whether the player's connection has this message's channel. */
	public boolean canSendTo(ServerPlayer player) {
		return player.connection != null && player.connection.hasChannel(type);
	}

	public void sendToAll(T message) {
		PacketDistributor.sendToAllPlayers(packet(message));
	}

	/** Every player except the integrated server's local one. */
	public void sendToRemotePlayers(MinecraftServer server, T message) {
		for (ServerPlayer player : server.getPlayerList().getPlayers()) {
			if (!isLocal(player)) sendTo(player, message);
		}
	}

	public void sendNear(ServerLevel level, Vec3 at, double radius, T message) {
		// A null excluded player means nobody near the point is skipped.
		PacketDistributor.sendToPlayersNear(level, null, at.x, at.y, at.z, radius, packet(message));
	}

	public void sendTrackingChunk(ServerLevel level, BlockPos pos, T message) {
		PacketDistributor.sendToPlayersTrackingChunk(level, ChunkPos.containing(pos), packet(message));
	}

	public void sendTracking(Entity entity, T message) {
		PacketDistributor.sendToPlayersTrackingEntityAndSelf(entity, packet(message));
	}

	/** Whether a player talks over a memory connection, i.e. is the integrated server's own local client. */
	public static boolean isLocal(ServerPlayer player) {
		// A player without a connection is never counted as local.
		return player.connection != null && player.connection.getConnection().isMemoryConnection();
	}

	/** Encode the body to bytes, for a hand-built custom payload (see {@link #decode}). */
	public byte[] encode(T message, RegistryAccess registries) {
		RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), registries, ConnectionType.NEOFORGE);
		// Encoded with the NeoForge connection type, the same one decode uses, so both sides read
		// fields alike.
		codec.encode(buffer, message);
		byte[] out = new byte[buffer.readableBytes()];
		buffer.readBytes(out);
		return out;
	}

	/** Decode a body from raw bytes - the other half a hand-built custom payload needs. */
	public T decode(byte[] bytes, RegistryAccess registries) {
		ByteBuf raw = Unpooled.wrappedBuffer(bytes);
		RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(raw, registries, ConnectionType.NEOFORGE);
		T body = codec.decode(buffer);
		// Leftover bytes mean decode read less than encode wrote, so they are an error rather than
		// ignored.
		if (buffer.isReadable()) throw new IllegalStateException(id() + " left " + buffer.readableBytes() + " bytes unread");
		return body;
	}

	/** Run the body through its own codec and back - catches mis-matched encode/decode. */
	public T roundTrip(T message, RegistryAccess registries) {
		return decode(encode(message, registries), registries);
	}

	public Channel channel() {
		return channel;
	}
}
