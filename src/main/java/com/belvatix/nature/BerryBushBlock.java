/*
 * Handles a wild berry bush whose AGE state drives all of its behaviour. getShape picks the small
 * sapling box only at age 0, isRandomlyTicking stops random ticks at MAX_AGE, and randomTick moves
 * up one age at a time when there is enough light. On the server, useWithoutItem drops berries and
 * lowers the age. The berry item comes in as a supplier and is looked up only when berries drop or
 * the pick-block stack is made.
 */
package com.belvatix.nature;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.VegetationBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * A wild berry bush. It ripens through four ages on random ticks in the light; right-clicking a
 * fruiting bush picks its berries and sets it back to age 1. The berries plant the bush.
 */
public class BerryBushBlock extends VegetationBlock {
    public static final int MAX_AGE = 3;
    public static final IntegerProperty AGE = IntegerProperty.create("age", 0, MAX_AGE);
    /** One random tick in this many grows the bush an age. */
    private static final int GROW_ONE_IN = 5;
    /**
     * The age 0 box is 10 pixels wide and 8 high; ages 1 to 3 use GROWN, which is almost a full
     * block.
     */
    private static final VoxelShape SAPLING = Block.box(3, 0, 3, 13, 8, 13);
    private static final VoxelShape GROWN = Block.box(1, 0, 1, 15, 16, 15);

    private final Supplier<? extends Item> berries;

    public BerryBushBlock(Supplier<? extends Item> berries, BlockBehaviour.Properties properties) {
        super(properties);
        this.berries = berries;
        registerDefaultState(defaultBlockState().setValue(AGE, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AGE);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return state.getValue(AGE) == 0 ? SAPLING : GROWN;
    }

    @Override
    protected boolean isRandomlyTicking(BlockState state) {
        // A fully ripe bush gets no random ticks until picking sets it back to age 1.
        return state.getValue(AGE) < MAX_AGE;
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        int age = state.getValue(AGE);
        // Growth needs a 1-in-5 roll and a raw brightness of at least 9 in the block above, with
        // no darkening applied; at light 8 the bush never grows, however many ticks arrive. The
        // age check repeats the isRandomlyTicking guard.
        if (age < MAX_AGE && random.nextInt(GROW_ONE_IN) == 0 && level.getRawBrightness(pos.above(), 0) >= 9) {
            // UPDATE_CLIENTS sends the new age to clients without a neighbour update.
            level.setBlock(pos, state.setValue(AGE, age + 1), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        int age = state.getValue(AGE);
        // Only ages 2 and 3 bear fruit; a ripe bush gives one more.
        if (age < 2) return InteractionResult.PASS;
        // Drops, sound and the age reset happen only on the server; both sides return SUCCESS.
        if (!level.isClientSide()) {
            // The count is 1 plus nextInt(2), plus 1 at MAX_AGE, so age 2 gives 1 or 2 berries and
            // age 3 gives 2 or 3; on a ripe bush a roll of 1 gives 1 + 1 + 1 = 3.
            popResource(level, pos, new ItemStack(berries.get(), 1 + level.getRandom().nextInt(2) + (age == MAX_AGE ? 1 : 0)));
            level.playSound(null, pos, SoundEvents.ITEM_PICKUP, SoundSource.BLOCKS, 1.0F, 0.8F + level.getRandom().nextFloat() * 0.4F);
            // The age goes back to 1, not 0, so the bush keeps its grown shape and needs only one
            // growth step before it fruits again.
            level.setBlock(pos, state.setValue(AGE, 1), Block.UPDATE_CLIENTS);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state, boolean includeData,
            @Nullable Player player) {
        // Pick-block gives the berry item, not a block item.
        return new ItemStack(berries.get());
    }
}
