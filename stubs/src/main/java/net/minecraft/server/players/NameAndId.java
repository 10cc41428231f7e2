// Stand-in for the host: NameAndId, written from the mod's calls.
package net.minecraft.server.players;

public class NameAndId {
}
