package com.belvatix.lib.net;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.slf4j.Logger;

/**
 * One network channel - one namespaced protocol. Define the messages it carries, then hand the
 * channel to the registrar ({@link #register} on a mod bus, or {@link #registerNow} when the bus is
 * already firing).
 *
 * <pre>{@code
 * // Shared messages are assembled here, so the same fields encode on both sides.
 * Channel channel = Channel.create("mymod", "1.0");
 *
 * Message<SyncEnergy> energy = channel.toClient("energy", SyncEnergy.STREAM_CODEC)
 *         .onClient(message -> Energy.put(message.pos(), message.amount()));
 *
 * Message<ActivateAbility> activate = channel.toServer("activate", ActivateAbility.STREAM_CODEC,
 *                 (player, message) -> abilities.activate(player, message.ability(), message.pos()))
 *         .validate(Validators.operator())
 *         .validate(Validators.withinReach(ActivateAbility::pos, 6))
 *         .validate(Validators.rateLimit(4));
 *
 * // The two sides are then only about *when* to use them, not *what* they are:
 * energy.sendTrackingChunk(level, pos, new SyncEnergy(pos, amount)); // server
 * activate.sendToServer(new ActivateAbility(name, pos));             // client
 * }</pre>
 */
public final class Channel {
	/**
	 * Shared with Message, which logs its refusals and handler failures here.
	 */
	static final Logger LOGGER = LogUtils.getLogger();

	/** Sends a client→server packet; does nothing until the client side assigns it. */
	public static volatile Consumer<CustomPacketPayload> clientSender = packet -> {};

	private final String modId;
	private final String version;
	private boolean optional;
	/**
	 * Registrations wait here until the registrar event arrives, then replay in the order the
	 * messages were defined.
	 */
	private final List<Consumer<PayloadRegistrar>> registrations = new ArrayList<>();
	private boolean registered;

	private Channel(String modId, String version) {
		this.modId = modId;
		this.version = version;
	}

	/** A channel for {@code modId}'s messages, registered under {@code protocolVersion}. */
	public static Channel create(String modId, String protocolVersion) {
		return new Channel(modId, protocolVersion);
	}

	/** A client may join without this channel. */
	public Channel optional() {
		this.optional = true;
		return this;
	}

	public String version() {
		return version;
	}

	/**
	 * The mod id is the namespace, so a message id only has to be unique within its channel.
	 */
	Identifier id(String messageId) {
		return Identifier.fromNamespaceAndPath(modId, messageId);
	}

	/** A message clients send to the server, handled by {@code defaultHandler}. */
	public <T> Message<T> toServer(String messageId, StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
			Message.ServerHandler<T> defaultHandler) {
		Message<T> message = new Message<>(this, id(messageId), codec, true);
		// Set directly rather than through a method, since the handler is part of defining a
		// server-bound message.
		message.serverHandler = defaultHandler;
		add(registrar -> registrar.playToServer(message.type(), message.payloadCodec(),
				(packet, context) -> message.receiveOnServer(packet.body(), context)));
		return message;
	}

	/** A message the server sends to clients - assign its handler with {@link Message#onClient}. */
	public <T> Message<T> toClient(String messageId, StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
		Message<T> message = new Message<>(this, id(messageId), codec, false);
		// The client handler is read on each arrival, so onClient may still be called after
		// registration.
		add(registrar -> registrar.playToClient(message.type(), message.payloadCodec(),
				(packet, context) -> message.receiveOnClient(packet.body())));
		return message;
	}

	/** A message the server sends to clients - also see {@link Message#onClient} */
	public <T> Message<T> toClient(String messageId, StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
			Consumer<T> handler) {
		return toClient(messageId, codec).onClient(handler);
	}

	/** Registers a plain NeoForge payload that clients send to the server. */
	public <T extends CustomPacketPayload> Channel payloadToServer(CustomPacketPayload.Type<T> type,
			StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
		add(registrar -> registrar.playToServer(type, codec, handler));
		return this;
	}

	/** Registers a plain NeoForge payload that the server sends to clients. */
	public <T extends CustomPacketPayload> Channel payloadToClient(CustomPacketPayload.Type<T> type,
			StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
		add(registrar -> registrar.playToClient(type, codec, handler));
		return this;
	}

	private void add(Consumer<PayloadRegistrar> registration) {
		// Anything added now would never reach the registrar, since the list has already been
		// replayed.
		if (registered) throw new IllegalStateException("Channel " + modId + " is already registered; define its messages first");
		registrations.add(registration);
	}

	/** Hand the channel to the event bus; the messages register with it when the event comes around. */
	public void register(IEventBus modEventBus) {
		// Nothing registers yet; registerNow runs when the bus fires the event.
		modEventBus.addListener(this::registerNow);
	}

	/** Register the messages on the spot; for when you have already received the registrar event. */
	public void registerNow(RegisterPayloadHandlersEvent event) {
		// Every message of the channel registers under this one version string.
		PayloadRegistrar registrar = event.registrar(version);
		// The returned registrar is the one handed to the registrations, so optional covers every
		// message.
		if (optional) registrar = registrar.optional();
		for (Consumer<PayloadRegistrar> registration : registrations) registration.accept(registrar);
		// Set only after all registrations ran; if one throws, the channel stays open to
		// additions.
		registered = true;
	}
}
