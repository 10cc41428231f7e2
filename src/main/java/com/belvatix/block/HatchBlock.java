/*
 * A hatch or bus block whose HatchKind picks the block entity type from one of two registries and
 * decides what a right-click does. Clicks are checked in a fixed order: research cards into a data
 * access hatch, shift-click lock or filter toggles, machine interaction for the muffler and buses,
 * card eject or report, parallel limit stepping, and finally a plain status report. Every state
 * change is made on the server and needs MachineSettings.mayEdit.
 */
package com.belvatix.block;

import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.blockentity.hatch.DataAccessHatchBlockEntity;
import com.belvatix.blockentity.hatch.DynamoHatchBlockEntity;
import com.belvatix.blockentity.hatch.EnergyHatchBlockEntity;
import com.belvatix.blockentity.hatch.FluidHatchBlockEntity;
import com.belvatix.blockentity.hatch.ItemBusBlockEntity;
import com.belvatix.blockentity.hatch.MufflerHatchBlockEntity;
import com.belvatix.blockentity.hatch.MultiInputHatchBlockEntity;
import com.belvatix.blockentity.hatch.MultiOutputHatchBlockEntity;
import com.belvatix.blockentity.hatch.ParallelHatchBlockEntity;
import com.belvatix.energy.VoltageTier;
import com.belvatix.machine.MachineSettings;
import com.belvatix.multiblock.HatchKind;
import com.belvatix.registry.HatchEntities;
import com.belvatix.registry.ModBlockEntities;
import com.belvatix.research.Research;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * Multiblock hatches and buses; the {@link HatchKind} decides the block entity
 * type and how the hatch responds to right-clicks.
 */
public class HatchBlock extends MachineBlock {
    /**
     * Selects both the block entity type and the right-click behaviour below.
     */
    public final HatchKind kind;
    /** Voltage tier; null for hatches without one. */
    public final @Nullable VoltageTier tier;
    /** Amperage of the hatch. */
    public final int amps;
    /** Whether this is a laser hatch. */
    public final boolean laser;

    public HatchBlock(BlockBehaviour.Properties properties, HatchKind kind, @Nullable VoltageTier tier) {
        // Hatches built without an amperage get 0 amps.
        this(properties, kind, tier, 0);
    }

    public HatchBlock(BlockBehaviour.Properties properties, HatchKind kind, @Nullable VoltageTier tier,
                      int amps) {
        // Hatches built without the flag are not laser hatches.
        this(properties, kind, tier, amps, false);
    }

    public HatchBlock(BlockBehaviour.Properties properties, HatchKind kind, @Nullable VoltageTier tier,
                      int amps, boolean laser) {
        super(properties);
        this.kind = kind;
        this.tier = tier;
        this.amps = amps;
        this.laser = laser;
    }

    @Override
    protected BlockEntityType<? extends MachineBlockEntity> blockEntityType() {
        // A switch expression over the enum with no default, so adding a HatchKind without a case
        // here fails to compile. Several kinds share one entity type, such as all four bus kinds
        // using ITEM_BUS.
        return switch (kind) {
            case INPUT_BUS, OUTPUT_BUS, STEAM_INPUT_BUS, STEAM_OUTPUT_BUS -> ModBlockEntities.ITEM_BUS.get();
            case INPUT_HATCH, OUTPUT_HATCH, STEAM_HATCH, RESERVOIR_HATCH -> ModBlockEntities.FLUID_HATCH.get();
            case ENERGY_HATCH -> ModBlockEntities.ENERGY_HATCH.get();
            case DYNAMO_HATCH -> ModBlockEntities.DYNAMO_HATCH.get();
            case MUFFLER_HATCH -> ModBlockEntities.MUFFLER_HATCH.get();
            case COMBINED_INPUT_HATCH, FOUR_TANK_INPUT_HATCH, NINE_TANK_INPUT_HATCH ->
                HatchEntities.MULTI_INPUT_HATCH.get();
            case FOUR_TANK_OUTPUT_HATCH, NINE_TANK_OUTPUT_HATCH ->
                HatchEntities.MULTI_OUTPUT_HATCH.get();
            case PARALLEL_CONTROL_HATCH -> HatchEntities.PARALLEL_HATCH.get();
            case DATA_ACCESS_HATCH -> HatchEntities.DATA_ACCESS_HATCH.get();
        };
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
                                          BlockPos pos, Player player, InteractionHand hand,
                                          BlockHitResult hitResult) {
        // Right-clicking a Data Access Hatch with a research card inserts one card.
        if (Research.isCard(stack) && !player.isSecondaryUseActive()
            && level.getBlockEntity(pos) instanceof DataAccessHatchBlockEntity hatch) {
            // Only the server inserts, and only with edit rights; one card is consumed per click,
            // even from a larger stack, and only when insert() accepts it.
            if (!level.isClientSide() && MachineSettings.mayEdit(player, level, pos)
                && hatch.insert(stack)) {
                stack.consume(1, player);
                player.sendOverlayMessage(hatch.cardsText());
            }
            // SUCCESS is returned even when the card is refused or the player lacks rights, so the
            // card is not used on anything else.
            return InteractionResult.SUCCESS;
        }
        // Sneaking or holding anything other than a research card falls back to the machine item
        // handling.
        return super.useItemOn(stack, state, level, pos, player, hand, hitResult);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hitResult) {
        // Checked before every other empty-hand case, so a sneaking click on a bus or output hatch
        // never opens the machine interaction. INPUT_HATCH is not in this list.
        if (player.isSecondaryUseActive()
            && (kind == HatchKind.OUTPUT_HATCH || kind == HatchKind.INPUT_BUS
            || kind == HatchKind.STEAM_INPUT_BUS || kind == HatchKind.OUTPUT_BUS
            || kind == HatchKind.STEAM_OUTPUT_BUS)) {
            if (!level.isClientSide() && MachineSettings.mayEdit(player, level, pos)) {
                // Output hatches hold a FluidHatchBlockEntity, so this branch toggles the fluid
                // lock; the bus kinds reach the ItemBusBlockEntity branch instead.
                if (level.getBlockEntity(pos) instanceof FluidHatchBlockEntity hatch) {
                    hatch.toggleLock();
                    player.sendOverlayMessage(hatch.lockText());
                } else if (level.getBlockEntity(pos) instanceof ItemBusBlockEntity bus) {
                    // Shift-click toggles an output bus's lock or an input bus's filter.
                    boolean hadFilter = bus.filter() != null;
                    // hadFilter is read before the toggle so a null result can be told apart. For
                    // example, a bus that had a filter and now returns null reports "_cleared",
                    // one that had none reports "_empty", and a returned item is named in the main
                    // message.
                    Item filter = bus.toggleFilter();
                    // Output buses use the lock wording and input buses the filter wording, with
                    // the same message shapes.
                    String key = bus.isOutput() ? "bus_lock" : "bus_filter";
                    player.sendOverlayMessage(filter != null
                        ? Component.translatable("message.belvatix." + key,
                        new ItemStack(filter).getHoverName())
                        : Component.translatable(hadFilter
                        ? "message.belvatix." + key + "_cleared"
                        : "message.belvatix." + key + "_empty"));
                }
            }
            // SUCCESS is returned even without edit rights, so a sneaking click here never falls
            // through.
            return InteractionResult.SUCCESS;
        }
        // The Muffler opens the regular machine interaction.
        if (kind == HatchKind.MUFFLER_HATCH) {
            return super.useWithoutItem(state, level, pos, player, hitResult);
        }
        // A plain click on these kinds opens the regular machine interaction; their sneaking case
        // was handled above.
        if (kind == HatchKind.INPUT_BUS || kind == HatchKind.OUTPUT_BUS
            || kind == HatchKind.COMBINED_INPUT_HATCH || kind == HatchKind.STEAM_INPUT_BUS
            || kind == HatchKind.STEAM_OUTPUT_BUS) {
            return super.useWithoutItem(state, level, pos, player, hitResult);
        }
        if (level.getBlockEntity(pos) instanceof DataAccessHatchBlockEntity hatch) {
            if (!level.isClientSide()) {
                // Shift + right-click ejects the last card; a plain click reports.
                if (player.isSecondaryUseActive() && MachineSettings.mayEdit(player, level, pos)) {
                    ItemStack card = hatch.takeLast();
                    // An empty result means there was no card to eject; a card that does not fit
                    // in the inventory is dropped one block above the hatch.
                    if (!card.isEmpty() && !player.getInventory().add(card)) {
                        Block.popResource(level, pos.above(), card);
                    }
                }
                // The card list is sent after any ejection, so a sneaking click shows the
                // remaining cards, and so does a click without edit rights.
                player.sendOverlayMessage(hatch.cardsText());
            }
            return InteractionResult.SUCCESS;
        }
        if (level.getBlockEntity(pos) instanceof ParallelHatchBlockEntity parallel) {
            // step() returns the next limit from the current one, with sneaking changing the step.
            // Unlike the other edits, this one does not check MachineSettings.mayEdit.
            if (!level.isClientSide()) {
                // Step the parallel limit (sneaking changes the step) and report it.
                parallel.setLimit(ParallelHatchBlockEntity.step(
                    parallel.limit(), player.isSecondaryUseActive()));
                player.sendOverlayMessage(Component.translatable(
                    "message.belvatix.parallel_limit", parallel.limit()));
            }
            return InteractionResult.SUCCESS;
        }
        // Report what's inside on right-click.
        if (!level.isClientSide()) {
            // Matches on the block entity's runtime type; for a multi-tank hatch it reports how
            // many tanks hold fluid out of the total, for example 2 and 4.
            Component status = switch (level.getBlockEntity(pos)) {
                // An empty tank gets its own message, so the fluid name is read only when the
                // amount is above 0.
                case FluidHatchBlockEntity fluid -> fluid.tank().amount() == 0
                    ? Component.translatable("message.belvatix.hatch_empty")
                    : Component.translatable("message.belvatix.hatch_fluid",
                    fluid.tank().amount(), fluid.tank().fluid().getFluidType().getDescription());
                case EnergyHatchBlockEntity energy -> Component.translatable(
                    "message.belvatix.hatch_energy", energy.energy(), energy.capacity());
                case DynamoHatchBlockEntity dynamo -> Component.translatable(
                    "message.belvatix.hatch_energy", dynamo.energy(), dynamo.capacity());
                case MufflerHatchBlockEntity muffler -> muffler.clearText();
                case MultiInputHatchBlockEntity multi -> Component.translatable(
                    "message.belvatix.hatch_tanks",
                    (int) multi.inputTanks().stream().filter(t -> t.amount() > 0).count(),
                    multi.inputTanks().size());
                case MultiOutputHatchBlockEntity multi -> Component.translatable(
                    "message.belvatix.hatch_tanks",
                    (int) multi.outputTanks().stream().filter(t -> t.amount() > 0).count(),
                    multi.outputTanks().size());
                // A missing entity or any other type yields an empty component, which is still
                // sent.
                case null, default -> Component.empty();
            };
            player.sendOverlayMessage(status);
        }
        return InteractionResult.SUCCESS;
    }
}
