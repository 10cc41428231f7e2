// Stand-in for the host: Structure, written from the mod's calls.
package net.minecraft.world.level.levelgen.structure;

public class Structure {
}
