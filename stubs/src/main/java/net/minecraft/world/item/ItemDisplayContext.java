// Stand-in for the host: ItemDisplayContext, written from the mod's calls.
package net.minecraft.world.item;

public class ItemDisplayContext {
}
