// Stand-in for the host: Property, written from the mod's calls.
package net.minecraft.world.level.block.state.properties;

public class Property<T> {
}
