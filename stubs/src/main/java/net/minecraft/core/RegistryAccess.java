// Stand-in for the host: RegistryAccess, written from the mod's calls.
package net.minecraft.core;

public class RegistryAccess {
}
