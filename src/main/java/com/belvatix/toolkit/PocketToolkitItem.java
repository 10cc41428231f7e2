package com.belvatix.toolkit;

import com.belvatix.item.CraftingToolItem;
import com.belvatix.tool.FileSharpening;
import com.belvatix.tool.FilingBalance;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.level.Level;

/**
 * Several crafting tools in one: it does the jobs in {@link ToolkitBalance#POCKET_TOOLKIT_JOBS}
 * (through the job tags it sits in) and sharpens like a file.
 */
public class PocketToolkitItem extends CraftingToolItem {
    public PocketToolkitItem(Properties properties) {
        super(properties);
    }

    // Held in the off hand it files the main-hand tool, as a File does.
    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return FileSharpening.use(level, player, hand);
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return FileSharpening.ANIMATION;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return FilingBalance.USE_TICKS;
    }

    @Override
    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remaining) {
        FileSharpening.onUseTick(level, entity, stack, remaining);
    }
}
