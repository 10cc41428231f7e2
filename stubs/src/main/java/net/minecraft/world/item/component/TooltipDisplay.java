// Stand-in for the host: TooltipDisplay, written from the mod's calls.
package net.minecraft.world.item.component;

public class TooltipDisplay {
}
