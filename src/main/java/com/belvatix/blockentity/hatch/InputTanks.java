package com.belvatix.blockentity.hatch;

import com.belvatix.fluid.FluidTank;

import java.util.List;

import net.minecraft.world.item.ItemStack;

/**
 * A machine that exposes its recipe inputs: its input item stacks and its input tanks.
 */
public interface InputTanks {
    /** The item stacks recipes read as input. */
    List<ItemStack> inputStacks();

    /** The input tanks. */
    List<FluidTank> inputTanks();
}
