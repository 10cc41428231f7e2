// Stand-in for the host: NeoForge, written from the mod's calls.
package net.neoforged.neoforge.common;

public class NeoForge {
}
