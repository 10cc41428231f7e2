// Stand-in for the host: a particle showing an item.
package net.minecraft.core.particles;

import net.minecraft.world.item.ItemStackTemplate;

public record ItemParticleOption(ParticleType<ItemParticleOption> type, ItemStackTemplate item) implements ParticleOptions {
    @Override
    public ParticleType<ItemParticleOption> getType() { return type; }
}
