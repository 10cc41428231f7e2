// Stand-in for the host: the particle amount a client asks for.
package net.minecraft.server.level;

public enum ParticleStatus {
    ALL, DECREASED, MINIMAL
}
