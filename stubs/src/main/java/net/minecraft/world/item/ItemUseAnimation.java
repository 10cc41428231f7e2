// Stand-in for the host: ItemUseAnimation, written from the mod's calls.
package net.minecraft.world.item;

public class ItemUseAnimation {
}
