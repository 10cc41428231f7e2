// Stand-in for the host: SlotDisplay, written from the mod's calls.
package net.minecraft.world.item.crafting.display;

public class SlotDisplay {
}
