// Stand-in for the host: CuboidFace, written from the mod's calls.
package net.minecraft.client.resources.model.cuboid;

public class CuboidFace {
}
