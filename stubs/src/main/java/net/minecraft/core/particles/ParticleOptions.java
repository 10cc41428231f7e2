// Stand-in for the host: what a particle to spawn is (its type and its settings).
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
