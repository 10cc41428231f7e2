/*
 * A thin cable block that hands its links and clicks to shared conduit code and tells the compute
 * network of changes at its spot. Connection tests go to Conduits.connects, item use goes first to
 * the conduit interactions, and placing or removing the block invalidates the compute network at
 * its position.
 */
package com.belvatix.compute;

import com.belvatix.block.CableBlock;
import com.belvatix.block.ConnectingBlock;
import com.belvatix.conduit.ConduitInteractions;
import com.belvatix.conduit.Conduits;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** Carries compute and data between compute providers, consumers and data holders (see {@link ComputeNet}). */
public class OpticalCableBlock extends ConnectingBlock {
    public OpticalCableBlock(Properties props) {
        super(props, CableBlock.thickness(1));
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        // A null result means the conduit code did not take the use, and TRY_WITH_EMPTY_HAND then
        // lets the game fall back to the empty-hand interaction.
        InteractionResult conduit = ConduitInteractions.use(stack, level, pos, player, hit.getLocation());
        return conduit != null ? conduit : InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    @Override
    protected boolean connectsTo(BlockGetter level, BlockPos neighbourPos, BlockState neighbour, Direction direction) {
        // Stepping neighbourPos back against direction gives this cable's own position, so the
        // test is asked from the cable towards the neighbour.
        return Conduits.connects(level, neighbourPos.relative(direction.getOpposite()), this, direction);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // Only a real placement counts, so a state change of this same block leaves the network
        // alone.
        if (!oldState.is(this)) ComputeNet.invalidate(level, pos);
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        ComputeNet.invalidate(level, pos);
    }
}
