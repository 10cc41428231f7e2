// Stand-in for the host: EnvironmentAttribute, written from the mod's calls.
package net.minecraft.world.attribute;

public class EnvironmentAttribute<T> {
}
