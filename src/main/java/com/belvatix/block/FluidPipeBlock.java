/*
 * A pipe block that joins neighbours through the shared conduit connection rules and hands all
 * fluid movement to the per-level FluidNet, with a block entity ticked only on the server. Its
 * type and size set its throughput and which fluids harm it: hazard() sorts a fluid into one
 * failure mode, and carries() turns that into accept or refuse using the pipe-hazard config.
 * Placing a new pipe, removing one, and server-side neighbour shape updates all invalidate
 * FluidNet at the affected position. A right-click goes to the conduit tools first; otherwise it
 * pours a held fluid container into the net within one transaction.
 */
package com.belvatix.block;

import com.belvatix.TechyConfig;
import com.belvatix.api.TechyBalance;
import com.belvatix.blockentity.FluidPipeBlockEntity;
import com.belvatix.conduit.ConduitInteractions;
import com.belvatix.conduit.Conduits;
import com.belvatix.fluid.FluidKind;
import com.belvatix.fluid.FluidNet;
import com.belvatix.fluid.ModFluids;
import com.belvatix.fluid.PipeHeat;
import com.belvatix.fluid.PipeSize;
import com.belvatix.fluid.PipeType;
import com.belvatix.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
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
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.jspecify.annotations.Nullable;

/**
 * A fluid pipe: connects through the conduit rules and carries fluids on a
 * {@link FluidNet}; its {@link PipeType} decides which fluids it handles safely.
 */
public class FluidPipeBlock extends ConnectingBlock implements EntityBlock {
    /**
     * Decides which hazards apply in hazard() and, with size, the base flow rate in mbPerTick().
     */
    public final PipeType type;
    /**
     * Also fixes the pipe's thickness, which the constructor passes to ConnectingBlock.
     */
    public final PipeSize size;

    public FluidPipeBlock(BlockBehaviour.Properties properties, PipeType type) {
        this(properties, type, PipeSize.NORMAL);
    }

    public FluidPipeBlock(BlockBehaviour.Properties properties, PipeType type, PipeSize size) {
        super(properties, size.thickness);
        this.type = type;
        this.size = size;
    }

    /** mB/tick this pipe moves, scaled by the balance settings. */
    public int mbPerTick() {
        // The base rate comes from the size for this pipe type; TechyBalance then applies the
        // PIPE_THROUGHPUT setting, so changing the balance config changes every pipe's rate.
        return TechyBalance.scale(TechyBalance.Key.PIPE_THROUGHPUT, size.mbPerTick(type), 1);
    }

    /** Ways a fluid can damage this pipe. */
    public enum Hazard {
        /** Carried normally. */
        NONE,
        /** Too hot, or plasma, for this pipe. */
        MELTS,
        /** Acid in a pipe that does not resist acids. */
        CORRODES,
        /** Gas in a pipe that is not gas-proof. */
        LEAKS,
        /** Cryogen in a pipe that is not cryo-rated. */
        CRACKS
    }

    /** What carrying {@code fluid} does to this pipe (first matching failure wins). */
    public Hazard hazard(Fluid fluid) {
        // Null for fluids this mod does not define, such as vanilla water; every check below that
        // compares kind then simply fails for them.
        FluidKind kind = ModFluids.kindOf(fluid);
        // Melting is tested first, so a fluid that is both too hot and too cold for the pipe
        // reports MELTS. For example, a plasma kind in a pipe that carries hot fluids but not
        // plasma still melts it.
        if ((isHot(fluid) && !type.carriesHot())
            || (kind != null && kind.plasma() && !type.carriesPlasma())) return Hazard.MELTS;
        if (PipeHeat.touch(fluid) == PipeHeat.Touch.COLD && !type.carriesCryo()) return Hazard.CRACKS;
        // Only these four kinds corrode, so fluids from outside this mod never report CORRODES.
        if ((kind == FluidKind.SULFURIC_ACID || kind == FluidKind.HYDROFLUORIC_ACID
            || kind == FluidKind.NITRIC_ACID || kind == FluidKind.CHLORINE) && !type.carriesAcids()) {
            return Hazard.CORRODES;
        }
        // Mod fluids use their kind's gas flag; other fluids fall back to their fluid type being
        // lighter than air.
        boolean gas = kind != null ? kind.gas : fluid.getFluidType().isLighterThanAir();
        // Plain steam never leaks; superheated steam counts as hot, so in a pipe without hot
        // rating it already returned MELTS above.
        if (gas && kind != FluidKind.STEAM && !type.gasProof()) return Hazard.LEAKS;
        return Hazard.NONE;
    }

    /**
     * Whether the pipe accepts this fluid: safe and leaking fluids always, the
     * others only as {@link TechyConfig#pipeHazards()} allows.
     */
    public boolean carries(Fluid fluid) {
        Hazard hazard = hazard(fluid);
        // LEAKS is accepted even with the config off, while MELTS, CRACKS and CORRODES need
        // pipeHazards() to be true. For example, sulfuric acid in a pipe without acid rating gives
        // CORRODES and is carried only when that setting is on.
        return hazard == Hazard.NONE || hazard == Hazard.LEAKS || TechyConfig.pipeHazards();
    }

    /** Lava and the mod's hot fluids. */
    public static boolean isHot(Fluid fluid) {
        FluidKind kind = ModFluids.kindOf(fluid);
        // Vanilla lava is matched with isSame, because kindOf gives null for it and the kind
        // comparisons cannot match it.
        return fluid.isSame(Fluids.LAVA)
            || kind == FluidKind.PAHOEHOE_LAVA
            || kind == FluidKind.HOT_COOLANT
            || kind == FluidKind.SUPERHEATED_STEAM;
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
                                          BlockPos pos, Player player, InteractionHand hand,
                                          BlockHitResult hit) {
        // Conduit tool handling comes first; any non-null result ends the click here.
        InteractionResult conduit = ConduitInteractions.use(stack, level, pos, player, hit.getLocation());
        if (conduit != null) return conduit;
        // Pour from a held fluid container into the network.
        ResourceHandler<FluidResource> container =
            ItemAccess.forPlayerInteraction(player, hand).getCapability(Capabilities.Fluid.ITEM);
        // Needs a fluid item capability with at least one slot, and only slot 0 is read and
        // drained.
        if (container != null && container.size() != 0
            && !container.getResource(0).isEmpty()) {
            // The pour runs only on the server, but the client also returns SUCCESS so both sides
            // agree the click was used.
            if (level instanceof ServerLevel serverLevel) {
                FluidResource resource = container.getResource(0);
                int filled = 0;
                // pour() works inside the transaction and returns how many mB the net accepted,
                // bounded by the container's slot-0 amount, which is passed as an int.
                try (Transaction tx = Transaction.openRoot()) {
                    int grant = FluidNet.get(serverLevel)
                        .pour(serverLevel, pos, this, resource,
                            (int) container.getAmountAsLong(0), tx);
                    // Commits only when the net took something and the container gives up exactly
                    // that amount; otherwise closing the uncommitted transaction rolls back both
                    // the pour and the extraction, and filled stays 0.
                    if (grant > 0 && container.extract(resource, grant, tx) == grant) {
                        tx.commit();
                        filled = grant;
                    }
                }
                // A filled value of 0 picks the pour_nowhere message; either message gets the
                // amount as its argument.
                player.sendOverlayMessage(Component.translatable(filled > 0
                    ? "message.belvatix.poured" : "message.belvatix.pour_nowhere", filled));
            }
            return InteractionResult.SUCCESS;
        }
        // No pourable fluid was held, so the click is passed on to the empty-hand interaction.
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    /**
     * Stepping from neighbourPos opposite to direction gives back this pipe's position; for
     * example, a neighbour to the EAST gives neighbourPos.west().
     */
    @Override
    protected boolean connectsTo(BlockGetter level, BlockPos neighbourPos,
                                 BlockState neighbour, Direction direction) {
        // Let the conduit rules decide, seen from this pipe's position.
        return Conduits.connects(level, neighbourPos.relative(direction.getOpposite()), this, direction);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new FluidPipeBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                            BlockEntityType<T> type) {
        // Returns a ticker only on a server level and only for the fluid pipe entity type; the
        // lambda uses the ServerLevel captured here, not its own level parameter.
        return level instanceof ServerLevel serverLevel
            && type == ModBlockEntities.FLUID_PIPE.get()
            ? (l, pos, s, be) -> ((FluidPipeBlockEntity) be).serverTick(serverLevel) : null;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos,
                           BlockState oldState, boolean movedByPiston) {
        // Skipped when the old state was already this block, so state changes of the same pipe do
        // not invalidate the net.
        if (!oldState.is(this)) FluidNet.invalidate(level, pos);
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level,
                                               BlockPos pos, boolean movedByPiston) {
        FluidNet.invalidate(level, pos);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level,
                                     ScheduledTickAccess ticks, BlockPos pos,
                                     Direction direction, BlockPos neighbourPos,
                                     BlockState neighbour, RandomSource random) {
        // LevelReader need not be a Level; the net is invalidated only on the server, at the
        // neighbour's position, before the connection shape is recomputed.
        if (level instanceof Level fluidLevel && !fluidLevel.isClientSide()) {
            FluidNet.invalidate(fluidLevel, neighbourPos);
        }
        return super.updateShape(state, level, ticks, pos, direction, neighbourPos, neighbour, random);
    }
}
