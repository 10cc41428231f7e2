/*
 * Wraps the generic canning recipe so it matches only when the tank input holds no oxygen, and so
 * its result is a freshly made full tank rather than the listed output stack. Both codecs reuse
 * the canning codecs and wrap each decoded recipe in this class; on encoding it is passed back
 * unchanged as its base type.
 */
package com.belvatix.lifesupport;

import com.mojang.serialization.MapCodec;
import com.belvatix.machine.AdvancedProcess;
import com.belvatix.recipe.ProcessingInput;
import com.belvatix.recipe.ProcessingRecipe;
import com.belvatix.registry.PowerRegistry;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

/**
 * Canning that only accepts an empty oxygen tank, and always yields the output
 * tank filled to its capacity.
 */
public class OxygenTankCanningRecipe extends ProcessingRecipe {

    public static final MapCodec<ProcessingRecipe> MAP_CODEC =
            ProcessingRecipe.mapCodec(AdvancedProcess.CANNING).xmap(OxygenTankCanningRecipe::new, r -> r);
    public static final StreamCodec<RegistryFriendlyByteBuf, ProcessingRecipe> STREAM_CODEC =
            ProcessingRecipe.streamCodec(AdvancedProcess.CANNING).map(OxygenTankCanningRecipe::new, r -> r);

    private OxygenTankCanningRecipe(ProcessingRecipe base) {
        // Copies every field of the decoded base recipe, so only matches and results differ from
        // it.
        super(base.kind(), base.inputs(), base.catalysts(), base.fluid(), base.secondFluid(),
                base.outputs(), base.fluidOutputs(), base.duration(), base.euPerTick(),
                base.heat(), base.cleanroom(), base.sterile());
    }

    @Override
    public boolean matches(ProcessingInput input, Level level) {
        // A null from slotsFor short-circuits before super.matches; the first slot it returns must
        // then read 0 mB, so a partly filled tank is refused.
        int[] slots = slotsFor(input);
        return slots != null && super.matches(input, level)
                && OxygenTankItem.oxygen(input.getItem(slots[0])) == 0;
    }

    @Override
    public List<ItemStack> results(ProcessingInput input, RandomSource random) {
        // Amount and components of the listed output are ignored: its item is cast to
        // OxygenTankItem and full builds a single tank at that item's capacity.
        return List.of(((OxygenTankItem) outputs().getFirst().result().create().getItem()).full());
    }

    @Override
    public RecipeSerializer<ProcessingRecipe> getSerializer() {
        return PowerRegistry.OXYGEN_TANK_CANNING.get();
    }
}
