// Stand-in for the host: SoundType, written from the mod's calls.
package net.minecraft.world.level.block;

public class SoundType {
}
