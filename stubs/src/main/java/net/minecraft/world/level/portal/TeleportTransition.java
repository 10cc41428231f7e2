// Stand-in for the host: TeleportTransition, written from the mod's calls.
package net.minecraft.world.level.portal;

public class TeleportTransition {
}
