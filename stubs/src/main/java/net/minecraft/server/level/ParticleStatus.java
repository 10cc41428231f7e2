// Stand-in for the host: ParticleStatus, written from the mod's calls.
package net.minecraft.server.level;

public class ParticleStatus {
}
