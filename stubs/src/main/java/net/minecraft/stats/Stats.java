// Stand-in for the host: Stats, written from the mod's calls.
package net.minecraft.stats;

public class Stats {
}
