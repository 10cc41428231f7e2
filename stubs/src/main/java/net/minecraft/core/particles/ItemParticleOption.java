// Stand-in for the host: ItemParticleOption, written from the mod's calls.
package net.minecraft.core.particles;

public class ItemParticleOption {
}
