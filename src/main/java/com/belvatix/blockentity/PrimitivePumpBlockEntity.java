/*
 * Runs a water pump multiblock controller that uses no items or power. Each server tick it ticks
 * the structure and, when the structure is formed, adds rateAt mB to an 8,000 mB water tank. It
 * then offers the whole tank to the fluid net. The last rate is kept for status and addInfo, and
 * only the water amount is saved.
 */
package com.belvatix.blockentity;

import com.belvatix.block.MachineBlock;
import com.belvatix.fluid.FluidNet;
import com.belvatix.fluid.FluidTank;
import com.belvatix.multiblock.MultiblockController;
import com.belvatix.multiblock.MultiblockControllerEntity;
import com.belvatix.multiblock.Multiblocks;
import com.belvatix.registry.ModBlockEntities;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * Controller of the Primitive Pump - water drawn from the world at a rate set
 * by biome and weather:
 *
 * <p><b>Rate</b> (mB per tick):</p>
 * <pre>
 *   0    nether / end biomes, or structure not formed
 *   10   baseline
 *   20   oceans, rivers
 *   15   jungle, swamp
 *   2.5  badlands, savanna, desert
 *   x1.5 rain directly above
 * </pre>
 *
 * <p>Each tick the held water is offered to the fluid net. It pumps nothing
 * until fully formed.</p>
 */
public class PrimitivePumpBlockEntity extends MachineBlockEntity implements MultiblockControllerEntity {

    /** mB drawn per tick at the baseline draw rate. */
    public static final int BASE_MB_PER_TICK = 10;
    /**
     * Shared empty array: the pump exposes no item slots on any face.
     */
    private static final int[] NO_SLOTS = new int[0];

    private final MultiblockController structure =
            new MultiblockController(Multiblocks.PRIMITIVE_PUMP);
    /**
     * Accepts only water, up to 8,000 mB.
     */
    private final FluidTank water = new FluidTank(8_000,
            f -> f.isSame(Fluids.WATER), false, true, this::setChanged);

    private int rate; // last computed mB/tick, for display

    public PrimitivePumpBlockEntity(BlockPos pos, BlockState state) {
        // Zero item slots.
        super(ModBlockEntities.PRIMITIVE_PUMP.get(), pos, state, 0);
    }

    public FluidTank waterTank() {
        return water;
    }

    /** Current throughput in mB per tick (0 in the nether/end, or unformed). */
    public int rate() {
        return rate;
    }

    @Override
    public MultiblockController structure() {
        return structure;
    }

    @Override
    public void checkStructure() {
        if (level != null) {
            structure.check(level, worldPosition, getBlockState().getValue(MachineBlock.FACING));
        }
    }

    /** Water drawn per tick at this position, from biome and rain. */
    public static int rateAt(ServerLevel level, BlockPos pos) {
        Holder<Biome> biome = level.getBiome(pos);
        double factor;
        // Tags are tested in order and the first matching group sets the factor; e.g. a biome
        // tagged both jungle and savanna gets 1.5.
        if (biome.is(BiomeTags.IS_NETHER) || biome.is(BiomeTags.IS_END)) {
            factor = 0;
        } else if (biome.is(BiomeTags.IS_OCEAN) || biome.is(BiomeTags.IS_RIVER) || biome.is(BiomeTags.IS_DEEP_OCEAN)) {
            factor = 2.0;
        } else if (biome.is(BiomeTags.IS_JUNGLE) || biome.is(BiomeTags.HAS_SWAMP_HUT)) {
            factor = 1.5;
        } else if (biome.is(BiomeTags.IS_BADLANDS) || biome.is(BiomeTags.HAS_DESERT_PYRAMID) || biome.is(BiomeTags.IS_SAVANNA)) {
            factor = 0.25;
        } else {
            factor = 1.0;
        }
        // Rain only scales a nonzero factor, so nether and end biomes stay at 0.
        if (factor > 0 && level.isRainingAt(pos.above())) {
            factor *= 1.5;
        }
        // Rounded, not truncated. A dry desert gives 10 × 0.25 = 2.5, which rounds to 3, and a
        // rainy one gives 3.75, which rounds to 4. A rainy ocean gives 10 × 2 × 1.5 = 30.
        return (int) Math.round(BASE_MB_PER_TICK * factor);
    }

    @Override
    public void serverTick(ServerLevel level) {
        boolean formed = structure.tick(level, worldPosition, getBlockState().getValue(MachineBlock.FACING));
        // An unformed structure draws nothing, but water already held is still pushed out below.
        rate = formed ? rateAt(level, worldPosition) : 0;
        int before = water.amount();
        if (rate > 0) {
            water.fill(Fluids.WATER, rate);
        }
        // The tank is drained by the amount push returns, and whatever is not drained stays held
        // for the next tick.
        if (water.amount() > 0) {
            // Offer all held water to the fluid net.
            water.drain(FluidNet.get(level)
                    .push(level, worldPosition, Fluids.WATER, water.amount()));
        }
        setLit(rate > 0);
        // Passes whether the stored amount differs from the start of the tick, covering both
        // filling and pushing.
        changedWhile(water.amount() != before);
    }

    @Override
    public @Nullable Component status() {
        if (!structure.isFormed()) {
            return Component.translatable("message.belvatix.multiblock_incomplete");
        }
        // rate is mB per tick; multiplying by 20 ticks a second gives mB per second, e.g. 15
        // becomes 300.
        return Component.translatable("message.belvatix.pump_rate", rate * 20, water.amount());
    }

    @Override
    public void addInfo(List<Component> lines) {
        Component s = status();
        if (s != null) {
            lines.add(s);
        }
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
    protected @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inv) {
        return null;
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Only the amount is saved, so the fluid is restored as water and the amount is clamped to
        // the 8,000 mB capacity.
        water.setContents(Fluids.WATER,
                Math.min(water.capacity(), input.getIntOr("water", 0)));
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("water", water.amount());
    }
}
