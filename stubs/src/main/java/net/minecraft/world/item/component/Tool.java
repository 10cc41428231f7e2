// Stand-in for the host: Tool, written from the mod's calls.
package net.minecraft.world.item.component;

public class Tool {
}
