// Stand-in for the host: a data or resource pack.
package net.minecraft.server.packs.repository;

public class Pack {
    public enum Position {
        TOP
    }
}
