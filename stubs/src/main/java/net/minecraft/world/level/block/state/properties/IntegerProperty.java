// Stand-in for the host: IntegerProperty, written from the mod's calls.
package net.minecraft.world.level.block.state.properties;

public class IntegerProperty {
}
