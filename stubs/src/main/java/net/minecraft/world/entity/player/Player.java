// Stand-in for the host: Player, written from the mod's calls.
package net.minecraft.world.entity.player;

public class Player {
}
