// Stand-in for the host: builds a menu for a container id and a player's inventory.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.Nullable;

@FunctionalInterface
public interface MenuConstructor {
    @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player);
}
