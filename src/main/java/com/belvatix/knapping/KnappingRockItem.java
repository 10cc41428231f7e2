package com.belvatix.knapping;

import com.belvatix.magic.SparkOfMan;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/**
 * A loose rock. On its own it places the loose rock block; with a rock in each hand it knaps
 * (see {@link Knapping}). Dropped so that it rests on or against stone, it strikes the
 * {@link SparkOfMan Spark of Man}.
 */
public class KnappingRockItem extends BlockItem {
    public KnappingRockItem(Block looseRock, Properties properties) {
        super(looseRock, properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // With rocks in both hands a click on a block knaps instead of placing.
        Player player = context.getPlayer();
        if (player != null && Knapping.bothHands(player)) return InteractionResult.PASS;
        return super.useOn(context);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return Knapping.bothHands(player) ? Knapping.use(level, player, hand) : super.use(level, player, hand);
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return Knapping.useDuration(entity);
    }

    @Override
    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remainingUseDuration) {
        Knapping.useTick(level, entity, remainingUseDuration);
    }

    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        Knapping.useDone(level, entity);
        return stack;
    }

    /** The host's per-tick hook for this item lying in the world as an item entity. */
    public boolean onEntityItemUpdate(ItemStack stack, ItemEntity entity) {
        SparkOfMan.onRockTick(entity);
        // The entity ticks on as usual, or is already gone if its last rock was used up.
        return false;
    }
}
