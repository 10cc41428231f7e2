// Stand-in for the host: ICustomIngredient, written from the mod's calls.
package net.neoforged.neoforge.common.crafting;

public interface ICustomIngredient {
}
