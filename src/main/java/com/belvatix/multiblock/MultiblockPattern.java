package com.belvatix.multiblock;

import com.belvatix.block.HatchBlock;
import com.belvatix.material.Branding;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * A multi-block structure: layers of symbol rows, a key that maps each symbol
 * to a {@link Part}, and the controller block.
 *
 * <p>Layers are indexed {@code [y][z]}: {@code y=0} is the bottom layer and
 * {@code z=0} the front row. The controller {@code K} must sit in the front
 * row of some layer; world positions are measured from it.
 *
 * <ul>
 *   <li>{@code .} anything at all.</li>
 *   <li>{@code K} the controller.</li>
 *   <li>{@code ' '} air.</li>
 *   <li>anything else, a {@link Part} from the key.</li>
 * </ul>
 */

public final class MultiblockPattern {

    /**
     * One key entry: the blocks a position accepts, and whether any hatch is
     * accepted there as well.
     */

    public record Part(List<Supplier<? extends Block>> blocks, boolean hatches) {

        /** The common case: exactly these interchangeable blocks. */
        @SafeVarargs
        public static Part of(Supplier<? extends Block>... blocks) {
            // List.of throws NullPointerException on a null block. With no blocks at all,
            // preview() later throws.
            return new Part(List.of(blocks), false);
        }

        /** A casing position that also accepts any hatch. */
        public static Part casingOrHatch(Supplier<? extends Block> casing) {
            return new Part(List.of(casing), true);
        }

        /** The block this part is previewed as: the first of its blocks. */
        public Block preview() {
            // The supplier is resolved on every call. The first block in the list is the one shown
            // and counted.
            return blocks.getFirst().get();
        }

        /** True when {@code state} is one of the blocks, or a hatch where hatches are allowed. */
        public boolean accepts(BlockState state) {
            // Checked before the block list, so any HatchBlock passes here whatever casing the
            // part names.
            if (hatches && state.getBlock() instanceof HatchBlock) return true;
            for (var candidate : blocks) {
                if (state.is(candidate.get())) return true;
            }
            return false;
        }
    }

    /** The controller's symbol. */
    public static final char CONTROLLER = 'K';

    /** A position which must be air. */
    public static final char AIR = ' ';

    /** A position anything will do for. */
    public static final char ANY = '.';

    /**
     * One cell of a pattern, in pattern coordinates.
     */
    public record Placement(int x, int y, int z, char symbol) {}

    /** A mismatched position: what was expected there and what was found. */
    public record Problem(BlockPos pos, @Nullable Block expected, BlockState found, @Nullable BlockPos sharedWith) {

        /**
         * For a mismatch not tied to another controller; sharedWith stays null.
         */
        public Problem(BlockPos pos, @Nullable Block expected, BlockState found) {
            this(pos, expected, found, null);
        }
    }

    /** Symbols whose positions {@link #exclusivePositions} reports. */
    private final Set<Character> exclusive = new HashSet<>();
    private final String name;
    private final String description;
    private final String[][] layers;
    private final Map<Character, Part> key;
    private final Supplier<? extends Block> controller;
    private final int width;
    private final int depth;
    private final int controllerX;
    private final int controllerY;

    /** Marks symbols as exclusive; returns this pattern. */
    public MultiblockPattern exclusive(char... symbols) {
        // The set collapses repeats, and returning this allows chaining after the constructor.
        for (char symbol : symbols) exclusive.add(symbol);
        return this;
    }

    /** World positions of every cell with an exclusive symbol. */
    public List<BlockPos> exclusivePositions(BlockPos controllerPos, Direction facing, Orientation orientation) {
        // Skips walking the cells when nothing is exclusive.
        if (exclusive.isEmpty()) return List.of();
        List<BlockPos> found = new ArrayList<>();
        // One cursor serves every cell, so each kept position is copied with immutable().
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // placements() leaves out AIR and ANY cells, so marking those symbols exclusive never
        // yields a position.
        for (Placement spot : placements()) {
            if (exclusive.contains(spot.symbol()))
                found.add(toWorld(pos, controllerPos, facing, orientation, spot).immutable());
        }
        return found;
    }

    /** Every pattern ever constructed. */

    private static final List<MultiblockPattern> ALL = new CopyOnWriteArrayList<>();

    /** A snapshot of every pattern constructed so far. */

    public static List<MultiblockPattern> all() {
        return List.copyOf(ALL);
    }

    /**
     * @throws IllegalArgumentException if no layer has the controller in its front row.
     */

    public MultiblockPattern(String name, String description, Supplier<? extends Block> controller,
                             Map<Character, Part> key, String[]... layers) {
        ALL.add(this);
        this.name = name;
        this.description = Branding.clean(description);
        this.controller = controller;
        this.key = key;
        this.layers = layers;

        // Every layer must have this many rows, and every row this many characters. The cell walks
        // use these bounds for all layers, so a shorter row throws StringIndexOutOfBoundsException
        // there.
        this.depth = layers[0].length;
        this.width= layers[0][0].length();

        int foundX = -1;
        int foundY = -1;
        // Only front rows are searched, from the bottom layer up, and the first K found becomes
        // the origin. Example: layers {"CCC"} then {"CKC"} give controllerX 1, controllerY 1.
        for (int y = 0; y < layers.length && foundX < 0; y++) {
            foundX = layers[y][0].indexOf(CONTROLLER);
            if (foundX >= 0) foundY = y;
        }
        if (foundX < 0)
            throw new IllegalArgumentException(name + ": the controller '" + CONTROLLER + "' must be in the front row of some layer");
        this.controllerX= foundX;
        this.controllerY= foundY;
    }

    public String name() {
        return name;
    }

    /** The description, cleaned by {@link Branding#clean}. */
    public String description() {
        return description;
    }

    /** The controller's own block. */
    public Block controller() {
        return controller.get();
    }

    public int width() {
        return width;
    }

    public int depth() {
        return depth;
    }

    public int height() {
        return layers.length;
    }

    /**
     * The preview block for a symbol, or {@code null} for air.
     */
    public @Nullable Block blockFor(char symbol) {
        // symbol must be AIR, CONTROLLER or a key symbol. For any other, ANY included unless
        // keyed, key.get returns null and this throws.
        if (symbol == AIR) return null;
        if (symbol == CONTROLLER) return controller.get();
        return key.get(symbol).preview();
    }

    /** The key entry itself: which blocks a position may be, and whether
     *  a hatch will do instead. {@code null} for a symbol the key lacks. */
    public @Nullable Part partFor(char symbol) {
        return key.get(symbol);
    }

    /** Lazily built results of {@link #placements()} and {@link #allSpots()}. */
    private @Nullable List<Placement> placementsCache;

    private @Nullable List<Placement> spotsCache;

    /** Every cell that is neither air nor {@code .}, bottom up, front to back. */
    public List<Placement> placements() {
        // Built on the first call and kept. Edits to the layers array after that are not seen.
        if (placementsCache == null) placementsCache = List.copyOf(buildPlacements());
        return placementsCache;
    }

    private List<Placement> buildPlacements() {
        List<Placement> list = new ArrayList<>();
        for (int y = 0; y < layers.length; y++)
            for (int z = 0; z < depth; z++)
                for (int x = 0; x < width; x++) {
                    char symbol = layers[y][z].charAt(x);
                    // The controller's K is kept, so it is counted and located like any part.
                    if (symbol != AIR && symbol != ANY) list.add(new Placement(x, y, z, symbol));
                }
        return list;
    }

    /**
     * How many of each block the pattern takes, counting each part as its
     * preview block.
     */
    public Map<Block, Integer> blockCounts() {
        Map<Block, Integer> counts = new LinkedHashMap<>();
        // K counts under the controller block. Example: two cells of Part.of(a, b) give {a=2}. The
        // map keeps first-seen order, bottom layer first.
        for (Placement placement : placements()) counts.merge(blockFor(placement.symbol()), 1, Integer::sum);
        return counts;
    }

    /** How a build is flipped: mirrored left for right, upside down, or both. */

    public record Orientation(boolean mirrored, boolean upsideDown) {

        public static final Orientation NORMAL = new Orientation(false, false);

        /**
         * Order must match index(): NORMAL 0, mirrored 1, upside down 2, both 3.
         */
        private static final Orientation[] ALL = {NORMAL, new Orientation(true, false), new Orientation(false, true), new Orientation(true, true)};

        /** This orientation's index, 0 to 3. */
        public int index() {
            return (mirrored ? 1 : 0) + (upsideDown ? 2 : 0);
        }

        public static Orientation of(int index) {
            // floorMod wraps either way: of(-1) is index 3, of(4) is NORMAL.
            return ALL[Math.floorMod(index, ALL.length)];
        }

        /** The next orientation in index order, wrapping round. */
        public Orientation next() {
            return of(index() + 1);
        }

        /** The translation key naming this orientation. */
        public String translationKey() {
            return "message.belvatix.orientation_" + index();
        }
    }

    /** The orientation of the controller at {@code controllerPos}, or NORMAL when
     * there is no level or no controller there.
     */
    public static Orientation orientationAt(@Nullable Level level, BlockPos controllerPos) {
        return level != null && level.getBlockEntity(controllerPos) instanceof MultiblockControllerEntity controller
                ? controller.structure().orientation() : Orientation.NORMAL;
    }

    /**
     * Where a pattern position sits in the world for an unflipped build,
     * {@code facing} being the direction the controller looks.
     */
    public BlockPos toWorld(BlockPos controllerPos, Direction facing, int x, int y, int z) {
        return toWorld(controllerPos, facing, Orientation.NORMAL, x, y, z);
    }

    /**
     * Where a pattern position sits in the world, in the build's stance at
     * {@code controllerPos}.
     */
    public BlockPos toWorld(@Nullable Level level, BlockPos controllerPos, Direction facing, int x, int y, int z) {
        return toWorld(controllerPos, facing, orientationAt(level, controllerPos), x, y, z);
    }

    public BlockPos toWorld(BlockPos controllerPos, Direction facing, Orientation orientation, int x, int y, int z) {
        // Depth is never flipped. Mirroring negates only the sideways offset, and upside down
        // negates only the height. Height always maps to world Y, so facing is taken as
        // horizontal.
        Direction back = facing.getOpposite();
        Direction right = facing.getCounterClockWise();
        int across = (x - controllerX) * (orientation.mirrored() ? -1 : 1);
        int up = (y - controllerY) * (orientation.upsideDown() ? -1 : 1);
        // Example: facing NORTH, controllerX 1, controllerY 0, cell (3, 2, 1) lands 1 south, 2
        // west and 2 up. Mirrored, it lands 2 east instead.
        return controllerPos.relative(back, z).relative(right, across).above(up);
    }

    // Same mapping as toWorld, written into a reused cursor.

    private BlockPos.MutableBlockPos toWorld(BlockPos.MutableBlockPos out, BlockPos controllerPos, Direction facing, Orientation orientation, Placement spot) {
        Direction back = facing.getOpposite();
        Direction right = facing.getCounterClockWise();
        int across = (spot.x() - controllerX) * (orientation.mirrored() ? -1 : 1);
        int up = (spot.y() - controllerY) * (orientation.upsideDown() ? -1 : 1);
        // Same arithmetic as relative() and above(), but written into out so nothing is allocated
        // per cell.
        return out.set(controllerPos.getX() + back.getStepX() * spot.z() + right.getStepX() * across,
                controllerPos.getY() + up,
                controllerPos.getZ() + back.getStepZ() * spot.z() + right.getStepZ() * across);
    }

    /**
     * Whether {@code pos} lies inside the pattern on a cell that is neither
     * {@code .} nor the controller.
     */
    public boolean covers(BlockPos controllerPos, Direction facing, Orientation orientation, BlockPos pos) {
        Direction back = facing.getOpposite();
        Direction right = facing.getCounterClockWise();
        int dx = pos.getX() - controllerPos.getX();
        int dy = pos.getY() - controllerPos.getY();
        int dz = pos.getZ() - controllerPos.getZ();
        // Inverse of toWorld. back and right are perpendicular horizontal unit steps, so these dot
        // products recover depth and sideways offset, and each flip undoes itself. Example: facing
        // NORTH, dx -2 and dz 1 give z 1 and across 2.
        int z = dx * back.getStepX() + dz * back.getStepZ();
        int across = dx * right.getStepX() + dz * right.getStepZ();
        int x = controllerX + (orientation.mirrored() ? -across : across);
        int y = controllerY + (orientation.upsideDown() ? -dy : dy);

        // Bounds are taken from the actual layer and row, so a position outside the box is simply
        // not covered.
        if (y < 0 || y >= layers.length || z < 0 || z >= layers[y].length
                || x < 0 || x >= layers[y][z].length()) return false;
        char symbol = layers[y][z].charAt(x);
        // AIR cells count as covered.
        return symbol != ANY && symbol != CONTROLLER;
    }

    /**
     * Every mismatched cell, in layer order.
     */
    public List<Problem> findProblems(Level level, BlockPos controllerPos, Direction facing) {
        return findProblems(level, controllerPos, facing, Orientation.NORMAL);
    }

    /** Whether every chunk the pattern's cells fall in is loaded.
     */
    public boolean loaded(Level level, BlockPos controllerPos, Direction facing, Orientation orientation) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // allSpots() includes air and ANY cells, so every column of the box is checked. >> 4
        // floors to the 16-block chunk: x -1 is chunk -1, and x 17 is chunk 1.
        for (Placement spot : allSpots()) {
            toWorld(pos, controllerPos, facing, orientation, spot);
            if (!level.hasChunk(pos.getX() >> 4, pos.getZ() >> 4)) return false;
        }
        return true;
    }

    public List<Problem> findProblems(Level level, BlockPos controllerPos, Direction facing, Orientation orientation) {
        List<Problem> problems = new ArrayList<>();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        // allSpots() rather than placements(), because AIR cells must be visited to check that
        // they are empty.
        for (Placement spot : allSpots()) {
            if (spot.symbol() == CONTROLLER || spot.symbol() == ANY) continue;

            BlockState state = level.getBlockState(toWorld(pos, controllerPos, facing, orientation, spot));
            if (spot.symbol() == AIR) {
                // A null expected marks a cell that should have been air.
                if (!state.isAir()) problems.add(new Problem(pos.immutable(), null, state));
            } else if (!key.get(spot.symbol()).accepts(state)) {
                // The preview block is reported even when the part accepts several blocks or
                // hatches.
                problems.add(new Problem(pos.immutable(), blockFor(spot.symbol()), state));
            }
        }
        return problems;
    }

    /**
     * The hatches in a structure, found at positions whose part accepts
     * hatches.
     */
    public List<BlockPos> findHatches(Level level, BlockPos controllerPos, Direction facing) {
        return findHatches(level, controllerPos, facing, Orientation.NORMAL);
    }

    public List<BlockPos> findHatches(Level level, BlockPos controllerPos, Direction facing, Orientation orientation) {
        List<BlockPos> hatches = new ArrayList<>();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (Placement spot : placements()) {
            Part part = key.get(spot.symbol());
            // A symbol missing from the key, usually the controller's K, yields null and is
            // skipped.
            if (part == null || !part.hatches()) continue;
            if (level.getBlockState(toWorld(pos, controllerPos, facing, orientation, spot)).getBlock() instanceof HatchBlock)
                hatches.add(pos.immutable());
        }
        return hatches;
    }

    /**
     * Every world position whose pattern character is {@code symbol}, in
     * {@link #placements()} order.
     */
    public List<BlockPos> positionsOf(BlockPos controllerPos, Direction facing, char symbol) {
        return positionsOf(controllerPos, facing, Orientation.NORMAL, symbol);
    }

    public List<BlockPos> positionsOf(@Nullable Level level, BlockPos controllerPos, Direction facing, char symbol) {
        return positionsOf(controllerPos, facing, orientationAt(level, controllerPos), symbol);
    }

    public List<BlockPos> positionsOf(BlockPos controllerPos, Direction facing, Orientation orientation, char symbol) {
        List<BlockPos> positions = new ArrayList<>();
        // AIR and ANY never match, since placements() leaves them out. Each position is a fresh
        // BlockPos.
        for (Placement spot : placements())
            if (spot.symbol() == symbol)
                positions.add(toWorld(controllerPos, facing, orientation, spot.x(), spot.y(), spot.z()));
        return positions;
    }

    /** Every cell of the layers, air and {@code .} included. */

    private List<Placement> allSpots() {
        if (spotsCache == null) spotsCache = List.copyOf(buildAllSpots());
        return spotsCache;
    }

    private List<Placement> buildAllSpots() {
        List<Placement> list = new ArrayList<>();
        for (int y = 0; y < layers.length; y++)
            for (int z = 0; z < depth; z++)
                for (int x = 0; x < width; x++)
                    list.add(new Placement(x, y, z, layers[y][z].charAt(x)));
        return list;
    }
}
