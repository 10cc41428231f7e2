package com.belvatix.block;

import com.belvatix.blockentity.CropSticksBlockEntity;
import com.belvatix.crop.Breeding;
import com.belvatix.crop.CropKind;
import com.belvatix.crop.Seed;
import com.belvatix.material.Form;
import com.belvatix.material.Materials;
import com.belvatix.qol.QolCrops;
import com.belvatix.qol.Weeds;
import com.belvatix.registry.MachineMultiblocks;
import com.belvatix.registry.MachineRegistries;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.common.CommonHooks;

import org.jspecify.annotations.Nullable;

/**
 * Crop sticks — a block on farmland that holds one crop (or nothing) at a time, with its seed data in
 * the block entity. Extra sticks put a bare spot into cross mode, where random ticks may breed a child
 * from mature neighbours or let a weed in. Planted crops grow on random ticks; crops of a metal need an
 * ore or storage block of that metal two blocks below to reach full size.
 */
public class CropSticksBlock extends BaseEntityBlock {
    /**
     * Stores a CropKind ordinal. The range covers every enum constant, so reordering or adding
     * kinds changes what saved states mean.
     */
    public static final IntegerProperty CROP =
            IntegerProperty.create("crop", 0, CropKind.values().length - 1);
    /**
     * Age 3 is mature. Growth, breeding parents and harvesting all test against 3.
     */
    public static final IntegerProperty AGE = IntegerProperty.create("age", 0, 3);
    public static final BooleanProperty CROSS = BooleanProperty.create("cross");
    private static final VoxelShape SHAPE = Block.box(2, 0, 2, 14, 14, 14);
    /** One-in chance per random tick that a crossed spot with two or more mature parents breeds. */
    public static final int BREED_ONE_IN = 4;
    /** One-in chance per random tick that a crossed spot without enough parents gets a weed. */
    public static final int WEED_ONE_IN = 40;
    /** Base chance (percent) that a harvest drops a seed bag; the seed's gain is added to it. */
    public static final int SEED_BAG_PERCENT = 20;

    public CropSticksBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
                .setValue(CROP, CropKind.NONE.ordinal())
                .setValue(AGE, 0)
                .setValue(CROSS, false));
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CropSticksBlockEntity(pos, state);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(CROP, AGE, CROSS);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos,
                                  CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // Only farmland directly below counts; any other block fails.
        return level.getBlockState(pos.below()).is(Blocks.FARMLAND);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks,
                                     BlockPos pos, Direction direction, BlockPos neighborPos,
                                     BlockState neighborState, RandomSource random) {
        // The farmland below is gone: the sticks break.
        if (direction == Direction.DOWN && !canSurvive(state, level, pos)) {
            return Blocks.AIR.defaultBlockState();
        }
        return super.updateShape(state, level, ticks, pos, direction, neighborPos, neighborState, random);
    }

    @Override
    protected boolean isRandomlyTicking(BlockState state) {
        // AND binds tighter than OR. Crossed spots and growing crops tick, and weeds tick even at
        // full age so they can keep spreading.
        return state.getValue(CROSS)
                || kindOf(state).planted() && state.getValue(AGE) < 3
                || kindOf(state) == CropKind.WEED;
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (state.getValue(CROSS)) {
            // A crossed spot is bare, so it only breeds and never grows.
            breed(level, pos, random);
        } else if (!grow(level, pos, random, false) && kindOf(state) == CropKind.WEED) {
            Weeds.spread(level, pos, random);
        }
    }

    public static CropKind kindOf(BlockState state) {
        // Indexes values() by the stored ordinal. This is valid because the CROP range matches
        // values().length.
        return CropKind.values()[state.getValue(CROP)];
    }

    /** The seed data of the crop in this spot (null without a crop-sticks block entity or seed). */
    public static @Nullable Seed seed(Level level, BlockPos pos) {
        return level.getBlockEntity(pos) instanceof CropSticksBlockEntity sticks ? sticks.seed() : null;
    }

    /** Kinds without a metal always pass; metal kinds need an ore or storage block of it two below. */
    public static boolean hasOreBelow(Level level, BlockPos pos, CropKind kind) {
        // A null metal means no block-below requirement.
        if (kind.metal == null) {
            return true;
        }
        BlockState below = level.getBlockState(pos.below(2));
        // Both tags are built from the metal name: c:ores/<metal> or c:storage_blocks/<metal>.
        return below.is(TagKey.create(Registries.BLOCK,
                Identifier.parse("c:ores/" + kind.metal)))
                || below.is(TagKey.create(Registries.BLOCK,
                Identifier.parse("c:storage_blocks/" + kind.metal)));
    }

    /**
     * One growth tick: +1 age if the spot is planted, has a seed and is not mature. Unless forced, it
     * needs light 9 or more and a roll under 5 + growth percent, passed through the crop-grow hooks.
     * Returns whether it grew.
     */
    public static boolean grow(ServerLevel level, BlockPos pos, RandomSource random, boolean forced) {
        BlockState state = level.getBlockState(pos);
        Seed seed = seed(level, pos);
        CropKind kind = kindOf(state);
        int age = state.getValue(AGE);
        if (!kind.planted() || seed == null || age >= 3) {
            return false;
        }
        if (!forced) {
            // Example: growth 10 gives 5 + 10 = 15, so 15 in 100 per tick in enough light.
            boolean roll = level.getRawBrightness(pos, 0) >= 9
                    && random.nextInt(100) < 5 + seed.growth();
            // The roll is only the default. The hook can veto growth or let it through despite a
            // failed roll.
            if (!CommonHooks.canCropGrow(level, pos, state, roll)) {
                return false;
            }
        }
        // The last stage needs the matching ore below.
        if (age + 1 == 3 && !hasOreBelow(level, pos, kind)) {
            // This comes after the hooks, so forced growth also stops at age 2 without the ore.
            return false;
        }
        // Only the state changes; the seed in the block entity stays as it is.
        level.setBlock(pos, state.setValue(AGE, age + 1), Block.UPDATE_ALL);
        if (!forced) {
            // The post hook fires only for natural growth and receives the pre-growth state.
            CommonHooks.fireCropGrowPost(level, pos, state);
        }
        return true;
    }

    /**
     * One breeding tick for a bare crossed spot: with two or more horizontal neighbours that are mature,
     * non-weed crops, a child of two of them is planted here one time in {@link #BREED_ONE_IN};
     * otherwise a weed is planted one time in {@link #WEED_ONE_IN}. Returns the planted seed, or null
     * when nothing happened.
     */
    public static @Nullable Seed breed(ServerLevel level, BlockPos pos, RandomSource random) {
        BlockState state = level.getBlockState(pos);
        // Only bare crossed spots breed; a planted spot is left alone.
        if (!state.getValue(CROSS) || kindOf(state).planted()) {
            return null;
        }
        List<Seed> parents = new ArrayList<>();
        for (Direction side : Direction.Plane.HORIZONTAL) {
            BlockPos at = pos.relative(side);
            BlockState there = level.getBlockState(at);
            Seed seed = seed(level, at);
            // The block type is checked before reading AGE, because getValue throws for a property
            // the state lacks.
            if (there.getBlock() instanceof CropSticksBlock && there.getValue(AGE) == 3
                    && seed != null && seed.kind() != CropKind.WEED) {
                parents.add(seed);
            }
        }
        Seed child;
        if (parents.size() >= 2) {
            // With two or more parents, a failed roll returns null and never falls through to the
            // weed chance.
            if (random.nextInt(BREED_ONE_IN) != 0) {
                return null;
            }
            int first = random.nextInt(parents.size());
            // Picks a parent other than first by offsetting 1 to size-1 and wrapping. Example:
            // size 3, first 2, roll 1 gives (2+1+1)%3 = 1. Since size is at least 2, the bound is
            // at least 1.
            int second = (first + 1 + random.nextInt(parents.size() - 1)) % parents.size();
            child = Breeding.child(parents.get(first), parents.get(second), random);
        } else if (random.nextInt(WEED_ONE_IN) == 0) {
            child = Seed.wild(CropKind.WEED);
        } else {
            return null;
        }
        // Planting clears cross mode, so the spot stops breeding.
        plant(level, pos, child);
        return child;
    }

    /** Plant (or re-flavour) this spot with the given seed, at age 0 and out of cross mode. */
    public static void plant(Level level, BlockPos pos, Seed seed) {
        BlockState state = level.getBlockState(pos);
        // The state mirrors the seed's kind for rendering and ticking, while the block entity
        // holds the full seed. Without a block entity, only the state changes.
        level.setBlock(pos, state
                .setValue(CROP, seed.kind().ordinal())
                .setValue(AGE, 0)
                .setValue(CROSS, false), Block.UPDATE_ALL);
        if (level.getBlockEntity(pos) instanceof CropSticksBlockEntity sticks) {
            sticks.setSeed(seed);
        }
    }

    /**
     * Harvest a mature crop: its product with a count of 1 + gain / 10, for metal crops half the time
     * a tiny dust of the metal, and a seed bag at {@link #SEED_BAG_PERCENT} + gain percent. The crop
     * goes back to age 0. A weed harvest drops nothing and clears the spot back to bare.
     */
    public static List<ItemStack> harvest(ServerLevel level, BlockPos pos, RandomSource random) {
        BlockState state = level.getBlockState(pos);
        Seed seed = seed(level, pos);
        List<ItemStack> drops = new ArrayList<>();
        if (!(state.getBlock() instanceof CropSticksBlock) || seed == null
                || state.getValue(AGE) < 3) {
            return drops;
        }
        if (seed.kind() == CropKind.WEED) {
            // Clears the kind and the block entity's seed, so seed() returns null and the spot
            // counts as bare again.
            level.setBlock(pos, state.setValue(CROP, CropKind.NONE.ordinal()).setValue(AGE, 0),
                    Block.UPDATE_ALL);
            if (level.getBlockEntity(pos) instanceof CropSticksBlockEntity sticks) {
                sticks.setSeed(null);
            }
            return drops;
        }
        // Integer division: gain 25 gives 1 + 2 = 3 items.
        int amount = 1 + seed.gain() / 10;
        drops.add(produce(seed.kind(), amount));
        if (seed.kind().resource() && random.nextBoolean()) {
            var dust = item(Materials.byId(seed.kind().metal).itemId(Form.TINY_DUST));
            // The item lookup yields air for an unregistered id, so a missing tiny dust adds
            // nothing.
            if (dust != Items.AIR) {
                drops.add(new ItemStack(dust));
            }
        }
        // Example: gain 15 gives a 35 in 100 chance of a seed bag.
        if (random.nextInt(100) < SEED_BAG_PERCENT + seed.gain()) {
            ItemStack bag = new ItemStack(MachineMultiblocks.SEED_BAG.get());
            bag.set(MachineRegistries.SEED.get(), seed.analyzed(false));
            drops.add(bag);
        }
        // Kind and seed are kept, so the same crop regrows from age 0.
        level.setBlock(pos, state.setValue(AGE, 0), Block.UPDATE_ALL);
        return drops;
    }

    /**
     * The product stack for a kind at the given count: vanilla crops give their item, redlichen gives
     * redstone, the QoL crops come from {@link QolCrops}, metal crops give their metal's nugget, and
     * none or weed give nothing.
     */
    public static ItemStack produce(CropKind kind, int amount) {
        return switch (kind) {
            case WHEAT -> new ItemStack(Items.WHEAT, amount);
            case CARROT -> new ItemStack(Items.CARROT, amount);
            case POTATO -> new ItemStack(Items.POTATO, amount);
            case BEETROOT -> new ItemStack(Items.BEETROOT, amount);
            case REDLICHEN -> new ItemStack(Items.REDSTONE, amount);
            case COTTON, FLAX, HEMP, COFFEE -> QolCrops.produce(kind, amount);
            case NONE, WEED -> ItemStack.EMPTY;
            // Every kind not listed is treated as a metal crop. If its nugget is unregistered, the
            // stack is of air and therefore empty.
            default -> new ItemStack(
                    item(Materials.byId(kind.metal).itemId(Form.NUGGET)), amount);
        };
    }

    private static Item item(String id) {
        // The item registry is defaulted, so an unknown id returns air rather than null.
        return BuiltInRegistries.ITEM.getValue(Identifier.parse(id));
    }

    // ---- planting / harvesting interactions ----

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        boolean bare = !kindOf(state).planted();
        // Extra sticks go only on a bare spot that is not already crossed.
        if (bare && !state.getValue(CROSS) && stack.is(MachineMultiblocks.CROP_STICKS_ITEM.get())) {
            // The state changes on the server only. Both sides return SUCCESS, so the click is
            // consumed on each.
            if (!level.isClientSide()) {
                level.setBlock(pos, state.setValue(CROSS, true), Block.UPDATE_ALL);
                stack.consume(1, player);
                level.playSound(null, pos, SoundEvents.WOOD_PLACE, SoundSource.BLOCKS, 1f, 1f);
            }
            return InteractionResult.SUCCESS;
        }
        Seed seed = seedFrom(stack);
        // A crossed spot cannot be hand-planted; it only gets a crop through breeding or a weed.
        if (bare && !state.getValue(CROSS) && seed != null) {
            if (!level.isClientSide()) {
                plant(level, pos, seed);
                stack.consume(1, player);
                level.playSound(null, pos, SoundEvents.CROP_PLANTED, SoundSource.BLOCKS, 1f, 1f);
            }
            return InteractionResult.SUCCESS;
        }
        // Lets useWithoutItem run, so a mature crop can be harvested while holding an unrelated
        // item.
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    /** The seed a held item carries: its seed data as-is (unless of kind none), or a known seed item as a wild seed. */
    public static @Nullable Seed seedFrom(ItemStack stack) {
        Seed seed = stack.get(MachineRegistries.SEED.get());
        if (seed != null) {
            // Seed data of kind none counts as no seed. Otherwise the stack's seed is returned
            // unchanged.
            return seed.analyzed(false).kind() == CropKind.NONE ? null : seed;
        }
        for (CropKind kind : CropKind.values()) {
            // Matches the item's registry id against each kind's seed id; the first match wins.
            if (kind.seed != null
                    && BuiltInRegistries.ITEM.getKey(stack.getItem()).toString().equals(kind.seed)) {
                return Seed.wild(kind);
            }
        }
        return null;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // Drops are rolled and spawned only on the server. The client still returns SUCCESS.
        if (state.getValue(AGE) >= 3 && kindOf(state).planted()) {
            if (level instanceof ServerLevel server) {
                for (ItemStack drop : harvest(server, pos, level.getRandom())) {
                    popResource(level, pos, drop);
                }
            }
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }
}
