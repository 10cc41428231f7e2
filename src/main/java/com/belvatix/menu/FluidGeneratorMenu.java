/*
 * Provides the fluid generator screen with no item slots, so all of its state comes from seven
 * synced data values. The accessors turn those values into the tank's fluid and amount, the energy
 * and capacity, the tier and generator kind, the generation rate and the oxygen flag.
 */
package com.belvatix.menu;

import com.belvatix.energy.VoltageTier;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;

/** The fluid generator's UI: no item slots of its own. Data slots: 0 = tank fluid registry id,
 *  1 = tank amount, 2 = energy, 3 = tier ordinal, 4 = {@code FluidGeneratorKind} ordinal,
 *  5 = generation, 6 = 1 when there is no oxygen. */
public class FluidGeneratorMenu extends MachineMenu {

    public static final int DATA_COUNT = 7;

    public FluidGeneratorMenu(int id, Inventory inventory) {
        // The container has zero slots because this machine holds only fluid.
        this(id, inventory, new net.minecraft.world.SimpleContainer(0), new SimpleContainerData(DATA_COUNT));
    }

    public FluidGeneratorMenu(int id, Inventory inventory, Container container, ContainerData data) {
        super(com.belvatix.registry.PowerRegistry.FLUID_GENERATOR_MENU.get(), id, inventory, container, data);
    }

    @Override
    protected void addMachineSlots(Container container) {
    }

    public net.minecraft.world.level.material.Fluid tankFluid() {
        return net.minecraft.core.registries.BuiltInRegistries.FLUID.byId(data.get(0));
    }

    public int tankAmount() {
        return data.get(1);
    }

    public int energy() {
        return data.get(2);
    }

    public VoltageTier tier() {
        return VoltageTier.values()[Math.clamp(data.get(3), 0, VoltageTier.values().length - 1)];
    }

    public com.belvatix.machine.FluidGeneratorKind kind() {
        // The ordinal is clamped like the tier, so a stale or out-of-range value still maps to a
        // valid kind.
        return com.belvatix.machine.FluidGeneratorKind.values()[Math.clamp(data.get(4), 0,
                com.belvatix.machine.FluidGeneratorKind.values().length - 1)];
    }

    public int generating() {
        return data.get(5);
    }

    public int capacity() {
        // Capacity is derived from the synced tier on the client instead of taking up a data value
        // of its own.
        return com.belvatix.blockentity.FluidGeneratorBlockEntity.capacity(tier());
    }

    public boolean noOxygen() {
        return data.get(6) == 1;
    }
}
