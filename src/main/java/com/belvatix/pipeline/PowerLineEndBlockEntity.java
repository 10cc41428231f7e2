/*
 * Buffers EU in an energy pipeline endpoint, split into voltage pools kept in order from highest
 * to lowest voltage. As an inlet, acceptPackets fills the pools under a per-tick packet limit, and
 * each server tick send moves buffered EU to the outlet entities listed by Pipelines, scaled down
 * for distance. As an outlet, each tick deliver hands whole packets from the pools to EnergyNet
 * through the front face. add inserts or merges pools, tidy drops or merges underfilled ones, and
 * loading rebuilds the pools through add.
 */
package com.belvatix.pipeline;

import com.mojang.serialization.Codec;
import com.belvatix.block.MachineBlock;
import com.belvatix.energy.EnergyNet;
import com.belvatix.energy.EnergySink;
import com.belvatix.energy.EnergySource;
import com.belvatix.registry.PowerRegistry;

import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Energy {@linkplain Pipelines pipeline} endpoint: an inlet accepts up to 16
 * packets per tick of at most 8 192 V and sends the buffered power round-robin
 * to the bound Power-Line outlets, losing 1% per 100 blocks of pipeline
 * (capped 50%). An outlet pushes the power back out through its front side as
 * packets. The buffer keeps one pool per distinct voltage (up to 4) and holds
 * at most {@link #capacity()} EU in total.
 */
public class PowerLineEndBlockEntity extends PipelineEndBlockEntity implements EnergySink, EnergySource {
    private static final int POOLS = 4;

    /**
     * Voltages of the live pools in indices 0 to pools-1, strictly descending; amounts holds the
     * EU of the pool at the same index.
     */
    private final int[] volts = new int[POOLS];
    private final long[] amounts = new long[POOLS];
    private int pools;

    /**
     * Game time that ampsReceived belongs to; starting at -1 makes the first call in any tick
     * reset the count.
     */
    private long ampsTick = -1;
    private int ampsReceived;

    public PowerLineEndBlockEntity(BlockPos pos, BlockState state) {
        super(PowerRegistry.POWER_LINE_END.get(), pos, state);
    }

    /** Total buffered EU across all voltage pools. */
    public long stored() {
        long total = 0;
        for (int i = 0; i < pools; i++) total += amounts[i];
        return total;
    }

    /** Highest buffered voltage - what the next machine down the line drains at. */
    public int voltage() {
        // Index 0 holds the highest voltage because add keeps the array in descending order.
        return pools == 0 ? 0 : volts[0];
    }

    public static long capacity() {
        return 262144L;
    }

    /** % of EU lost over the pipeline's length (1% / 100 blocks, cap 50%). */
    public static int lossPercent(int blocks) {
        // Integer division: 250 blocks gives 2%, and 5 000 or more blocks gives the 50% cap.
        return Math.min(50, blocks / 100);
    }

    private void add(int voltage, long eu) {
        if (eu <= 0 || voltage <= 0) return;
        int i = 0;
        while (i < pools && volts[i] > voltage) i++;
        if (i < pools && volts[i] == voltage) {
            amounts[i] += eu;
            return;
        }
        // With all four pools taken, the two lowest merge into one at the lower voltage and the
        // insert is retried; e.g. 8192, 2048, 512, 128 V holding 100 and 50 EU in the last two
        // become 8192, 2048, 128 V with 150 EU.
        if (pools == POOLS) {
            amounts[POOLS - 1] += amounts[POOLS - 2];
            volts[POOLS - 2] = volts[POOLS - 1];
            amounts[POOLS - 2] = amounts[POOLS - 1];
            pools--;
            add(voltage, eu);
            return;
        }
        System.arraycopy(volts, i, volts, i + 1, pools - i);
        System.arraycopy(amounts, i, amounts, i + 1, pools - i);
        volts[i] = voltage;
        amounts[i] = eu;
        pools++;
    }

    /** Drops empty pools and merges any pool holding less than one packet of its own voltage into a neighbour. */
    private void tidy() {
        for (int i = 0; i < pools; i++) {
            // A pool holding at least one full packet of its own voltage stays.
            if (amounts[i] >= volts[i] && amounts[i] > 0) continue;
            if (amounts[i] > 0 && pools > 1) {
                // Leftover EU goes to the next lower-voltage pool, or to the previous one when
                // this is the last; a lone underfilled pool is kept so its EU is not lost.
                amounts[i + 1 < pools ? i + 1 : i - 1] += amounts[i];
            } else if (amounts[i] > 0) {
                continue;
            }
            System.arraycopy(volts, i + 1, volts, i, pools - i - 1);
            System.arraycopy(amounts, i + 1, amounts, i, pools - i - 1);
            pools--;
            // Step back so the pool shifted into index i is checked too.
            i--;
        }
    }

    // --- I/O ---------------------------------------------------------------------------------

    @Override
    public int maxInputVoltage() {
        return inlet() ? 8192 : 0;
    }

    @Override
    public boolean acceptsFrom(Direction side) {
        return inlet();
    }

    @Override
    public int acceptPackets(int voltage, int packets, int euPerPacket) {
        if (!inlet() || level == null || voltage > 8192 || euPerPacket <= 0) return 0;
        if (ampsTick != level.getGameTime()) {
            ampsTick = level.getGameTime();
            ampsReceived = 0;
        }
        // Smallest of the offer, the packets left of 16 this tick, and the whole packets that fit
        // in free space; e.g. 262 000 EU stored with 512 EU packets leaves 144 EU of room, so 0
        // are accepted.
        int accepted = (int) Math.min(Math.min(packets, 16 - ampsReceived),
                (capacity() - stored()) / euPerPacket);
        if (accepted <= 0) return 0;
        ampsReceived += accepted;
        add(voltage, (long) accepted * euPerPacket);
        setChanged();
        return accepted;
    }

    @Override
    public int outputVoltage() {
        return inlet() ? 0 : voltage();
    }

    @Override
    public boolean outputsTo(Direction side) {
        return !inlet() && side == getBlockState().getValue(MachineBlock.FACING);
    }

    @Override
    public void serverTick(ServerLevel level) {
        if (inlet()) send(level);
        else deliver(level);
    }

    private void send(ServerLevel level) {
        long stored = stored();
        if (stored <= 0) {
            setLit(false);
            return;
        }
        Pipelines pipelines = Pipelines.get(level);
        List<BlockPos> outlets = pipelines.outlets(worldPosition);
        boolean sent = false;
        for (int i = 0; i < outlets.size() && stored > 0; i++) {
            // Starting at turn() and wrapping visits each outlet once per tick.
            BlockPos pos = outlets.get((turn() + i) % outlets.size());
            if (!level.isLoaded(pos) || !(level.getBlockEntity(pos) instanceof PowerLineEndBlockEntity outlet)
                    || outlet.inlet()) continue;
            int kept = 100 - lossPercent(pipelines.distance(worldPosition, pos));
            // grossed up so the outlet buffer receives the full room it reported.
            long room = capacity() - outlet.stored();
            // E.g. 1 000 blocks gives 10% loss and kept 90; an outlet with 900 EU of room takes
            // 900*100/90 = 1 000 EU from here and receives 1 000*90/100 = 900.
            long taken = Math.min(stored, room * 100 / kept);
            if (taken <= 0) continue;
            stored -= taken;
            // Drain highest-voltage pools first; each slice is scaled by kept, with integer
            // truncation, and added to the outlet at the same voltage.
            for (int p = 0; p < pools && taken > 0; p++) {
                long share = Math.min(amounts[p], taken);
                amounts[p] -= share;
                taken -= share;
                outlet.add(volts[p], share * kept / 100);
            }
            // Scaled slices can fall below one packet, so the outlet's pools are tidied.
            outlet.tidy();
            outlet.setChanged();
            sent = true;
        }
        tidy();
        if (!outlets.isEmpty()) nextTurn(outlets.size());
        setChanged();
        setLit(sent);
    }

    private void deliver(ServerLevel level) {
        int amps = 16;
        int sent = 0;
        for (int p = 0; p < pools && amps > 0; p++) {
            // Only whole packets leave, highest voltage first, 16 in total per tick; e.g. 5 000 EU
            // at 2 048 V sends 2 packets and leaves 904 EU for tidy to merge down.
            int packets = (int) Math.min(amps, amounts[p] / volts[p]);
            if (packets <= 0) continue;
            // Only the count EnergyNet reports as sent is taken from the pool.
            int went = EnergyNet.get(level).send(level, worldPosition, volts[p], packets);
            amounts[p] -= (long) went * volts[p];
            amps -= went;
            sent += went;
        }
        if (sent > 0) {
            tidy();
            setChanged();
        }
        setLit(sent > 0);
    }

    @Override
    public void addInfo(List<Component> lines) {
        lines.add(Component.translatable("gui.belvatix.power_line_rate", 16, 8192));
        if (inlet() && level instanceof ServerLevel server) {
            Pipelines pipelines = Pipelines.get(server);
            List<BlockPos> outlets = pipelines.outlets(worldPosition);
            lines.add(Component.translatable("gui.belvatix.pipeline_outlets", outlets.size()));
            if (!outlets.isEmpty()) {
                lines.add(Component.translatable("gui.belvatix.power_line_loss",
                        lossPercent(pipelines.distance(worldPosition, outlets.getFirst()))));
            }
        }
        lines.add(Component.translatable("gui.belvatix.power_line_stored", stored(), capacity()));
    }

    // --- saving ------------------------------------------------------------------------------

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Clear the pools first; add then re-sorts and merges the saved entries.
        pools = 0;
        int[] savedVolts = input.getIntArray("volts").orElse(null);
        List<Long> savedAmounts = input.read("amounts", Codec.LONG.listOf()).orElse(List.of());
        if (savedVolts != null) {
            // Mismatched list lengths are read only up to the shorter one; zero or negative
            // entries are dropped by add.
            for (int i = 0; i < Math.min(savedVolts.length, savedAmounts.size()); i++) {
                add(savedVolts[i], savedAmounts.get(i));
            }
        } else {
            // Single-pool layout with plain voltage and stored keys.
            add(input.getIntOr("voltage", 0), input.getLongOr("stored", 0));
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // Only the live pools are written, as parallel lists of voltages and amounts.
        output.putIntArray("volts", Arrays.copyOf(volts, pools));
        Long[] saved = new Long[pools];
        for (int i = 0; i < pools; i++) saved[i] = amounts[i];
        output.store("amounts", Codec.LONG.listOf(), List.of(saved));
    }
}
