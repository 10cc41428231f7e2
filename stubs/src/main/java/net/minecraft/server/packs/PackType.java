// Stand-in for the host: PackType, written from the mod's calls.
package net.minecraft.server.packs;

public class PackType {
}
