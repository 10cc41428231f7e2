package com.belvatix.matter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderGetter;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.piston.MovingPistonBlock;
import net.minecraft.world.level.block.piston.PistonHeadBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.state.properties.SlabType;

import org.jspecify.annotations.Nullable;

/**
 * What the Matter Manipulator remembers: one block state per cell of a region, with every position stored relative to the first corner
 * the region was copied from. Air, liquids, piston parts, item-less blocks and two-part blocks are left out; waterlogging is cleared.
 */
public record Template(BlockPos min, BlockPos max, Direction facing, List<Cell> cells) {
	/**
	 * rel is measured from the first corner clicked, not from min, so offsets can be negative:
	 * copying from (10,64,10) to (5,60,8) gives min (-5,-4,-2) and max (0,0,0).
	 */
	public record Cell(BlockPos rel, BlockState state) {}

	/**
	 * A captured state reshaped into what the manipulator may paste, or null when it can't be pasted. Life-cycle properties are reset to
	 * the block's default, waterlogging is cleared and persistent leaves stay persistent.
	 */
	public static @Nullable BlockState buildable(BlockState state) {
		// Blocks with no item form are rejected because cost() charges the block's item for every
		// pasted cell.
		if (state.isAir() || state.is(Blocks.POWDER_SNOW) || state.getBlock() instanceof LiquidBlock
				|| state.getBlock() instanceof PistonHeadBlock
				|| state.getBlock() instanceof MovingPistonBlock
				|| state.getBlock().asItem() == Items.AIR) return null;
		// Two-part blocks (doors, tall plants, beds) are skipped.
		if (state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF) || state.hasProperty(BlockStateProperties.BED_PART)) return null;
		// An extended piston base is skipped, since piston heads are skipped too and the base
		// would be pasted without its head.
		if (state.hasProperty(BlockStateProperties.EXTENDED) && state.getValue(BlockStateProperties.EXTENDED)) return null;
		// Cleared so a pasted block does not bring water the player never supplied.
		if (state.hasProperty(BlockStateProperties.WATERLOGGED)) state = state.setValue(BlockStateProperties.WATERLOGGED, false);
		// Properties describing a block's life rather than its shape take the block's default value.
		BlockState fresh = state.getBlock().defaultBlockState();
		// Every property of the captured state also exists on the block's default state, so copy()
		// can always read it from fresh.
		for (Property<?> property : state.getProperties()) {
			String name = property.getName();
			// The prefixes catch numbered properties such as slot_0_occupied and has_bottle_0.
			if (FRESH.contains(name) || name.startsWith("slot_") || name.startsWith("has_bottle")) state = copy(fresh, state, property);
		}
		// Leaves decay unless persistent: pin the one property that says they stay.
		if (state.hasProperty(BlockStateProperties.PERSISTENT)) state = state.setValue(BlockStateProperties.PERSISTENT, true);
		return state;
	}

	/** Properties that describe a block's life rather than its shape, reset before pasting. */
	private static final Set<String> FRESH = Set.of(
			"age", "honey_level", "charges", "eye", "level",
			"bites", "hatch", "stage", "dusted", "berries",
			"has_book", "has_record", "power", "moisture", "distance",
			"can_summon", "hydration");

	/**
	 * The type parameter ties getValue and setValue to one value type, which a Property<?> alone
	 * can't do.
	 */
	private static <T extends Comparable<T>> BlockState copy(BlockState from, BlockState to, Property<T> property) {
		return to.setValue(property, from.getValue(property));
	}

	/** Blocks holding several items in one space: the property's value is the item count. */
	private static final List<IntegerProperty> COUNTS = List.of(BlockStateProperties.CANDLES, BlockStateProperties.PICKLES,
			BlockStateProperties.EGGS, BlockStateProperties.FLOWER_AMOUNT, BlockStateProperties.SEGMENT_AMOUNT, BlockStateProperties.LAYERS);

	/**
	 * What one cell costs when filling it: its item, and the count carried on the block itself. Double slabs cost two, counted blocks
	 * their count, multiface blocks (glow lichen) one per face; everything else costs one.
	 */
	public static ItemStack cost(BlockState state) {
		Item item = state.getBlock().asItem();
		int count = 1;
		// A double slab is two slabs.
		if (state.hasProperty(BlockStateProperties.SLAB_TYPE) && state.getValue(BlockStateProperties.SLAB_TYPE) == SlabType.DOUBLE) count = 2;
		// If a state has several of these properties, the last one in COUNTS wins, replacing the
		// double-slab count as well.
		for (IntegerProperty property : COUNTS)
			if (state.hasProperty(property)) count = state.getValue(property);
		// Each set face is one item: glow lichen on three faces costs three.
		if (state.getBlock() instanceof MultifaceBlock) {
			int faces = 0;
			for (Direction direction : Direction.values())
				if (state.hasProperty(MultifaceBlock.getFaceProperty(direction)) && state.getValue(MultifaceBlock.getFaceProperty(direction))) faces++;
			count = faces;
		}
		// A multiface state with no faces set still costs one, so the stack is never empty.
		return new ItemStack(item, Math.max(1, count));
	}

	/** Copies the loaded part of the region between two positions, relative to the first one. */
	public static Template copy(Level level, BlockPos first, BlockPos second, Direction facing) {
		// Taking min and max per axis lets the two corners come in any order.
		BlockPos lo = BlockPos.min(first, second);
		BlockPos hi = BlockPos.max(first, second);
		List<Cell> cells = new ArrayList<>();
		for (BlockPos pos : BlockPos.betweenClosed(lo, hi)) {
			// Unloaded positions are left out, so the template can have gaps where chunks weren't
			// loaded.
			if (!level.isLoaded(pos)) continue;
			BlockState state = buildable(level.getBlockState(pos));
			if (state == null) continue;
			cells.add(new Cell(pos.subtract(first), state));
		}
		return new Template(lo.subtract(first), hi.subtract(first), facing, sorted(cells));
	}

	/** Sorts cells bottom-up, then by x and z, as an immutable list. */
	private static List<Cell> sorted(List<Cell> cells) {
		List<Cell> out = new ArrayList<>(cells);
		// Lower layers come first; ties on y are broken by x then z, so equal cell sets always
		// give the same order.
		out.sort(Comparator.<Cell>comparingInt(c -> c.rel.getY()).thenComparingInt(c -> c.rel.getX()).thenComparingInt(c -> c.rel.getZ()));
		// The list is immutable.
		return List.copyOf(out);
	}

	public BlockPos size() {
		// The box is inclusive: min (0,0,0) and max (3,1,0) give a size of (4,2,1).
		return max.subtract(min).offset(1, 1, 1);
	}

	public int longestSide() {
		BlockPos size = size();
		return Math.max(size.getX(), Math.max(size.getY(), size.getZ()));
	}

	/** Rotation from the copying facing to pasting facing. */
	public Rotation rotationTo(Direction now) {
		// Up or down has no horizontal turn, so either side being vertical means no rotation.
		if (facing.getAxis().isVertical() || now.getAxis().isVertical()) return Rotation.NONE;
		// Horizontal indices run south 0, west 1, north 2, east 3. North to east is (3-2) mod 4 =
		// 1, a clockwise quarter turn; floorMod keeps east to south, 0-3 = -3, at 1.
		return switch (Math.floorMod(now.get2DDataValue() - facing.get2DDataValue(), 4)) {
		case 1 -> Rotation.CLOCKWISE_90;
		case 2 -> Rotation.CLOCKWISE_180;
		case 3 -> Rotation.COUNTERCLOCKWISE_90;
		default -> Rotation.NONE;
		};
	}

	/** World positions and rotated states for pasting with the given anchor and rotation. */
	public List<Cell> placed(BlockPos anchor, Rotation rotation) {
		List<Cell> out = new ArrayList<>(cells.size());
		for (Cell cell : cells) {
			// Offsets turn about the first corner, which lands on anchor; the state turns too, so
			// directional blocks keep their facing relative to the structure.
			out.add(new Cell(anchor.offset(cell.rel.rotate(rotation)), cell.state.rotate(rotation)));
		}
		return out;
	}

	public CompoundTag save() {
		CompoundTag tag = new CompoundTag();
		tag.putIntArray("min", new int[] { min.getX(), min.getY(), min.getZ() });
		tag.putIntArray("max", new int[] { max.getX(), max.getY(), max.getZ() });
		tag.putInt("facing", facing.get2DDataValue());
		// Palette-compressed: many cells share a few states. Each cell packs four ints: x, y, z and palette index.
		Map<BlockState, Integer> index = new HashMap<>();
		ListTag palette = new ListTag();
		// Four ints per cell.
		int[] packed = new int[cells.size() * 4];
		for (int i = 0; i < cells.size(); i++) {
			Cell cell = cells.get(i);
			Integer at = index.get(cell.state);
			if (at == null) {
				at = palette.size();
				index.put(cell.state, at);
				palette.add(NbtUtils.writeBlockState(cell.state));
			}
			packed[i * 4] = cell.rel.getX();
			packed[i * 4 + 1] = cell.rel.getY();
			packed[i * 4 + 2] = cell.rel.getZ();
			// Stone, stone, dirt give the palette [stone, dirt] and the indices 0, 0, 1.
			packed[i * 4 + 3] = at;
		}
		tag.put("palette", palette);
		tag.putIntArray("cells", packed);
		return tag;
	}

	/** Just the region box and facing, without the cells; null when the box is missing or malformed. */
	public static @Nullable Template bounds(CompoundTag tag) {
		int[] lo = tag.getIntArray("min").orElse(null);
		int[] hi = tag.getIntArray("max").orElse(null);
		if (lo == null || hi == null || lo.length != 3 || hi.length != 3) return null;
		// A missing facing reads as 2 (north).
		return new Template(new BlockPos(lo[0], lo[1], lo[2]), new BlockPos(hi[0], hi[1], hi[2]), Direction.from2DDataValue(tag.getIntOr("facing", 2)), List.of());
	}

	/**
	 * Reads a saved template. Null when the box is missing, too large or empty, the cell data is malformed, or a cell lies outside the box.
	 * Cells with an unknown or unbuildable palette entry are skipped.
	 */
	public static @Nullable Template load(CompoundTag tag, HolderGetter<Block> blocks, int maxSide) {
		Template box = bounds(tag);
		// Missing cell data gives an empty template rather than failing.
		int[] packed = tag.getIntArray("cells").orElse(new int[0]);
		if (box == null || packed.length % 4 != 0) return null;
		if (box.longestSide() > maxSide) return null;
		BlockPos size = box.size();
		// Any axis with min above max gives a size of zero or less: min x 3 and max x 1 give -1.
		if (size.getX() <= 0 || size.getY() <= 0 || size.getZ() <= 0) return null;
		List<BlockState> palette = new ArrayList<>();
		for (Tag entry : tag.getListOrEmpty("palette")) {
			// Bad entries keep a null slot so later palette indices still line up.
			palette.add(entry instanceof CompoundTag state ? buildable(NbtUtils.readBlockState(blocks, state)) : null);
		}
		List<Cell> cells = new ArrayList<>();
		for (int i = 0; i < packed.length; i += 4) {
			BlockPos rel = new BlockPos(packed[i], packed[i + 1], packed[i + 2]);
			int at = packed[i + 3];
			// Skip cells whose palette index is out of range or whose state can't be pasted.
			if (at < 0 || at >= palette.size() || palette.get(at) == null) continue;
			// A cell outside the box rejects the whole template, while a bad palette index only
			// drops that one cell.
			if (rel.getX() < box.min.getX() || rel.getY() < box.min.getY() || rel.getZ() < box.min.getZ()
					|| rel.getX() > box.max.getX() || rel.getY() > box.max.getY() || rel.getZ() > box.max.getZ()) return null;
			cells.add(new Cell(rel, palette.get(at)));
		}
		// Sorted again, since the saved order is not relied on.
		return new Template(box.min, box.max, box.facing, sorted(cells));
	}
}
