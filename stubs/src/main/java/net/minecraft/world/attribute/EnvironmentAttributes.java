// Stand-in for the host: EnvironmentAttributes, written from the mod's calls.
package net.minecraft.world.attribute;

public class EnvironmentAttributes {
}
