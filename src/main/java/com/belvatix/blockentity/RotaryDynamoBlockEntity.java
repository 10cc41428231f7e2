/*
 * Turns rotational power into LV energy for the energy net. The RotationNode methods ask for 32 RP
 * while the EU buffer stays at or under 128. They convert what arrives at 0.75 EU per RP, carrying
 * the leftover hundredths between pushes. Each server tick first ticks the rotation net at this
 * position. Then, once at least one LV voltage of EU is stored, it sends a packet out of the
 * facing side and pays voltage EU for each amp accepted. The light and the status line reflect
 * only the most recent push.
 */
package com.belvatix.blockentity;

import com.belvatix.block.MachineBlock;
import com.belvatix.energy.EnergyNet;
import com.belvatix.energy.EnergySource;
import com.belvatix.energy.VoltageTier;
import com.belvatix.registry.PowerRegistry;
import com.belvatix.rotation.RotationNet;
import com.belvatix.rotation.RotationNode;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

public class RotaryDynamoBlockEntity extends MachineBlockEntity implements RotationNode, EnergySource {
    /**
     * One shared empty array: the dynamo is built with zero inventory slots, so no face exposes
     * any.
     */
    private static final int[] NO_SLOTS = new int[0];

    /** Amps sent to the energy net per tick. */
    public static final int MAX_AMPS = 1;

    /**
     * EU buffer. wants() stops asking for RP once another 32 EU would take it past 128, and
     * serverTick empties it in whole LV packets.
     */
    private int energy;
    /** The leftover fraction of an EU, in hundredths. */
    private int rpInHundredths;
    /** RP received in the last push. What the status line reports. */
    private int received;
    /**
     * Game time of the last receive(), or -1 when there was none or the level was unset. It is
     * compared with the current time so the light shows only on a tick that actually got RP.
     * Neither this nor received is saved.
     */
    private long receivedAt = -1L;

    public RotaryDynamoBlockEntity(BlockPos pos, BlockState state) {
        super(PowerRegistry.ROTARY_DYNAMO_ENTITY.get(), pos, state, 0);
    }

    public int energy() {
        return energy;
    }

    /** RP this dynamo received in the last push, for the readout. */
    public int received() {
        return received;
    }

    // ---- RotationNode ---------------------------------------------------------------------

    @Override
    public int wants() {
        // Asks for 32 RP while another 32 EU still fit under 128 stored.
        return energy + 32 <= 128 ? 32 : 0;
    }

    @Override
    public void receive(int rp) {
        received = rp;
        receivedAt = level == null ? -1 : level.getGameTime();
        // Each RP is worth 0.75 EU; the leftover hundredths carry over to the next push.
        rpInHundredths += rp * 75;
        // Worked example: 5 RP adds 375 hundredths, giving 3 EU with 75 left over; the next 5 RP
        // make 450, giving 4 EU with 50 left over. 32 RP gives exactly 24 EU.
        energy += rpInHundredths / 100;
        rpInHundredths %= 100;
    }

    // ---- EnergySource ---------------------------------------------------------------------

    @Override
    public int outputVoltage() {
        return VoltageTier.LV.voltage;
    }

    @Override
    public boolean outputsTo(Direction side) {
        // Only out of the facing side.
        return side == getBlockState().getValue(MachineBlock.FACING);
    }

    // ---- tick -----------------------------------------------------------------------------

    @Override
    public void serverTick(ServerLevel level) {
        RotationNet.get(level).tick(level, worldPosition);

        int voltage = VoltageTier.LV.voltage;
        if (energy >= voltage) {
            // Only full packets are offered. The return value is taken as the number of amps
            // accepted, each costing one voltage of EU, so a net that returns 0 leaves the buffer
            // untouched.
            energy -= EnergyNet.get(level).send(level, worldPosition, voltage, MAX_AMPS) * voltage;
        }
        setLit(receivedAt == level.getGameTime() && received > 0);
    }

    @Override
    public void addInfo(List<Component> lines) {
        // The middle number is the EU value of the last push, truncated and ignoring the carried
        // hundredths: 5 RP shows 3.
        lines.add(Component.translatable("message.belvatix.rotary_dynamo_status",
                received, received * 75 / 100, energy));
    }

    @Override
    public int[] getSlotsForFace(Direction side) {
        return NO_SLOTS;
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) {
        return false;
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        return false;
    }

    @Override
    protected Component getDefaultName() {
        return getBlockState().getBlock().getName();
    }

    @Override
    protected @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        return null;
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        energy = input.getIntOr("energy", 0);
        rpInHundredths = input.getIntOr("rp_hundredths", 0);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("energy", energy);
        output.putInt("rp_hundredths", rpInHundredths);
    }
}
