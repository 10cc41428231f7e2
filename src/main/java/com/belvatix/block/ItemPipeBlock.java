/*
 * Defines an item pipe block whose size sets its thickness and whose material and size together
 * set its throughput. A use with an item goes first to the shared conduit handling and otherwise
 * hands over to empty-hand use. Connections are decided by the shared conduit rules. Every change
 * that could alter the grid invalidates ItemRoutes at the affected position, so cached routes are
 * rebuilt rather than reused: placing a new pipe, removing one, and a neighbour shape update on
 * the server.
 */
package com.belvatix.block;

import com.belvatix.conduit.ConduitInteractions;
import com.belvatix.conduit.Conduits;
import com.belvatix.conduit.ItemPipeMaterial;
import com.belvatix.fluid.PipeSize;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * An item pipe: connects through the conduit rules and carries items along the cheapest route of
 * its grid (see {@link ItemRoutes}), as fast as its material and size allow.
 */
public class ItemPipeBlock extends ConnectingBlock {
    public final PipeSize size;
    public final ItemPipeMaterial material;

    public ItemPipeBlock(BlockBehaviour.Properties properties) {
        // Defaults to a normal-size tin pipe.
        this(properties, PipeSize.NORMAL, ItemPipeMaterial.TIN);
    }

    public ItemPipeBlock(BlockBehaviour.Properties properties, PipeSize size, ItemPipeMaterial material) {
        // Passes the size's thickness to the connecting block.
        super(properties, size.thickness);
        this.size = size;
        this.material = material;
    }

    /** What entering this pipe adds to a route's length. */
    public int routingCost() {
        // Every pipe of this class adds 1, so the cost of a route made of these pipes counts the
        // pipes it enters; for example, a route through 4 of them costs 4.
        return 1;
    }

    /** Items per second this pipe lets through. */
    public int itemsPerSecond() {
        return material.itemsPerSecond(size);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        InteractionResult conduit = ConduitInteractions.use(stack, level, pos, player, hit.getLocation());
        // A null from the conduit handling means it didn't act, and TRY_WITH_EMPTY_HAND lets the
        // game retry the click as an empty-hand use.
        return conduit != null ? conduit : InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    @Override
    protected boolean connectsTo(BlockGetter level, BlockPos neighbourPos, BlockState neighbour, Direction direction) {
        // Stepping back from the neighbour by the opposite direction gives this pipe's position,
        // so the conduit rules get this pipe's position, this block and the direction toward the
        // neighbour.
        return Conduits.connects(level, neighbourPos.relative(direction.getOpposite()), this, direction);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // Skips invalidation when the old state was already this pipe, because then only the state
        // changed in place and the grid is the same.
        if (!oldState.is(this)) ItemRoutes.invalidate(level, pos);
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        // Removal always breaks the grid at this position, so routes through it are dropped.
        ItemRoutes.invalidate(level, pos);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
                                     Direction direction, BlockPos neighbourPos, BlockState neighbour, RandomSource random) {
        // Only a server-side Level invalidates, and it uses the neighbour's position because the
        // change came from there; the client and other LevelReader kinds are skipped.
        if (level instanceof Level itemLevel && !itemLevel.isClientSide()) ItemRoutes.invalidate(itemLevel, neighbourPos);
        // The shape itself is still worked out by the parent.
        return super.updateShape(state, level, ticks, pos, direction, neighbourPos, neighbour, random);
    }
}
