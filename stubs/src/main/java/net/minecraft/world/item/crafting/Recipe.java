// Stand-in for the host: Recipe, written from the mod's calls.
package net.minecraft.world.item.crafting;

public interface Recipe<T> {
}
