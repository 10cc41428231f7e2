// Stand-in for the host: Bee, written from the mod's calls.
package net.minecraft.world.entity.animal.bee;

public class Bee {
}
