// Stand-in for the host: ResultSlot, written from the mod's calls.
package net.minecraft.world.inventory;

public class ResultSlot {
}
