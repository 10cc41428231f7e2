package com.belvatix.blockentity;

import com.belvatix.block.MaintenancePortBlock;
import com.belvatix.menu.MaintenancePortMenu;
import com.belvatix.registry.MachineRegistries;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * A block's maintenance interface: tracks its open maintenance problems as a
 * bit mask, one bit per {@code MaintenanceProblem}, and opens the maintenance
 * menu.
 */
public class MaintenancePortBlockEntity extends MachineBlockEntity {

    /** Problems rolled when the port is first commissioned. */
    public static final int STARTING_PROBLEMS = 3;

    /** No face is a slot face: nothing goes in, nothing comes out. */
    private static final int[] NO_SLOTS = new int[0];

    /**
     * Open problems as a mask of MaintenanceProblem bits; setProblems keeps only the low
     * values().length bits.
     */
    private int problems;
    /** Whether the starting problems have been rolled. */
    private boolean commissioned;


    /**
     * Zero item slots, which is why every face reports NO_SLOTS and rejects insertion and
     * extraction.
     */
    public MaintenancePortBlockEntity(BlockPos pos, BlockState state) {
        super(MachineRegistries.MAINTENANCE_PORT.get(), pos, state, 0);
    }

    /** Whether this port's block clears its own problems (read from the state). */
    public boolean selfServicing() {
        // False when the state's block is not a MaintenancePortBlock, so such a port is never
        // self-servicing.
        return getBlockState().getBlock() instanceof MaintenancePortBlock port && port.selfServicing;
    }

    /** Duration factors the port can be tuned to. */
    public static final double[] TUNES = { 0.8, 0.9, 1.0, 1.1, 1.2 };
    /** MID: untuned. */
    private int tune = 2;

    /** Whether this port is tunable at all (read from the state, like {@link #selfServicing}). */
    public boolean configurable() {
        return getBlockState().getBlock() instanceof MaintenancePortBlock port && port.configurable;
    }

    /** Whether this port's maintenance is cleaning. */
    public boolean cleaning() {
        return getBlockState().getBlock() instanceof MaintenancePortBlock port && port.cleaning;
    }

    /** The factor maintenance durations are multiplied by; 1.0 when the port is not configurable. */
    public double durationTune() {
        // tune stays in 0..4: stepTune wraps it and loading clamps it, so the index is always
        // valid.
        return configurable() ? TUNES[tune] : 1.0;
    }

    /** The wear factor: the inverse square of {@link #durationTune}. */
    public double wearTune() {
        double t = durationTune();
        // Shorter durations wear faster: a 0.8 tune gives 1 / 0.64 = 1.5625 (156%), and a 1.2 tune
        // gives about 0.694 (69%).
        return 1.0 / (t * t);
    }

    /** Steps the tune one notch up the ladder, wrapping around at the end. */
    public void stepTune() {
        // Wraps from the last step back to the first, so 1.2 is followed by 0.8. The configurable
        // check is not made here; durationTune ignores the tune when the port is not configurable.
        tune = (tune + 1) % TUNES.length;
        setChanged();
    }

    /** The tune and the resulting wear, both as percentages. */
    public Component tuneText() {
        // Shows the stored tune even on a port that is not configurable, while the wear figure
        // then comes out as 100%.
        return Component.translatable("message.belvatix.maintenance_tune",
                Math.round(TUNES[tune] * 100), Math.round(wearTune() * 100));
    }

    /**
     * Rolls the starting problems once maintenance is enabled; a self-servicing
     * port clears its problems instead.
     */
    @Override
    public void serverTick(net.minecraft.server.level.ServerLevel level) {
        // Self-servicing is checked every tick. Because it also sets commissioned, the port never
        // rolls starting problems later, even if it stops being self-servicing.
        if (selfServicing()) {
            if (problems != 0) setProblems(0);
            commissioned = true;
        } else if (!commissioned && com.belvatix.maintenance.Maintenance.enabled(level, null)) {
            commissioned = true;
            // Each roll picks only from problems that are still free, so the port opens distinct
            // problems. If fewer than three exist, it opens all of them.
            for (int i = 0; i < STARTING_PROBLEMS; i++) addRandomProblem(level.getRandom());
        }
    }

    public int problems() {
        return problems;
    }

    /** Number of open problems: one bit per problem. */
    public int problemCount() {
        return Integer.bitCount(problems);
    }

    public java.util.List<com.belvatix.maintenance.MaintenanceProblem> openProblems() {
        java.util.List<com.belvatix.maintenance.MaintenanceProblem> open = new java.util.ArrayList<>();
        for (var p : com.belvatix.maintenance.MaintenanceProblem.values()) {
            if ((problems & p.bit()) != 0) open.add(p);
        }
        return open;
    }

    /**
     * Also marks the port commissioned, so a mask set from outside (including 0) is not
     * overwritten by the starting roll.
     */
    public void setProblems(int mask) {
        // Keep only the bits of known problems.
        problems = mask & ((1 << com.belvatix.maintenance.MaintenanceProblem.values().length) - 1);
        commissioned = true;
        setChanged();
    }

    /** Opens one random problem that is not open yet: flags accrue, they do not toggle. */
    public void addRandomProblem(net.minecraft.util.RandomSource random) {
        java.util.List<com.belvatix.maintenance.MaintenanceProblem> free = new java.util.ArrayList<>();
        for (var p : com.belvatix.maintenance.MaintenanceProblem.values()) {
            if ((problems & p.bit()) == 0) free.add(p);
        }
        // A no-op when every problem is already open or the port is self-servicing.
        if (free.isEmpty() || selfServicing()) return;
        problems |= free.get(random.nextInt(free.size())).bit();
        setChanged();
    }

    /** Fixes one named problem. True if it was open. */
    public boolean fix(com.belvatix.maintenance.MaintenanceProblem problem) {
        // Nothing changes and nothing is marked dirty when the problem is not open.
        if ((problems & problem.bit()) == 0) return false;
        problems &= ~problem.bit();
        setChanged();
        return true;
    }

    /** Fixes whichever open problem this tool names, if any. */
    public com.belvatix.maintenance.@Nullable MaintenanceProblem fix(ItemStack tool) {
        // Only the first open problem in enum order that this tool fixes is cleared, one per call.
        for (var p : openProblems()) {
            if (p.fixedBy(tool)) {
                problems &= ~p.bit();
                setChanged();
                return p;
            }
        }
        return null;
    }

    /* -- info ---------------------------------------------------------------- */

    @Override
    public void addInfo(java.util.List<Component> lines) {
        lines.add(MaintenanceText.summary(this));
    }

    /** The summary line: open problem count and the tools that fix them. */
    public static final class MaintenanceText {
        public static Component summary(MaintenancePortBlockEntity port) {
            if (port.problems == 0) {
                return Component.translatable("message.belvatix.maintenance_ok");
            }
            net.minecraft.network.chat.MutableComponent tools = Component.empty();
            for (var p : port.openProblems()) {
                // The separator goes in only once something has been appended, so the first tool
                // has no leading comma.
                if (!tools.getSiblings().isEmpty()) tools.append(", ");
                tools.append(Component.translatable(p.toolKey()));
            }
            return Component.translatable("message.belvatix.maintenance_problems",
                    port.problemCount(), tools);
        }

        private MaintenanceText() {}
    }

    /* -- persistence --------------------------------------------------------- */

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // With no saved keys the port reads as fresh and uncommissioned, so it rolls its starting
        // problems on the next enabled tick.
        problems = input.getIntOr("problems", 0);
        // Only ever set true.
        commissioned = input.getBooleanOr("commissioned", false);
        // An out-of-range saved tune ends up at one end of the ladder instead of indexing outside
        // TUNES.
        tune = net.minecraft.util.Mth.clamp(input.getIntOr("tune", 2), 0, TUNES.length - 1);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("problems", problems);
        output.putBoolean("commissioned", commissioned);
        // The untuned step is not written.
        if (tune != 2) output.putInt("tune", tune);
    }

    /* -- immovable ----------------------------------------------------------- */

    // No automation access from any side.
    @Override public int[] getSlotsForFace(Direction side) { return NO_SLOTS; }
    @Override public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) { return false; }
    @Override public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) { return false; }

    @Override
    protected Component getDefaultName() {
        return getBlockState().getBlock().getName();
    }

    /** Syncs the problem mask to the menu. */
    private final ContainerData menuData = new ContainerData() {
        // The whole mask travels in one data slot; getCount is 1, so index is always 0 and is
        // ignored.
        @Override public int get(int index) { return problems; }
        @Override public void set(int index, int value) { problems = value; }
        @Override public int getCount() { return 1; }
    };

    @Override
    protected AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        return new MaintenancePortMenu(containerId, inventory, this, menuData);
    }
}
