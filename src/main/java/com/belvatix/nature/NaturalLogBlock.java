package com.belvatix.nature;

import com.belvatix.registry.PowerRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

/**
 * A wild log that now and then sheds its bark when felled: the dry log gives Dry Bark, the
 * tanwood log Tanwood Bark.
 */
public class NaturalLogBlock extends RotatedPillarBlock {
    /** The odds that a felled log sheds a strip of bark. */
    private static final float BARK_CHANCE = 0.25F;

    public NaturalLogBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** The bark this log sheds. */
    private Item bark() {
        return this == NatureBlocks.DRY_LOG.get() ? PowerRegistry.DRY_BARK.get() : WildFlora.TANWOOD_BARK.get();
    }

    @Override
    public boolean onDestroyedByPlayer(BlockState state, Level level, BlockPos pos, Player player, ItemStack toolStack,
            boolean willHarvest, FluidState fluid) {
        boolean removed = super.onDestroyedByPlayer(state, level, pos, player, toolStack, willHarvest, fluid);
        // Only a harvest on the server sheds bark, so creative breaking gives nothing.
        if (removed && willHarvest && !level.isClientSide() && level.getRandom().nextFloat() < BARK_CHANCE) {
            popResource(level, pos, new ItemStack(bark()));
        }
        return removed;
    }
}
