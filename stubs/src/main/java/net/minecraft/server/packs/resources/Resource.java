// Stand-in for the host: Resource, written from the mod's calls.
package net.minecraft.server.packs.resources;

public class Resource {
}
