// Stand-in for the host: bone meal, which makes a crop grow a few stages at once.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;

public class BoneMealItem extends Item {
    public BoneMealItem(Properties properties) {
        super(properties);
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
