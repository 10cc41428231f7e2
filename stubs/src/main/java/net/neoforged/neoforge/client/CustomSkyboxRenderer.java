// Stand-in for the host: CustomSkyboxRenderer, written from the mod's calls.
package net.neoforged.neoforge.client;

public interface CustomSkyboxRenderer {
}
