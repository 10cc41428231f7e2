// Stand-in for the host: ModelBaker, written from the mod's calls.
package net.minecraft.client.resources.model;

public interface ModelBaker {
}
