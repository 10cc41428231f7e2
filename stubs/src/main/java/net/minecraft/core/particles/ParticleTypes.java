// Stand-in for the host: ParticleTypes, written from the mod's calls.
package net.minecraft.core.particles;

public class ParticleTypes {
}
