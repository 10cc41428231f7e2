// Stand-in for the host: Feature, written from the mod's calls.
package net.minecraft.world.level.levelgen.feature;

public interface Feature<T, U> {
}
