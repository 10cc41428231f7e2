// Stand-in for the host: DispenserMenu, written from the mod's calls.
package net.minecraft.world.inventory;

public class DispenserMenu {
}
