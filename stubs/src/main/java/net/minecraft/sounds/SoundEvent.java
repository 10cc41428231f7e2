// Stand-in for the host: SoundEvent, written from the mod's calls.
package net.minecraft.sounds;

public class SoundEvent {
}
