// Stand-in for the host: FeatureFlags, written from the mod's calls.
package net.minecraft.world.flag;

public class FeatureFlags {
}
