package com.belvatix.blockentity;

import com.belvatix.TechyConfig;
import com.belvatix.block.SolarPanelBlock;
import com.belvatix.energy.EnergyNet;
import com.belvatix.energy.EnergySource;
import com.belvatix.energy.Sunlight;
import com.belvatix.energy.VoltageTier;
import com.belvatix.machine.ElectricBalance;
import com.belvatix.registry.ModBlockEntities;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * A solar panel: a passive generator that earns EU from the sky.
 *
 * <p>It keeps what it earns in a small store of its own and sends a packet into
 * the network whenever a full packet has been saved up. Night output is a
 * fraction of peak, and rain costs half.
 */
public class SolarPanelBlockEntity extends MachineBlockEntity implements EnergySource {
    /**
     * One shared empty array: the panel has no item slots, so every face reports none.
     */
    private static final int[] NO_SLOTS = new int[0];

    private final VoltageTier tier;
    private final int peak;

    /**
     * EU held for the next packet, kept between 0 and four packets; saved under "energy".
     */
    private int energy;
    /**
     * EU made on the last tick, after TechyConfig.generated is applied to the cached light output.
     */
    private int producing;
    // The cached light output, re-read once a second (every 20 ticks)
    // instead of every tick; -1 means not read yet.
    private int light = -1;

    /** The energy value last marked for saving. */
    private int savedEnergy;

    /**
     * The block state must belong to a SolarPanelBlock or the cast fails; tier and peak come from
     * the block and never change.
     */
    public SolarPanelBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SOLAR_PANEL.get(), pos, state, 0);
        SolarPanelBlock block = (SolarPanelBlock) state.getBlock();
        this.tier = block.tier;
        this.peak = block.peakEuPerTick;
    }

    public int producing() {
        return producing;
    }

    /** The EU per tick in the conditions now. */
    public int output(ServerLevel level) {
        // Only a panel with open sky above it (by the chunk heightmap) produces.
        boolean open = level.getHeight(Heightmap.Types.MOTION_BLOCKING,
                worldPosition.getX(), worldPosition.getZ()) <= worldPosition.getY() + 1;
        // The heightmap gives one above the highest blocking block, so an uncovered panel reads
        // its own Y + 1 and anything above it reads more.
        if (!open) {
            return 0;
        }
        // Full peak in bright daylight, a fraction at night; rain halves it.
        int full = Sunlight.bright(level) ? peak : ElectricBalance.solarNight(peak);
        full = Sunlight.scaled(level, worldPosition, full);
        // Rain halves, rounding down, with a floor of 1: 5 becomes 2, 1 stays 1.
        return level.isRainingAt(worldPosition.above()) ? Math.max(1, full / 2) : full;
    }

    @Override
    public int outputVoltage() {
        return tier.voltage;
    }

    @Override
    public void serverTick(ServerLevel level) {
        // The position offset spreads re-reads so nearby panels don't all recompute on the same
        // tick; light < 0 forces a read on the first tick after loading.
        if (light < 0 || (level.getGameTime() + worldPosition.asLong()) % 20 == 0) {
            light = output(level);
        }
        producing = TechyConfig.generated(this.light);
        // The store holds at most four packets.
        this.energy = Math.min(this.energy + producing, tier.voltage * 4);
        // At most one send a tick. The store drops only by the voltage times the count send
        // returns, so an unaccepted packet stays and is retried next tick.
        if (this.energy >= tier.voltage) {
            // Send one packet into the network.
            this.energy -= EnergyNet.get(level).send(level, worldPosition, tier.voltage, 1)
                    * tier.voltage;
        }
        // Lit while it is making power.
        this.setLit(producing > 0);

        // Persist at most once a second, since the energy moves constantly.
        if (this.energy != savedEnergy && (level.getGameTime() + worldPosition.asLong()) % 20 == 0) {
            savedEnergy = this.energy;
            setChanged();
        }
    }

    /** Outputs on every face but the top. */
    @Override
    public boolean outputsTo(Direction side) {
        return side != Direction.UP;
    }

    @Override
    public void addInfo(List<Component> lines) {
        lines.add(Component.translatable("message.belvatix.solar_status", producing, peak));
    }

    @Override
    public int[] getSlotsForFace(Direction side) {
        return NO_SLOTS;
    }

    @Override
    public boolean canPlaceItemThroughFace(int index, ItemStack stack, @Nullable Direction dir) {
        return false;
    }

    @Override
    public boolean canTakeItemThroughFace(int index, ItemStack stack, Direction dir) {
        return false;
    }

    @Override
    protected Component getDefaultName() {
        return this.getBlockState().getBlock().getName();
    }

    @Override
    protected @Nullable AbstractContainerMenu createMenu(int id, Inventory inventory) {
        return null;
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // A missing key loads 0; a value above the cap is cut back on the next tick.
        this.energy = in.getIntOr("energy", 0);
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        out.putInt("energy", this.energy);
    }
}
