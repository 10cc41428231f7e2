// Stand-in for the host: the structures started in a level; the stand-in keeps none.
package net.minecraft.world.level;

public class StructureManager {
}
