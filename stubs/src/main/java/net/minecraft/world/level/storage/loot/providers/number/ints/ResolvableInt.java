// Stand-in for the host: ResolvableInt, written from the mod's calls.
package net.minecraft.world.level.storage.loot.providers.number.ints;

public class ResolvableInt {
}
