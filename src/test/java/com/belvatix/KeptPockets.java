package com.belvatix;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.extension.AfterEachCallback;
import org.junit.jupiter.api.extension.BeforeEachCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * The one player is shared by every test: a test class extended with this starts each test with an empty hand and
 * puts the player's pockets and selected slot back as they were afterwards.
 */
public final class KeptPockets implements BeforeEachCallback, AfterEachCallback {
    private final List<ItemStack> pockets = new ArrayList<>();
    private int selected;

    @Override
    public void beforeEach(ExtensionContext context) {
        Inventory inventory = TestHost.player().getInventory();
        pockets.clear();
        for (int i = 0; i < inventory.getContainerSize(); i++) pockets.add(inventory.getItem(i).copy());
        selected = inventory.getSelectedSlot();
        TestHost.run("give minecraft:air");
    }

    @Override
    public void afterEach(ExtensionContext context) {
        Inventory inventory = TestHost.player().getInventory();
        for (int i = 0; i < pockets.size(); i++) inventory.setItem(i, pockets.get(i));
        inventory.setSelectedSlot(selected);
    }
}
