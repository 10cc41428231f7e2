package com.belvatix.nature;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.FlowerBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A flower that grows over an ore vein of its family. Its effect goes into suspicious stew, and
 * bone meal spreads it to open ground nearby.
 */
public class IndicatorFlowerBlock extends FlowerBlock {
    /** Seconds of the stew effect. */
    private static final float STEW_SECONDS = 7.0F;
    /** Spots tried for new flowers per bone meal. */
    private static final int SPREAD_TRIES = 8;

    public final IndicatorFlower flower;

    public IndicatorFlowerBlock(IndicatorFlower flower, Holder<MobEffect> effect, BlockBehaviour.Properties properties) {
        super(effect, STEW_SECONDS, properties);
        this.flower = flower;
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        if (!stack.is(Items.BONE_MEAL)) return super.useItemOn(stack, state, level, pos, player, hand, hit);
        if (level instanceof ServerLevel server) {
            spread(server, pos, state, server.getRandom());
            stack.consume(1, player);
        }
        return InteractionResult.SUCCESS;
    }

    /** Plants copies on random open spots within 3 blocks where a flower can stand. */
    public static void spread(ServerLevel level, BlockPos pos, BlockState state, RandomSource random) {
        for (int i = 0; i < SPREAD_TRIES; i++) {
            BlockPos at = pos.offset(random.nextInt(7) - 3, random.nextInt(3) - 1, random.nextInt(7) - 3);
            if (level.getBlockState(at).isAir() && state.canSurvive(level, at)) {
                level.setBlock(at, state, Block.UPDATE_ALL);
            }
        }
    }
}
