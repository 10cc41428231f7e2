package com.belvatix.conduit;

import com.belvatix.block.CableBlock;
import com.belvatix.block.ConduitBundleBlock;
import com.belvatix.block.ConnectingBlock;
import com.belvatix.block.FluidPipeBlock;
import com.belvatix.block.ItemPipeBlock;
import com.belvatix.block.ItemRoutes;
import com.belvatix.block.RestrictiveItemPipeBlock;
import com.belvatix.blockentity.ConduitBundleBlockEntity;
import com.belvatix.compute.ComputeConsumer;
import com.belvatix.compute.ComputeNet;
import com.belvatix.compute.ComputeProvider;
import com.belvatix.compute.DataHolder;
import com.belvatix.compute.OpticalCableBlock;
import com.belvatix.cover.Cover;
import com.belvatix.energy.EnergyConnector;
import com.belvatix.energy.EnergyNet;
import com.belvatix.fluid.FluidNet;
import com.belvatix.fluid.PipeHazards;
import com.belvatix.registry.ModDataComponents;
import com.belvatix.registry.PowerRegistry;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;

import org.jspecify.annotations.Nullable;

/**
 * A block may hold up to {@value #MAX} conduits of different groups. The inventory is the
 * {@link ConduitBundleBlockEntity}; a block with exactly one conduit and no paint, facade or cover
 * is stored as the plain conduit block instead.
 */
public final class Conduits {
	/** Most conduits held in one block. */
	public static final int MAX = 9;

	/** Where each conduit sits on the 16-wide grid; the first keeps the centre. */
	private static final int[][] POINTS = {
			{8, 8, 8}, {4, 4, 4}, {4, 8, 12}, {4, 12, 8}, {8, 4, 12},
			{8, 12, 4}, {12, 4, 8}, {12, 8, 4}, {12, 12, 12}
	};

	public static final double BUNDLED_THICKNESS = 3.6;

	public static boolean isConduit(Block block) {
		return block instanceof CableBlock || block instanceof FluidPipeBlock
				|| block instanceof ItemPipeBlock || block instanceof OpticalCableBlock;
	}

	public static boolean isCable(Block block) {
		return block instanceof CableBlock || block instanceof OpticalCableBlock;
	}

	public static boolean isPipe(Block block) {
		return block instanceof FluidPipeBlock || block instanceof ItemPipeBlock;
	}

	/** One conduit per group per bundle — a block already holding this group refuses another. */
	public static Object group(Block conduit) {
		// Item pipes of every kind share one group, so a plain and a restrictive item pipe can
		// never sit in one bundle. Any block not matched above also falls into that group.
		return switch (conduit) {
			case CableBlock cable -> cable.type;
			case FluidPipeBlock pipe -> pipe.type;
			case OpticalCableBlock optical -> OpticalCableBlock.class;
			default -> ItemPipeBlock.class;
		};
	}

	/** The conduits at a position: a lone conduit stands alone, a bundle lists its contents. */
	public static List<Block> at(BlockGetter level, BlockPos pos) {
		Block block = level.getBlockState(pos).getBlock();
		if (isConduit(block)) {
			return List.of(block);
		}
		// A bundle block counts only together with its block entity; without the entity the
		// position reads as holding nothing.
		if (block instanceof ConduitBundleBlock && level.getBlockEntity(pos) instanceof ConduitBundleBlockEntity bundle) {
			return bundle.conduits();
		}
		return List.of();
	}

	/** The conduit of this group at a position, lone or bundled. */
	public static @Nullable Block inGroup(BlockGetter level, BlockPos pos, Object group) {
		Block block = level.getBlockState(pos).getBlock();
		if (isConduit(block)) {
			// A lone conduit of another group yields null rather than falling through to the
			// bundle check.
			return group(block).equals(group) ? block : null;
		}
		if (block instanceof ConduitBundleBlock && level.getBlockEntity(pos) instanceof ConduitBundleBlockEntity bundle) {
			for (Block conduit : bundle.conduits()) {
				if (group(conduit).equals(group)) {
					return conduit;
				}
			}
		}
		return null;
	}

	/** Is a position part of the conduit lattice at all? */
	public static boolean isConduitSpace(BlockGetter level, BlockPos pos) {
		Block block = level.getBlockState(pos).getBlock();
		return isConduit(block) || block instanceof ConduitBundleBlock;
	}

	/**
	 * Does {@code conduit} connect toward {@code direction}? To a conduit of its group it does where
	 * both sides are open and their paints agree; to a terminal of its kind where its side is open;
	 * into any other conduit space never.
	 */
	public static boolean connects(BlockGetter level, BlockPos pos, Block conduit, Direction direction) {
		BlockPos next = pos.relative(direction);
		boolean faced = Conduits.isPipe(conduit) || Conduits.isCable(conduit);
		// The own side is checked first, so a closed side never connects, whatever lies beyond it.
		if (faced && PipeSides.closed(level, pos, conduit, direction)) {
			return false;
		}
		Block neighbour = Conduits.inGroup(level, next, Conduits.group(conduit));
		// Both faces must be open: the neighbour's side toward this position has to be open as
		// well.
		if (neighbour != null && faced
				&& PipeSides.closed(level, next, neighbour, direction.getOpposite())) {
			return false;
		}
		if (neighbour != null) {
			// Differently painted conduits of one group do not join.
			return compatible(level, pos, next, Conduits.group(conduit));
		}
		// Any conduit position that lacks this group blocks the connection. A bundle or a conduit
		// of another group never counts as a terminal.
		if (Conduits.isConduitSpace(level, next)) {
			return false;
		}
		return switch (conduit) {
			case CableBlock cable -> level.getBlockEntity(next) instanceof EnergyConnector;
			case OpticalCableBlock optical -> level.getBlockEntity(next) instanceof ComputeProvider
					|| level.getBlockEntity(next) instanceof ComputeConsumer
					|| level.getBlockEntity(next) instanceof DataHolder;
			// A full Level asks for the fluid capability on the facing side. A bare BlockGetter
			// cannot, so any block entity counts there.
			case FluidPipeBlock pipe -> level instanceof Level world
					? world.getCapability(Capabilities.Fluid.BLOCK, next, direction.getOpposite()) != null
					: level.getBlockEntity(next) != null;
			default -> level instanceof Level world
					? world.getCapability(Capabilities.Item.BLOCK, next, direction.getOpposite()) != null
					: level.getBlockEntity(next) != null;
		};
	}

	/** The order conduits are listed in within a bundle. */
	public static final Comparator<Block> ORDER = Comparator
			.<Block>comparingInt(b -> b instanceof CableBlock ? 0
					: b instanceof FluidPipeBlock ? 1 : b instanceof OpticalCableBlock ? 3 : 2)
			.thenComparingInt(b -> switch (b) {
				// Worked example: cable type ordinal 1, gauge 3, uninsulated gives 64 + 6 + 1 =
				// 71. Insulated sorts just before uninsulated of the same gauge. Types stay apart
				// only while gauge is below 32.
				case CableBlock cable -> cable.type.ordinal() * 64 + cable.gauge * 2 + (cable.insulated ? 0 : 1);
				case FluidPipeBlock pipe -> pipe.type.ordinal();
				// Plain item pipes sort before restrictive ones. Optical cables also land here, on
				// 0.
				default -> b instanceof RestrictiveItemPipeBlock ? 1 : 0;
			});

	/** The paint value of a conduit that has none. */
	public static final int UNPAINTED = -1;

	/** Where the conduit with this index sits on the 16-wide grid. */
	public static int[] point(int index) {
		// Valid indices are 0 to 8, one per conduit up to MAX; a larger index throws.
		return POINTS[index];
	}

	public static double thickness(Block conduit) {
		// Blocks that are not ConnectingBlock are drawn 4.0 wide.
		return conduit instanceof ConnectingBlock connecting ? connecting.thickness : 4.0;
	}

	/** The message key telling why a conduit cannot join this position, or {@code null} if it can. */
	public static @Nullable String cannotAdd(BlockGetter level, BlockPos pos, Block conduit) {
		// An empty list means the position is no conduit space at all, so that check must come
		// before the others.
		List<Block> present = at(level, pos);
		if (present.isEmpty()) {
			return "message.belvatix.conduit_not_here";
		}
		if (present.size() >= MAX) {
			return "message.belvatix.conduit_full";
		}
		if (inGroup(level, pos, group(conduit)) != null) {
			return "message.belvatix.conduit_same_kind";
		}
		return null;
	}

	/**
	 * Nothing is checked here; callers are expected to ask cannotAdd first.
	 */
	public static void add(Level level, BlockPos pos, Block conduit) {
		// Copied so the list can be edited and sorted whatever at returned.
		List<Block> conduits = new ArrayList<>(at(level, pos));
		conduits.add(conduit);
		setConduits(level, pos, conduits);
	}

	public static void remove(Level level, BlockPos pos, Block conduit) {
		List<Block> conduits = new ArrayList<>(at(level, pos));
		// Removing a conduit that is not present changes nothing.
		if (!conduits.remove(conduit)) {
			return;
		}
		setConduits(level, pos, conduits);
	}

	/** Do the conduits of a group at two positions share a paint? An unpainted one matches any. */
	public static boolean compatible(BlockGetter level, BlockPos a, BlockPos b, Object group) {
		int pa = paint(level, a, group);
		int pb = paint(level, b, group);
		return pa == UNPAINTED || pb == UNPAINTED || pa == pb;
	}

	/** The paint on a group at a position, or {@link #UNPAINTED}. */
	public static int paint(BlockGetter level, BlockPos pos, Object group) {
		// Paint lives only in a bundle, so a lone conduit always reads as UNPAINTED.
		if (level.getBlockState(pos).getBlock() instanceof ConduitBundleBlock
				&& level.getBlockEntity(pos) instanceof ConduitBundleBlockEntity bundle) {
			Block conduit = inGroup(level, pos, group);
			return conduit == null ? UNPAINTED : bundle.paint(conduit);
		}
		return UNPAINTED;
	}

	/** A conduit as an item stack, carrying its paint with it. */
	public static ItemStack item(BlockGetter level, BlockPos pos, Block conduit) {
		ItemStack item = new ItemStack(conduit);
		int paint = paint(level, pos, group(conduit));
		if (paint != UNPAINTED) {
			// An unpainted conduit gets no component, so its stack matches a freshly made one.
			item.set(ModDataComponents.CONDUIT_PAINT.get(), paint);
		}
		return item;
	}

	/** Applies the paint a placed item carries, if it was painted at all, on the server. */
	public static void placedFrom(Level level, BlockPos pos, Block conduit, ItemStack stack) {
		Integer paint = stack.get(ModDataComponents.CONDUIT_PAINT.get());
		// Paint is applied only on the server.
		if (paint != null && !level.isClientSide()) {
			setPaint(level, pos, conduit, paint);
		}
	}

	/**
	 * Paint one conduit at a position. A lone conduit is raised into a bundle to keep the paint;
	 * clearing the paint of a lone conduit does nothing.
	 */
	public static void setPaint(Level level, BlockPos pos, Block conduit, int paint) {
		List<Block> conduits = new ArrayList<>(at(level, pos));
		if (!conduits.contains(conduit)) {
			return;
		}
		// Corrosion is taken before the block may be swapped for a bundle, so setConduits can put
		// it back afterward.
		Map<FluidPipeBlock, Integer> corrosion = PipeHazards.snapshot(level, pos);
		if (!(level.getBlockEntity(pos) instanceof ConduitBundleBlockEntity)) {
			if (paint == UNPAINTED) {
				return;
			}
			level.setBlock(pos, PowerRegistry.CONDUIT_BUNDLE.get().defaultBlockState(), Block.UPDATE_ALL);
		}
		// Checked again, since the setBlock above may not leave a bundle entity.
		if (!(level.getBlockEntity(pos) instanceof ConduitBundleBlockEntity bundle)) {
			return;
		}
		// A freshly raised bundle starts empty and is seeded with the conduits read before the
		// swap.
		if (bundle.conduits().isEmpty()) {
			bundle.setConduits(conduits);
		}
		bundle.setPaint(conduit, paint);
		// Runs after the paint is set so the decoration check sees it. Clearing the last
		// decoration of a single conduit drops it back to the plain block.
		setConduits(level, pos, conduits, corrosion);
		// Paint changes which neighbours are compatible, so their shapes are recomputed too.
		for (Direction side : Direction.values()) {
			level.getBlockState(pos.relative(side)).updateNeighbourShapes(level, pos.relative(side), Block.UPDATE_ALL);
		}
	}

	/** The facade a position's conduits are drawn in, or {@code null} when there is none. */
	public static @Nullable BlockState facade(BlockGetter level, BlockPos pos) {
		return level.getBlockEntity(pos) instanceof ConduitBundleBlockEntity bundle ? bundle.facade() : null;
	}

	/**
	 * Set the facade over every conduit at a position. A lone conduit is raised into a bundle to carry
	 * it, the same way painting does.
	 */
	public static void setFacade(Level level, BlockPos pos, @Nullable BlockState facade) {
		List<Block> conduits = new ArrayList<>(at(level, pos));
		if (conduits.isEmpty()) {
			return;
		}
		Map<FluidPipeBlock, Integer> corrosion = PipeHazards.snapshot(level, pos);
		if (!(level.getBlockEntity(pos) instanceof ConduitBundleBlockEntity)) {
			// Clearing the facade of a lone conduit does nothing.
			if (facade == null) {
				return;
			}
			level.setBlock(pos, PowerRegistry.CONDUIT_BUNDLE.get().defaultBlockState(), Block.UPDATE_ALL);
		}
		if (!(level.getBlockEntity(pos) instanceof ConduitBundleBlockEntity bundle)) {
			return;
		}
		bundle.setFacade(facade);
		setConduits(level, pos, conduits, corrosion);
	}

	/**
	 * Put a cover on one side of a pipe, or clear it with {@code null}. A lone pipe is raised into a
	 * bundle to carry it.
	 */
	public static void setCover(Level level, BlockPos pos, Block pipe, Direction face, @Nullable Cover cover) {
		List<Block> conduits = new ArrayList<>(at(level, pos));
		if (!conduits.contains(pipe)) {
			return;
		}
		Map<FluidPipeBlock, Integer> corrosion = PipeHazards.snapshot(level, pos);
		if (!(level.getBlockEntity(pos) instanceof ConduitBundleBlockEntity)) {
			if (cover == null) {
				return;
			}
			level.setBlock(pos, PowerRegistry.CONDUIT_BUNDLE.get().defaultBlockState(), Block.UPDATE_ALL);
		}
		if (!(level.getBlockEntity(pos) instanceof ConduitBundleBlockEntity bundle)) {
			return;
		}
		if (bundle.conduits().isEmpty()) {
			bundle.setConduits(conduits);
		}
		bundle.setCover(face, pipe, cover);
		setConduits(level, pos, conduits, corrosion);
		// Side state is refreshed only on the server.
		if (level instanceof ServerLevel server) {
			PipeSides.refresh(server, pos);
		}
	}

	/**
	 * See {@link #setConduits(Level, BlockPos, List, Map)}; this convenience snapshots the corrosion
	 * first.
	 */
	private static void setConduits(Level level, BlockPos pos, List<Block> conduits) {
		setConduits(level, pos, conduits, PipeHazards.snapshot(level, pos));
	}

	/**
	 * Rewrite a position to exactly these conduits — one without paint, facade or cover keeps the
	 * plain conduit block, several or decorated become a bundle, and none removes the block. The
	 * corrosion passed in is restored once the new blocks are in place.
	 */
	private static void setConduits(Level level, BlockPos pos, List<Block> conduits,
			Map<FluidPipeBlock, Integer> corrosion) {
		// Sorts in place; the caller's list must be mutable.
		conduits.sort(ORDER);
		// Facade, paint or any cover all keep the position a bundle.
		boolean facaded = Conduits.facade(level, pos) != null
				|| level.getBlockEntity(pos) instanceof ConduitBundleBlockEntity bundle
						&& (bundle.anyPaint() || bundle.anyCover());
		boolean staying = conduits.size() > 1 || facaded;
		if (!staying && level.getBlockEntity(pos) instanceof ConduitBundleBlockEntity old) {
			old.removeQuietly();
		}
		if (conduits.isEmpty()) {
			if (level.getBlockEntity(pos) instanceof ConduitBundleBlockEntity emptied) {
				emptied.setConduits(conduits);
			}
			level.removeBlock(pos, false);
		} else if (conduits.size() == 1 && !facaded) {
			Block single = conduits.getFirst();
			// Every conduit must be a ConnectingBlock here, or the cast fails.
			level.setBlock(pos, ((ConnectingBlock) single).withConnections(level, pos, single.defaultBlockState()),
					Block.UPDATE_ALL);
		} else {
			// A plain block that gains a second conduit or a decoration is replaced by a bundle
			// first.
			if (!(level.getBlockEntity(pos) instanceof ConduitBundleBlockEntity)) {
				level.setBlock(pos, PowerRegistry.CONDUIT_BUNDLE.get().defaultBlockState(), Block.UPDATE_ALL);
			}
			if (level.getBlockEntity(pos) instanceof ConduitBundleBlockEntity bundle) {
				bundle.setConduits(conduits);
			}
			// The shape changes even when the block stays a bundle, so push the update explicitly.
			BlockState state = level.getBlockState(pos);
			state.updateNeighbourShapes(level, pos, Block.UPDATE_ALL);
			level.sendBlockUpdated(pos, state, state, Block.UPDATE_ALL);
		}
		// Restore corrosion once the new blocks are in place.
		if (level instanceof ServerLevel server) {
			PipeHazards.restore(server, pos, corrosion);
		}
		// All four networks are invalidated whichever conduit changed.
		EnergyNet.invalidate(level, pos);
		FluidNet.invalidate(level, pos);
		ItemRoutes.invalidate(level, pos);
		ComputeNet.invalidate(level, pos);
		level.invalidateCapabilities(pos);
	}

	private Conduits() {}
}
