// Stand-in for the host: Mod, written from the mod's calls.
package net.neoforged.fml.common;

public @interface Mod {
}
