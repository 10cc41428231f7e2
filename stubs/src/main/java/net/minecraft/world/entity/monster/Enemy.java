// Stand-in for the host: Enemy, written from the mod's calls.
package net.minecraft.world.entity.monster;

public class Enemy {
}
