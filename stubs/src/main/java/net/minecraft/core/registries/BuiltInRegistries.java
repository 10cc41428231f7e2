// Stand-in for the host: BuiltInRegistries, written from the mod's calls.
package net.minecraft.core.registries;

public class BuiltInRegistries {
}
