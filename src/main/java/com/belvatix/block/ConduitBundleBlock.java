/*
 * Places, shapes and breaks a block that holds several conduits and an optional facade in a
 * ConduitBundleBlockEntity. The block entity supplies the outline, is ticked only on the server,
 * and refreshes its connections when the block is placed or a neighbour changes. A neighbour
 * change also invalidates item routes and fluid networks at that neighbour, and removal
 * invalidates energy, fluid, item and compute networks at this position. Each break attempt takes
 * off one layer: the whole block if it is empty, otherwise the facade, otherwise the single
 * conduit the player aimed at.
 */
package com.belvatix.block;

import com.belvatix.blockentity.ConduitBundleBlockEntity;
import com.belvatix.compute.ComputeNet;
import com.belvatix.conduit.ConduitInteractions;
import com.belvatix.conduit.Conduits;
import com.belvatix.cover.Facades;
import com.belvatix.energy.EnergyNet;
import com.belvatix.fluid.FluidNet;
import com.belvatix.registry.PowerRegistry;

import java.util.List;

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
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/** A block holding a bundle of conduits whose shape and contents come from its {@link ConduitBundleBlockEntity}. */
public class ConduitBundleBlock extends BaseEntityBlock {

    public ConduitBundleBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ConduitBundleBlockEntity(pos, state);
    }

    @Override
    public @Nullable <T extends BlockEntity> BlockEntityTicker<T> getTicker(
        Level level, BlockState state, BlockEntityType<T> type
    ) {
        // The ticker is created only on the server, and the lambda ignores its level argument in
        // favour of the captured ServerLevel. createTickerHelper yields null when type is not the
        // bundle entity type.
        return level instanceof ServerLevel serverLevel
            ? createTickerHelper(
                type,
                PowerRegistry.CONDUIT_BUNDLE_ENTITY.get(),
                (sharedLevel, pos, blockState, bundle) -> bundle.serverTick(serverLevel)
            )
            : null;
    }

    @Override
    protected VoxelShape getShape(
        BlockState state, BlockGetter level, BlockPos pos, CollisionContext context
    ) {
        // Falls back to a full cube when no bundle entity is at pos, so the block keeps an outline
        // before its entity exists.
        return level.getBlockEntity(pos) instanceof ConduitBundleBlockEntity bundle
            ? bundle.shape()
            : Shapes.block();
    }

    @Override
    protected BlockState updateShape(
        BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
        Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random
    ) {
        // Connections are refreshed for every neighbour change on the server, and the block state
        // is returned unchanged.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof ConduitBundleBlockEntity bundle) {
            bundle.refreshConnections();
        }
        // Invalidation needs a full Level, so a bare LevelReader skips it. The neighbour's
        // position is invalidated because that is the block that changed.
        if (level instanceof Level world && !world.isClientSide()) {
            ItemRoutes.invalidate(world, neighborPos);
            FluidNet.invalidate(world, neighborPos);
        }
        return state;
    }

    @Override
    protected void onPlace(
        BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston
    ) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof ConduitBundleBlockEntity bundle) {
            bundle.refreshConnections();
        }
    }

    @Override
    protected void affectNeighborsAfterRemoval(
        BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston
    ) {
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
        EnergyNet.invalidate(level, pos);
        FluidNet.invalidate(level, pos);
        ItemRoutes.invalidate(level, pos);
        ComputeNet.invalidate(level, pos);
    }

    @Override
    protected InteractionResult useItemOn(
        ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
        InteractionHand hand, BlockHitResult hit
    ) {
        // A null result means the held item had no conduit action. TRY_WITH_EMPTY_HAND then lets
        // the click fall through to empty-hand handling.
        InteractionResult result = ConduitInteractions.use(stack, level, pos, player, hit.getLocation());
        return result != null ? result : InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    @Override
    public boolean onDestroyedByPlayer(
        BlockState state, Level level, BlockPos pos, Player player, ItemStack toolStack,
        boolean willHarvest, FluidState fluid
    ) {
        // An empty bundle block is removed altogether.
        if (!level.isClientSide()
            && level.getBlockEntity(pos) instanceof ConduitBundleBlockEntity empty
            && empty.conduits().isEmpty()
        ) {
            // Only an empty bundle goes through default removal. The other paths return false,
            // which leaves the block in place so the rest of its contents survive. On the client
            // all three checks fail and false is returned.
            return super.onDestroyedByPlayer(state, level, pos, player, toolStack, willHarvest, fluid);
        }
        // A facade is removed first. This drops the facade item, while the conduits remain.
        if (!level.isClientSide()
            && level.getBlockEntity(pos) instanceof ConduitBundleBlockEntity bundle
            && bundle.facade() != null
        ) {
            // The facade is read before setFacade clears it, so the dropped item matches the
            // removed facade.
            BlockState facade = bundle.facade();
            Conduits.setFacade(level, pos, null);
            if (!player.isCreative()) {
                Block.popResource(level, pos, Facades.item(facade));
            }
            return false;
        }
        // Only the targeted conduit is removed; in creative, covers tied to that conduit are cleared too.
        if (!level.isClientSide()
            && level.getBlockEntity(pos) instanceof ConduitBundleBlockEntity bundle
        ) {
            // No hit result is passed in, so the hit point is found again by tracing the player's
            // look ray out to their interaction range, ignoring fluids.
            Vec3 hit = player.pick(player.blockInteractionRange(), 1.0F, false).getLocation();
            Block target = targeted(bundle, pos, hit);
            if (target != null) {
                // The drop is taken before Conduits.remove runs, while the conduit is still in the
                // bundle.
                ItemStack drop = Conduits.item(level, pos, target);
                if (player.isCreative()) {
                    for (Direction face : Direction.values()) {
                        // Covers are matched to the removed conduit by identity. In survival they
                        // are left in place.
                        if (bundle.coverPipe(face) == target) {
                            bundle.setCover(face, null, null);
                        }
                    }
                }
                Conduits.remove(level, pos, target);
                if (!player.isCreative()) {
                    Block.popResource(level, pos, drop);
                }
            }
        }
        return false;
    }

    /**
     * Resolves the conduit a player aimed at, as the one whose shape contains or lies
     * nearest to the hit point. The small margin absorbs floating-point rounding at
     * shared box faces.
     */
    public static @Nullable Block targeted(ConduitBundleBlockEntity bundle, BlockPos pos, Vec3 hit) {
        List<Block> conduits = bundle.conduits();
        if (conduits.isEmpty()) {
            return null;
        }
        // Converts the hit to block-local units: a hit at (10.5, 64.3, -3.2) on the block at (10,
        // 64, -4) gives (0.5, 0.3, 0.8), the same space the conduit boxes use.
        Vec3 local = hit.subtract(pos.getX(), pos.getY(), pos.getZ());
        Block best = conduits.getFirst();
        // Starting from Double.MAX_VALUE lets the first box always win. If no conduit yields any
        // box, the first conduit is returned.
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < conduits.size(); i++) {
            for (AABB box : bundle.conduitShape(i).toAabbs()) {
                // A point inside a box grown by 0.02 on every side scores 0, and any other point
                // scores its squared distance to the box. The comparison is strict, so on a tie,
                // such as two boxes that both contain the point, the lower-indexed conduit is
                // kept.
                double distance = box.inflate(0.02).contains(local) ? 0.0 : box.distanceToSqr(local);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = conduits.get(i);
                }
            }
        }
        return best;
    }
}
