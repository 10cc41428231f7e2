/*
 * Sets up the combustion generator screen. It has one fuel slot, and its accessors turn the seven
 * synced data values into burn progress, tank contents, energy, tier and the oxygen flag. The
 * client builds a local container and data array that only accept items with a cooking-fuel
 * component.
 */
package com.belvatix.menu;

import com.belvatix.energy.VoltageTier;
import com.belvatix.registry.ModMenus;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;

/** The combustion generator's UI: one fuel slot on the left, the tank and the fuel indicator on
 *  the right. {@code data} slots: 0 = burn ticks left, 1 = max, 2 = energy, 3 = tier ordinal,
 *  4 = tank fluid registry id, 5 = tank amount, 6 = 1 when there is no oxygen. */
public class CombustionGeneratorMenu extends MachineMenu {

    public static final int DATA_COUNT = 7;

    public CombustionGeneratorMenu(int id, Inventory inventory) {
        this(id, inventory, new net.minecraft.world.SimpleContainer(1) {
            @Override
            public boolean canPlaceItem(int slot, net.minecraft.world.item.ItemStack stack) {
                // Only items that carry the cooking-fuel data component can go into the slot.
                return stack.has(net.minecraft.core.component.DataComponents.COOKING_FUEL);
            }
        }, new SimpleContainerData(DATA_COUNT));
    }

    public CombustionGeneratorMenu(int id, Inventory inventory, Container container, ContainerData data) {
        super(ModMenus.COMBUSTION_GENERATOR.get(), id, inventory, container, data);
    }

    @Override
    protected void addMachineSlots(Container container) {
        addSlot(new com.belvatix.menu.MachineMenu.FilteredSlot(container, 0, 44, 53));
    }

    public float burnProgress() {
        int total = data.get(1);
        // For example, 40 ticks left of 160 gives 0.25. A max of 0 returns 0 rather than dividing.
        return total > 0 ? (float) data.get(0) / total : 0;
    }

    public net.minecraft.world.level.material.Fluid tankFluid() {
        // Looks up the fluid from the synced numeric registry id.
        return net.minecraft.core.registries.BuiltInRegistries.FLUID.byId(data.get(4));
    }

    public int tankAmount() {
        return data.get(5);
    }

    public int energy() {
        return data.get(2);
    }

    public VoltageTier tier() {
        // An out-of-range ordinal is clamped to the first or last tier.
        return VoltageTier.values()[Math.clamp(data.get(3), 0, VoltageTier.values().length - 1)];
    }

    public int capacity() {
        // Capacity is not synced. It is worked out from the tier, so it stays correct as long as
        // the tier value is.
        return com.belvatix.blockentity.CombustionGeneratorBlockEntity.capacity(tier());
    }

    public boolean noOxygen() {
        return data.get(6) == 1;
    }
}
