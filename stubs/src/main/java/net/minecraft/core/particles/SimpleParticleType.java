// Stand-in for the host: SimpleParticleType, written from the mod's calls.
package net.minecraft.core.particles;

public class SimpleParticleType {
}
