// Stand-in for the host: ItemStack, written from the mod's calls.
package net.minecraft.world.item;

public class ItemStack {
}
