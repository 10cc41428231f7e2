// Stand-in for the host: EnumProperty, written from the mod's calls.
package net.minecraft.world.level.block.state.properties;

public class EnumProperty<T> {
}
