package com.belvatix.conduit;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.belvatix.block.ConduitBundleBlock;
import com.belvatix.block.ConnectingBlock;
import com.belvatix.block.ItemRoutes;
import com.belvatix.blockentity.ConduitBundleBlockEntity;
import com.belvatix.fluid.FluidNet;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Saved per-side transfer modes of pipes, keyed by position and pipe block.
 */
public final class PipeSides extends SavedData {
	/** Transfer mode of one side of a pipe: open, closed, in only or out only. */
	public enum Mode {OPEN, CLOSED, IN, OUT;
		/**
		 * Cycles OPEN, CLOSED, IN, OUT, then back to OPEN; saved data holds the ordinal in two
		 * bits, so reordering or adding constants changes what saved sides mean.
		 */
		public Mode next() {return values()[(ordinal() + 1) % values().length];}

		public String translationKey() {return "gui.belvatix.pipe_side_" + name().toLowerCase(Locale.ROOT);}

		public boolean takesIn() {return this == OPEN || this == IN;}

		public boolean givesOut() {return this == OPEN || this == OUT;}
	}

	/**
	 * Saved as a flat list of position, pipe id and packed sides.
	 */
	private static final Codec<PipeSides> CODEC = Entry.CODEC.listOf()
			.xmap(PipeSides::new, PipeSides::entries);
	public static final SavedDataType<PipeSides> TYPE = new SavedDataType<>(
			Identifier.fromNamespaceAndPath("belvatix", "pipe_sides"), PipeSides::new, CODEC);

	// Per position, one int per pipe packing all six faces, two bits each.
	private final Long2ObjectOpenHashMap<Map<String, Integer>> sides = new Long2ObjectOpenHashMap<>();

	public PipeSides() {}

	/**
	 * A later entry for the same position and pipe overwrites an earlier one.
	 */
	private PipeSides(List<Entry> saved) {
		for (Entry entry : saved)
			sides.computeIfAbsent(entry.pos(), key -> new HashMap<>()).put(entry.pipe(), entry.sides());
	}

	private List<Entry> entries() {
		List<Entry> out = new ArrayList<>();
		sides.forEach((pos, pipes) -> pipes.forEach((pipe, bits) -> out.add(new Entry(pos, pipe, bits))));
		return out;
	}

	public static PipeSides get(ServerLevel level) {
		return level.getDataStorage().computeIfAbsent(TYPE);
	}

	public static Mode mode(BlockGetter level, BlockPos pos, Block pipe, Direction face) {
		// Off the server every side reads as open.
		if (!(level instanceof ServerLevel server)) return Mode.OPEN;
		// A shut shutter closes the side whatever mode is saved.
		if (PipeCovers.shut(PipeCovers.at(level, pos, pipe, face))) return Mode.CLOSED;
		PipeSides data = get(server);
		if (data.sides.isEmpty()) return Mode.OPEN;
		Map<String, Integer> pipes = data.sides.get(pos.asLong());
		if (pipes == null) return Mode.OPEN;
		Integer bits = pipes.get(id(pipe));
		// Each face takes two bits at twice its ordinal; for face ordinal 2 and bits 16, 16 >> 4 &
		// 3 = 1, CLOSED.
		return bits == null ? Mode.OPEN : Mode.values()[bits >> 2 * face.ordinal() & 3];
	}

	/** Whether that pipe is closed on that side. */
	public static boolean closed(BlockGetter level, BlockPos pos, Block pipe, Direction face) {
		return mode(level, pos, pipe, face) == Mode.CLOSED;
	}

	/** Whether any side mode is saved at all. */
	public boolean any() {return !sides.isEmpty();}

	/** Whether the saved mode of that cable closes this face. */
	public boolean cut(long pos, Block cable, Direction face) {
		// Reads saved bits only, so unlike mode a shut shutter does not count here.
		Map<String, Integer> pipes = sides.get(pos);
		if (pipes == null) return false;
		Integer bits = pipes.get(id(cable));
		return bits != null && Mode.values()[bits >> 2 * face.ordinal() & 3] == Mode.CLOSED;
	}

	/** Advance one side, cycling open then closed then in then out. */
	public static Mode cycle(ServerLevel level, BlockPos pos, Block pipe, Direction face) {
		// Starts from mode(), so a side closed by a shut shutter advances to IN.
		Mode now = mode(level, pos, pipe, face).next();
		set(level, pos, pipe, face, now);
		return now;
	}

	public static void set(ServerLevel level, BlockPos pos, Block pipe, Direction face, Mode mode) {
		PipeSides data = get(level);
		Map<String, Integer> pipes = data.sides.computeIfAbsent(pos.asLong(), key -> new HashMap<>());
		int shift = 2 * face.ordinal();
		// Clears the face's two bits, then sets the new ordinal. OPEN is 0, so an all-open pipe
		// drops out and the map holds only non-open pipes.
		int bits = pipes.getOrDefault(id(pipe), 0) & ~(3 << shift) | mode.ordinal() << shift;
		if (bits == 0) pipes.remove(id(pipe));
		else pipes.put(id(pipe), bits);
		// Removing empty positions keeps any() and the early return in mode accurate.
		if (pipes.isEmpty()) data.sides.remove(pos.asLong());
		data.setDirty();
		refreshOne(level, pos);
		// The neighbour across the face is refreshed too, because its connection depends on this
		// side.
		refreshOne(level, pos.relative(face));
	}

	/**
	 * Drop saved modes of pipes no longer at that position. An empty bundle block keeps
	 * its entries.
	 */
	public static void forgetIfGone(ServerLevel level, BlockPos pos) {
		PipeSides data = get(level);
		Map<String, Integer> pipes = data.sides.get(pos.asLong());
		if (pipes == null) return;
		List<Block> here = Conduits.at(level, pos);
		if (here.isEmpty() && level.getBlockState(pos).getBlock() instanceof ConduitBundleBlock) return;
		// Pipes are matched by registry id; the data is only marked dirty when something was
		// removed.
		if (pipes.keySet().removeIf(pipe -> here.stream().noneMatch(block -> id(block).equals(pipe)))) {
			if (pipes.isEmpty()) data.sides.remove(pos.asLong());
			data.setDirty();
		}
	}

	/** Refresh connections and networks at that position and its neighbours. */
	static void refresh(ServerLevel level, BlockPos pos) {
		refreshOne(level, pos);
		for (Direction side : Direction.values()) refreshOne(level, pos.relative(side));
	}

	private static void refreshOne(ServerLevel level, BlockPos pos) {
		BlockState state = level.getBlockState(pos);
		if (state.getBlock() instanceof ConnectingBlock connecting) {
			BlockState updated = connecting.withConnections(level, pos, state);
			// Updates only when the state object changed, to avoid needless block updates.
			if (updated != state) level.setBlock(pos, updated, Block.UPDATE_ALL);
		} else if (level.getBlockEntity(pos) instanceof ConduitBundleBlockEntity bundle) {
			bundle.refreshConnections();
		}
		// Fluid and item networks are invalidated even when no connection changed.
		FluidNet.invalidate(level, pos);
		ItemRoutes.invalidate(level, pos);
	}

	// Registry id used as the saved key of a pipe.
	private static String id(Block pipe) {
		return BuiltInRegistries.BLOCK.getKey(pipe).toString();
	}

	private record Entry(long pos, String pipe, int sides) {
		static final Codec<Entry> CODEC = RecordCodecBuilder.create(i -> i.group(
				Codec.LONG.fieldOf("pos").forGetter(Entry::pos),
				Codec.STRING.fieldOf("pipe").forGetter(Entry::pipe),
				Codec.INT.fieldOf("sides").forGetter(Entry::sides)
		).apply(i, Entry::new));
	}
}
