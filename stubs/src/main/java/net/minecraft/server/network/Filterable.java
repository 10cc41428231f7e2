// Stand-in for the host: Filterable, written from the mod's calls.
package net.minecraft.server.network;

public class Filterable<T> {
}
