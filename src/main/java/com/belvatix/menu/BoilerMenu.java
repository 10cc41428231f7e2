package com.belvatix.menu;

import com.belvatix.compat.DataMapValues;
import com.belvatix.registry.ModMenus;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;

/** The boiler: one fuel slot, plus synced burn time, heat, water and steam readings. */
public class BoilerMenu extends MachineMenu {
    /**
     * 0 = burn ticks left, 1 = burn total, 2 = heat, 3 = water, 4 = steam, 5 = dry flag, 6 =
     * no-oxygen flag.
     */
    public static final int DATA_COUNT = 7;

    public BoilerMenu(int id, Inventory inventory) {
        this(id, inventory, new net.minecraft.world.SimpleContainer(1) {
            @Override
            public boolean canPlaceItem(int slot, net.minecraft.world.item.ItemStack stack) {
                // Accepts only items DataMapValues.isFuel approves.
                return DataMapValues.isFuel(stack);
            }
        }, new SimpleContainerData(DATA_COUNT));
    }

    public BoilerMenu(int id, Inventory inventory, Container container, ContainerData data) {
        super(ModMenus.BOILER.get(), id, inventory, container, data);
    }

    @Override
    protected void addMachineSlots(Container container) {
        addSlot(new com.belvatix.menu.MachineMenu.FilteredSlot(container, 0, 116, 53));
    }

    /** Fraction of the current fuel item's burn time, 0 when nothing is burning. */
    public float burnProgress() {
        int total = data.get(1);
        // Returns 0 rather than dividing by zero.
        return total > 0 ? (float) data.get(0) / total : 0;
    }

    public int heat() {
        return data.get(2);
    }

    public int water() {
        return data.get(3);
    }

    public int steam() {
        return data.get(4);
    }

    public boolean isDry() {
        return data.get(5) != 0;
    }

    /** Heat of 0–1000 expressed as a 0–1 fraction for the heat bar. */
    public float heatFraction() {
        // Heat 500 gives 0.5.
        return heat() / 1000f;
    }

    /** Maps heat 0–100 onto 20–100 °C and heat 100–1000 onto 100–500 °C. */
    public int temperatureCelsius() {
        // Integer maths: heat 50 gives 60 °C, and heat 550 gives 100 + 450 × 400 / 900 = 300 °C.
        return heat() < 100
                ? 20 + heat() * 80 / 100
                : 100 + (heat() - 100) * 400 / 900;
    }

    public boolean noOxygen() {
        // Only the value 1 means no oxygen, whereas isDry treats any non-zero value as dry.
        return data.get(6) == 1;
    }
}
