// Stand-in for the host: ResolvableFloat, written from the mod's calls.
package net.minecraft.world.level.storage.loot.providers.number.floats;

public class ResolvableFloat {
}
