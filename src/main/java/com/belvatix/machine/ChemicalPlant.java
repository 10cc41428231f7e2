package com.belvatix.machine;

import com.belvatix.registry.MachineMultiblocks;
import com.belvatix.registry.ModBlocks;
import com.belvatix.registry.PowerRegistry;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * Shared rules of the Chemical Plant: the pipe casings' throughput, the catalyst items and the
 * speed its coil heat buys.
 */
public final class ChemicalPlant {
    /** A pipe casing's cell in the plant's pattern. */
    public static final char PIPE = 'P';

    /** Duration cut per coil tier above the first. */
    public static final double SPEED_PER_COIL = 0.1;

    /** The shortest duration multiplier a plant reaches. */
    public static final double FASTEST = 0.5;

    /** The catalyst a stack is, or null. */
    public static @Nullable PlantCatalyst catalyst(ItemStack stack) {
        for (PlantCatalyst catalyst : PlantCatalyst.values()) {
            // CATALYST_ITEMS is indexed by ordinal, so its order must match PlantCatalyst's
            // declaration order.
            Item item = MachineMultiblocks.CATALYST_ITEMS.get(catalyst.ordinal()).get();
            if (stack.is(item)) return catalyst;
        }
        return null;
    }

    /** What a pipe casing block passes, or 0 if it isn't one. */
    public static int pipeCap(BlockState state) {
        // Steel passes 4, titanium 16, tungstensteel 64.
        if (state.is(ModBlocks.STEEL_PIPE_CASING.get())) return 4;
        if (state.is(PowerRegistry.TITANIUM_PIPE_CASING.get())) return 16;
        if (state.is(PowerRegistry.TUNGSTENSTEEL_PIPE_CASING.get())) return 64;
        return 0;
    }

    /**
     * The duration multiplier for a coil heat: {@link #SPEED_PER_COIL} less per {@link CoilTier}
     * reached beyond the first, never below {@link #FASTEST}.
     */
    public static double speed(int heat) {
        // Starting at -1 makes the first tier reached count as 0; heat below every tier also ends
        // at 0 through the max below.
        int grade = -1;
        for (CoilTier tier : CoilTier.values()) {
            if (heat >= tier.heat) grade++;
        }
        // For example, reaching three tiers gives grade 2 and 1 - 0.2 = 0.8; from grade 5 up it
        // stays at 0.5.
        return Math.max(FASTEST, 1 - SPEED_PER_COIL * Math.max(0, grade));
    }

    private ChemicalPlant() {}
}
