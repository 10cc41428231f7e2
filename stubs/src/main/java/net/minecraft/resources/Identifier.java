// Stand-in for the host: Identifier, written from the mod's calls.
package net.minecraft.resources;

public class Identifier {
}
