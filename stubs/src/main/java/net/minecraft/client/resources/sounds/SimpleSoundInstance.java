// Stand-in for the host: SimpleSoundInstance, written from the mod's calls.
package net.minecraft.client.resources.sounds;

public class SimpleSoundInstance {
}
