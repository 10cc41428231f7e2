// Stand-in for the host: ClipContext, written from the mod's calls.
package net.minecraft.world.level;

public class ClipContext {
}
