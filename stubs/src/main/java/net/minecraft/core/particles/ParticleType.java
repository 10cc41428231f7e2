// Stand-in for the host: a kind of particle.
package net.minecraft.core.particles;

public class ParticleType<T extends ParticleOptions> {
    private final String name;

    ParticleType(String name) { this.name = name; }

    @Override
    public String toString() { return "minecraft:" + name; }
}
