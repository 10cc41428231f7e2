/*
 * Turns rotational power into water pumped from a source block directly below. It asks for 4 RP
 * only while such a source exists and the 8000 mB tank has room for 50 mB more, and receive()
 * converts RP at 50 mB per 4 RP. Each server tick first ticks the rotation net at this position,
 * then pushes all buffered water into the fluid net and keeps whatever was not taken.
 */
package com.belvatix.blockentity;

import com.belvatix.fluid.FluidNet;
import com.belvatix.fluid.FluidTank;
import com.belvatix.registry.PowerRegistry;
import com.belvatix.rotation.RotationNet;
import com.belvatix.rotation.RotationNode;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

public class RotaryPumpBlockEntity extends MachineBlockEntity implements RotationNode {
    private static final int[] NO_SLOTS = new int[0];

    /** 8 buckets of buffered water. */
    private static final int CAPACITY = 8000;

    /** The pumped water, accepting nothing but water. */
    private final FluidTank water = new FluidTank(CAPACITY, fluid -> fluid.isSame(Fluids.WATER), false, true,
            this::setChanged);

    /** mB pumped in the last push. */
    private int pumped;
    /**
     * Game time of the last receive(), or -1 before any; the light compares it with the current
     * tick. Neither this nor pumped is saved.
     */
    private long pumpedAt = -1L;

    public RotaryPumpBlockEntity(BlockPos pos, BlockState state) {
        super(PowerRegistry.ROTARY_PUMP_ENTITY.get(), pos, state, 0);
    }

    public FluidTank waterTank() {
        return water;
    }

    /** Whether a water source block, not flowing water, sits directly below the pump. */
    public boolean hasWaterSource() {
        // Without a level there is nothing to inspect, so there is no source and wants() returns
        // 0.
        if (level == null) return false;
        FluidState below = level.getFluidState(worldPosition.below());
        return below.is(FluidTags.WATER) && below.isSource();
    }

    // ---- RotationNode ---------------------------------------------------------------------

    @Override
    public int wants() {
        // Asks for 4 RP only above a water source and while another 50 mB fit in the buffer.
        return hasWaterSource() && water.amount() + 50 <= water.capacity() ? 4 : 0;
    }

    @Override
    public void receive(int rp) {
        // 4 RP pump 50 mB.
        pumped = rp * 50 / 4;
        // Integer division rounds down: 4 RP gives 50 mB, 3 RP gives 37 and 1 RP gives 12. Zero RP
        // records 0 and fills nothing.
        pumpedAt = level == null ? -1 : level.getGameTime();
        if (pumped > 0) water.fill(Fluids.WATER, pumped);
    }

    // ---- tick -----------------------------------------------------------------------------

    @Override
    public void serverTick(ServerLevel level) {
        RotationNet.get(level).tick(level, worldPosition);

        // Push stored water out into the fluid net.
        if (water.amount() > 0) {
            // Offers the whole stored amount and drains by what push() returns, taken as the
            // amount the net accepted. Anything refused stays buffered for later ticks.
            water.drain(FluidNet.get(level).push(level, worldPosition, Fluids.WATER, water.amount()));
        }
        // Lit only on a tick in which a push actually pumped water.
        setLit(pumpedAt == level.getGameTime() && pumped > 0);
    }

    @Override
    public void addInfo(List<Component> lines) {
        lines.add(InfoProvider.fluid(water));
        if (!hasWaterSource()) lines.add(Component.translatable("message.belvatix.rotary_pump_no_source"));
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
        // Only the amount is stored, because the tank accepts nothing but water. A missing key
        // loads an empty tank.
        water.setContents(Fluids.WATER, input.getIntOr("water", 0));
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("water", water.amount());
    }
}
