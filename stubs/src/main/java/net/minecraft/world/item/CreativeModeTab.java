// Stand-in for the host: CreativeModeTab, written from the mod's calls.
package net.minecraft.world.item;

public class CreativeModeTab {
}
