// Stand-in for the host: ToolMaterial, written from the mod's calls.
package net.minecraft.world.item;

public class ToolMaterial {
}
