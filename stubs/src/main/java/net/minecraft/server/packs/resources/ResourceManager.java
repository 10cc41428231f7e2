// Stand-in for the host: ResourceManager, written from the mod's calls.
package net.minecraft.server.packs.resources;

public class ResourceManager {
}
