/*
 * A canning recipe for fluid cells that runs in one of two directions, chosen by whether the
 * recipe has an input fluid. With one, an empty cell is filled with one bucket of that fluid.
 * Without one, a cell holding exactly one bucket of the first output fluid is emptied. matches()
 * adds this cell check on top of the base ProcessingRecipe match, and results() always returns one
 * new fluid cell, filled or empty.
 */
package com.belvatix.recipe;

import com.mojang.serialization.MapCodec;
import com.belvatix.machine.AdvancedProcess;
import com.belvatix.registry.ModDataComponents;
import com.belvatix.registry.PowerRegistry;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.fluids.SimpleFluidContent;

/** Fills an empty fluid cell with one bucket of the recipe's fluid, or empties a cell holding exactly one
 *  bucket of the recipe's output fluid. */
public class FluidCellCanningRecipe extends ProcessingRecipe {
    public static final MapCodec<ProcessingRecipe> MAP_CODEC = ProcessingRecipe.mapCodec(AdvancedProcess.CANNING)
            .xmap(FluidCellCanningRecipe::new, r -> r);
    public static final StreamCodec<RegistryFriendlyByteBuf, ProcessingRecipe> STREAM_CODEC =
            ProcessingRecipe.streamCodec(AdvancedProcess.CANNING).map(FluidCellCanningRecipe::new, r -> r);

    private FluidCellCanningRecipe(ProcessingRecipe base) {
        super(base.kind(), base.inputs(), base.catalysts(), base.fluid(), base.secondFluid(), base.outputs(),
                base.fluidOutputs(), base.duration(), base.euPerTick(), base.heat(), base.cleanroom(), base.sterile());
    }

    private boolean fills() { return this.fluid().isPresent(); }

    private Fluid cellFluid() {
        // In the emptying direction the first fluid output names the fluid. getFirst() throws on
        // an empty list, so an emptying recipe needs at least one fluid output.
        return fills() ? this.fluid().get().fluid() : this.fluidOutputs().getFirst().fluid();
    }

    @Override
    public boolean matches(ProcessingInput input, Level level) {
        int[] s = slotsFor(input);
        if (s == null || !super.matches(input, level)) return false;
        // Only the first slot from slotsFor() is read as the cell. A stack without the component
        // counts as an empty cell.
        var content = input.getItem(s[0]).getOrDefault(ModDataComponents.FLUID_CONTENT.get(), SimpleFluidContent.EMPTY);
        // Emptying requires exactly FluidType.BUCKET_VOLUME (1000 mB). A cell holding 500 mB or
        // 2000 mB of the right fluid does not match.
        return fills() ? content.isEmpty() : (content.is(cellFluid()) && content.getAmount() == FluidType.BUCKET_VOLUME);
    }

    @Override
    public List<ItemStack> results(ProcessingInput input, RandomSource random) {
        // The result is a new cell that keeps none of the input cell's components. In the emptying
        // case it carries no fluid content at all.
        ItemStack cell = new ItemStack(PowerRegistry.FLUID_CELL.get());
        if (fills()) {
            cell.set(ModDataComponents.FLUID_CONTENT.get(),
                    SimpleFluidContent.copyOf(new FluidStack(cellFluid(), FluidType.BUCKET_VOLUME)));
        }
        return List.of(cell);
    }

    @Override
    public RecipeSerializer<ProcessingRecipe> getSerializer() {
        return PowerRegistry.FLUID_CELL_CANNING.get();
    }
}
