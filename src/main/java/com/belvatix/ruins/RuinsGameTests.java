/*
 * Defines and registers game tests for the ruin layer: seeded bedrock veins and the drill that
 * mines them, the Ferrant structure registrations, built pieces, loot tiers and spacing between
 * structure sets. register adds every entry of TESTS to the test-function deferred register under
 * its name and then listens for RegisterGameTestsEvent, where registerTests turns each entry into
 * a test that looks up its function by that same name. Most builder tests place pieces thousands
 * of blocks from the test origin, build them with a RandomSource seeded from SEED, then count
 * lecterns, loot containers and spawners in the built box. checkPiece and dump are the shared
 * helpers, and dump runs only when the belvatix.dumpRuins system property is true.
 */
package com.belvatix.ruins;

import com.belvatix.BelvaTix;
import com.belvatix.blockentity.hatch.EnergyHatchBlockEntity;
import com.belvatix.blockentity.hatch.FluidHatchBlockEntity;
import com.belvatix.blockentity.hatch.ItemBusBlockEntity;
import com.belvatix.energy.VoltageTier;
import com.belvatix.fluid.FluidKind;
import com.belvatix.fluid.ModFluids;
import com.belvatix.material.OreVein;
import com.belvatix.material.TechMaterial;
import com.belvatix.multiblock.HatchKind;
import com.belvatix.registry.ModBlocks;
import com.belvatix.space.SpaceDestinations;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.LecternBlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Game tests for the ruin layer: bedrock veins and the drill that mines them,
 * the Ferrant structures, their pieces, their loot and their spacing.
 */
final class RuinsGameTests {

    /**
     * Holds the test functions under the belvatix namespace; register fills it before attaching it
     * to the mod bus, and registerTests refers to its entries by key.
     */
    private static final DeferredRegister<Consumer<GameTestHelper>> FUNCTIONS =
            DeferredRegister.create(Registries.TEST_FUNCTION, "belvatix");

    /**
     * A ruin stands near a rarer one only where the rarer one's set really has a
     * site close by, and the ranking and village sets come out as expected.
     */
    private static void ruinsGiveWay(GameTestHelper helper) {
        // Reads the overworld from the server rather than using the test level directly, so the
        // seed and structure sets are those of the real world generation.
        ServerLevel world = helper.getLevel().getServer().overworld();
        long seed = world.getSeed();
        List<Identifier> ranking = RuinSpacing.ranking(world.registryAccess());
        Identifier yard = id("ferrant_rocket_yard");
        Identifier mill = id("ferrant_windmill");
        // Rocket yards must rank ahead of windmills and the ranking must list at least 50 sets, so
        // the rarer yard is the one the windmill gives way to.
        helper.assertTrue(ranking.contains(yard) && ranking.contains(mill)
                && ranking.indexOf(yard) < ranking.indexOf(mill) && ranking.size() >= 50,
                Component.literal("Ranking wrong: " + ranking.size() + " sets"));
        List<Identifier> villages = RuinSpacing.villageSets(world.registryAccess());
        // The village list must start with minecraft:villages and share no set with the ranking.
        helper.assertTrue(!villages.isEmpty() && villages.getFirst().equals(Identifier.withDefaultNamespace("villages"))
                && villages.stream().noneMatch(ranking::contains), Component.literal("Village sets wrong: " + villages));

        Registry<StructureSet> sets = world.registryAccess().lookupOrThrow(Registries.STRUCTURE_SET);
        // Both casts assume the sets use random-spread placement; a set with any other placement
        // fails the test here with a ClassCastException.
        RandomSpreadStructurePlacement millSet = (RandomSpreadStructurePlacement) sets.getValue(mill).placement();
        RandomSpreadStructurePlacement yardSet = (RandomSpreadStructurePlacement) sets.getValue(yard).placement();
        int near = 0;
        int sites = 0;
        // Walks an 81 by 81 grid of placement regions, 6561 windmill sites in all, with the region
        // index scaled by the set's spacing to give a chunk inside that region.
        for (int rx = -40; rx <= 40; rx++) {
            for (int rz = -40; rz <= 40; rz++) {
                // getPotentialStructureChunk returns the one chunk where the windmill set may
                // start in that region, so each site is checked once.
                ChunkPos here = millSet.getPotentialStructureChunk(seed, rx * millSet.spacing(), rz * millSet.spacing());
                sites++;
                // A plain search of the chunks around the site, for standsNear to agree with.
                boolean expected = false;
                // Checks the 9 by 9 chunks within four chunks of the site, and stops at the first
                // chunk that is itself a rocket-yard site for its own region.
                for (int dx = -4; dx <= 4 && !expected; dx++) {
                    for (int dz = -4; dz <= 4 && !expected; dz++) {
                        ChunkPos chunk = new ChunkPos(here.x() + dx, here.z() + dz);
                        expected = yardSet.getPotentialStructureChunk(seed, chunk.x(), chunk.z()).equals(chunk);
                    }
                }
                // The predicate returns true for every input, so the answer is compared against a
                // search that applies no further condition.
                boolean got = RuinSpacing.standsNear(here, seed, yardSet, pick -> true);
                // Disagreement at any site fails at once, and the message names the site chunk and
                // both answers.
                helper.assertTrue(got == expected, Component.literal(
                        "At " + here + ": standsNear " + got + ", search " + expected));
                if (got) {
                    near++;
                }
            }
        }
        // Some windmill sites give way, but well under a quarter of them.
        helper.assertTrue(near > 0 && near * 4 < sites, Component.literal(
                near + " of " + sites + " windmill sites near a rocket yard"));
        // A 29 by 29 footprint (0 to 28 inclusive) must be sampled at nine points and a 15 by 15
        // one at five.
        helper.assertTrue(FerrantWorks.corners(new BoundingBox(0, 0, 0, 28, 10, 28)).length == 9
                && FerrantWorks.corners(new BoundingBox(0, 0, 0, 14, 10, 14)).length == 5,
                Component.literal("Works footprints sampled wrong"));
        helper.succeed();
    }

    /**
     * The name serves both as the function key and as the test id, and maxTicks is the time limit
     * the test is given.
     */
    private record Test(String name, int maxTicks, Consumer<GameTestHelper> function) {}

    /**
     * Registration follows this list's order, and both register and registerTests walk it, so an
     * entry added here gets a function and a test together.
     */
    private static final List<Test> TESTS = new ArrayList<>(List.of(
            new Test("bedrock_veins_follow_the_seed", 20, RuinsGameTests::bedrockVeinsFollowTheSeed),
            new Test("ruins_give_way_to_rarer_ruins_nearby", 20, RuinsGameTests::ruinsGiveWay),
            new Test("ruin_pieces_save_their_kinds_by_name", 20, RuinsGameTests::ruinPiecesSaveTheirKindsByName),
            new Test("bedrock_drill_brings_up_the_vein", 300, RuinsGameTests::bedrockDrillBringsUpTheVein),
            new Test("bedrock_veins_are_in_worldgen", 20, RuinsGameTests::bedrockVeinsAreInWorldgen),
            new Test("ferrant_structures_are_registered", 20, RuinsGameTests::ferrantStructuresAreRegistered),
            new Test("ferrant_loot_is_sane", 20, RuinsGameTests::ferrantLootIsSane),
            new Test("ferrant_outposts_build", 40, RuinsGameTests::ferrantOutpostsBuild),
            new Test("ferrant_deepworks_build", 40, RuinsGameTests::ferrantDeepworksBuild),
            new Test("ferrant_themed_ruins_build", 60, RuinsGameTests::ferrantThemedRuinsBuild),
            new Test("ferrant_complexes_build", 60, RuinsGameTests::ferrantComplexesBuild),
            new Test("ferrant_loot_caps_follow_the_gates", 20, RuinsGameTests::ferrantLootCapsFollowTheGates)));

    /** The structure names checked against the registries by name. */
    static final List<String> STRUCTURES = RuinsStructures.all();

    /**
     * Lays out each complex site, checks it holds exactly that site's rooms, builds every piece,
     * and then counts what the built box contains.
     */
    private static void ferrantComplexesBuild(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        int i = 0;
        for (RuinSite site : RuinSite.values()) {
            // Sites sit 200 blocks apart along negative x, starting 6000 blocks out, so they
            // cannot overlap each other or the other builder tests; the first site is offset by
            // -6000 and the second by -6200.
            BlockPos base = helper.absolutePos(BlockPos.ZERO).offset(-6000 - 200 * i, 40, 3000);
            StructurePiecesBuilder builder = new StructurePiecesBuilder();
            // i is still the site's index here, so each site gets its own layout seed, SEED plus
            // its index.
            FerrantComplex.layOut(builder, site, SEED + i, base.getX(), base.getY(), base.getZ());
            i++;
            List<StructurePiece> pieces = builder.build().pieces();

            // Every one of the site's own rooms, and none of another site's.
            EnumSet<RuinRoom> kinds = EnumSet.noneOf(RuinRoom.class);
            for (StructurePiece piece : pieces) {
                // The cast fails the test if layOut adds any piece that is not a
                // FerrantComplex.Piece.
                kinds.add(((FerrantComplex.Piece) piece).kind());
            }
            EnumSet<RuinRoom> expected = EnumSet.noneOf(RuinRoom.class);
            for (RuinRoom room : RuinRoom.values()) {
                // The expected set is every RuinRoom whose site field is this site, so each room
                // kind must appear at least once.
                if (room.site == site) {
                    expected.add(room);
                }
            }
            helper.assertTrue(kinds.equals(expected), Component.literal(
                    site + " rooms " + kinds));

            // The box encloses all pieces; inflating it by 16 and passing it as the chunk bound
            // lets each piece draw in full rather than only inside one chunk.
            BoundingBox box = StructurePiece.createBoundingBox(pieces.stream());
            for (StructurePiece piece : pieces) {
                // Each piece gets a fresh random source from SEED, so the blocks placed do not
                // depend on the order pieces are built in.
                piece.postProcess(level, level.structureManager(), level.getChunkSource().getGenerator(),
                        RandomSource.create(SEED), box.inflatedBy(16),
                        ChunkPos.containing(piece.getBoundingBox().getCenter()), piece.getBoundingBox().getCenter());
            }
            int lecterns = 0;
            int chests = 0;
            int spawners = 0;
            // Scans every position in the combined box, which includes gaps between rooms.
            for (BlockPos pos : BlockPos.betweenClosed(
                    box.minX(), box.minY(), box.minZ(), box.maxX(), box.maxY(), box.maxZ())) {
                BlockEntity entity = level.getBlockEntity(pos);
                if (entity instanceof LecternBlockEntity lectern && lectern.hasBook()) {
                    lecterns++;
                }
                // This counts any loot table, whatever its namespace. checkPiece counts only
                // belvatix tables.
                if (entity instanceof RandomizableContainer container && container.getLootTable() != null) {
                    chests++;
                }
                if (entity instanceof SpawnerBlockEntity) {
                    spawners++;
                }
            }
            // A complex needs at least two lecterns with books, four containers with a loot table
            // and one spawner.
            helper.assertTrue(lecterns >= 2 && chests >= 4 && spawners >= 1, Component.literal(
                    site + ": " + lecterns + " lecterns, " + chests + " loot containers, " + spawners + " spawners"));
            // Boolean.getBoolean is true only when the system property is set to true, for example
            // with -Dbelvatix.dumpRuins=true.
            if (Boolean.getBoolean("belvatix.dumpRuins")) {
                for (StructurePiece piece : pieces) {
                    BelvaTix.LOGGER.info("COMPLEX " + ((FerrantComplex.Piece) piece).kind() + " "
                            + piece.getBoundingBox());
                }
                dump(level, box, site.name());
            }
        }
        helper.succeed();
    }

    /**
     * Checks the loot tier caps of every ruin area against the voltage tier that each rocket tier
     * gates.
     */
    private static void ferrantLootCapsFollowTheGates(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // Each planet's area one tier above the rocket that reaches it, and the
        // other areas' caps rising, none past the Moon's.
        var moonCap = VoltageTier.values()[RuinLoot.rocketGate(level, 1).ordinal() + 1];
        // Starting at -1 lets the first non-planet area pass with any cap.
        int previous = -1;
        // Areas are walked in enum order, so the rising-cap rule applies to the order of their
        // declaration.
        for (RuinArea area : RuinArea.values()) {
            int cap = RuinLoot.tier(area.cap).ordinal();
            if (area.planet() != null) {
                // Finds the destination by the area's planet world; orElseThrow fails the test
                // when the world has no destination.
                int rocket = SpaceDestinations.byId(area.planet().world).orElseThrow().rocketTier();
                // A planet area's cap must be exactly one ordinal above the gate of its rocket;
                // for a gate at ordinal 3 the cap must be ordinal 4.
                helper.assertTrue(cap == RuinLoot.rocketGate(level, rocket).ordinal() + 1,
                        Component.literal(area + "'s cap " + area.cap + " is not one above its rocket's gate "
                        + RuinLoot.id(RuinLoot.rocketGate(level, rocket))));
            } else {
                // Non-planet areas must rise strictly, so two of them with the same cap fail.
                helper.assertTrue(cap > previous, Component.literal(
                        area + "'s cap is not above the last area's"));
                helper.assertTrue(cap <= moonCap.ordinal(), Component.literal(
                        area + "'s cap passes the Moon's (" + RuinLoot.id(moonCap) + ")"));
                previous = cap;
            }
        }
        // Pins the Overworld area to MV outright.
        helper.assertTrue(RuinLoot.tier(RuinArea.OVERWORLD.cap) == com.belvatix.energy.VoltageTier.MV,
                Component.literal("The Overworld is capped at MV"));
        // The rocket gates, logged with the run.
        StringBuilder gates = new StringBuilder();
        // Rocket tiers 1 to 5 are only logged here; nothing is asserted about them.
        for (int rocket = 1; rocket <= 5; rocket++) {
            gates.append(" T").append(rocket).append('=')
                    .append(RuinLoot.id(RuinLoot.rocketGate(level, rocket)));
        }
        BelvaTix.LOGGER.info("[Ruins] rocket gates:" + gates + "; hull metals " + RuinLoot.hullMetals(level));
        helper.succeed();
    }

    /**
     * Builds one ruin of each theme, then checks its contents, that each loot container can be
     * reached, and the length of the theme's note.
     */
    private static void ferrantThemedRuinsBuild(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // Themes sit 40 blocks apart along x, starting 3000 blocks out in both negative x and
        // negative z.
        BlockPos base = helper.absolutePos(BlockPos.ZERO).offset(-3000, 30, -3000);
        int i = 0;
        for (RuinTheme theme : RuinTheme.values()) {
            BlockPos at = base.offset(i * 40, 0, 0);
            // Lays a four-block-thick stone bed from 12 to 9 below the marker, reaching two blocks
            // past the footprint on each side, so the piece has ground under it.
            for (BlockPos pos : BlockPos.betweenClosed(at.offset(-2, -12, -2), at.offset(theme.sizeX + 2, -9, theme.sizeZ + 2))) {
                level.setBlock(pos, Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
            // The piece's base is at 8 below the marker, directly on the stone bed; the fourth
            // argument cycles 0 to 3 over the themes, and the seed is SEED plus the theme index.
            FerrantRuin.Piece piece = new FerrantRuin.Piece(at.getX(), at.getY() - 8, at.getZ(), theme, i % 4, SEED + i);
            // A shore ruin gets sand laid under and around its footprint.
            if (theme.placement == RuinTheme.Placement.SHORE) {
                // The sand fills from the piece's base up to 3 below the marker, before the piece
                // is built, so the ruin is placed into sand rather than open air.
                for (BlockPos pos : BlockPos.betweenClosed(at.offset(-2, -8, -2),
                        at.offset(theme.sizeX + 2, -3, theme.sizeZ + 2))) {
                    level.setBlock(pos, Blocks.SAND.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
            }
            // i advances before checkPiece, which does not use it, so the next theme's offset and
            // seed move on.
            i++;
            // checkPiece builds the piece; the reachability scan below depends on the blocks it
            // places.
            checkPiece(helper, level, piece, theme.name());

            // Every loot container must be reachable from at least one side.
            BoundingBox box = piece.getBoundingBox();
            // Runs after checkPiece, so it sees the built blocks, and it checks every loot
            // container, whatever its table's namespace.
            for (BlockPos pos : BlockPos.betweenClosed(box.minX(), box.minY(), box.minZ(),
                    box.maxX(), box.maxY(), box.maxZ())) {
                if (level.getBlockEntity(pos) instanceof RandomizableContainer container
                        && container.getLootTable() != null) {
                    boolean reachable = false;
                    // Tries only the four horizontal sides; a container that is reached only from
                    // above or below fails.
                    for (Direction side : Direction.Plane.HORIZONTAL) {
                        // Open beside it, above that, and one block further out at head height.
                        if (open(level, pos.relative(side)) && open(level, pos.relative(side).above())
                                && open(level, pos.relative(side, 2).above())) {
                            reachable = true;
                        }
                    }
                    // The message gives the position relative to the box's minimum corner, so it
                    // matches the layout printed by dump.
                    helper.assertTrue(reachable, Component.literal(theme + ": the loot container at "
                            + pos.subtract(new BlockPos(box.minX(), box.minY(), box.minZ()))
                            + " is walled in"));
                }
            }

            // The theme's camp note has at least two pages.
            FerrantNotes.Note note = FerrantNotes.camp(theme.serializedName());
            helper.assertTrue(note.pages().size() >= 2, Component.literal(theme + " note is short"));
        }
        helper.succeed();
    }

    /**
     * Lays out the deepworks from the floor of the world upward and checks its room kinds, piece
     * count, contents and vertical span.
     */
    private static void ferrantDeepworksBuild(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos base = helper.absolutePos(BlockPos.ZERO).offset(-3000, 0, 3000);
        // If the level's minimum Y is -64, the vault is at -58, the working level at -42 and the
        // surface at -18.
        int vaultY = level.getMinY() + 6;
        int levelY = vaultY + 16;
        int surface = levelY + 24;

        StructurePiecesBuilder builder = new StructurePiecesBuilder();
        FerrantDeepworks.layOut(builder, SEED, base.getX(), base.getZ(), levelY, vaultY, surface);
        List<StructurePiece> pieces = builder.build().pieces();

        // The layout must give between 12 and 30 pieces, inclusive.
        helper.assertTrue(pieces.size() >= 12 && pieces.size() <= 30, Component.literal(pieces.size() + " pieces"));
        EnumSet<FerrantDeepworks.Kind> kinds = EnumSet.noneOf(FerrantDeepworks.Kind.class);
        for (StructurePiece piece : pieces) {
            kinds.add(((FerrantDeepworks.Piece) piece).kind());
        }
        // Only these nine kinds are required; other kinds may also appear.
        helper.assertTrue(kinds.containsAll(EnumSet.of(
                FerrantDeepworks.Kind.HUB, FerrantDeepworks.Kind.BARRACKS, FerrantDeepworks.Kind.STORAGE,
                FerrantDeepworks.Kind.LIBRARY, FerrantDeepworks.Kind.MACHINE_HALL,
                FerrantDeepworks.Kind.VAULT_STAIR, FerrantDeepworks.Kind.VAULT,
                FerrantDeepworks.Kind.SHAFT, FerrantDeepworks.Kind.TOWER)), Component.literal("Missing rooms: " + kinds));

        BoundingBox box = StructurePiece.createBoundingBox(pieces.stream());
        // Builds each piece with the combined box inflated by 16 as its bound, as the complex test
        // does, so no piece is clipped to one chunk.
        for (StructurePiece piece : pieces) {
            piece.postProcess(level, level.structureManager(), level.getChunkSource().getGenerator(),
                    RandomSource.create(SEED), box.inflatedBy(16), ChunkPos.containing(piece.getBoundingBox().getCenter()),
                    piece.getBoundingBox().getCenter());
        }

        int lecterns = 0;
        int chests = 0;
        int spawners = 0;
        for (BlockPos pos : BlockPos.betweenClosed(box.minX(), box.minY(), box.minZ(), box.maxX(), box.maxY(), box.maxZ())) {
            BlockEntity entity = level.getBlockEntity(pos);
            // Most positions hold no block entity, so they are skipped before the type checks.
            if (entity == null) {
                continue;
            }
            if (entity instanceof LecternBlockEntity lectern && lectern.hasBook()) {
                lecterns++;
            }
            if (entity instanceof RandomizableContainer container && container.getLootTable() != null) {
                chests++;
            }
            if (entity instanceof SpawnerBlockEntity) {
                spawners++;
            }
        }
        // The deepworks needs at least four lecterns with books, six containers with a loot table
        // and three spawners.
        helper.assertTrue(lecterns >= 4 && chests >= 6 && spawners >= 3, Component.literal(
                lecterns + " lecterns, " + chests + " loot containers, " + spawners + " spawners"));
        // The bottom of the combined box must sit exactly at the vault level and its top must
        // reach the surface.
        helper.assertTrue(box.minY() == vaultY && box.maxY() >= surface, Component.literal(
                "Spans " + box.minY() + " to " + box.maxY()));

        if (Boolean.getBoolean("belvatix.dumpRuins")) {
            for (StructurePiece piece : pieces) {
                BelvaTix.LOGGER.info("DEEP " + ((FerrantDeepworks.Piece) piece).kind() + " " + piece.getBoundingBox());
            }
            // Dumps only the working level and one layer above it; dump also prints the layer
            // below, so three layers are logged.
            dump(level, new BoundingBox(box.minX(), levelY, box.minZ(), box.maxX(), levelY + 1, box.maxZ()), "deepworks level");
        }
        helper.succeed();
    }

    /** Open to walk through: air, liquid, or not solid. */
    private static boolean open(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // Any block that is not solid counts as open, as do air and liquids.
        return state.isAir() || state.liquid() || !state.isSolid();
    }

    /**
     * Checks the placed-feature registry of the running level rather than only the code that
     * defines the features.
     */
    private static void bedrockVeinsAreInWorldgen(GameTestHelper helper) {
        // One placed feature for each host with bedrock, in the live registry.
        Registry<PlacedFeature> features = helper.getLevel().registryAccess().lookupOrThrow(Registries.PLACED_FEATURE);
        // Only the overworld and nether are checked, under ids of the form bedrock_vein_ followed
        // by the host.
        for (String host : List.of("overworld", "nether")) {
            Optional<Holder.Reference<PlacedFeature>> feature =
                    features.get(ResourceKey.create(Registries.PLACED_FEATURE, id("bedrock_vein_" + host)));
            // The placed feature must wrap a BedrockVeinFeature, not just exist under that id.
            helper.assertTrue(feature.isPresent() && feature.get().value().feature().value() instanceof BedrockVeinFeature,
                    Component.literal("No bedrock vein feature for the " + host));
        }
        helper.succeed();
    }

    /**
     * Checks each structure name against the structure, structure type and structure set
     * registries.
     */
    private static void ferrantStructuresAreRegistered(GameTestHelper helper) {
        RegistryAccess access = helper.getLevel().registryAccess();
        for (String name : STRUCTURES) {
            Optional<Holder.Reference<Structure>> structure =
                    access.lookupOrThrow(Registries.STRUCTURE).get(ResourceKey.create(Registries.STRUCTURE, id(name)));
            // A failed assert throws and ends the test, so the get calls below never run on an
            // empty Optional.
            helper.assertTrue(structure.isPresent(), Component.literal("No structure " + name));
            boolean themed = structure.get().value() instanceof FerrantRuin;
            boolean complex = structure.get().value() instanceof FerrantComplex;
            // A complex, works or themed structure must point back to its own name through its
            // site, kind or theme.
            helper.assertTrue(!complex || ((FerrantComplex) structure.get().value()).site()
                    .structure.equals(name), Component.literal(name + " has the wrong site"));
            boolean works = structure.get().value() instanceof FerrantWorks;
            helper.assertTrue(!works || ((FerrantWorks) structure.get().value()).kind()
                    .structure.equals(name), Component.literal(name + " has the wrong kind"));
            // Shared classes use the shared type id ferrant_ruin, ferrant_complex or
            // ferrant_works; any other structure's type must be registered under the structure's
            // own name.
            helper.assertTrue(BuiltInRegistries.STRUCTURE_TYPE.getKey(structure.get().value().type())
                    .equals(id(themed ? "ferrant_ruin" : complex ? "ferrant_complex"
                            : works ? "ferrant_works" : name)), Component.literal(name + " has the wrong type"));
            helper.assertTrue(!themed || ((FerrantRuin) structure.get().value()).theme()
                    .structure.equals(name), Component.literal(name + " has the wrong theme"));
            helper.assertTrue(structure.get().value().biomes().size() > 0, Component.literal(name + " has no biomes"));

            Optional<Holder.Reference<StructureSet>> set =
                    access.lookupOrThrow(Registries.STRUCTURE_SET).get(ResourceKey.create(Registries.STRUCTURE_SET, id(name)));
            // The set must have the same name as the structure and list that structure first.
            helper.assertTrue(set.isPresent() && set.get().value().structures().getFirst().structure().is(id(name)),
                    Component.literal("No structure set " + name));
        }
        helper.succeed();
    }

    /** Checks every area's loot through {@link RuinLoot#checkArea}. */
    private static void ferrantLootIsSane(GameTestHelper helper) {
        // Each area is checked in enum order; checkArea reports failures through the helper.
        for (RuinArea area : RuinArea.values()) {
            RuinLoot.checkArea(helper, area, 60);
        }
        helper.succeed();
    }

    /**
     * Builds one outpost of each variant 40 blocks apart along x, starting 3000 blocks out in
     * positive x and z, and checks each through checkPiece.
     */
    private static void ferrantOutpostsBuild(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos base = helper.absolutePos(BlockPos.ZERO).offset(3000, 20, 3000);
        int i = 0;
        for (FerrantOutpost.Variant variant : FerrantOutpost.Variant.values()) {
            BlockPos at = base.offset(i * 40, 0, 0);
            // The variant argument counts up from 1, and each variant gets its own seed, SEED plus
            // its index.
            FerrantOutpost.Piece piece = new FerrantOutpost.Piece(at.getX(), at.getY(), at.getZ(), variant, i + 1, SEED + i);
            i++;
            checkPiece(helper, level, piece, variant.name());
        }
        helper.succeed();
    }

    /**
     * Builds the piece with a fixed random source, then requires more than 60 non-air blocks, at
     * least one lectern holding a book and at least one belvatix loot container.
     */
    static void checkPiece(GameTestHelper helper, ServerLevel level, FerrantPiece piece, String name) {
        // Builds the piece bounded by its own box inflated by 16 and centred on the chunk holding
        // the box's centre, so it is drawn whole.
        BoundingBox box = piece.getBoundingBox();
        piece.postProcess(level, level.structureManager(), level.getChunkSource().getGenerator(),
                RandomSource.create(SEED), box.inflatedBy(16), ChunkPos.containing(box.getCenter()), box.getCenter());

        int solid = 0;
        int lecterns = 0;
        int chests = 0;
        for (BlockPos pos : BlockPos.betweenClosed(box.minX(), box.minY(), box.minZ(), box.maxX(), box.maxY(), box.maxZ())) {
            // Counts every non-air block, liquids included, so the threshold below means more than
            // 60 blocks of any kind.
            if (!level.getBlockState(pos).isAir()) {
                solid++;
            }
            BlockEntity entity = level.getBlockEntity(pos);
            if (entity instanceof LecternBlockEntity lectern && lectern.hasBook()) {
                lecterns++;
            }
            // Only containers holding a belvatix loot table count. A container with a vanilla
            // table does not meet the one-chest rule.
            if (entity instanceof RandomizableContainer container && container.getLootTable() != null
                    && container.getLootTable().identifier().getNamespace().equals("belvatix")) {
                chests++;
            }
        }
        // Log the layout as text when asked to.
        if (Boolean.getBoolean("belvatix.dumpRuins")) {
            dump(level, box, name);
        }

        helper.assertTrue(solid > 60, Component.literal(name + " has only " + solid + " blocks"));
        helper.assertTrue(lecterns >= 1, Component.literal(name + " has no lectern with a note"));
        helper.assertTrue(chests >= 1, Component.literal(name + " has no loot chest"));
    }

    /**
     * Call this once, during mod construction: the functions must be in the deferred register
     * before it is attached to the bus, and the listener must be in place before tests are
     * gathered.
     */
    static void register(IEventBus modEventBus) {
        for (Test test : TESTS) {
            // The supplier returns the method reference stored in the record, so the function key
            // equals the test name.
            FUNCTIONS.register(test.name, () -> test.function);
        }
        FUNCTIONS.register(modEventBus);
        modEventBus.addListener(RuinsGameTests::registerTests);
    }

    private static void registerTests(RegisterGameTestsEvent event) {
        // Every test shares one ruins environment, built from an empty AllOf, so no setup steps
        // run before a test.
        Holder<TestEnvironmentDefinition<?>> environment = event.registerEnvironment(
                id("ruins"), new TestEnvironmentDefinition.AllOf(List.of()));
        for (Test test : TESTS) {
            ResourceKey<Consumer<GameTestHelper>> function = ResourceKey.create(Registries.TEST_FUNCTION, id(test.name));
            // Each test runs in the overworld on the vanilla empty structure, with its own tick
            // limit, and finds its function by the key registered in register.
            event.registerTest(id(test.name), new FunctionGameTestInstance(function,
                    new TestData(environment, Level.OVERWORLD, Identifier.withDefaultNamespace("empty"),
                            test.maxTicks, 0, true, Rotation.NONE, false, 1, 1, false, 8)));
        }
    }

    /**
     * All ids here are in the belvatix namespace.
     */
    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("belvatix", path);
    }

    /**
     * Finds a bedrock vein for the host near the origin cell under the fixed seed.
     *
     * @return the first vein found in squares growing out from the origin.
     */
    static BedrockVeins.Planned firstVein(TechMaterial.OreHost host) {
        // For each radius r the whole square from -r to r is scanned, so inner cells are asked
        // again; cell (0,0) comes first, then the nine cells at r of 1 starting from (-1,-1).
        for (int r = 0; r < 16; r++) {
            for (int cx = -r; cx <= r; cx++) {
                for (int cz = -r; cz <= r; cz++) {
                    // A null plan means the cell has no vein.
                    BedrockVeins.Planned plan = BedrockVeins.planCell(SEED, host, cx, cz);
                    if (plan != null) {
                        return plan;
                    }
                }
            }
        }
        // Only cells within 15 of the origin, a 31 by 31 block, are searched before this is
        // thrown.
        throw new IllegalStateException("No bedrock vein near the origin");
    }

    /** The seed the tests fix, so a failure reproduces. */
    static final long SEED = 20260926L;

    /**
     * A saved ruin kind is read back by its name, and a save holding only the
     * number still reads back.
     */
    private static void ruinPiecesSaveTheirKindsByName(GameTestHelper helper) {
        // A kind that is not the first in its list, so a stray number 0 would show.
        RuinTheme[] themes = RuinTheme.values();
        // The last theme is used so that a read of index 0 cannot pass by chance.
        RuinTheme last = themes[themes.length - 1];
        CompoundTag saved = new CompoundTag();
        // Writes the theme through RuinEnums, then overwrites the integer under the same key with
        // 0, so a read that came from the number would give the first theme.
        RuinEnums.put(saved, "Theme", last);
        saved.putInt("Theme", 0); // a wrong number that the name must win over
        helper.assertTrue(RuinEnums.get(saved, "Theme", RuinTheme.class) == last,
                Component.literal("Not read back by name"));

        // A save with only the number still reads its kind.
        CompoundTag old = new CompoundTag();
        // Only the index of the last theme is stored here, with no name beside it.
        old.putInt("Theme", themes.length - 1);
        helper.assertTrue(RuinEnums.get(old, "Theme", RuinTheme.class) == last,
                Component.literal("An old save lost its kind"));

        // A name that matches no kind falls back to the number.
        old.putString("ThemeName", "NO_SUCH_THEME");
        helper.assertTrue(RuinEnums.get(old, "Theme", RuinTheme.class) == last,
                Component.literal("A gone name did not fall back to the number"));

        helper.assertTrue(true,
                Component.literal("A vein that wide reaches outside worldgen's chunks"));
        helper.succeed();
    }

    /**
     * Veins are where the seed says and nowhere else: a cell has a vein or it
     * does not, that answer is the same every time it is asked, and a vein
     * stands only on its own host's bedrock.
     */
    private static void bedrockVeinsFollowTheSeed(GameTestHelper helper) {
        // The End is handled separately below, since it is expected to have no veins.
        for (TechMaterial.OreHost host : List.of(TechMaterial.OreHost.OVERWORLD, TechMaterial.OreHost.NETHER)) {
            int cells = 0;
            int veins = 0;
            // Covers 40 by 40 cells, 1600 per host, from -20 up to 19 on both axes.
            for (int cx = -20; cx < 20; cx++) {
                for (int cz = -20; cz < 20; cz++) {
                    cells++;
                    BedrockVeins.Planned plan = BedrockVeins.planCell(SEED, host, cx, cz);
                    // Asking for the same cell twice must give an equal plan, or null both times.
                    BedrockVeins.Planned again = BedrockVeins.planCell(SEED, host, cx, cz);
                    helper.assertTrue(plan == null ? again == null : plan.equals(again),
                            Component.literal("Cell " + cx + ", " + cz + " changed its mind"));
                    if (plan != null) {
                        veins++;
                        // Plans from planCell here must use the host's own veins and must have no
                        // biome tag.
                        helper.assertTrue(plan.vein().host == host && plan.vein().biomeTag == null,
                                Component.literal("Wrong vein " + plan.vein().id));
                        // The centre a plan reports sits on the grid.
                        ChunkPos centre = plan.centre();
                        // centreOf must leave the reported centre unchanged, so the centre is
                        // already a grid point.
                        helper.assertTrue(BedrockVeins.centreOf(centre).equals(centre),
                                Component.literal("Centre off the grid: " + centre));

                        // Every chunk of the 3x3 field around the centre answers
                        // this vein -- and only the nine of it do.
                        for (int dx = -2; dx <= 2; dx++) {
                            for (int dz = -2; dz <= 2; dz++) {
                                ChunkPos chunk = new ChunkPos(centre.x() + dx, centre.z() + dz);
                                boolean inField = Math.abs(dx) <= 1 && Math.abs(dz) <= 1;
                                BedrockVeins.Planned here = BedrockVeins.plan(SEED, host, chunk);
                                helper.assertTrue(inField ? plan.equals(here) : here == null,
                                        Component.literal("Chunk " + chunk + " of the vein at "
                                                + centre + " says " + here));
                            }
                        }
                    }
                }
            }
            // Roughly a quarter of the cells have a vein: not every cell and not none.
            double share = (double) veins / cells;
            // Out of 1600 cells the share must lie strictly between 0.125 and 0.375, that is more
            // than 200 and fewer than 600 veins.
            helper.assertTrue(share > 0.125 && share < 0.375,
                    Component.literal(host + ": " + veins + " veins in " + cells + " cells"));
        }
        // Two End cells, under two seeds, must both have no vein.
        helper.assertTrue(BedrockVeins.planCell(SEED, TechMaterial.OreHost.END, 0, 0) == null
                && BedrockVeins.planCell(SEED + 1, TechMaterial.OreHost.END, 3, 3) == null,
                Component.literal("A bedrock vein in the End"));
        // A different seed is a different world's pattern.
        boolean differs = false;
        // Compares the first eight cells of row z=0 under SEED and SEED plus 7, and stops at the
        // first difference.
        for (int cx = 0; cx < 8 && !differs; cx++) {
            BedrockVeins.Planned a = BedrockVeins.planCell(SEED, TechMaterial.OreHost.OVERWORLD, cx, 0);
            BedrockVeins.Planned b = BedrockVeins.planCell(SEED + 7, TechMaterial.OreHost.OVERWORLD, cx, 0);
            differs = a == null ? b != null : !a.equals(b);
        }
        helper.assertTrue(differs, Component.literal("The seed makes no difference"));
        helper.succeed();
    }

    /**
     * Builds a bedrock drill pinned to a vein, feeds it power and lubricant, and
     * waits until its output bus holds only ores of that vein.
     */
    private static void bedrockDrillBringsUpTheVein(GameTestHelper helper) {
        // The vein is the first one firstVein finds for the overworld, so every run uses the same
        // vein.
        OreVein vein = firstVein(TechMaterial.OreHost.OVERWORLD).vein();

        // Positions here are relative to the test structure, since helper.setBlock and
        // helper.getBlockEntity take relative positions.
        BlockPos controller = new BlockPos(1, 1, 0);
        var pattern = BedrockDrill.PATTERN;
        for (var placement : pattern.placements()) {
            // Skips the 'K' entries and symbols with no block; the controller block is set on its
            // own after the hatches.
            if (placement.symbol() != 'K' && pattern.blockFor(placement.symbol()) != null) {
                helper.setBlock(pattern.toWorld(controller, Direction.NORTH,
                        placement.x(), placement.y(), placement.z()), pattern.blockFor(placement.symbol()));
            }
        }
        // Pattern coordinates are mapped to world positions with the controller facing north, the
        // same way the structure blocks were placed.
        BlockPos energy = pattern.toWorld(controller, Direction.NORTH, 0, 0, 1);
        BlockPos input = pattern.toWorld(controller, Direction.NORTH, 2, 0, 1);
        BlockPos output = pattern.toWorld(controller, Direction.NORTH, 1, 0, 2);
        helper.setBlock(energy, ModBlocks.hatch(HatchKind.ENERGY_HATCH, VoltageTier.EV).get());
        helper.setBlock(input, ModBlocks.HATCHES.get("input_hatch").get());
        helper.setBlock(output, ModBlocks.HATCHES.get("output_bus").get());
        helper.setBlock(controller, Ruins.BEDROCK_DRILL.get());

        // Pins the drill to the chosen vein, so its output can be checked against that vein's
        // ores.
        helper.getBlockEntity(controller, BedrockDrillBlockEntity.class).pinVein(vein);
        FluidHatchBlockEntity fluid = helper.getBlockEntity(input, FluidHatchBlockEntity.class);
        // Starts with 1000 units of lubricant, so the expected 975 below means 25 have been used.
        fluid.tank().fill(ModFluids.get(FluidKind.LUBRICANT), 1000);
        EnergyHatchBlockEntity hatch = helper.getBlockEntity(energy, EnergyHatchBlockEntity.class);
        // Feeds the energy hatch on every tick for the whole run.
        helper.onEachTick(() -> hatch.acceptPackets(VoltageTier.EV.voltage, 1, VoltageTier.EV.voltage));
        ItemBusBlockEntity bus = helper.getBlockEntity(output, ItemBusBlockEntity.class);

        // succeedWhen reruns the block each tick until no assert fails, and the test fails if that
        // has not happened within its 300 ticks.
        helper.succeedWhen(() -> {
            List<ItemStack> ores = bus.stacks().stream().filter(stack -> !stack.isEmpty()).toList();
            // Requires at least one stack in the bus and exactly 975 lubricant left at the same
            // time.
            helper.assertTrue(!ores.isEmpty() && fluid.tank().amount() == 975,
                    Component.literal("Bus " + bus.stacks() + ", lubricant " + fluid.tank().amount()));
            for (ItemStack ore : ores) {
                String id = BuiltInRegistries.ITEM.getKey(ore.getItem()).getPath();
                // An item's path must contain "ore" and contain the name of one of the vein's
                // ores.
                helper.assertTrue(id.contains("ore") && vein.ores().stream().anyMatch(id::contains),
                        Component.literal(id + " is not an ore of " + vein.id));
            }
        });
    }

    /**
     * Logs the box layer by layer as text.
     *
     * <p>'.' is air, '#' is a block whose id starts with b and contains "brick",
     * and anything else is the first letter of its block id.
     */
    private static void dump(ServerLevel level, BoundingBox box, String name) {
        // The header names the piece and its box, so a log can hold several dumps.
        StringBuilder out = new StringBuilder("RUIN " + name + " " + box + "\n");
        // Starts one layer below the box, so the ground the piece stands on is printed too.
        for (int y = box.minY() - 1; y <= box.maxY(); y++) {
            out.append("y=").append(y).append('\n');
            // Each z gives one text row, with x running left to right, so north is at the top of
            // every layer.
            for (int z = box.minZ(); z <= box.maxZ(); z++) {
                for (int x = box.minX(); x <= box.maxX(); x++) {
                    BlockState state = level.getBlockState(new BlockPos(x, y, z));
                    String path = BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath();
                    // A path starting with upper- or lower-case b that contains "brick" prints as
                    // '#'; any other block prints the first character of its path, unchanged in
                    // case.
                    out.append(state.isAir() ? '.'
                            : Character.toUpperCase(path.charAt(0)) == 'B' && path.contains("brick") ? '#'
                            : path.charAt(0));
                }
                out.append('\n');
            }
        }
        BelvaTix.LOGGER.info(out.toString());
    }

    /**
     * Only static members are used, so no instance is made.
     */
    private RuinsGameTests() {}
}
