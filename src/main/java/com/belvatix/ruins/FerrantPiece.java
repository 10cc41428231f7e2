package com.belvatix.ruins;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.network.Filterable;
import net.minecraft.util.RandomSource;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.vehicle.minecart.MinecartChest;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CrossCollisionBlock;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.LecternBlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * Base piece for a single Ferrant build.
 *
 * The piece covers the build's whole footprint. All geometry is written in a local frame and mapped
 * into the world by the chosen quarter-turn and the piece origin. Helpers here place blocks in local
 * coordinates, clip to the chunk being generated, and set up loot containers, spawners and lecterns.
 */
public abstract class FerrantPiece extends StructurePiece {

    /** World-space origin and local dimensions; rotation is a quarter-turn count about +Y. */
    protected final int ox, oy, oz, sizeX, sizeY, sizeZ, rot;

    /** Per-build entropy for {@link #noise} and spawner setup. */
    protected final long seed;

    /**
     * Odd quarter-turns swap the footprint's X and Z extents; footprint only looks at rot & 1, so
     * a raw or negative rot already gives the right box.
     */
    protected FerrantPiece(StructurePieceType type, int genDepth, int ox, int oy, int oz,
                           int sizeX, int sizeY, int sizeZ, int rot, long seed) {
        super(type, genDepth, footprint(ox, oy, oz, sizeX, sizeY, sizeZ, rot));
        this.ox = ox;
        this.oy = oy;
        this.oz = oz;
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.sizeZ = sizeZ;
        // Any int is normalised to 0..3, e.g. -1 becomes 3 and 5 becomes 1, so the switches in
        // world() and rotation() only ever see those four cases.
        this.rot = rot & 3;
        this.seed = seed;
        // A null orientation stops the vanilla piece helpers from applying a transform of their
        // own; all turning goes through world() and rotation().
        this.setOrientation(null);
    }

    protected FerrantPiece(StructurePieceType type, CompoundTag tag) {
        super(type, tag);
        // Missing tags fall back to a one-block, unturned piece at the origin.
        this.ox = tag.getIntOr("OX", 0);
        this.oy = tag.getIntOr("OY", 0);
        this.oz = tag.getIntOr("OZ", 0);
        this.sizeX = tag.getIntOr("SX", 1);
        this.sizeY = tag.getIntOr("SY", 1);
        this.sizeZ = tag.getIntOr("SZ", 1);
        this.rot = tag.getIntOr("Rot", 0) & 3;
        this.seed = tag.getLongOr("Seed", 0L);
        this.setOrientation(null);
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext ctx, CompoundTag tag) {
        // These keys must stay in step with the ones read by the tag constructor.
        tag.putInt("OX", ox);
        tag.putInt("OY", oy);
        tag.putInt("OZ", oz);
        tag.putInt("SX", sizeX);
        tag.putInt("SY", sizeY);
        tag.putInt("SZ", sizeZ);
        tag.putInt("Rot", rot);
        tag.putLong("Seed", seed);
    }

    /** The world-space box covered by a build with the given origin, size and rotation. */
    public static BoundingBox footprint(int ox, int oy, int oz, int sizeX, int sizeY, int sizeZ, int rot) {
        // Example: sizeX 9, sizeZ 5, rot 1 gives a box from ox..ox+4 in X and oz..oz+8 in Z.
        boolean turned = (rot & 1) == 1;
        int w = turned ? sizeZ : sizeX;
        int d = turned ? sizeX : sizeZ;
        return new BoundingBox(ox, oy, oz, ox + w - 1, oy + sizeY - 1, oz + d - 1);
    }

    /** Maps local block coordinates to world coordinates under the build's quarter-turn. */
    public BlockPos world(int lx, int ly, int lz) {
        // Must agree with rotation(): under rot 1, local +X goes to world +Z and local +Z to world
        // -X, which is what CLOCKWISE_90 does to EAST and SOUTH. Example: sizeX 9, sizeZ 5, rot 1
        // sends local (0, 0, 0) to (ox + 4, oy, oz).
        int x = switch (rot) {
            case 1 -> sizeZ - 1 - lz;
            case 2 -> sizeX - 1 - lx;
            case 3 -> lz;
            default -> lx;
        };
        int z = switch (rot) {
            case 1 -> lx;
            case 2 -> sizeZ - 1 - lz;
            case 3 -> sizeX - 1 - lx;
            default -> lz;
        };
        return new BlockPos(ox + x, oy + ly, oz + z);
    }

    /** The vanilla rotation equivalent to this build's quarter-turn count. */
    protected Rotation rotation() {
        // Kept in step with world() so that turned block states face the way the turned geometry
        // does.
        return switch (rot) {
            case 1 -> Rotation.CLOCKWISE_90;
            case 2 -> Rotation.CLOCKWISE_180;
            case 3 -> Rotation.COUNTERCLOCKWISE_90;
            default -> Rotation.NONE;
        };
    }

    /** Maps a local horizontal direction (authored for rot 0) onto the world. */
    protected Direction turn(Direction local) {
        return rotation().rotate(local);
    }

    /** Places a block at local coordinates, if its chunk is the one being generated. */
    protected void put(WorldGenLevel level, BoundingBox chunk, int lx, int ly, int lz, BlockState state) {
        BlockPos pos = world(lx, ly, lz);
        // Each chunk the footprint touches redraws the build, and each call keeps only the cells
        // inside its own box.
        if (!chunk.isInside(pos)) {
            return;
        }
        // The state is authored in the local frame and turned here. Flag 2 sends the change to
        // clients without neighbour updates.
        level.setBlock(pos, state.rotate(rotation()), Block.UPDATE_CLIENTS);
        if (state.getBlock() instanceof CrossCollisionBlock) {
            // Fence-like blocks in a chunk that is still generating are marked so their
            // connections are recomputed once neighbours exist.
            if (!(level.getChunk(pos) instanceof LevelChunk)) {
                level.getChunk(pos).markPosForPostProcessing(pos);
            }
        }
    }

    /** Reads the block at local coordinates, or bedrock outside the chunk being generated. */
    protected BlockState get(WorldGenLevel level, BoundingBox chunk, int lx, int ly, int lz) {
        BlockPos pos = world(lx, ly, lz);
        // Outside the chunk a read yields a solid block instead of reaching into a neighbour, so
        // callers treat such cells as occupied.
        return chunk.isInside(pos) ? level.getBlockState(pos) : Blocks.BEDROCK.defaultBlockState();
    }

    /** Places an inclusive volume of one block. */
    protected void fill(WorldGenLevel level, BoundingBox chunk,
                        int x0, int y0, int z0, int x1, int y1, int z1, BlockState state) {
        for (int y = y0; y <= y1; y++) {
            for (int x = x0; x <= x1; x++) {
                for (int z = z0; z <= z1; z++) {
                    put(level, chunk, x, y, z, state);
                }
            }
        }
    }

    /**
     * Places an inclusive volume of {@code state} only where the per-cell {@link #noise} is below
     * {@code keep}.
     *
     * The verdict for a cell depends on the build seed, the cell and the salt alone, so it is the same
     * whichever chunk writes into it.
     */
    protected void fillWorn(WorldGenLevel level, BoundingBox chunk,
                            int x0, int y0, int z0, int x1, int y1, int z1,
                            BlockState state, double keep, int salt) {
        for (int y = y0; y <= y1; y++) {
            for (int x = x0; x <= x1; x++) {
                for (int z = z0; z <= z1; z++) {
                    // A keep of 0 places nothing; because noise is below 1, a keep of 1 or more
                    // places every cell. Noise uses local coordinates, so the pattern turns with
                    // the build.
                    if (noise(x, y, z, salt) < keep) {
                        put(level, chunk, x, y, z, state);
                    }
                }
            }
        }
    }

    /** Carves an enclosed room: air within, a shell of {@code wall} at the bounds. */
    protected void room(WorldGenLevel level, BoundingBox chunk,
                        int x0, int y0, int z0, int x1, int y1, int z1, BlockState wall) {
        for (int y = y0; y <= y1; y++) {
            for (int x = x0; x <= x1; x++) {
                for (int z = z0; z <= z1; z++) {
                    // A bound equal on both sides, such as x0 == x1, makes that whole slab wall.
                    boolean shell = x == x0 || x == x1 || y == y0 || y == y1 || z == z0 || z == z1;
                    put(level, chunk, x, y, z, shell ? wall : Blocks.CAVE_AIR.defaultBlockState());
                }
            }
        }
    }

    /**
     * Deterministic noise in [0, 1) from three local coordinates, a salt and the build seed.
     *
     * The inputs are mixed into one word and run through a 64-bit finaliser, so the same cell always
     * draws the same value regardless of chunk order. {@code salt} separates independent fields
     * sampled over the same cells.
     */
    protected double noise(int lx, int ly, int lz, int salt) {
        // Each int coordinate is widened to long before multiplying, so the products wrap in 64
        // bits, not 32.
        long h = seed
                ^ (lx * 0x9E3779B97F4A7C15L)
                ^ (ly * 0xC2B2AE3D27D4EB4FL)
                ^ (lz * 0x165667B19E3779F9L)
                ^ (salt * 0x27D4EB2F165667C5L);
        h ^= h >>> 33;
        h *= 0xFF51AFD7ED558CCDL;
        h ^= h >>> 33;
        h *= 0xC4CEB9FE1A85EC53L;
        h ^= h >>> 33;
        // The top 53 bits scaled by 2^-53; the largest result is 1 - 2^-53, so 1.0 is never
        // returned.
        return (h >>> 11) * (1.0 / (1L << 53));
    }

    /** Drives posts down from the layer just below the floor, under each cell of an inclusive local rectangle. */
    protected void foundation(WorldGenLevel level, BoundingBox chunk,
                              int x0, int z0, int x1, int z1, BlockState state) {
        // Local height -1 is the layer under the floor; each post runs at most 12 blocks.
        foundationAt(level, chunk, x0, z0, x1, z1, -1, state);
    }

    /** Drives posts down from local height {@code ly}, under each cell of an inclusive local rectangle. */
    protected void foundationAt(WorldGenLevel level, BoundingBox chunk,
                                int x0, int z0, int x1, int z1, int ly, BlockState state) {
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                post(level, chunk, x, ly, z, state, 12);
            }
        }
    }

    /**
     * Drives a post from a local point straight down until it meets solid ground.
     *
     * Air, liquid and replaceable blocks are overwritten; {@code depth} bounds how many blocks the
     * post may run, and it never goes below the level's minimum height.
     */
    protected void post(WorldGenLevel level, BoundingBox chunk, int lx, int ly, int lz, BlockState state, int depth) {
        BlockPos.MutableBlockPos pos = world(lx, ly, lz).mutable();
        // Only the top cell is checked; the rest of the post stays in the same column.
        if (!chunk.isInside(pos)) {
            return;
        }
        BlockState turned = state.rotate(rotation());
        // The post stops at the first solid block, after depth blocks, or on reaching the minimum
        // height, which itself is never written. A solid starting cell means nothing is placed.
        for (int i = 0; i < depth && pos.getY() > level.getMinY(); i++) {
            BlockState here = level.getBlockState(pos);
            if (here.isAir() || here.liquid() || here.canBeReplaced()) {
                level.setBlock(pos, turned, Block.UPDATE_CLIENTS);
                pos.move(Direction.DOWN);
                continue;
            }
            break;
        }
    }

    /** Lays rail at a local cell and seats a chest minecart with loot on it. */
    protected void chestCart(WorldGenLevel level, BoundingBox chunk,
                             int lx, int ly, int lz, BlockState rail, ResourceKey<LootTable> table) {
        BlockPos pos = world(lx, ly, lz);
        // Checked before spawning, or every chunk the footprint touches would add its own cart.
        if (!chunk.isInside(pos)) {
            return;
        }
        put(level, chunk, lx, ly, lz, rail);
        MinecartChest cart = EntityTypes.CHEST_MINECART.create(level.getLevel(), EntitySpawnReason.CHUNK_GENERATION);
        if (cart == null) {
            // If the entity can't be created, the rail is left without a cart.
            return;
        }
        cart.setInitialPos(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
        // Salt 78 keeps the cart's loot seed apart from a container's (salt 77) at the same cell.
        // Scaling noise by Long.MAX_VALUE gives a non-negative seed fixed by the cell.
        cart.setLootTable(table, (long) (noise(lx, ly, lz, 78) * Long.MAX_VALUE));
        level.addFreshEntity(cart);
    }

    /** Clears an inclusive column to air, from {@code y0} up to and including {@code height}. */
    protected void clear(WorldGenLevel level, BoundingBox chunk,
                         int x0, int z0, int x1, int z1, int y0, int height) {
        // The argument order differs from fill: y0 and height are local heights given after the
        // rectangle.
        fill(level, chunk, x0, y0, z0, x1, height, z1, Blocks.AIR.defaultBlockState());
    }

    /** Places a chest with loot, facing the given local direction. */
    protected void chest(WorldGenLevel level, BoundingBox chunk,
                         int lx, int ly, int lz, Direction facing, ResourceKey<LootTable> table) {
        container(level, chunk, lx, ly, lz,
                Blocks.CHEST.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, facing), table);
    }

    /** Places an upward-facing barrel with loot. */
    protected void barrel(WorldGenLevel level, BoundingBox chunk,
                          int lx, int ly, int lz, ResourceKey<LootTable> table) {
        container(level, chunk, lx, ly, lz,
                Blocks.BARREL.defaultBlockState().setValue(BlockStateProperties.FACING, Direction.UP), table);
    }

    private void container(WorldGenLevel level, BoundingBox chunk,
                           int lx, int ly, int lz, BlockState state, ResourceKey<LootTable> table) {
        BlockPos pos = world(lx, ly, lz);
        if (!chunk.isInside(pos)) {
            return;
        }
        put(level, chunk, lx, ly, lz, state);
        // The block entity is only looked up after the block is placed; without one, no loot is
        // set.
        if (level.getBlockEntity(pos) instanceof RandomizableContainer container) {
            container.setLootTable(table, (long) (noise(lx, ly, lz, 77) * Long.MAX_VALUE));
        }
    }

    /** Places a spawner for the given mob. */
    protected void spawner(WorldGenLevel level, BoundingBox chunk, int lx, int ly, int lz, EntityType<?> mob) {
        BlockPos pos = world(lx, ly, lz);
        if (!chunk.isInside(pos)) {
            return;
        }
        put(level, chunk, lx, ly, lz, Blocks.SPAWNER.defaultBlockState());
        if (level.getBlockEntity(pos) instanceof SpawnerBlockEntity spawner) {
            // Seeded from the build seed and world position, so a spawner gets the same setup
            // whichever chunk draws it.
            spawner.setEntityId(mob, RandomSource.create(seed ^ pos.asLong()));
        }
    }

    /** Places a lectern carrying one note. */
    protected void lectern(WorldGenLevel level, BoundingBox chunk,
                           int lx, int ly, int lz, Direction facing, FerrantNotes.Note note) {
        BlockPos pos = world(lx, ly, lz);
        if (!chunk.isInside(pos)) {
            return;
        }
        // facing is local; put turns it along with the rest of the state.
        put(level, chunk, lx, ly, lz, Blocks.LECTERN.defaultBlockState()
                .setValue(LecternBlock.FACING, facing)
                .setValue(LecternBlock.HAS_BOOK, true));
        if (level.getBlockEntity(pos) instanceof LecternBlockEntity lectern) {
            lectern.setBook(noteBook(note));
        }
    }

    /** Places a bed with its foot at the given cell and its head one step toward {@code facing}. */
    protected void bed(WorldGenLevel level, BoundingBox chunk, int lx, int ly, int lz, Direction facing, BlockState bed) {
        BlockState foot = bed
                .setValue(BlockStateProperties.HORIZONTAL_FACING, facing)
                .setValue(BlockStateProperties.BED_PART, BedPart.FOOT);
        // Each half is clipped on its own, so a bed across a chunk edge is finished when the
        // second chunk draws.
        put(level, chunk, lx, ly, lz, foot);
        put(level, chunk, lx + facing.getStepX(), ly, lz + facing.getStepZ(),
                foot.setValue(BlockStateProperties.BED_PART, BedPart.HEAD));
    }

    /** The note rendered as a written book, translated per page so the lectern reads in the player's language. */
    public static ItemStack noteBook(FerrantNotes.Note note) {
        ItemStack book = new ItemStack(Items.WRITTEN_BOOK);
        List<Filterable<Component>> pages = new ArrayList<>();
        for (int i = 0; i < note.pages().size(); i++) {
            // Page i uses note.key(i) with the raw text as fallback, so a missing translation
            // still shows the text.
            pages.add(Filterable.passThrough(
                    Component.translatableWithFallback(note.key(i), note.pages().get(i))));
        }
        book.set(
                DataComponents.WRITTEN_BOOK_CONTENT,
                new WrittenBookContent(Filterable.passThrough(note.title()), "A Ferrant hand", 2, pages, true)
        );
        return book;
    }

    /** The loot table a chest with the given name resolves to. */
    public static ResourceKey<LootTable> loot(String name) {
        // Example: loot("x") resolves to belvatix:chests/x.
        return ResourceKey.create(Registries.LOOT_TABLE,
                Identifier.fromNamespaceAndPath("belvatix", "chests/" + name));
    }
}
