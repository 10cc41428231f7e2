// Stand-in for the host: RepairItemRecipe, written from the mod's calls.
package net.minecraft.world.item.crafting;

public class RepairItemRecipe {
}
