// Stand-in for the host: MinMaxBounds, written from the mod's calls.
package net.minecraft.advancements.predicates;

public class MinMaxBounds {
}
