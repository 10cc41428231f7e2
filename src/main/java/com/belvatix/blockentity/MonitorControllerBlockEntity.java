package com.belvatix.blockentity;

import com.belvatix.block.MachineBlock;
import com.belvatix.energy.VoltageTier;
import com.belvatix.machine.MonitorWall;
import com.belvatix.menu.MonitorControllerMenu;
import com.belvatix.monitor.MonitorPanel;
import com.belvatix.registry.MachineRegistries;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * Drives a wall of monitor blocks ({@link MonitorWall}). It re-detects the
 * wall every {@link #CHECK_INTERVAL} ticks and, while powered, refreshes one
 * panel per linked card every {@link #REFRESH_INTERVAL} ticks.
 *
 * <p>Costs {@link #EU_BASE} plus {@link #EU_PER_SCREEN} per wall cell each
 * tick; with no wall it stays unpowered.
 */
public class MonitorControllerBlockEntity extends TieredMachineBlockEntity {
    /** Card slots of the controller. */
    public static final int SLOTS = 16;
    /** EU/tick = base + {@link #EU_PER_SCREEN} per screen of the wall. */
    public static final int EU_BASE = 2;
    public static final int EU_PER_SCREEN = 1;
    /** Wall re-detection period in ticks. */
    public static final int CHECK_INTERVAL = 10;
    /** Panel refresh period in ticks. */
    public static final int REFRESH_INTERVAL = 20;

    /**
     * Null while no wall is detected, and replaced only by the periodic detection or by load.
     */
    private @Nullable MonitorWall wall;
    private boolean powered;
    /** Whether the alarm drives the redstone output. Persisted. */
    private boolean alarmOutput;
    /** Any linked machine wants attention. */
    private boolean alarm;
    /**
     * Always an unmodifiable list, and empty until the first refresh.
     */
    private List<MonitorPanel> panels = List.of();

    /** Wall dimensions, power and alarm state for the menu. */
    private final ContainerData menuData =
            new ContainerData() {
                @Override
                public int get(int index) {
                    // Menu indices: 0 width, 1 height, 2 powered, 3 alarm output, 4 alarm. Any
                    // other index reads 0.
                    return switch (index) {
                        case 0 -> wall == null ? 0 : wall.width();
                        case 1 -> wall == null ? 0 : wall.height();
                        case 2 -> powered ? 1 : 0;
                        case 3 -> alarmOutput ? 1 : 0;
                        case 4 -> alarm ? 1 : 0;
                        default -> 0;
                    };
                }

                // Writes from the menu are ignored, so these values only flow from the block
                // entity to the menu.
                @Override
                public void set(int index, int value) {}

                @Override
                public int getCount() {
                    // This must match the number of cases in get().
                    return 5;
                }
            };

    /** The player the panels are checked against -- panels ship only where they may read. */
    private @Nullable UUID owner;

    public MonitorControllerBlockEntity(BlockPos pos, BlockState state) {
        super(MachineRegistries.MONITOR_CONTROLLER.get(), pos, state, SLOTS, VoltageTier.LV);
    }

    public @Nullable MonitorWall wall() {
        return wall;
    }

    public boolean powered() {
        return powered;
    }

    /** A linked machine wants attention. */
    public boolean alarm() {
        return alarm;
    }

    /** Whether the alarm drives the redstone output. */
    public boolean alarmOutput() {
        return alarmOutput;
    }

    /** Flip the alarm output and update the neighbours. */
    public void toggleAlarmOutput() {
        alarmOutput = !alarmOutput;
        setChanged();
        // The neighbours are updated so they re-read signal(). Before the block entity has a
        // level, only the flag changes.
        if (level != null) level.updateNeighborsAt(worldPosition, getBlockState().getBlock());
    }

    /** The redstone signal: full strength while alarming into the output. */
    public int signal() {
        // The signal is 15 only when the output is enabled and an alarm is raised, and 0
        // otherwise.
        return alarmOutput && alarm ? 15 : 0;
    }

    /**
     * The controller whose wall holds {@code pos}, if any. Reads the cached
     * wall (refreshed every {@link #CHECK_INTERVAL} ticks), so newly placed
     * blocks may take a moment to count as part of it.
     */
    public static @Nullable MonitorControllerBlockEntity controlling(Level level, BlockPos pos) {
        // The search covers a 13 x 13 area from 4 blocks below pos up to its own height, 845
        // positions in all. A controller outside that box is never found.
        int r = 6;
        // search around and below the position for a controller
        for (BlockPos at : BlockPos.betweenClosed(pos.offset(-r, -4, -r), pos.offset(r, 0, r))) {
            // The first match in iteration order wins when walls overlap.
            if (level.getBlockEntity(at) instanceof MonitorControllerBlockEntity controller
                    && controller.wall != null
                    && controller.wall.contains(pos)) {
                return controller;
            }
        }
        return null;
    }

    @Override
    public void serverTick(ServerLevel level) {
        // An overvolted controller stops here, so nothing below runs on the tick it explodes.
        if (explodeIfOvervolted(level)) return;

        // Every controller re-detects on the same ticks, because the check keys off the game time
        // rather than a per-block counter.
        if (level.getGameTime() % CHECK_INTERVAL == 0) {
            var now = MonitorWall.detect(
                    level, worldPosition, getBlockState().getValue(MachineBlock.FACING));
            // Objects.equals handles a null wall on either side, and clients are synced only when
            // the detected wall really differs.
            if (!Objects.equals(now, wall)) {
                wall = now;
                sync(level);
            }
        }

        boolean was = powered;
        //  cells only exist once a wall does -- only pay them then
        powered = wall != null && useEnergy(EU_BASE + EU_PER_SCREEN * wall.cells());
        // Power is recomputed every tick, but a packet goes out only on a flip.
        if (powered != was) sync(level);

        // REFRESH_INTERVAL is a multiple of CHECK_INTERVAL, so on a refresh tick the wall has just
        // been re-detected.
        if (powered && level.getGameTime() % REFRESH_INTERVAL == 0) refresh(level);
        //  out of power: clear the alarm and the shipped panels
        if (!powered) {
            setAlarm(level, false);
            // The emptiness test keeps an unpowered controller from syncing every tick.
            if (!panels.isEmpty()) {
                panels = List.of();
                sync(level);
            }
        }
        //  the lamp shows power, even with no wall yet
        setLit(powered);
    }

    /**
     * Read every linked card's machine and ship the panels to the clients
     * in one packet. Done every {@link #REFRESH_INTERVAL} ticks while powered.
     */
    protected void refresh(ServerLevel level) {
        MonitorPanels.refresh(this, level);
    }

    /** Set the alarm state -- neighbours are updated only on a change. */
    void setAlarm(ServerLevel level, boolean on) {
        if (alarm == on) return;
        alarm = on;
        level.updateNeighborsAt(worldPosition, getBlockState().getBlock());
    }

    /** The panels currently shown on the wall. */
    public List<MonitorPanel> panels() {
        return panels;
    }

    void setPanels(List<MonitorPanel> panels) {
        // This stores a copy, so later changes to the caller's list do not reach the shipped
        // panels.
        this.panels = List.copyOf(panels);
    }

    /** Client side: takes the panels received from the server. */
    public void acceptPanels(List<MonitorPanel> panels) {
        // On the server this is a no-op, and panels there come only from refresh or load.
        if (level != null && level.isClientSide()) setPanels(panels);
    }

    /** The player the panels are checked against. */
    public @Nullable UUID owner() {
        return owner;
    }

    public void setOwner(@Nullable UUID owner) {
        this.owner = owner;
        setChanged();
    }

    /** One target per inserted card: the card's link where it has one. */
    public List<@Nullable GlobalPos> targets() {
        var targets = new ArrayList<@Nullable GlobalPos>();
        // Entries follow cards(), not slot numbers, and a card without a link adds null.
        for (ItemStack card : cards()) targets.add(MonitorPanels.link(card));
        return targets;
    }

    /** The non-empty stacks in the slots. */
    public List<ItemStack> cards() {
        // Empty slots are skipped, so the list is compact and may be shorter than SLOTS.
        return items.stream().filter(stack -> !stack.isEmpty()).toList();
    }

    /** The inventory is left out of the client update. */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        var tag = super.getUpdateTag(registries);
        // Clients get the rest of the saved state, including the wall and panels, but not the
        // inventory.
        tag.remove("Items");
        return tag;
    }

    /** Mark the block entity changed and send the block update to clients. */
    void sync(ServerLevel level) {
        setChanged();
        // Flag 2 sends the update to clients without a block update to neighbours.
        level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 2);
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        return MonitorPanels.isLinkCard(stack);
    }

    @Override
    public int getMaxStackSize() {
        return 1;
    }

    //  Every slot is reachable from every face; cards can be inserted but not extracted.
    @Override
    public int[] getSlotsForFace(Direction side) {
        return IntStream.range(0, SLOTS).toArray();
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) {
        // Automation inserts only into empty slots, and with a stack limit of 1 each slot holds at
        // most one card.
        return canPlaceItem(slot, stack) && items.get(slot).isEmpty();
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        return false;
    }

    /** What the wall is doing: no wall, not enough power, or running. */
    public @Nullable Component status() {
        if (wall == null)
            return Component.translatable("message.belvatix.monitor_no_wall");
        if (!powered)
            return Component.translatable(
                    "message.belvatix.monitor_no_power", EU_BASE + EU_PER_SCREEN * wall.cells());
        return Component.translatable(
                "message.belvatix.monitor_running", wall.width(), wall.height(), cards().size());
    }

    @Override
    public void addInfo(List<Component> lines) {
        var status = status();
        if (status != null) lines.add(status);
        if (alarm) lines.add(Component.translatable("message.belvatix.monitor_alarm"));
        lines.add(InfoProvider.energy(energy, capacity()));
    }

    @Override
    protected Component getDefaultName() {
        return getBlockState().getBlock().getName();
    }

    @Override
    protected AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        return new MonitorControllerMenu(containerId, inventory, this, menuData);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        alarmOutput = input.getBooleanOr("alarm_output", false);
        alarm = input.getBooleanOr("alarm", false);
        powered = input.getBooleanOr("powered", false);
        owner = input.read("owner", UUIDUtil.CODEC).orElse(null);
        // A width of 0 encodes no wall, and saveAdditional always writes it so the absence is
        // readable.
        int width = input.getIntOr("wall_width", 0);
        if (width > 0) {
            // The origin is stored as a packed BlockPos long and the facing as its 3D data value.
            wall = new MonitorWall(
                    BlockPos.of(input.getLongOr("wall_origin", 0L)),
                    Direction.from3DDataValue(input.getIntOr("wall_facing", Direction.NORTH.get3DDataValue())),
                    width,
                    input.getIntOr("wall_height", 1),
                    input.getBooleanOr("wall_inside", false));
        } else {
            wall = null;
        }
        MonitorPanels.load(this, input);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putBoolean("alarm_output", alarmOutput);
        output.putBoolean("alarm", alarm);
        output.putBoolean("powered", powered);
        if (owner != null) output.store("owner", UUIDUtil.CODEC, owner);
        output.putInt("wall_width", wall == null ? 0 : wall.width());
        if (wall != null) {
            output.putLong("wall_origin", wall.bottomLeft().asLong());
            output.putInt("wall_facing", wall.facing().get3DDataValue());
            output.putInt("wall_height", wall.height());
            output.putBoolean("wall_inside", wall.controllerInWall());
        }
        MonitorPanels.save(this, output);
    }
}
