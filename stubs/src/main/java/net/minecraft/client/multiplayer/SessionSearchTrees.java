// Stand-in for the host: SessionSearchTrees, written from the mod's calls.
package net.minecraft.client.multiplayer;

public class SessionSearchTrees {
}
