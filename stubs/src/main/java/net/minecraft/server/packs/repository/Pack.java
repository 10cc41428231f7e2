// Stand-in for the host: Pack, written from the mod's calls.
package net.minecraft.server.packs.repository;

public class Pack {
}
