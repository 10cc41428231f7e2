// Stand-in for the host: PlacementInfo, written from the mod's calls.
package net.minecraft.world.item.crafting;

public class PlacementInfo {
}
