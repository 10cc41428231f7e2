package com.belvatix.drone;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.belvatix.block.MachineBlock;
import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.blockentity.MaintenancePortBlockEntity;
import com.belvatix.blockentity.hatch.EnergyHatchBlockEntity;
import com.belvatix.blockentity.hatch.ItemBusBlockEntity;
import com.belvatix.energy.VoltageTier;
import com.belvatix.lib.net.Validators;
import com.belvatix.maintenance.Maintenance;
import com.belvatix.maintenance.MaintenanceProblem;
import com.belvatix.monitor.MonitorData;
import com.belvatix.multiblock.MultiblockController;
import com.belvatix.multiblock.MultiblockControllerEntity;
import com.belvatix.registry.PowerRegistry;
import com.belvatix.remote.RemoteLink;
import com.belvatix.tool.ToolWear;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

import org.jspecify.annotations.Nullable;

/**
 * The Drone Hangar: remotely watches and fixes the multiblocks linked to it, provided the drones
 * (maintenance drone items in its input buses) and power (its energy hatches) last.
 *
 * <p>Repairs go through the maintenance port of each linked machine: a tool is picked by each
 * problem's {@code fixedBy} test, and each repair drains {@code euPerRepair} FU from the hangar's own
 * energy hatches. Out of drones or out of power it fixes nothing, and says so in its status.
 */
public class DroneCentreBlockEntity extends MachineBlockEntity implements MultiblockControllerEntity {
    /** The power tier the hangar itself needs before it sweeps its {@link #links}. */
    public static final VoltageTier MIN_TIER = VoltageTier.LuV;

    /**
     * Shared empty array: no face of the hangar offers slots to automation, and
     * canPlaceItemThroughFace and canTakeItemThroughFace refuse everything.
     */
    private static final int[] NO_SLOTS = new int[0];

    private final MultiblockController structure = new MultiblockController(DroneBlocks.DRONE_CENTRE_PATTERN.get());

    /**
     * The player who owns this hangar, by UUID and by last-known name. The name is what shows; the
     * UUID is what identifies the owner.
     */
    private @Nullable UUID owner;
    private String ownerName = "";
    /**
     * Kept in the order they were linked. Only the first MAX_LINKS are served, so this order
     * decides which machines lose service when the cap is lowered.
     */
    private final List<BlockPos> links = new ArrayList<>();

    /** The block id of each linked machine as it was when linked, handed to {@link RemoteLink}. */
    private final Map<BlockPos, Identifier> linkedBlocks = new HashMap<>();

    /** Repairs made, lifetime. */
    private long repairs;

    /**
     * True only on a tick whose sweep made at least one repair. It is cleared at the start of
     * every tick.
     */
    private boolean working;
    /** Why nothing is being swept, when something. */
    private @Nullable Component waiting;
    /** What the last sweep had to stop for, when it had to. */
    private @Nullable Component sweepNote;

    /**
     * One serialized entry of {@link #linkedBlocks}. The map is written as a list because NBT
     * compounds cannot key by a {@link BlockPos}.
     */
    private record LinkedBlock(BlockPos pos, Identifier block) {
        static final Codec<LinkedBlock> CODEC = RecordCodecBuilder.create(i -> i.group(
                BlockPos.CODEC.fieldOf("pos").forGetter(LinkedBlock::pos),
                Identifier.CODEC.fieldOf("block").forGetter(LinkedBlock::block)
        ).apply(i, LinkedBlock::new));
    }

    /** The reason this link may go no further, or {@code null} when it may. */
    private @Nullable String refusal(ServerLevel server, BlockPos target) {
        // Reach is checked before the RemoteLink test, so a link left outside a shrunken radius is
        // refused without consulting it.
        if (!inReach(target)) return "message.belvatix.drone_out_of_reach";
        Identifier block = linkedBlocks.get(target);
        // A link saved without a block id, or an unclaimed hangar's owner, is passed as an empty
        // Optional.
        return new RemoteLink(GlobalPos.of(server.dimension(), target), Optional.ofNullable(block), Optional.ofNullable(owner))
                .refusal(server.getServer(), null);
    }

    private boolean inReach(BlockPos target) {
        int radius = DroneSettings.RADIUS.get();
        // The squared distance avoids a square root, and the double cast keeps radius * radius out
        // of int arithmetic. With radius 64 the limit is 4096, so a target 40 east and 50 south
        // (1600 + 2500 = 4100) is just out.
        return target.distSqr(worldPosition) <= (double) radius * radius;
    }

    /** The links the drones actually serve: the first ones up to the link cap, oldest first. */
    private List<BlockPos> served() {
        // subList is a view of links, not a copy, so it must not be held across a change to links.
        // With 20 links and a cap of 16, indices 0 to 15 are served.
        return links.subList(0, Math.min(links.size(), DroneSettings.MAX_LINKS.get()));
    }

    public DroneCentreBlockEntity(BlockPos pos, BlockState state) {
        super(DroneBlocks.DRONE_CENTRE_ENTITY.get(), pos, state, 0);
    }

    // Ownership ------------------------------------------------------------------------------------

    public void setOwner(Player player) {
        this.owner = player.getUUID();
        this.ownerName = player.getGameProfile().name();
        setChanged();
    }

    public String ownerName() { return ownerName; }

    public boolean owned() { return owner != null; }

    /**
     * Whether {@code player} may command this hangar. The owner always may, and so may an operator;
     * failing that it falls back to membership in the team of the owner's name.
     */
    public boolean mayCommand(ServerPlayer player) {
        // Claiming has a side effect: the caller becomes owner and the change is saved. Requests
        // through DroneNet never get here, because commandable refuses unowned hangars first.
        if (owner == null) {
            // First command on an unclaimed centre claims it.
            setOwner(player);
            return true;
        }
        // Refresh the display name whenever the owner is caught wearing a new one. The UUID, not the
        // name, is used to find the owner online.
        refreshOwnerName(player);
        // This comes after the name refresh, so ownerName is current for the name comparison
        // below.
        if (owner.equals(player.getUUID()) || Validators.isOperator(player)) return true;
        // Fallback: name-matched team membership. A different player now going by the owner's
        // last-known name is not the owner, and the name's team is not theirs to borrow.
        if (player.getGameProfile().name().equalsIgnoreCase(ownerName)) return false;
        // Reached only by a player who is neither owner nor operator and whose name differs from
        // the owner's in every letter case. Teams are compared by identity, and a name in no team
        // never matches.
        Scoreboard board = player.level().getScoreboard();
        PlayerTeam team = board.getPlayersTeam(ownerName);
        return team != null && team == player.getTeam();
    }

    /**
     * Keeps {@link #ownerName} in step with the owner's current name. The owner is found by UUID;
     * no-op while the owner is offline.
     */
    private void refreshOwnerName(ServerPlayer player) {
        // When the commanding player is the owner, they are used directly instead of looking them
        // up in the player list.
        ServerPlayer online = player.getUUID().equals(owner)
                ? player
                : player.level().getServer().getPlayerList().getPlayer(owner);
        if (online == null) return;
        String current = online.getGameProfile().name();
        // setChanged runs only when the name really changed, so repeated commands do not mark the
        // block dirty.
        if (!current.equals(ownerName)) {
            ownerName = current;
            setChanged();
        }
    }

    // Linking --------------------------------------------------------------------------------------

    public List<BlockPos> links() { return List.copyOf(links); }

    /** Links a multiblock controller into the net; see {@link #unlink} and {@link #toggle}. */
    public Component link(ServerPlayer player, BlockPos target) {
        // A player in another dimension is refused, so every link lies in the hangar's own
        // dimension.
        if (!(level instanceof ServerLevel server) || player.level() != server)
            return Component.translatable("message.belvatix.drone_other_world").withStyle(ChatFormatting.RED);
        if (!mayCommand(player))
            return Component.translatable("message.belvatix.drone_not_yours", ownerName).withStyle(ChatFormatting.RED);
        // Only multiblock machine controllers can be linked.
        if (target.equals(worldPosition) || !server.isLoaded(target)
                || !(server.getBlockEntity(target) instanceof MultiblockControllerEntity)
                || !(server.getBlockEntity(target) instanceof MachineBlockEntity))
            return Component.translatable("message.belvatix.drone_not_multiblock").withStyle(ChatFormatting.RED);
        if (!inReach(target))
            return Component.translatable("message.belvatix.drone_too_far", DroneSettings.RADIUS.get()).withStyle(ChatFormatting.RED);
        if (!RemoteAccess.mayUse(player, server, target))
            return Component.translatable("message.belvatix.drone_not_allowed").withStyle(ChatFormatting.RED);
        // The duplicate check runs before the cap check, so re-linking a known machine on a full
        // hangar reports "already linked" rather than "full".
        if (links.contains(target)) return Component.translatable("message.belvatix.drone_already_linked");
        if (links.size() >= DroneSettings.MAX_LINKS.get())
            return Component.translatable("message.belvatix.drone_full", DroneSettings.MAX_LINKS.get()).withStyle(ChatFormatting.RED);
        // immutable() ensures a mutable position passed in cannot later move a stored link or map
        // key.
        links.add(target.immutable());
        // The block id is recorded at link time and later handed to RemoteLink on every refusal
        // check.
        linkedBlocks.put(target.immutable(), BuiltInRegistries.BLOCK.getKey(server.getBlockState(target).getBlock()));
        setChanged();
        return Component.translatable("message.belvatix.drone_linked",
                server.getBlockState(target).getBlock().getName(), links.size());
    }

    public Component unlink(ServerPlayer player, BlockPos target) {
        if (!mayCommand(player))
            return Component.translatable("message.belvatix.drone_not_yours", ownerName).withStyle(ChatFormatting.RED);
        // There is no reach, cap or loaded check here, so a link that fell out of reach or past
        // the cap can still be removed. Removal matches by BlockPos equality.
        if (!links.remove(target))
            return Component.translatable("message.belvatix.drone_not_linked").withStyle(ChatFormatting.RED);
        linkedBlocks.remove(target);
        setChanged();
        return Component.translatable("message.belvatix.drone_unlinked");
    }

    /** Pauses the linked machine or switches it back on. */
    public Component toggle(ServerPlayer player, BlockPos target) {
        if (!(level instanceof ServerLevel server)) return Component.empty();
        if (!mayCommand(player))
            return Component.translatable("message.belvatix.drone_not_yours", ownerName).withStyle(ChatFormatting.RED);
        if (!links.contains(target))
            return Component.translatable("message.belvatix.drone_not_linked").withStyle(ChatFormatting.RED);
        // A machine this hangar does not serve is not this hangar's to switch.
        if (!inReach(target))
            return Component.translatable("message.belvatix.drone_out_of_reach").withStyle(ChatFormatting.RED);
        // Links past the cap are refused even when in reach, matching what sweep serves.
        if (!served().contains(target))
            return Component.translatable("message.belvatix.drone_full", DroneSettings.MAX_LINKS.get()).withStyle(ChatFormatting.RED);
        if (!server.isLoaded(target) || !(server.getBlockEntity(target) instanceof MachineBlockEntity machine))
            return Component.translatable("monitor.belvatix.unloaded").withStyle(ChatFormatting.RED);
        if (!RemoteAccess.mayUse(player, server, target))
            return Component.translatable("message.belvatix.drone_not_allowed").withStyle(ChatFormatting.RED);
        machine.setPaused(!machine.paused());
        // paused() is read after the flip, so the message names the new state.
        return Component.translatable(machine.paused()
                        ? "message.belvatix.drone_switched_off" : "message.belvatix.drone_switched_on",
                server.getBlockState(target).getBlock().getName());
    }

    // The net panel --------------------------------------------------------------------------------

    /**
     * The hangar's panel: a summary header, then one row per served link. A link that is refused
     * gets a no-signal row instead of its snapshot.
     */
    public DroneNet.Panel panel() {
        List<Component> header = new ArrayList<>();
        List<DroneNet.Entry> entries = new ArrayList<>();
        if (level instanceof ServerLevel server) {
            header.add(status());
            header.add(Component.translatable("gui.belvatix.drone_centre.summary",
                    drones(server), links.size(), DroneSettings.MAX_LINKS.get(), repairs));
            // Only served links get rows; links past the cap appear only in the summary count.
            for (BlockPos target : served()) {
                String refused = refusal(server, target);
                if (refused != null) {
                    entries.add(new DroneNet.Entry(target, MonitorData.noSignal(refused), false, List.of()));
                    continue;
                }
                // An unloaded machine shows as running, because paused is read only when it is
                // loaded.
                boolean off = server.isLoaded(target) && server.getBlockEntity(target) instanceof MachineBlockEntity machine && machine.paused();
                List<Component> problems = new ArrayList<>();
                MaintenancePortBlockEntity port = port(server, target);
                if (port != null) {
                    for (MaintenanceProblem problem : port.openProblems())
                        problems.add(Component.translatable(problem.nameKey()));
                }
                entries.add(new DroneNet.Entry(target, MonitorData.snapshot(server, target), off, problems));
            }
        }
        return new DroneNet.Panel(worldPosition, header, entries);
    }

    // Machinery ------------------------------------------------------------------------------------

    @Override
    public MultiblockController structure() {
        return structure;
    }

    @Override
    public void checkStructure() {
        if (level != null) structure.check(level, worldPosition, getBlockState().getValue(MachineBlock.FACING));
    }

    @Override
    public void serverTick(ServerLevel level) {
        working = false;
        boolean formed = structure.tick(level, worldPosition, getBlockState().getValue(MachineBlock.FACING));
        // The tier is read only for a formed structure, so null here also covers unformed.
        VoltageTier tier = formed ? structure.energyTier(level) : null;

        if (!formed) {
            waiting = Component.translatable("message.belvatix.multiblock_incomplete");
        } else if (tier == null || tier.ordinal() < MIN_TIER.ordinal()) {
            // Tiers are compared by ordinal, so VoltageTier must stay declared lowest first.
            waiting = Component.translatable("message.belvatix.farm_needs_power", MIN_TIER.label());
        } else {
            waiting = null;
            int every = DroneSettings.SWEEP_TICKS.get();
            // The position hash offsets each hangar's sweep tick so hangars do not all sweep
            // together, and floorMod keeps the remainder non-negative. With every = 100, a hash of
            // 37 sweeps at ticks 137, 237 and so on; a hash of -5 sweeps at 95, 195 and so on.
            if (Math.floorMod(level.getGameTime() - worldPosition.hashCode(), every) == 0)
                sweep(level);
        }

        // Lit while it makes a repair, or while formed and powered.
        setLit(working || (formed && tier != null && tier.ordinal() >= MIN_TIER.ordinal()));
    }

    /**
     * One cycle: each drone on hand flies to one faulted link and repairs what it can, each repair
     * paid for in FU. Returns repairs made.
     */
    public int sweep(ServerLevel level) {
        // Cleared on each sweep, so status reports only the latest sweep's trouble.
        sweepNote = null;
        // Drones are counted, not used up: each serves at most one faulted link per sweep. With 3
        // drones and 5 faulted links, only the first 3 in link order are served.
        int flying = drones(level);
        if (flying == 0) {
            sweepNote = Component.translatable("message.belvatix.drone_no_drones");
            return 0;
        }
        // Refresh the owner's label if the owner happens to be online, found by UUID.
        if (owner != null) {
            ServerPlayer maybe = level.getServer().getPlayerList().getPlayer(owner);
            if (maybe != null) refreshOwnerName(maybe);
        }
        int made = 0;
        // Links past MAX_LINKS are kept but never served.
        for (BlockPos target : served()) {
            if (flying <= 0) break; // every drone is already out
            // A refused link is served nothing: no repair and no FU spent.
            if (refusal(level, target) != null) continue;
            MaintenancePortBlockEntity port = port(level, target);
            if (port == null || port.problemCount() == 0) continue;
            // A drone is spent on a faulted link even if nothing there gets fixed.
            flying--;
            int before = port.problemCount();
            // First try to fix each problem with a tool that fixes it.
            for (MaintenanceProblem problem : port.openProblems()) {
                // Each problem takes the first input stack its fixedBy accepts. Finding comes
                // before paying, so a missing tool costs no FU.
                ItemStack drone = find(level, problem::fixedBy);
                // Payment comes before the fix, so no tool is worn or consumed when energy runs
                // short. Each fixed problem is a separate payment.
                if (drone != null && pay(level)) {
                    port.fix(drone);
                    if (!ToolWear.useInGrid(drone)) drone.shrink(1);
                }
            }
            // If problems remain, use duct tape as a catch-all.
            if (port.problemCount() > 0) {
                ItemStack tape = find(level, stack -> stack.is(PowerRegistry.DUCT_TAPE.get()));
                // One payment and one roll of tape clear every remaining problem.
                if (tape != null && pay(level)) {
                    port.setProblems(0); // fix ALL problems with one roll of tape
                    tape.shrink(1);
                }
            }
            // This counts problems cleared, not payments. One tool fix plus tape clearing two more
            // counts as 3 repairs for 2 × euPerRepair FU.
            made += before - port.problemCount();
            // Set only if pay left no note, so an energy shortage outranks missing tools.
            if (port.problemCount() > 0 && sweepNote == null)
                sweepNote = Component.translatable("message.belvatix.drone_missing_tools");
        }
        repairs += made;
        if (made > 0) {
            working = true;
            setChanged();
        }
        return made;
    }

    /** A formed linked controller's maintenance hatch, or {@code null}. */
    static @Nullable MaintenancePortBlockEntity port(ServerLevel level, BlockPos target) {
        // Null when the target is unloaded, is not a controller, or its structure is not formed.
        return level.isLoaded(target)
                && level.getBlockEntity(target) instanceof MultiblockControllerEntity controller
                && controller.structure().isFormed()
                ? Maintenance.port(level, controller.structure())
                : null;
    }

    /** How many drones are on hand: maintenance drone stacks in the input buses. */
    public int drones(ServerLevel level) {
        int drones = 0;
        // Whole stack counts are added: stacks of 3 and 2 give 5 drones.
        for (ItemBusBlockEntity bus : structure.inputBuses(level))
            for (ItemStack stack : bus.stacks())
                if (stack.is(DroneBlocks.MAINTENANCE_DRONE.get())) drones += stack.getCount();
        return drones;
    }

    /**
     * First stack any input bus offers that {@code test} accepts. The stack is returned unshrunk;
     * the caller charges the energy first and only then takes the part.
     */
    private @Nullable ItemStack find(ServerLevel level, Predicate<ItemStack> test) {
        for (ItemBusBlockEntity bus : structure.inputBuses(level))
            for (ItemStack stack : bus.stacks()) {
                // Empty stacks are skipped, so a test that ignores count cannot match an emptied
                // slot.
                if (stack.isEmpty() || !test.test(stack)) continue;
                // Marked before returning because the caller wears or shrinks the returned stack
                // afterwards.
                bus.setChanged(); // the caller may change the returned stack
                return stack;
            }
        return null;
    }

    /** Draws one repair's worth from the hangar's own energy hatches. All or nothing. */
    private boolean pay(ServerLevel level) {
        int needed = DroneSettings.EU_PER_REPAIR.get();
        List<EnergyHatchBlockEntity> hatches = structure.energyHatches(level);
        // Summed as a long so many hatches cannot overflow. The whole amount is checked before any
        // hatch is drained, so a short payment takes nothing. With euPerRepair 0 this always
        // passes and drains nothing.
        if (hatches.stream().mapToLong(EnergyHatchBlockEntity::energy).sum() < needed) {
            sweepNote = Component.translatable("message.belvatix.drone_no_energy", needed);
            return false;
        }
        int left = needed;
        for (EnergyHatchBlockEntity hatch : hatches) {
            if (left <= 0) break;
            // Hatches are drained in list order, each giving what it can toward what is left.
            left -= hatch.drain(left);
        }
        return true;
    }

    public long repairs() { return repairs; }

    @Override
    public @Nullable Component status() {
        // A structure or power problem hides any sweep note. The note persists between sweeps
        // until the next sweep clears it.
        if (waiting != null) return waiting;
        return sweepNote != null ? sweepNote : Component.translatable("message.belvatix.drone_ready");
    }

    @Override
    public void addInfo(List<Component> lines) {
        lines.add(status());
        if (level instanceof ServerLevel server)
            lines.add(Component.translatable("gui.belvatix.drone_centre.summary",
                    drones(server), links.size(), DroneSettings.MAX_LINKS.get(), repairs));
        // No owner line appears until the hangar has been claimed and a name recorded.
        if (!ownerName.isEmpty())
            lines.add(Component.translatable("gui.belvatix.drone_centre.owner", ownerName).withStyle(ChatFormatting.GRAY));
    }

    // Items and storage ----------------------------------------------------------------------------

    @Override
    public int[] getSlotsForFace(Direction side) {
        return NO_SLOTS;
    }

    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) {
        return false;
    }

    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        return false;
    }

    protected Component getDefaultName() {
        return getBlockState().getBlock().getName();
    }

    protected @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        return null;
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A missing owner loads as null, which leaves the hangar unclaimed.
        owner = input.read("owner", net.minecraft.core.UUIDUtil.CODEC).orElse(null);
        ownerName = input.getStringOr("owner_name", "");
        // Collections are cleared before reading so a reload replaces rather than appends; absent
        // keys leave them empty.
        links.clear();
        input.read("links", BlockPos.CODEC.listOf()).ifPresent(links::addAll);
        linkedBlocks.clear();
        input.read("linked_blocks", LinkedBlock.CODEC.listOf()).ifPresent(l -> l.forEach(b -> linkedBlocks.put(b.pos(), b.block())));
        repairs = input.getLongOr("repairs", 0);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // Owner and name are left out when unset, matching the defaults loadAdditional falls back
        // to.
        if (owner != null) output.store("owner", net.minecraft.core.UUIDUtil.CODEC, owner);
        if (!ownerName.isEmpty()) output.putString("owner_name", ownerName);
        // Written in link order, so after a reload the same links are served.
        output.store("links", BlockPos.CODEC.listOf(), List.copyOf(links));
        output.store("linked_blocks", LinkedBlock.CODEC.listOf(),
                linkedBlocks.entrySet().stream().map(e -> new LinkedBlock(e.getKey(), e.getValue())).toList());
        output.putLong("repairs", repairs);
    }
}
