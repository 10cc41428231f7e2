/*
 * Base block for every machine: it keeps a horizontal front and a lit flag in the block state,
 * builds the block entity from the type each subclass supplies, and ticks that entity only on the
 * server. A right-click first passes an ownership check, then wrench handling, then waxing, then
 * the cover, upgrade, battery and tool gestures on the clicked face, and last a fluid-container
 * exchange. Placing, rotating or removing a machine drops the cached energy, fluid, item-route and
 * compute networks at its position, and removing it also updates the owned-machine index. Redstone
 * output comes from the covers, and comparator output comes from the block entity.
 */
package com.belvatix.block;

import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.compat.ModCompat;
import com.belvatix.compute.ComputeNet;
import com.belvatix.energy.EnergyNet;
import com.belvatix.fluid.FluidNet;
import com.belvatix.item.ExtraToolItem;
import com.belvatix.item.TechToolItem;
import com.belvatix.machine.MachineDamage;
import com.belvatix.machine.MachineSettings;
import com.belvatix.space.StationOwner;
import com.belvatix.tool.ExtraToolKind;
import com.belvatix.tool.ToolTags;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * Subclasses supply only blockEntityType(); creation, ticking and every interaction below are
 * keyed off that one type.
 */
public abstract class MachineBlock extends BaseEntityBlock {
    /**
     * Shares the vanilla horizontal property, so a machine faces one of four sides and never up or
     * down. The screwdriver branches compare the clicked face against it.
     */
    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;
    /**
     * This class sets LIT only to false, in the default state. Like FACING, it has to be added in
     * createBlockStateDefinition, because setValue throws for a property the block never declared.
     */
    public static final BooleanProperty LIT = BlockStateProperties.LIT;
    /** Waterproofs a machine */
    private static final TagKey<Item> WAX = TagKey.create(Registries.ITEM,
        Identifier.fromNamespaceAndPath("belvatix", "wax"));

    /**
     * The default state is north-facing and unlit. Placement then replaces the facing through
     * getStateForPlacement.
     */
    protected MachineBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
            .setValue(FACING, Direction.NORTH)
            .setValue(LIT, false));
    }

    /** This machine's block-entity type — every machine knows its own. */
    protected abstract net.minecraft.world.level.block.entity.BlockEntityType<?
        extends MachineBlockEntity> blockEntityType();

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state,
                            @Nullable LivingEntity placer, ItemStack stack) {
        // The vanilla placement step runs first, so the block entity already exists when it is
        // looked up below.
        super.setPlacedBy(level, pos, state, placer, stack);
        // The placer claims the covers, is recorded as the owner and, for
        // stations, becomes the station owner.
        if (!level.isClientSide() && placer instanceof Player player
                && level.getBlockEntity(pos) instanceof MachineBlockEntity m) {
            // Runs only on the server, only for a player placer, and only when the block entity is
            // a machine. A null placer or a non-player entity leaves the machine with no claim, no
            // owner record and no station owner.
            m.claimCovers(player);
            if (player instanceof ServerPlayer sp && level instanceof ServerLevel sl) {
                // The index is written only when both the player and the level are the server-side
                // types. It records the placed item along with the position.
                com.belvatix.index.OwnedMachines.placed(sp, sl, pos, stack.getItem());
            }
            // Only block entities that carry a station owner get this.
            if (m instanceof StationOwner.Held held) held.stationOwner().set(player);
        }
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Built from the same type that getTicker matches against, so every machine created here
        // is eligible for ticking.
        return blockEntityType().create(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        // createTickerHelper returns a ticker only when the requested type equals
        // blockEntityType(). The ServerLevel captured here is handed to tick, so tick never has to
        // cast the level itself.
        if (level instanceof ServerLevel sl) {
            // Machines tick on the server only.
            return createTickerHelper(type, blockEntityType(),
                (x, p, s, m) -> ((MachineBlockEntity) m).tick(sl));
        }
        // Returning null on the client means machine block entities never tick there.
        return null;
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
                                          BlockPos pos, Player player, InteractionHand hand,
                                          BlockHitResult hit) {
        // Gestures with an item in hand are fenced by ownership.
        if (!stack.isEmpty() && !MachineSettings.mayEdit(player, level, pos)) {
            // A player without edit rights gets TRY_WITH_EMPTY_HAND, so the game retries the click
            // as useWithoutItem, which opens the machine's menu. An empty hand skips this check
            // and reaches the cover gestures below, which do their own permission checks where
            // needed.
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        // Wrenches from other mods act as ours; our own wrenches and soft
        // mallets fall through to the item's own use.
        if (stack.is(ToolTags.WRENCHES) || stack.is(ToolTags.SOFT_MALLETS)) {
            // A wrench from another mod gets the full behaviour of this mod's wrench through a
            // fresh use context built from the same hit.
            if (stack.is(ToolTags.WRENCHES) && !ModCompat.isOurs(stack)) {
                return TechToolItem.wrench(
                    new net.minecraft.world.item.context.UseOnContext(player, hand, hit));
            }
            // PASS lets the held wrench or mallet run its own use-on-block logic. This branch is
            // tested before any cover gesture, so these tools never reach useOnCover.
            return InteractionResult.PASS;
        }
        // Wax waterproofs a machine.
        if (stack.is(WAX)
                && level.getBlockEntity(pos) instanceof MachineBlockEntity m
                && !m.waterproof()) {
            // An already-waterproof machine skips this whole branch, so no wax is spent and the
            // click goes on to the cover gestures.
            if (!level.isClientSide()) {
                m.waxed = true;
                // setChanged marks the entity for saving, and the block update with flag 2 sends
                // the new waxed state to clients without a neighbour update.
                m.setChanged();
                level.sendBlockUpdated(pos, state, state, 2);
                // consume leaves the stack untouched in creative mode and otherwise removes one
                // item.
                stack.consume(1, player);
                level.playSound(null, pos,
                    net.minecraft.sounds.SoundEvents.HONEYCOMB_WAX_ON,
                    net.minecraft.sounds.SoundSource.BLOCKS, 1.0F, 1.0F);
                player.sendOverlayMessage(
                    net.minecraft.network.chat.Component.translatable("message.belvatix.machine_waxed"));
            }
            // The result is SUCCESS on both sides, so the client swings the hand even though only
            // the server changes the machine.
            return InteractionResult.SUCCESS;
        }
        // Covers, upgrades, batteries and tools on the clicked face.
        if (level.getBlockEntity(pos) instanceof MachineBlockEntity machine) {
            // useOnCover returns null when the gesture means nothing on this face, and only then
            // does the click reach the fluid exchange.
            InteractionResult cover = useOnCover(stack, level, machine, player, hand,
                hit.getDirection());
            if (cover != null) return cover;
        }
        // Otherwise a fluid container in hand fills or empties through the machine
        return useFluidContainer(level, pos, player, hand, hit);
    }

    /** Cover fitting and upgrade installation; null when the click means nothing here. */
    private static @Nullable InteractionResult useOnCover(
            ItemStack stack, Level level, MachineBlockEntity machine, Player player,
            InteractionHand hand, Direction face) {
        // The cover on the clicked face may be null. The branches are tried in order and the first
        // match wins: empty-hand cover menus first, then upgrades, cover items and face tools,
        // then tools that act on an existing cover. Reordering the branches changes which gesture
        // wins.
        com.belvatix.cover.Cover existing = machine.cover(face);
        // Empty hand on a cover: crouching opens its settings; crafting-table
        // and storage covers otherwise open their own menus.
        net.minecraft.world.entity.EquipmentSlot equipSlot = hand == InteractionHand.MAIN_HAND
            ? net.minecraft.world.entity.EquipmentSlot.MAINHAND
            : net.minecraft.world.entity.EquipmentSlot.OFFHAND;

        // This branch needs all of: an existing cover, an empty hand, crouching, and at least one
        // settings row. SUCCESS is returned even when the player may not edit or on the client, so
        // the click is used up without falling through.
        if (existing != null && stack.isEmpty() && player.isSecondaryUseActive()
                && !com.belvatix.cover.CoverSettings.rows(existing).isEmpty()) {
            // Only players who may edit the machine get the settings.
            if (player instanceof ServerPlayer sp
                    && MachineSettings.mayEdit(player, level, machine.getBlockPos())) {
                com.belvatix.cover.CoverSettings.open(sp, machine, face);
            }
            return InteractionResult.SUCCESS;
        }
        // A crouching player reaches this branch with an empty hand only when the cover has no
        // settings rows, and then also gets the crafting menu.
        if (existing != null && existing.type
                == com.belvatix.cover.CoverType.CRAFTING_TABLE && stack.isEmpty()) {
            if (!level.isClientSide()) {
                player.openMenu(com.belvatix.cover.CoverCraftingMenu.provider(
                    level, machine.getBlockPos(), face));
            }
            return InteractionResult.SUCCESS;
        }
        // The storage cover's menu wraps the cover itself, where the crafting menu is opened by
        // position and face.
        if (existing != null && existing.type
                == com.belvatix.cover.CoverType.STORAGE && stack.isEmpty()) {
            if (!level.isClientSide()) {
                player.openMenu(com.belvatix.cover.CoverStorage.provider(machine, face));
            }
            return InteractionResult.SUCCESS;
        }

        // Upgrades and covers are the same gesture: stock in hand, click the face.
        if (stack.getItem() instanceof com.belvatix.item.UpgradeItem upgrade) {
            if (!level.isClientSide()) {
                // installUpgrade reports its outcome as a translation key. A key ending in
                // "installed" spends one upgrade item, and any other key only shows the message.
                String message = machine.installUpgrade(upgrade.type);
                if (message.endsWith("installed")) stack.consume(1, player);
                player.sendOverlayMessage(
                    net.minecraft.network.chat.Component.translatable(message));
            }
            return InteractionResult.SUCCESS;
        } else if (stack.getItem() instanceof com.belvatix.cover.CoverItem coverItem) {
            if (!level.isClientSide()) {
                // The hover name is read before the stack is consumed, so the message still names
                // the cover when the last one is spent.
                net.minecraft.network.chat.Component mended = stack.getHoverName();
                // A depot tag on this face counts as occupied, and the cover is refused without
                // calling addCover.
                if (level instanceof ServerLevel sl
                        && com.belvatix.depot.DepotTags.at(sl, machine.getBlockPos(), face) != null) {
                    player.sendOverlayMessage(net.minecraft.network.chat.Component
                        .translatable("message.belvatix.cover_occupied"));
                } else if (machine.addCover(face, coverItem.type)) {
                    machine.cover(face).owner = player.getUUID();
                    machine.cover(face).ownerName = player.getGameProfile().name();
                    if (coverItem.type == com.belvatix.cover.CoverType.FACADE) {
                        // A facade takes its look from the block stored on the cover item, and the
                        // cover change is published after that block is set.
                        machine.cover(face).facade = com.belvatix.cover.Facades.block(stack);
                        machine.coversChanged();
                    }
                    stack.consume(1, player);
                    player.sendOverlayMessage(net.minecraft.network.chat.Component
                        .translatable("message.belvatix.cover_attached", mended));
                } else {
                    player.sendOverlayMessage(net.minecraft.network.chat.Component
                        .translatable("message.belvatix.cover_occupied"));
                }
            }
            return InteractionResult.SUCCESS;
        } else if (existing == null && machine.acceptsBattery(stack)) {
            // One battery at a time; the old one goes back to the player.
            if (!level.isClientSide()) {
                // split(1) removes one battery from the held stack before the swap. The previous
                // battery goes to the inventory or, if it does not fit, pops out in front of the
                // clicked face.
                net.minecraft.world.item.ItemStack old =
                    machine.swapBattery(stack.split(1));
                if (!old.isEmpty() && !player.getInventory().add(old)) {
                    net.minecraft.world.level.block.Block.popResource(level,
                        machine.getBlockPos().relative(face), old);
                }
                player.sendOverlayMessage(net.minecraft.network.chat.Component
                    .translatable("message.belvatix.battery_installed"));
            }
            return InteractionResult.SUCCESS;
        } else if (existing == null && stack.is(com.belvatix.registry.ModItems.CROWBAR.get())
                && (machine.speedUpgrades() > 0 || machine.hasMufflerUpgrade()
                    || !machine.battery().isEmpty())) {
            // The crowbar takes the upgrades back out; each returns to the
            // player or drops at the face.
            if (!level.isClientSide()) {
                // Each returned stack is offered to the inventory first and dropped at the face
                // only if it does not fit.
                for (net.minecraft.world.item.ItemStack pulled : machine.removeUpgrades()) {
                    if (!player.getInventory().add(pulled)) {
                        net.minecraft.world.level.block.Block.popResource(level,
                            machine.getBlockPos().relative(face), pulled);
                    }
                }
                // The crowbar loses one durability per removal, and the break is credited to the
                // hand that held it.
                stack.hurtAndBreak(1, player, equipSlot);
                player.sendOverlayMessage(net.minecraft.network.chat.Component
                    .translatable("message.belvatix.upgrades_removed"));
            }
            return InteractionResult.SUCCESS;
        } else if (existing == null && stack.is(ToolTags.SCREWDRIVERS)
                && !player.isSecondaryUseActive()
                && machine instanceof com.belvatix.blockentity.IndustrialMultiblockBlockEntity industrial
                && industrial.modeCount() > 1
                && face == machine.getBlockState().getValue(FACING)) {
            // A screwdriver on the multiblock's front cycles its mode.
            if (!level.isClientSide()) {
                industrial.cycleMode();
                com.belvatix.tool.ToolWear.use(stack, player, equipSlot);
                player.sendOverlayMessage(industrial.modeText());
            }
            return InteractionResult.SUCCESS;
        } else if (existing == null && stack.is(ToolTags.SCREWDRIVERS)
                && !player.isSecondaryUseActive()
                && face == machine.getBlockState().getValue(FACING)
                && machine instanceof com.belvatix.blockentity.LargeTurbineBlockEntity turbine
                && turbine.usesRotor()) {
            // A screwdriver on the turbine's front toggles the rotor fit.
            if (!level.isClientSide()) {
                // toggleFit returns true when the rotor is now loose, and that choice picks the
                // message.
                boolean loose = turbine.toggleFit();
                com.belvatix.tool.ToolWear.use(stack, player, equipSlot);
                player.sendOverlayMessage(net.minecraft.network.chat.Component.translatable(loose
                    ? "message.belvatix.turbine_fit_loose"
                    : "message.belvatix.turbine_fit_tight"));
            }
            return InteractionResult.SUCCESS;
        } else if (existing == null && stack.is(ToolTags.SCREWDRIVERS)
                && !player.isSecondaryUseActive()
                && face == machine.getBlockState().getValue(FACING)
                && machine instanceof com.belvatix.blockentity.hatch.ItemBusBlockEntity bus
                && !bus.isOutput() && !(bus instanceof com.belvatix.blockentity.hatch.DrawBusBlockEntity)) {
            // A screwdriver on an input bus's front toggles one stack per
            // slot; draw buses are left out.
            if (!level.isClientSide()) {
                // toggleOneStackEach returns the new setting, true meaning one stack per slot.
                boolean tidy = bus.toggleOneStackEach();
                com.belvatix.tool.ToolWear.use(stack, player, equipSlot);
                player.sendOverlayMessage(net.minecraft.network.chat.Component.translatable(tidy
                    ? "message.belvatix.bus_one_stack_each"
                    : "message.belvatix.bus_any_stacks"));
            }
            return InteractionResult.SUCCESS;
        } else if (existing == null && stack.is(ToolTags.SCREWDRIVERS)) {
            // No cover to configure: a screwdriver sets the face itself —
            // Shift for fluids, plain for items.
            if (!level.isClientSide()) {
                // Crouching chooses the fluid side configuration and standing chooses the item
                // one. cycleSide returns the mode the face now has, which is then named in the
                // message.
                boolean liquid = player.isSecondaryUseActive();
                com.belvatix.machine.SideMode now = machine.cycleSide(face, liquid);
                com.belvatix.tool.ToolWear.use(stack, player, equipSlot);
                player.sendOverlayMessage(net.minecraft.network.chat.Component.translatable(
                    liquid ? "message.belvatix.side_fluids" : "message.belvatix.side_items",
                    net.minecraft.network.chat.Component.translatable(now.translationKey())));
            }
            return InteractionResult.SUCCESS;
        }
        // Everything below works a cover that is already there; with none
        // there is nothing left for the gesture to mean.
        if (existing == null) return null;
        // fitting returns null for a stack that cannot be a facade, which leaves such stacks to
        // the later branches.
        if (existing.type == com.belvatix.cover.CoverType.FACADE
                && com.belvatix.cover.Facades.fitting(stack) != null) {
            // A fitting block repaints the facade.
            if (!level.isClientSide()) {
                existing.facade = com.belvatix.cover.Facades.fitting(stack);
                machine.coversChanged();
            }
            return InteractionResult.SUCCESS;
        } else if (stack.is(com.belvatix.registry.ModItems.CROWBAR.get())
                || (stack.getItem() instanceof ExtraToolItem et
                    && et.kind == ExtraToolKind.UNIVERSAL_SPADE)) {
            // Taken off with the crowbar or the universal spade, which wears
            // the tool down a notch.
            if (!level.isClientSide() && machine.removeCover(face) != null) {
                // A facade comes back as the item for its stored block. Every other cover comes
                // back as the registered cover item for its type.
                ItemStack back = existing.type == com.belvatix.cover.CoverType.FACADE
                    ? com.belvatix.cover.Facades.item(existing.facade)
                    : new ItemStack(com.belvatix.registry.ModItems.COVERS.get(existing.type).get());
                if (!player.getInventory().add(back)) {
                    net.minecraft.world.level.block.Block.popResource(
                        level, machine.getBlockPos().relative(face), back);
                }
                // A storage cover's contents spill at the block in front of the face, as a
                // separate drop from the cover item.
                if (existing.storage != null) {
                    net.minecraft.world.Containers.dropContents(
                        level, machine.getBlockPos().relative(face), existing.storage);
                }
                stack.hurtAndBreak(1, player, equipSlot);
            }
            return InteractionResult.SUCCESS;
        } else if (stack.is(net.minecraft.world.item.Items.REDSTONE_TORCH)
                && existing.isTransfer()) {
            // A torch steps the cover's redstone mode
            if (!level.isClientSide()) {
                existing.redstone = existing.redstone.next();
                machine.coversChanged();
                player.sendOverlayMessage(net.minecraft.network.chat.Component
                    .translatable("message.belvatix.cover_redstone",
                        net.minecraft.network.chat.Component
                            .translatable(existing.redstone.translationKey())));
            }
            return InteractionResult.SUCCESS;
        } else if (stack.is(ToolTags.SCREWDRIVERS)
                && existing.type.kind == com.belvatix.cover.CoverType.BRIM) {
            if (!level.isClientSide()) {
                // Step to the next brim height, wrapping back to the foot.
                int[] steps = MachineBlockEntity.BRIM_LEVELS;
                int at = 0;
                while (at < steps.length && steps[at] <= existing.high) at++;
                existing.high = steps[at % steps.length];
                machine.coversChanged();
                com.belvatix.tool.ToolWear.use(stack, player, equipSlot);
                player.sendOverlayMessage(net.minecraft.network.chat.Component
                    .translatable("message.belvatix.brim_level", existing.high));
            }
            return InteractionResult.SUCCESS;
        } else if (stack.is(ToolTags.SCREWDRIVERS) && existing.isAdvancedDetector()) {
            if (!level.isClientSide()) {
                existing.cycleThresholds();
                machine.coversChanged();
                com.belvatix.tool.ToolWear.use(stack, player, equipSlot);
                player.sendOverlayMessage(net.minecraft.network.chat.Component.translatable(
                    existing.importing
                        ? "message.belvatix.threshold_inverted"
                        : "message.belvatix.threshold",
                    existing.high, existing.low));
            }
            return InteractionResult.SUCCESS;
        } else if (stack.is(ToolTags.SCREWDRIVERS) && existing.hasTransferModes()
                && player.isSecondaryUseActive()) {
            // Shift with a screwdriver steps the transfer mode.
            if (!level.isClientSide()) {
                existing.transfer = existing.transfer.next();
                machine.coversChanged();
                com.belvatix.tool.ToolWear.use(stack, player, equipSlot);
                player.sendOverlayMessage(net.minecraft.network.chat.Component.translatable(
                    "message.belvatix.transfer_mode",
                    net.minecraft.network.chat.Component
                        .translatable(existing.transfer.translationKey())));
            }
            return InteractionResult.SUCCESS;
        } else if (stack.is(ToolTags.SCREWDRIVERS) && existing.hasAmount()) {
            // A screwdriver steps the cover's batch amount.
            if (!level.isClientSide()) {
                // The cover's own cycle method steps the amount, and the message reports the new
                // value along with the direction.
                existing.cycle();
                machine.coversChanged();
                com.belvatix.tool.ToolWear.use(stack, player, equipSlot);
                // Steam valves have their own messages, so this branch returns early and skips the
                // generic batch message.
                if (existing.type == com.belvatix.cover.CoverType.STEAM_VALVE) {
                    player.sendOverlayMessage(net.minecraft.network.chat.Component
                        .translatable(existing.importing
                            ? "message.belvatix.steam_valve_in"
                            : "message.belvatix.steam_valve_out",
                            existing.amount));
                    return InteractionResult.SUCCESS;
                }
                player.sendOverlayMessage(net.minecraft.network.chat.Component.translatable(
                    existing.importing
                        ? "message.belvatix.cover_batch_in"
                        : "message.belvatix.cover_batch_out",
                    existing.amount,
                    net.minecraft.network.chat.Component.translatable(
                        existing.type.kind
                            == com.belvatix.cover.CoverType.FLUID_REGULATOR
                            ? "message.belvatix.unit_mb"
                            : "message.belvatix.unit_items")));
            }
            return InteractionResult.SUCCESS;
        } else if (stack.is(net.minecraft.world.item.Items.REDSTONE_TORCH)
                && existing.type.kind == com.belvatix.cover.CoverType.WIRELESS_REDSTONE
                && existing.importing) {
            // A torch steps a receiving cover's gate
            if (!level.isClientSide()) {
                // The stored mode number is read back as a gate, moved one step and wrapped by the
                // number of gates, so the last gate returns to the first.
                existing.mode = (com.belvatix.cover.WirelessRedstone.Gate
                        .of(existing.mode).ordinal() + 1)
                    % com.belvatix.cover.WirelessRedstone.Gate.values().length;
                machine.coversChanged();
                player.sendOverlayMessage(net.minecraft.network.chat.Component.translatable(
                    "message.belvatix.wireless_gate",
                    net.minecraft.network.chat.Component.translatable(
                        com.belvatix.cover.WirelessRedstone.Gate
                            .of(existing.mode).translationKey())));
            }
            return InteractionResult.SUCCESS;
        } else if (stack.is(net.minecraft.world.item.Items.REDSTONE_TORCH)
                && existing.type.kind == com.belvatix.cover.CoverType.READOUT) {
            // A torch steps the readout's relay through the channels;
            // 0 silences it
            if (!level.isClientSide()) {
                // Channels run from 0 to 15, and 15 wraps to 0, which turns the relay off.
                existing.channel = (existing.channel + 1) % 16;
                machine.coversChanged();
                player.sendOverlayMessage(existing.channel == 0
                    ? net.minecraft.network.chat.Component
                        .translatable("message.belvatix.readout_relay_off")
                    : net.minecraft.network.chat.Component.translatable(
                        "message.belvatix.readout_relay", existing.channel));
            }
            return InteractionResult.SUCCESS;
        } else if (stack.is(ToolTags.SCREWDRIVERS) && existing.isFilter()) {
            // Whitelist ↔ blacklist.
            if (!level.isClientSide()) {
                // Filter covers flip between whitelist and blacklist, and their direction is never
                // touched.
                existing.blacklist = !existing.blacklist;
                machine.coversChanged();
                com.belvatix.tool.ToolWear.use(stack, player, equipSlot);
                player.sendOverlayMessage(net.minecraft.network.chat.Component.translatable(
                    existing.blacklist
                        ? "message.belvatix.filter_blacklist"
                        : "message.belvatix.filter_whitelist"));
            }
            return InteractionResult.SUCCESS;
        } else if (stack.is(ToolTags.SCREWDRIVERS) && existing.isWireless()) {
            // The tuning permission applies only to wireless redstone covers. Other wireless kinds
            // change channel with no ownership check.
            if (!level.isClientSide() && existing.type.kind
                    == com.belvatix.cover.CoverType.WIRELESS_REDSTONE
                    && !com.belvatix.remote.ReadoutCover.mayTune(
                        level, existing, player)) {
                // Only players allowed to tune it may change a wireless
                // redstone channel.
                player.sendOverlayMessage(net.minecraft.network.chat.Component
                    .translatable("message.belvatix.wireless_private_other"));
                // A refused player gets only the message. The channel stays the same and the
                // screwdriver takes no wear.
                return InteractionResult.SUCCESS;
            }
            if (!level.isClientSide()) {
                existing.cycleChannel();
                machine.coversChanged();
                com.belvatix.tool.ToolWear.use(stack, player, equipSlot);
                player.sendOverlayMessage(net.minecraft.network.chat.Component.translatable(
                    existing.importing
                        ? "message.belvatix.wireless_receiving"
                        : "message.belvatix.wireless_sending",
                    existing.channel));
            }
            return InteractionResult.SUCCESS;
        } else if (stack.is(ToolTags.SCREWDRIVERS)) {
            // Flip the cover's direction in place
            if (!level.isClientSide()) {
                // Any cover not caught by the screwdriver branches above has its importing flag
                // toggled here. Detectors, shutters and controllers read the same flag as an
                // inversion.
                existing.importing = !existing.importing;
                machine.coversChanged();
                com.belvatix.tool.ToolWear.use(stack, player, equipSlot);
                com.belvatix.cover.CoverType detectorKind = existing.type.kind;
                boolean isDetector = detectorKind
                        == com.belvatix.cover.CoverType.ENERGY_DETECTOR
                    || detectorKind == com.belvatix.cover.CoverType.ITEM_DETECTOR
                    || detectorKind == com.belvatix.cover.CoverType.FLUID_DETECTOR
                    || detectorKind == com.belvatix.cover.CoverType.MAINTENANCE_ALARM;
                boolean heldPolarity = detectorKind
                        == com.belvatix.cover.CoverType.ACTIVITY_DETECTOR
                    || detectorKind == com.belvatix.cover.CoverType.PLAYER_DETECTOR
                    || detectorKind == com.belvatix.cover.CoverType.POLLUTION_DETECTOR;
                // These three detector kinds build their message key from the kind's id, with
                // "_alt" when importing and "_normal" otherwise.
                if (heldPolarity) {
                    // These detectors have their own message per cover kind
                    player.sendOverlayMessage(net.minecraft.network.chat.Component
                        .translatable("message.belvatix." + detectorKind.id
                            + (existing.importing ? "_alt" : "_normal")));
                    return InteractionResult.SUCCESS;
                }
                // The message key is chosen in order: the four plain detectors, then shutters,
                // then machine controllers, and any other cover gets the import or export wording.
                String modeKey = isDetector
                    ? (existing.importing
                        ? "message.belvatix.detector_inverted"
                        : "message.belvatix.detector_normal")
                    : detectorKind == com.belvatix.cover.CoverType.SHUTTER
                    ? (existing.importing
                        ? "message.belvatix.shutter_inverted"
                        : "message.belvatix.shutter_normal")
                    : detectorKind == com.belvatix.cover.CoverType.MACHINE_CONTROLLER
                    ? (existing.importing
                        ? "message.belvatix.controller_inverted"
                        : "message.belvatix.controller_normal")
                    : (existing.importing
                        ? "message.belvatix.cover_importing"
                        : "message.belvatix.cover_exporting");
                player.sendOverlayMessage(
                    net.minecraft.network.chat.Component.translatable(modeKey));
            }
            return InteractionResult.SUCCESS;
        } else if (existing.type.kind == com.belvatix.cover.CoverType.FLUID_FILTER) {
            // Without a fluid container in hand the click falls through
            var fluids = net.neoforged.neoforge.transfer.access.ItemAccess
                .forPlayerInteraction(player, hand)
                .getCapability(net.neoforged.neoforge.capabilities.Capabilities.Fluid.ITEM);
            if (fluids == null) return null;
            if (!level.isClientSide()) {
                // Only the first slot of the held container is sampled. An empty container clears
                // the filter.
                net.neoforged.neoforge.transfer.fluid.FluidResource sample =
                    fluids.size() > 0 ? fluids.getResource(0)
                        : net.neoforged.neoforge.transfer.fluid.FluidResource.EMPTY;
                existing.fluid = sample.isEmpty() ? null : sample.getFluid();
                machine.coversChanged();
                player.sendOverlayMessage(existing.fluid == null
                    ? net.minecraft.network.chat.Component.translatable("message.belvatix.fluid_filter_cleared")
                    : net.minecraft.network.chat.Component.translatable(
                        "message.belvatix.fluid_filter_set", existing.fluid.getFluidType().getDescription()));
            }
            return InteractionResult.SUCCESS;
        } else if (existing.type.kind == com.belvatix.cover.CoverType.FLUID_TAG_FILTER) {
            var fluids = net.neoforged.neoforge.transfer.access.ItemAccess
                .forPlayerInteraction(player, hand)
                .getCapability(net.neoforged.neoforge.capabilities.Capabilities.Fluid.ITEM);
            // As with the fluid filter, a held item that is not a fluid container leaves the click
            // unclaimed.
            if (fluids == null) return null;
            if (!level.isClientSide()) {
                net.neoforged.neoforge.transfer.fluid.FluidResource sample =
                    fluids.size() > 0 ? fluids.getResource(0)
                        : net.neoforged.neoforge.transfer.fluid.FluidResource.EMPTY;
                // An empty container clears the tag; a filled one steps to the fluid's next tag
                existing.fluidTag = sample.isEmpty() ? null
                    : com.belvatix.cover.TagFilters.next(sample.getFluid(), existing.fluidTag);
                // Both tag filters clear the stored tag pattern whenever the tag is set or cleared
                // here.
                existing.setTagPattern(null);
                machine.coversChanged();
                player.sendOverlayMessage(existing.fluidTag == null
                    ? net.minecraft.network.chat.Component.translatable("message.belvatix.fluid_tag_filter_cleared")
                    : net.minecraft.network.chat.Component.translatable(
                        "message.belvatix.fluid_tag_filter_set", "#" + existing.fluidTag.location()));
            }
            return InteractionResult.SUCCESS;
        } else if (existing.type.kind == com.belvatix.cover.CoverType.TAG_FILTER
                && !stack.isEmpty()) {
            // Each click steps to the held item's next tag.
            if (!level.isClientSide()) {
                // next may return null, which the message reports as a cleared filter.
                existing.tag = com.belvatix.cover.TagFilters.next(stack, existing.tag);
                existing.setTagPattern(null);
                machine.coversChanged();
                player.sendOverlayMessage(existing.tag == null
                    ? net.minecraft.network.chat.Component.translatable("message.belvatix.filter_cleared")
                    : net.minecraft.network.chat.Component.translatable(
                        "message.belvatix.tag_filter_set", "#" + existing.tag.location()));
            }
            return InteractionResult.SUCCESS;
        } else if ((existing.type.kind == com.belvatix.cover.CoverType.CONVEYOR
                || existing.type.kind == com.belvatix.cover.CoverType.ROBOT_ARM
                || existing.type.kind == com.belvatix.cover.CoverType.ITEM_FILTER)
                && !stack.isEmpty()) {
            if (!level.isClientSide()) {
                // setFilterFrom both changes the filter and returns the message to show. The cover
                // change is published after the call either way.
                net.minecraft.network.chat.Component said = existing.setFilterFrom(stack);
                machine.coversChanged();
                player.sendOverlayMessage(said);
            }
            return InteractionResult.SUCCESS;
        }
        // Reached by a tool or item that no branch claims on an existing cover.
        return null;
    }

    /* ── Cover redstone ───────── */

    /** Machines may emit redstone through their covers. */
    protected boolean isSignalSource(BlockState state) {
        // Returning true for every state makes neighbours ask getSignal. A face without a
        // signalling cover then answers with whatever coverSignal gives for it.
        return true;
    }

    /** The redstone signal of the cover on the side facing the asking neighbour. */
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction output) {
        if (level.getBlockEntity(pos) instanceof MachineBlockEntity m) {
            // The direction passed in points from the asking neighbour toward this block, so its
            // opposite names the machine face that touches that neighbour.
            return m.coverSignal(output.getOpposite());
        }
        // A missing or non-machine block entity gives no signal.
        return 0;
    }

    /** Fill/empty any fluid container through the machine's fluid capability */
    public static InteractionResult useFluidContainer(Level level, BlockPos pos, Player player,
                                                      InteractionHand hand, BlockHitResult hit) {
        // Both ends must exist: a fluid capability on the clicked face of the block, and one on
        // the held item.
        if (level.getCapability(net.neoforged.neoforge.capabilities.Capabilities.Fluid.BLOCK,
                pos, hit.getDirection()) == null
                || net.neoforged.neoforge.transfer.access.ItemAccess
                    .forPlayerInteraction(player, hand)
                    .getCapability(net.neoforged.neoforge.capabilities.Capabilities.Fluid.ITEM) == null) {
            // If either capability is missing, the click is handed to the empty-hand interaction,
            // which opens the machine's menu.
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        if (!level.isClientSide()) {
            // Only the server moves fluid. The client still returns SUCCESS so the hand swing
            // plays.
            net.neoforged.neoforge.transfer.fluid.FluidUtil.interactWithFluidHandler(player, hand, level, pos, hit.getDirection(), null);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // Any block entity that is a menu provider opens its menu. SUCCESS is returned even when
        // nothing opened.
        if (!level.isClientSide()
            && level.getBlockEntity(pos) instanceof net.minecraft.world.MenuProvider provider) {
            player.openMenu(provider);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The front is set opposite to the direction the player looks, so it faces the player who
        // placed the machine.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState,
                           boolean movedByPiston) {
        // Networks are rebuilt when the machine is placed or rotated.
        if (!oldState.is(this) || oldState.getValue(FACING) != state.getValue(FACING)) {
            EnergyNet.invalidate(level, pos);
            FluidNet.invalidate(level, pos);
            ItemRoutes.invalidate(level, pos);
            ComputeNet.invalidate(level, pos);
            // Capability caches would otherwise keep the old facing — a rotated
            // exporter would keep feeding the wall it was turned away from.
            if (!level.isClientSide()) level.invalidateCapabilities(pos);
        }
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
            Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        // A tank or trash can set down beside the machine is a new endpoint: the cached routes at the neighbour's
        // position are dropped, as a conduit bundle does.
        if (level instanceof Level world && !world.isClientSide()) {
            // Only the neighbour's position is dropped, and only energy-free routes are affected:
            // item routes and fluid networks. The returned state is unchanged, so this override
            // has no effect on the machine's shape. A LevelReader that is not a full Level, or a
            // client level, skips the work.
            ItemRoutes.invalidate(world, neighborPos);
            FluidNet.invalidate(world, neighborPos);
        }
        return state;
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        // The owned-machine index entry is removed before the neighbour updates and the network
        // invalidation run.
        com.belvatix.index.OwnedMachines.removed(level, pos);
        // The vanilla helper refreshes comparators and other blocks that read this block's output.
        Containers.updateNeighboursAfterDestroy(state, level, pos);
        // The machine is gone — networks through this position are rebuilt
        EnergyNet.invalidate(level, pos);
        FluidNet.invalidate(level, pos);
        ItemRoutes.invalidate(level, pos);
        ComputeNet.invalidate(level, pos);
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        // Comparators read this block, and the value comes from getAnalogOutputSignal.
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos, Direction side) {
        // The vanilla helper measures the fill of the block entity when it is a container and
        // gives 0 otherwise.
        return AbstractContainerMenu.getRedstoneSignalFromBlockEntity(level.getBlockEntity(pos));
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Structure placement and similar callers rotate only the front. LIT is kept.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // The mirror is turned into the rotation it applies to the current facing, and that
        // rotation goes through rotate.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Declares both properties used in the default state. A property added elsewhere must also
        // be added here.
        builder.add(FACING, LIT);
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Client-side display ticks defer to MachineDamage, which decides from the level, position
        // and random source whether any smoke appears.
        MachineDamage.smoke(level, pos, random);
    }
}
