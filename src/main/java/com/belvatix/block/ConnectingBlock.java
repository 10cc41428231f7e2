package com.belvatix.block;

import com.belvatix.conduit.ConduitInteractions;
import com.belvatix.conduit.Conduits;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * Abstract base for blocks that render a central cube with up to six outward arms,
 * one per direction.  Subclasses implement {@link #connectsTo} to decide which
 * neighbouring blocks are "connected".  Each arm is only present when the
 * corresponding direction property is {@code true}, using Minecraft's
 * built-in {@link PipeBlock} directional properties.
 */
public abstract class ConnectingBlock extends Block {

    /** Pre-computed shape for every possible {@code BlockState} combination. */
    private final Map<BlockState, VoxelShape> shapes;
    /** Side length of the central hub cube, in voxels (out of 16). */
    public final double thickness;

    /**
     * thickness is in voxels. Example: with thickness 4, min is 6 and max is 10, so the north arm
     * runs from z 0 to 6.
     */
    protected ConnectingBlock(BlockBehaviour.Properties properties, double thickness) {
        super(properties);
        this.thickness = thickness;

        // Start with every directional property set to false.
        BlockState state = stateDefinition.any();
        // The default state has no arms. Placement then sets the real connections.
        for (BooleanProperty property : PipeBlock.PROPERTY_BY_DIRECTION.values()) {
            state = state.setValue(property, false);
        }
        registerDefaultState(state);

        // Pre-compute every possible shape once, keyed by the complete state to
        // avoid rebuilding VoxelShape objects on each getShape() call.
        double min = 8.0 - thickness / 2.0, max = 8.0 + thickness / 2.0;
        Map<Direction, VoxelShape> arms = Map.of(
                Direction.NORTH, Block.box(min, min, 0.0, max, max, min),
                Direction.SOUTH, Block.box(min, min, max, max, max, 16.0),
                Direction.WEST, Block.box(0.0, min, min, min, max, max),
                Direction.EAST, Block.box(max, min, min, 16.0, max, max),
                Direction.DOWN, Block.box(min, 0.0, min, max, min, max),
                Direction.UP, Block.box(min, max, min, max, 16.0, max)
        );
        Map<BlockState, VoxelShape> byState = new HashMap<>();
        // There is one entry per possible state, so getShape never misses. With only the six
        // direction booleans that is 64 shapes.
        for (BlockState possible : stateDefinition.getPossibleStates()) {
            // Start with the centre cube.
            VoxelShape shape = Block.box(min, min, min, max, max, max);
            // Add an arm for every connected direction.
            for (Direction direction : Direction.values()) {
                // Boolean.TRUE.equals reads the property value without unboxing it.
                if (Boolean.TRUE.equals(possible.getValue(PipeBlock.PROPERTY_BY_DIRECTION.get(direction)))) {
                    shape = Shapes.or(shape, arms.get(direction));
                }
            }
            byState.put(possible, shape);
        }
        // The copy is immutable, so later changes to the builder map cannot reach it.
        shapes = Map.copyOf(byState);
    }

    /**
     * Whether this block should visually "connect" to the block found at
     * {@code neighborPos} located in {@code direction} (the direction of the
     * neighbor from this block).
     */
    protected abstract boolean connectsTo(BlockGetter level, BlockPos neighborPos,
                                          BlockState neighborState, Direction direction);

    /** Re-evaluates every directional property against the live world state. */
    public BlockState withConnections(BlockGetter level, BlockPos pos, BlockState state) {
        // Every side is read from the world. This differs from updateShape, which changes only one
        // side.
        for (Direction direction : Direction.values()) {
            BlockPos neighborPos = pos.relative(direction);
            state = state.setValue(PipeBlock.PROPERTY_BY_DIRECTION.get(direction),
                    connectsTo(level, neighborPos, level.getBlockState(neighborPos), direction));
        }
        return state;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state,
                            @Nullable LivingEntity by, ItemStack stack) {
        super.setPlacedBy(level, pos, state, by, stack);
        Conduits.placedFrom(level, pos, this, stack);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Connections are computed from the neighbours before the block is placed.
        return withConnections(context.getLevel(), context.getClickedPos(), defaultBlockState());
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks,
                                     BlockPos pos, Direction direction, BlockPos neighborPos,
                                     BlockState neighborState, RandomSource random) {
        // Connections are only recomputed on the server.
        if (level.isClientSide()) {
            return state;
        }
        // Only the side facing the changed neighbour is recomputed.
        return state.setValue(PipeBlock.PROPERTY_BY_DIRECTION.get(direction),
                connectsTo(level, neighborPos, neighborState, direction));
    }

    @Override
    protected InteractionResult useItemOn(
            ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand,
            BlockHitResult hit) {
        InteractionResult result = ConduitInteractions.use(
                stack, level, pos, player, hit.getLocation());
        // A null result means the item was not handled, so the empty-hand interaction is allowed
        // to run.
        return result == null ? InteractionResult.TRY_WITH_EMPTY_HAND : result;
    }

    // ── Shape ────────────────────────────────────────────────────────────────

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos,
                                   CollisionContext context) {
        // Never null, because the map was built from every possible state.
        return shapes.get(state);
    }

    // ── Block-state definition ───────────────────────────────────────────────

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // These must stay the same six properties that the constructor's shape table iterates
        // over.
        builder.add(PipeBlock.NORTH, PipeBlock.EAST, PipeBlock.SOUTH,
                    PipeBlock.WEST,  PipeBlock.UP,   PipeBlock.DOWN);
    }
}
