// Stand-in for the host: Slot, written from the mod's calls.
package net.minecraft.world.inventory;

public class Slot {
}
