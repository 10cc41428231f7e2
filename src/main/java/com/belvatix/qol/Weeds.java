package com.belvatix.qol;

import com.belvatix.block.CropSticksBlock;
import com.belvatix.blockentity.CropSticksBlockEntity;
import com.belvatix.crop.CropKind;
import com.belvatix.crop.Seed;
import com.belvatix.machine.MachineSettings;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Weeds on crop sticks: a full-grown weed spreads to the crop sticks beside it, and a
 * spray kills them.
 *
 * <p>{@link #spread} seeds a weed on a random horizontal neighbour holding crop sticks that
 * are not crossed and carry no weed. A planted crop there may resist, by its seed's
 * resistance.
 *
 * <p>{@link SprayItem} kills every weed within {@link #SPRAY_RADIUS} blocks of the clicked
 * crop sticks.
 */
public final class Weeds {

    private Weeds() {
    }

    /** One in N random ticks a full-grown weed sets a seedling. */
    public static final int SPREAD_ONE_IN = 3;

    /** Blocks either way a spray reaches. A 3x3 area, one dose. */
    public static final int SPRAY_RADIUS = 1;

    /**
     * Spreads a full-grown weed to one crop stick beside it.
     *
     * <p>Unless {@code sure} is set, the spread happens only one time in
     * {@link #SPREAD_ONE_IN}.
     *
     * @return the cell that was seeded, or {@code null} when the spread did not happen
     */
    public static BlockPos spread(ServerLevel level, BlockPos pos, RandomSource random) {
        return spread(level, pos, random, false);
    }

    /**
     * Nothing spreads unless the source is a weed of age 3 or more. Only one random side is tried,
     * and a failed side is not retried on another. Null means no spread for any reason, including
     * a lost roll or a resisting crop.
     */
    public static BlockPos spread(ServerLevel level, BlockPos pos, RandomSource random, boolean sure) {
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof CropSticksBlock)
                || CropSticksBlock.kindOf(state) != CropKind.WEED
                || state.getValue(CropSticksBlock.AGE) < 3) {
            return null;
        }
        // Setting sure skips only the one-in-three roll. Every check on the source and the target
        // still applies.
        if (!sure && random.nextInt(SPREAD_ONE_IN) != 0) {
            return null;
        }
        Direction side = Direction.Plane.HORIZONTAL.getRandomDirection(random);
        BlockPos to = pos.relative(side);
        BlockState there = level.getBlockState(to);
        // Crossed sticks never take a weed.
        if (!(there.getBlock() instanceof CropSticksBlock) || there.getValue(CropSticksBlock.CROSS)) {
            return null;
        }
        CropKind blocker = CropSticksBlock.kindOf(there);
        if (blocker == CropKind.WEED) {
            return null;
        }
        // A planted crop resists with its seed's resistance, out of 32.
        if (blocker.planted()) {
            Seed seed = CropSticksBlock.seed(level, to);
            // A seed with resistance 8 stops 8 of 32 rolls, 25%. Resistance 32 or more always
            // stops the weed. A planted cell with no seed gets no roll and always takes the weed.
            if (seed != null && random.nextInt(32) < seed.resistance()) {
                return null;
            }
        }
        // The target now holds either bare sticks or a crop that failed its roll.
        CropSticksBlock.plant(level, to, Seed.wild(CropKind.WEED));
        return to;
    }

    /** Every weed in the 3x3 about {@code pos} dies back to bare soil. */
    public static int spray(Level level, BlockPos pos) {
        int killed = 0;
        // Both corners are inclusive and y stays the same, so radius 1 covers the 9 cells of one
        // layer.
        for (BlockPos at : BlockPos.betweenClosed(
                pos.offset(-SPRAY_RADIUS, 0, -SPRAY_RADIUS),
                pos.offset(SPRAY_RADIUS, 0, SPRAY_RADIUS))) {
            BlockState state = level.getBlockState(at);
            if (!(state.getBlock() instanceof CropSticksBlock)
                    || CropSticksBlock.kindOf(state) != CropKind.WEED) {
                continue;
            }
            // Crop and age are reset in one update, and the other state properties, such as CROSS,
            // are kept. UPDATE_ALL tells neighbours and clients.
            level.setBlock(at, state
                    .setValue(CropSticksBlock.CROP, CropKind.NONE.ordinal())
                    .setValue(CropSticksBlock.AGE, 0), Block.UPDATE_ALL);
            // The weed's seed is dropped so the cell holds no seed while bare.
            if (level.getBlockEntity(at) instanceof CropSticksBlockEntity sticks) {
                sticks.setSeed(null);
            }
            killed++;
        }
        return killed;
    }

    /**
     * A spray can, used on crop sticks.
     *
     * <p>One dose kills the weeds in the 3x3 about the target and, if any died, costs one
     * point of durability.
     */
    public static class SprayItem extends Item {

        public SprayItem(Properties properties) {
            super(properties);
        }

        @Override
        public InteractionResult useOn(UseOnContext context) {
            Level level = context.getLevel();
            Player player = context.getPlayer();
            // PASS leaves blocks other than crop sticks to other handlers.
            if (!(level.getBlockState(context.getClickedPos()).getBlock() instanceof CropSticksBlock)) {
                return InteractionResult.PASS;
            }
            // The client only reports success, for the swing. The server alone sprays and charges.
            if (level.isClientSide()) {
                return InteractionResult.SUCCESS;
            }
            // Only players allowed to edit the clicked block may spray there.
            if (player != null && !MachineSettings.mayEdit(player, level, context.getClickedPos())) {
                return InteractionResult.FAIL;
            }
            int killed = spray(level, context.getClickedPos());
            // A spray that kills nothing costs no durability and makes no sound.
            if (killed > 0) {
                ItemStack stack = context.getItemInHand();
                if (player != null) {
                    // Durability is spent only when a player holds the can.
                    stack.hurtAndBreak(1, player, context.getHand());
                }
                level.playSound(null, context.getClickedPos(), SoundEvents.BREWING_STAND_BREW,
                        SoundSource.PLAYERS, 0.6F, 1.6F);
            }
            if (player != null) {
                // The count is shown even when it is 0.
                player.sendOverlayMessage(Component.translatable(
                        "message.belvatix.weeds_killed", killed));
            }
            return InteractionResult.SUCCESS;
        }
    }
}
