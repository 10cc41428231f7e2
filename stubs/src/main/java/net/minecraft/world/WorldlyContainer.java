// Stand-in for the host: WorldlyContainer, written from the mod's calls.
package net.minecraft.world;

public interface WorldlyContainer {
}
