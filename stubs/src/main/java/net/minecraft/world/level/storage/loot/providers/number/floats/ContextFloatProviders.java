// Stand-in for the host: ContextFloatProviders, written from the mod's calls.
package net.minecraft.world.level.storage.loot.providers.number.floats;

public class ContextFloatProviders {
}
