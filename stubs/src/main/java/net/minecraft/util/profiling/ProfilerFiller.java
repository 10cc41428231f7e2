// Stand-in for the host: the profiler handed to reload listeners (records nothing here).
package net.minecraft.util.profiling;

public interface ProfilerFiller {
}
