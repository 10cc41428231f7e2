// Stand-in for the host: SlotDisplayContext, written from the mod's calls.
package net.minecraft.world.item.crafting.display;

public class SlotDisplayContext {
}
