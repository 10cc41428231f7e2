// Stand-in for the host: TooltipFlag, written from the mod's calls.
package net.minecraft.world.item;

public class TooltipFlag {
}
