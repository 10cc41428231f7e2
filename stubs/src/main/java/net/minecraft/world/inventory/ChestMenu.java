// Stand-in for the host: ChestMenu, written from the mod's calls.
package net.minecraft.world.inventory;

public class ChestMenu {
}
