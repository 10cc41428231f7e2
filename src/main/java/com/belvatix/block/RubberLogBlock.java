/*
 * Models a rubber log that carries a resin flag besides its axis. Upright logs without resin take
 * random ticks and gain resin at one chance in twelve. A treetap used on a resin-bearing log calls
 * tap on the server, which clears the flag, drops resin out of the clicked face and plays a sound,
 * and the treetap then loses one durability.
 */
package com.belvatix.block;

import com.belvatix.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A rubber log that randomly grows resin while standing upright. Using a treetap on a
 * resin-bearing log collects {@link ModItems#STICKY_RESIN} and clears the resin.
 */
public class RubberLogBlock extends RotatedPillarBlock {

    /**
     * Block state flag for resin: it is false in the default state, set true in this class only by
     * randomTick and cleared only by tap.
     */
    public static final BooleanProperty RESIN = BooleanProperty.create("resin");

    /** 1-in-N chance per random tick for a vertical log to grow resin. */
    private static final int REGROW_CHANCE = 12;

    public RubberLogBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // RESIN is already in the state definition here because the superclass constructor builds
        // it through createBlockStateDefinition below.
        registerDefaultState(defaultBlockState().setValue(RESIN, false));
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        // Both sides take this branch, so the client also reports success and no fallback runs;
        // only the server changes the block and damages the tool.
        if (stack.is(ModItems.TREETAP.get()) && state.getValue(RESIN)) {
            if (!level.isClientSide()) {
                tap(level, pos, state, hit.getDirection());
                stack.hurtAndBreak(1, player,
                        hand == InteractionHand.MAIN_HAND
                                ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
            }
            return InteractionResult.SUCCESS;
        }
        // Any other item, or a log without resin, lets the game try the empty-hand use instead.
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    /** Clears the resin at {@code pos} and spits sticky resin out the {@code face} side. */
    public static void tap(Level level, BlockPos pos, BlockState state, Direction face) {
        level.setBlock(pos, state.setValue(RESIN, false), Block.UPDATE_ALL);
        // The stack size is 1 plus nextInt(3), so one to three resin.
        Block.popResourceFromFace(level, pos, face,
                new ItemStack(ModItems.STICKY_RESIN.get(), 1 + level.getRandom().nextInt(3)));
        level.playSound(null, pos, SoundEvents.HONEY_BLOCK_SLIDE, SoundSource.BLOCKS, 1.0F, 1.0F);
    }

    @Override
    protected boolean isRandomlyTicking(BlockState state) {
        // Logs that hold resin or lie sideways get no random ticks, so resin only grows on upright
        // logs and stops once present.
        return !state.getValue(RESIN) && state.getValue(AXIS) == Direction.Axis.Y;
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // nextInt(12) returns 0 with a chance of 1 in 12 per random tick.
        if (random.nextInt(REGROW_CHANCE) == 0) {
            level.setBlock(pos, state.setValue(RESIN, true), Block.UPDATE_ALL);
        }
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(RESIN);
    }
}
