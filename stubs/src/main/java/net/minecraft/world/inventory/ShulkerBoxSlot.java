// Stand-in for the host: ShulkerBoxSlot, written from the mod's calls.
package net.minecraft.world.inventory;

public class ShulkerBoxSlot {
}
