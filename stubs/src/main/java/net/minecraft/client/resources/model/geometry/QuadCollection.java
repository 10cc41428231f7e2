// Stand-in for the host: QuadCollection, written from the mod's calls.
package net.minecraft.client.resources.model.geometry;

public interface QuadCollection {
}
