// Stand-in for the host: NeoForgeMod, written from the mod's calls.
package net.neoforged.neoforge.common;

public class NeoForgeMod {
}
