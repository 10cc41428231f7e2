// Stand-in for the host: where and how a block is about to be placed.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class BlockPlaceContext extends UseOnContext {
    private final BlockPos relativePos;
    private final boolean replaceClicked;

    public BlockPlaceContext(UseOnContext context) {
        super(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(), context.getHitResult());
        // Checks plain replaceability, not the game's check against this placement and held item.
        BlockState clicked = context.getLevel().getBlockState(context.getHitResult().getBlockPos());
        this.replaceClicked = clicked.canBeReplaced();
        this.relativePos = context.getHitResult().getBlockPos().relative(context.getHitResult().getDirection());
    }

    @Override
    public BlockPos getClickedPos() { return replaceClicked ? super.getClickedPos() : relativePos; }

    public boolean canPlace() { return replaceClicked || getLevel().getBlockState(getClickedPos()).canBeReplaced(); }

    public boolean replacingClickedOnBlock() { return replaceClicked; }
}
