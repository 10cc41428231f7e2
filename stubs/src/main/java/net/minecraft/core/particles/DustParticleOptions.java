// Stand-in for the host: DustParticleOptions, written from the mod's calls.
package net.minecraft.core.particles;

public class DustParticleOptions {
}
