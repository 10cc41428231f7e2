// Stand-in for the host: ProfilerFiller, written from the mod's calls.
package net.minecraft.util.profiling;

public class ProfilerFiller {
}
