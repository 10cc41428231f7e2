// Stand-in for the host: marks hostile mobs.
package net.minecraft.world.entity.monster;

public interface Enemy {
}
