// Stand-in for the host: which side a pack serves.
package net.minecraft.server.packs;

public enum PackType {
    SERVER_DATA
}
