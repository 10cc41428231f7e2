// Stand-in for the host: ShulkerBoxMenu, written from the mod's calls.
package net.minecraft.world.inventory;

public class ShulkerBoxMenu {
}
