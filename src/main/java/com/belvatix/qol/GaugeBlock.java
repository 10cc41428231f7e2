/*
 * A dial placed on the side of a block reads that block. For TANK it sums fluid amount and
 * capacity over every slot of the fluid capability; otherwise it reads a crucible's temperature or
 * a boiler's heat. reading returns {value, full scale} and is shared by the use message and the
 * comparator output. Comparators do not re-query by themselves, so a scheduled tick started in
 * onPlace and re-armed in tick notifies them every REFRESH ticks.
 */
package com.belvatix.qol;

import com.belvatix.blockentity.CrucibleBlockEntity;
import com.belvatix.blockentity.LargeBoilerBlockEntity;
import com.belvatix.util.Counts;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;

import org.jspecify.annotations.Nullable;

/**
 * A dial hung on the side of a boiler, crucible (thermometer) or tank (tank gauge). FACING points
 * away from the block it reads. Use reads the dial; a comparator gets the reading as 0..15,
 * refreshed every second.
 */
public class GaugeBlock extends Block {
    /**
     * Reuses the vanilla horizontal facing, so rotate and mirror can work on it directly.
     */
    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;
    /**
     * 20 game ticks, one comparator refresh per second.
     */
    private static final int REFRESH = 20;

    public enum Kind { THERMOMETER, TANK }

    /**
     * Fixed per block, so the thermometer and the tank gauge are separate blocks.
     */
    public final Kind kind;

    public GaugeBlock(BlockBehaviour.Properties properties, Kind kind) {
        super(properties);
        this.kind = kind;
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // Clicking a top or bottom face yields null and the placement fails; a side click sets
        // FACING to the clicked face, so it points away from the clicked block.
        Direction face = context.getClickedFace();
        return face.getAxis().isHorizontal() ? defaultBlockState().setValue(FACING, face) : null;
    }

    private static BlockPos behind(BlockState state, BlockPos pos) {
        // The block the gauge hangs on: a gauge facing north reads the block to its south.
        return pos.relative(state.getValue(FACING).getOpposite());
    }

    /** The reading as {value, full scale}, or null when nothing readable is behind. */
    private long @Nullable [] reading(BlockState state, Level level, BlockPos pos) {
        BlockPos at = behind(state, pos);
        if (kind == Kind.TANK) {
            // The capability is asked for the tank's face that the gauge sits on, which is FACING
            // as seen from the tank.
            ResourceHandler<FluidResource> tank = level.getCapability(Capabilities.Fluid.BLOCK, at,
                    state.getValue(FACING));
            if (tank == null) return null;
            long amount = 0, capacity = 0;
            // Sums over all slots: slots at 4000/8000 and 0/8000 give {4000, 16000}.
            for (int i = 0; i < tank.size(); i++) {
                amount += tank.getAmountAsLong(i);
                capacity += tank.getCapacityAsLong(i, tank.getResource(i));
            }
            // Zero total capacity counts as nothing readable, which also keeps the divisions in
            // the callers from dividing by zero.
            return capacity > 0 ? new long[] {amount, capacity} : null;
        }
        BlockEntity target = level.getBlockEntity(at);
        // A crucible reads from cold (300 degrees) to the hottest it gets (1600); a boiler its
        // heat out of 1000.
        if (target instanceof CrucibleBlockEntity crucible) return new long[] {crucible.temperature() - 300, 1300};
        if (target instanceof LargeBoilerBlockEntity boiler) return new long[] {boiler.heat(), 1000};
        return null;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        if (!level.isClientSide()) {
            long[] read = reading(state, level, pos);
            player.sendOverlayMessage(read == null
                    ? Component.translatable("message.belvatix.gauge_nothing")
                    : kind == Kind.TANK
                            ? Component.translatable("message.belvatix.gauge_tank",
                                    Counts.grouped(read[0]), Counts.grouped(read[1]))
                            : Component.translatable("message.belvatix.gauge_heat", read[0] * 100 / read[1]));
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos, Direction side) {
        long[] read = reading(state, level, pos);
        // Integer division rounds down and values past full scale are capped at 15; {4000, 16000}
        // gives 60000 / 16000 = 3, and nothing readable gives 0.
        return read == null ? 0 : (int) Math.min(15, 15 * read[0] / read[1]);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // Starts the refresh chain on the server only; tick keeps it going from then on.
        if (!level.isClientSide()) level.scheduleTick(pos, this, REFRESH);
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Comparators only look again when told to.
        level.updateNeighbourForOutputSignal(pos, this);
        // Re-arming on every tick keeps the refresh going for as long as the block stays.
        level.scheduleTick(pos, this, REFRESH);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring is done as the rotation the mirror implies for the current facing.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }
}
