// Stand-in for the host: bone meal, which makes a crop grow a few stages at once.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.state.BlockState;

public class BoneMealItem extends Item {
    public BoneMealItem(Properties properties) {
        super(properties);
    }

    // Used on a crop it grows it; on a sapling it has a 45% chance to advance it a stage (the second grows the tree).
    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        if (growCrop(context.getItemInHand(), level, pos)) return InteractionResult.SUCCESS;
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof SaplingBlock sapling)) return InteractionResult.PASS;
        if (level instanceof ServerLevel server) {
            if (server.getRandom().nextFloat() < 0.45F) sapling.advanceTree(server, pos, state, server.getRandom());
            context.getItemInHand().shrink(1);
        }
        return InteractionResult.SUCCESS;
    }

    public static boolean growCrop(ItemStack stack, Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof CropBlock crop) || crop.isMaxAge(state)) return false;
        if (level instanceof ServerLevel) {
            int age = 0;
            while (age < crop.getMaxAge() && !crop.getStateForAge(age).equals(state)) age++;
            int next = Math.min(crop.getMaxAge(), age + 2 + level.getRandom().nextInt(4));
            level.setBlock(pos, crop.getStateForAge(next), Block.UPDATE_CLIENTS);
            stack.shrink(1);
        }
        return true;
    }
}
