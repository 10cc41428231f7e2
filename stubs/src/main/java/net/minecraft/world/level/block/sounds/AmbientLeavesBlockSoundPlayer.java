// Stand-in for the host: AmbientLeavesBlockSoundPlayer, written from the mod's calls.
package net.minecraft.world.level.block.sounds;

public class AmbientLeavesBlockSoundPlayer {
}
