// Stand-in for the host: SoundEvents, written from the mod's calls.
package net.minecraft.sounds;

public class SoundEvents {
}
