// Stand-in for the host: BlockParticleOption, written from the mod's calls.
package net.minecraft.core.particles;

public class BlockParticleOption {
}
