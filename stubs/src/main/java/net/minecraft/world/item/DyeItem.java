// Stand-in for the host: DyeItem, written from the mod's calls.
package net.minecraft.world.item;

public class DyeItem {
}
