// Stand-in for the host: SoundSource, written from the mod's calls.
package net.minecraft.sounds;

public enum SoundSource {
}
