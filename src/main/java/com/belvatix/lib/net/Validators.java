package com.belvatix.lib.net;

import com.belvatix.lib.Operators;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Ready-made {@link Message.Validator}s, each a question asked before a server-bound message's handler runs. */
public final class Validators {
	private Validators() {
	}

	/** The sender must be an operator. */
	public static <T> Message.Validator<T> operator() {
		// Returning null accepts the message; the string is the logged and returned refusal.
		return (player, message) -> isOperator(player) ? null : "not an operator";
	}

	/** Whether the player is an operator. */
	public static boolean isOperator(ServerPlayer player) {
		return Operators.isOperator(player);
	}

	/** The block at {@code pos} must be loaded and within {@code maxDistance} of the sender. */
	public static <T> Message.Validator<T> withinReach(Function<T, BlockPos> pos, double maxDistance) {
		return (player, message) -> {
			BlockPos at = pos.apply(message);
			// An unloaded block is refused before any distance is considered.
			if (!player.level().isLoaded(at)) return "block " + at.toShortString() + " is not loaded";
			// Squares are compared to avoid a square root, measured to the block centre; with
			// maxDistance 6, the limit is 36.
			return player.distanceToSqr(Vec3.atCenterOf(at)) <= maxDistance * maxDistance
					? null : "block " + at.toShortString() + " is out of reach";
		};
	}

	/** Line of sight: the first block from the eye must be the targeted one. */
	public static <T> Message.Validator<T> inSight(Function<T, BlockPos> pos) {
		return (player, message) -> {
			BlockPos at = pos.apply(message);
			return inSight(player, at) ? null : "block " + at.toShortString() + " is out of sight";
		};
	}

	/** Whether the line from the player's eye to the centre of {@code pos} hits nothing but {@code pos} itself. */
	public static boolean inSight(ServerPlayer player, BlockPos pos) {
		BlockHitResult hit = player.level().clip(new ClipContext(player.getEyePosition(), Vec3.atCenterOf(pos),
				ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
		// A miss counts as in sight, as does a hit on the target block itself.
		return hit.getType() == HitResult.Type.MISS || hit.getBlockPos().equals(pos);
	}

	/** At most {@code ratePerSecond} messages per player per second, with a two-second burst. */
	public static <T> Message.Validator<T> rateLimit(int ratePerSecond) {
		// With ratePerSecond 4, capacity is 8 messages, held as 8000 milli-tokens.
		final long capacity = 2L * ratePerSecond; // a burst of two seconds
		Map<UUID, long[]> buckets = new ConcurrentHashMap<>(); // uuid -> [lastNanos, milliTokens]
		return (player, message) -> {
			long now = System.nanoTime();
			// Past 64 players, buckets idle for over 60 seconds are dropped; a returning player
			// starts full again.
			if (buckets.size() > 64) buckets.values().removeIf(b -> now - b[0] > 60e9);
			long[] bucket = buckets.computeIfAbsent(player.getUUID(), id -> new long[] { now, capacity * 1000L });
			long elapsedMillis = (now - bucket[0]) / 1_000_000;
			bucket[0] = now;
			// Refill is elapsed milliseconds times the rate: at rate 4, 250 ms adds 1000
			// milli-tokens, exactly one message.
			bucket[1] = Math.min(capacity * 1000L, bucket[1] + elapsedMillis * ratePerSecond);
			// A refused message costs nothing, so the bucket keeps refilling while a player is
			// refused.
			if (bucket[1] < 1000) return "too many messages";
			bucket[1] -= 1000;
			return null;
		};
	}
}
