// Stand-in for the host: Explosion, written from the mod's calls.
package net.minecraft.world.level;

public class Explosion {
}
