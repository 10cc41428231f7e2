// Stand-in for the host: Item, written from the mod's calls.
package net.minecraft.world.item;

public class Item {
}
