// Stand-in for the host: BoundingBox, written from the mod's calls.
package net.minecraft.world.level.levelgen.structure;

public class BoundingBox {
}
