package com.belvatix.automation;

import com.belvatix.registry.PowerRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

public class ProgrammableRedstoneBlockEntity extends BlockEntity implements MenuProvider {
    /** Largest settable value: one hour in ticks. */
    public static final int MAX_VALUE = 72000;
    /** Length of an output pulse in ticks. */
    public static final int PULSE = 2;

    /** What the block computes from its inputs each tick. Stored by ordinal. */
    public enum Mode {
        /** Pulses every VALUE ticks while the back input is off. */
        TIMER,
        /** On for VALUE ticks after the back input turns on. */
        PULSER,
        /** Pulses once after the back input has turned on VALUE times. */
        COUNTER,
        /**
         * Constants are saved by ordinal, so reordering them or inserting one changes what saved
         * blocks load as. These gates read only the side inputs (left, right) or the back input,
         * and ignore VALUE.
         */
        AND,
        OR,
        NOT,
        XOR,
        LATCH,
        /** Back input at least VALUE (capped at 15). */
        COMPARE;

        /**
         * The modes listed here are the only ones that read value.
         */
        public boolean usesValue() {
            return this == TIMER || this == PULSER || this == COUNTER || this == COMPARE;
        }
    }

    private Mode mode = Mode.TIMER;
    /**
     * Default is 20 ticks, one second.
     */
    private int value = 20;
    /** Rising edges counted toward VALUE in counter mode; saved. */
    private int count;
    /** Timer mode: ticks since the last pulse. */
    private int clock;
    /**
     * Ticks the current pulse stays on.
     */
    private int pulseLeft;
    /**
     * Saved so that a back input already on at load is not seen as a new rising edge.
     */
    private boolean lastBack;
    private boolean output;

    public ProgrammableRedstoneBlockEntity(BlockPos pos, BlockState state) {
        super(PowerRegistry.PROGRAMMABLE_REDSTONE_ENTITY.get(), pos, state);
    }

    public Mode mode() {
        return mode;
    }

    public int value() {
        return value;
    }

    public int count() {
        return count;
    }

    public boolean output() {
        return output;
    }

    public void setMode(Mode mode) {
        // The value stays; the pulse, clock and count start over.
        this.mode = mode;
        this.pulseLeft = 0;
        this.clock = 0;
        this.count = 0;
        setChanged();
    }

    /** Clamped to 1..MAX_VALUE. */
    public void setValue(int value) {
        // Math.clamp keeps value at least 1, so TIMER and COUNTER always have a positive period.
        this.value = Math.clamp(value, 1, MAX_VALUE);
        setChanged();
    }

    private Direction front() {
        return getBlockState().getValue(ProgrammableRedstoneBlock.FACING);
    }

    private boolean powered(ServerLevel level, Direction side) {
        // Any strength above zero counts as on.
        return level.getSignal(worldPosition.relative(side), side) > 0;
    }

    public void serverTick(ServerLevel level) {
        Direction front = front();
        boolean back = powered(level, front.getOpposite());
        boolean left = powered(level, front.getCounterClockWise());
        boolean right = powered(level, front.getClockWise());
        // Back input turned on since the last tick.
        boolean rising = back && !lastBack;
        lastBack = back;

        boolean next = switch (mode) {
            case TIMER -> {
                if (back) {
                    // An on back input holds the timer reset with the output off.
                    pulseLeft = 0;
                    clock = 0;
                    yield false;
                }
                // Pulse once every period ticks; the period is at least PULSE.
                int period = Math.max(value, PULSE);
                if (++clock >= period) {
                    clock = 0;
                    // With value 20 the output is on for 2 ticks out of every 20. With value 1 the
                    // period becomes 2, and the pulse is trimmed to 1 tick so each period keeps an
                    // off tick.
                    pulseLeft = Math.min(PULSE, period - 1);
                }
                yield pulse();
            }
            case PULSER -> {
                if (rising) {
                    // A new rising edge during a pulse restarts it at the full length.
                    pulseLeft = value;
                }
                yield pulse();
            }
            case COUNTER -> {
                // Counts only rising edges. With value 3, the third edge fires a pulse and the
                // count restarts at zero.
                if (rising && ++count >= value) {
                    count = 0;
                    pulseLeft = PULSE;
                }
                yield pulse();
            }
            case AND -> left && right;
            case OR -> left || right;
            case NOT -> !back;
            case XOR -> left != right;
            // Left sets, right resets (reset wins), otherwise hold.
            case LATCH -> right ? false : (left || output);
            // Redstone strength only goes up to 15, so values above 15 act as 15.
            case COMPARE -> level.getSignal(worldPosition.relative(front.getOpposite()), front.getOpposite())
                    >= Math.min(value, 15);
        };

        setLit(next);
    }

    /** Counts down the current pulse and reports whether it is still on. */
    private boolean pulse() {
        if (pulseLeft <= 0) {
            return false;
        }
        pulseLeft--;
        return true;
    }

    private void setLit(boolean next) {
        if (next == output) {
            return;
        }
        output = next;
        level.setBlock(worldPosition, getBlockState().setValue(ProgrammableRedstoneBlock.LIT, next), Block.UPDATE_ALL);
        // Notify around this block and around the block in front of it.
        Block block = getBlockState().getBlock();
        level.updateNeighborsAt(worldPosition, block);
        Direction front = front();
        // Notifies around the front block too, so blocks powered through it react.
        level.updateNeighborsAt(worldPosition.relative(front), block);
        setChanged();
    }

    ContainerData data() {
        return new ContainerData() {
            @Override
            public int get(int index) {
                return switch (index) {
                    case 0 -> mode.ordinal();
                    case 1 -> value;
                    case 2 -> count;
                    // Index 3 and above read the output as 1 or 0.
                    default -> output ? 1 : 0;
                };
            }

            @Override
            public void set(int index, int data) {
            }

            @Override
            public int getCount() {
                return 4;
            }
        };
    }

    @Override
    public Component getDisplayName() {
        return getBlockState().getBlock().getName();
    }

    @Override
    public @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new ProgrammableRedstoneMenu(containerId, this);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // floorMod folds a bad saved ordinal into range. With nine modes, 10 loads as PULSER and
        // -1 as COMPARE.
        mode = Mode.values()[Math.floorMod(input.getIntOr("mode", 0), Mode.values().length)];
        // Clamped the same way as setValue.
        value = Math.clamp(input.getIntOr("value", 20), 1, MAX_VALUE);
        count = input.getIntOr("count", 0);
        output = input.getBooleanOr("output", false);
        lastBack = input.getBooleanOr("last_back", false);
        // clock and pulseLeft are not saved and restart from zero.
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("mode", mode.ordinal());
        output.putInt("value", value);
        output.putInt("count", count);
        output.putBoolean("output", this.output);
        output.putBoolean("last_back", lastBack);
    }
}
