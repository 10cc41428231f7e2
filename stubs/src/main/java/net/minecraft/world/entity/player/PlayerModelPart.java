// Stand-in for the host: PlayerModelPart, written from the mod's calls.
package net.minecraft.world.entity.player;

public enum PlayerModelPart {
}
