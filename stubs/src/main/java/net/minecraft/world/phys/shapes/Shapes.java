// Stand-in for the host: Shapes, written from the mod's calls.
package net.minecraft.world.phys.shapes;

public class Shapes {
}
