// Stand-in for the host: DyeColor, written from the mod's calls.
package net.minecraft.world.item;

public enum DyeColor {
}
