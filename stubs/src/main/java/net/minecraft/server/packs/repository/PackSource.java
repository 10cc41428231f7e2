// Stand-in for the host: PackSource, written from the mod's calls.
package net.minecraft.server.packs.repository;

public class PackSource {
}
