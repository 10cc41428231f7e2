// Stand-in for the host: PushReaction, written from the mod's calls.
package net.minecraft.world.level.material;

public class PushReaction {
}
