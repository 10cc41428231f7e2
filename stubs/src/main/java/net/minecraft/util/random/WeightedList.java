// Stand-in for the host: WeightedList, written from the mod's calls.
package net.minecraft.util.random;

public class WeightedList {
}
