/*
 * Carries a client request that names a position, a conduit block id and a cables flag, and is
 * registered to be sent from client to server. On the server, handle drops requests above a
 * per-player rate, checks that the id resolves to a conduit block, and passes the request to
 * ConduitInteractions.removeWithTool.
 */
package com.belvatix.conduit;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client request to remove one conduit from the block at a position.
 */
public record RemoveConduitPayload(BlockPos pos, Identifier conduit, boolean cables) implements CustomPacketPayload {
	public static final Type<RemoveConduitPayload> TYPE =
			new Type<>(Identifier.fromNamespaceAndPath("belvatix", "remove_conduit"));
	public static final StreamCodec<RegistryFriendlyByteBuf, RemoveConduitPayload> STREAM_CODEC =
			StreamCodec.composite(
					BlockPos.STREAM_CODEC, RemoveConduitPayload::pos,
					Identifier.STREAM_CODEC, RemoveConduitPayload::conduit,
					ByteBufCodecs.BOOL, RemoveConduitPayload::cables,
					RemoveConduitPayload::new
			);

	@Override
	public Type<RemoveConduitPayload> type() {
		return TYPE;
	}

	public static void register(RegisterPayloadHandlersEvent event) {
		// The handler is called with each decoded payload and the context of the player who sent
		// it.
		event.registrar("1").playToServer(TYPE, STREAM_CODEC, (payload, context) -> handle(payload, context));
	}

	// Caps removal requests at ten per player per game second.
	private static final Map<Player, long[]> RECENT = new WeakHashMap<>();

	/**
	 * Each player maps to a pair of values: the current game second, which is the game time
	 * divided by 20, and the number of requests in it. A new second resets the count, so the
	 * eleventh request in the same second and any after it are dropped. The WeakHashMap lets an
	 * entry go once its player is no longer referenced.
	 */
	private static void handle(RemoveConduitPayload payload, IPayloadContext context) {
		long second = context.player().level().getGameTime() / 20;
		long[] seen = RECENT.computeIfAbsent(context.player(), p -> new long[]{second, 0});
		if (seen[0] != second) {
			seen[0] = second;
			seen[1] = 0;
		}
		if (++seen[1] > 10) return;
		// The block registry returns air for an unknown id, so the air check rejects unknown ids
		// as well as non-conduit blocks.
		Block conduit = BuiltInRegistries.BLOCK.getValue(payload.conduit);
		if (conduit == Blocks.AIR || !Conduits.isConduit(conduit)) return;
		ConduitInteractions.removeWithTool(context.player(), payload.pos, conduit, payload.cables);
	}
}
