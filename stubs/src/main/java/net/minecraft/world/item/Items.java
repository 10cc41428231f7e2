// Stand-in for the host: Items, written from the mod's calls.
package net.minecraft.world.item;

public class Items {
}
