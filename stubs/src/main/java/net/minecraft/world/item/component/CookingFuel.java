// Stand-in for the host: CookingFuel, written from the mod's calls.
package net.minecraft.world.item.component;

public class CookingFuel {
}
