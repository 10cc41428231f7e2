package com.belvatix.menu;

import com.belvatix.registry.ModMenus;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;

/** The Steam Turbine shows three readouts (steam, energy, generation), pushed
 * through the container data slots. */
public class SteamTurbineMenu extends MachineMenu {
    /**
     * Must match the number of data slots read below (indices 0 to 2); the client builds its data
     * with this many slots.
     */
    public static final int DATA_COUNT = 3;

    /** Client-side, from the network. */
    public SteamTurbineMenu(int containerId, Inventory inventory) {
        // Client side: no item slots, and data slots that start at zero until synced values
        // arrive.
        this(containerId, inventory, new SimpleContainer(0), new SimpleContainerData(DATA_COUNT));
    }

    /** Server-side, bound to the turbine's live data. */
    public SteamTurbineMenu(int containerId, Inventory inventory, Container container, ContainerData data) {
        super(ModMenus.STEAM_TURBINE.get(), containerId, inventory, container, data);
    }

    /** Generator — nothing to insert. */
    @Override
    protected void addMachineSlots(Container container) {}

    /**
     * Index order is steam 0, energy 1, generating 2; the server must fill the data in the same
     * order.
     */
    public int steam() {
        return data.get(0);
    }

    public int energy() {
        return data.get(1);
    }

    public int generating() {
        return data.get(2);
    }
}
