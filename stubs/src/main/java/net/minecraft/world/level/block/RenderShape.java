// Stand-in for the host: RenderShape, written from the mod's calls.
package net.minecraft.world.level.block;

public class RenderShape {
}
