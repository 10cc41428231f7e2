package com.belvatix.item;

import com.belvatix.machine.PowerBalance;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BoneMealItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/** Used on a plant it does the work of {@link PowerBalance#FERTILIZER_BONE_MEALS} bone meals at once. */
public class FertilizerItem extends Item {
    public FertilizerItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        int grown = 0;
        // Each round spends a bone meal of its own, so the fertilizer itself is used once.
        while (grown < PowerBalance.FERTILIZER_BONE_MEALS && BoneMealItem.growCrop(new ItemStack(Items.BONE_MEAL), level, pos)) {
            grown++;
        }
        if (grown == 0) return InteractionResult.PASS;
        if (!level.isClientSide()) context.getItemInHand().shrink(1);
        return InteractionResult.SUCCESS;
    }
}
