/*
 * A scanning recipe that writes an item's registry id onto a data orb as its PATTERN component. It
 * reuses ProcessingRecipe's SCANNING codecs and wraps each decoded base in this subclass, so the
 * data fields come from the base while results() is replaced. results() walks the slots from
 * slotsFor() twice. The first pass picks the last data orb present, and the second finds the first
 * non-orb stack that ReplicableIngredient accepts.
 */
package com.belvatix.recipe;

import com.mojang.serialization.MapCodec;
import com.belvatix.machine.AdvancedProcess;
import com.belvatix.registry.PowerRegistry;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeSerializer;

public class DataOrbScanRecipe extends ProcessingRecipe {
    /**
     * Encoding passes the recipe through unchanged. Decoding rebuilds this subclass so that
     * results() and getSerializer() below apply.
     */
    public static final MapCodec<ProcessingRecipe> MAP_CODEC = ProcessingRecipe.mapCodec(AdvancedProcess.SCANNING)
            .xmap(DataOrbScanRecipe::new, r -> r);
    public static final StreamCodec<RegistryFriendlyByteBuf, ProcessingRecipe> STREAM_CODEC =
            ProcessingRecipe.streamCodec(AdvancedProcess.SCANNING).map(DataOrbScanRecipe::new, r -> r);

    private DataOrbScanRecipe(ProcessingRecipe base) {
        super(base.kind(), base.inputs(), base.catalysts(), base.fluid(), base.secondFluid(), base.outputs(),
                base.fluidOutputs(), base.duration(), base.euPerTick(), base.heat(), base.cleanroom(), base.sterile());
    }

    @Override
    public List<ItemStack> results(ProcessingInput input, RandomSource random) {
        int[] s = slotsFor(input);
        // A null slot map produces no output.
        if (s == null) return List.of();
        // Find the data orb first, then record the first replicable non-orb item onto a copy of it.
        ItemStack blank = ItemStack.EMPTY;
        for (int slot : s) if (input.getItem(slot).is(PowerRegistry.DATA_ORB.get())) blank = input.getItem(slot);
        for (int slot : s) {
            ItemStack target = input.getItem(slot);
            if (target.is(PowerRegistry.DATA_ORB.get()) || !ReplicableIngredient.INSTANCE.test(target)) continue;
            // With no orb found, a fresh orb is made. Otherwise one item of the found orb is
            // copied, keeping its other components. Example: a stack of three orbs plus one
            // replicable item in another slot gives a single orb carrying that item's id.
            ItemStack orb = blank.isEmpty() ? new ItemStack(PowerRegistry.DATA_ORB.get()) : blank.copyWithCount(1);
            orb.set(PowerRegistry.PATTERN.get(), BuiltInRegistries.ITEM.getKey(target.getItem()).toString());
            return List.of(orb);
        }
        return List.of();
    }

    @Override
    public List<ItemStack> maxOutputs(ProcessingInput input) {
        // A fixed seed keeps the reported maximum repeatable, although results() here never draws
        // from random.
        return results(input, RandomSource.create(0L));
    }

    @Override
    public RecipeSerializer<ProcessingRecipe> getSerializer() {
        return PowerRegistry.DATA_ORB_SCANNING.get();
    }
}
