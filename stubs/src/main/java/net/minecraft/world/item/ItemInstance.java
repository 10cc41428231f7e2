// Stand-in for the host: ItemInstance, written from the mod's calls.
package net.minecraft.world.item;

public class ItemInstance {
}
