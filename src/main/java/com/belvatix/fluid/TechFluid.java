package com.belvatix.fluid;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.registries.DeferredHolder;

/** A mod fluid that lives only in tanks and pipes: it has no block and no bucket. */
public class TechFluid extends Fluid {
    private final DeferredHolder<FluidType, FluidType> type;

    public TechFluid(DeferredHolder<FluidType, FluidType> type) {
        this.type = type;
    }

    @Override
    public FluidType getFluidType() {
        return type.get();
    }

    @Override
    public Item getBucket() {
        return Items.AIR;
    }
}
