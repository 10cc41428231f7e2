// Stand-in for the host: Registries, written from the mod's calls.
package net.minecraft.core.registries;

public class Registries {
}
