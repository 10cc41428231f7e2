// Stand-in for the host: Container, written from the mod's calls.
package net.minecraft.world;

public interface Container {
}
