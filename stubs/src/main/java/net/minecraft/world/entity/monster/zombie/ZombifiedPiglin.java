// Stand-in for the host: ZombifiedPiglin, written from the mod's calls.
package net.minecraft.world.entity.monster.zombie;

public class ZombifiedPiglin {
}
